/*
 * Holds one shared tracker for analytics events. trackAction turns a numeric action code into an
 * event name, passes it to trackEvent in category "class", then calls pause. trackEventJson takes
 * a prepared JSON payload instead. reportRetention is static and needs no instance: it reads the
 * package's first install time and builds a JSON record of the referrer, the current time and the
 * time elapsed since install.
 */
package speedtest.networksecurity.internetspeedbooster.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {


    private static EventTracker instance;


    private EventTracker(Context context) {

    }

    /**
     * The lock makes creation happen once. The context is only used on the first call, and later
     * calls return the same object whatever context they pass.
     */
    public static EventTracker getInstance(Context context) {
        synchronized (EventTracker.class) {
            if (instance == null) {
                instance = new EventTracker(context);
            }
        }
        return instance;
    }

    public void resume() {

    }

    public void pause() {

    }

    /**
     * Only codes 1 to 6 produce an event, named "act" plus the code with value 1, so action 4
     * sends ("class", "act4", 1). Every other code returns without tracking or pausing.
     */
    public void trackAction(int action) {
        String s = "act";
        switch (action) {
            case 1:
                s += "1";
                trackEvent("class", s, 1);
                pause();
                break;
            case 2:
                s += "2";
                trackEvent("class", s, 1);
                pause();
                break;
            case 3:
                s += "3";
                trackEvent("class", s, 1);
                pause();
                break;
            case 4:
                s += "4";
                trackEvent("class", s, 1);
                pause();
                break;
            case 5:
                s += "5";
                trackEvent("class", s, 1);
                pause();
                break;
            case 6:
                s += "6";
                trackEvent("class", s, 1);
                pause();
                break;
            default:
                break;
        }


    }

    public void trackEvent(String category, String action, Number value) {
    }

    public void trackEventJson(String action, JSONObject json) {
    }

    public static void reportRetention(Context context, String referrer) {
        PackageManager pm = context.getPackageManager();
        long now = System.currentTimeMillis();
        // Stays -1 if the package lookup fails, which makes sinceInstall equal now + 1 rather than
        // a real age.
        long installTime = -1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            installTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {

        }
        long sinceInstall = now - installTime;
        JSONObject json = new JSONObject();
        try {
            // r is the referrer, r_t the report time in epoch milliseconds, r_t_d the milliseconds
            // since first install.
            json.put("r", referrer);
            json.put("r_t", now);
            json.put("r_t_d", sinceInstall);
        } catch (JSONException ignored) {
        }

    }
}
