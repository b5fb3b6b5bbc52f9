/*
 * Shows a progress dialog with the given title and message on start, dismisses it on finish, and
 * answers errors, network failures and unauthorized replies with DialogUtils dialogs; subclasses
 * supply onSuccess.
 */
package cn.calnenia.go.tools.net;

import android.app.ProgressDialog;

import cn.calnenia.go.tools.DialogUtils;
import cn.calnenia.go.tools.activity.BaseActivity;

public abstract class ProgressDialogListener implements JsonTask.Listener {
	BaseActivity activity;
	private ProgressDialog progressDialog;
	private String title;
	private String message;
	
	public ProgressDialogListener(BaseActivity activity,String title,String message){
		this.activity=activity;
		this.title=title;
		this.message=message;
	}

	@Override
	public void onStart() {
		progressDialog=ProgressDialog.show(activity, title, message);
	}

	@Override
	public void onNetworkError(JsonTask task) {
		DialogUtils.showNetworkError(activity);
	}

	@Override
	public void onError(JsonTask task, String message) {
		DialogUtils.showMessage(activity, message);
	}

	@Override
	public void onFinish() {
		// Relies on onStart having run first, as JsonTask's onPreExecute ensures.
		progressDialog.dismiss();
	}
	
	@Override
	public void onUnauthorized(JsonTask task) {
		DialogUtils.showLoginDialog(activity);
	}

}
