/*
 * JsonTask with a progress dialog whose success callback is forwarded to the task's own onSuccess,
 * with the data cast to T unchecked.
 */
package cn.calnenia.go.tools.net;

import cn.calnenia.go.tools.activity.BaseActivity;

abstract public class TypedTask<T> extends JsonTask {

	private static class ResultListener extends ProgressDialogListener {
		public ResultListener(BaseActivity activity, String title, String message) {
			super(activity, title, message);
		}

		@Override
		public void onSuccess(JsonTask task, Object data) {
			((TypedTask) task).onSuccess(data);
		}
	}

	public TypedTask(BaseActivity activity, String title, String message) {
		// Each task builds its own listener, so it gets its own dialog.
		super(new ResultListener(activity, title, message));
	}

	abstract public void onSuccess(T data);
}
