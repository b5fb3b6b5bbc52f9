/*
 * Singleton that loads image drawables off the main thread and broadcasts them through
 * java.util.Observable; init must run before getInstance. load starts a LoadTask on a five-thread
 * pool unless a task for the same URL is still pending. The task tries FaceBitmapCache.get, then
 * downloads with HttpClient and passes the stream to FaceBitmapCache.load. Back on the main thread
 * it notifies every observer with a LoadResult pairing the URL and drawable. The static
 * loadingTasks map is read and written only in load and onPostExecute.
 */
package cn.calnenia.go.tools.bitmap;

import android.content.Context;
import android.os.AsyncTask;

import com.d.a.net.HttpClient;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapLoader extends Observable {
    private static BitmapLoader instance;
    private static final ThreadFactory threadFactory = new AsyncTaskThreadFactory();
    public static final Executor executor = Executors.newFixedThreadPool(5, threadFactory);
    /**
     * Maps a URL to the LoadTask currently fetching it.
     */
    private static final LinkedHashMap loadingTasks = new LinkedHashMap();
    private FaceBitmapCache cache;

    private BitmapLoader() {
    }

    public static BitmapLoader getInstance() {
        if(instance == null) {
            throw new IllegalStateException("请先调用init()");
        }
        return instance;
    }

    public static void init(Context context) {
        // Calling init again replaces the instance with one that has a new, empty memory cache.
        instance = new BitmapLoader();
        instance.cache = new FaceBitmapCache(context);
    }

    public void load(String url) {
        // A repeated load for a URL whose task is still pending or running is dropped. A stale
        // FINISHED entry is replaced.
        if(!loadingTasks.containsKey(url) || ((LoadTask)loadingTasks.get(url)).getStatus() == AsyncTask.Status.FINISHED) {
            LoadTask loadTask = new LoadTask();
            loadingTasks.put(url, loadTask);
            loadTask.executeOnExecutor(executor, url);
        }
    }

    public class LoadTask extends AsyncTask<String, Void, CountedBitmapDrawable> {
        private String url;

        protected CountedBitmapDrawable loadInBackground(final String... args) {
            url = args[0];
            // Checks memory, live drawables and disk before touching the network.
            CountedBitmapDrawable result = cache.get(url);
            if (result == null) {
                try {
                    HttpClient client = new HttpClient();
                    // parseFaceUrl strips any @face_ suffix, so the request goes to the plain
                    // image URL while the cache key stays the full URL.
                    InputStream in = client.openStream(FaceBitmapCache.parseFaceUrl(url).getUrl());
                    result = cache.load(url, in);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Any failure yields null, and then no observer is notified.
                    result = null;
                }
            }
            return result;
        }

        protected void onLoadResult(CountedBitmapDrawable result) {
            if (result != null) {
                // Observable.notifyObservers does nothing unless the changed flag was set first.
                setChanged();
                notifyObservers(new LoadResult(this.url, result));
            }
            // The entry is removed even after a failure, so a later load for this URL can retry.
            loadingTasks.remove(url);
        }

        @Override
        protected CountedBitmapDrawable doInBackground(String... strings) {
            return loadInBackground(strings);
        }

        @Override
        protected void onPostExecute(CountedBitmapDrawable drawable) {
            onLoadResult(drawable);
        }
    }

    public static class LoadResult {
        private String url;
        private CountedBitmapDrawable drawable;

        public LoadResult(String url, CountedBitmapDrawable drawable) {
            this.url = url;
            this.drawable = drawable;
        }

        public String getUrl() {
            return url;
        }

        public CountedBitmapDrawable getDrawable() {
            return drawable;
        }
    }
}
