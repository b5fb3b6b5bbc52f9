/*
 * Creates the threads for the image loading pool, numbering each name from "AsyncTask #1" with an
 * atomic counter so that threads created concurrently get distinct numbers.
 */
package cn.calnenia.go.tools.bitmap;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class AsyncTaskThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount;

    AsyncTaskThreadFactory() {
        this.threadCount = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AsyncTask #" + threadCount.getAndIncrement());
    }
}
