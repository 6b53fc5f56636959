// Stand-in for the maker's base library loader base: holds the observer list and its lock.
package com.dianxinos.base.service.loader.core;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoader<T> {
    /** Guards the observer list; hold it while walking getObservers(). */
    public final Object lock = new Object();

    private final List<T> mObservers = new ArrayList<T>();

    public BaseLoader() {
    }

    public List<T> getObservers() {
        return mObservers;
    }
}
