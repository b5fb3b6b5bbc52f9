package cn.calnenia.go.order.create;

import android.content.DialogInterface;

class InsuranceDialogListener implements DialogInterface.OnClickListener {
    final InsuranceActivity activity;
    InsuranceDialogListener(InsuranceActivity activity_) { activity = activity_; }

    /**
     * which is ignored; it leaves the screen without returning the edits.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
