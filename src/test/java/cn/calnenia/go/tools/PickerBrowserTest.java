package cn.calnenia.go.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.tools.activity.BrowserActivity;
import cn.calnenia.go.tools.activity.CitySelectActivity;
import cn.calnenia.go.tools.activity.SchoolSelectActivity;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 23: the city and school pickers (web pages that call nativeInterface.save; no page script runs under
 * Robolectric, so the test calls the interface the activity added, as the page's button does) and the in-app
 * browser.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerBrowserTest extends WithBackend {
	@Test
	public void cityPickerReturnsWhatThePageSaves() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CitySelectActivity.class)
				.putExtra("province", "陕西").putExtra("city", "西安");
		CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class, open).setup().get();
		ShadowWebView page = shadowOf((WebView) picker.findViewById(R.id.webView1));
		// the page opens with the current choice selected
		assertEquals(Backend.url() + "/userinfo/cityselect.html?p=%E9%99%95%E8%A5%BF&c=%E8%A5%BF%E5%AE%89",
				page.getLastLoadedUrl());

		((CitySelectActivity) page.getJavascriptInterface("nativeInterface")).save("四川", "成都");
		ShadowActivity shadow = shadowOf(picker);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("四川", shadow.getResultIntent().getStringExtra("province"));
		assertEquals("成都", shadow.getResultIntent().getStringExtra("city"));
	}

	@Test
	public void schoolPickerReturnsAllThreeAndUnchosenReturnsNothing() {
		SchoolSelectActivity school = Robolectric.buildActivity(SchoolSelectActivity.class).setup().get();
		ShadowWebView page = shadowOf((WebView) school.findViewById(R.id.webView1));
		assertEquals(Backend.url() + "/userinfo/schoolselect.html", page.getLastLoadedUrl());
		// a province with no school chosen yet opens the page with no query
		SchoolSelectActivity noSchool = Robolectric.buildActivity(SchoolSelectActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), SchoolSelectActivity.class).putExtra("province", "陕西")).setup().get();
		assertEquals(Backend.url() + "/userinfo/schoolselect.html",
				shadowOf((WebView) noSchool.findViewById(R.id.webView1)).getLastLoadedUrl());
		((SchoolSelectActivity) page.getJavascriptInterface("nativeInterface")).save("陕西", "西安", "西北大学");
		Intent result = shadowOf(school).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(school).getResultCode());
		assertEquals("陕西/西安/西北大学", result.getStringExtra("province") + "/" + result.getStringExtra("city")
				+ "/" + result.getStringExtra("school"));

		// "请选择" is the page's unselected entry: the picker closes without a result
		SchoolSelectActivity unchosen = Robolectric.buildActivity(SchoolSelectActivity.class).setup().get();
		((SchoolSelectActivity) shadowOf((WebView) unchosen.findViewById(R.id.webView1))
				.getJavascriptInterface("nativeInterface")).save("陕西", "西安", "请选择");
		CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
		((CitySelectActivity) shadowOf((WebView) city.findViewById(R.id.webView1))
				.getJavascriptInterface("nativeInterface")).save("请选择", "请选择");
		for (Activity picker : new Activity[]{unchosen, city}) {
			assertTrue(picker.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
			assertNull(shadowOf(picker).getResultIntent());
		}
	}

	@Test
	public void browserShowsPageTitleRefreshesAndOpensLinksInTheApp() {
		String url = "http://www.travel.example/html/appbackitems.html";
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				BrowserActivity.createIntent(RuntimeEnvironment.getApplication(), "退款政策", url)).setup().get();
		WebView webView = (WebView) browser.findViewById(R.id.webView1);
		ShadowWebView page = shadowOf(webView);
		assertEquals(Backend.url() + "/html/appbackitems.html", page.getLastLoadedUrl());
		assertEquals("退款政策", browser.getSupportActionBar().getTitle());

		// the loaded page's title replaces the given one (Robolectric's WebView reports its URL as the title)
		page.getWebViewClient().onPageFinished(webView, url);
		assertEquals(webView.getTitle(), browser.getSupportActionBar().getTitle());

		shadowOf(browser).clickMenuItem(R.id.action_refresh);
		assertEquals(1, page.getReloadInvocations());

		// a link to one of the app's screens opens that screen, not a page in the WebView
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "appscheme://api.travel.example/user?userId=10002"));
		Intent link = shadowOf(browser).getNextStartedActivity();
		assertEquals(browser.getPackageName(), link.getPackage());
		ResolveInfo screen = browser.getPackageManager().resolveActivity(link, 0);
		assertEquals(UserHomeActivity.class.getName(), screen.activityInfo.name);

		// a link no screen of the app takes is dropped
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.com/other.html"));
		assertNull(shadowOf(browser).getNextStartedActivity());
		assertEquals(Backend.url() + "/html/appbackitems.html", page.getLastLoadedUrl());
	}
}
