/*
 * Dialog and message helpers for activities: a login prompt that must be answered, snackbar and
 * resource-based messages, and an error dialog that leaves the screen when dismissed. Button
 * actions go to LoginRedirectListener, FinishActivityListener and CloseDialogListener.
 */
package cn.calnenia.go.tools;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import cn.calnenia.go.App;
import cn.calnenia.go.R;
import cn.calnenia.go.tools.activity.BaseActivity;

public class DialogUtils {

    public static void showLoginDialog(Activity activity) {
        // When App has no current user, the message asks the user to log in first; otherwise it
        // reports that the login has lapsed.
        String message = App.getCurrentUser() == null ? "请先登录再使用此功能" : "登录失效，请重新登录";
        // The dialog cannot be cancelled, so the user must choose: log in opens LoginActivity, and
        // back finishes the calling activity.
        new AlertDialog.Builder(activity)
                .setTitle("我要走")
                .setMessage(message)
                .setPositiveButton("登录", new LoginRedirectListener(activity))
                .setNegativeButton("返回", new FinishActivityListener(activity))
                .setCancelable(false).show();
    }

    public static void showMessage(BaseActivity activity, String message) {
        activity.showSnackbar(message);
    }

    public static void showErrorDialog(Activity activity, String errorMessage) {
        // Does nothing when the activity is finishing, so no dialog is attached to a window that
        // is going away.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(errorMessage)
                    .setCancelable(false).setNegativeButton("返回", new CloseDialogListener(activity)).show();
        }
    }

    public static void showNetworkError(BaseActivity activity) {
        activity.showMessage(R.string.message_network_problem, new Object[0]);
    }

}
