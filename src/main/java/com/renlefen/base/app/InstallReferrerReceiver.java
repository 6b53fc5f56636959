/*
 * Forwards the referrer extra to the application. The cast needs the application class to extend
 * BaseApplication, and a broadcast without the extra passes null.
 */
package com.renlefen.base.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the store's install referrer to the application.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((BaseApplication) context.getApplicationContext())
                .onReferrerReceived(intent.getStringExtra("referrer"));
    }
}
