/*
 * Positive-button handler of the refund confirmation dialog: it stores the checked radio button's
 * label as refundType and the reason text as refundDetail, then starts a fresh RefundSubmitTask.
 */
package cn.calnenia.go.order;

import android.content.DialogInterface;
import android.widget.RadioButton;

class RefundConfirmClickListener implements DialogInterface.OnClickListener {
    final OrderRefundActivity refundActivity;

    RefundConfirmClickListener(OrderRefundActivity refundActivity) {
        this.refundActivity = refundActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        refundActivity.refundType = (((RadioButton) refundActivity
                .findViewById(refundActivity.radioGroup.getCheckedRadioButtonId()))).getText()
                .toString();
        refundActivity.refundDetail = refundActivity.textReason.getText().toString();
        // The fields are assigned first because the task reads them when it runs.
        refundActivity.new RefundSubmitTask().execute(new Void[0]);
    }
}
