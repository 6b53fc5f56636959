/*
 * Writes debug-level logcat lines. log itself ignores ENABLED, so the check is left to the caller.
 */
package com.renlefen.screensaver.util;

import android.util.Log;

/**
 * Debug logging of the screen saver; callers check ENABLED before building a message.
 */
public class DebugLog {
    public static boolean ENABLED = false;

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
