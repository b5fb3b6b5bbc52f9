/*
 * Base fragment that fills itself from a short-term cache and a background load. onCreateView
 * inflates the subclass layout and injects views. onResume checks the cache entry's status and
 * restores the cached JSON, starts a LoadTask, or does both. A successful load reaches
 * onDataReceived through TaskCallback and is then written back to the cache under getCacheKey. The
 * dataLoaded flag stops a later resume from putting the cached copy back over data already shown.
 */
package cn.calnenia.go.tools.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calnenia.go.tools.DialogUtils;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.JsonTask;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.cache.CacheManager;

import com.d.a.inject.ViewInjector;
import com.d.a.mapping.JsonMapper;

public abstract class DataFragment extends Fragment {

    private boolean dataLoaded;

    /**
     * Called from LoadTask.doInBackground on a worker thread, so implementations must not touch
     * views.
     */
    protected abstract JsonResult fetchData();

    protected abstract void onDataReceived(Object data);

    protected abstract int getLayoutId();

    protected abstract String getCacheKey();

    protected class LoadTask extends JsonTask {

        public LoadTask() {
            super(new TaskCallback());
        }

        @Override
        protected JsonResult doInBackground(Object... params) {
            return fetchData();
        }
    }

    /**
     * The subclass is called before the flag is set, so if onDataReceived throws, the fragment
     * still counts as not loaded.
     */
    private void onDataLoaded(Object data) {
        onDataReceived(data);
        dataLoaded = true;
    }

    protected Object deserialize(String json) throws Exception {
        return JsonMapper.fromJson(json);
    }

    protected void injectViews(View view) {
        ViewInjector.injectViews(this, view);
    }

    public void startLoading() {
        AsyncTaskCompat.executeParallel(newLoadTask(), new Void[0]);
    }

    protected final AsyncTask newLoadTask() {
        return new LoadTask();
    }

    protected void saveCache(Object data) {
        CacheManager.getInstance().put(getCacheKey(), JsonMapper.toJson(data));
    }

    protected CacheManager.CacheEntry getCache() {
        return CacheManager.getInstance().getShortTerm(getCacheKey());
    }

    protected void resetLoadedFlag() {
        dataLoaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        injectViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CacheManager.CacheEntry entry = getCache();
        // A status above 0 restores the cached value, and a status below 2 also starts a load. So
        // status 1 shows cached data and then refreshes, 2 shows the cache only, and 0 only loads.
        // If deserialize or onDataReceived throws, the status drops to 0, so even a status-2 entry
        // then loads. getCache must not return null.
        if(entry.getStatus() > 0 && !dataLoaded) {
            try {
                onDataLoaded(deserialize(entry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
                entry.setStatus(0);
            }
        }
        if(entry.getStatus() < 2)
            startLoading();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class TaskCallback implements DialogInterface.OnClickListener, JsonTask.Listener {

        @Override
        public void onStart() {

        }

        @Override
        public void onNetworkError(JsonTask task) {
            try {
                // Any exception while showing the dialog is swallowed, including a
                // ClassCastException when the host is not a BaseActivity.
                DialogUtils.showNetworkError((BaseActivity) getActivity());
            } catch (Exception e) {
                // just ignore
            }
        }

        @Override
        public void onSuccess(JsonTask task, Object result) {
            // If onDataReceived throws, saveCache is never reached, so the cache only holds data
            // the fragment has accepted.
            onDataLoaded(result);
            saveCache(result);
        }

        @Override
        public void onError(JsonTask task, String error) {
            try {
                DialogUtils.showErrorDialog(getActivity(), error);
            } catch (Exception e) {
                // just ignore
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onUnauthorized(JsonTask task) {
            try {
                DialogUtils.showLoginDialog(getActivity());
            } catch (Exception e) {
                // just ignore
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            getActivity().finish();
        }

    }
}
