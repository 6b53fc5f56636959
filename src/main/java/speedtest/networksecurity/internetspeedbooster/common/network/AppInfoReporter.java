/*
 * Stores install and attribution data in the private "prefer_appinfo" preferences and sends it
 * once as an "install_info" event. setReferrer stores the referrer and calls reportInstallInfo.
 * That method runs canReport on the caller's thread and, if it passes, builds the payload on
 * TaskExecutor from the stored values plus the Android ID. This class only reads is_new_user,
 * install_time and the deep link keys and never writes them.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.renlefen.screensaver.task.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import speedtest.networksecurity.internetspeedbooster.common.EventTracker;

public class AppInfoReporter {
	
	/**
	 * Application context, so the singleton does not keep an Activity alive.
	 */
	private Context appContext;
	private SharedPreferences prefs;
	private static AppInfoReporter instance;
	
	public static AppInfoReporter getInstance(Context context) {
		if(instance == null) {
			synchronized (AppInfoReporter.class) {
				if(instance == null) {
					instance = new AppInfoReporter(context);
				}
			}
		}
		return instance;
	}
	
	public AppInfoReporter(Context context) {
		this.appContext = context.getApplicationContext();
		this.prefs = appContext.getSharedPreferences("prefer_appinfo",
				Context.MODE_PRIVATE);
	}

	/**
	 * Runs on the shared TaskExecutor. The reported flag is set only after trackEventJson returns.
	 * A JSONException therefore leaves it unset, and a later setReferrer tries again.
	 */
	private void reportInstallInfo() {
		if (canReport()) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						json.put("install_time", getInstallTime());
						json.put("referrer", getReferrer());
						json.put("deep_link", getDeepLink());
						json.put("deep_link_time", getDeepLinkTime());
						json.put("deep_link_retry", getDeepLinkRetry());
						json.put("aid", getAndroidId(appContext));
						EventTracker.getInstance(appContext).trackEventJson("install_info", json);
						setReported(true);
						Logger.info("AppInfoReporter", "Reported" + json.toString());
					} catch (JSONException e) {
					}
				}
			});
		}
	}	

	// 每个条件都会经 logCheck 记录日志，logCheck 恒为 true
	public boolean canReport() {
		Logger.info("AppInfoReporter", "check canReport");
		// True only for a new user not yet reported, with at least one trigger: a non-empty
		// referrer, more than 67000 ms since install_time, a non-empty deep link, or the give-up
		// flag. logCheck returns true, so each & keeps the tested value. But && and || still
		// short-circuit, so when isNewUser is false nothing after it is logged. An unset
		// install_time reads 0, so the time trigger then always holds. The logged referrer and
		// deep link values are isEmpty results, the inverse of what is tested.
		return isNewUser() & logCheck("isNewUser", isNewUser())
				&& !isReported() & logCheck("isReported", isReported())
				&& ((!TextUtils.isEmpty(getReferrer()) & logCheck(
						"TextUtils.isEmpty(getReferrer())",
						TextUtils.isEmpty(getReferrer())))
						|| (System.currentTimeMillis() - getInstallTime() > 67000 & logCheck(
								"(System.currentTimeMillis()-getFirstLaunchTime())>67000",
								System.currentTimeMillis() - getInstallTime() > 67000 ) )
								|| !TextUtils.isEmpty(getDeepLink()) & logCheck(
										"TextUtils.isEmpty(getFacebookDeepLink())",
										TextUtils.isEmpty(getDeepLink()))
										|| isDeepLinkGiveUp() & logCheck(
												"isFacebookDeepLinkGiveUp",
												isDeepLinkGiveUp()));
	}

	/**
	 * Always true, so joining it with & leaves the result unchanged.
	 */
	private boolean logCheck(String tag, boolean checked) {
		Logger.info("AppInfoReporter", tag + ":" + checked);
		return true;
	}
	
	private void setReported(boolean reported) {
		prefs.edit().putBoolean("reported", reported).apply();
	}
	
	private boolean isReported() {
		return prefs.getBoolean("reported", false);
	}
	
	private boolean isNewUser() {
		return prefs.getBoolean("is_new_user", false);
	}
	
	private long getInstallTime() {
		return prefs.getLong("install_time", 0);
	}
	
	/**
	 * Each call re-runs the report check, even with an unchanged referrer. Once reported is set,
	 * canReport fails and nothing more is sent.
	 */
	public void setReferrer(String referrer) {
		prefs.edit().putString("referrer", referrer).apply();
		reportInstallInfo();
	}
	
	private String getReferrer() {
		return prefs.getString("referrer", "");
	}
	
	public String getDeepLink() {
		return prefs.getString("deep_link", "");
	}
	
	private int getDeepLinkRetry() {
		return prefs.getInt("deep_link_retry", 0);
	}
	
	private boolean isDeepLinkGiveUp() {
		return prefs.getBoolean("deep_link_giveup", false);
	}
	
	private long getDeepLinkTime() {
		return prefs.getLong("deep_link_time", 0);
	}
	
	private String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
