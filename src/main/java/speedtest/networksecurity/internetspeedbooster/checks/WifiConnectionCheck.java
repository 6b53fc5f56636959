/*
 * Decides whether the current connection can reach the internet by probing three fixed URLs in
 * parallel on the shared TaskExecutor and polling their futures every 200 ms. The first probe
 * returning true ends the check with value true and cancels the rest. If every probe finishes
 * false, the value is false. After 50 polls, about ten seconds, the check ends with false unless
 * it was cancelled.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

/**
 * Checks whether the test URLs can be reached through the current connection.
 */
public class WifiConnectionCheck extends NetworkCheck {

    private static final String[] testUrls = {
            "http://speedrank.example/overseathird/getspeedrank?",
            "http://speedtest.newark.linode.com/100MB-newark.bin",
            "http://sandbox.example:8124/overseathird/getspeedrank?"
    };

    public WifiConnectionCheck(int checkId) {
        this(checkId, null);
    }

    public WifiConnectionCheck(int checkId, TaskListener listener) {
        super(checkId, listener);
    }

    @Override
    public void run() {
        Logger.log("WiFiConnectionCheck", "Network connection check start");
        notifyStart();
        List<FutureTask> reachingSet = new ArrayList<FutureTask>();
        for (String url : testUrls) {
            FutureTask task = new FutureTask(new UrlProbe(url));
            com.renlefen.screensaver.task.TaskExecutor.getInstance().execute(task);
            reachingSet.add(task);
        }


        // cancelled is tested before each sleep, so a cancel is noticed within about one poll
        // interval.
        for (int i = 0; !cancelled && i < 50; i++) {
            try {
                Thread.sleep(200);

                int state = pollResults(reachingSet);
                if (state == 1) {
                    Logger.log("WiFiConnectionCheck", "At least one reached");
                    // Interrupts probes still running, as their answers no longer matter.
                    cancelPending(reachingSet);
                    notifyComplete(new CheckResult(true,true));
                    return;
                } else if (state == 2) {
                    Logger.log("WiFiConnectionCheck", "All not reached");
                    notifyComplete(new CheckResult(true,false));
                    return;
                } else {
                    Logger.log("WiFiConnectionCheck", "Wait and check...");
                    // Every done probe returned false, since a true one would have ended the
                    // check, so dropping them leaves later polls only the pending ones; if the
                    // list empties, the next poll returns 2.
                    removeCompleted(reachingSet);
                }
            } catch (InterruptedException e) {
                // An interrupted sleep is logged and polling continues.
                e.printStackTrace();
            }
        }

        if (cancelled) {
            notifyCancelled();
        } else {
            notifyComplete(new CheckResult(true,false));
        }

        Logger.log("WiFiConnectionCheck", "Network connection check done");
    }

    /**
     * @return 1 if at least one is reachable, 2 if all not reachable 3 if some not done
     */
    private int pollResults(List<FutureTask> reachingSet) {
        boolean notDone = false;
        for (FutureTask ft : reachingSet) {
            if (!ft.isDone()) {
                Logger.log("WiFiConnectionCheck", "executing...");
                notDone = true;
            } else {
                Logger.log("WiFiConnectionCheck", "done!");
                boolean success = false;
                try {
                    success = (Boolean) ft.get();
                    Logger.log("WiFiConnectionCheck", "reachable ? " + success);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                if (success) {
                    return 1;
                }
            }
        }
        return notDone ? 3 : 2;
    }

    private void removeCompleted(List<FutureTask> reachingSet) {
        for (int i = 0; i < reachingSet.size(); i++) {
            if (reachingSet.get(i).isDone()) {
                reachingSet.remove(i);
                // remove shifts the next element into index i, so stepping back re-checks it: [A
                // done, B done] removes A, then B at index 0.
                i--;
            }
        }
    }

    private void cancelPending(List<FutureTask> reachingSet) {
        for (FutureTask ft : reachingSet) {
            if (!ft.isDone()) {
                ft.cancel(true);
            }
        }
    }

    /**
     * Yields the Boolean from NetworkUtils.isUrlReachable, which pollResults unboxes by cast.
     */
    private static class UrlProbe implements Callable {
        private String url;

        UrlProbe(String url) {
            this.url = url;
        }

        @Override
        public Object call() throws Exception {
            return NetworkUtils.isUrlReachable(url);
        }
    }
}
