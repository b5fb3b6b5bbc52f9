/*
 * Checks the screen that lists a user's groups, opened in two ways. The current user opens it from
 * the main screen's button, and any user id and name can open it through createIntent. Rows are
 * read through each RecyclerView child's InfoObserverView, and names joins their names with
 * spaces, so an empty list yields an empty string. The second test quits a group on the info
 * screen while the list is stopped, then restarts the list to check that it reloads and reports
 * being empty.
 */
package cn.calnenia.go.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.account.Ui;
import cn.calnenia.go.main.MainActivity;
import cn.calnenia.go.tools.cache.InfoObserverView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 17, a user's groups: the current user's from the main screen, another user's by intent. */
@RunWith(RobolectricTestRunner.class)
public class UserGroupsTest extends WithBackend {
	@Before
	public void forgetCache() {
		// Each test starts without cached user or group info, so the rows show what the backend
		// returns and not an earlier test's data.
		Backend.forgetCache();
	}

	@Test
	public void myGroupsOpenTheirInfoAndChat() {
		Backend.login("13800000002", "ajie2015");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btMyGroups).performClick();
		UserGroupsActivity groups = GroupInfoTest.open(shadowOf(main).getNextStartedActivity());
		assertEquals("我 加入的群组", groups.getSupportActionBar().getTitle());
		assertEquals("阿杰的西安游群 莉莉的成都吃货群", names(groups));

		// Row 1 is the second group; tapping it opens the group's info screen, with the group id
		// in the data URI's query.
		row(groups, 1).performClick();
		Intent info = shadowOf(groups).getNextStartedActivity();
		assertEquals(GroupInfoActivity.class.getName(), GroupInfoTest.resolve(info));
		assertEquals("10003", info.getData().getQueryParameter("groupId"));

		((View) row(groups, 1).getParent()).findViewById(R.id.btChatOrJoin).performClick();
		Intent chat = shadowOf(groups).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), GroupInfoTest.resolve(chat));
		assertEquals("10003", chat.getData().getQueryParameter("targetId"));
	}

	/** Back from the only group the user quit, the list is empty and says so. */
	@Test
	public void aUsersGroupsShowTheQuit() {
		Backend.login("13800000001", "xiaoming1");
		ActivityController<UserGroupsActivity> controller = Robolectric.buildActivity(UserGroupsActivity.class,
				UserGroupsActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "10001", "小明")).setup();
		UserGroupsActivity groups = controller.get();
		Backend.settle();
		assertEquals("小明 加入的群组", groups.getSupportActionBar().getTitle());
		assertEquals("阿杰的西安游群", names(groups));

		row(groups, 0).performClick();
		// Pausing and stopping the list as the info screen covers it lets restart and resume below
		// replay the return to it.
		controller.pause().stop();
		GroupInfoActivity info = GroupInfoTest.open(shadowOf(groups).getNextStartedActivity());
		info.findViewById(R.id.btQuit).performClick();
		// The positive button confirms the quit.
		GroupInfoTest.answer(DialogInterface.BUTTON_POSITIVE);
		info.finish();
		controller.restart().resume();
		Backend.settle();
		// After the reload settles no rows remain, and the snackbar says the user has joined no
		// group.
		assertEquals("", names(groups));
		assertEquals("该用户没有加入任何群组", Ui.snackbar(groups));
	}

	private static InfoObserverView row(UserGroupsActivity groups, int position) {
		// getChildAt counts laid-out children, so position is a shown row's index; the list must
		// not be scrolled for it to match the adapter.
		return (InfoObserverView) ((RecyclerView) groups.findViewById(R.id.recyclerView1)).getChildAt(position).findViewById(R.id.obsUserInfo);
	}

	private static String names(UserGroupsActivity groups) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < ((RecyclerView) groups.findViewById(R.id.recyclerView1)).getChildCount(); i++) {
			names.append(i > 0 ? " " : "").append(row(groups, i).getName());
		}
		return names.toString();
	}
}
