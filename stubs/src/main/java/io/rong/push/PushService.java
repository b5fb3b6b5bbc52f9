/*
 * Stand-in for the RongCloud IM SDK's PushService (an Android Service): only what
 * io.rong.push.PushReceiver sends it. It carries out the commands on the push state that
 * PushContext keeps in memory (there is no push server): Connect, HeartBeat, StopHeartBeat,
 * Disconnect. Declared in the manifest as a service.
 */
package io.rong.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushContext push = PushContext.getInstance();
        String action = intent == null ? null : intent.getAction();
        if (push != null && action != null) {
            if (PushContext.ACTION_CONNECT.equals(action)) {
                push.onPushConnected();
            } else if (PushContext.ACTION_HEARTBEAT.equals(action)) {
                push.onHeartbeat();
            } else if (PushContext.ACTION_STOP_HEARTBEAT.equals(action)) {
                push.cancelHeartbeat();
            } else if (PushContext.ACTION_DISCONNECT.equals(action)) {
                push.onPushDisconnected();
                stopSelf(startId);
            }
        }
        if (intent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        PushContext push = PushContext.getInstance();
        if (push != null) {
            push.onPushDisconnected();
        }
        super.onDestroy();
    }
}
