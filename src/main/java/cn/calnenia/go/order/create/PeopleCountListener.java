/*
 * Copies a picked number into the activity's travelerCount and onto btnNumber as text, so picking
 * 3 sets travelerCount to 3 and shows "3".
 */
package cn.calnenia.go.order.create;

import cn.calnenia.go.tools.ui.NumberPickerDialog;

class PeopleCountListener implements NumberPickerDialog.OnValueSelectedListener {
    final CreateOrderActivity activity;
    PeopleCountListener(CreateOrderActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onValueSelected(int value) {
        activity.travelerCount = value;
        activity.btnNumber.setText(Integer.toString(value));
    }
}
