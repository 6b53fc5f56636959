/*
 * Guesses what kind of device is on the local network from its vendor string, host name and
 * NetBIOS name and domain, and turns the resulting integer type into a display name and icon.
 * classifyDevice checks four static vendor tables by the vendor's lowercased first word.
 * getDeviceName and getDeviceIcon map the type to resources. getDeviceInfo combines them,
 * preferring a name stored per MAC by saveDeviceName in the private "wifi_devices" preferences.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.booster.networkbooster.R;

import java.util.HashMap;
import java.util.Map;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;

/**
 * Type codes: 0 other, 1 the user's own device, 2 Mac, 3 iPhone or iPad, 4 Windows PC, 5 Android,
 * 6 router, 7 gateway.
 */
public final class DeviceUtils {
    /**
     * Keys and values are identical; only containsKey is used, so each map works as a set.
     */
    public static Map<String, String> MOBILE_VENDORS;
    public static Map<String, String> ROUTER_VENDORS;
    public static Map<String, String> GATEWAY_VENDORS;
    public static Map<String, String> PC_VENDORS;

    static {
        //手机
        DeviceUtils.MOBILE_VENDORS = new HashMap<String, String>() {
            {
                put("samsung", "samsung");
                put("xiaomi", "xiaomi");
                put("lenovo", "lenovo");
                put("meizu", "meizu");
                put("htc", "htc");
                put("huawei", "huawei");
                put("zte", "zte");
                put("vivo", "vivo");
                put("oppo", "oppo");
                put("lg", "lg");
                put("sony", "sony");
                put("oneplus", "oneplus");
                put("smartisan", "smartisan");
            }
        };
        //路由设备
        DeviceUtils.ROUTER_VENDORS = new HashMap<String, String>() {
            {
                // Also holds apple and asus: the exact "Apple" test runs first, and asus is a PC
                // vendor too, so branch order in classifyDevice decides which table applies.
                put("cisco", "cisco");
                put("netgear", "netgear");
                put("alcatel-lucent", "alcatel-lucent");
                put("apple", "apple");
                put("avaya", "avaya");
                put("juniper", "juniper");
                put("3com", "3com");
                put("buffalo", "buffalo");
                put("d-link", "d-link");
                put("asus", "asus");
                put("ZyXEL", "ZyXEL");
                put("draytek", "draytek");
                put(" netis", "netis");
                put("eci", "eci");
                put("wav-link", "wav-link");
                put("sercomm", "sercomm");
                put("star-net", "star-net");
                put("tp-link", "tp-link");
                put("tenda", "tenda");
                put("netcore", "netcore");
                put("mercury", "mercury");
                put("h3c", "h3c");
                put("ericsson", "ericsson");
                put("Nokia Siemens Networks", "Nokia Siemens Networks");
            }
        };
        //可能是路由
        DeviceUtils.GATEWAY_VENDORS = new HashMap<String, String>() {
            {
                // These count as routers only when a NetBIOS domain is present; huawei with no
                // domain falls through to the phone list and becomes 5.
                put("zte", "zte");
                put("huawei", "huawei");
                put("xiaomi", "xiaomi");
            }
        };
        //PC设备
        DeviceUtils.PC_VENDORS = new HashMap<String, String>() {
            {
                put("dell", "dell");
                put("giga", "giga");
                put("giga-byte", "giga-byte");
                put("asus", "asus");
                put("asustek", "asustek");
                put("microsoft", "microsoft");
            }
        };
    }

    /**
     * First match wins, top to bottom: host name "My Device", vendor "Apple", router or gateway
     * vendor, vendor starting "Android", PC hints, then Android host name or phone vendor. With no
     * vendor, only NetBIOS and host-name hints remain. Vendor words are lowercased, e.g. "TP-LINK
     * TECHNOLOGIES" becomes "tp-link".
     */
    public static int classifyDevice(DeviceInfo deviceInfo) {
        int type;

        if ("My Device".equals(deviceInfo.hostName)) {
            type = 1;
        } else {
            if (deviceInfo.vendor != null) {
                // Case-sensitive; an Apple device with any NetBIOS name is taken as a Mac,
                // otherwise as an iPhone or iPad.
                if (deviceInfo.vendor.equals("Apple")) {
                    if (deviceInfo.netbiosName != null) {
                        //macbook
                        type = 2;
                    } else {
                        //iphone or ipad
                        type = 3;
                    }
                } else if ((ROUTER_VENDORS.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase()) && deviceInfo.netbiosDomain == null)
                        || (GATEWAY_VENDORS.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase()) && deviceInfo.netbiosDomain != null)) {
                    //router
                    type = 6;
                } else if (deviceInfo.vendor.startsWith("Android")) {
                    //unknown Android device
                    type = 5;
                } else {
                    // Any one hint marks a PC. Example: vendor "ASUSTek ..." with a NetBIOS domain
                    // skips the router branch, because asus is not a gateway vendor, and lands
                    // here as 4; with no domain it is 6.
                    if (PC_VENDORS.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase())
                            || (deviceInfo.netbiosName != null && deviceInfo.netbiosName.toLowerCase().endsWith("pc"))
                            || (deviceInfo.netbiosDomain != null && deviceInfo.netbiosDomain.toLowerCase().equals("workgroup"))) {
                        // Windows设备无法分清是手机还是电脑
                        type = 4;
                    } else {
                        if ((deviceInfo.hostName != null && deviceInfo.hostName.toLowerCase().startsWith("android"))
                                || MOBILE_VENDORS.containsKey(deviceInfo.vendor.split(" ")[0].toLowerCase())) {
                            //maybe Android device
                            type = 5;
                        } else {
                            //other
                            type = 0;
                        }
                    }
                }
            } else if ((deviceInfo.netbiosName != null && deviceInfo.netbiosName.toLowerCase().endsWith("pc"))
                    || (deviceInfo.netbiosDomain != null && deviceInfo.netbiosDomain.toLowerCase().equals("workgroup"))) {
                //Windows PC或者开启了NetBois的手机
                type = 4;
            } else if (deviceInfo.hostName != null && deviceInfo.hostName.toLowerCase().startsWith("android")) {
                //一些手机没有NetBois信息, 但主机名命名规则为Android*
                type = 5;
            } else {
                //other
                type = 0;
            }
        }

        return type;
    }

    /**
     * Unknown codes, 0 included, get the generic name; the text comes from the app's resources, so
     * it follows the device locale.
     */
    public static String getDeviceName(int deviceType) {
        int name_rid;
        switch (deviceType) {
            case 1:
                name_rid = R.string.device_me;
                break;
            case 2:
                name_rid = R.string.device_macbook;
                break;
            case 3:
                name_rid = R.string.device_iphone;
                break;
            case 5:
                name_rid = R.string.device_android;
                break;
            case 4:
                name_rid = R.string.device_windows;
                break;
            case 6:
                name_rid = R.string.device_route;
                break;
            case 7:
                name_rid = R.string.device_gateway;
                break;
            default:
                name_rid = R.string.device_other;
                break;
        }

        return NetBoosterApp.getInstance().getResources().getString(name_rid);
    }

    /**
     * Returns a drawable resource id; 2 and 3 share the Apple icon, 6 and 7 the router icon.
     */
    public static int getDeviceIcon(int deviceType) {
        int icon_rid;

        switch (deviceType) {
            case 1:
                icon_rid = R.drawable.device_mine;
                break;
            case 5:
                icon_rid = R.drawable.device_android;
                break;
            case 4:
                icon_rid = R.drawable.device_pc;
                break;
            case 6:
                icon_rid = R.drawable.device_router;
                break;
            case 7:
                icon_rid = R.drawable.device_router;
                break;
            case 2:
            case 3:
                icon_rid = R.drawable.device_apple;
                break;
            default:
                icon_rid = R.drawable.device_unknown;
                break;
        }

        return icon_rid;
    }

    /**
     * Returns {display name String, boxed icon id}. A stored name wins unless missing or empty;
     * the icon always follows the classified type, so renaming never changes it.
     */
    public static Object[] getDeviceInfo(DeviceInfo deviceInfo) {
        int type = classifyDevice(deviceInfo);
        SharedPreferences preferences = NetBoosterApp.getInstance().getSharedPreferences("wifi_devices", Context.MODE_PRIVATE);
        String name = preferences.getString(deviceInfo.mac, null);
        return new Object[]{TextUtils.isEmpty(name) ? getDeviceName(type) : name, getDeviceIcon(type)};
    }

    /**
     * commit writes synchronously on the calling thread and its result is ignored; saving an empty
     * name makes getDeviceInfo fall back to the type name.
     */
    public static void saveDeviceName(String mac, String name) {
        SharedPreferences preferences = NetBoosterApp.getInstance().getSharedPreferences("wifi_devices", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(mac, name);
        editor.commit();
    }
}
