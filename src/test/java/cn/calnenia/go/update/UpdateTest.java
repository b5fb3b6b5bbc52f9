/*
 * Drives the update check under Robolectric, which records started services but runs none.
 * openAndCheck takes the service start the application itself requested, opens UpdateActivity,
 * then creates and starts the UpdateService that the activity asked for by hand. The first test
 * lets the backend answer. It then checks that the screen text, the download button's ACTION_VIEW
 * intent and the posted notification all carry the same download URL. The second test points the
 * backend property at a loopback socket that accepts the request and then drops it, so the
 * checking text is seen before the failure text. A status broadcast sent directly then checks the
 * up-to-date text.
 */
package cn.calnenia.go.update;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20, check for update: App and UpdateActivity start UpdateService; its status broadcasts reach
 * UpdateActivity's text; a new version enables the download button and posts the notification; failure.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends WithBackend {
	/** Opens UpdateActivity and runs the service it starts (Robolectric records started services, runs none). */
	private static UpdateActivity openAndCheck(Application app) {
		// The application requested UpdateService at start-up; taking that record first means the
		// next one read is the activity's own.
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		// The check runs from startCommand; callers run Backend.settle() before reading the result
		// text so the reply has been handled.
		Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
		return activity;
	}

	private static String result(UpdateActivity activity) {
		return ((TextView) activity.findViewById(R.id.tvResult)).getText().toString();
	}

	private static NotificationManager notifications(Application app) {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void newVersionShownDownloadableAndNotified() {
		Application app = RuntimeEnvironment.getApplication();
		UpdateActivity activity = openAndCheck(app);
		Backend.settle();
		assertEquals("发现新版本\n版本号：1.1.0\n1. 新增群组分享\n2. 订单详情显示退款政策\n3. 修复若干问题", result(activity));
		String url = Backend.url() + "/download/go-1.1.0.apk";
		activity.findViewById(R.id.btDownload).performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(url, download.getDataString());

		// The notification is looked up by the id 256 it is posted under. Its text and subtext
		// match the first two lines of the screen text, and its content intent opens the same URL
		// as the button.
		Notification notification = shadowOf(notifications(app)).getNotification(256);
		assertEquals("发现新版本", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("版本号：1.1.0", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		assertEquals(url, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void checkingThenFailureAndUpToDateTexts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UpdateActivity activity;
		Backend.settle(); // App's own start-up requests done before the backend goes silent
		// a server that takes the request and drops it
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Requests made from here go to the silent socket; the finally block restores the real
			// address even when an assertion fails.
			System.setProperty("go.backend", "http://127.0.0.1:" + silent.getLocalPort());
			// Without a timeout, accept() would block the test forever if no request arrived.
			silent.setSoTimeout(10000);
			activity = openAndCheck(app);
			// Running the main looper delivers the checking-status broadcast while the request is
			// still unanswered.
			shadowOf(app.getMainLooper()).idle();
			assertEquals("正在检查更新，请稍候……", result(activity));
			Socket request = silent.accept();
			// Closing the accepted socket without writing a reply makes the request fail.
			request.close();
		} finally {
			System.setProperty("go.backend", Backend.url());
		}
		Backend.settle();
		assertEquals("检查更新失败，请稍候重试", result(activity));
		assertFalse(activity.findViewById(R.id.btDownload).isEnabled());
		activity.findViewById(R.id.btDownload).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// A failed check posts no notification and leaves the download button disabled, so the
		// click above started nothing.
		assertTrue(shadowOf(notifications(app)).getAllNotifications().isEmpty());

		// the server's "none" (no newer version) reaches the screen as status 2
		app.sendBroadcast(new Intent("cn.calnenia.go.UPDATE_ACTION").putExtra("status", 2).setPackage(app.getPackageName()));
		// sendBroadcast only queues the intent; idling the main looper delivers it to the
		// activity's receiver.
		shadowOf(app.getMainLooper()).idle();
		assertEquals("您已经在使用最新版本", result(activity));
	}
}
