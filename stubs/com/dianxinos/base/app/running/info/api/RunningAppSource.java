// Stand-in for the maker's base library running-app list type.
package com.dianxinos.base.app.running.info.api;

public interface RunningAppSource {

    void load();

    int getCount();

    RunningAppInfo getItem(int index);
}
