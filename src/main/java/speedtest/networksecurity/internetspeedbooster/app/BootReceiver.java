/*
 * Receives the broadcasts it is registered for and only logs each intent's action; it starts no
 * work and keeps no state.
 */
package speedtest.networksecurity.internetspeedbooster.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

/**
 * 开机广播接收器
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("BootReceiver", "Action: "+intent.getAction());
    }
}
