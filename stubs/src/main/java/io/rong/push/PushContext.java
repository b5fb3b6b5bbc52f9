/*
 * Stand-in for the RongCloud IM SDK's PushContext: only the members io.rong.push.PushReceiver calls
 * (plus what PushService and CommandService report to it, and the heartbeat its test reads). It keeps
 * the push state in memory: this app's push version, the apps on the device known to carry the push
 * service (at the last version sync), the version of the push service now running (null when none
 * runs), the heartbeat on/off.
 * RongIM.init sets it up; before that getInstance() is null.
 */
package io.rong.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import io.rong.imlib.model.AppVersion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushContext {
    /** The push protocol version this stand-in carries. */
    public static final int PUSH_VERSION_CODE = 1;
    public static final String ACTION_CONNECT = "io.rong.push.Connect";
    public static final String ACTION_DISCONNECT = "io.rong.push.Disconnect";
    public static final String ACTION_HEARTBEAT = "io.rong.push.HeartBeat";
    public static final String ACTION_STOP_HEARTBEAT = "io.rong.push.StopHeartBeat";
    public static final String ACTION_CHECK_VERSION = "io.rong.push.check_version";

    private static PushContext instance;

    private final Context context;
    private final AppVersion currentVersion;
    /** Package -> push version of each app known to carry the push service, this one included. */
    private final Map<String, AppVersion> rongApps = new HashMap<>();
    private boolean versionSynced;
    private AppVersion runningVersion;
    private boolean heartbeat;
    private long lastHeartbeat;

    private PushContext(Context context) {
        this.context = context;
        currentVersion = new AppVersion(context.getPackageName(), PUSH_VERSION_CODE);
        rongApps.put(currentVersion.getPackageName(), currentVersion);
    }

    /** Once per process; a new Application (as each Robolectric test has) starts afresh. */
    public static synchronized void init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushContext(context.getApplicationContext());
        }
    }

    public static synchronized PushContext getInstance() {
        return instance;
    }

    public AppVersion getCurrentVersion() {
        return currentVersion;
    }

    /** True when no other known app carries a newer push service than this one. */
    public synchronized boolean isNewestVersion() {
        for (AppVersion version : rongApps.values()) {
            if (version.getPushVersionCode() > currentVersion.getPushVersionCode()) {
                return false;
            }
        }
        return true;
    }

    public boolean validateNetworkEnable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The version of the push service now running, or null when none runs. */
    public synchronized AppVersion getRunningPushServiceVersion() {
        return runningVersion;
    }

    public synchronized boolean isPushRunning() {
        return runningVersion != null;
    }

    public synchronized boolean isHeartbeatOn() {
        return heartbeat;
    }

    /** SystemClock.elapsedRealtime() of the last heartbeat, 0 before any. */
    public synchronized long getLastHeartbeat() {
        return lastHeartbeat;
    }

    public synchronized void cancelHeartbeat() {
        heartbeat = false;
    }

    public synchronized boolean validateNeedSyncVersion() {
        return !versionSynced;
    }

    public synchronized boolean isRongApplication(String packageName) {
        return rongApps.containsKey(packageName);
    }

    public void sendSyncVersionCommand(Context context) {
        context.startService(new Intent(context, CommandService.class).setAction(ACTION_CHECK_VERSION));
    }

    /** Asks PushService to connect (there is no push server to choose: server is not used). */
    public void sendConnectCommand(Context context, String server) {
        context.startService(new Intent(context, PushService.class).setAction(ACTION_CONNECT));
    }

    /** CommandService: forgets the known apps that are no longer installed. */
    synchronized void syncVersions(PackageManager packageManager) {
        for (Iterator<String> it = rongApps.keySet().iterator(); it.hasNext(); ) {
            String packageName = it.next();
            if (packageName.equals(currentVersion.getPackageName())) {
                continue;
            }
            try {
                packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                it.remove();
            }
        }
        versionSynced = true;
    }

    /** PushService: the push connection runs; the heartbeat starts. */
    synchronized void onPushConnected() {
        runningVersion = currentVersion;
        heartbeat = true;
        lastHeartbeat = SystemClock.elapsedRealtime();
    }

    /** PushService: a heartbeat, which counts only while the push connection runs. */
    synchronized void onHeartbeat() {
        if (runningVersion != null) {
            heartbeat = true;
            lastHeartbeat = SystemClock.elapsedRealtime();
        }
    }

    /** PushService: the push connection ended. */
    synchronized void onPushDisconnected() {
        runningVersion = null;
        heartbeat = false;
    }
}
