package io.rong.push;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 22: the app's PushReceiver, sent each broadcast it handles as the system would (to the receivers the
 * manifest declares); the services it starts are then run as the system would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends WithBackend {
	private Application app;
	private PushContext push;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		push = PushContext.getInstance();
		Backend.settle();
		shadowOf(app).clearStartedServices();
	}

	@Test
	public void pushCommandsReachThePushService() {
		assertEquals(1, broadcast(new Intent("io.rong.push.Connect")));
		assertTrue(push.isPushRunning());
		assertTrue(push.isHeartbeatOn());
		long first = push.getLastHeartbeat();
		// a second connect while the newest push service runs starts nothing
		assertEquals(0, broadcast(new Intent("io.rong.push.Connect")));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(1, broadcast(new Intent("io.rong.push.StopHeartBeat")));
		assertFalse(push.isHeartbeatOn());
		assertEquals(1, broadcast(new Intent("io.rong.push.HeartBeat")));
		assertTrue(push.isHeartbeatOn());
		assertEquals(first + 30000, push.getLastHeartbeat());
	}

	@Test
	public void networkLossStopsThePushAndItsReturnReconnects() {
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the same network again: nothing to do
		assertEquals(0, broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		assertEquals(1, broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		assertFalse(push.isPushRunning());
		assertFalse(push.isHeartbeatOn());
		// no network: a connect command starts nothing
		assertEquals(0, broadcast(new Intent("io.rong.push.Connect")));

		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		assertTrue(broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)) > 0);
		assertTrue(push.isPushRunning());
		assertFalse(push.validateNeedSyncVersion());
	}

	@Test
	public void userPresentVersionCheckAndPackageRemovalReconnect() {
		assertEquals(1, broadcast(new Intent(Intent.ACTION_USER_PRESENT)));
		assertTrue(push.isPushRunning());
		assertEquals(0, broadcast(new Intent(Intent.ACTION_USER_PRESENT)));

		app.startService(new Intent(app, PushService.class).setAction("io.rong.push.Disconnect"));
		runServices();
		assertEquals(2, broadcast(new Intent("io.rong.push.check_version")));
		assertFalse(push.validateNeedSyncVersion());
		assertTrue(push.isPushRunning());

		// an app without the push service goes: nothing to do
		assertEquals(0, deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other"))));
		assertEquals(1, deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName()))));
	}

	/**
	 * Robolectric registers the manifest's receivers by their actions alone, so a broadcast with data reaches
	 * none: it goes to the receiver the package manager resolves from the manifest.
	 */
	private int deliver(Intent intent) {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(PushReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new PushReceiver().onReceive(app, intent);
		return runServices();
	}

	/** Sends the broadcast, then runs the services started from it (and from those); returns how many. */
	private int broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return runServices();
	}

	private int runServices() {
		int count = 0;
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(type, started).create().startCommand(0, ++count);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		return count;
	}

	/** The device's only network is now of this type and state. */
	private void network(int type, NetworkInfo.State state) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		int other = type == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
		NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
		shadowOf(manager).setNetworkInfo(type, info);
		shadowOf(manager).setNetworkInfo(other, null);
		shadowOf(manager).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? info : null);
		assertNull(manager.getNetworkInfo(other));
	}
}
