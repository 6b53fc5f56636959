/*
 * Runs a scan of the devices on the current Wi-Fi and hands its results to a
 * SecurityContract.Listener. Every call to loadSecurityData builds a new TaskManager around a
 * single WifiDeviceScanTask with id 1 and starts it. Partial updates and the final result both
 * deliver the device list and its timestamp.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import java.util.ArrayList;
import java.util.List;

import speedtest.networksecurity.internetspeedbooster.checks.CheckResult;
import speedtest.networksecurity.internetspeedbooster.checks.DeviceInfo;
import speedtest.networksecurity.internetspeedbooster.checks.NetworkCheck;
import speedtest.networksecurity.internetspeedbooster.checks.TaskListener;
import speedtest.networksecurity.internetspeedbooster.checks.TaskManager;
import speedtest.networksecurity.internetspeedbooster.checks.WifiDeviceScanTask;

public class SecurityPresenter {
    /**
     * Called straight from the TaskManager callbacks with no thread switch here, so the listener
     * must move UI work to the UI thread itself.
     */
    private SecurityContract.Listener listener;

    public SecurityPresenter(SecurityContract.Listener listener) {
        this.listener = listener;
    }

    public void loadSecurityData() {
        List<NetworkCheck> checks = new ArrayList<NetworkCheck>();
        // Id 1 is the id the callbacks below test for; results for any other id are ignored.
        checks.add(new WifiDeviceScanTask(1));
        TaskManager taskManager = new TaskManager(checks, new TaskListener() {
            @Override
            public void onTaskStarted(int taskId) {

            }

            @Override
            public void onTaskCancelled(int taskId) {

            }

            @Override
            public void onTaskUpdated(int taskId, CheckResult result) {
                if (taskId == 1) {
                    // result.value is cast unchecked to a device list, and the devices are sent
                    // before the timestamp.
                    List<DeviceInfo> devices = (List<DeviceInfo>) result.value;
                    listener.onDevicesLoaded(devices);
                    listener.onTimeLoaded(result.timestamp);
                }
            }

            @Override
            public void onTaskCompleted(int taskId, CheckResult result) {
                if (taskId == 1) {
                    List<DeviceInfo> devices = (List<DeviceInfo>) result.value;
                    listener.onDevicesLoaded(devices);
                    listener.onTimeLoaded(result.timestamp);
                }
            }
        });

        // Each call starts a separate scan; earlier TaskManagers are neither kept nor stopped
        // here.
        taskManager.start();
    }
}
