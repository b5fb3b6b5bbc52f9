package cn.calnenia.go.order.create;

import android.content.DialogInterface;

class InsuranceDialogListener implements DialogInterface.OnClickListener {
    final InsuranceActivity activity;
    InsuranceDialogListener(InsuranceActivity activity_) { activity = activity_; }

    /**
     * which is ignored, so any button this is attached to starts the order.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.doCreateOrder();
    }
}
