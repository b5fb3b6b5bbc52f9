/*
 * Dialog button handler that starts a new CompleteTripTask on the given OrderActivity. The dialog
 * and the button index are not read.
 */
package cn.calnenia.go.order;

import android.content.DialogInterface;

class CompleteTripClickListener implements DialogInterface.OnClickListener {

    final OrderActivity orderActivity;

    CompleteTripClickListener(OrderActivity orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        orderActivity.new CompleteTripTask().execute(new Void[0]);
    }
}
