/*
 * Declares the callbacks through which security scan results, a timestamp and a found device list,
 * reach the screen.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import java.util.List;

import speedtest.networksecurity.internetspeedbooster.checks.DeviceInfo;

interface SecurityContract {
    interface Listener {
        void onTimeLoaded(long time);

        void onDevicesLoaded(List<DeviceInfo> devices);
    }
}
