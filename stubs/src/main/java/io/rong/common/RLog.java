/*
 * Stand-in for the RongCloud IM SDK's RLog: only the members this app calls, written to
 * android.util.Log under the caller's class name.
 */
package io.rong.common;

import android.util.Log;

public class RLog {
    private static String tag(Object caller) {
        return caller == null ? "RLog" : caller.getClass().getSimpleName();
    }

    public static void d(Object caller, String tag, String msg) {
        Log.d(tag(caller), tag + ": " + msg);
    }

    public static void i(Object caller, String tag, String msg) {
        Log.i(tag(caller), tag + ": " + msg);
    }
}
