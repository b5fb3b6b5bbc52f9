/*
 * Lets the user pick one of four payment channels for an order and starts the payment. A tap
 * stores the channel in a field and runs ChargeTask, which disables the buttons, posts the order
 * key and channel in the background and parses the reply into a ChargeResult. On success the
 * charge string goes to a payment activity started with request code 1. onActivityResult reads its
 * outcome and either finishes with RESULT_OK or shows an alert, and the buttons are re-enabled
 * once the task's result is dispatched.
 */
package cn.calnenia.go.pay;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.TypedTask;
import cn.calnenia.go.tools.activity.BaseActivity;

import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;
import com.d.a.mapping.Logger;
import com.d.a.net.HttpClient;

public class SelectPayChannelActivity extends BaseActivity implements View.OnClickListener{

    @ViewId(R.id.wechatButton)
    private Button wechatButton;
    @ViewId(R.id.alipayButton)
    private Button alipayButton;
    @ViewId(R.id.upmpButton)
    private Button upmpButton;
    @ViewId(R.id.bfbButton)
    private Button bfbButton;

    /**
     * Order key injected from the launching intent's extras and sent unchanged as the orderKey
     * parameter.
     */
    @Extra
    private String orderKey;
    /**
     * Set on the UI thread by onClick just before ChargeTask starts, and read by requestCharge on
     * the background thread.
     */
    private String channel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_pay_channel;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        wechatButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        upmpButton.setOnClickListener(this);
        bfbButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch sets channel before execute() because requestCharge reads the field rather
        // than taking a parameter; a view with any other id does nothing.
        if (view.getId()==R.id.upmpButton) {
            channel = "upmp";
            new ChargeTask().execute();
        }else if (view.getId()==R.id.alipayButton) {
            channel = "alipay";
            new ChargeTask().execute();
        } else if (view.getId()==R.id.wechatButton) {
            channel = "wx";
            new ChargeTask().execute();
        }else if(view.getId()==R.id.bfbButton){
            channel = "bfb";
            new ChargeTask().execute();
        }
    }

    /**
     * Appends each non-empty message to title on its own line and shows the result as the message
     * of a fixed-title dialog; for example ("A", "B", "") shows A and B on two lines.
     */
    public void showAlert(String title, String msg1, String msg2) {
        if (msg1.length()!=0) {
            title = title + "\n" + msg1;
        }
        if(msg2.length()!=0){
            title = title+"\n"+msg2;
        }
        new AlertDialog.Builder(this).setTitle("提示").setMessage(title).setPositiveButton("确认", null).show();
    }

    final class ChargeTask extends TypedTask {

        public ChargeTask() {
            super(SelectPayChannelActivity.this, "我要走", "正在获取支付信息");
        }

        /**
         * Any exception from the fetch or from building the ChargeResult becomes
         * JsonResult.createFailure(), so a result object is returned either way.
         */
        protected JsonResult requestCharge(Void... voids){
            AccessTokenQuery query = new AccessTokenQuery();
            query.put("orderKey", orderKey);
            query.put("channel", channel);
            try {
                String ret = new HttpClient().fetchWithParams("https://backend.example/u/android_applyPingpp", query);
                return new ChargeResult(this, ret);
            } catch (Exception e) {
                e.printStackTrace();
                return JsonResult.createFailure();
            }
        }

        @Override
        protected void dispatchResult(JsonResult result){
            // Re-enables the buttons after the base dispatch, whatever the result, undoing
            // onPreExecute.
            super.dispatchResult(result);
            wechatButton.setEnabled(true);
            alipayButton.setEnabled(true);
            upmpButton.setEnabled(true);
            bfbButton.setEnabled(true);
        }

        @Override
        public void onSuccess(Object data) {
            launchPayment((String) data);
        }

        /**
         * Request code 1 is the value onActivityResult checks for.
         */
        public void launchPayment(String charge) {
            Logger.logObject(this, charge);
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(getPackageName(), "com.pingplusplus.demoapp.wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
            startActivityForResult(intent, 1);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling all four buttons stops further taps from changing channel or starting a
            // second request while this one runs.
            wechatButton.setEnabled(false);
            alipayButton.setEnabled(false);
            upmpButton.setEnabled(false);
            bfbButton.setEnabled(false);
        }

        @Override
        protected Object doInBackground(final Object[] params){
            return requestCharge();
        }

        @Override
        protected void onPostExecute(final Object result){
            // doInBackground returns the JsonResult from requestCharge, so this cast holds.
            dispatchResult((JsonResult)result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        wechatButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        upmpButton.setOnClickListener(this);
        bfbButton.setOnClickListener(this);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The value is matched against success, fail and cancel; any other value becomes
                // the first line of the alert.
                String result = data.getStringExtra("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 */
                // 错误信息
                String errorMsg = data.getStringExtra("error_msg");
                // 错误信息详细描述
                String extraMsg = data.getStringExtra("extra_msg");
                if(result.equals("success")){
                    setResult(RESULT_OK);
                    finish();
                }
                else if (result.equals("fail")) {
                    showAlert("支付失败", errorMsg, extraMsg);
                } else if (result.equals("cancel")) {
                    showAlert("用户取消支付", errorMsg, extraMsg);
                } else {
                    showAlert(result, errorMsg, extraMsg);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Empty strings make showAlert add no extra lines.
                showAlert("用户取消", "", "");
            }
        }
    }

}
