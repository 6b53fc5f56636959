/*
 * Logs the action of every broadcast it receives and does nothing else, so registering it has no
 * effect beyond the log line.
 */
package speedtest.networksecurity.internetspeedbooster.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

public class PhoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("PhoneReceiver", "Action: " + intent.getAction());
    }
}
