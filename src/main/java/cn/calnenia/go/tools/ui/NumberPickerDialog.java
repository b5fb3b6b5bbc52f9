/*
 * AlertDialog wrapping a NumberPicker inflated from a layout. Callers set the range and the start
 * value through the forwarding setters. A press on the positive button reports the picked number
 * to an optional listener.
 */
package cn.calnenia.go.tools.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import cn.calnenia.go.R;

public class NumberPickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener {

    private NumberPicker numberPicker;

    private OnValueSelectedListener listener;

    public NumberPickerDialog(Context context) {
        super(context);
        View view = View.inflate(getContext(), R.layout.dlg_number_picker, null);
        numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker1);
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", this);
        setView(view);
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setMinValue(int value) {
        numberPicker.setMinValue(value);
    }

    public void setMaxValue(int value) {
        numberPicker.setMaxValue(value);
    }

    /**
     * NumberPicker keeps its value inside the current range, so set the min and max before calling
     * this.
     */
    public void setValue(int value) {
        numberPicker.setValue(value);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is registered with this listener. With no listener set, the
        // press just closes the dialog.
        if(listener != null)
            listener.onValueSelected(numberPicker.getValue());
    }

    public interface OnValueSelectedListener {

        public void onValueSelected(int value);

    }
}
