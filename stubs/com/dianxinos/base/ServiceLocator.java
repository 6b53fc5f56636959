// Stand-in for the maker's base library service locator: keeps the app context and makes model objects.
package com.dianxinos.base;

import android.content.Context;

import com.dianxinos.base.app.running.info.api.AppNameService;
import com.dianxinos.base.app.running.info.api.RunningAppInfo;
import com.dianxinos.base.app.running.info.model.AppNameHolder;
import com.dianxinos.base.app.running.info.model.RunningAppItem;

public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();
    private static volatile Context sContext;

    private ServiceLocator() {
    }

    /** Keeps the application context. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static ServiceLocator get() {
        return INSTANCE;
    }

    /** A new instance for each call, or null when the api is not known. */
    public Object getService(Class<?> api) {
        if (api == RunningAppInfo.class) {
            return new RunningAppItem();
        }
        if (api == AppNameService.class) {
            return new AppNameHolder();
        }
        return null;
    }

    /** A new instance of impl, or null when impl does not implement api or cannot be made. */
    public Object getService(Class<?> api, Class<?> impl) {
        if (api == null || impl == null || !api.isAssignableFrom(impl)) {
            return null;
        }
        try {
            return impl.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
