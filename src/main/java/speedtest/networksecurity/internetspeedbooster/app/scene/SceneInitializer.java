/*
 * Registers the notification channel that SceneReceiver's scene notifications post to, on Android
 * 8 and later.
 */
package speedtest.networksecurity.internetspeedbooster.app.scene;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.booster.networkbooster.R;

public class SceneInitializer {
    /**
     * Package-private so that SceneReceiver builds its notifications on the same id.
     */
    static final String CHANNEL_ID = "network_scene";

    /**
     * Creates the channel the scene notifications post to. Channels exist from Android 8.
     */
    public static void init(Context context) {
        // The guard keeps older devices from loading NotificationChannel. Calling again with the
        // same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.scene_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
    }
}
