/*
 * Checks that a new App started over the saved files restores a login. After a real login through
 * Backend, restartApp runs a fresh App.onCreate. The test then compares the current user, the IM
 * token, the access token query and the IM client's user with the saved account, and checks the
 * cookie handler, the cache manager and the started update service. Last, it opens MainActivity to
 * read the user label.
 */
package cn.calnenia.go;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;

import cn.calnenia.go.account.AccountStore;
import cn.calnenia.go.main.MainActivity;
import cn.calnenia.go.model.AccountInfo;
import cn.calnenia.go.tools.cache.CacheManager;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.update.UpdateService;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1, the start with a saved login: App.onCreate restores it and sets up token, IM, cookies, caches, update check. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends WithBackend {
	@Test
	public void startRestoresTheSavedLogin() {
		// Logs in as user 10001 through the login screen, so AccountStore holds the account the
		// restart must bring back.
		Backend.login("13800000001", "xiaoming1");
		AccountInfo saved = new AccountStore(RuntimeEnvironment.getApplication()).loadAccount();
		CookieHandler before = CookieHandler.getDefault();
		// Drains the services started so far, so the one read after the restart belongs to the
		// second start.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// the first start's update check
		}

		App app = Backend.restartApp();
		assertEquals(app, App.getInstance());
		assertEquals("10001", App.getCurrentUserId());
		assertEquals(saved.getImToken(), App.getCurrentUser().getImToken());
		// The saved access token must be the last parameter of the query string.
		assertTrue(new AccessTokenQuery().toString().endsWith("&accessToken=" + saved.getAccessToken()));
		assertEquals("10001", RongIM.getInstance().getRongIMClient().getCurrentUserId());
		assertTrue(CookieHandler.getDefault() instanceof CookieManager);
		// A different object shows that onCreate installed a new CookieManager rather than keeping
		// the earlier handler.
		assertNotSame(before, CookieHandler.getDefault());
		assertNotNull(CacheManager.getInstance());
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("当前用户：10001", ((TextView) main.findViewById(R.id.tvCurrentUser)).getText().toString());
	}
}
