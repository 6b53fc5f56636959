/*
 * Runs the security scan end to end under Robolectric. A real HTTP server on loopback port 8124
 * answers both the connection check and the speed test file. The scan activity is started from an
 * intent, and the paused main looper is advanced in small steps while the scan's background work
 * runs on real threads, until the activity finishes. Each test then reads the result intent's
 * state, download and upload extras, and where useful starts the result screen from it to check
 * its icon and hint. Every activity goes through start so tearDown can destroy it, and the server,
 * request counter and statics are reset after each test.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.booster.networkbooster.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import speedtest.networksecurity.internetspeedbooster.TestSupport;
import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.app.MainActivity;
import speedtest.networksecurity.internetspeedbooster.checks.NetworkUtils;
import speedtest.networksecurity.internetspeedbooster.speedtest.SpeedTestUtils;
import speedtest.networksecurity.internetspeedbooster.speedtest.SpeedUnit;

@RunWith(RobolectricTestRunner.class)
public class SecurityScanTest {

    /**
     * The eight rows of the scan screen. The tests read item0 as the encryption check, item1 as
     * the connection check, item6 as download and item7 as upload.
     */
    private static final int[] ITEMS = {R.id.item0, R.id.item1, R.id.item2, R.id.item3,
            R.id.item4, R.id.item5, R.id.item6, R.id.item7};

    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Counts every request the local server gets, probe and speed file alike. The handler answers
     * 503 once it passes ten, and failingSpeedServerEndsUnavailable asserts the exact total.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Controllers in start order, so tearDown can destroy every activity. One test removes the
     * last one to destroy it early, which keeps tearDown from destroying it a second time.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // As after finish(): onDestroy stops the scan's work, so none of it runs on into the next test.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            // stop(0) closes the server without waiting for open exchanges, because the next test
            // binds the same port again.
            server.stop(0);
        }
        TestSupport.resetStatics();
    }

    @Test
    public void tapOnSecuredWifiRunsSixChecksAndBothSpeedTestsToSafe() throws Exception {
        TestSupport.connectWifi(app);
        // WPA_PSK key management makes the current network count as secured, so the encryption row
        // can pass.
        configureCurrentWifi(WifiConfiguration.KeyMgmt.WPA_PSK);
        // Probe and speed file both answer 200, so every check can pass.
        serve(200, 200);

        MainActivity main = start(MainActivity.class, null);
        // On Wi-Fi a tap on the centre circle starts the scan directly. Robolectric only records
        // that intent, so runScan starts the activity from it.
        main.findViewById(R.id.topLayerCircle).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(SecurityScanActivity.class.getName(), scan.getComponent().getClassName());

        SecurityScanActivity activity = runScan(scan);
        for (int id : ITEMS) {
            View item = activity.findViewById(id);
            assertEquals(View.VISIBLE, item.getVisibility());
            // A selected icon is how a row shows that its check passed.
            assertTrue("item " + id, item.findViewById(R.id.icon).isSelected());
        }
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecurityResultActivity.class.getName(), result.getComponent().getClassName());
        float download = result.getFloatExtra("download", 0);
        float upload = result.getFloatExtra("upload", 0);
        // The speeds come from a real transfer over loopback, so only that both are above zero is
        // asserted.
        assertTrue(download > 0 && upload > 0);

        // The result intent is passed on unchanged as the result screen's own intent.
        SecurityResultActivity screen = showResult(result, R.drawable.done_ok, R.string.check_result_complete);
        assertSpeedShown(screen, R.id.download, download);
        assertSpeedShown(screen, R.id.upload, upload);
    }

    @Test
    public void openWifiScansOnAsUnencrypted() throws Exception {
        TestSupport.connectWifi(app);
        // KeyMgmt.NONE makes the network open. The scan is still expected to run through to the
        // speed tests, which is why upload is checked below.
        configureCurrentWifi(WifiConfiguration.KeyMgmt.NONE);
        serve(200, 200);

        SecurityScanActivity activity = runScan(scanIntent(false));
        assertFalse(activity.findViewById(R.id.item0).findViewById(R.id.icon).isSelected());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals("Unencrypted", result.getStringExtra("state"));
        assertTrue(result.getFloatExtra("upload", 0) > 0);
        showResult(result, R.drawable.done_risk, R.string.check_result_unencrypted);
    }

    @Test
    public void failedConnectionCheckOrLostNetworkEndsUnavailable() throws Exception {
        // Mobile data, the connection check (item 1) gets no 200.
        serve(500, 200);
        SecurityScanActivity activity = runScan(scanIntent(true));
        assertFalse(activity.findViewById(R.id.item1).findViewById(R.id.icon).isSelected());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals("Unavailable", result.getStringExtra("state"));
        // The default of -1 tells a missing extra apart from the 0 the scan is expected to report.
        assertEquals(0f, result.getFloatExtra("download", -1), 0f);
        showResult(result, R.drawable.done_risk, R.string.check_result_unavailable);

        // Second case: a fresh scan loses its network mid-run. The broadcast alone must end it,
        // with no looper clock advanced.
        activity = start(SecurityScanActivity.class, scanIntent(false));
        TestSupport.disconnect(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle() delivers the queued broadcast on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("Unavailable", shadowOf(activity).getNextStartedActivity().getStringExtra("state"));
    }

    @Test
    public void failingSpeedServerEndsUnavailable() throws Exception {
        serve(200, 500);
        SecurityScanActivity activity = runScan(scanIntent(true));
        // The download row was reached but its request failed. Two requests are the probe and the
        // failed speed file fetch, so no upload request followed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item6).getVisibility());
        assertEquals(2, requests.get());
        assertEquals("Unavailable", shadowOf(activity).getNextStartedActivity().getStringExtra("state"));
    }

    @Test
    public void leavingAfterTheDownloadResultStartsNoUpload() throws Exception {
        serve(200, 200);
        SecurityScanActivity activity = start(SecurityScanActivity.class, scanIntent(true));
        View download = activity.findViewById(R.id.item6).findViewById(R.id.icon);
        // Each poll advances the clock 50 ms, until the download row is marked done or 60 s pass.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return download.isSelected();
        }, 60_000);
        started.remove(started.size() - 1).pause().stop().destroy();

        // 60 rounds of 50 ms looper time plus 10 ms real sleep give about 3 s of animator time.
        // Any upload the destroyed activity still started would have time to show its row.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertFalse(activity.findViewById(R.id.item7).getVisibility() == View.VISIBLE);
    }

    @Test
    public void connectionProbeGivesUpOnASilentServer() throws Exception {
        // Takes the connection but never answers.
        try (ServerSocket silent = new ServerSocket()) {
            // The socket is bound but never accepts, so the client's connect succeeds through the
            // backlog and its read gets nothing. Only a timeout in the probe can end it.
            onPort8124(() -> silent.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8124)));
            ExecutorService probe = Executors.newSingleThreadExecutor();
            // Running the probe on its own thread lets the test bound it. If it does not return
            // within 20 s, get throws TimeoutException and the test fails.
            Future<Boolean> reachable = probe.submit(
                    () -> NetworkUtils.isUrlReachable("http://sandbox.example:8124/overseathird/getspeedrank?"));
            try {
                assertFalse(reachable.get(20, TimeUnit.SECONDS));
            } finally {
                // shutdownNow interrupts the probe thread if it is still blocked, so it does not
                // outlive the test.
                probe.shutdownNow();
            }
        }
    }

    @Test
    public void backAsksWhetherToStop() {
        SecurityScanActivity activity = start(SecurityScanActivity.class, scanIntent(false));

        // The first back press opens the confirm dialog. ok_btn closes it and the scan keeps
        // going. After the second back press, cancel_btn finishes the activity and starts no
        // result screen.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private Intent scanIntent(boolean skipReveal) {
        Intent intent = new Intent(app, SecurityScanActivity.class);
        intent.putExtra("originView:frame", new Rect(100, 300, 300, 500));
        if (skipReveal) {
            intent.putExtra("perform_click_to_scan_page", true);
        }
        return intent;
    }

    /** Starts the scan screen and runs it, advancing the paused clock for its animators, until it finishes. */
    private SecurityScanActivity runScan(Intent intent) throws InterruptedException {
        SecurityScanActivity activity = start(SecurityScanActivity.class, intent);
        // The deadline is real time, so a scan that never finishes fails the assertion instead of
        // hanging the run.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!activity.isFinishing()) {
            assertTrue("scan still running", System.currentTimeMillis() < deadline);
            // Each round moves the paused clock 50 ms for animators, then sleeps 10 ms so worker
            // threads can post their results before the next idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return activity;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views are ready
        // when get() returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private SecurityResultActivity showResult(Intent result, int icon, int hint) {
        SecurityResultActivity screen = start(SecurityResultActivity.class, result);
        ImageView iconView = screen.findViewById(R.id.icon);
        // getCreatedFromResId names the drawable resource the icon was loaded from, so the check
        // is on the resource, not the pixels.
        assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(hint), ((TextView) screen.findViewById(R.id.hint)).getText().toString());
        return screen;
    }

    private static void assertSpeedShown(SecurityResultActivity screen, int row, float speed) {
        View item = screen.findViewById(R.id.modules).findViewById(row);
        TextView desc = item.findViewById(R.id.desc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals(String.valueOf(SpeedUnit.convertSpeed(speed)), desc.getText().toString());
        // The unit label switches at 128 KB/s, the same rule convertSpeed follows in
        // SpeedTestTest. For example, 100 gives the kbps label and 900 gives mbps.
        assertEquals(screen.getString(speed >= 128 ? R.string.net_test_mbps : R.string.net_test_kbps),
                ((TextView) item.findViewById(R.id.unit)).getText().toString());
    }

    private void configureCurrentWifi(int keyMgmt) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps the SSID with its double quotes.
        config.SSID = "\"TestNet\"";
        config.allowedKeyManagement.set(keyMgmt);
        // addNetwork returns the new network id. Setting it on the connection info makes this
        // config the current network's, which is where its key management is read.
        shadowOf(wifi.getConnectionInfo()).setNetworkId(wifi.addNetwork(config));
    }

    /**
     * 127.0.0.1:8124 answers the connection check with probeCode and is the speed test URL: 4 MB
     * down, a slow reader up, or speedFileCode when that is not 200.
     */
    private void serve(int probeCode, int speedFileCode) throws IOException, InterruptedException {
        // Stores the local speed file as the recommended URL for the current operator, so both
        // speed tests hit this server.
        AppSettings.setRecommendUrl(app, SpeedTestUtils.getOperator(app), "http://127.0.0.1:8124/speed.file");
        // The lambda assigns the field, so the retry loop in onPort8124 can create the server
        // again after a BindException.
        onPort8124(() -> server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8124), 0));
        server.createContext("/", ex -> {
            boolean speedFile = ex.getRequestURI().getPath().equals("/speed.file");
            // Past ten requests every answer is 503 with no body, whatever was asked.
            if (requests.incrementAndGet() > 10) {
                reply(ex, 503, 0);
            } else if (speedFile && speedFileCode == 200 && "POST".equals(ex.getRequestMethod())) {
                InputStream in = ex.getRequestBody();
                byte[] buffer = new byte[65536];
                try {
                    while (in.read(buffer) != -1) {
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                reply(ex, 200, 0);
            } else {
                // A speed file request that is not a POST and gets 200 receives 4 << 20 =
                // 4,194,304 zero bytes. Any other request gets its status code and no body.
                reply(ex, speedFile ? speedFileCode : probeCode, speedFile && speedFileCode == 200 ? 4 << 20 : 0);
            }
        });
        server.start();
    }

    /**
     * A functional interface whose run may throw IOException, which Runnable cannot.
     */
    private interface Bind {
        void run() throws IOException;
    }

    /** Binds to 127.0.0.1:8124, waiting up to a minute while another test run on this machine holds it. */
    private static void onPort8124(Bind bind) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                bind.run();
                return;
            } catch (BindException e) {
                // Fails once a minute has passed, so a port held for good does not stall the test.
                assertTrue("port 8124 busy", System.currentTimeMillis() < deadline);
                Thread.sleep(200);
            }
        }
    }

    private static void reply(HttpExchange ex, int code, int length) throws IOException {
        // A length of 0 is sent as -1, which for HttpExchange means no body. Passing 0 would
        // instead mean a chunked body of any length.
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        if (length > 0) {
            ex.getResponseBody().write(new byte[length]);
        }
        ex.close();
    }
}
