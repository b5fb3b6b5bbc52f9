/*
 * A list screen that shows cached JSON first and refreshes it from the network. onResume reads the
 * short-term cache entry for getCacheKey, shows parsed data if it can, and starts a DataTask whose
 * fetchData runs in the background; success shows the data and stores it back as JSON, and
 * pull-to-refresh starts the same task. dataLoaded keeps a resume from showing the cache over
 * loaded data until a new intent arrives.
 */
package cn.calnenia.go.tools.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.calnenia.go.tools.DialogUtils;
import cn.calnenia.go.tools.cache.CacheManager;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.JsonTask;
import com.d.a.mapping.JsonMapper;

public abstract class CachedListActivity extends ProgressActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private class CachedListListener extends ProgressListener implements
			DialogInterface.OnClickListener {

		private CachedListListener() {
			super();
		}

		@Override
		public void onSuccess(JsonTask task, Object data) {
			// Also sets dataLoaded, so later resumes skip the cached copy.
			deliverResult(data);
			saveToCache(data);
		}

		@Override
		public void onError(JsonTask task, String message) {
			DialogUtils.showErrorDialog(CachedListActivity.this, message);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// A dialog exists only if onResume found no usable cache.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	protected class DataTask extends JsonTask {
		public DataTask() {
			super(new CachedListListener());
		}

		/**
		 * Runs on the background thread; fetchData must not touch views.
		 */
		protected JsonResult fetchInBackground(Void... params) {
			return fetchData();
		}

		@Override
		protected JsonResult doInBackground(Object... params) {
			// The cast holds because onRefresh and onResume pass a Void array.
			return fetchInBackground((Void[]) params);
		}

	}

	private boolean dataLoaded;
	private ProgressDialog progressDialog;

	private void deliverResult(Object data) {
		showData(data);
		dataLoaded = true;
	}

	@Override
	protected void configureRefresh(SwipeRefreshLayout refreshLayout) {
		refreshLayout.setOnRefreshListener(this);
	}

	abstract protected void showData(Object data);

	@Override
	public void onRefresh() {
		trackTask(createTask(), new Void[0]);
	}

	protected Object parseResponse(String response) throws Exception {
		return JsonMapper.fromJson(response);
	}

	protected void saveToCache(Object data) {
		CacheManager.getInstance().put(getCacheKey(),
				JsonMapper.toJson(data));
	}

	abstract protected String getCacheKey();

	abstract protected JsonResult fetchData();

	protected CacheManager.CacheEntry getCache() {
		return CacheManager.getInstance().getShortTerm(getCacheKey());
	}

	final protected AsyncTask createTask() {
		return new DataTask();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		dataLoaded = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		CacheManager.CacheEntry cache = getCache();

		// Traced by status: 1 shows the cached value and still fetches, 2 or more shows it with no
		// fetch, 0 or less shows a progress dialog and fetches.
		if (cache.getStatus() > 0) {
			if (!dataLoaded) {
				try {
					deliverResult(parseResponse(cache.getValue()));
				} catch (Exception e) {
					e.printStackTrace();
					// Dropping the status to 0 makes the check below start a fetch to replace the
					// unreadable copy.
					cache.setStatus(0);
					progressDialog = ProgressDialog.show(
							this, "", "");
				}
			}
		} else {
			progressDialog = ProgressDialog.show(this, "", "");
		}

		if (cache.getStatus() < 2) {
			trackTask(createTask(), new Void[0]);
		}

	}

}
