package cn.calnenia.go.order.create;

import cn.calnenia.go.model.ContactInfo;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.net.JsonTask;
import cn.calnenia.go.tools.net.NetworkErrorTask;

/**
 * Hands the parsed ContactInfo to the activity through applyYUserInfo.
 */
class PriceCallback extends NetworkErrorTask {
    PriceCallback(BaseActivity activity_, String title, String waitMessage, CreateOrderActivity activity3_) {
        super(activity_, title, waitMessage);
        activity3 = activity3_;
    }

    final CreateOrderActivity activity3;

    public void handlePrice(JsonTask requestHandler, ContactInfo info) {
        activity3.applyYUserInfo(info);
    }

    /**
     * Casts without checking. The data must come from a ContactInfo parser.
     */
    @Override
    public void onSuccess(JsonTask requestHandler, Object data) {
        handlePrice(requestHandler, (ContactInfo) data);
    }
}
