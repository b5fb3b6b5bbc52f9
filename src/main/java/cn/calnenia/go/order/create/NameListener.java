/*
 * Stores confirmed text in the activity's contactName as a String and shows it on btnName, so the
 * field and the label stay the same.
 */
package cn.calnenia.go.order.create;

import cn.calnenia.go.tools.ui.TextInputDialog;

class NameListener implements TextInputDialog.OnConfirmListener {
    final CreateOrderActivity activity;
    NameListener(CreateOrderActivity activity_) { activity = activity_; }

    @Override
    public void onConfirm(CharSequence result) {
        activity.contactName = result.toString();
        activity.btnName.setText(result);
    }
}
