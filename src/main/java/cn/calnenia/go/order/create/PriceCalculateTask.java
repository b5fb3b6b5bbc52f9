/*
 * Fetches a price summary for the order choices and asks the user to confirm it. fetchPrice sends
 * the stored values and wraps the reply in a PriceInfoParser. onSuccess receives the price text
 * and shows it in a dialog whose confirm button routes through this task's onClick to
 * activity.onConfirm, while the other button only closes the dialog.
 */
package cn.calnenia.go.order.create;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;

/**
 * 计算订单金额
 */
class PriceCalculateTask extends TypedTask implements DialogInterface.OnClickListener {
    private CreateOrderActivity activity;

    /**
     * These values are copied when the task is built, so edits made in the activity afterwards do
     * not change this request.
     */
    private String userId;
    private int peopleCount;
    private int days;
    private boolean insurance;

    public PriceCalculateTask(CreateOrderActivity act, String userId, int peopleCount, int days, boolean insurance) {
        super(act, "我要走", "正在计算价格……");

        this.userId = userId;
        this.peopleCount = peopleCount;
        this.days = days;
        this.insurance = insurance;

        activity = act;
    }

    protected JsonResult fetchPrice(Void... unused) {
        AccessTokenQuery query = new AccessTokenQuery();
        query.put("yUserId", userId)
                .put("peopleSum", String.valueOf(peopleCount))
                .put("isInsurance", insurance ? "1" : "0")
                .put("daySum", Integer.valueOf(days));

        String result = null;
        try {
            result = (new com.d.a.net.HttpClient()).fetchWithParams("https://api.example/u/android_toPlaceOrderCalculatePrice", query);
            return new PriceInfoParser(this, result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the request throws or when parsing its reply throws.
        return JsonResult.createFailure();
    }

    @Override
    public void onSuccess(Object data) {
        showConfirmDialog((String) data);
    }

    public void showConfirmDialog(String message) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
        dlgBuilder.setTitle("确认订单")
                .setMessage(message)
                .setPositiveButton("确认下单", this)
                .setNegativeButton("返回重新编辑", null)
                .show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPrice();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both arguments are ignored, since only the positive button is given this listener.
        activity.onConfirm();
    }
}
