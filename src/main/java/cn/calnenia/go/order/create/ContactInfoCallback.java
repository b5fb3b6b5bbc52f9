/*
 * Routes the result of a successful JSON request to the order screen, and passes the activity,
 * title and wait message on to ErrorDialogListener.
 */
package cn.calnenia.go.order.create;

import cn.calnenia.go.model.ContactInfo;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.net.JsonTask;
import cn.calnenia.go.tools.net.ErrorDialogListener;

/**
 * Hands the parsed ContactInfo to the activity through applyContactInfo.
 */
class ContactInfoCallback extends ErrorDialogListener {
    ContactInfoCallback(BaseActivity activity_, String title, String waitMessage, CreateOrderActivity createOrderActivity_) {
        super(activity_, title, waitMessage);
        createOrderActivity = createOrderActivity_;
    }

    final CreateOrderActivity createOrderActivity;

    public void handleContactInfo(JsonTask requestHandler, ContactInfo info) {
        createOrderActivity.applyContactInfo(info);
    }

    @Override
    public void onSuccess(JsonTask requestHandler, Object data) {
        // The task's parsed data must be a ContactInfo; data of any other type throws
        // ClassCastException here before the activity is called.
        handleContactInfo(requestHandler, (ContactInfo) data);
    }
}
