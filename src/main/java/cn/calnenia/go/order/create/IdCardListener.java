/*
 * Stores confirmed ID card text in contactIdCard as a String and shows the same text on btnIdCard,
 * so the stored value and the label stay in step.
 */
package cn.calnenia.go.order.create;

import cn.calnenia.go.tools.ui.TextInputDialog;

class IdCardListener implements TextInputDialog.OnConfirmListener {
    final CreateOrderActivity activity;
    IdCardListener(CreateOrderActivity activity_) { activity = activity_; }

    @Override
    public void onConfirm(CharSequence result) {
        activity.contactIdCard = result.toString();
        activity.btnIdCard.setText(result);
    }
}
