/*
 * Tests the order detail screen against the backend, then its rules without it. The first tests
 * open seeded orders through Orders.open and compare the shown texts, the visible action buttons
 * and the intents each row starts. comment drives the comment screen and hands its result back to
 * the order screen as the system would. The last tests bypass the network: bindOrder gets
 * hand-built OrderDetail objects for each row of a table, and the status text rule is called
 * directly and through JSON mapping.
 */
package cn.calnenia.go.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.model.InsurantInfo;
import cn.calnenia.go.model.OrderInfo;
import cn.calnenia.go.model.OrderStatus;
import cn.calnenia.go.tools.activity.BrowserActivity;
import com.d.a.mapping.JsonMapper;
import com.d.a.net.HttpClient;

import static cn.calnenia.go.order.Orders.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the order detail, the rows it opens, trip done and the comments of both sides; the rules behind them. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends WithBackend {
	/**
	 * The shadow keeps started intents in a queue, so each call takes out exactly one, the one the
	 * click started.
	 */
	private static Intent opens(OrderActivity order, int row) {
		order.findViewById(row).performClick();
		return shadowOf(order).getNextStartedActivity();
	}

	@Test
	public void detailShowsEveryFieldAndOpensItsRows() {
		OrderActivity order = open(TRAVELLER, TRAVELLER_PASSWORD, "O201509050002");
		StringBuilder shown = new StringBuilder();
		// The values are joined with '|' so that one assertion shows any mismatch in place.
		for (int id : new int[] { R.id.textOrderKey, R.id.textStatus, R.id.tvNickname, R.id.textServePrice,
				R.id.textInsurancePrice, R.id.textInsuranceAllowance, R.id.textOfficialAllowance, R.id.textTotalPrice,
				R.id.textRefundPolicy, R.id.textOrderCreateTime, R.id.textTourTime, R.id.textDaySum }) {
			shown.append(text(order, id)).append('|');
		}
		// Both included person blocks use the same child ids, so each id is looked up inside its
		// own include.
		for (int include : new int[] { R.id.includeXiake, R.id.includeHaoke }) {
			for (int id : new int[] { R.id.lblInfo, R.id.textName, R.id.textPhone, R.id.textIdCard }) {
				shown.append(((TextView) order.findViewById(include).findViewById(id)).getText()).append('|');
			}
		}
		// The figures add up: 150 × 2 days = 300, plus insurance 10, minus the allowances 5 and
		// 10, gives the total 295; ID cards show masked with ***.
		assertEquals("O201509050002|待支付|张莉|150元/天×2天|10|5|10|295|宽松|2015-09-05 09:00:00|2030-05-01|2|"
				+ "暇客信息|王小明|13800000001|330106199105011234***|好客信息|张莉|13800000003|510104199006201122***|", shown.toString());
		assertEquals("去支付", buttons(order));

		// The traveller and host blocks open user pages by userId and the service block by
		// serveKey, each in the data URI's query.
		assertEquals("10001", opens(order, R.id.includeXiake).getData().getQueryParameter("userId"));
		assertEquals("10003", opens(order, R.id.includeHaoke).getData().getQueryParameter("userId"));
		assertEquals("S1002", opens(order, R.id.includeServe).getData().getQueryParameter("serveKey"));
		// The refund policy opens in the in-app browser with a title extra and a URL extra ending
		// in the policy page.
		Intent policy = opens(order, R.id.includeRefundPolicy);
		assertEquals(BrowserActivity.class.getName(), policy.getComponent().getClassName());
		assertEquals("退款政策", policy.getStringExtra("title"));
		assertTrue(policy.getStringExtra("url").endsWith("/html/appbackitems.html"));
	}

	@Test
	public void tripDoneAsksThenCompletesTheOrder() {
		OrderActivity order = open(TRAVELLER, TRAVELLER_PASSWORD, "O201509060003");
		assertEquals("待确认", text(order, R.id.textStatus));
		assertEquals("取消订单 申请退款 确认旅行完成", buttons(order));
		// The trip-done button only asks; the request goes out on the positive answer.
		order.findViewById(R.id.btnJQueryEnd).performClick();
		assertEquals("确认旅行完成？", alert());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling lets the request and the reload finish; the order is then complete and waiting
		// for a comment, with only the comment-on-host button left.
		Backend.settle();
		assertEquals("已完成 待评价", text(order, R.id.textStatus));
		assertEquals("评价好客", buttons(order));
	}

	/** Opens the comment screen from the button, gives the stars and text, submits, hands its result back. */
	private static void comment(OrderActivity order, int button, String commentType, float stars, String text) {
		order.findViewById(button).performClick();
		// The comment screen is started for a result; its commentType extra tells which side is
		// commenting.
		ShadowActivity.IntentForResult asked = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(commentType, asked.intent.getStringExtra("commentType"));
		OrderCommentActivity screen = Robolectric.buildActivity(OrderCommentActivity.class, asked.intent).setup().get();
		((RatingBar) screen.findViewById(R.id.ratingBar1)).setRating(stars);
		((EditText) screen.findViewById(R.id.textComment)).setText(text);
		// clickMenuItem returns false when no such menu item exists, so the assertion also proves
		// the submit item is there.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.action_submit));
		Backend.settle();
		assertTrue(screen.isFinishing());
		// Hands the comment screen's result code and intent to the order screen as
		// onActivityResult would, then settles the reload it starts.
		shadowOf(order).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Backend.settle();
	}

	@Test
	public void travellerAndGuideEachCommentOnce() throws Exception {
		OrderActivity order = open(TRAVELLER, TRAVELLER_PASSWORD, "O201509010001");
		assertEquals("评价好客", buttons(order));
		comment(order, R.id.btnJComment, "visitor", 2.5f, "讲解很细");
		assertEquals("已完成 已评价", text(order, R.id.textStatus));
		assertEquals("", buttons(order));
		// the guide's reputation is now the only traveller score: 2.5 stars sent as 5
		String home = new HttpClient().fetch(Backend.url() + "/u/user_showUByUserId?userId=10002");
		assertEquals(5, new JSONObject(home).getJSONObject("u").getInt("reputation"));

		// The guide, viewing the same order, still has a comment button, because the traveller's
		// comment does not count for the guide's side.
		OrderActivity guideView = open(GUIDE, GUIDE_PASSWORD, "O201509010001");
		assertEquals("评价暇客", buttons(guideView));
		comment(guideView, R.id.btnYComment, "guider", 4, "很准时");
		assertEquals("", buttons(guideView));
	}

	/**
	 * Builds an order detail without the backend. j and y become the traveller and guide ids, and
	 * valid fills all three action flags at once through %4$d. The plain %d specifiers then
	 * continue with the two comment statuses.
	 */
	private static OrderActivity.OrderDetail detail(String j, String y, int status, int valid, int jComment, int yComment)
			throws Exception {
		OrderActivity.OrderDetail d = new OrderActivity.OrderDetail();
		d.order = JsonMapper.fromJsonObject(new JSONObject(String.format("{JUserId:%s,YUserId:%s,status:%d,JCancelIsValid:%d,"
				+ "JRefundValid:%4$d,JQueryEndIsValid:%4$d,JToYCommentStatus:%d,YToJCommentStatus:%d,orderKey:O1,"
				+ "releaseTime:'2015-09-01T12:00:00',dateBegin:'2015-09-20'}", j, y, status, valid, jComment, yComment)),
				OrderInfo.class);
		// The host info is an empty InsurantInfo, mapped from an empty JSON object.
		d.haokeInfo = JsonMapper.fromJsonObject(new JSONObject(), InsurantInfo.class);
		return d;
	}

	@Test
	public void bindOrderShowsEachSideItsButtonsByStatus() throws Exception {
		Backend.login(TRAVELLER, TRAVELLER_PASSWORD);
		// The screen is only created and nothing is settled, so each bindOrder call below alone
		// decides which buttons show.
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
				OrderActivity.newIntent(RuntimeEnvironment.getApplication(), "O1")).create().get();
		// status, action flags valid, traveller commented, guide commented -> traveller's buttons, guide's buttons
		Object[][] rules = {
				{ 0, 0, 0, 0, "", "" },
				{ 1, 1, 0, 0, "去支付", "" },
				{ 2, 1, 0, 0, "取消订单 申请退款 确认旅行完成", "" },
				{ 2, 0, 0, 0, "", "" },
				{ 3, 0, 0, 0, "评价好客", "评价暇客" },
				{ 3, 0, 1, 0, "", "评价暇客" },
				{ 3, 0, 0, 1, "评价好客", "" },
		};
		// Each row is bound twice: once with the logged-in user 10001 as traveller, once as guide,
		// so one status is checked from both sides.
		for (Object[] r : rules) {
			int status = (Integer) r[0], valid = (Integer) r[1], jc = (Integer) r[2], yc = (Integer) r[3];
			order.bindOrder(detail("10001", "10002", status, valid, jc, yc));
			// The message carries the row's four numbers, so a failing row names itself.
			assertEquals("traveller " + status + valid + jc + yc, r[4], buttons(order));
			order.bindOrder(detail("10003", "10001", status, valid, jc, yc));
			assertEquals("guide " + status + valid + jc + yc, r[5], buttons(order));
		}
	}

	@Test
	public void statusTextsFollowRefundThenStatusThenComment() throws Exception {
		// Cancelled and unpaid come from the status alone; a nonzero refund state passed second
		// replaces a paid order's text with the refund's.
		assertEquals("已取消", OrderStatus.composeStatusText(0, 0, 0));
		assertEquals("待支付", OrderStatus.composeStatusText(1, 0, 0));
		assertEquals("退款审核通过", OrderStatus.composeStatusText(2, 2, 0));
		// the list's lower-case keys and the detail's upper-case keys reach the same rule
		assertEquals("退款审核中", JsonMapper.fromJsonObject(new JSONObject("{status:2,jRefundStatus:1}"),
				OrderStatus.class).getStatusText());
		// A set comment flag turns the completed text into completed-and-commented.
		assertEquals("已完成 已评价", JsonMapper.fromJsonObject(new JSONObject("{status:3,jToYCommentStatus:1}"),
				OrderStatus.class).getStatusText());
		// OrderInfo maps the upper-case JRefundStatus key to the same status text.
		assertEquals("退款审核未通过", JsonMapper.fromJsonObject(new JSONObject("{status:2,JRefundStatus:3}"),
				OrderInfo.class).getStatusText());
	}
}
