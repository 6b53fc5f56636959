/*
 * Extends RunningAppItem with the AppInfo view used by the boost list. Byte counts are set by
 * whoever loads traffic, and a selection flag sits behind two setters. boost, getIcon and getName
 * all key on getPackageName(). boost and getIcon also reach the system through
 * AppRuntime.getContext(), so they need AppRuntime.init to have run.
 */
package speedtest.networksecurity.internetspeedbooster.netusage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.dianxinos.base.app.running.info.api.AppNameService;
import com.dianxinos.base.app.running.info.model.RunningAppItem;

import speedtest.networksecurity.internetspeedbooster.core.AppRuntime;
import speedtest.networksecurity.internetspeedbooster.core.traffic.model.AppInfo;

/**
 * A running app with its traffic counts and its selection on the boost list.
 */
public class TrafficAppItem extends RunningAppItem implements AppInfo {
    private long txBytes;
    private long rxBytes;
    /**
     * A single flag behind both setChecked and setSelected, so either setter changes what
     * isSelected returns.
     */
    private boolean selected;

    public TrafficAppItem() {
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    @Override
    public long getTxBytes() {
        return txBytes;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    @Override
    public long getRxBytes() {
        return rxBytes;
    }

    /**
     * Same flag as setSelected.
     */
    public void setChecked(boolean checked) {
        selected = checked;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void boost() {
        // killBackgroundProcesses ends only the package's background processes, so an app in the
        // foreground keeps running. It requires the KILL_BACKGROUND_PROCESSES permission.
        Context ctx = AppRuntime.getContext();
        ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE))
                .killBackgroundProcesses(getPackageName());
    }

    @Override
    public Drawable getIcon() {
        try {
            return AppRuntime.getContext().getPackageManager().getApplicationIcon(getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled or unknown package gives null, which AppInfo allows for an app with
            // no icon.
            return null;
        }
    }

    /**
     * The label resolved by the app name holder, or the package name when there is none.
     */
    @Override
    public String getName() {
        AppNameService appName = getAppName();
        String name = appName == null ? null : appName.getName();
        // Falls back to the package name when there is no name holder, or when its label is null,
        // so a list row never shows null.
        return name == null ? getPackageName() : name;
    }
}
