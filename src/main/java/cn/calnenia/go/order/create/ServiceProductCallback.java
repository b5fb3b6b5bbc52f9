/*
 * Passes a loaded ServiceProduct on to CreateOrderActivity: onSuccess casts the result data to
 * ServiceProduct and calls applyProductInfo with it. The BaseActivity goes to ErrorDialogListener
 * together with the title and wait message, while the order screen is kept separately.
 */
package cn.calnenia.go.order.create;

import cn.calnenia.go.model.ServiceProduct;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.net.JsonTask;
import cn.calnenia.go.tools.net.ErrorDialogListener;

class ServiceProductCallback extends ErrorDialogListener {
    ServiceProductCallback(BaseActivity activity_, String title, String waitMessage, CreateOrderActivity createOrderActivity_) {
        super(activity_, title, waitMessage);
        createOrderActivity = createOrderActivity_;
    }

    final CreateOrderActivity createOrderActivity;

    public void handleServiceProduct(JsonTask requestHandler, ServiceProduct info) {
        createOrderActivity.applyProductInfo(info);
    }

    @Override
    public void onSuccess(JsonTask requestHandler, Object data) {
        handleServiceProduct(requestHandler, (ServiceProduct) data);
    }
}
