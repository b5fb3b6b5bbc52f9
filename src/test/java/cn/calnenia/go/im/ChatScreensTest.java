/*
 * Drives the chat screens through the intents the app fires. Each test clicks a button or menu
 * item, takes the started intent from the Robolectric shadow, resolves it through the manifest and
 * builds that activity with the intent. texts, findText and picture then read the built view tree,
 * so the asserts check what is on screen. Most tests log in first. loggedOutAsksToLogIn skips the
 * login to reach the log-in dialog. notConnectedOffersARetryAndReconnects disconnects the IM
 * client to reach the retry path.
 */
package cn.calnenia.go.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.calnenia.go.App;
import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.main.MainActivity;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14, chat: the conversation list and the private and group chat screens, opened from the screens that
 * call CommonUtils; and the conversation behaviour listener (a tap on a user opens their home).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends WithBackend {
	@Test
	public void chatScreensOpenWithTheOtherSidesNameAndMenu() {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btConversationList).performClick();
		// open takes the intent the main screen just started, so each button click is followed by
		// exactly one open.
		assertEquals(ConversationListActivity.class, open(main).get().getClass());

		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, UserHomeActivity.createIntent("10002")).setup().get();
		Backend.settle();
		shadowOf(home).clickMenuItem(R.id.action_chat);
		// The controller is kept because the group chat later arrives at this same activity
		// through newIntent.
		ActivityController<? extends Activity> chat = open(home);
		ConversationActivity conversation = (ConversationActivity) chat.get();
		// A private chat shows the other user's name as its title and in its views.
		assertEquals("李杰", conversation.getSupportActionBar().getTitle());
		assertTrue(texts(conversation).contains("李杰"));
		assertNotNull(picture(conversation));
		// The private chat menu offers the user's home but not group info.
		assertTrue(texts(conversation).contains("个人主页"));
		assertFalse(texts(conversation).contains("群组信息"));
		shadowOf(conversation).clickMenuItem(R.id.action_userhome);
		// The user-home item starts an intent whose data carries the other side's id as userId.
		assertEquals("10002", shadowOf(conversation).getNextStartedActivity().getData().getQueryParameter("userId"));

		// my groups: the group chat comes to the same (singleTop) screen as a new intent
		main.findViewById(R.id.btMyGroups).performClick();
		// The activity opened from My Groups offers the group chat button clicked next.
		Activity groups = open(main).get();
		groups.findViewById(R.id.btChatOrJoin).performClick();
		Intent groupChat = shadowOf(groups).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), resolve(groupChat));
		// Delivering to the existing controller mirrors singleTop, so the same conversation object
		// must now show the group.
		chat.newIntent(groupChat);
		Backend.settle();
		assertEquals("阿杰的西安游群", conversation.getSupportActionBar().getTitle());
		assertTrue(texts(conversation).contains("阿杰的西安游群"));
		assertNotNull(picture(conversation));
		assertTrue(texts(conversation).contains("群组信息"));
		assertFalse(texts(conversation).contains("个人主页"));
		shadowOf(conversation).clickMenuItem(R.id.action_group);
		Intent group = shadowOf(conversation).getNextStartedActivity();
		assertEquals(GroupInfoActivity.class.getName(), resolve(group));
		// The group shares the id 10002 with the user above; the query key tells them apart.
		assertEquals("10002", group.getData().getQueryParameter("groupId"));
	}

	@Test
	public void tapOnTheUserInAConversationOpensTheirHome() {
		login();
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, UserHomeActivity.createIntent("10003")).setup().get();
		shadowOf(home).clickMenuItem(R.id.action_chat);
		ConversationActivity conversation = (ConversationActivity) open(home).get();
		// The search covers only the conversation fragment and returns the first TextView whose
		// text matches exactly.
		View name = findText(conversation.findViewById(R.id.fgmtConversation), "张莉");
		// performClick returns true only when a click listener is set, so this shows the name
		// reacts to taps.
		assertTrue(name.performClick());
		Intent next = shadowOf(conversation).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), resolve(next));
		assertEquals("10003", next.getData().getQueryParameter("userId"));
	}

	@Test
	public void conversationListShowsTheChatsOpenedLatestFirstAndATapOpensOne() {
		login();
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, UserHomeActivity.createIntent("10002")).setup().get();
		shadowOf(home).clickMenuItem(R.id.action_chat);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btMyGroups).performClick();
		// The group chat is opened after the private one, so it is the latest conversation.
		open(main).get().findViewById(R.id.btChatOrJoin).performClick();
		main.findViewById(R.id.btConversationList).performClick();
		Activity list = open(main).get();
		List<String> texts = texts(list);
		// Both must be present and the group must come first; if the user's name were missing,
		// indexOf would give -1 and the comparison would fail.
		assertTrue(texts.indexOf("阿杰的西安游群") >= 0 && texts.indexOf("阿杰的西安游群") < texts.indexOf("李杰"));
		((View) findText(list.getWindow().getDecorView(), "李杰").getParent()).performClick();
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), resolve(chat));
		// A tap on a private row opens the private conversation path, with the other user's id as
		// targetId.
		assertEquals("/conversation/private", chat.getData().getPath());
		assertEquals("10002", chat.getData().getQueryParameter("targetId"));

		// the sub list keeps the conversations of the type its intent names
		Activity groups = Robolectric.buildActivity(SubConversationListActivity.class, new Intent(Intent.ACTION_VIEW,
				android.net.Uri.parse("rong://cn.calnenia.go/subconversationlist?type=group"))).setup().get();
		// Settling lets the sub list load its conversations before its texts are read.
		Backend.settle();
		assertTrue(texts(groups).contains("阿杰的西安游群"));
		assertFalse(texts(groups).contains("李杰"));
	}

	@Test
	public void loggedOutAsksToLogIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btConversationList).performClick();
		// Logged out, the button starts no activity and shows a dialog instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(findText(dialog.getWindow().getDecorView(), "请先登录再使用此功能"));
	}

	@Test
	public void notConnectedOffersARetryAndReconnects() {
		login();
		// Disconnecting after login makes the chat action meet an unconnected client.
		RongIM.getInstance().disconnect();
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, UserHomeActivity.createIntent("10002")).setup().get();
		shadowOf(home).clickMenuItem(R.id.action_chat);
		// The first attempt starts nothing and shows the retry dialog.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "聊天服务连接失败，请稍候重试"));
		Backend.settle();
		// After settling, the IM client is connected again as the logged-in user, so a second
		// attempt opens the chat.
		assertEquals(App.getCurrentUserId(), RongIM.getInstance().getRongIMClient().getCurrentUserId());
		shadowOf(home).clickMenuItem(R.id.action_chat);
		assertEquals(ConversationActivity.class, open(home).get().getClass());
	}

	/** Logs in as 10001 (connected to IM), past the main screen the login opens. */
	private static void login() {
		// Pops the login screen's started intents until none remain; the loop body is empty
		// because each call removes one intent.
		Activity login = Backend.login("13800000001", "xiaoming1");
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
	}

	/** The activity the manifest resolves the screen's last started intent to, started with that intent. */
	private static ActivityController<? extends Activity> open(Activity from) {
		// getNextStartedActivity removes the intent it returns, so a second open from the same
		// screen sees the next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		try {
			// The resolved class is built with the original intent so its data reaches the
			// activity; setup runs it through to resume, then loads settle.
			ActivityController<? extends Activity> opened = Robolectric.buildActivity(
					Class.forName(resolve(next)).asSubclass(Activity.class), next).setup();
			Backend.settle();
			return opened;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String resolve(Intent intent) {
		// Resolution goes through the package manager's intent filters; null means nothing
		// matches, and the assert message names the intent.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		return info.activityInfo.name;
	}

	/** The picture the conversation shows of the other side. */
	private static Drawable picture(Activity conversation) {
		// Assumes the fragment's first child is a header whose first child is the ImageView; a
		// different layout fails with a ClassCastException.
		ViewGroup header = (ViewGroup) ((ViewGroup) conversation.findViewById(R.id.fgmtConversation)).getChildAt(0);
		return ((ImageView) header.getChildAt(0)).getDrawable();
	}

	/**
	 * Texts come in depth-first order, parent before children, which the ordering check in the
	 * list test relies on.
	 */
	private static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts, null);
		return texts;
	}

	private static View findText(View root, String text) {
		List<String> texts = new ArrayList<>();
		View[] found = new View[1];
		// The consumer keeps only the first match because found[0] is reassigned to itself once
		// set; the one-element array lets the lambda write to it. The method returns null if
		// nothing matches.
		collect(root, texts, v -> found[0] = found[0] == null && text.equals(((TextView) v).getText().toString()) ? v : found[0]);
		return found[0];
	}

	/**
	 * When each is null, this only collects texts; otherwise each TextView is also passed to it.
	 */
	private static void collect(View view, List<String> texts, java.util.function.Consumer<View> each) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
			if (each != null) {
				each.accept(view);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts, each);
			}
		}
	}
}
