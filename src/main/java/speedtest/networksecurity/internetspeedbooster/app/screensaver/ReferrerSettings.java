/*
 * Keeps the install referrer and four per-source screen saver switches in a private
 * SharedPreferences file, as a process-wide singleton that opens the preferences on first use. The
 * switches are only read here and default to false when unset. The static helpers classify the
 * stored referrer: hasPaidReferrer tells a non-organic one apart, and isReferrerInList matches it
 * against the list in the refer.json asset.
 */
package speedtest.networksecurity.internetspeedbooster.app.screensaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.duapps.scene.SceneConfig;

import org.json.JSONArray;

import speedtest.networksecurity.internetspeedbooster.common.network.AssetReader;

public class ReferrerSettings implements SceneConfig.ReferrerSource {
    private static final String PREFS_NAME = "screen_saver_sp_date";
    private static final String KEY_INSTALL_REFERRER = "install_referrer";

    private static final String KEY_REFERRER_USER_SWITCH = "referrer_user_switch";
    private static final String KEY_FB_USER_SWITCH = "fb_user_switch";
    private static final String KEY_GUIDE_USER_SWITCH = "guide_user_switch";
    private static final String KEY_ORGANIC_USER_SWITCH = "organic_user_switch";


    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static ReferrerSettings instance = null;

    private Context context;
    private SharedPreferences prefs;


    public static ReferrerSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (ReferrerSettings.class) {
                if (instance == null) {
                    instance = new ReferrerSettings(context);
                }
            }
        }
        return instance;
    }

    private ReferrerSettings(Context context) {
        // Keeps the application context so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public boolean isFbUserSwitchOn() {
        return getPrefs().getBoolean(KEY_FB_USER_SWITCH, false);
    }

    public void setInstallReferrer(String referrer) {
        getPrefs().edit()
                .putString(KEY_INSTALL_REFERRER, referrer)
                .apply();
    }

    public String getInstallReferrer() {
        return getPrefs().getString(KEY_INSTALL_REFERRER, "");
    }

    public boolean isReferrerUserSwitchOn() {
        return getPrefs().getBoolean(KEY_REFERRER_USER_SWITCH, false);
    }

    public boolean isGuideUserSwitchOn() {
        return getPrefs().getBoolean(KEY_GUIDE_USER_SWITCH, false);
    }

    public boolean isOrganicUserSwitchOn() {
        return getPrefs().getBoolean(KEY_ORGANIC_USER_SWITCH, false);
    }

    /**
     * Opens the preferences file on first use, locking so two threads open it only once.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (this) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    /**
     * True only for a non-empty referrer without the substring organic, e.g. utm_source=organic
     * gives false.
     */
    public static boolean hasPaidReferrer(Context context) {
        String referrer = getInstance(context).getInstallReferrer();
        return !TextUtils.isEmpty(referrer) && !referrer.contains("organic");
    }

    /**
     * Reads refer.json as a JSON array of strings and returns true when any entry contains the
     * trimmed referrer, e.g. entry abc_campaign matches referrer abc. A missing asset or malformed
     * JSON is logged and gives false.
     */
    public static boolean isReferrerInList(Context context) {
        boolean result = false;
        try {
            String referJson = AssetReader.readAsset(context, "refer.json");
            JSONArray jsonArray = new JSONArray(referJson);
            String currentReferrer = ReferrerSettings.getInstance(context).getInstallReferrer();
            currentReferrer = currentReferrer.trim();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                if (jsonArray.getString(i).contains(currentReferrer)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
