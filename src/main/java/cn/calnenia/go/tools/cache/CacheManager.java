/*
 * Two-level string cache: an in-memory LruCache in front of a SQLite table opened through
 * DatabaseHelper. init must run before getInstance, which otherwise returns null. put writes both
 * levels and starts an ExpiryThread that drops the memory copy five minutes later. get and
 * getShortTerm read memory first and fall back to the table, grading a row as fresh or stale
 * against a six-hour or forty-minute window. Reads, writes and invalidation all lock the same
 * interned string literal, so they never overlap.
 */
package cn.calnenia.go.tools.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.LruCache;

public class CacheManager {
    private static CacheManager instance;
    /**
     * LruCache counts each entry as one unit by default, so this holds up to 100 values; it is
     * static so ExpiryThread can evict from it without a reference to the instance.
     */
    static final LruCache memoryCache = new LruCache(100);
    private DatabaseHelper database;

    private CacheManager(Context context) {
        database = new DatabaseHelper(context);
    }

    /**
     * Status stays 0 when neither level has the key. A memory hit is always 2, whatever its age.
     * For a table row under the six-hour window, a row saved 5 hours ago gives status 2 and one
     * saved 7 hours ago gives status 1, but its value is still returned.
     */
    private CacheEntry loadEntry(String key, long expiresTime) {
        CacheEntry entry;
        synchronized ("cache") {
            entry = new CacheEntry();
            String value = (String) memoryCache.get(key);
            if (value != null) {
                entry.setStatus(2);
                entry.setValue(value);
            } else {
                SQLiteDatabase db = database.getReadableDatabase();
                // Selecting all columns returns them in creation order, so index 1 is value and
                // index 2 is cacheTime.
                Cursor cursor = db.query("cache", new String[]{"*"}, "key = ?", new String[]{key}, null, null, null);
                if (cursor.moveToFirst()) {
                    entry.setValue(cursor.getString(1));
                    boolean isFresh = cursor.getLong(2) > System.currentTimeMillis() - expiresTime;
                    //  未过期为 2；过期为 1，需要更新网络信息。
                    entry.setStatus(isFresh ? 2 : 1);
                }
                cursor.close();
                db.close();
            }
        }
        return entry;
    }

    public static CacheManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new CacheManager(context);
    }

    public void invalidate(String key) {
        synchronized ("cache") {
            memoryCache.remove(key);
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Zeroing cacheTime keeps the value but makes every later table read report status 1.
            // Removing the memory copy first ensures that read actually reaches the table.
            values.put("cacheTime", 0);
            db.update("cache", values, "key = ?", new String[]{key});
        }
    }

    public void put(String key, String value) {
        synchronized ("cache") {
            memoryCache.put(key, value);
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            values.put("cacheTime", System.currentTimeMillis());
            db.replace("cache", null, values);
            db.close();
            memoryCache.put(key, value);
            new ExpiryThread(this, key).start();
        }
    }

    public CacheEntry get(String key) {
        // The window is a quarter day, which is six hours.
        return loadEntry(key, DateUtils.DAY_IN_MILLIS / 4);
    }

    /**
     * 短期缓存
     */
    public CacheEntry getShortTerm(String key) {
        return loadEntry(key, 40 * DateUtils.MINUTE_IN_MILLIS);
    }

    public static class CacheEntry {
        private String value;
        //  0 为无缓存，1 为已过期，2 为有效
        private int status;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

    }

}
