/*
 * Finds the foreground package from ActivityManager's list of running processes.
 */
package com.renlefen.screensaver.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ForegroundAppDetector {

    /**
     * The package of the process in the foreground, or "" when none is found. Never null.
     */
    public static String getForegroundPackage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The list can be null. A null list, or one with no foreground entry, gives "". The first
        // foreground process in list order wins, and only the first of its packages is used.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null && process.pkgList.length > 0) {
                    return process.pkgList[0];
                }
            }
        }
        return "";
    }
}
