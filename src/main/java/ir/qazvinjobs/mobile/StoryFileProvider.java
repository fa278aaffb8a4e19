/*
 * Serves two kinds of cache files to other apps through content URIs, read-only. fileFor maps a
 * URI's path segments to a file under the cache dir, and openFile and query build on it. getType
 * works from the path suffix alone. A file must already exist before its URI is handed out:
 * openFile checks isFile and throws otherwise, and query returns an empty cursor. Every write
 * method throws.
 */
package ir.qazvinjobs.mobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Lends other apps, read-only, the two files the app shares: the story image
 * (content://auth/<name>.jpg from cacheDir/story_share) and the resume PDF
 * (content://auth/resume/<name>.pdf from cacheDir/resume_share). No other path resolves.
 */
public final class StoryFileProvider extends ContentProvider {

    // Must match android:authorities in the manifest.
    public static String authority(Context context) {
        // The authority is derived from the package name, so it changes whenever the package name
        // changes, and the manifest entry has to follow it.
        return context.getPackageName() + ".storyfiles";
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; the cache directories are resolved from getContext() on each
        // call.
        return true;
    }

    // Null for any path outside the two shared files; a single name segment blocks "..".
    private File fileFor(Uri uri) {
        // getPathSegments decodes each segment, so an encoded slash ends up inside a name; the
        // contains check rejects that, and the dot check rejects ".." and hidden names.
        List<String> segments = uri.getPathSegments();
        // An empty path gives "", which fails both suffix checks below and yields null.
        String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (name.contains("/") || name.startsWith(".")) {
            return null;
        }
        if (segments.size() == 1 && name.endsWith(".jpg")) {
            return new File(new File(getContext().getCacheDir(), "story_share"), name);
        }
        if (segments.size() == 2 && "resume".equals(segments.get(0)) && name.endsWith(".pdf")) {
            return new File(new File(getContext().getCacheDir(), "resume_share"), name);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        // The type is decided from the suffix only; whether the file exists is not checked here.
        return path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".pdf") ? "application/pdf" : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileFor(uri);
        // Only the exact mode "r" is accepted; "w" or "rw" fails with the same exception as a
        // missing file.
        if (file == null || !"r".equals(mode) || !file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    // Share targets ask for the display name and size before reading.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        // A null projection means "all columns", which here is just the display name and the size.
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // An unknown or missing file still gets the requested columns, but with zero rows.
        if (file == null || !file.isFile()) {
            return cursor;
        }
        Object[] row = new Object[projection.length];
        // Columns other than the two known ones stay null in the row.
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // All three write methods throw, so a caller can only read.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
