/*
 * Wraps android.util.Log behind a debug switch. debug(tag, msg) and log are plain aliases of d,
 * and they reach Log.d only while DebugSettings.isEnabled() returns true.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import android.util.Log;

import com.renlefen.debug.DebugSettings;

/**
 * Debug-level messages (d, debug, log) are printed only while DebugSettings is enabled. info and
 * w are always printed.
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (DebugSettings.isEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * Checks the switch itself instead of delegating to d, because d has no Throwable parameter.
     */
    public static void debug(String tag, String msg, Throwable t) {
        if (DebugSettings.isEnabled()) {
            Log.d(tag, msg, t);
        }
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
