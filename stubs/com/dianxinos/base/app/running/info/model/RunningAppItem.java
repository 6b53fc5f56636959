// Stand-in for the maker's base library running-app model: a plain record of one running app.
package com.dianxinos.base.app.running.info.model;

import com.dianxinos.base.app.running.info.api.RunningAppInfo;

public class RunningAppItem implements RunningAppInfo {
    private int mPid;
    private int mUid;
    private String mProcessName;
    private String mPackageName;
    private int mImportance;
    private AppNameHolder mAppName;

    public RunningAppItem() {
    }

    public void setPid(int pid) {
        mPid = pid;
    }

    @Override
    public int getPid() {
        return mPid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    @Override
    public int getUid() {
        return mUid;
    }

    public void setProcessName(String processName) {
        mProcessName = processName;
    }

    @Override
    public String getProcessName() {
        return mProcessName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    public void setImportance(int importance) {
        mImportance = importance;
    }

    public int getImportance() {
        return mImportance;
    }

    public void setAppName(AppNameHolder appName) {
        mAppName = appName;
    }

    public AppNameHolder getAppName() {
        return mAppName;
    }
}
