/*
 * Edits the name, phone and ID card of an InsuranceInfo in a dialog. The constructor inflates the
 * layout, fills the annotated fields through ViewInjector and prefills the inputs from info. OK
 * checks the three inputs in order, stops at the first invalid one with an error on its layout,
 * and writes each valid value into info as it passes. Only when all three pass does it dismiss and
 * call the listener, which carries no data, so the caller reads the edited info it handed in.
 */
package cn.calnenia.go.order.create;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cn.calnenia.go.R;
import cn.calnenia.go.model.InsuranceInfo;

public class InsuranceInfoDialog extends AlertDialog implements View.OnClickListener {

    public interface OnConfirmListener {
        public void onConfirm();
    }

    @com.d.a.inject.ViewId(R.id.layoutName)
    private TextInputLayout layoutName;
    @com.d.a.inject.ViewId(R.id.layoutPhone)
    private TextInputLayout layoutPhone;
    @com.d.a.inject.ViewId(R.id.layoutIdCard)
    private TextInputLayout layoutIdCard;

    @com.d.a.inject.ViewId(R.id.textName)
    private EditText textName;
    @com.d.a.inject.ViewId(R.id.textPhone)
    private EditText textPhone;
    @com.d.a.inject.ViewId(R.id.textIdCard)
    private EditText textIdCard;

    private InsuranceInfo info;
    private OnConfirmListener listener;

    public InsuranceInfoDialog(Context context, InsuranceInfo info, OnConfirmListener listener) {
        super(context);

        this.setTitle("保险人信息");

        this.info = info;
        this.listener = listener;

        View view = View.inflate(context, R.layout.dlg_insurance_info, null);
        // The annotated fields are assigned nowhere else in this class, so this call must run
        // before the setText calls below.
        com.d.a.inject.ViewInjector.injectViews(this, view);

        textName.setText(info.getName());
        textPhone.setText(info.getPhone());
        textIdCard.setText(info.getIdCard());

        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnOK).setOnClickListener(this);

        this.setView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                this.dismiss();
                break;
            case R.id.btnOK:
                String name = textName.getText().toString();
                // Only the empty string is rejected, so a name made of spaces passes.
                if (name.equals("")) {
                    layoutName.setError("请输入姓名");
                    break;
                }
                // Replaces any error text left by an earlier failed attempt with an empty one.
                layoutName.setError("");
                info.setName(name);

                String phone = textPhone.getText().toString();
                // Accepts exactly 11 digits: 1, then 3 to 9, then nine more.
                if (!phone.matches("1[3-9]\\d{9}")) {
                    layoutPhone.setError("请输入正确的手机号码");
                    break;
                }
                layoutPhone.setError("");
                info.setPhone(phone);

                String idcard = textIdCard.getText().toString();
                // 17 digits, then a digit or the check character X.
                if (!idcard.matches("\\d{17}[\\dX]")) {
                    layoutIdCard.setError("请输入正确的身份证号码");
                    break;
                }
                layoutIdCard.setError("");
                info.setIdCard(idcard);

                // The dialog is dismissed before the listener is notified, so the listener runs
                // with the dialog already closed.
                this.dismiss();

                if (listener != null) {
                    listener.onConfirm();
                }

                break;
        }
    }
}
