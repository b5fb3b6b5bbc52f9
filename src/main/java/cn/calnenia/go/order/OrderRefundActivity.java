/*
 * Screen for requesting a refund on one order. The submit button asks for confirmation, and
 * RefundConfirmClickListener then copies the chosen refund type and the typed reason into
 * refundType and refundDetail before starting RefundSubmitTask. That task posts them with orderKey
 * and, on success, finishes this screen with RESULT_OK. The service block opens the home screen
 * for yUserId.
 */
package cn.calnenia.go.order;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.cache.InfoObserverView;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;

import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

public class OrderRefundActivity extends BaseActivity {

    @ViewId(R.id.textTitle)
    private TextView textTitle;

    @ViewId(R.id.obsUserInfo)
    private InfoObserverView observerView;

    @ViewId(R.id.textReason)
    EditText textReason;

    @ViewId(R.id.radioGroup1)
    RadioGroup radioGroup;

    @Extra
    private String yUserId;

    @Extra
    private String orderKey;

    @Extra
    private String serveCover;

    @Extra
    private String serveTitle;

    /**
     * Written by RefundConfirmClickListener just before the task starts and read by submitRefund,
     * so they always hold the values from the latest confirmation.
     */
    String refundType, refundDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_refund;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSubmit:
                // The negative button has no listener, so it only dismisses the dialog and nothing
                // is sent.
                new AlertDialog.Builder(this).setTitle("申请退款").setMessage("确认提交退款申请？").setPositiveButton("确认",
                        new RefundConfirmClickListener(this)).setNegativeButton("返回", null).show();
                break;
            case R.id.includeServe:
                startActivity(UserHomeActivity.createIntent(yUserId));
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        textTitle.setText(serveTitle);
        observerView.setUserId(yUserId);
    }

    class RefundSubmitTask extends TypedTask {
        public RefundSubmitTask() {
            super(OrderRefundActivity.this, "退款申请", "退款申请提交中");
        }

        protected JsonResult submitRefund(Void... params) {
            AccessTokenQuery query = new AccessTokenQuery();

            JsonResult result;
            // The request carries the order key plus the refund type label and the free-text
            // reason. Any exception during the fetch or while wrapping the response becomes
            // JsonResult.createFailure instead of propagating.
            query.put("orderKey", orderKey).put("refundType", refundType)
                    .put("refundDetail", refundDetail);
            try {
                String s = new HttpClient().fetchWithParams(
                        "https://service.tourapp.example/u/changer_aApplyRefund", query);
                result = new JsonResult.NullResult(s);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }
            return result;
        }

        @Override
        public void onSuccess(Object details) {
            // The result is cast to Void, so this path only accepts a null payload.
            onRefundSubmitted((Void) details);
        }

        public void onRefundSubmitted(Void details) {
            // RESULT_OK tells an activity that started this one for a result that the refund
            // request went through.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return submitRefund();
        }
    }
}
