/*
 * Passes the date chosen in a DatePickerDialog on to CreateOrderActivity.setStartDate. The picker
 * gives a zero-based month, and it is passed on unchanged.
 */
package cn.calnenia.go.order.create;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final CreateOrderActivity activity;
    DateSetListener(CreateOrderActivity activity_) { activity =activity_; }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.setStartDate(year, monthOfYear, dayOfMonth);
    }
}
