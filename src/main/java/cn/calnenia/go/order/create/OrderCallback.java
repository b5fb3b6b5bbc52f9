package cn.calnenia.go.order.create;

import cn.calnenia.go.model.ServiceProduct;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.net.JsonTask;
import cn.calnenia.go.tools.net.NetworkErrorTask;

/**
 * Hands the parsed product to the activity. It must be paired with a parser whose data is a
 * ServiceProduct.
 */
class OrderCallback extends NetworkErrorTask {
    OrderCallback(BaseActivity activity_, String title, String waitMessage, CreateOrderActivity activity2_) {
        super(activity_, title, waitMessage);
        activity2 = activity2_;
    }

    final CreateOrderActivity activity2;

    public void handleOrder(JsonTask requestHandler, ServiceProduct info) {
        activity2.applyProductInfo(info);
    }

    /**
     * Casts without checking. Any other data type throws ClassCastException.
     */
    @Override
    public void onSuccess(JsonTask requestHandler, Object data) {
        handleOrder(requestHandler, (ServiceProduct) data);
    }
}
