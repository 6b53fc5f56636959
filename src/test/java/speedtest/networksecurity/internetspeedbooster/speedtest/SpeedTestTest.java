/*
 * Tests the speed test code. SpeedUnit's conversion and decimals, SpeedCalculator's average and
 * ResponseValidator's reading of a responseHeader are tested directly. SpeedTester's download and
 * upload runs go against loopback servers. Plain HTTP is routed through a local HttpServer set as
 * the JVM's http proxy, which sees the requested host and path. tearDown clears the proxy
 * properties and stops the server so later tests connect directly.
 */
package speedtest.networksecurity.internetspeedbooster.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import speedtest.networksecurity.internetspeedbooster.TestSupport;
import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.common.network.ResponseValidator;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The operator key under which the recommended URL is cached.
     */
    private final String operator = SpeedTestUtils.getOperator(app);
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
        }
        TestSupport.resetStatics();
    }

    @Test
    public void unitFollowsThe128KbRuleAndAverageNeverReportsZero() {
        assertEquals(800f, SpeedUnit.convertSpeed(100f), 0f);      // KB/s -> Kb/s
        // 127 × 8 = 1016 Kb/s.
        assertEquals(1016f, SpeedUnit.convertSpeed(127f), 0f);     // no decimals from 100
        // 128 × 8 = 1024 Kb/s, which is shown as 1 Mb/s.
        assertEquals(1f, SpeedUnit.convertSpeed(128f), 0f);        // Mb/s from 128 KB/s
        // 900 × 8 / 1024 = 7.03125, shown as 7.03.
        assertEquals(7.03f, SpeedUnit.convertSpeed(900f), 0f);     // two decimals below 10
        // 10000 × 8 / 1024 = 78.125, shown as 78.1.
        assertEquals(78.1f, SpeedUnit.convertSpeed(10000f), 0f);   // one decimal below 100

        assertEquals(0f, SpeedCalculator.averageSpeed(new ArrayList<Float>()), 0f);
        assertEquals(200f, SpeedCalculator.averageSpeed(Arrays.asList(100f, 300f)), 0f);
        float none = SpeedCalculator.averageSpeed(Arrays.asList(0f, 0f));
        // All-zero samples give a value from 1 up to below 11 rather than 0. Only the range is
        // asserted, not the exact value.
        assertTrue(none >= 1f && none < 11f);
    }

    @Test
    public void responseIsSuccessOnlyFor200ErrcodeBeforeStatus() throws Exception {
        // A non-null errcode decides success on its own and wins over status. Without one, status
        // decides. A missing responseHeader makes the lookup throw JSONException.
        assertTrue(ResponseValidator.isSuccess(header("{\"status\":200}")));
        assertFalse(ResponseValidator.isSuccess(header("{\"status\":404}")));
        assertTrue(ResponseValidator.isSuccess(header("{\"errcode\":200,\"status\":500}")));
        assertFalse(ResponseValidator.isSuccess(header("{\"errcode\":403,\"status\":200}")));
        assertTrue(ResponseValidator.isSuccess(header("{\"errcode\":null,\"status\":200}")));
        assertThrows(JSONException.class, () -> ResponseValidator.isSuccess(new JSONObject("{}")));
    }

    /**
     * On mobile data the app connects through the system proxy, so a local proxy stands in for
     * api.example and cdn.example. A cached URL is measured and not fetched again; without one the
     * default file is measured, and the fetch caches the server's URL.
     */
    @Test
    public void cachedRecommendedUrlIsMeasuredElseDefaultFileUntilFetched() throws Exception {
        // Cached before the proxy is set, so the app's own start-up fetch cannot reach it.
        AppSettings.setRecommendUrl(app, operator, "http://cdn.example/cached.file");
        // Synchronized, because the server's handler threads append to it.
        List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 takes a free port, and the proxy port property is read back from it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Through a proxy the request line carries the full URL, so getHost gives the target
            // host.
            requests.add(ex.getRequestURI().getHost() + ex.getRequestURI().getPath());
            // gettesturl gets JSON in the shape ResponseValidator reads, with the new URL as data.
            // Every other path gets 256 KB of zeros.
            byte[] body = ex.getRequestURI().getPath().endsWith("gettesturl")
                    ? "{\"responseHeader\":{\"status\":200},\"response\":{\"data\":\"http://cdn.example/best.file\"}}".getBytes()
                    : new byte[256 * 1024];
            // From the sixth request on, the answer is 503.
            ex.sendResponseHeaders(requests.size() > 5 ? 503 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        // With a URL already cached, this fetch is expected to send nothing. The request list at
        // the end holds just one gettesturl call.
        SpeedTestUtils.fetchRecommendUrl(app);
        List<String> events = measure(false);
        assertEquals("begin", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("speed ") && !events.get(1).equals("speed 0.0"));

        // An empty cached URL makes the next download fall back to the default file path.
        AppSettings.setRecommendUrl(app, operator, "");
        measure(false);
        SpeedTestUtils.fetchRecommendUrl(app);
        assertEquals("http://cdn.example/best.file", AppSettings.getRecommendUrl(app, operator));
        // The expected order: the cached file, then the default file, then the single gettesturl
        // fetch.
        assertEquals(Arrays.asList("cdn.example/cached.file",
                "cdn.example/cms/prod/upload/oversea/linespeed/default/speed.file",
                "api.example/overseathird/gettesturl"), requests);
    }

    @Test
    public void unreachableServerReportsAnError() throws Exception {
        int port;
        // Binding and then closing the socket yields a port nobody listens on, so the connection
        // is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        AppSettings.setRecommendUrl(app, operator, "http://127.0.0.1:" + port + "/speed.file");
        List<String> events = measure(true);
        // Only begin and the error are expected, with no speed report.
        assertEquals(2, events.size());
        assertTrue(events.get(1), events.get(1).startsWith("error "));
    }

    /** Runs one speed test and returns begin and its result ("speed N" or "error E"). */
    private List<String> measure(boolean upload) {
        // Synchronized, because the callbacks may arrive on the tester's threads while the test
        // thread polls.
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        SpeedCallback callback = new SpeedCallback() {
            public void begin() {
                events.add("begin");
            }

            public void reportSpeed(float speed) {
                events.add("speed " + speed);
            }

            // The progress range is not needed for these checks.
            public void reportRange(float start, float end) {
            }

            public void reportError(String error) {
                events.add("error " + error);
            }
        };
        SpeedTester tester = new SpeedTester(app);
        if (upload) {
            tester.testUploadSpeed(callback);
        } else {
            tester.testDownloadSpeed(callback);
        }
        // Waits up to 20 s for begin and one result.
        TestSupport.waitFor(() -> events.size() >= 2, 20_000);
        return events;
    }

    private static JSONObject header(String header) throws JSONException {
        // Wraps the header in the outer object that isSuccess is given.
        return new JSONObject("{\"responseHeader\":" + header + "}");
    }
}
