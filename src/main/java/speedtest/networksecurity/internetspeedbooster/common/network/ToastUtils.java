/*
 * Shows a string resource as a Toast. Toast.makeText needs a thread with a Looper, normally the
 * main thread.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
