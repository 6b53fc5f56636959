/*
 * Application subclass that plugs this app's SDK setup, scene registry, screensaver configuration
 * and module initializers into the base application's hooks, and keeps itself in a static field
 * for code without a Context. After module setup it schedules an hourly wake-up broadcast. When an
 * install referrer arrives, it passes the referrer to reporting and settings before starting the
 * screensaver.
 */
package speedtest.networksecurity.internetspeedbooster;

import a.a.a.a.c_2;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.dianxinos.base.ServiceLocator;
import com.renlefen.debug.DebugSettings;
import com.renlefen.screensaver.task.StartupTask;
import com.renlefen.screensaver.util.ForegroundAppDetector;

import java.util.List;

import speedtest.networksecurity.internetspeedbooster.app.scene.SceneInitializer;
import speedtest.networksecurity.internetspeedbooster.app.scene.SceneRegistry;
import speedtest.networksecurity.internetspeedbooster.app.screensaver.ReferrerSettings;
import speedtest.networksecurity.internetspeedbooster.app.screensaver.ScreenSaverConfigProvider;
import speedtest.networksecurity.internetspeedbooster.app.screensaver.ScreenSaverStarter;
import speedtest.networksecurity.internetspeedbooster.app.setting.SettingsInitializer;
import speedtest.networksecurity.internetspeedbooster.common.network.AppInfoReporter;
import speedtest.networksecurity.internetspeedbooster.common.network.CommonInitializer;
import speedtest.networksecurity.internetspeedbooster.common.EventTracker;
import speedtest.networksecurity.internetspeedbooster.core.AppRuntime;

/**
 * NetBooster Application
 */
public class NetBoosterApp extends com.renlefen.base.app.BaseApplication{

    private static Application instance;

    @Override
    public void onCreate() {
        // Debug settings are switched off and instance is assigned before super.onCreate(), so
        // anything the base class runs from there sees a non-null getInstance();
        // schedulePeriodAlarm and PackageFilter's static setup both read it.
        DebugSettings.setEnabled(false);
        instance = this;
        super.onCreate();
    }

    @Override
    protected void initSdk() {
        c_2.a(getApplicationContext(),
                new com.b.a.a_2());
    }

    @Override
    protected void initScenes() {
        SceneInitializer.init(this);
        SceneRegistry.init();
    }

    @Override
    protected com.renlefen.screensaver.config.AppModule createScreenSaverConfig() {
        return new ScreenSaverConfigProvider(this);
    }

    @Override
    protected List<StartupTask> getStartupTasks() {
        return null;
    }

    @Override
    protected void initModules() {
        SettingsInitializer.init(this);
        ServiceLocator.init(this);
        AppRuntime.init(this);
        CommonInitializer.init();

        // The alarm is scheduled after all module initializers have run.
        schedulePeriodAlarm();
    }

    @Override
    public void onReferrerReceived(String referrer) {
         // The referrer goes to the info reporter, then to a retention event, then is stored in
         // settings, and only then is the screensaver started.
         AppInfoReporter.getInstance(this).setReferrer(referrer);
         EventTracker.reportRetention(this, referrer);
         ReferrerSettings.getInstance(this).setInstallReferrer(referrer);
         ScreenSaverStarter.getInstance(getApplicationContext()).startScreenSaver();
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Settings are re-initialized on a configuration change only when the foreground package
        // exactly equals this name.
        if(ForegroundAppDetector.getForegroundPackage(getApplicationContext()).equals("com.booster.networkbooster")) {
            SettingsInitializer.init(this);
        }
    }

    /**
     * The first broadcast fires one hour of elapsed realtime after the call and then hourly;
     * ELAPSED_REALTIME_WAKEUP wakes the device and ignores wall-clock changes. An equal intent
     * with request code 0 yields the same PendingIntent, so scheduling again replaces the earlier
     * alarm instead of adding a second one.
     */
    private void schedulePeriodAlarm() {
        // 每小时发送一次周期广播
        Intent intent = new Intent(
                "com.booster.networkbooster.period.action");
        // From Android 8 an implicit broadcast no longer reaches a manifest receiver; naming the
        // package lets SceneReceiver get it.
        intent.setPackage(instance.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
    }
}
