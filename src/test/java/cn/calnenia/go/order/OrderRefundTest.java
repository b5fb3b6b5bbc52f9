/*
 * Files a refund on the seed's paid order. The order screen starts the refund screen for a result,
 * and that screen shows the service title, takes a reason choice and text, and asks before
 * submitting. Its result is then delivered to the order screen, which reports success and reloads
 * to a refund-under-review status with no buttons.
 */
package cn.calnenia.go.order;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;

import static cn.calnenia.go.order.Orders.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: a refund request on the paid order (the seed's one paid order, so a backend of its own). */
@RunWith(RobolectricTestRunner.class)
public class OrderRefundTest extends WithBackend {
	@Test
	public void refundRequestIsConfirmedThenReloads() {
		OrderActivity order = open(TRAVELLER, TRAVELLER_PASSWORD, "O201509060003");
		order.findViewById(R.id.btnJRefund).performClick();
		// The refund screen's intent is kept so the result can be routed back to the order screen
		// below.
		ShadowActivity.IntentForResult asked = shadowOf(order).getNextStartedActivityForResult();
		OrderRefundActivity refund = Robolectric.buildActivity(OrderRefundActivity.class, asked.intent).setup().get();
		Backend.settle();
		assertEquals("西安古城三日游", text(refund, R.id.textTitle));
		((RadioButton) refund.findViewById(R.id.radioHaoke)).setChecked(true);
		((EditText) refund.findViewById(R.id.textReason)).setText("好客临时有事");
		refund.findViewById(R.id.btSubmit).performClick();
		assertEquals("确认提交退款申请？", alert());
		// Only the positive answer submits; once settled, the refund screen has finished with its
		// result set.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.settle();
		assertTrue(refund.isFinishing());

		// The success alert shows as soon as the result arrives, before the reload is settled.
		shadowOf(order).receiveResult(asked.intent, shadowOf(refund).getResultCode(), shadowOf(refund).getResultIntent());
		assertEquals("退款申请提交成功", alert());
		Backend.settle();
		assertEquals("退款审核中", text(order, R.id.textStatus));
		assertEquals("", buttons(order));
	}
}
