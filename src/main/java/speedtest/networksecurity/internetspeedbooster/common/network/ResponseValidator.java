/*
 * Checks the code in a server JSON reply's responseHeader for success.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseValidator {

    /**
     * errcode is used when present and non-null, otherwise status. Only 200 passes, and missing
     * keys throw JSONException.
     */
    public static boolean isSuccess(JSONObject json) throws JSONException {
        JSONObject responseHeader = json.getJSONObject("responseHeader");
        int status;
        if (!responseHeader.isNull("errcode")) {
            status = responseHeader.getInt("errcode");
        } else {
            status = responseHeader.getInt("status");
        }
        return status == 200;
    }
}
