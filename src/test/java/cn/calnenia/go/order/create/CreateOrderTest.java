/*
 * Walks through creating an order from a guide's home or a service page. It covers the prefilled
 * product and contact, the number and date pickers, the remark, the insured persons editor, the
 * server-priced confirmation and the new order's screen. Helpers press dialog buttons and then run
 * the main looper, pass intents through a Parcel so receivers get copies, and read the sent
 * request parameters from the HttpClient log that Logger.setEnabled turns on. toEditor keeps the
 * editor's start intent so its result can be routed back, so openEditor must run before any
 * receiveResult that uses it.
 */
package cn.calnenia.go.order.create;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.d.a.mapping.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.model.InsuranceInfo;
import cn.calnenia.go.order.OrderActivity;
import cn.calnenia.go.serve.ServeActivity;
import cn.calnenia.go.tools.cache.CacheManager;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10, create an order: product and contact prefilled, pickers, inputs, the insured persons editor, the price
 * confirmation, the new order; then the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest extends WithBackend {
	/**
	 * Days are compared as text in the same form the date button and the request parameters use.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Set by openEditor and null until an editor has been opened; receiveResult pairs the editor's
	 * result with it.
	 */
	private Intent toEditor;

	/** The traveller 10001 opens the order screen from the guide's home, as the app does. */
	private static CreateOrderActivity openFromHome(String guide) {
		Backend.login("13800000001", "xiaoming1");
		// Turns on request logging, which sent() reads; without it no URL is found and sent fails
		// while parsing.
		Logger.setEnabled(true);
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, UserHomeActivity.createIntent(guide)).setup().get();
		Backend.settle();
		home.findViewById(R.id.btOrder).performClick();
		// The order button starts the create screen, and opened builds it from that started
		// intent.
		return opened(home);
	}

	private static CreateOrderActivity opened(Activity from) {
		CreateOrderActivity create = Robolectric.buildActivity(CreateOrderActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		Backend.settle();
		return create;
	}

	/** Dialog buttons reach their listeners, and lists their new rows, through the main looper. */
	private static void click(View v) {
		assertTrue(v.performClick());
		// Running the main looper 50 ms ahead lets posted dialog callbacks and list updates happen
		// before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps a button that opens a NumberPickerDialog, checks its range, picks a value. */
	private static void pick(Activity a, int button, int max, int value) {
		a.findViewById(button).performClick();
		NumberPicker picker = (NumberPicker) dialog().findViewById(R.id.numberPicker1);
		// Every picker starts at 1, and max is the limit the screen sets, here 4 people and 3 days
		// for this service.
		assertEquals(1, picker.getMinValue());
		assertEquals(max, picker.getMaxValue());
		picker.setValue(value);
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// Once OK is handled, the button's text is the picked number.
		assertEquals(Integer.toString(value), text(a, button));
	}

	/** Intents cross process borders as parcels: their extras arrive as copies. */
	private static Intent viaParcel(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinding to the start is needed before reading, or createFromParcel would read from the
		// end of the written data.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** The insured persons button: the editor that the app starts for a result. */
	private InsuranceActivity openEditor(CreateOrderActivity create) {
		create.findViewById(R.id.btInsuranceUsers).performClick();
		// Kept so the editor's result can be paired with the request that started it.
		toEditor = shadowOf(create).getNextStartedActivity();
		// The editor gets a parcelled copy, so its edits reach the create screen only through the
		// result it returns.
		return Robolectric.buildActivity(InsuranceActivity.class, viaParcel(toEditor)).setup().get();
	}

	private static View row(InsuranceActivity editor, int i) {
		// findViewHolderForAdapterPosition gives null for a row that is not laid out, so row i
		// must be on screen.
		return ((RecyclerView) editor.findViewById(R.id.recyclerView1)).findViewHolderForAdapterPosition(i).itemView;
	}

	/** Opens row i's InsuranceInfoDialog (editor null: the one still open), types the fields, taps OK. */
	private static InsuranceInfoDialog fill(InsuranceActivity editor, int i, String name, String phone, String idCard) {
		// With a null editor no row is tapped and the latest dialog is reused; it stays open after
		// a failed check.
		if (editor != null) {
			row(editor, i).findViewById(R.id.btnEdit).performClick();
		}
		// The row's edit button shows an InsuranceInfoDialog, which is taken as the latest dialog.
		InsuranceInfoDialog d = (InsuranceInfoDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.textName)).setText(name);
		((EditText) d.findViewById(R.id.textPhone)).setText(phone);
		((EditText) d.findViewById(R.id.textIdCard)).setText(idCard);
		click(d.findViewById(R.id.btnOK));
		return d;
	}

	private static String error(InsuranceInfoDialog d, int layout) {
		CharSequence e = ((TextInputLayout) d.findViewById(layout)).getError();
		// No error becomes an empty string so that assertions can compare text.
		return e == null ? "" : e.toString();
	}

	/** The query of the last request to path, as the app's HttpClient logged it. */
	private static Map<String, String> sent(String path) throws Exception {
		String url = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Later log lines overwrite earlier ones, so the last request to the path wins; with
			// no match url stays null and the parsing below throws.
			if (item.msg.contains(path + "?")) url = item.msg;
		}
		Map<String, String> query = new HashMap<String, String>();
		// Splits at the first '?' and then at each '&'; the limit of 2 keeps any '=' inside a
		// value, and values are URL-decoded as UTF-8.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv[1], "utf-8"));
		}
		return query;
	}

	@Test
	public void placeOrderFromGuideHome() throws Exception {
		CreateOrderActivity create = openFromHome("10002");
		assertEquals("西安古城三日游", text(create, R.id.textTitle));
		assertEquals("200元/天", text(create, R.id.textPrice));
		// The start date defaults to today, and the contact fields match the logged-in traveller.
		assertEquals(DAY.format(new Date()), text(create, R.id.btDateStart));
		assertEquals("王小明", text(create, R.id.btName));
		assertEquals("330106199105011234", text(create, R.id.btIdCard));
		assertEquals("13800000001", text(create, R.id.btTelephone));

		// Two people out of at most 4, and two days out of at most 3.
		pick(create, R.id.btNumber, 4, 2);
		pick(create, R.id.btDays, 3, 2);

		// the start date: from today to the service's last day
		create.findViewById(R.id.btDateStart).performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// One second is added before formatting, so a minimum set just before today's start still
		// reads as today.
		assertEquals(DAY.format(new Date()), DAY.format(new Date(datePicker.getDatePicker().getMinDate() + 1000)));
		// The maximum is the service's last day at local midnight, the same instant DAY.parse
		// gives.
		assertEquals(DAY.parse("2030-12-31").getTime(), datePicker.getDatePicker().getMaxDate());
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 10);
		// Ten days ahead; DatePickerDialog takes a zero-based month as Calendar gives it, so the
		// fields pass through unchanged.
		datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		click(datePicker.getButton(DialogInterface.BUTTON_POSITIVE));
		String startText = DAY.format(start.getTime());
		assertEquals(startText, text(create, R.id.btDateStart));

		create.findViewById(R.id.btRemark).performClick();
		((EditText) dialog().findViewById(R.id.editText1)).setText("想去回民街");
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("想去回民街", text(create, R.id.btRemark));

		// insurance on; the editor lists both travellers, the first one is the contact
		((CheckBox) create.findViewById(R.id.chkInsurance)).setChecked(true);
		InsuranceActivity editor = openEditor(create);
		// One row for each person picked earlier: two people give two rows.
		assertEquals(2, ((RecyclerView) editor.findViewById(R.id.recyclerView1)).getAdapter().getItemCount());
		assertEquals("姓名：王小明", text(row(editor, 0), R.id.textName));
		fill(editor, 1, "王小红", "13900000002", "330106199305021111");
		assertEquals("姓名：王小红", text(row(editor, 1), R.id.textName));
		// The custom action bar's done view finishes the editor with its result.
		click(editor.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done));
		assertTrue(editor.isFinishing());
		// The result intent also passes through a Parcel, so the create screen receives a copy, as
		// on a device.
		shadowOf(create).receiveResult(toEditor, shadowOf(editor).getResultCode(), viaParcel(shadowOf(editor).getResultIntent()));

		// submit: the server's price to confirm, then the new order; the cached order list is dropped
		CacheManager.getInstance().put("userOrderList_10001_0", "{\"orders\":[]}");
		create.findViewById(R.id.btSubmit).performClick();
		Backend.settle();
		String price = text(dialog().getWindow().getDecorView(), android.R.id.message);
		// 200 per day × 2 people × 2 days is 800; the total of 815 adds 15 for the insurance
		// turned on above.
		assertTrue(price, price.contains("200元/天 × 2人 × 2天 = 800元") && price.contains("总价：815元"));
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		Backend.settle();
		Intent toOrder = shadowOf(create).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());
		assertEquals(1, CacheManager.getInstance().get("userOrderList_10001_0").getStatus());

		// The new order's screen is built from the started intent and must show the choices made
		// above.
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, toOrder).setup().get();
		Backend.settle();
		assertEquals(toOrder.getStringExtra("orderKey"), text(order, R.id.textOrderKey));
		assertEquals(startText, text(order, R.id.textTourTime));
		assertEquals("2", text(order, R.id.textDaySum));
		assertEquals("815", text(order, R.id.textTotalPrice));
		// insuranceUsers goes out as a JSON array, and its second entry holds the name typed in
		// the editor.
		JSONArray insured = new JSONArray(sent("/u/android_placeOrder").get("insuranceUsers"));
		assertEquals("王小红", insured.getJSONObject(1).getString("userName"));
	}

	@Test
	public void discardingTheInsuredEditorLeavesWithoutEdits() {
		Backend.login("13800000001", "xiaoming1");
		ServeActivity serve = Robolectric.buildActivity(ServeActivity.class, ServeActivity.createIntent("S1001")).setup().get();
		Backend.settle();
		// The service page's order menu item starts the create screen as well.
		shadowOf(serve).clickMenuItem(R.id.action_order);
		CreateOrderActivity create = opened(serve);
		InsuranceActivity editor = openEditor(create);
		fill(editor, 0, "王小红", "13900000002", "330106199305021111");
		// Cancel does not leave at once; it first asks whether to discard the edits.
		editor.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_cancel).performClick();
		assertEquals("确认放弃修改并返回？", text(dialog().getWindow().getDecorView(), android.R.id.message));
		Button discard = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("放弃修改", discard.getText().toString());
		click(discard);
		assertTrue(editor.isFinishing());
		// Discarding finishes the editor with RESULT_CANCELED and no data.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertNull(shadowOf(editor).getResultIntent());

		shadowOf(create).receiveResult(toEditor, Activity.RESULT_CANCELED, null);
		// A fresh editor still shows the contact's original name in row 0, so the discarded edits
		// never reached the create screen.
		assertEquals("姓名：王小明", text(row(openEditor(create), 0), R.id.textName));
	}

	/** Seed: guide 10003's service S1002 ended on 2015-12-31. */
	@Test
	public void expiredServiceShowsDialog() {
		openFromHome("10003");
		// The expiry dialog appears on opening, before any input.
		assertTrue(dialog().isShowing());
		assertEquals("服务已过期，不能下单", text(dialog().getWindow().getDecorView(), android.R.id.message));
	}

	/** Name, phone, ID card are checked in that order; each passed field is kept, the first bad one shows its error. */
	@Test
	public void insuredPersonDialogChecks() {
		InsuranceInfo info = new InsuranceInfo();
		// The editor is built directly from this intent with no Parcel, so the dialog writes into
		// this very info object and the checks below can read what was kept.
		Intent intent = new Intent().putExtra("number", 1).putExtra("infos", new ArrayList<InsuranceInfo>(Arrays.asList(info)));
		InsuranceActivity editor = Robolectric.buildActivity(InsuranceActivity.class, intent).setup().get();

		// An empty name fails first, and the valid phone after it is not stored.
		InsuranceInfoDialog d = fill(editor, 0, "", "13900000002", "330106199305021111");
		assertEquals("请输入姓名", error(d, R.id.layoutName));
		assertEquals("", info.getPhone());

		// A ten-digit phone fails; the name, now valid, is kept and its error cleared.
		fill(null, 0, "王小红", "1390000000", "330106199305021111");
		assertEquals("", error(d, R.id.layoutName));
		assertEquals("请输入正确的手机号码", error(d, R.id.layoutPhone));
		assertEquals("王小红", info.getName());
		assertEquals("", info.getPhone());
		// Eleven digits starting with 12 fail too, and so does a number containing a non-digit.
		fill(null, 0, "王小红", "12900000002", "330106199305021111");
		assertEquals("请输入正确的手机号码", error(d, R.id.layoutPhone));
		fill(null, 0, "王小红", "1|900000002", "330106199305021111");
		assertEquals("请输入正确的手机号码", error(d, R.id.layoutPhone));

		// A valid phone is stored; an ID card ending in Y fails, so the ID stays empty and the
		// dialog stays open.
		fill(null, 0, "王小红", "19900000002", "33010619930502111Y");
		assertEquals("请输入正确的身份证号码", error(d, R.id.layoutIdCard));
		assertEquals("19900000002", info.getPhone());
		assertEquals("", info.getIdCard());
		assertTrue(d.isShowing());

		// An ID card ending in X passes; with every check passed the dialog closes and the row
		// shows the ID.
		fill(null, 0, "王小红", "13900000002", "33010619930502111X");
		assertFalse(d.isShowing());
		assertEquals("身份证号：33010619930502111X", text(row(editor, 0), R.id.textIdCard));
	}

	/** Without insurance and with the defaults; then CreateOrderTask's end date, start plus days, across a year. */
	@Test
	public void priceAndOrderParameters() throws Exception {
		CreateOrderActivity create = openFromHome("10002");
		// Three people, no insurance and the default of one day.
		pick(create, R.id.btNumber, 4, 3);
		create.findViewById(R.id.btSubmit).performClick();
		Backend.settle();
		Map<String, String> price = sent("/u/android_toPlaceOrderCalculatePrice");
		// The price request carries the guide id, the people, the days and the insurance flag, 0
		// here.
		assertEquals("10002|3|1|0", price.get("yUserId") + "|" + price.get("peopleSum") + "|" + price.get("daySum") + "|"
				+ price.get("isInsurance"));
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		Backend.settle();
		assertEquals(OrderActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> order = sent("/u/android_placeOrder");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// With one day, the end date is the day after the start.
		assertEquals(DAY.format(new Date()), order.get("dateStart"));
		assertEquals(DAY.format(tomorrow.getTime()), order.get("dateEnd"));
		// No remark gives an empty orderExtraInfo, and no insured persons give an empty JSON
		// array.
		assertEquals("王小明|330106199105011234|13800000001|3|1||[]", order.get("realName") + "|" + order.get("idCard") + "|"
				+ order.get("telephone") + "|" + order.get("peopleSum") + "|" + order.get("daySum") + "|"
				+ order.get("orderExtraInfo") + "|" + order.get("insuranceUsers"));

		// Calls placeOrder directly; the count after the start date is added to it as days, and
		// three days from the 30th of December land in the next year.
		new CreateOrderTask(create, "10002", "2030-12-30", "3", "1", "王小明", "1", "1", "", "[]").placeOrder();
		assertEquals("2031-01-02", sent("/u/android_placeOrder").get("dateEnd"));
		// Thirty days from the first of a 31-day month land on its 31st.
		new CreateOrderTask(create, "10002", "2030-01-01", "30", "1", "王小明", "1", "1", "", "[]").placeOrder();
		assertEquals("2030-01-31", sent("/u/android_placeOrder").get("dateEnd"));
	}

	@Test
	public void insuranceInfoParcelAndJson() throws Exception {
		InsuranceInfo info = new InsuranceInfo();
		info.setName("王小红");
		info.setPhone("13900000002");
		info.setIdCard("330106199305021111");
		Parcel p = Parcel.obtain();
		info.writeToParcel(p, 0);
		// Rewinding to the start is needed before CREATOR reads back the fields just written.
		p.setDataPosition(0);
		InsuranceInfo copy = (InsuranceInfo) InsuranceInfo.CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals("王小红|13900000002|330106199305021111", copy.getName() + "|" + copy.getPhone() + "|" + copy.getIdCard());

		// A blank InsuranceInfo serialises with empty strings rather than missing keys, as the
		// second entry shows.
		JSONArray json = new JSONArray(InsuranceInfo.toJsonString(Arrays.asList(info, new InsuranceInfo())));
		JSONObject first = json.getJSONObject(0);
		assertEquals(2, json.length());
		assertEquals("王小红|13900000002|330106199305021111", first.getString("userName") + "|" + first.getString("phone") + "|" + first.getString("idCard"));
		assertEquals("", json.getJSONObject(1).getString("userName"));
		// An empty list serialises to an empty JSON array.
		assertEquals("[]", InsuranceInfo.toJsonString(new ArrayList<InsuranceInfo>()));
	}
}
