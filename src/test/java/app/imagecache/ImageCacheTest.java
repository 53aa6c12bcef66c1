/*
 * Robolectric tests for ImageCache: the placeholder decoded at construction, put keeping a key's
 * first bitmap, remove and clear recycling what they drop (clear also nulling the placeholder),
 * and size-based eviction of the least recently used entry without recycling it.
 */
package app.imagecache;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private final ImageCache cache = new ImageCache(RuntimeEnvironment.getApplication());

    /**
     * At 1024 ARGB_8888 pixels per row, each row costs 4096 bytes, so rows sets the bitmap's size.
     */
    private Bitmap put(String key, int rows) {
        Bitmap bitmap = Bitmap.createBitmap(1024, rows, Bitmap.Config.ARGB_8888);
        cache.put(key, bitmap);
        return bitmap;
    }

    @Test
    public void createDecodesPlaceholder() {
        assertEquals(64, cache.placeholder.getWidth());
        assertEquals(64, cache.placeholder.getHeight());
    }

    @Test
    public void putKeepsFirstBitmapOfKey() {
        Bitmap a = put("a", 1), b = put("b", 1), second = put("a", 1);
        assertSame(a, cache.get("a"));
        assertSame(b, cache.get("b"));
        assertNull(cache.get("never"));
        // A duplicate put leaves both the stored and the ignored bitmap unrecycled.
        assertFalse(a.isRecycled() || second.isRecycled());
    }

    @Test
    public void removeRecyclesOnlyThatEntry() {
        Bitmap a = put("a", 1), b = put("b", 1);
        cache.remove("a");
        assertNull(cache.get("a"));
        assertTrue(a.isRecycled());
        assertSame(b, cache.get("b"));
    }

    @Test
    public void clearRecyclesAllAndPlaceholder() {
        Bitmap a = put("a", 1), placeholder = cache.placeholder;
        cache.clear();
        assertNull(cache.get("a"));
        assertTrue(a.isRecycled() && placeholder.isRecycled());
        assertNull(cache.placeholder);
        // Clearing again, with the placeholder already null, must not throw.
        cache.clear();
    }

    @Test
    public void budgetEvictsLeastRecentlyUsed() {
        // Two fifths of the budget each.
        int rows = (int) (Runtime.getRuntime().maxMemory() / 1024) / 120;
        // Each bitmap is rows times 4096 bytes, about maxMemory/30, so the third put overflows the
        // budget and evicts "a".
        Bitmap a = put("a", rows), b = put("b", rows), c = put("c", rows);
        assertNull(cache.get("a"));
        // Re-putting "b" makes it the most recent entry, so "d" evicts "c" instead.
        cache.put("b", b);
        put("d", rows);
        assertNull(cache.get("c"));
        assertSame(b, cache.get("b"));
        assertFalse(a.isRecycled() || c.isRecycled() || put("big", rows * 3).isRecycled());
    }
}
