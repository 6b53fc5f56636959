/*
 * Performs a single text GET through HttpClient. url and query are joined by plain concatenation,
 * so query must carry its own leading separator, for example "?a=1".
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import android.content.Context;

import java.io.IOException;

public class NetworkRequest {

    /**
     * GETs url with query appended and returns the body as UTF-8 text. Any status other than 200
     * throws IOException.
     */
    public static String request(Context context, String url, String query) throws IOException {
        return HttpClient.create().get(context, url + query, "UTF-8", null, null, null);
    }
}
