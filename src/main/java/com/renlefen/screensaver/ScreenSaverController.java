/*
 * Process-wide singleton that keeps a saved on/off switch and a runtime receiver in step. enable
 * and disable write the switch, then updateListening registers or unregisters the power-connected
 * receiver to match. init makes the same check at application start. While the receiver is
 * registered, each charger connection starts ScreenSaverActivity.
 */
package com.renlefen.screensaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.renlefen.screensaver.config.AppModule;

/**
 * Turns the charging screen saver on and off. While it is on, plugging in the charger shows
 * ScreenSaverActivity. The switch is kept in SharedPreferences.
 */
public class ScreenSaverController {
    private static final String PREFS_NAME = "screen_saver_controller";
    private static final String KEY_ENABLED = "screen_saver_enabled";

    private static ScreenSaverController instance;

    private final Context context;
    private final SharedPreferences prefs;
    private AppModule appModule;
    /**
     * Tracks whether powerReceiver is registered, so it is never registered twice and never
     * unregistered while not registered; the platform rejects the latter with an exception.
     */
    private boolean listening;

    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent screenSaver = new Intent(context, ScreenSaverActivity.class);
            // Needed because the start comes from a non-activity context.
            screenSaver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(screenSaver);
        }
    };

    private ScreenSaverController(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ScreenSaverController getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenSaverController(context);
        }
        return instance;
    }

    /**
     * Takes the app's module and, when the screen saver is on, starts listening for the charger.
     */
    public void init(AppModule appModule) {
        this.appModule = appModule;
        updateListening();
    }

    public void enableScreenSaver() {
        // apply() updates the in-memory preferences at once, so the updateListening call right
        // after already reads the new value.
        prefs.edit().putBoolean(KEY_ENABLED, true).apply();
        updateListening();
    }

    public void disableScreenSaver() {
        prefs.edit().putBoolean(KEY_ENABLED, false).apply();
        updateListening();
    }

    public boolean isScreenSaverEnabled() {
        // Defaults to off, so the receiver stays unregistered until enableScreenSaver is called.
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    private synchronized void updateListening() {
        boolean enabled = isScreenSaverEnabled();
        // Only a change in the switch has an effect: enabling twice registers once, and disabling
        // while off does nothing.
        if (enabled && !listening) {
            context.registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
            listening = true;
        } else if (!enabled && listening) {
            context.unregisterReceiver(powerReceiver);
            listening = false;
        }
    }
}
