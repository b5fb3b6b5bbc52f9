/*
 * Places an order and then opens it. placeOrder maps the nine positional args to query parameters,
 * works out dateEnd from the start date plus the day count, posts the query and wraps the reply in
 * an OrderKeyParser. onSuccess gets the parsed order key, starts OrderActivity with it, and
 * invalidates the current user's cached order list entry.
 */
package cn.calnenia.go.order.create;

import android.app.Activity;

import cn.calnenia.go.App;
import cn.calnenia.go.order.OrderActivity;
import cn.calnenia.go.tools.cache.CacheManager;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class CreateOrderTask extends TypedTask {
    /**
     * placeOrder reads these by index 0 to 8, so the caller must pass at least nine values, in the
     * same order as the query keys below.
     */
    private String args[];
    private Activity activity;
    CreateOrderTask(CreateOrderActivity activity_, String...args_) {
        super(activity_, "我要走", "正在生成订单……");
        args = args_;
        activity = activity_;
    }

    protected JsonResult placeOrder(Void...unused) {
        AccessTokenQuery query = new AccessTokenQuery();

        String dateStart = args[1];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long startTime = 0L;
        try {
            startTime = format.parse(dateStart).getTime();
        } catch (Exception e) {
            // an unparsable start date leaves the start time at 0
        }
        // The 24L keeps the product in long arithmetic: 3 days adds 259,200,000 ms, and 30 days
        // adds 2,592,000,000 ms, which is past the int limit.
        long endTime = startTime + Integer.valueOf(args[2]).intValue() * 24L * 3600 * 1000;
        String dateEnd = format.format(new Date(endTime));

        query.put("yUserId", args[0])
                .put("dateStart", args[1])
                .put("dateEnd", dateEnd)
                .put("daySum", args[2])
                .put("peopleSum", args[3])
                .put("realName", args[4])
                .put("idCard", args[5])
                .put("telephone", args[6])
                .put("orderExtraInfo", args[7])
                .put("insuranceUsers", args[8]);

        String result = null;
        try {
            result = (new com.d.a.net.HttpClient()).fetchWithParams("https://api.example/u/android_placeOrder", query);
            return new OrderKeyParser(this, result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the request throws or when parsing its reply throws.
        return JsonResult.createFailure();
    }

    @Override
    public void onSuccess(Object data) {
        onOrderPlaced((String)data);
    }

    public void onOrderPlaced(String orderKey) {
        activity.startActivity(OrderActivity.newIntent(activity, orderKey));
        CacheManager.getInstance().invalidate("userOrderList_" + App.getCurrentUserId() + "_0");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return placeOrder();
    }
}
