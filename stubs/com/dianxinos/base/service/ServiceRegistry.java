// Stand-in for the maker's base library service registry: nothing is registered, so lookups give null.
package com.dianxinos.base.service;

public class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private ServiceRegistry() {
    }

    public static ServiceRegistry get() {
        return INSTANCE;
    }

    /** The service registered for api; none is, so always null. */
    public Object getService(Class<?> api) {
        return null;
    }
}
