package cn.calnenia.go.order;

import android.content.DialogInterface;

class OrderRefreshClickListener implements DialogInterface.OnClickListener {

    final OrderActivity orderActivity;

    OrderRefreshClickListener(OrderActivity orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        orderActivity.new CompleteTripTask().execute(new Void[0]);
    }
}
