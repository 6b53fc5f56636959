/*
 * Static registry of the scene definitions that SceneReceiver reads. init fills the list, and
 * getScenes and find read it. Each Scene keeps its broadcast action, notification id and text
 * resources. Its networkMonitor flag picks both its shown flag in AppSettings and its network
 * check. Until init runs, the list is empty and the receiver finds nothing to show or cancel.
 */
package speedtest.networksecurity.internetspeedbooster.app.scene;

import android.content.Context;

import com.booster.networkbooster.R;

import java.util.ArrayList;
import java.util.List;

import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.checks.NetworkUtils;

/**
 * The two scenes the hourly broadcast may announce: the network monitor, which opens the Security
 * tab, and the network booster, which opens the Boost tab.
 */
public class SceneRegistry {

    /**
     * Not synchronized. getScenes returns this same list, so callers see any later init.
     */
    private static final List<Scene> scenes = new ArrayList<Scene>();

    public static void init() {
        // Clearing first means a second init leaves two scenes, not four.
        scenes.clear();
        scenes.add(new Scene("network_monitor_scene", 1001, R.string.scene_monitor_title,
                R.string.scene_monitor_content, true));
        scenes.add(new Scene("network_booster_scene", 1002, R.string.scene_booster_title,
                R.string.scene_booster_content, false));
    }

    static List<Scene> getScenes() {
        return scenes;
    }

    /**
     * Linear search by action. It returns null when nothing matches, including for a null action.
     */
    static Scene find(String action) {
        for (Scene scene : scenes) {
            if (scene.action.equals(action)) {
                return scene;
            }
        }
        return null;
    }

    static class Scene {
        final String action;
        final int notificationId;
        final int titleId;
        final int contentId;
        /**
         * True for the network monitor scene. It travels as the "NetworkMonitorScene" extra.
         */
        final boolean networkMonitor;

        Scene(String action, int notificationId, int titleId, int contentId, boolean networkMonitor) {
            this.action = action;
            this.notificationId = notificationId;
            this.titleId = titleId;
            this.contentId = contentId;
            this.networkMonitor = networkMonitor;
        }

        /**
         * Only networkMonitor picks the flag, so scenes with the same value share one flag.
         */
        boolean isShown(Context context) {
            return networkMonitor ? AppSettings.isNetworkMonitorNotificationShown(context)
                    : AppSettings.isNetworkBoosterNotificationShown(context);
        }

        void setShown(Context context, boolean shown) {
            if (networkMonitor) {
                AppSettings.setNetworkMonitorNotificationShown(context, shown);
            } else {
                AppSettings.setNetworkBoosterNotificationShown(context, shown);
            }
        }

        /**
         * The monitor needs Wi-Fi; the booster any network.
         */
        boolean isNetworkReady(Context context) {
            return networkMonitor ? NetworkUtils.isWifiConnected(context)
                    : NetworkUtils.isNetworkAvailable(context);
        }
    }
}
