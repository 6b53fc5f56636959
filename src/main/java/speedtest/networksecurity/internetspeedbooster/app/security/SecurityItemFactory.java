/*
 * Supplies the display names of eight security and speed items and builds the TaskManager of
 * checks for a scan. Each check's id equals the index of its name in getSecurityItemNames, so ids
 * 0 to 5 cover encryption through signal. Indexes 6 and 7 (download, upload) have no check here.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import android.content.Context;

import com.booster.networkbooster.R;

import java.util.ArrayList;
import java.util.List;

import speedtest.networksecurity.internetspeedbooster.checks.ArpCheck;
import speedtest.networksecurity.internetspeedbooster.checks.DnsCheck;
import speedtest.networksecurity.internetspeedbooster.checks.EncryptionCheck;
import speedtest.networksecurity.internetspeedbooster.checks.NetworkCheck;
import speedtest.networksecurity.internetspeedbooster.checks.NetworkSignalCheckTask;
import speedtest.networksecurity.internetspeedbooster.checks.NetworkSslCheckTask;
import speedtest.networksecurity.internetspeedbooster.checks.TaskManager;
import speedtest.networksecurity.internetspeedbooster.checks.WifiConnectionCheck;

public class SecurityItemFactory {
    public static String[] getSecurityItemNames(Context context) {
        // The index order must stay in step with the check ids used in createSecurityItems.
        String[] itemNames = new String[8];
        itemNames[0] = context.getString(R.string.item_encryption);
        itemNames[1] = context.getString(R.string.item_connection);
        itemNames[2] = context.getString(R.string.item_dns);
        itemNames[3] = context.getString(R.string.item_ssl);
        itemNames[4] = context.getString(R.string.item_arp);
        itemNames[5] = context.getString(R.string.item_signal);
        itemNames[6] = context.getString(R.string.item_download);
        itemNames[7] = context.getString(R.string.item_upload);
        return itemNames;
    }

    /**
     * Without Wi-Fi, the encryption (0) and ARP (4) checks are left out. The remaining
     * checks keep their ids, so an id is not a list position.
     */
    public static TaskManager createSecurityItems(boolean wifiConnected) {
        List<NetworkCheck> checks = new ArrayList<NetworkCheck>();
        if (wifiConnected) {
            checks.add(new EncryptionCheck(0));
            checks.add(new WifiConnectionCheck(1));
            checks.add(new DnsCheck(2));
            checks.add(new NetworkSslCheckTask(3));
            checks.add(new ArpCheck(4));
            checks.add(new NetworkSignalCheckTask(5));
        } else {
            // Example: without Wi-Fi the list holds ids 1, 2, 3 and 5, so the SSL check (id 3)
            // sits at position 2.
            checks.add(new WifiConnectionCheck(1));
            checks.add(new DnsCheck(2));
            checks.add(new NetworkSslCheckTask(3));
            checks.add(new NetworkSignalCheckTask(5));
        }
        return new TaskManager(checks);
    }
}
