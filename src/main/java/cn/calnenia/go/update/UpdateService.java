/*
 * Service that checks for a newer app version and broadcasts the outcome. Each start command
 * launches a CheckUpdateTask unless one is still pending or running. The task fetches the update
 * endpoint and parses the reply with UpdateInfoParser, and UpdateCallback turns the result into
 * status broadcasts limited to this package. Between onCreate and onDestroy, the service also
 * registers its own UpdateNotifier for the same action. So a found version reaches any listening
 * screen and also posts a notification.
 */
package cn.calnenia.go.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.os.AsyncTaskCompat;

import cn.calnenia.go.R;
import cn.calnenia.go.model.VersionInfo;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.JsonTask;

import com.d.a.net.HttpClient;

public class UpdateService extends Service {

	class CheckUpdateTask extends JsonTask {

		public CheckUpdateTask() {
			super(new UpdateCallback());
		}

		@Override
		protected JsonResult doInBackground(Object... params) {
			// The request is an AccessTokenQuery carrying a fixed versionCode parameter.
			HttpClient.RequestParams requestParams = new AccessTokenQuery()
					.put("versionCode", 20150907);
			JsonResult result;
			try {
				String response = new HttpClient().fetchWithParams(
						"https://service.example/u/user_updateApkVersion", requestParams);
				result = new UpdateInfoParser(this, response);
			} catch (Exception e) {
				e.printStackTrace();
				result = JsonResult.createFailure();
			}
			return result;
		}
	}

	/**
	 * setPackage limits delivery to receivers inside this app, such as UpdateActivity's receiver
	 * and UpdateNotifier.
	 */
	private Intent buildStatusIntent(int status) {
		Intent intent = new Intent("cn.calnenia.go.UPDATE_ACTION");
		intent.putExtra("status", status);
		intent.setPackage(getPackageName());
		return intent;
	}

	private class UpdateCallback implements JsonTask.Listener {

		@Override
		public void onStart() {
			sendBroadcast(buildStatusIntent(1));
		}

		@Override
		public void onNetworkError(JsonTask task) {
			sendBroadcast(buildStatusIntent(4));
		}

		public void broadcastUpdate(JsonTask task, VersionInfo info) {
			Intent intent = buildStatusIntent(3);
			intent.putExtra("updateData", info);
			sendBroadcast(intent);
		}

		@Override
		public void onSuccess(JsonTask task, Object result) {
			broadcastUpdate(task, (VersionInfo) result);
		}

		@Override
		public void onError(JsonTask task, String error) {
			// Status 2 carries no payload. UpdateNotifier ignores it, so only UpdateActivity shows
			// a message for it.
			sendBroadcast(buildStatusIntent(2));
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onUnauthorized(JsonTask task) {
			// Unauthorized shares status 4 with network errors, so receivers cannot tell the two
			// apart.
			sendBroadcast(buildStatusIntent(4));
		}

	}

	private CheckUpdateTask checkTask;
	private UpdateNotifier notifier;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notifier = new UpdateNotifier();
		registerReceiver(notifier, new IntentFilter("cn.calnenia.go.UPDATE_ACTION"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(notifier);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A task that is pending or running is kept, so repeated starts during a check add no
		// second request. A finished task is replaced because an AsyncTask can run only once.
		if (checkTask == null || checkTask.getStatus() == AsyncTask.Status.FINISHED) {
			checkTask = new CheckUpdateTask();
			AsyncTaskCompat.executeParallel(checkTask, new Void[0]);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private static class UpdateNotifier extends BroadcastReceiver {

		private NotificationCompat.Builder buildNotification(Context context, String text) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(context.getString(R.string.app_name));
			builder.setContentText(text);
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setAutoCancel(true);
			return builder;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationCompat.Builder builder;
			// Only status 3 posts a notification, and the fixed id 256 makes a later notice
			// replace an earlier one. Tapping it opens the download URL, and auto-cancel then
			// removes it.
			switch(intent.getIntExtra("status", 0)) {
				case 3:
					builder = buildNotification(context, "发现新版本");
					VersionInfo info = (VersionInfo) intent.getSerializableExtra("updateData");
					builder.setSubText("版本号：" + info.getVersionName());
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
							new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl())), 0);
					builder.setContentIntent(pendingIntent);
					((NotificationManager)context.getSystemService(NOTIFICATION_SERVICE)).notify(256, builder.build());
					break;
			}
		}
	}
}
