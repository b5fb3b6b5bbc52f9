/*
 * Copies a picked day count into the activity's days field and onto btDays, so picking 5 sets days
 * to 5 and shows "5".
 */
package cn.calnenia.go.order.create;

import cn.calnenia.go.tools.ui.NumberPickerDialog;

class DaysListener implements NumberPickerDialog.OnValueSelectedListener {
    final CreateOrderActivity activity;
    DaysListener(CreateOrderActivity activity_) { activity = activity_; }

    @Override
    public void onValueSelected(int value) {
        activity.days = value;
        activity.btDays.setText(Integer.toString(value));
    }
}
