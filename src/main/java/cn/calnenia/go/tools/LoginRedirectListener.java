/*
 * Dialog button listener that starts LoginActivity from the given activity. The calling activity
 * is not finished, so it stays on the back stack beneath the login screen.
 */
package cn.calnenia.go.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cn.calnenia.go.account.LoginActivity;

final class LoginRedirectListener implements DialogInterface.OnClickListener {
    final Activity activity;

    LoginRedirectListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
