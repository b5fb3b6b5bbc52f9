/*
 * Dialog button handler that, whichever button is pressed, starts a new QuitGroupTask on the
 * owning GroupInfoActivity.
 */
package cn.calnenia.go.im;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final GroupInfoActivity activity;

    ConfirmClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.new QuitGroupTask().execute();
    }
}
