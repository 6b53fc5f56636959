/*
 * Reads and writes app flags, timestamps and strings in two SharedPreferences stores. Most getters
 * and setters use the private file "prefs_file_default", held in a static field after the first
 * call. The splash time, the screen protect time and the generic long helpers use the default
 * shared preferences instead. A value stored in one store is not visible through the other, so
 * putLongPref and getStringPref never share keys. Every setter commits with apply(), so the new
 * value is readable at once and is written to disk in the background. Missing keys yield false, 0
 * or null.
 */
package speedtest.networksecurity.internetspeedbooster.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {

    /**
     * Cached store shared by all callers; it is null until getPrefs first runs.
     */
    private static SharedPreferences prefs = null;

    /**
     * Opens the private file with whichever context comes first and returns that same instance
     * afterwards; later contexts are not used for the lookup.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("prefs_file_default",
                    Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static boolean isFromFb(Context context) {
        return getPrefs(context).getBoolean("is_from_fb", false);
    }

    public static long getLastSeenMonitorNotifyTime(Context context) {
        return getPrefs(context).getLong("last_seen_network_monitor_notification_time", 0);
    }

    public static void setLastSeenMonitorNotifyTime(Context context, long value) {
        getPrefs(context).edit().putLong("last_seen_network_monitor_notification_time", value).apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key was never stored, so callers must handle null.
     */
    public static String getStringPref(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static long getLastBoosterNetworkTime(Context context) {
        return getPrefs(context).getLong("last_booster_networ_time", 0);
    }

    public static void setLastBoosterNetworkTime(Context context, long value) {
        getPrefs(context).edit().putLong("last_booster_networ_time", value).apply();
    }

    public static boolean isBoosterNetworkCheckExist(Context context) {
        return getPrefs(context).getBoolean("booster_network_is_check_exist", false);
    }

    public static void setBoosterNetworkCheckExist(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("booster_network_is_check_exist", value).apply();
    }

    /**
     * No method in this class writes this key; it returns null until a string is stored under it.
     */
    public static String getNetworkMonitorNotificationConfig(Context context) {
        return getPrefs(context).getString("network_monitor_notification_configure", null);
    }

    public static String getNetworkBoosterNotificationConfig(Context context) {
        return getPrefs(context).getString("network_booster_notification_configure", null);
    }

    public static void setNeverMind(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("never_mind", value).apply();
    }

    public static boolean isNeverMind(Context context) {
        return getPrefs(context).getBoolean("never_mind", false);
    }

    public static boolean isNetworkBoosterNotificationShown(Context context) {
        return getPrefs(context).getBoolean("network_booster_notification_is_show", false);
    }

    public static void setNetworkBoosterNotificationShown(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("network_booster_notification_is_show", value).apply();
    }

    public static boolean isNetworkMonitorNotificationShown(Context context) {
        return getPrefs(context).getBoolean("network_monitor_notification_is_show", false);
    }

    public static void setNetworkMonitorNotificationShown(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("network_monitor_notification_is_show", value).apply();
    }

    public static boolean isDataNetworkNoAsk(Context context) {
        return getPrefs(context).getBoolean("data_network_no_ask", false);
    }

    public static void setDataNetworkNoAsk(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("data_network_no_ask", value).apply();
    }

    /**
     * Speed test URL cached per operator code. Null when none was stored for that operator.
     */
    public static String getRecommendUrl(Context context, String operator) {
        // The key is the prefix plus the operator text, e.g. operator "12345" gives
        // "recommend_url_12345"; a null operator becomes "recommend_url_null", which every null
        // caller shares.
        return getStringPref(context, "recommend_url_" + operator);
    }

    public static void setRecommendUrl(Context context, String operator, String url) {
        // Passing a null url removes the key, because SharedPreferences.Editor treats a null
        // string as a remove.
        putStringPref(context, "recommend_url_" + operator, url);
    }

    public static long getSplashDisplayTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // SplashActivity uses this value as a delay in milliseconds, so the default of 4000 means
        // four seconds when nothing was stored.
        return sp.getLong("splash_display_time", 4000);
    }

    public static int getScreenProtectTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("screen_protect_time", 6);
    }

    public static long getLongPref(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(key, 0);
    }

    /**
     * The argument order is value then key, the reverse of putStringPref; both long helpers use
     * the default store, not the private file.
     */
    public static void putLongPref(Context context, long value, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong(key, value).apply();
    }

}
