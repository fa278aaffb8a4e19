package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote images into views: memory cache, then a disk cache under cacheDir, then the
 * network. The work runs in BackgroundTask kinds 0 and 1.
 */
public final class ImageLoader {
    // Memory cache, sized in KB: an eighth of the heap.
    public final BitmapLruCache memoryCache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    // Main-thread handler that hands finished bitmaps back to the views.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Disk cache directory.
    public final File diskCacheDir;
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    public ImageLoader(Context context) {
        this.diskCacheDir = new File(context.getCacheDir(), "images");
        this.diskCacheDir.mkdirs();
    }

    /**
     * The tag marks which URL the view waits for, so a late reply for an older URL is dropped. An
     * empty URL leaves the caller's placeholder in place.
     */
    public void load(ImageView view, String url) {
        if (view == null || url == null || url.trim().isEmpty()) {
            return;
        }
        view.setTag(url);
        Bitmap hit = this.memoryCache.get(url);
        if (hit != null) {
            view.setImageBitmap(hit);
            return;
        }
        this.executor.execute(new BackgroundTask(this, url, view, 0));
    }

    // A stable, file-name-safe key: the URL's SHA-1 in hex.
    public static String cacheKey(String url) {
        try {
            StringBuilder key = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8))) {
                key.append(String.format("%02x", x));
            }
            return key.toString();
        } catch (Exception ex) {
            return Integer.toHexString(url.hashCode());
        }
    }

    // Null when the file is not an image.
    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }
}
