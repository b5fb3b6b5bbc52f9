/*
 * Drives the order-payment flow under Robolectric. Clicking btnPay on OrderActivity starts
 * SelectPayChannelActivity for a result. A channel click then disables all four channel buttons
 * until the backend settles, after which the pay screen starts WXPayEntryActivity with a charge
 * JSON. That activity's result is handed back to the pay screen, and the test checks whether it
 * shows an alert or finishes. The helpers differ in where the request comes from: payWithStandIn
 * replays the intent the pay screen started, while answer builds its own intent and calls
 * onActivityResult with request code 1. WXPayEntryActivity.answerNext is called before the entry
 * activity is built.
 */
package cn.calnenia.go.pay;

import android.app.Activity;
import android.content.Intent;

import com.pingplusplus.demoapp.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.order.OrderActivity;

import static cn.calnenia.go.order.Orders.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: paying an order through the payment stand-in, and how the screen answers each payment result. */
@RunWith(RobolectricTestRunner.class)
public class SelectPayChannelTest extends WithBackend {
	/** Which channel buttons are on, e.g. "1111". */
	private static String channels(Activity pay) {
		// One character per button, in the order wechat, alipay, upmp, bfb, with "1" meaning
		// enabled; for example "0100" means only alipayButton is on.
		String on = "";
		for (int id : new int[] { R.id.wechatButton, R.id.alipayButton, R.id.upmpButton, R.id.bfbButton }) {
			on += pay.findViewById(id).isEnabled() ? "1" : "0";
		}
		return on;
	}

	/** Runs the stand-in payment screen for the request: it has finished with its answer. */
	private static Activity standIn(Intent request) {
		Activity standIn = Robolectric.buildActivity(WXPayEntryActivity.class, request).setup().get();
		// Settling lets the entry activity's pending work run, so it has set its result and called
		// finish before isFinishing is checked.
		Backend.settle();
		assertTrue(standIn.isFinishing());
		return standIn;
	}

	/** Runs the stand-in for the payment the pay screen started and hands its result back. */
	private static void payWithStandIn(SelectPayChannelActivity pay, Intent request) {
		Activity standIn = standIn(request);
		// receiveResult matches the intent against the pay screen's recorded requests, so the
		// result arrives with whatever request code the screen used itself.
		shadowOf(pay).receiveResult(request, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
	}

	/** The answer of the stand-in to a charge, as the pay screen's result for its request code 1. */
	private static void answer(SelectPayChannelActivity pay, String payResult) {
		WXPayEntryActivity.answerNext(payResult);
		Activity standIn = standIn(new Intent().setClassName(pay, WXPayEntryActivity.class.getName())
				.putExtra(WXPayEntryActivity.EXTRA_CHARGE, "{}"));
		// This intent was never started by the pay screen, so there is no recorded request to
		// match; request code 1 is therefore passed by hand.
		pay.onActivityResult(1, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
	}

	@Test
	public void unpaidByDefaultThenPaidOrderReloadsAsPaid() throws Exception {
		OrderActivity order = open(TRAVELLER, TRAVELLER_PASSWORD, "O201509050002");
		order.findViewById(R.id.btnPay).performClick();
		ShadowActivity.IntentForResult payRequest = shadowOf(order).getNextStartedActivityForResult();
		SelectPayChannelActivity pay = Robolectric.buildActivity(SelectPayChannelActivity.class, payRequest.intent).setup().get();

		pay.findViewById(R.id.wechatButton).performClick();
		// Every channel is disabled while the charge request is pending, which blocks a second
		// click; settling completes the request and turns them back on.
		assertEquals("0000", channels(pay));
		Backend.settle();
		assertEquals("1111", channels(pay));
		Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(WXPayEntryActivity.class.getName(), request.getComponent().getClassName());
		JSONObject charge = new JSONObject(request.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE));
		// Checks the charge the server built: order number, channel code "wx" and an amount of
		// 29500 read as a long.
		assertEquals("O201509050002 wx 29500", charge.getString("order_no") + " " + charge.getString("channel") + " "
				+ charge.getLong("amount"));
		payWithStandIn(pay, request);
		// No answer was queued for this first payment, and the result is the user_cancelled error
		// with the order still unpaid; an alert is shown and the screen stays open.
		assertEquals("用户取消支付\nuser_cancelled\nunpaid", alert());
		dialog().dismiss();
		assertFalse(pay.isFinishing());

		// The answer is queued before the click, so the entry activity started by this payment
		// picks it up.
		WXPayEntryActivity.answerNext("success");
		pay.findViewById(R.id.alipayButton).performClick();
		Backend.settle();
		payWithStandIn(pay, shadowOf(pay).getNextStartedActivityForResult().intent);
		assertTrue(pay.isFinishing());
		// The pay screen's own result is passed to the order screen, which reloads the order after
		// settling and shows the paid status with its new buttons.
		shadowOf(order).receiveResult(payRequest.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		Backend.settle();
		assertEquals("待确认", text(order, R.id.textStatus));
		assertEquals("取消订单 申请退款 确认旅行完成", buttons(order));
	}

	@Test
	public void eachPaymentResultHasItsAnswer() {
		SelectPayChannelActivity pay = Robolectric.buildActivity(SelectPayChannelActivity.class,
				new Intent().putExtra("orderKey", "O201509050002")).setup().get();
		answer(pay, "fail");
		assertEquals("支付失败\npayment_failed\nthe payment was refused", alert());

		// With an empty extra_msg, the alert shows only pay_result and error_msg, each on its own
		// line.
		pay.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", "invalid")
				.putExtra("error_msg", "wx_app_not_installed").putExtra("extra_msg", ""));
		assertEquals("invalid\nwx_app_not_installed", alert());
		// A cancelled result with null data has its own message, and the screen stays open.
		pay.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals("用户取消", alert());
		assertFalse(pay.isFinishing());
	}
}
