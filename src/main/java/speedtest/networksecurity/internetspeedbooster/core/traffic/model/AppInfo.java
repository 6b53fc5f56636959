/*
 * Describes what the boost list needs from each app that used the network: a selection flag, the
 * action that stops it, and its icon, name and received and sent byte counts.
 */
package speedtest.networksecurity.internetspeedbooster.core.traffic.model;

import android.graphics.drawable.Drawable;

/**
 * An app using the network, as listed on the boost tab.
 */
public interface AppInfo {

    boolean isSelected();

    void setSelected(boolean selected);

    /**
     * Stops the app's background processes.
     */
    void boost();

    /**
     * Null when the app has no icon to show.
     */
    Drawable getIcon();

    String getName();

    long getRxBytes();

    long getTxBytes();
}
