/*
 * Feeds an existing PDF file to the Android print framework unchanged. onLayout reports a
 * single-page document named after the title, and onWrite copies the file's bytes into the
 * destination descriptor in 64 KB chunks, checking for cancellation before each chunk is written.
 * Any exception during the copy is reported through onWriteFailed.
 */
package app.ui;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class PdfPrintAdapter extends PrintDocumentAdapter {
    public final File file;
    public final String title;

    public PdfPrintAdapter(File file, String title) {
        this.file = file;
        // A null or blank title falls back to a fixed default name; otherwise surrounding
        // whitespace is trimmed, so "  CV " becomes "CV".
        this.title = title == null || title.trim().isEmpty() ? "رزومه کارینو" : title.trim();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // Cancellation is checked only once here, before layout is reported.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // The document name is the title plus ".pdf".
        // The page count is fixed at 1 whatever the file holds.
        callback.onLayoutFinished(new PrintDocumentInfo.Builder(ViewUtils.appendTwo(new StringBuilder(), this.title, ".pdf")).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1).build(), true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try {
            FileInputStream input = new FileInputStream(this.file);
            try {
                FileOutputStream output = new FileOutputStream(destination.getFileDescriptor());
                try {
                    byte[] buffer = new byte[65536];
                    while (true) {
                        int read = input.read(buffer);
                        // A positive count is written; -1 at end of file flushes the output and
                        // reports all pages as written.
                        if (read > 0) {
                            // Checked before each write, so a job cancelled midway leaves the
                            // chunks already written in the destination.
                            if (cancellationSignal.isCanceled()) {
                                callback.onWriteCancelled();
                                break;
                            }
                            output.write(buffer, 0, read);
                        } else {
                            output.flush();
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                            break;
                        }
                    }
                    // Reached after both the finish and the cancel paths; streams close in reverse
                    // order of opening.
                    output.close();
                    input.close();
                } catch (Throwable t) {
                    try {
                        output.close();
                    } catch (Throwable inner) {
                        t.addSuppressed(inner);
                    }
                    throw t;
                }
            } catch (Throwable t) {
                try {
                    input.close();
                } catch (Throwable inner) {
                    t.addSuppressed(inner);
                }
                throw t;
            }
        } catch (Exception e) {
            callback.onWriteFailed(e.getMessage());
        }
    }
}
