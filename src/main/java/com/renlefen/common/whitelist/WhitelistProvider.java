/*
 * Singleton that reads the whitelist from resources. It keeps the application context instead of
 * the caller's, so holding it does not hold an activity.
 */
package com.renlefen.common.whitelist;

import android.content.Context;

import com.booster.networkbooster.R;

/**
 * Reads the whitelisted package names from the whitelist_packages string array.
 */
public class WhitelistProvider {

    private static WhitelistProvider instance;
    private Context appContext;

    private WhitelistProvider(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The first context passed in is kept as its application context.
     */
    public static synchronized WhitelistProvider get(Context context) {
        if (instance == null) {
            instance = new WhitelistProvider(context);
        }
        return instance;
    }

    public String[] getPackages() {
        // Reads the resource on every call, so the result follows the current resources.
        return appContext.getResources().getStringArray(R.array.whitelist_packages);
    }
}
