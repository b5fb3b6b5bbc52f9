package cn.calnenia.go.order.create;

import android.content.DialogInterface;

class DiscardChangesListener implements DialogInterface.OnClickListener {
    final InsuranceActivity activity;
    DiscardChangesListener(InsuranceActivity activity_) { activity = activity_; }

    /**
     * which is ignored; it leaves the screen without returning the edits.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
