/*
 * Opens both order lists from the main screen's buttons, as traveller and as host, and checks each
 * status tab against the seed. tab finds a tab's index in a fixed list of titles, selects that
 * tab, then searches the pager's children for the page whose empty-state text names the title.
 * That lookup is needed because the pager holds several pages at once, and their order among its
 * children is not tied to the tab order. keys reads order keys from the adapter rather than from
 * views, so rows that are not laid out still count.
 */
package cn.calnenia.go.order;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.main.MainActivity;
import cn.calnenia.go.model.OrderStatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the traveller's and the guide's order lists, tabs by status. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends WithBackend {
	/** Logs in, taps the main screen's button and opens the list it starts (not an older cache's). */
	private static OrderListActivity openList(String phone, String password, int button) {
		// Forgetting the cache first keeps an earlier test's list from appearing instead of the
		// backend's.
		Backend.forgetCache();
		Backend.login(phone, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, next).setup().get();
		Backend.settle();
		return list;
	}

	/** Taps the tab and returns the list of the page it shows, the page found by its empty text. */
	private static ListView tab(OrderListActivity list, String title) {
		TabLayout tabs = (TabLayout) list.findViewById(R.id.tabLayout);
		ViewPager pager = (ViewPager) list.findViewById(R.id.viewPager);
		// The titles must be in tab order; an unknown title gives -1, getTabAt returns no tab, and
		// the test fails right there.
		int t = Arrays.asList("全部", "待支付", "待确认", "已完成").indexOf(title);
		assertEquals(title, tabs.getTabAt(t).getText());
		tabs.getTabAt(t).select();
		Backend.settle();
		// Selecting the tab must also move the pager to the same page.
		assertEquals(t, pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The empty text names its tab even while hidden behind rows, so it identifies the
			// page in either state.
			if (((TextView) page.findViewById(R.id.textView1)).getText().toString().equals("您没有" + title + "的订单")) {
				return (ListView) page.findViewById(R.id.listView1);
			}
		}
		throw new AssertionError("no page " + title);
	}

	private static String keys(ListView listView) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			b.append(((OrderStatus) listView.getAdapter().getItem(i)).getOrderKey()).append(' ');
		}
		// trim drops the trailing space, and an empty adapter gives an empty string.
		return b.toString().trim();
	}

	@Test
	public void travelOrdersByStatusAndRowOpensOrder() {
		OrderListActivity list = openList("13800000001", "xiaoming1", R.id.btTravelOrders);
		assertEquals("出游订单", list.getSupportActionBar().getTitle());
		// The all tab holds every order that the other tabs split, in the order the adapter keeps
		// them.
		assertEquals("O201509060003 O201509050002 O201509010001", keys(tab(list, "全部")));
		assertEquals("O201509060003", keys(tab(list, "待确认")));
		assertEquals("O201509010001", keys(tab(list, "已完成")));
		ListView unpaid = tab(list, "待支付");
		assertEquals("O201509050002", keys(unpaid));

		// getView with no recycled view builds a fresh row; settling lets whatever the row loads
		// arrive before its nickname is read.
		View row = unpaid.getAdapter().getView(0, null, unpaid);
		Backend.settle();
		assertEquals("张莉", ((TextView) row.findViewById(R.id.tvNickname)).getText().toString());
		assertEquals("待支付", ((TextView) row.findViewById(R.id.textStatus)).getText().toString());
		assertEquals("总价：￥295", ((TextView) row.findViewById(R.id.textPrice)).getText().toString());
		// Clicking row 0 starts the detail screen with that row's key as the orderKey extra.
		unpaid.performItemClick(row, 0, 0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("O201509050002", opened.getStringExtra("orderKey"));
	}

	@Test
	public void hostOrdersShowEmptyTabText() {
		OrderListActivity list = openList("13800000002", "ajie2015", R.id.btHostOrders);
		assertEquals("接待订单", list.getSupportActionBar().getTitle());
		assertEquals("O201509060003 O201509010001", keys(tab(list, "全部")));
		ListView unpaid = tab(list, "待支付");
		// The host has no unpaid orders, so the list is hidden and its empty text shows in its
		// place.
		assertEquals(0, unpaid.getAdapter().getCount());
		View empty = ((View) unpaid.getParent()).findViewById(R.id.textView1);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, unpaid.getVisibility());
	}
}
