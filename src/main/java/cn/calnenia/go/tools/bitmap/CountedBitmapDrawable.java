/*
 * BitmapDrawable that counts how many memory caches and views hold it, and recycles its bitmap
 * once both counts fall to zero after it has been shown at least once. Each instance registers
 * itself in a static weak-reference map keyed by URL, and findCached uses that map to reuse a live
 * drawable instead of decoding again. Image views drive setDisplayed, and the memory cache drives
 * setCached.
 */
package cn.calnenia.go.tools.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CountedBitmapDrawable extends BitmapDrawable {
    /**
     * Weak references, so the registry never keeps a drawable alive; a new drawable with the same
     * key replaces the entry. Synchronized on itself, as tryRecycle holds only the instance's lock.
     */
    private static final Map<String, WeakReference<CountedBitmapDrawable>> instances = Collections.synchronizedMap(new HashMap<>());
    private int cacheRefCount = 0;
    private int displayRefCount = 0;
    /**
     * Once set this stays true, so a drawable that was cached but never displayed is not recycled
     * here, even with both counts at zero.
     */
    private boolean displayed;
    private String contextName;
    private String key;

    public CountedBitmapDrawable(String key, Context context, Bitmap bitmap) {
        super(context.getResources(), bitmap);
        // Registration replaces any earlier drawable registered under the same key.
        cacheInstance(key, this);
        this.key = key;
    }

    public static synchronized CountedBitmapDrawable findCached(String url) {
        WeakReference<CountedBitmapDrawable> reference = instances.get(url);
        if(reference != null) {
            CountedBitmapDrawable drawable = reference.get();
            // Entries whose drawable was collected or whose bitmap was recycled are purged lazily
            // here.
            if(drawable == null || !drawable.isBitmapValid()) {
                instances.remove(url);
                drawable = null;
            }
            return drawable;
        }
        return null;
    }

    private synchronized void tryRecycle() {
        // Example: shown once, then hidden, gives display count 0. If it is still in the memory
        // cache, cache count is 1 and nothing happens. Eviction then brings cache count to 0, and
        // that call recycles the bitmap.
        if(cacheRefCount <= 0 && displayRefCount <= 0 && displayed && isBitmapValid()) {
            getBitmap().recycle();
            instances.remove(key);
        }
    }

    public static synchronized void cacheInstance(String key, CountedBitmapDrawable drawable) {
        instances.put(key, new WeakReference<>(drawable));
    }

    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    public void setContext(Context context) {
        contextName = context.getClass().getName();
    }

    public void setDisplayed(boolean shown) {
        synchronized (this) {
            if(shown) {
                displayRefCount++;
                displayed = true;
            } else {
                displayRefCount--;
            }
        }
        // Called after the counting block ends; it takes the instance lock again itself.
        tryRecycle();
    }

    public void setCached(boolean cached) {
        synchronized (this) {
            if(cached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        tryRecycle();
    }

    @Override public String toString() {
        return contextName + "@" + key;
    }
}
