/*
 * Stores confirmed text in the activity's remark as a String and shows it on btnRemark, so the
 * field and the label stay equal.
 */
package cn.calnenia.go.order.create;

import cn.calnenia.go.tools.ui.TextInputDialog;

class RemarkListener implements TextInputDialog.OnConfirmListener {
    final CreateOrderActivity activity;
    RemarkListener(CreateOrderActivity activity_) { activity = activity_; }

    @Override
    public void onConfirm(CharSequence result) {
        activity.remark = result.toString();
        activity.btnRemark.setText(result);
    }
}
