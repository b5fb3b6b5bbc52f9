package cn.calnenia.go.tools.net;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.DialogUtils;
import cn.calnenia.go.tools.activity.BaseActivity;

/**
 * Progress-dialog listener that reports errors and network failures in error dialogs instead of the
 * base messages.
 */
public abstract class ErrorDialogListener extends ProgressDialogListener {

	/**
	 * The title and message are used for the progress dialog shown on start.
	 */
	public ErrorDialogListener(BaseActivity activity, String title, String message) {
		super(activity, title, message);
	}

	@Override
	public void onError(JsonTask task, String message) {
		DialogUtils.showErrorDialog(activity, message);
	}

	@Override
	public void onNetworkError(JsonTask task) {
		DialogUtils.showErrorDialog(activity, activity.getString(R.string.message_network_problem));
	}	

}
