/*
 * Dialog button handler that starts a new CancelOrderTask, an inner task of the given
 * OrderActivity, whichever button was pressed.
 */
package cn.calnenia.go.order;

import android.content.DialogInterface;

class CancelOrderClickListener implements DialogInterface.OnClickListener {
    final OrderActivity orderActivity;

    CancelOrderClickListener(OrderActivity orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        orderActivity.new CancelOrderTask().execute(new Void[0]);
    }
}
