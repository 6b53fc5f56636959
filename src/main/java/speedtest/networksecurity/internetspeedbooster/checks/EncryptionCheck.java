/*
 * Reports whether the currently connected WiFi is secured, as a Boolean result value from
 * NetworkUtils.isCurrentWifiSecured. The run is padded to at least one second, and a cancel during
 * it reports cancellation instead of the result.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

/**
 * Checks the WiFi encryption of connected network.
 */
public class EncryptionCheck extends NetworkCheck {

    public EncryptionCheck(int checkId) {
        this(checkId, null);
    }

    public EncryptionCheck(int checkId, TaskListener listener) {
        super(checkId, listener);
    }

    @Override
    public void run() {
        Logger.log("NetworkEncryptionCheck", "WiFi encryption check start");
        long start = System.currentTimeMillis();
        notifyStart();
        // The query runs before the padding, so its time counts toward the second: a 300 ms query
        // leaves a 700 ms sleep.
        boolean encrypted = NetworkUtils.isCurrentWifiSecured(NetBoosterApp.getInstance());
        Logger.log("NetworkEncryptionCheck", "Is current wifi encrypted: " + encrypted);
        ensureMinimumDuration(start, 1000);
        if (cancelled) {
            notifyCancelled();
        } else {
            notifyComplete(new CheckResult(true, encrypted));
        }
        Logger.log("NetworkEncryptionCheck", "WiFi encryption check done");
    }
}
