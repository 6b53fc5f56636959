/*
 * Runs a network signal check that measures nothing: it reports its start, calls
 * ensureMinimumDuration with the start time and 1000 ms, then reports cancellation if one was
 * requested, otherwise completion with a CheckResult built from (true, true).
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

public class NetworkSignalCheckTask extends NetworkCheck {

    public NetworkSignalCheckTask(int id) {
        super(id, null);
    }

    @Override
    public void run() {
        Logger.d("NetworkSignalCheck", "Network signal check start");
        long begin = System.currentTimeMillis();

        notifyStart();

        ensureMinimumDuration(begin, 1000);
        // cancelled is read only after the wait, so a cancel that arrives during the wait is still
        // reported as a cancellation rather than a result.
        if (cancelled) {
            notifyCancelled();
        } else {
            notifyComplete(new CheckResult(true, true));
        }
        Logger.d("NetworkSignalCheck", "Network signal check done");
    }
}
