/*
 * Writes info and warning messages to the Android log, but only after setEnabled(true). Logging is
 * off by default, and one static flag applies to every caller.
 */
package com.d.a.mapping;

import android.util.Log;

public final class Logger {

    private static boolean enabled = false;

    /**
     * Null becomes "null", and each element of an Iterable goes on its own line; for example, a
     * list of 1 and 2 gives "1\n2\n".
     */
    private static String format(Object msg) {
        String _msg = null;
        if (msg == null ) {
            _msg = "null";
        } else if (msg instanceof Iterable) {
            Iterable iterable = (Iterable) msg;
            StringBuilder builder = new StringBuilder();
            for (Object o : iterable) {
                builder.append(o).append("\n");
            }
            _msg = builder.toString();
        } else {
            _msg = msg.toString();
        }
        return _msg;
    }

    /**
     * The tag is the object's simple class name and its hash code in hex, for example "Model@1f".
     */
    public static void logObject(Object o, Object msg) {
        Logger.log(o.getClass().getSimpleName() + "@" + Integer.toHexString(o.hashCode()), msg);
    }

    public static void log(String tag, Object msg) {
        if (enabled) {
            Log.i(tag, format(msg));
        }
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void warn(String tag, Object msg) {
        if (enabled) {
            Log.w(tag, format(msg));
        }
    }
}
