/*
 * Caches bitmaps under string keys, counting each entry by its pixel bytes in kilobytes against
 * the given maximum size.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    // Size in kilobytes, at least 1 per entry
    @Override
    public final int sizeOf(String key, Bitmap value) {
        return Math.max(1, value.getByteCount() / 1024);
    }
}
