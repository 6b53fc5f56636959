/*
 * Turns on the screen saver by default depending on where the user came from. startScreenSaver
 * calls tryOpenScreenSaver at once when the protect time in AppSettings is zero or less, or
 * otherwise schedules a PipeProtectTimer through TimeElapsedReceiver that calls it when the time
 * elapses. tryOpenScreenSaver returns early if the saver is already enabled, resolves the user
 * source, then enables the saver when that source's switch in ReferrerSettings is on and tracks
 * the outcome.
 */
package speedtest.networksecurity.internetspeedbooster.app.screensaver;

import android.content.Context;

import com.renlefen.screensaver.ScreenSaverController;
import com.renlefen.screensaver.ScreenSaverWaitList;

import org.json.JSONException;
import org.json.JSONObject;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.app.time.ElapsedCallback;
import speedtest.networksecurity.internetspeedbooster.app.time.ElapsedTimeTask;
import speedtest.networksecurity.internetspeedbooster.app.time.TimeElapsedReceiver;
import speedtest.networksecurity.internetspeedbooster.common.EventTracker;
import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

public class ScreenSaverStarter {
    private Context context;
    /**
     * One per process, built on the first getInstance call with the application context.
     */
    private static ScreenSaverStarter instance;

    private ScreenSaverStarter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ScreenSaverStarter getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenSaverStarter.class) {
                if (instance == null) {
                    instance = new ScreenSaverStarter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 用户来源优先级是
     * 1.Facebook买量
     * 2.Refer带量
     * 3.buy量
     * 4.organic用户
     * 相同等级的条件下，False会覆盖优先级低的True值
     */
    public void startScreenSaver() {
        // A zero or negative protect time means no waiting.
        if(AppSettings.getScreenProtectTime(NetBoosterApp.getInstance()) <= 0){
            Logger.debug("TimeElapsedReceiver","屏保数据通道保护时间配置为0，立即开启！");
            tryOpenScreenSaver();
        } else {
            // The same protect time goes to the timer as its first argument, together with a fixed
            // key for this timer.
            TimeElapsedReceiver.schedule(new PipeProtectTimer(AppSettings.getScreenProtectTime(NetBoosterApp.getInstance()), new ElapsedCallback() {
                @Override
                public void onTimeElapsed() {
                    Logger.debug("TimeElapsedReceiver","屏保数据通道保护时间已过，接下来根据数据通道配置开启屏保配置！");
                    tryOpenScreenSaver();
                }
            },"screen_saver_data_pipe_protect_time"));
        }
    }

    /**
     * Checks sources in order: the isFromFb flag first, then a paid referrer, which counts as
     * recommend when listed in refer.json and as buy otherwise; anything else is organic.
     */
    private String resolveUserSource() {
        String userType;
        if (AppSettings.isFromFb(context)) {
            Logger.debug("ScreenSaverManager", "用户来源:--" + "Facebook买量");
            userType = "facebook";
        } else {
            if (ReferrerSettings.hasPaidReferrer(context)) {
                if (ReferrerSettings.isReferrerInList(context)) {
                    Logger.debug("ScreenSaverManager", "用户来源:--" + "带量");
                    userType = "recommend";
                } else {
                    Logger.debug("ScreenSaverManager", "用户来源:--" + "买量");
                    userType = "buy";
                }
            } else {
                userType = "organic";
            }
        }
        return userType;
    }

    /**
     * Maps each source to its switch: recommend uses the guide switch and buy the referrer switch;
     * an unknown type leaves it false. The event is tracked whether or not the saver was enabled,
     * along with the wait list size; a JSONException only drops it.
     */
    private void openScreenSaverForSource(String userType) {
        boolean userSwitch = false;
        switch (userType) {
            case "facebook":
                userSwitch = ReferrerSettings.getInstance(context).isFbUserSwitchOn();
                break;
            case "recommend":
                userSwitch = ReferrerSettings.getInstance(context).isGuideUserSwitchOn();
                break;
            case "buy":
                userSwitch = ReferrerSettings.getInstance(context).isReferrerUserSwitchOn();
                break;
            case "organic":
                userSwitch = ReferrerSettings.getInstance(context).isOrganicUserSwitchOn();
                break;
            default:
                break;

        }
        if (userSwitch) {
            Logger.info("ScreenSaverManager", "openScreenSaverWithUserType:userType--" + userType + ",switch---" + userSwitch);
            ScreenSaverController.getInstance(context).enableScreenSaver();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_type", userType);
            jsonObject.put("default_switch", userSwitch);
            jsonObject.put("wait_position", ScreenSaverWaitList.get(context).size());

            EventTracker.getInstance(context).trackEventJson("be_ls_default_open", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void tryOpenScreenSaver() {
        // An already-enabled saver is left alone, and no event is tracked.
        if (ScreenSaverController.getInstance(context).isScreenSaverEnabled()) {
            return;
        }
        //用户来源
        String userType = resolveUserSource();
        Logger.debug("ScreenSaverManager", "user source is " + userType);
        openScreenSaverForSource(userType);
    }
    
    /**
     * Adds nothing to ElapsedTimeTask; the constructor passes its arguments straight through.
     */
    static class PipeProtectTimer extends ElapsedTimeTask {

        public PipeProtectTimer(int protectHours, ElapsedCallback callback,String key) {
            super(protectHours, callback,key);
        }
    }
}
