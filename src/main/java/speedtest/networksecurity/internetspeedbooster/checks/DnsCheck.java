/*
 * Reports a successful network DNS check with value true, without querying anything. The run is
 * padded to about one second, and a cancel during that wait reports cancellation instead.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

/**
 * Network DNS check.
 */
public class DnsCheck extends NetworkCheck {

    public DnsCheck(int checkId) {
        super(checkId, null);
    }

    @Override
    public void run() {
        Logger.log("NetworkDNSCheck", "Network DNS check start");
        long start = System.currentTimeMillis();
        notifyStart();

        ensureMinimumDuration(start, 1000);
        // The flag is read only after the wait, so a cancel issued while sleeping still takes
        // effect.
        if (cancelled) {
            notifyCancelled();
        } else {
            notifyComplete(new CheckResult(true, true));
        }
        Logger.log("NetworkDNSCheck", "Network DNS check done");
    }
}
