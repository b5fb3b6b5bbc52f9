/*
 * Dialog button listener that finishes the given activity whatever button was pressed; the error
 * dialog uses it, so dismissing the error also leaves the screen.
 */
package cn.calnenia.go.tools;

import android.app.Activity;
import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    CloseDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
