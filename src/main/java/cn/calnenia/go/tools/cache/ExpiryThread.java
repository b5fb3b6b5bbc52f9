/*
 * Background thread that sleeps five minutes and then removes one key from CacheManager's memory
 * cache. The table row is left untouched, so later reads fall back to it. An interrupt only ends
 * the sleep early.
 */
package cn.calnenia.go.tools.cache;

import android.text.format.DateUtils;

class ExpiryThread extends Thread {

    final CacheManager owner;
    final String key;

    ExpiryThread(CacheManager owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DateUtils.MINUTE_IN_MILLIS * 5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CacheManager.memoryCache.remove(key);
    }

}
