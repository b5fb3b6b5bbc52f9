package cn.calnenia.go.order;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.calnenia.go.Backend;
import cn.calnenia.go.R;

/** Test helper for the order and payment tests: opens an order's screen as a user and reads what screens show. */
public final class Orders {
	public static final String TRAVELLER = "13800000001", TRAVELLER_PASSWORD = "xiaoming1";
	public static final String GUIDE = "13800000002", GUIDE_PASSWORD = "ajie2015";

	private Orders() {
	}

	/** Logs in and opens the order's detail screen as the list row does, its data loaded (not an older cache's). */
	public static OrderActivity open(String phone, String password, String orderKey) {
		Backend.forgetCache();
		Backend.login(phone, password);
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
				OrderActivity.newIntent(RuntimeEnvironment.getApplication(), orderKey)).setup().get();
		Backend.settle();
		return order;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The labels of the order's action buttons on show, in layout order. */
	public static String buttons(Activity order) {
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.btnPay, R.id.btnJCancel, R.id.btnJRefund, R.id.btnJQueryEnd, R.id.btnJComment,
				R.id.btnYComment }) {
			Button button = (Button) order.findViewById(id);
			if (button.getVisibility() == View.VISIBLE) {
				b.append(button.getText()).append(' ');
			}
		}
		return b.toString().trim();
	}

	/** The last dialog shown, which must be showing. */
	public static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			throw new AssertionError("no alert showing: " + dialog);
		}
		return (AlertDialog) dialog;
	}

	/** The message of the alert on show. */
	public static String alert() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}
}
