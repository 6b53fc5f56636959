/*
 * Exposes apps by position: refresh reloads them, and getAppCount and getApp read the result.
 */
package speedtest.networksecurity.internetspeedbooster.core.traffic.model;

/**
 * Source of the apps that used the network.
 */
public interface TrafficAppSource {

    void refresh();

    int getAppCount();

    AppInfo getApp(int index);
}
