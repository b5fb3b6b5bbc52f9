/*
 * Stand-in for the RongCloud IM SDK's AppVersion: only the members io.rong.push.PushReceiver calls.
 * The push version of one app that carries the IM push service.
 */
package io.rong.imlib.model;

public class AppVersion {
    private final String packageName;
    private final int pushVersionCode;

    public AppVersion(String packageName, int pushVersionCode) {
        this.packageName = packageName;
        this.pushVersionCode = pushVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPushVersionCode() {
        return pushVersionCode;
    }
}
