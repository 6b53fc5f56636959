// Stand-in for the maker's base library app-name model: resolves a package's label.
package com.dianxinos.base.app.running.info.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dianxinos.base.ServiceLocator;
import com.dianxinos.base.app.running.info.api.AppNameService;

public class AppNameHolder implements AppNameService {
    private String mPackageName;
    private String mName;

    public AppNameHolder() {
    }

    /** Sets the package and resolves its label; the label is the package name when not found. */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
        mName = packageName;
        Context context = ServiceLocator.getContext();
        if (context == null || packageName == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            if (label != null) {
                mName = label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The name stays the package name.
        }
    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String getName() {
        return mName;
    }
}
