/*
 * Tests HaokeListActivity's guide rows, the city chooser, and CityActivity. chooseCity replays the
 * menu path: action_choose_city starts CitySelectActivity for a result, the chosen province and
 * city are saved there, and that result is handed back. The helper then returns whatever the page
 * started in reply, or null if it started nothing. The static helpers row, text and title are also
 * imported by ServeBrowseTest. The CityActivity test delivers a new intent through the controller
 * to check that the page reloads its title and guides in place.
 */
package cn.calnenia.go.serve;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.tools.activity.CitySelectActivity;
import cn.calnenia.go.tools.bitmap.NetCacheImageView;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the guides list, choosing a city, the city page, a guide opens their home. */
@RunWith(RobolectricTestRunner.class)
public class GuidesBrowseTest extends WithBackend {
	static View row(Activity activity, int i) {
		return row((RecyclerView) activity.findViewById(R.id.recyclerView1), i);
	}

	/** Lays the list out and returns row i's view. */
	public static View row(RecyclerView list, int i) {
		// A 20000 pixel height makes the list lay out many rows as children, so a call such as
		// row(list, 3) finds a view; settling afterwards lets image loads started while binding
		// finish.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		Backend.settle();
		return list.getChildAt(i);
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView, or
	 * NullPointerException if no view has that id.
	 */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String title(Activity activity) {
		// String.valueOf turns a null title into the text "null" instead of throwing.
		return String.valueOf(((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle());
	}

	/** Picks a city through CitySelectActivity as its page would, and hands its result back. */
	static Intent chooseCity(Activity activity, String province, String city) {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_choose_city));
		// startActivityForResult is also recorded among plain started activities, so popping that
		// entry here means the call at the end returns only what the page started after the
		// result.
		shadowOf(activity).getNextStartedActivity();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CitySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		CitySelectActivity select = Robolectric.buildActivity(CitySelectActivity.class, pick.intent).setup().get();
		select.save(province, city);
		shadowOf(activity).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		Backend.settle();
		// Returns null when the page started nothing for the chosen city.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void guidesListOpensHomeAndCityPage() {
		HaokeListActivity list = Robolectric.buildActivity(HaokeListActivity.class).setup().get();
		Backend.settle();
		View first = row(list, 0);
		assertEquals("李杰", text(first, R.id.tvNickname));
		assertEquals("西安", text(first, R.id.tvLocation));
		// A non-null drawable shows that the head picture finished loading during the settles.
		assertNotNull(((NetCacheImageView) first.findViewById(R.id.ivHomePicture)).getDrawable());
		assertEquals("张莉", text(row(list, 1), R.id.tvNickname));

		first.performClick();
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(UserHomeActivity.class.getName(), home.resolveActivity(list.getPackageManager()).getClassName());
		// The guide's id travels as the userId query parameter of the data URI, not as an extra.
		assertEquals("10002", home.getData().getQueryParameter("userId"));

		// Choosing a city the server has no page for leaves the list where it is.
		assertNull("a city the server has no page for opens nothing", chooseCity(list, "北京", "北京"));
		Intent city = chooseCity(list, "四川", "成都");
		assertEquals(CityActivity.class.getName(), city.resolveActivity(list.getPackageManager()).getClassName());
		assertEquals("成都", city.getData().getQueryParameter("cityName"));
	}

	@Test
	public void cityPageShowsItsGuidesAndOpensAnother() {
		Intent intent = CityActivity.createIntent("成都", Backend.url() + "/img/city_chengdu.png");
		ActivityController<CityActivity> controller = Robolectric.buildActivity(CityActivity.class, intent).setup();
		CityActivity city = controller.get();
		Backend.settle();
		assertEquals("成都", title(city));
		assertNotNull(((NetCacheImageView) city.findViewById(R.id.ivHomePicture)).getDrawable());
		View guide = row(city, 0);
		assertEquals("张莉", text(guide, R.id.tvNickname));
		assertEquals(1, ((RecyclerView) city.findViewById(R.id.recyclerView1)).getAdapter().getItemCount());

		Intent next = chooseCity(city, "陕西", "西安");
		assertEquals("西安", next.getData().getQueryParameter("cityName"));
		assertEquals(Backend.url() + "/img/city_xian.png", next.getData().getQueryParameter("cityImg"));
		// the page is single-top: the system pauses it, hands it the new intent and resumes it
		controller.pause().newIntent(next).resume();
		Backend.settle();
		assertEquals("西安", title(city));
		// The first row now shows the guide belonging to the new city.
		assertEquals("李杰", text(row(city, 0), R.id.tvNickname));
	}
}
