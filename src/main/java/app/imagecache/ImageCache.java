/*
 * Holds decoded bitmaps in memory by string key, within a budget of one twelfth of the maximum
 * heap, counted in kilobytes. Explicitly removed or replaced bitmaps are recycled, while evicted
 * ones are not; clear recycles everything, including the placeholder.
 */
package app.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.util.Collection;

import com.yodesoft.android.game.yopuzzleParis.R;

public class ImageCache {
    private final LruCache<String, Bitmap> cache;
    public Bitmap placeholder;

    public ImageCache(final Context context) {
        // Maximum heap size of this process, in kilobytes.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/12th of the available memory for this memory cache.
        final int cacheSize = memClass / 12;

        // For example, a 196608 KB maximum heap gives a 16384 KB budget.
        cache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                Log.d("ImageCache", "Remove " + key);
                // Evicted bitmaps may still be shown.
                if (!evicted) {
                    // Reached through remove or a replacing put.
                    oldValue.recycle();
                }
                logUsage();
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Kilobytes match the budget's unit: a 100x100 ARGB_8888 bitmap is 40000 bytes, or
                // 39 KB after integer division.
                return value.getByteCount() / 1024;
            }
        };

        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_image_placeholder);
    }

    private void logUsage() {
        Log.d("ImageCache", "Image Cache Usages: " + cache.size() + "K/" + cache.maxSize() + "K");
    }

    // Only adds the bitmap if no entry exists for the key yet.
    public void put(String key, Bitmap bitmap) {
        Log.d("ImageCache", "Add " + key);
        // The lookup also marks an existing entry as recently used; a duplicate bitmap is dropped
        // without being recycled.
        if (get(key) == null) {
            cache.put(key, bitmap);
        }
        logUsage();
    }

    public void clear() {
        // evictAll reports entries as evicted, so they are not recycled there; this snapshot lets
        // the loop recycle them.
        final Collection<Bitmap> bitmaps = cache.snapshot().values();
        cache.evictAll();
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }

        if (placeholder != null && !placeholder.isRecycled()) {
            placeholder.recycle();
            placeholder = null;
        }
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }
}
