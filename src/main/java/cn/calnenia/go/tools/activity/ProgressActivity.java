/*
 * Wraps each subclass layout in a SwipeRefreshLayout and ties background JsonTasks to it:
 * ProgressListener turns the spinner on at start and off at finish and shows dialogs for errors,
 * network failures and missing login. Tasks started through trackTask run in parallel and are
 * cancelled in onDestroy if still reachable.
 */
package cn.calnenia.go.tools.activity;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.DialogUtils;
import cn.calnenia.go.tools.net.JsonTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ProgressActivity extends BaseActivity {
	public abstract class ProgressListener implements JsonTask.Listener {

		protected ProgressListener() {}

		@Override
		public void onStart() {
			refreshLayout.setRefreshing(true);
		}

		@Override
		public void onNetworkError(JsonTask task) {
			DialogUtils.showNetworkError(ProgressActivity.this);
		}

		@Override
		public void onError(JsonTask task, String message) {
			DialogUtils.showMessage(ProgressActivity.this, message);
		}

		@Override
		public void onFinish() {
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onUnauthorized(JsonTask task) {
			DialogUtils.showLoginDialog(ProgressActivity.this);
		}
	}

	protected SwipeRefreshLayout refreshLayout;

	private ArrayList<WeakReference<AsyncTask>> runningTasks = new ArrayList<>();

	@SafeVarargs
	protected final void trackTask(AsyncTask task, Object... paramList) {
		// Weak references let finished tasks be collected; entries are never removed, so the list
		// grows with each tracked task.
		runningTasks.add(new WeakReference<AsyncTask>(
				AsyncTaskCompat.executeParallel(task, paramList)));
	}

	protected void configureRefresh(SwipeRefreshLayout refreshLayout) {
		// Pull-to-refresh is off by default; subclasses enable it by overriding this.
		refreshLayout.setEnabled(false);
	}

	public SwipeRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (WeakReference<AsyncTask> taskReference : runningTasks) {
			AsyncTask task = taskReference.get();

			if (task != null) {
				task.cancel(true);
			}
		}
	}

	@Override
	public void setContentView(int layoutResId) {

		super.setContentView(R.layout.activity_progress);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlHolder);

		// Inflates getLayoutId, not the argument, which BaseActivity.onCreate passes anyway; the
		// View overload below is not overridden here, so this does not recurse.
		getLayoutInflater().inflate(getLayoutId(), refreshLayout, true);
		configureRefresh(refreshLayout);

		setContentView(refreshLayout);
	}

}
