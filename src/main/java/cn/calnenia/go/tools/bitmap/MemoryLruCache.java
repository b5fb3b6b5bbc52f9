/*
 * LruCache from URL to CountedBitmapDrawable, sized by bitmap byte count so its limit is in bytes.
 * Whenever an entry leaves by eviction, removal or replacement, it lowers that drawable's cache
 * count, which may recycle the bitmap if no view is showing it.
 */
package cn.calnenia.go.tools.bitmap;

import android.util.LruCache;

class MemoryLruCache extends LruCache {
    final FaceBitmapCache owner;

    MemoryLruCache(FaceBitmapCache faceBitmapCache, int maxSize) {
        super(maxSize);
        owner=faceBitmapCache;
    }

    protected int sizeOfBitmap(String key, CountedBitmapDrawable value) {
        return value.getBitmap().getByteCount();
    }

    protected void onRemoved(boolean evicted, String key, CountedBitmapDrawable oldValue, CountedBitmapDrawable newValue) {
        oldValue.setCached(false);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOfBitmap((String)key, (CountedBitmapDrawable)value);
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        onRemoved(evicted, (String)key, (CountedBitmapDrawable)oldValue, (CountedBitmapDrawable)newValue);
    }
}
