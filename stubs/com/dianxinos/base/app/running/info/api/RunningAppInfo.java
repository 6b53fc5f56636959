// Stand-in for the maker's base library running-app record type.
package com.dianxinos.base.app.running.info.api;

public interface RunningAppInfo {

    int getPid();

    int getUid();

    String getProcessName();

    String getPackageName();
}
