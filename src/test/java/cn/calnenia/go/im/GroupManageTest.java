/*
 * Checks the owner's member management screen: the member list with each join-time line, a tap
 * that opens a member's home, and long presses that either refuse or remove a member after a
 * dialog. Rows are read by position from the RecyclerView's laid-out children, and dialogs are
 * answered through GroupInfoTest's helpers. The removal happens last, so the earlier asserts see
 * all three members.
 */
package cn.calnenia.go.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.account.Ui;
import cn.calnenia.go.tools.cache.InfoObserverView;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16, group manage: the owner's members with their join time, a member's home, removing a member. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageTest extends WithBackend {
	@Before
	public void forgetCache() {
		Backend.forgetCache();
	}

	@Test
	public void ownerOpensAMemberAndRemovesAnother() {
		Backend.login("13800000002", "ajie2015");
		GroupManageActivity manage = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
		// Settling lets the member list load before rows are read.
		Backend.settle();
		assertEquals("李杰 王小明 张莉", members(manage));
		// The line must be a count followed by one of two units, then the joined suffix.
		assertTrue(joinTime(manage, 2).matches("\\d+(年|个月)前 加入群组"));

		// Tapping the third row opens that member's home, with userId 10003.
		row(manage, 2).performClick();
		Intent home = shadowOf(manage).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), GroupInfoTest.resolve(home));
		assertEquals("10003", home.getData().getQueryParameter("userId"));

		// A long press on the owner's own row at position 0 brings a refusal dialog; closing it
		// leaves the list unchanged.
		row(manage, 0).performLongClick();
		assertEquals("群主不能移出自己的账号", GroupInfoTest.answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("李杰 王小明 张莉", members(manage));

		row(manage, 2).performLongClick();
		// The confirm message names the member being removed.
		assertTrue(GroupInfoTest.answer(DialogInterface.BUTTON_POSITIVE).startsWith("确定将成员 张莉 移出群组吗？"));
		assertEquals("操作成功", Ui.snackbar(manage));
		// After the success snackbar, the removed member's row is gone.
		assertEquals("李杰 王小明", members(manage));
	}

	private static RecyclerView list(GroupManageActivity manage) {
		return (RecyclerView) manage.findViewById(R.id.recyclerView1);
	}

	private static InfoObserverView row(GroupManageActivity manage, int position) {
		// getChildAt indexes laid-out children, which equals the adapter position only while every
		// row is on screen.
		return (InfoObserverView) list(manage).getChildAt(position).findViewById(R.id.obsUserInfo);
	}

	private static String joinTime(GroupManageActivity manage, int position) {
		return ((TextView) list(manage).getChildAt(position).findViewById(R.id.tvJoinTime)).getText().toString();
	}

	private static String members(GroupManageActivity manage) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list(manage).getChildCount(); i++) {
			names.append(i > 0 ? " " : "").append(row(manage, i).getName());
		}
		return names.toString();
	}
}
