/*
 * Exercises how the app keeps its IM connection alive against the test backend. When the server
 * refuses the saved IM token, a new one must be fetched, written both to AccountStore and to the
 * current user, and used to reconnect. If that fetch fails, the stale token stays and no client
 * connects. A kick by another client must post one notification whose content intent reconnects
 * the same user. staleToken sets up the first and third cases, and Backend.settle runs the pending
 * work before each check.
 */
package cn.calnenia.go.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calnenia.go.App;
import cn.calnenia.go.Backend;
import cn.calnenia.go.R;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.account.AccountStore;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21, IM session upkeep: a refused IM token is replaced (fetched, stored, reconnected); kicked offline by
 * another client → the notification → its tap → NotificationReceiver → reconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class ImSessionTest extends WithBackend {
	/**
	 * A marker token the IM server never issued; comparing against it tells whether a replacement
	 * was stored.
	 */
	private static final String STALE = "stale-im-token";

	@Test
	public void refusedTokenIsReplacedStoredAndConnected() {
		Backend.login("13800000001", "xiaoming1");
		AccountStore store = staleToken();
		App.getInstance().connectIM();
		// Settle lets the refusal, the token fetch and the reconnect finish before the store is
		// read.
		Backend.settle();
		String token = store.loadAccount().getImToken();
		assertNotNull(token);
		assertNotEquals(STALE, token);
		// The saved account and the in-memory user must hold the same new token, so both copies
		// were updated.
		assertEquals(token, App.getCurrentUser().getImToken());
		assertEquals("10001", RongIM.getInstance().getRongIMClient().getCurrentUserId());
	}

	@Test
	public void kickedOfflineNotifiesAndTheTapReconnects() throws Exception {
		Backend.login("13800000001", "xiaoming1");
		// Connecting elsewhere with the same token returns the user id; once settled, the app's
		// own client is gone.
		assertEquals("10001", RongIM.connectAsOtherClient(App.getCurrentUser().getImToken()));
		Backend.settle();
		assertNull(RongIM.getInstance().getRongIMClient());
		NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("即时通讯服务在其他设备登录，点击重新登录", shadowOf(notification).getContentText());
		assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
		// Sending the content intent is what a tap does; it reaches the receiver, which reconnects
		// as the same user.
		notification.contentIntent.send();
		Backend.settle();
		assertEquals("10001", RongIM.getInstance().getRongIMClient().getCurrentUserId());
	}

	@Test
	public void aNewTokenThatCannotBeFetchedLeavesTheSessionAlone() {
		Backend.login("13800000001", "xiaoming1");
		AccountStore store = staleToken();
		// The backend rejects this access token, so the new IM token cannot be fetched and nothing
		// may be stored or connected.
		AccessTokenQuery.setAccessToken("expired-access-token");
		App.getInstance().connectIM();
		Backend.settle();
		assertEquals(STALE, store.loadAccount().getImToken());
		assertNull(RongIM.getInstance().getRongIMClient());
	}

	/** Offline, and the saved login's IM token is one the IM server never issued (as an old one would be). */
	private static AccountStore staleToken() {
		// Disconnecting first makes connectIM start from offline, as after a restart.
		RongIM.getInstance().disconnect();
		AccountStore store = new AccountStore(App.getInstance());
		store.updateImToken(App.getCurrentUserId(), STALE);
		App.getCurrentUser().setImToken(STALE);
		return store;
	}
}
