/*
 * Dialog button listener that finishes the given activity; the login dialog uses it for its back
 * button, so declining to log in leaves the screen.
 */
package cn.calnenia.go.tools;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final Activity activity;

    FinishActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
