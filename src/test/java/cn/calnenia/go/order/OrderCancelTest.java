/*
 * Cancels the seed's paid order as the traveller. The negative answer leaves the status unchanged,
 * and only the positive one, once the request settles, makes the order cancelled with no action
 * buttons left.
 */
package cn.calnenia.go.order;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;

import static cn.calnenia.go.order.Orders.*;
import static org.junit.Assert.assertEquals;

/** Job 12: cancelling a paid order (it takes the seed's one paid order, so it has a backend of its own). */
@RunWith(RobolectricTestRunner.class)
public class OrderCancelTest extends WithBackend {
	@Test
	public void cancelAsksThenCancelsTheOrder() {
		OrderActivity order = open(TRAVELLER, TRAVELLER_PASSWORD, "O201509060003");
		order.findViewById(R.id.btnJCancel).performClick();
		assertEquals("确认取消订单？", alert());
		// Declining sends no request, so the status holds without a settle.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("待确认", text(order, R.id.textStatus));

		order.findViewById(R.id.btnJCancel).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.settle();
		assertEquals("已取消", text(order, R.id.textStatus));
		assertEquals("", buttons(order));
	}
}
