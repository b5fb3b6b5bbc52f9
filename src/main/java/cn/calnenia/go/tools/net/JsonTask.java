/*
 * AsyncTask whose background result must be a JsonResult; onPreExecute calls the listener's
 * onStart, and onPostExecute routes by status to exactly one outcome callback, then onFinish.
 */
package cn.calnenia.go.tools.net;

import android.os.AsyncTask;

public abstract class JsonTask extends AsyncTask<Object, Object, Object> {
	public interface Listener {
		void onStart();

		void onNetworkError(JsonTask task);

		void onSuccess(JsonTask task, Object data);

		void onError(JsonTask task, String message);

		void onFinish();
		
		void onUnauthorized(JsonTask task);
	}

	private Listener listener;

	public JsonTask(Listener listener) {
		this.listener = listener;
	}

	protected void dispatchResult(JsonResult result) {
		// -1 is a network error, 1 success, 2 unauthorized, and any other status an error carrying
		// the result's message.
		switch (result.getStatus()) {
		case -1:
			listener.onNetworkError(this);
			break;
		case 1:
			listener.onSuccess(this, result.getData());
			
			break;
		case 2:
			listener.onUnauthorized(this);
			break;
		default:
			listener.onError(this, result.getMessage());
		}
		listener.onFinish();

	}

	@Override
	protected void onPostExecute(Object result) {
		dispatchResult((JsonResult) result);
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
	}
}
