/*
 * Shows the detail screen for one order, identified by orderKey. fetchData requests the order from
 * the service and parses it into an OrderDetail. showData passes that to bindOrder, which fills
 * the text views and decides which action buttons the current user sees. bindOrder also stores the
 * user, serve and title values that onClick later puts into intents, so those clicks depend on a
 * bind having run first. Cancel and trip-completion requests are sent by the inner task classes,
 * while pay, refund and comment open other screens for a result, and each successful path calls
 * onRefresh to reload the order.
 */
package cn.calnenia.go.order;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calnenia.go.App;
import cn.calnenia.go.R;
import cn.calnenia.go.model.InsurantInfo;
import cn.calnenia.go.model.OrderInfo;
import cn.calnenia.go.pay.SelectPayChannelActivity;
import cn.calnenia.go.serve.ServeActivity;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;
import cn.calnenia.go.tools.activity.BrowserActivity;
import cn.calnenia.go.tools.activity.CachedListActivity;
import cn.calnenia.go.tools.cache.InfoObserverView;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;
import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

/**
 * 订单详情
 */
public class OrderActivity extends CachedListActivity {
    /**
     * Order data together with the host's personal info.
     */
    public static class OrderDetail {
        /**
         * Parsed order that bindOrder reads for every order value it displays and for the ids it
         * stores.
         */
        OrderInfo order;
        /**
         * Personal info of the host, used to fill the includeHaoke block; bindOrder reads it
         * without a null check, so the parser must set it.
         */
        InsurantInfo haokeInfo;
    }

    @ViewId(R.id.obsUserInfo)
    private InfoObserverView observerView;

    /**
     * Supplied by newIntent under the key "orderKey"; it scopes the cache key, the fetch, the
     * cancel and complete requests, and every intent opened from this screen.
     */
    @Extra
    private String orderKey;
    @ViewId(R.id.textOrderKey)
    private TextView textOrderKey;
    @ViewId(R.id.textStatus)
    private TextView textStatus;
    @ViewId(R.id.btnPay)
    private Button btnPay;
    @ViewId(R.id.btnJCancel)
    private Button btnJCancel;
    @ViewId(R.id.btnJRefund)
    private Button btnJRefund;
    @ViewId(R.id.btnJComment)
    private Button btnJComment;
    @ViewId(R.id.btnJQueryEnd)
    private Button btnJQueryEnd;
    @ViewId(R.id.btnYComment)
    private Button btnYComment;
    @ViewId(R.id.includeXiake)
    private View includeXiake;
    /**
     * Looked up inside the includeXiake block in injectViews rather than annotated, because both
     * include blocks reuse the same child ids.
     */
    private TextView textXiakeName;
    private TextView textXiakePhone;
    private TextView textXiakeIdCard;
    @ViewId(R.id.includeHaoke)
    private View includeHaoke;
    private TextView textHaokeName;
    private TextView textHaokePhone;
    private TextView textHaokeIdCard;

    @ViewId(R.id.textServePrice)
    private TextView textServePrice;
    @ViewId(R.id.textInsurancePrice)
    private TextView textInsurancePrice;
    @ViewId(R.id.textInsuranceAllowance)
    private TextView textInsuranceAllowance;
    @ViewId(R.id.textOfficialAllowance)
    private TextView textOfficialAllowance;
    @ViewId(R.id.textTotalPrice)
    private TextView textTotalPrice;
    @ViewId(R.id.textRefundPolicy)
    private TextView textRefundPolicy;
    @ViewId(R.id.textOrderCreateTime)
    private TextView textOrderCreateTime;
    @ViewId(R.id.textTourTime)
    private TextView textTourTime;
    @ViewId(R.id.textDaySum)
    private TextView textDaySum;

    /**
     * Copied from the order in bindOrder and read by onClick to build intents; they stay null
     * until the first bind.
     */
    private String xiakeUserId;
    private String haokeUserId;
    private String serveId;
    private String serveTitle;
    private String serveCover;

    /**
     * Uses the extra key "orderKey", the same name as the injected field above.
     */
    public static Intent newIntent(Context context, String orderKey) {
        Intent data = new Intent(context, OrderActivity.class);
        data.putExtra("orderKey", orderKey);

        return data;
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no space in the layout.
     */
    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * getOrderServePolicy must be a valid index into OrderInfo.REFUND_POLICY, or the lookup below
     * throws.
     */
    protected void bindOrder(OrderDetail detail) {
        OrderInfo order = detail.order;
        observerView.setUserId(order.getYUserId());
        textOrderKey.setText(order.getOrderKey());
        textStatus.setText(order.getStatusText());
        textXiakeName.setText(order.getJRealName());
        textXiakePhone.setText(order.getJPhone());
        textXiakeIdCard.setText(order.getJIdCard() + "***");
        // Reads as price per day times days; for example, 200 and 3 give "200元/天×3天".
        textServePrice.setText(order.getOrderServePrice() + "元/天×" + order.getOrderServeDaySum() + "天");
        textInsurancePrice.setText(order.getInsurancePriceSum());
        textInsuranceAllowance.setText(order.getInsuranceMasterPrice());
        textOfficialAllowance.setText(Integer.toString(order.getServePreferential()));
        textTotalPrice.setText(order.getPriceSum());
        textRefundPolicy.setText(OrderInfo.REFUND_POLICY[order.getOrderServePolicy()]);
        textOrderCreateTime.setText(CommonUtils.toSpacedDateTime(order.getReleaseTime()));
        textTourTime.setText(CommonUtils.stripTime(order.getDateBegin()));
        textDaySum.setText(Integer.toString(order.getOrderServeDaySum()));

        xiakeUserId = order.getJUserId();
        haokeUserId = order.getYUserId();
        serveId = order.getServeKey();
        serveTitle = order.getOrderServeTitle();
        serveCover = order.getOrderServePichome();

        // Requires a signed-in user, since equals is called on the current id; a user who is
        // neither party sees no action buttons.
        boolean isXiake = App.getCurrentUserId().equals(order.getJUserId());
        boolean isHaoke = App.getCurrentUserId().equals(order.getYUserId());

        // Status 1: awaiting payment, 2: paid, 3: completed; comment status 0: not yet commented
        setViewVisible(btnPay, isXiake && order.getStatus() == 1);

        // While the order is paid (status 2), the visitor's cancel, refund and end buttons each
        // also need their own server flag equal to 1; for example, cancel 1 and refund 0 shows
        // only the cancel button.
        setViewVisible(btnJCancel, isXiake && order.getStatus() == 2 &&
                                      order.getJCancelIsValid() == 1);
        setViewVisible(btnJRefund, isXiake && order.getStatus() == 2 &&
                                      order.getJRefundValid() == 1);
        setViewVisible(btnJQueryEnd, isXiake && order.getStatus() == 2 &&
                                      order.getJQueryEndIsValid() == 1);
        // The visitor may comment only on a completed order they have not yet commented on.
        setViewVisible(btnJComment, isXiake && order.getStatus() == 3 &&
                                      order.getJToYCommentStatus() == 0);
        // Equivalent to isHaoke && status 3 && Y-to-J comment status 0, so the host comments only
        // once the trip is completed and only once.
        setViewVisible(btnYComment, (!isHaoke || order.getStatus() != 3 ||
                                       order.getYToJCommentStatus() != 0) ?
                                      false :
                                      true);

        // The host block is filled from the separate haokeInfo rather than from the order.
        InsurantInfo haoke = detail.haokeInfo;
        textHaokeName.setText(haoke.getRealName());
        textHaokePhone.setText(haoke.getPhone());
        textHaokeIdCard.setText(haoke.getIdCard() + "***");
    }

    @Override
    protected void showData(Object data) {
        // The cast assumes the data came from OrderDetailParser in fetchData.
        bindOrder((OrderDetail) data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void injectViews() {
        // Runs first because the lookups below read includeXiake and includeHaoke.
        super.injectViews();

        textXiakeName = (TextView) includeXiake.findViewById(R.id.textName);
        textXiakePhone = (TextView) includeXiake.findViewById(R.id.textPhone);
        textXiakeIdCard = (TextView) includeXiake.findViewById(R.id.textIdCard);

        ((TextView) includeXiake.findViewById(R.id.lblInfo)).setText("暇客信息");

        textHaokeName = (TextView) includeHaoke.findViewById(R.id.textName);
        textHaokePhone = (TextView) includeHaoke.findViewById(R.id.textPhone);
        textHaokeIdCard = (TextView) includeHaoke.findViewById(R.id.textIdCard);

        ((TextView) includeHaoke.findViewById(R.id.lblInfo)).setText("好客信息");
    }

    @Override
    protected String getCacheKey() {
        // One cache entry per order key, so each order's detail is cached separately.
        return "orderDetail_" + orderKey;
    }

    /**
     * Sends orderKey with the access-token query; any exception in the request or in parsing
     * becomes a failure result instead of propagating.
     */
    @Override
    protected JsonResult fetchData() {
        JsonResult result;
        AccessTokenQuery params = new AccessTokenQuery();
        params.put("orderKey", orderKey);

        try {
            HttpClient httpClient = new HttpClient();
            String resp = httpClient.fetchWithParams("https://service.travel.example/android_showOrderByKey",
                    params);
            result = new OrderDetailParser(this, resp);
        } catch (Exception e) {
            e.printStackTrace();
            result = JsonResult.createFailure();
        }

        return result;
    }

    /**
     * Request code 0 is the refund screen; code 1 is shared by payment and both comment screens.
     * Only RESULT_OK triggers a reload, and any other result leaves the screen as it is.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    new AlertDialog.Builder(this).setTitle("退款申请").setMessage("退款申请提交成功").show();
                    onRefresh();
                }
                break;

            case 1:
                if (resultCode == RESULT_OK) {
                    onRefresh();
                    break;
                }
        }
    }

    /**
     * Dispatches on view id; the user, serve and title values come from the last bindOrder, so
     * they are null if a click arrives before data loads.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.includeXiake:
                startActivity(UserHomeActivity.createIntent(xiakeUserId));
                break;

            case R.id.includeHaoke:
                startActivity(UserHomeActivity.createIntent(haokeUserId));
                break;

            case R.id.btnPay:
                Intent intent = new Intent(this, SelectPayChannelActivity.class);
                intent.putExtra("orderKey", orderKey);
                startActivityForResult(intent, 1);
                break;

            case R.id.btnJCancel:
                // The negative button has no listener, so it only closes the dialog; only the
                // positive button hands control to CancelOrderClickListener.
                new AlertDialog.Builder(this).setTitle("取消订单").setMessage("确认取消订单？").setPositiveButton("取消订单",
                        new CancelOrderClickListener(this)).setNegativeButton("返回", null).show();
                break;

            case R.id.btnJRefund:
                // Started with request code 0, so on success onActivityResult shows the
                // refund-submitted dialog before reloading.
                intent = new Intent(this, OrderRefundActivity.class);
                intent.putExtra("orderKey", orderKey);
                intent.putExtra("yUserId", haokeUserId);
                intent.putExtra("serveTitle", serveTitle);
                intent.putExtra("serveCover", serveCover);
                startActivityForResult(intent, 0);
                break;

            case R.id.includeServe:
                startActivity(ServeActivity.createIntent(serveId));
                break;

            case R.id.btnJQueryEnd:
                new AlertDialog.Builder(this).setTitle("我要走").setMessage("确认旅行完成？").setPositiveButton("确认",
                        new CompleteTripClickListener(this)).setNegativeButton("返回", null).show();
                break;

            case R.id.btnJComment:
                intent = new Intent(this, OrderCommentActivity.class);
                // Both comment buttons open the same screen and differ only in commentType, which
                // OrderCommentActivity sends to the service unchanged; yUserId is the host in both
                // cases.
                intent.putExtra("commentType", "visitor");
                intent.putExtra("orderKey", orderKey);
                intent.putExtra("yUserId", haokeUserId);
                intent.putExtra("serveTitle", serveTitle);
                intent.putExtra("serveCover", serveCover);
                startActivityForResult(intent, 1);
                break;

            case R.id.btnYComment:
                intent = new Intent(this, OrderCommentActivity.class);
                intent.putExtra("commentType", "guider");
                intent.putExtra("orderKey", orderKey);
                intent.putExtra("yUserId", haokeUserId);
                intent.putExtra("serveTitle", serveTitle);
                intent.putExtra("serveCover", serveCover);
                startActivityForResult(intent, 1);
                break;

            case R.id.includeRefundPolicy:
                startActivity(BrowserActivity.createIntent(this, "退款政策",
                        "http://www.travel.example/html/appbackitems.html"));
                break;
        }
    }

    /**
     * Posts orderKey to the cancel endpoint from doInBackground; on success it shows a snackbar
     * and reloads the detail.
     */
    class CancelOrderTask extends TypedTask {
        public CancelOrderTask() {
            super(OrderActivity.this, "取消订单", "正在执行操作");
        }

        protected JsonResult requestCancel(Void... params) {
            JsonResult result;
            AccessTokenQuery q = new AccessTokenQuery();
            q.put("orderKey", orderKey);

            try {
                HttpClient httpClient = new HttpClient();
                String r = httpClient.fetchWithParams("https://service.travel.example/u/changer_aCancelOrder",
                        q);
                // The raw response is wrapped as a NullResult; no order data is read from it here.
                result = new JsonResult.NullResult(r);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }

            return result;
        }

        /**
         * Forwards to the Void overload; the cast succeeds only for null, so the success value is
         * expected to be null.
         */
        @Override
        public void onSuccess(Object result) {
            onSuccess((Void) result);
        }

        public void onSuccess(Void aVoid) {
            OrderActivity.this.showSnackbar("已取消订单");
            OrderActivity.this.onRefresh();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestCancel();
        }
    }

    /**
     * Same shape as CancelOrderTask, but posts orderKey to the trip-end endpoint and reports
     * completion before reloading.
     */
    class CompleteTripTask extends TypedTask {
        public CompleteTripTask() {
            super(OrderActivity.this, "我要走", "确认旅行完成");
        }

        protected JsonResult requestComplete(Void... voids) {
            JsonResult result;
            AccessTokenQuery q = new AccessTokenQuery();
            q.put("orderKey", orderKey);

            try {
                HttpClient httpClient = new HttpClient();
                String r = httpClient.fetchWithParams("https://service.travel.example/u/changer_aQueryOrder",
                        q);
                result = new JsonResult.NullResult(r);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }

            return result;
        }

        @Override
        public void onSuccess(Object result) {
            onSuccess((Void) result);
        }

        public void onSuccess(Void aVoid) {
            OrderActivity.this.showSnackbar("已确认旅行完成");
            OrderActivity.this.onRefresh();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestComplete();
        }
    }
}
