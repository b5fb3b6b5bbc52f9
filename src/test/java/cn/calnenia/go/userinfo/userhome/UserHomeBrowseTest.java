package cn.calnenia.go.userinfo.userhome;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.im.GroupInfoActivity;
import cn.calnenia.go.order.create.CreateOrderActivity;
import cn.calnenia.go.tools.bitmap.NetCacheImageView;

import static cn.calnenia.go.serve.GuidesBrowseTest.row;
import static cn.calnenia.go.serve.GuidesBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: a user's home, its tabs, a guide's items, services, demands and buttons, chat, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeBrowseTest extends WithBackend {
	private static UserHomeActivity open(String userId) {
		Intent intent = UserHomeActivity.createIntent(userId);
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
		// Resolving through the package manager checks that the intent from createIntent reaches
		// this activity through the manifest, not only through Robolectric's direct build.
		assertEquals(UserHomeActivity.class.getName(), intent.resolveActivity(home.getPackageManager()).getClassName());
		Backend.settle();
		return home;
	}

	private static View page(UserHomeActivity home, int i) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// Switching without animation makes the page current at once; the settle after it lets
		// that page's fragment finish its own load.
		pager.setCurrentItem(i, false);
		Backend.settle();
		// Reads the root view of the fragment the adapter holds for index i, so page finds views
		// inside that tab only.
		return ((TabPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	private static String title(UserHomeActivity home) {
		// String.valueOf turns a null title into the text "null" instead of throwing, so a missing
		// title fails the comparison.
		return String.valueOf(((CollapsingToolbarLayout) home.findViewById(R.id.collapsing_toolbar)).getTitle());
	}

	@Test
	public void guideHomeShowsTabsItemsServesAndButtons() {
		UserHomeActivity home = open("10002");
		assertEquals("李杰", title(home));
		TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
		assertEquals(3, tabs.getTabCount());
		assertEquals("个人简介", String.valueOf(tabs.getTabAt(0).getText()));

		RecyclerView items = (RecyclerView) page(home, 0).findViewById(R.id.recyclerView1);
		assertEquals("接待过200多位暇客\n熟悉城墙、碑林和兵马俑。", text(row(items, 0), R.id.textView1));
		// Row 1 is the image view itself; a non-null drawable means its picture was loaded.
		assertNotNull(((NetCacheImageView) row(items, 1)).getDrawable());
		RecyclerView published = (RecyclerView) page(home, 1).findViewById(R.id.recyclerView1);
		assertEquals("TA的路线", text(row(published, 0), R.id.textView1));
		assertEquals("西安古城三日游", text(row(published, 1), R.id.textTitle));
		assertEquals("暂时没有需求信息", text(row(published, 2), R.id.textView1));
		View info = page(home, 2);
		assertEquals("李杰", text(info, R.id.textName));
		assertTrue(info.findViewById(R.id.ivGuiderAuth).isEnabled());
		assertFalse(info.findViewById(R.id.ivStudentAuth).isEnabled());

		home.findViewById(R.id.btOrder).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call reads the intent
		// started by the following click.
		Intent order = shadowOf(home).getNextStartedActivity();
		assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("10002", order.getStringExtra("userId"));
		home.findViewById(R.id.btGroup).performClick();
		Intent group = shadowOf(home).getNextStartedActivity();
		// The group screen is reached by a data URI rather than a named component, so it is
		// resolved through the manifest; its groupId here equals the guide's user id.
		assertEquals(GroupInfoActivity.class.getName(), group.resolveActivity(home.getPackageManager()).getClassName());
		assertEquals("10002", group.getData().getQueryParameter("groupId"));

		// chat asks a visitor to log in first
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat));
		// No one is logged in during this test, so chat shows a dialog instead of starting an
		// activity.
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login != null && login.isShowing());

		// pull to refresh (the refresh layout calls the activity) loads the page again
		((CollapsingToolbarLayout) home.findViewById(R.id.collapsing_toolbar)).setTitle("");
		SwipeRefreshLayout refresh = home.getRefreshLayout();
		home.onRefresh();
		// Refreshing stays true while the request is pending and is cleared once settle delivers
		// the answer.
		assertTrue(refresh.isRefreshing());
		Backend.settle();
		assertFalse(refresh.isRefreshing());
		assertEquals("李杰", title(home));
	}

	@Test
	public void travellerHomeHasTwoTabsDemandsAndPrivateChat() {
		// Logging in first lets the chat action start a conversation directly instead of asking
		// for a login.
		Backend.login("13800000002", "ajie2015");
		UserHomeActivity home = open("10001");
		assertEquals("王小明", title(home));
		assertEquals(2, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
		assertEquals(View.GONE, home.findViewById(R.id.btOrder).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.btGroup).getVisibility());

		RecyclerView published = (RecyclerView) page(home, 0).findViewById(R.id.recyclerView1);
		// Four rows in total: row 1 is the demands heading and row 2 the first demand.
		assertEquals(4, published.getAdapter().getItemCount());
		assertEquals("TA的出行需求", text(row(published, 1), R.id.textView1));
		View demand = row(published, 2);
		assertEquals("成都", text(demand, R.id.textCity));
		assertEquals("2015-10-01 出发，3天", text(demand, R.id.textDate));
		assertEquals("王小明", text(demand, R.id.tvNickname));

		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat));
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals("rong", chat.getData().getScheme());
		assertEquals("10001", chat.getData().getQueryParameter("targetId"));
	}
}
