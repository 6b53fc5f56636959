/*
 * Starts app-wide background work by handing SpeedTestUtils.fetchRecommendUrl to the shared
 * TaskExecutor. init returns at once, and the recommended test URL is fetched later on the
 * executor's thread.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import com.renlefen.screensaver.task.TaskExecutor;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.speedtest.SpeedTestUtils;

public class CommonInitializer {

    /**
     * Fetches the speed test URL for the current operator in the background.
     */
    public static void init() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the caller's thread, so a slow network fetch never blocks start-up.
                SpeedTestUtils.fetchRecommendUrl(NetBoosterApp.getInstance());
            }
        });
    }
}
