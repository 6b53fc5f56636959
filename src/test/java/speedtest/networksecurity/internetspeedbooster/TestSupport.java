/*
 * Gives Robolectric tests shared helpers. resetStatics nulls or empties app singletons by
 * reflection. waitFor polls a condition while draining the main looper. connectWifi, connectMobile
 * and disconnect shape the shadow system services so network code sees the chosen connection.
 * getStatic and setStatic are the reflection primitives beneath resetStatics.
 */
package speedtest.networksecurity.internetspeedbooster;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.renlefen.common.whitelist.WhitelistProvider;
import com.renlefen.screensaver.ScreenSaverController;
import com.renlefen.screensaver.ScreenSaverWaitList;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.app.SingleInstanceActivity;
import speedtest.networksecurity.internetspeedbooster.app.screensaver.ReferrerSettings;
import speedtest.networksecurity.internetspeedbooster.app.screensaver.ScreenSaverStarter;
import speedtest.networksecurity.internetspeedbooster.app.time.TimeElapsedReceiver;
import speedtest.networksecurity.internetspeedbooster.checks.VendorDatabase;
import speedtest.networksecurity.internetspeedbooster.common.EventTracker;
import speedtest.networksecurity.internetspeedbooster.common.network.AppInfoReporter;
import speedtest.networksecurity.internetspeedbooster.common.network.NetworkUtils;
import speedtest.networksecurity.internetspeedbooster.netusage.NetworkAppLoader;

/**
 * Shared test setup. Robolectric keeps one class loader for the tests of a configuration, so the
 * app's static singletons would carry a finished test's context into the next: resetStatics()
 * clears them, in @After.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetStatics() {
        // After each field is nulled, the next lookup rebuilds it with the new test's context. The
        // names must match the declared fields exactly, or setStatic fails the test.
        setStatic(AppSettings.class, "prefs", null);
        setStatic(NetworkUtils.class, "connectivityManager", null);
        setStatic(ReferrerSettings.class, "instance", null);
        setStatic(ScreenSaverStarter.class, "instance", null);
        setStatic(VendorDatabase.class, "instance", null);
        setStatic(EventTracker.class, "instance", null);
        setStatic(AppInfoReporter.class, "instance", null);
        setStatic(WhitelistProvider.class, "instance", null);
        setStatic(ScreenSaverController.class, "instance", null);
        setStatic(ScreenSaverWaitList.class, "instance", null);
        // A primitive boolean, so it is reset to false, which reflection boxes. Passing null would
        // be rejected.
        setStatic(NetworkAppLoader.class, "sUidStatsSupported", false);
        ((Map<?, ?>) getStatic(TimeElapsedReceiver.class, "tasks")).clear();
        ((Map<?, ?>) getStatic(SingleInstanceActivity.class, "activeInstances")).clear();
    }

    /**
     * Runs the main looper until the condition holds, giving background threads time to post.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // nanoTime is monotonic, so a change to the wall clock cannot shorten or stretch the wait.
        // Milliseconds are converted with a long multiplier so large timeouts do not overflow int.
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (true) {
            // Idling first lets runnables posted by background threads run before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so at least one check always happens, and a condition
            // met right at the deadline still passes.
            if (System.nanoTime() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                // The 20 ms sleep gives background threads real time to work between looper
                // drains.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test and keeps its cause.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Wi-Fi "TestNet" on 127.0.0.5/24 (gateway 127.0.0.1), so the device scan stays on this machine.
     */
    public static void connectWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0500007F;
        dhcp.gateway = 0x0100007F;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        android.net.wifi.WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("TestNet");
        shadowOf(wifiInfo).setMacAddress("02:00:00:00:00:05");
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        // The active network is set as well, so code that checks ConnectivityManager also sees
        // Wi-Fi, not only WifiManager.
        setActiveNetwork(context, ConnectivityManager.TYPE_WIFI);
    }

    public static void connectMobile(Context context) {
        setActiveNetwork(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static void disconnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo is how ConnectivityManager reports that there is no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static void setActiveNetwork(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected, available network of the given type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Reads a static field, private ones included. get(null) works only because the field is
     * static.
     */
    public static Object getStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // Wrapping in AssertionError makes a renamed or missing field fail the test instead of
            // being skipped.
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // Writes a static field. A null value suits reference fields only.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
