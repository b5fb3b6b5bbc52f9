/*
 * Opens the group info screen as a member, as the owner, as a logged-out visitor and for a missing
 * group, then reads back the title, texts, member grid names and which action buttons are visible.
 * Each test logs in first where needed, since the visible buttons depend on who is logged in. Each
 * then reaches the screen through open, which resolves the intent the way the system would.
 * Dialogs are handled by answer, which clicks a button and returns the dialog's message.
 * GroupManageTest reuses resolve and answer, so their behaviour is shared.
 */
package cn.calnenia.go.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.account.Ui;
import cn.calnenia.go.tools.bitmap.NetCacheImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15, group info: what a member, the owner and anyone see of a group; join, quit, share, manage. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest extends WithBackend {
	@Before
	public void forgetCache() {
		Backend.forgetCache();
	}

	@Test
	public void memberQuitsAndJoinsAgain() {
		Backend.login("13800000001", "xiaoming1");
		GroupInfoActivity info = open(GroupInfoActivity.createIntent("10002"));
		assertEquals("阿杰的西安游群", info.getSupportActionBar().getTitle());
		assertEquals("阿杰的西安游群", text(info, R.id.tvNickname));
		assertEquals("西安本地玩法交流", text(info, R.id.tvIntroduction));
		// Only a substring of the URL is checked, since the full URL can carry more around the
		// image path.
		assertTrue(((NetCacheImageView) info.findViewById(R.id.ivHeadPicture)).getUrl().contains("/img/group_10002.png"));
		assertEquals("李杰 王小明 张莉", members(info));
		// A member sees chat and quit.
		assertEquals("btChat btQuit", buttons(info));

		info.findViewById(R.id.btQuit).performClick();
		// The positive button confirms the quit.
		answer(DialogInterface.BUTTON_POSITIVE);
		// After quitting, only join shows and the user drops out of the grid.
		assertEquals("btJoin", buttons(info));
		assertEquals("已退出群组", Ui.snackbar(info));
		assertEquals("李杰 张莉", members(info));

		info.findViewById(R.id.btJoin).performClick();
		Backend.settle();
		// Joining opens the group conversation straight away.
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), resolve(chat));
		assertEquals("/conversation/group", chat.getData().getPath());
		assertEquals("10002", chat.getData().getQueryParameter("targetId"));
		assertEquals("btChat btQuit", buttons(info));
		// The rejoined member is listed last, not in their earlier place.
		assertEquals("李杰 张莉 王小明", members(info));
	}

	@Test
	public void ownerSharesTheLinkAndManages() throws Exception {
		// Registers a test activity that handles text/plain ACTION_SEND in the default category,
		// so the share provider has a target; without it targets.getItem(0) would have nothing to
		// pick.
		ComponentName sharer = new ComponentName("com.example.share", "com.example.share.Share");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sharer);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sharer, send);
		Backend.login("13800000002", "ajie2015");
		GroupInfoActivity info = open(GroupInfoActivity.createIntent("10002"));
		// The owner sees manage in place of quit.
		assertEquals("btChat btManage", buttons(info));

		Menu menu = shadowOf(info).getOptionsMenu();
		assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share)) != null);
		// Running the share item fills its submenu with targets; the first is the activity
		// registered above.
		menu.performIdentifierAction(R.id.action_share, 0);
		Menu targets = menu.findItem(R.id.action_share).getSubMenu();
		targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
		Intent shared = shadowOf(info).getNextStartedActivity();
		assertEquals(sharer, shared.getComponent());
		String text = shared.getStringExtra(Intent.EXTRA_TEXT);
		// The link is the tail of the shared text from its scheme prefix on; if the prefix were
		// absent, indexOf gives -1 and substring throws.
		String link = text.substring(text.indexOf("shanxia:"));
		// The shared link must resolve back to this screen and name the group.
		assertEquals(GroupInfoActivity.class.getName(), resolve(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))));
		assertEquals("10002", android.net.Uri.parse(link).getQueryParameter("groupId"));

		info.findViewById(R.id.btManage).performClick();
		assertEquals(GroupManageActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aGroupThatDoesNotExistShowsTheDialog() {
		Backend.login("13800000001", "xiaoming1");
		GroupInfoActivity info = open(GroupInfoActivity.createIntent("99999"));
		// A missing group sets the title to the not-found text.
		assertEquals("群组不存在", info.getSupportActionBar().getTitle());
		assertEquals("群组不存在", answer(DialogInterface.BUTTON_NEGATIVE));
		// Dismissing the dialog finishes the screen.
		assertTrue(info.isFinishing());
	}

	/** Not logged in: the membership check asks to log in, and no button shows. */
	@Test
	public void visitorIsAskedToLogIn() {
		GroupInfoActivity info = open(GroupInfoActivity.createIntent("10002"));
		// An empty string means no action button is visible.
		assertEquals("", buttons(info));
		assertEquals("请先登录再使用此功能", answer(DialogInterface.BUTTON_NEGATIVE));
		// The member grid still loads for a visitor.
		assertEquals("李杰 王小明 张莉", members(info));
	}

	/** Starts the activity the manifest resolves the intent to, as the system would, and waits for its loads. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			// The cast to T is unchecked; if the caller expects the wrong type, a
			// ClassCastException is thrown where the result is assigned.
			T activity = (T) Robolectric.buildActivity(Class.forName(resolve(intent)).asSubclass(Activity.class), intent).setup().get();
			Backend.settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static String resolve(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		return info.activityInfo.name;
	}

	/** Clicks a button of the latest dialog; returns the dialog's message. */
	static String answer(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message is read before the click, while the dialog is still showing.
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		((AlertDialog) dialog).getButton(button).performClick();
		// Settling after the click lets any request the answer triggers finish before the caller
		// checks.
		Backend.settle();
		return message;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String buttons(Activity activity) {
		StringBuilder shown = new StringBuilder();
		// Buttons are checked in a fixed order and named by resource entry name, giving strings
		// like "btChat btQuit".
		for (int id : new int[]{R.id.btChat, R.id.btJoin, R.id.btQuit, R.id.btManage}) {
			if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.append(shown.length() > 0 ? " " : "").append(activity.getResources().getResourceEntryName(id));
			}
		}
		return shown.toString();
	}

	/** The names the members grid shows, in order. */
	private static String members(Activity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.gvMembers);
		StringBuilder names = new StringBuilder();
		// Only the grid's laid-out children are read, so the result lists the rows currently on
		// screen.
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.append(i > 0 ? " " : "").append(((TextView) grid.getChildAt(i).findViewById(R.id.tvNickname)).getText());
		}
		return names.toString();
	}
}
