/*
 * Static helpers the checks use to query the Android connectivity, Wi-Fi and telephony services,
 * probe a URL over HTTP, decide whether the joined Wi-Fi network has a security setting, read a
 * whole file and convert IPv4 ints. None of them keeps state, and each call queries the system
 * services again. The two int helpers work as a pair: toNetworkOrder reverses the byte order so
 * that masks and +1 steps work numerically, and intToIp prints the lowest byte first.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.booster.networkbooster.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

public class NetworkUtils {
    /**
     * Check whether the network is available
     * @param context Context
     * @return true or false
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and that case returns false.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return (info == null) ? false : info.isAvailable();
    }

    /**
     * Check whether the network is connected by wifi
     * @param context Context
     * @return return true or false
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Only the type of the active network is compared, and no active network gives false.
        return (info == null) ? false : (ConnectivityManager.TYPE_WIFI == info.getType());
    }

    /**
     * Get SSID which device is connect.
     * @param context Context
     * @return SSID
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = (info == null) ? null : info.getSSID();
        // Every double quote is removed, including the quotes getSSID puts around the name. A null
        // or empty SSID gives "", so callers never receive null.
        return TextUtils.isEmpty(ssid) ? "" : ssid.replace("\"", "");
    }

    /**
     * Get operator name of SIM.
     * @param context Context
     * @return Operator name
     */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = (tm == null) ? "" : tm.getSimOperatorName();
        // The trailing space lets callers put the name straight in front of a label. For example,
        // "Carrier" followed by the 4G label gives "Carrier " plus that label. With no operator
        // name, the label appears alone.
        return TextUtils.isEmpty(simOperator) ? "" : simOperator + " ";
    }

    /**
     * Get network type name.
     * @param context Context
     * @return Network Type name, like the WiFi SSID, 2G, etc.
     */
    public static String getNetworkTypeName(Context context) {
        int networkType = speedtest.networksecurity.internetspeedbooster.common.network.NetworkUtils.getNetworkType(context);
        String text;
        Resources res = context.getResources();
        // Codes from common.network.NetworkUtils are 1 Wi-Fi, 2 2G, 3 3G and 5 4G. Any other
        // value maps to the unknown label.
        switch (networkType) {
            case 1:
                // Wi-Fi shows only the SSID, which may be the empty string.
                text = getWifiSsid(context);
                break;

            case 3:
                text = getSimOperator(context) + res.getString(R.string.network_type_3g);
                break;

            case 2:
                text = getSimOperator(context) + res.getString(R.string.network_type_2g);
                break;

            case 5:
                text = getSimOperator(context) + res.getString(R.string.network_type_4g);
                break;

            default:
                text = res.getString(R.string.network_type_unknown);
                break;
        }

        return text;
    }

    public static String getWifiBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Gives null when there is no connection info. WifiDeviceScanTask stores this value on its
        // results.
        return (info == null) ? null : info.getBSSID();
    }

    public static String getNetworkTypeString(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (connectivity == null) ? null : connectivity.getActiveNetworkInfo();
        String id;
        // A missing service and the lack of an active network both give "none".
        if (connectivity == null || info == null) {
            id = "none";
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    id = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    id = "data";
                    break;
                // Any type other than Wi-Fi or mobile also gives "none".
                default:
                    id = "none";
                    break;
            }
        }
        return id;
    }

    /**
     * Get target URL is reachable or not.
     * @param url Target URL
     * @return True ro false
     */
    public static boolean isUrlReachable(String url) {
        // Only an HTTP 200 response counts as reachable. Any other status or any caught exception
        // leaves the result false.
        boolean isReachable = false;
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");
            // Connecting may take at most 2 s.
            conn.setConnectTimeout(2000);
            // WifiConnectionCheck waits about 10 s for the probes, so an answer is not awaited
            // longer.
            conn.setReadTimeout(10000);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                isReachable = true;
            }

            Logger.d("", "isReachable " + isReachable + ": " + url);
        } catch (ProtocolException e) {
            e.printStackTrace();
            Logger.d("", "isReachable false: " + url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.d("", "isReachable false: " + url);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d("", "isReachable false: " + url);
        } finally {
            // The connection is released in finally, whether the probe succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return isReachable;
    }

    /**
     * Check the wifi which device is connect is configured security.
     * @param context Context
     * @return True or false
     */
    public static boolean isCurrentWifiSecured(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();

        String tempSsid = info.getSSID();
        // The SSID is unquoted the same way as in getWifiSsid, so it can be compared with
        // config.SSID.
        String currentSsid = TextUtils.isEmpty(tempSsid) ? "" : tempSsid.replace("\"", "");
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        boolean isSecured = false;
        // A null or empty list of configured networks leaves the result false.
        if (configs != null && !configs.isEmpty()) {
            for (WifiConfiguration config : configs) {
                String ssid = config.SSID;
                ssid = TextUtils.isEmpty(ssid) ? "" : ssid.replace("\"", "");
                // Both the SSID and the network id must match, so a configuration with the same
                // name but another id is skipped. The first match decides the result, and finding
                // no match gives false.
                if (currentSsid.equals(ssid) && info.getNetworkId() == config.networkId) {
                    // Every type other than open (WEP, WPA-PSK or enterprise) counts as secured.
                    isSecured = getSecurityType(config) != 0;
                    break;
                }
            }
        }
        return isSecured;
    }

    /**
     * Security type of a configuration: 0 open, 1 WEP, 2 WPA-PSK, 3 WPA-EAP / IEEE 802.1X.
     */
    private static int getSecurityType(WifiConfiguration config) {
        int type;
        // The tests run in order, so a config that allows both WPA_PSK and WPA_EAP reports 2. WEP
        // is inferred only when no WPA key management is allowed and the first WEP key slot is
        // set.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            type = 2;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            type = 3;
        } else {
            type = 0;
            if (config.wepKeys[0] != null) {
                type = 1;
            }
        }
        return type;
    }

    public static byte[] readFileBytes(String path) throws IOException {
        // Reads the whole file into memory in 4 KB chunks until read returns -1. This is used for
        // /proc/net/arp, whose size is not known in advance.
        ByteArrayOutputStream output = new ByteArrayOutputStream(4096);
        FileInputStream input = new FileInputStream(path);
        byte[] buffer = new byte[4096];
        int bytesRead;

        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        input.close();

        byte[] data = output.toByteArray();
        output.close();
        return data;
    }

    public static String intToIp(int ip) {
        return String.format("%d.%d.%d.%d", (ip & 0xFF), (ip >> 8 & 0xFF), (ip >> 16 & 0xFF), (ip >> 24 & 0xFF));
    }

    public static int toNetworkOrder(int i) {
        // Reverses the four bytes, so 0x0101A8C0 becomes 0xC0A80101. The top byte of the result
        // may make it negative. Because the parts do not overlap, adding them equals a bitwise OR,
        // and masking i >> 24 with 0xFF removes the sign extension.
        return ((i & 0xFF) << 24) + (((i >> 8) & 0xFF) << 16)
                + (((i >> 16) & 0xFF) << 8) + (i >> 24 & 0xFF);
    }
}
