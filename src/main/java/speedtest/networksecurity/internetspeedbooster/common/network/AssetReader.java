/*
 * Loads a bundled asset into a String. HttpClient.readAll drains the stream, and the finally block
 * closes it even when reading or UTF-8 decoding throws.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    /**
     * Reads the whole asset and decodes it as UTF-8. A missing asset throws IOException.
     */
    public static String readAsset(Context context, String name) throws IOException {
        InputStream input = context.getAssets().open(name);
        try {
            return new String(HttpClient.readAll(input), "UTF-8");
        } finally {
            input.close();
        }
    }
}
