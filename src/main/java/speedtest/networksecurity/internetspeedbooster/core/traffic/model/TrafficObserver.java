/*
 * Callback signalled once app traffic data has finished loading.
 */
package speedtest.networksecurity.internetspeedbooster.core.traffic.model;

public interface TrafficObserver {

    void onTrafficLoaded();
}
