/*
 * AlertDialog holding a single EditText inflated from a layout. Hint, input type and text are
 * forwarded to it, and a press on the positive button passes the entered text to an optional
 * listener.
 */
package cn.calnenia.go.tools.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cn.calnenia.go.R;

public class TextInputDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final EditText editText;

    private OnConfirmListener listener;

    public TextInputDialog(Context context) {
        super(context);
        final View view = View.inflate(context, R.layout.dlg_text, null);
        editText = (EditText) view.findViewById(R.id.editText1);
        setView(view);
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", this);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener receives the EditText's own Editable, not a copy, so call toString() to
        // keep the value beyond the callback. With no listener, the press only closes the dialog.
        if(listener != null)
            listener.onConfirm(editText.getText());
    }

    public interface OnConfirmListener {

        public void onConfirm(CharSequence text);

    }
}
