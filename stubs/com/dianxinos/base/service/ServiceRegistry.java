// Stand-in for the maker's base library service registry: nothing is registered, so lookups give null.
package com.dianxinos.base.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private final Map<Class<?>, Object> mServices = new HashMap<Class<?>, Object>();

    private ServiceRegistry() {
    }

    public static ServiceRegistry get() {
        return INSTANCE;
    }

    /** The service registered for api, or null when there is none. */
    public Object getService(Class<?> api) {
        synchronized (mServices) {
            return mServices.get(api);
        }
    }
}
