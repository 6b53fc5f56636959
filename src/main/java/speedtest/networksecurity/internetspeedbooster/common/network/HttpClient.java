/*
 * Performs HTTP GET requests and returns the body as a String. get opens the connection through
 * NetworkUtils, so the mobile proxy setting applies, and sets timeouts and headers. It then
 * requires status 200, copies any requested response headers into the caller's map, and reads the
 * body, decompressing it if needed. After connect succeeds, the connection is always disconnected.
 * Connect failures, non-200 statuses and read errors reach the caller as IOException.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpClient {
    private int connectTimeout;
    private int readTimeout;
    private int responseCode;
    private boolean enableCompression = false;

    // Use create() instead.
    private HttpClient(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Creates an HttpClient with default timeouts.
     */
    public static HttpClient create() {
        // Both timeouts are 20000 ms: one for connecting and one for each read.
        return new HttpClient(20000, 20000);
    }

    /**
     * The two response-header arguments work as a pair: if either is null, no headers are read.
     * charset only sets the Charset request header.
     */
    public String get(Context context, String url, String charset,
                      HashMap<String, String> headers, List<String> responseHeaderNames,
                      HashMap<String, String> responseHeadersRef) throws IOException {
        HttpURLConnection conn = openConnection(context, url, false, charset, headers);
        try {
            conn.connect();
        } catch (Exception e) {
            // Any exception from connect, runtime ones included, is rewrapped with its toString as
            // the message. The original exception is not attached as the cause.
            throw new IOException(e.toString());
        }
        try {
            int code = conn.getResponseCode();
            // Any other status, for example 204 or 404, throws before the body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("status code=" + code);
            }

            if (responseHeaderNames != null && responseHeadersRef != null) {
                readHeaders(conn, responseHeaderNames, responseHeadersRef);
            }
            return readBody(conn);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection openConnection(Context context, String url, boolean doSendData , String charset,
                                             HashMap<String, String> headers) throws IOException {
        HttpURLConnection conn = NetworkUtils.openConnection(context, url);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        // Advertising gzip and deflate lets the server compress the body, so readBody must undo it
        // based on Content-Encoding.
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
        conn.setRequestProperty("Charset", charset);
        if (headers != null) {
            // addRequestProperty appends, so a caller header with an existing name such as Charset
            // adds a second value rather than replacing it.
            addHeaders(conn, headers);
        }
        if (doSendData) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
        } else {
            conn.setRequestMethod("GET");
        }
        return conn;
    }

    private void addHeaders(HttpURLConnection conn, HashMap<String, String> headers) {
        for (Map.Entry<String, String> entry:headers.entrySet()) {
            conn.addRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    private void readHeaders(HttpURLConnection conn, List<String> headerNames,
                             HashMap<String, String> headersRef) {
        // Cleared first, so names missing from the response are absent from the map afterwards.
        headersRef.clear();
        for (String name:headerNames) {
            String headValue = conn.getHeaderField(name);
            if (headValue != null) {
                headersRef.put(name, headValue);
            }
        }
    }

    private String readBody(HttpURLConnection conn) throws IOException {
        String encoding = conn.getContentEncoding();
        responseCode = conn.getResponseCode();
        InputStream inputStream = null;
        try {
            inputStream = conn.getInputStream();
        } catch (IllegalStateException e) {
        }
        if (inputStream == null) {
            throw new IOException("HttpURLConnection.getInputStream() returned null");
        }
        // gzip is checked first, and contains() also matches values such as "x-gzip". With neither
        // match, the stream is read unchanged.
        if (encoding != null && encoding.contains("gzip")) {
            inputStream = new GZIPInputStream(inputStream);
        } else if (encoding != null && encoding.contains("deflate")) {
            inputStream = new InflaterInputStream(inputStream);
        }
        try {
            // The bytes are decoded with the platform default charset.
            return new String(readAll(inputStream));
        } finally {
            com.duapps.c.b_2.a(inputStream);
        }
    }

    /**
     * Reads up to 1024 bytes per call until read returns -1, and leaves closing the stream to the
     * caller. A 2500-byte body needs at least three reads, for example 1024, 1024 and 452.
     */
    public static byte[] readAll(final InputStream stream) throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
        final byte[] data = new byte[1024];
        int count;
        while ((count = stream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, count);
        }
        return buffer.toByteArray();
    }
}
