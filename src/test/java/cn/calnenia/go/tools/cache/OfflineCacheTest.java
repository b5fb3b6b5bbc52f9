package cn.calnenia.go.tools.cache;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.model.CityInfo;
import cn.calnenia.go.model.UserCity;
import cn.calnenia.go.serve.HaokeListActivity;
import cn.calnenia.go.userinfo.userhome.ServeDemandFragment;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;
import com.d.a.mapping.JsonMapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Offline first: CachedListActivity (through the guides list) and DataFragment (through a user home's
 * services/demands tab) show what they cached and fetch when it is stale, missing or unreadable; then the
 * freshness rules of CacheManager. The app's AsyncTasks are held back, so a fetch that started is still
 * running (the list's refresh spinner turns) until the test runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest extends WithBackend {
	private PausedExecutorService tasks;

	@Before
	public void holdTasks() {
		CacheManager.memoryCache.evictAll(); // static: left over from earlier tests in this JVM
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void releaseTasks() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		tasks.shutdownNow();
	}

	@Test
	public void listShowsItsCacheAndRefreshesWhenStaleOrMissing() {
		// nothing cached: a blocking progress dialog, then the guides from the server, and they are cached
		HaokeListActivity first = Robolectric.buildActivity(HaokeListActivity.class).setup().get();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		assertTrue(first.getRefreshLayout().isRefreshing());
		runTasks();
		assertFalse(wait.isShowing());
		assertEquals(2, rows(first));
		assertFalse(first.getRefreshLayout().isRefreshing());
		assertEquals(2, CacheManager.getInstance().getShortTerm("haokeList").getStatus());

		// a fresh cache (one guide, as cached earlier) is shown and nothing is fetched
		UserCity guide = new UserCity();
		CacheManager.getInstance().put("haokeList", JsonMapper.toJson(Collections.singletonList(guide)));
		HaokeListActivity fresh = Robolectric.buildActivity(HaokeListActivity.class).setup().get();
		assertEquals(1, rows(fresh));
		assertFalse(fresh.getRefreshLayout().isRefreshing());

		// stale (as the app marks it after a change): shown at once, without a dialog, and fetched again
		CacheManager.getInstance().invalidate("haokeList");
		ShadowDialog.reset();
		HaokeListActivity stale = Robolectric.buildActivity(HaokeListActivity.class).setup().get();
		assertEquals(1, rows(stale));
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(stale.getRefreshLayout().isRefreshing());
		runTasks();
		assertEquals(2, rows(stale));
	}

	@Test
	public void unreadableCacheIsFetchedAgain() {
		// a list of another type (a cache written by an older version) in the guides list's key
		CacheManager.getInstance().put("haokeList", JsonMapper.toJson(Collections.singletonList(new CityInfo())));
		HaokeListActivity list = Robolectric.buildActivity(HaokeListActivity.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		runTasks();
		assertEquals(2, rows(list));

		// DataFragment: the services/demands tab of a guide's home
		CacheManager.getInstance().put("serveDemandData_10002", "not a cached list");
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, UserHomeActivity.createIntent("10002")).setup().get();
		runTasks();
		RecyclerView serveDemand = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof ServeDemandFragment) {
				serveDemand = (RecyclerView) f.getView().findViewById(R.id.recyclerView1);
			}
		}
		// two headings, the guide's one service, no demands
		assertEquals(3, serveDemand.getAdapter().getItemCount());
		CacheManager.CacheEntry cached = CacheManager.getInstance().getShortTerm("serveDemandData_10002");
		assertTrue(cached.getValue(), cached.getValue().contains("西安古城三日游"));
	}

	@Test
	public void freshnessAndExpiry() throws Exception {
		CacheManager cache = CacheManager.getInstance();
		assertEquals(0, cache.get("k").getStatus());
		assertNull(cache.get("k").getValue());

		cache.put("k", "v");
		assertEquals(2, cache.getShortTerm("k").getStatus());
		// after the memory copy expires, the row's age decides: 40 minutes short-term, 6 hours otherwise
		expire("k");
		assertEquals(2, cache.getShortTerm("k").getStatus());
		age("k", 41 * DateUtils.MINUTE_IN_MILLIS);
		assertEquals(1, cache.getShortTerm("k").getStatus());
		assertEquals(2, cache.get("k").getStatus());
		age("k", 7 * DateUtils.HOUR_IN_MILLIS);
		assertEquals(1, cache.get("k").getStatus());
		assertEquals("v", cache.get("k").getValue());

		// invalidate keeps the value but makes it stale, even while it was in memory
		cache.put("k", "w");
		cache.invalidate("k");
		CacheManager.CacheEntry entry = cache.get("k");
		assertEquals(1, entry.getStatus());
		assertEquals("w", entry.getValue());
	}

	/** Runs the held-back tasks, and those they start, until the app is quiet. */
	private void runTasks() {
		do {
			tasks.runAll();
			Backend.settle();
		} while (tasks.hasQueuedTasks());
	}

	private static int rows(HaokeListActivity list) {
		return ((RecyclerView) list.findViewById(R.id.recyclerView1)).getAdapter().getItemCount();
	}

	/** The memory copy's expiry, woken early (as the app's ExpiryThread does when interrupted). */
	private static void expire(String key) throws InterruptedException {
		ExpiryThread expiry = new ExpiryThread(CacheManager.getInstance(), key);
		expiry.start();
		expiry.interrupt();
		expiry.join();
	}

	private static void age(String key, long age) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("update cache set cacheTime = ? where key = ?", new Object[]{System.currentTimeMillis() - age, key});
		db.close();
	}
}
