/*
 * Acts as a small service locator. A static Context is set once by init. getService maps interface
 * classes to fresh implementations: RunningAppSource to RunningAppLoader, and AppInfo to
 * TrafficAppItem.
 */
package speedtest.networksecurity.internetspeedbooster.core;

import android.app.Application;
import android.content.Context;

import com.dianxinos.base.app.running.info.api.RunningAppSource;

import speedtest.networksecurity.internetspeedbooster.core.traffic.model.AppInfo;
import speedtest.networksecurity.internetspeedbooster.netusage.RunningAppLoader;
import speedtest.networksecurity.internetspeedbooster.netusage.TrafficAppItem;

/**
 * Holds the application context and hands out new instances of the app's traffic services.
 */
public class AppRuntime {

    private static final AppRuntime instance = new AppRuntime();
    /**
     * Stays null until init runs. Before that, getContext() returns null, and callers such as
     * TrafficAppItem.boost and getIcon would fail.
     */
    private static Context context;

    private AppRuntime() {
    }

    /**
     * Must run before getContext() or any service is used; NetBoosterApp calls it at start-up.
     */
    public static void init(Application application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }

    public static AppRuntime get() {
        return instance;
    }

    /**
     * Each call returns a new instance. Classes without a service give null.
     */
    public Object getService(Class<?> clazz) {
        // Compares by class identity, so passing a subclass or an implementation class also gets
        // null.
        if (clazz == RunningAppSource.class) {
            return new RunningAppLoader();
        } else if (clazz == AppInfo.class) {
            return new TrafficAppItem();
        }
        return null;
    }
}
