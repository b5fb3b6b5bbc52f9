/*
 * Checks SearchActivity, whose ViewPager holds a services page and a demands page, each built
 * around a RecyclerView. Submitting a city in the SearchView fetches results only for the page on
 * screen; the other page fetches when the pager selects it, so a new query leaves the hidden page
 * showing old rows until then. The list helper finds a page by its adapter class rather than by
 * position, and text lays out a list before reading its first row.
 */
package cn.calnenia.go.search;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.demand.DemandAdapter;
import cn.calnenia.go.serve.ServeListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Job 9: search services and demands by city, two tabs. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends WithBackend {
	@Test
	public void cityFillsVisibleTabThenOtherTabWhenSelected() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((SearchView) search.findViewById(R.id.searchView1)).setQuery("西安", true);
		Backend.settle();
		// Pages are looked up by adapter type, so these checks do not depend on which pager
		// position holds which list.
		RecyclerView serves = list(search, ServeListAdapter.class);
		assertEquals(1, serves.getAdapter().getItemCount());
		assertEquals("西安古城三日游", text(serves, R.id.textTitle));
		// the demands tab is not asked until it is selected
		assertEquals(0, list(search, DemandAdapter.class).getAdapter().getItemCount());

		((ViewPager) search.findViewById(R.id.viewPager)).setCurrentItem(1);
		Backend.settle();
		RecyclerView demands = list(search, DemandAdapter.class);
		assertEquals(1, demands.getAdapter().getItemCount());
		assertEquals("西安", text(demands, R.id.textCity));
	}

	@Test
	public void newQueryRefetchesBothTabsAndNoMatchIsAnEmptyList() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		SearchView query = (SearchView) search.findViewById(R.id.searchView1);
		ViewPager pager = (ViewPager) search.findViewById(R.id.viewPager);
		query.setQuery("成都", true);
		Backend.settle();
		// Both pages hold results for the first city before the second query is submitted.
		pager.setCurrentItem(1);
		Backend.settle();
		assertEquals(1, list(search, ServeListAdapter.class).getAdapter().getItemCount());
		assertEquals(1, list(search, DemandAdapter.class).getAdapter().getItemCount());

		// a city nobody serves: the visible tab (demands) empties now, the services tab when selected
		query.setQuery("北京", true);
		Backend.settle();
		assertEquals(0, list(search, DemandAdapter.class).getAdapter().getItemCount());
		// The services page is not visible, so it still holds its earlier single row until it is
		// selected again.
		assertEquals(1, list(search, ServeListAdapter.class).getAdapter().getItemCount());
		pager.setCurrentItem(0);
		Backend.settle();
		assertEquals(0, list(search, ServeListAdapter.class).getAdapter().getItemCount());
		// An empty result shows no dialog, so the latest dialog is either absent or not showing.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Only pages the pager has already created are its children; if no child's recyclerView1
	 * carries that adapter type, an AssertionError names the missing adapter.
	 */
	private static RecyclerView list(SearchActivity search, Class<?> adapterClass) {
		ViewGroup pager = (ViewGroup) search.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			RecyclerView rv = (RecyclerView) pager.getChildAt(i).findViewById(R.id.recyclerView1);
			if (adapterClass.isInstance(rv.getAdapter())) {
				return rv;
			}
		}
		throw new AssertionError("no page with " + adapterClass.getSimpleName());
	}

	/** Lays the list out and reads a text of its first row. */
	static String text(RecyclerView list, int id) {
		// A RecyclerView creates no row views until it is measured and laid out; an exact 480 by
		// 800 size leaves room for at least the first row, and without this getChildAt(0) returns
		// null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(0);
		assertNotNull("no row shown", row);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
