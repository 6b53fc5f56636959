/*
 * Helpers for the speed test. They read the SIM or network operator code, fetch a recommended test
 * URL for each operator and cache it in AppSettings, map NetworkUtils codes onto the speed test's
 * own scale, and return the fixed download file URL.
 */
package speedtest.networksecurity.internetspeedbooster.speedtest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.common.network.Logger;
import speedtest.networksecurity.internetspeedbooster.common.network.NetworkRequest;
import speedtest.networksecurity.internetspeedbooster.common.network.NetworkUtils;
import speedtest.networksecurity.internetspeedbooster.common.network.ResponseValidator;

public class SpeedTestUtils {


    /**
     * Falls back to the network operator when the SIM operator is empty.
     */
    public static String getOperator(Context context) {
        TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String operator = manager.getSimOperator();
        if(TextUtils.isEmpty(operator)) {
            operator = manager.getNetworkOperator();
        }
        return operator;
    }

    private static final String recommendUrl = "http://api.example/overseathird/gettesturl?";

    /**
     * Does nothing when a URL is already cached for this operator. Otherwise it requests one with
     * "op=" plus the code, and stores response.data only if the reply passes ResponseValidator.
     * Any exception from the request, parsing or a missing key is printed and leaves the cache
     * empty, so the next call tries again.
     */
    public static void fetchRecommendUrl(Context context) {
        String operator = getOperator(context);
        if(TextUtils.isEmpty(AppSettings.getRecommendUrl(
                NetBoosterApp.getInstance(), operator))) {
            try {
                String responseData = NetworkRequest.request(
                        context, recommendUrl, "op="+operator);
                JSONObject jsonObject = new JSONObject(responseData);
                JSONObject responseObj = null;
                if(ResponseValidator.isSuccess(jsonObject)) {
                    responseObj = jsonObject.getJSONObject("response");
                }
                if(responseObj != null) {
                    Logger.debug("NetSpeedTest",
                            " recommend url "+responseObj);
                    AppSettings.setRecommendUrl(context, operator, responseObj.getString("data"));
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    /**
     * Maps NetworkUtils codes 1 to 2, 2 to 3 and 5 to 5. Code 3 becomes 5 or 4 after a fresh
     * check, and -1 or anything else becomes 1.
     */
    public static int getNetworkType(Context context) {
        int netType = NetworkUtils.getNetworkType(context);
        int type = 1;
        switch (netType) {
            case 1:
                type = 2;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                // 根据当前活动网络再确认是否为 LTE
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing manager, or an active network that is not mobile, counts as 4. Only an
                // active mobile network with LTE subtype gives 5.
                if(cm==null)  {
                    type = 4;
                } else {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if(info!=null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        int networkType = info.getType();
                        int subtype = info.getSubtype();
                        if(networkType == ConnectivityManager.TYPE_MOBILE &&
                                TelephonyManager.NETWORK_TYPE_LTE == subtype) {
                            type = 5;
                        } else {
                            type = 4;
                        }
                    } else {
                        type = 4;
                    }
                }
                break;
            case 5:
                type = 5;
                break;
            default:
                type = 1;
        }
        return type;
    }

    public static String getSpeedFileUrl() {
        return "http://cdn.example/cms/prod/upload/oversea/linespeed/default/speed.file";
    }

}
