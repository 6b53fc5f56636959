/*
 * Singleton that counts the packages stored under "packages" in its own SharedPreferences file.
 */
package com.renlefen.screensaver;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

/**
 * The packages waiting for the screen saver's slot, kept in SharedPreferences.
 */
public class ScreenSaverWaitList {
    private static ScreenSaverWaitList instance;

    private final Context context;

    private ScreenSaverWaitList(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenSaverWaitList get(Context context) {
        if (instance == null) {
            instance = new ScreenSaverWaitList(context);
        }
        return instance;
    }

    /**
     * Reads the stored set on every call, so the count follows writes made elsewhere. A missing
     * set counts as 0.
     */
    public int size() {
        Set<String> waiting = context.getSharedPreferences("screen_saver_wait_list", Context.MODE_PRIVATE)
                .getStringSet("packages", Collections.<String>emptySet());
        return waiting.size();
    }
}
