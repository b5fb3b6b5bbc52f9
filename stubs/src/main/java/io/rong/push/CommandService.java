/*
 * Stand-in for the RongCloud IM SDK's CommandService (an Android Service): only what
 * io.rong.push.PushReceiver sends it, io.rong.push.check_version: it syncs the known push versions
 * with the installed packages, then asks PushService to connect when this app carries the newest
 * push service, the network is up and no push connection runs. Declared in the manifest as a service.
 */
package io.rong.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

public class CommandService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushContext push = PushContext.getInstance();
        if (push != null && intent != null && PushContext.ACTION_CHECK_VERSION.equals(intent.getAction())) {
            push.syncVersions(getPackageManager());
            if (push.isNewestVersion() && push.validateNetworkEnable() && !push.isPushRunning()) {
                push.sendConnectCommand(this, null);
            }
        }
        if (intent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
