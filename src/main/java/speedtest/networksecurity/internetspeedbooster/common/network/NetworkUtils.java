/*
 * Network helpers for the HTTP code. getNetworkType classifies the active connection into a small
 * integer code. openConnection opens an HttpURLConnection that goes through the system HTTP proxy
 * only when the device is on mobile data. The ConnectivityManager is fetched once and cached in a
 * static field. ProxyHelper reads the proxy host and port with a different platform call depending
 * on the API level.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class NetworkUtils {

    /**
     * Taken from the first context passed in and reused for every later call, whatever context
     * those calls supply.
     */
    private static ConnectivityManager connectivityManager;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Returns -1 with no manager or no active network, and 1 for Wi-Fi, WiMAX or Ethernet. It
     * returns 3 for the listed 3G subtypes, 5 for LTE, and 2 for other mobile subtypes and most
     * remaining connection types.
     */
    public static int getNetworkType(Context context) {
        int type = -1;
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                int network_type = info.getType();
                int subtype = info.getSubtype();

                if (network_type == ConnectivityManager.TYPE_WIFI
                        || network_type == ConnectivityManager.TYPE_WIMAX
                        || network_type == ConnectivityManager.TYPE_ETHERNET) {
                    type = 1;
                } else if ((network_type == ConnectivityManager.TYPE_MOBILE)
                        || (network_type == ConnectivityManager.TYPE_BLUETOOTH)
                        && (subtype > 0)) {
                    // Reached for TYPE_MOBILE with any subtype, because && binds tighter than ||,
                    // but for Bluetooth only when subtype is above 0. A mobile network with
                    // subtype 0 hits default and gives 2.
                    switch (subtype) {
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            type = 3;//3G
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = 5;//4G or LTE
                            break;
                        default:
                            type = 2;
                            break;
                    }
                } else if (network_type != ConnectivityManager.TYPE_MOBILE_MMS
                        && network_type != ConnectivityManager.TYPE_BLUETOOTH) {
                    // Set for every remaining type except MMS and Bluetooth with subtype 0, which
                    // keep -1.
                    type = 2;
                }


            }
        }
        return type;
    }

    /**
     * Open connection with proxy setting
     *
     * @param context
     * @param url
     * @return
     */
    public static HttpURLConnection openConnection(Context context, String url) throws IOException {
        // A proxy is looked up only when the active network is mobile.
        boolean isMobile = isMobileConnected(context);
        // Off mobile data these stay null and -1, so the direct connection below is used.
        String proxyHost = null;
        int proxyPort = -1;
        if (isMobile) {
            proxyHost = ProxyHelper.getProxyHost(context, url);
            proxyPort = ProxyHelper.getProxyPort(context, url);
        }
        // Both values are required. A host without a port, or a port without a host, falls back to
        // a direct connection.
        if (proxyHost != null && proxyPort != -1) {
            try {
                Proxy proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyHost, proxyPort));
                return (HttpURLConnection) new URL(url).openConnection(proxy);
            } catch (IllegalArgumentException e) {
                // InetSocketAddress rejects a port outside 0 to 65535. The failure is logged and
                // the direct connection below is used instead.
                Logger.debug("CommonNetworkUtils", "Unexpected exception: ", e);
            }
        }

        return (HttpURLConnection) new URL(url).openConnection();
    }

    // 只在移动网络下使用代理
    private static boolean isMobileConnected(Context context) {
        boolean isMobile = false;
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Only TYPE_MOBILE counts; TYPE_MOBILE_MMS and every other type give false.
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobile = true;
            }
        }
        return isMobile;
    }

    public static class ProxyHelper {
        /**
         * Looked up once by reflection when the class loads, and null where the method does not
         * exist.
         */
        private static Method getProxyMethod;

        static {
            Method m;
            try {
                m = android.net.Proxy.class.getMethod("getProxy",
                        Context.class, String.class);
            } catch (NoSuchMethodException e) {
                m = null;
            }
            getProxyMethod = m;
        }

        public static String getProxyHost(Context context, String url) {
            String host = null;
            // Below API 16 the proxy for the context is read, and from 17 up the default proxy. At
            // exactly 16 the reflected getProxy is called with the URL. If that call fails or
            // returns no proxy, host stays null.
            if (Build.VERSION.SDK_INT < 16) {
                host = android.net.Proxy.getHost(context);
            } else if (Build.VERSION.SDK_INT >= 17) {
                host = android.net.Proxy.getDefaultHost();
            } else if (getProxyMethod != null) {
                try {
                    Proxy proxy = (Proxy) getProxyMethod.invoke(null, context, url);
                    if (proxy != null && proxy != Proxy.NO_PROXY) {
                        InetSocketAddress address = (InetSocketAddress) proxy.address();
                        host = address.getHostName();
                    }
                } catch (IllegalAccessException ignored) {
                } catch (InvocationTargetException ignored) {
                }
            }

            return host;
        }

        /**
         * -1 means no proxy port, which openConnection checks for.
         */
        public static int getProxyPort(Context context, String url) {
            // Uses the same three API-level branches as getProxyHost but invokes getProxy
            // separately, so host and port come from two different calls.
            int port = -1;
            if (Build.VERSION.SDK_INT < 16) {
                port = android.net.Proxy.getPort(context);
            } else if (Build.VERSION.SDK_INT >= 17) {
                port = android.net.Proxy.getDefaultPort();
            } else if (getProxyMethod != null) {
                try {
                    Proxy proxy = (Proxy) getProxyMethod.invoke(null, context, url);
                    if (proxy != null && proxy != Proxy.NO_PROXY) {
                        InetSocketAddress address = (InetSocketAddress) proxy.address();
                        port = address.getPort();
                    }
                } catch (IllegalAccessException ignored) {
                } catch (InvocationTargetException ignored) {
                }
            }
            return port;
        }
    }

}
