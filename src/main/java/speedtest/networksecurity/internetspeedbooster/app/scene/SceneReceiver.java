/*
 * Handles two kinds of broadcast. The periodic action walks SceneRegistry's scenes. Each scene not
 * yet marked shown, and whose network check passes, gets its notification posted and then its
 * shown flag set. Any other action that carries the cancel extra is looked up as a scene action,
 * and that scene's notification is cancelled.
 */
package speedtest.networksecurity.internetspeedbooster.app.scene;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.booster.networkbooster.R;
import com.duapps.resultcard.EntranceType;

import speedtest.networksecurity.internetspeedbooster.app.MainActivity;

/**
 * On the hourly broadcast, shows each scene's notification that is not showing yet and whose
 * network is there. A scene action with "real_intent" = "cancel_notification" removes that
 * scene's notification.
 */
public class SceneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.booster.networkbooster.period.action".equals(action)) {
            for (SceneRegistry.Scene scene : SceneRegistry.getScenes()) {
                if (!scene.isShown(context) && scene.isNetworkReady(context)) {
                    showNotification(context, scene);
                    // The flag is set only after posting, so a scene whose network check fails is
                    // tried again on the next broadcast.
                    scene.setShown(context, true);
                }
            }
        } else if ("cancel_notification".equals(intent.getStringExtra("real_intent"))) {
            // An unknown or null action finds no scene and does nothing.
            SceneRegistry.Scene scene = SceneRegistry.find(action);
            if (scene != null) {
                getNotificationManager(context).cancel(scene.notificationId);
            }
        }
    }

    private void showNotification(Context context, SceneRegistry.Scene scene) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity, clearing the activities
        // above it, and delivers the intent to it instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("scene.sceneitem.entrancetype", EntranceType.OUTER_SCENE.name());
        intent.putExtra("NetworkMonitorScene", scene.networkMonitor);
        // The request code is the notification id (1001 or 1002), so each scene keeps its own
        // PendingIntent. Both intents differ only in extras, so with one shared code the later
        // FLAG_UPDATE_CURRENT would overwrite the other scene's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, scene.notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, SceneInitializer.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(scene.titleId))
                .setContentText(context.getString(scene.contentId))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        getNotificationManager(context).notify(scene.notificationId, builder.build());
    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
