/*
 * Handles broadcasts about push commands, connectivity, device state and package removal. It
 * passes the work to PushService or CommandService through startWakefulService, which keeps the
 * device awake while the service starts. It relies on a PushContext singleton and throws when that
 * is absent. It asks PushContext about versions, network availability and the push state. A static
 * mStatus remembers the last network type across broadcasts, so only a change of type triggers a
 * disconnect or a reconnect.
 */
package io.rong.push;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.support.v4.content.WakefulBroadcastReceiver;

import io.rong.common.RLog;
import io.rong.imlib.model.AppVersion;

public class PushReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "PushReceiver";
    private static final int STATUS_MOBILE = 1;
    private static final int STATUS_WIFI = 2;
    private static final int STATUS_ERROR = 0;
    /**
     * The starting value is WIFI, so if the first connectivity broadcast arrives while on Wi-Fi,
     * it counts as no change and does nothing.
     */
    private static int mStatus = STATUS_WIFI;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        RLog.i(this, "Action", action);
        // Every branch below assumes PushContext is initialized, so its absence is raised as an
        // error instead of being ignored.
        if (PushContext.getInstance() == null) {
            throw new ExceptionInInitializerError("Push process hasn't been initialized!!");
        }

        if ("io.rong.push.Connect".equals(action)) {
            // A connect request is forwarded only when this app has the newest version and the
            // network check passes. It also needs either no running push service, or a running one
            // with a lower push version code. For example, current code 3 against running code 2
            // starts the service; 3 against 3 does nothing.
            if (PushContext.getInstance() != null && PushContext.getInstance().isNewestVersion() && PushContext.getInstance().validateNetworkEnable()) {
                AppVersion version = PushContext.getInstance().getRunningPushServiceVersion();
                if (version == null || PushContext.getInstance().getCurrentVersion().getPushVersionCode() > version.getPushVersionCode()) {
                    Intent i = new Intent(context, PushService.class);
                    i.setAction(action);
                    startWakefulService(context, i);
                    RLog.i(this, "ACTION_CONNECT", "run connect");
                }
            }

        } else if ("io.rong.push.StopHeartBeat".equals(action)) {
            // Both heartbeat actions go to PushService with their action string unchanged.
            Intent i = new Intent(context, PushService.class);
            RLog.i(this, "ACTION_STOP_HEART", "Receive heartbeat action.");
            i.setAction(action);
            startWakefulService(context, i);
        } else if ("io.rong.push.HeartBeat".equals(action)) {
            Intent i = new Intent(context, PushService.class);
            RLog.i(this, "ACTION_HEARTBEAT", "Receive heartbeat action.");
            i.setAction(action);
            startWakefulService(context, i);
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            RLog.d(this, "CONNECTIVITY_ACTION", "Receive the network change message start ");
            if (PushContext.getInstance() == null) {
                RLog.d(this, "CONNECTIVITY_ACTION", "PushContext does not initialize!");
                return;
            }
            RLog.d(this, "CONNECTIVITY_ACTION", "Receive the network change message end");
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A network type can be absent on the device; its state then stays null and counts as
            // not connected.
            State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            State mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            // Wi-Fi wins when both networks are connected; STATUS_ERROR comes only when neither
            // is.
            int status = 0;
            if (wifiState != null && wifiState == State.CONNECTED) {
                status = STATUS_WIFI;
                RLog.i(this, "STATUS_WIFI", "mStatus is " + mStatus + ",the network has changed to be WIFI");
            } else if (mobileState != null && mobileState == State.CONNECTED) {
                status = STATUS_MOBILE;
                RLog.i(this, "STATUS_MOBILE", "mStatus is " + mStatus + ",the network has changed to be MOBILE");
            } else {
                status = STATUS_ERROR;
                RLog.i(this, "STATUS_ERROR", "mStatus is " + mStatus + ",the network has changed to be ERROR");
            }

            // Example: going from mobile (1) to no network (0) cancels the heartbeat and sends
            // PushService a disconnect. Going from 0 back to Wi-Fi (2) sends either a version sync
            // or a connect command.
            if (status != mStatus) {
                if (status == STATUS_ERROR) {
                    RLog.i(this, "STATUS_ERROR", "No network! Stop the heart beat!!");
                    PushContext.getInstance().cancelHeartbeat();
                    Intent i = new Intent(context, PushService.class);
                    i.setAction("io.rong.push.Disconnect");
                    startWakefulService(context, i);
                } else {
                    if(PushContext.getInstance().validateNeedSyncVersion()){
                        PushContext.getInstance().sendSyncVersionCommand(context);
                    }else{
                        PushContext.getInstance().sendConnectCommand(context,null);
                    }
                }
                RLog.i(this, "The network type has been changed.", "Notify the service to re-connect");
            } else {
                RLog.i(this, "CONNECTIVITY_ACTION", "The network is same as before, do nothing!!");
            }

            // The status is stored after acting, so the next broadcast compares against the type
            // just handled, STATUS_ERROR included.
            mStatus = status;

        } else if ("io.rong.push.check_version".equals(action)) {
            // This action goes to CommandService rather than PushService.
            Intent i = new Intent(context, CommandService.class);
            i.setAction("io.rong.push.check_version");
            startWakefulService(context, i);
        } else if ("android.intent.action.USER_PRESENT".equals(action)
                || "android.intent.action.ACTION_POWER_CONNECTED".equals(action)
                || "android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) {
            RLog.i(this, "receive action USER_PRESENT", "USER_PRESENT");
            // Unlocking the device, or connecting or disconnecting power, triggers a reconnect. It
            // happens only when no push is running and this app has the newest version.
            if (!PushContext.getInstance().isPushRunning() && PushContext.getInstance().isNewestVersion()) {
                RLog.i(this, "USER_PRESENT.No push running.reconnect.", "reconnect");
                PushContext.getInstance().sendConnectCommand(context,null);
            }
        }else if("android.intent.action.PACKAGE_REMOVED".equals(action)){
            // strip the "package:" prefix of the data URI
            String packageName = intent.getDataString().substring(8);
            // For example, a data string "package:com.example.chat" gives "com.example.chat".
            RLog.i(this,"ACTION","PACKAGE_REMOVED:"+packageName);
           // If PushContext recognizes the removed package, a version check goes to
           // CommandService, just as for the check_version action.
           if(PushContext.getInstance().isRongApplication(packageName)){
                RLog.i(this,"ACTION_PACKAGE_REMOVED","the package removed is rong app, syncVersion");
                Intent i = new Intent(context, CommandService.class);
                i.setAction("io.rong.push.check_version");
                startWakefulService(context, i);
            }
        }
    }


}
