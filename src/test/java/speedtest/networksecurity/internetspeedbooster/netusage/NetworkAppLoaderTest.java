/*
 * Tests the two loaders that list apps. NetworkAppLoader keeps apps that hold INTERNET and have
 * traffic, leaves out trusted and whitelisted packages, and sorts by total bytes. RunningAppLoader
 * merges running processes with started services. A Robolectric shadow of TrafficStats answers
 * per-uid byte counts from a static map. The app helper installs each package into the shadow
 * package manager and returns a process record for the shadow ActivityManager, and tearDown clears
 * the map and statics.
 */
package speedtest.networksecurity.internetspeedbooster.netusage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import speedtest.networksecurity.internetspeedbooster.TestSupport;
import speedtest.networksecurity.internetspeedbooster.core.traffic.model.AppInfo;

/**
 * Registers the Traffic shadow for every test in this class, so the loaders read its per-uid
 * counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkAppLoaderTest.Traffic.class)
public class NetworkAppLoaderTest {

    /** TrafficStats of the test device: uid -> {tx, rx}; other uids answer -1 as on Robolectric. */
    @Implements(TrafficStats.class)
    public static class Traffic {
        /**
         * Static, because the shadow methods are static. It outlives each test, which is why
         * tearDown clears it.
         */
        public static final Map<Integer, long[]> BYTES = new HashMap<>();

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Index 0 holds tx and index 1 holds rx.
            return BYTES.containsKey(uid) ? BYTES.get(uid)[0] : -1;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return BYTES.containsKey(uid) ? BYTES.get(uid)[1] : -1;
        }
    }

    /**
     * Installs a package (label = its last name part) that holds INTERNET when asked, gives its uid
     * traffic when tx or rx is not 0, and returns its running process.
     */
    public static RunningAppProcessInfo app(String pkg, int uid, long tx, long rx, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        // The label is what follows the last dot. For example, com.example.download gets
        // "download", which the first test reads back through getName.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        if (internet) {
            info.requestedPermissions = new String[]{"android.permission.INTERNET"};
            // The granted flag lines up by index with requestedPermissions, so INTERNET counts as
            // granted.
            info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // An app with zero tx and rx is left out of the map, so both counts read -1.
        if (tx != 0 || rx != 0) {
            Traffic.BYTES.put(uid, new long[]{tx, rx});
        }
        return process(pkg, uid, pkg);
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    @After
    public void tearDown() {
        Traffic.BYTES.clear();
        TestSupport.resetStatics();
    }

    @Test
    public void loaderKeepsInternetAppsWithTrafficLeavesTrustedOutSortsByTotal() {
        RunningAppProcessInfo named = app("com.example.sync", 10020, 300, 300, true);
        // The process name gets a ":remote" suffix. The app is still expected to appear, under its
        // package name.
        named.processName = "com.example.sync:remote";
        shadowOf(activityManager()).setProcesses(Arrays.asList(named,
                app("com.example.small", 10010, 900, 100, true),
                app("com.example.offline", 10011, 5000, 5000, false),   // no INTERNET
                app("com.example.idle", 10012, 0, 0, true),              // no traffic
                app("com.android.vending", 10013, 9000, 9000, true),     // trusted
                app("com.google.android.gms", 10014, 9000, 9000, true),  // trusted and messaging
                app("com.android.settings", 10015, 9000, 9000, true),    // whitelist_packages
                app("com.example.upload", 10016, 4000, 0, true),
                app("com.example.download", 10017, 100, 4900, true),
                app("com.skype.raider", 10018, 10, 10, true),
                app("com.whatsapp", 10019, 10, 90, true)));

        NetworkAppLoader loader = new NetworkAppLoader();
        loader.refresh();
        // Calling refresh twice must still leave six entries, with no duplicates.
        loader.refresh();

        // selected ones first, each group by tx + rx
        List<String> names = new ArrayList<>();
        for (int i = 0; i < loader.getAppCount(); i++) {
            AppInfo app = loader.getApp(i);
            names.add(((TrafficAppItem) app).getPackageName() + (app.isSelected() ? "+" : "-"));
        }
        // Traced totals: download 5000, upload 4000, small 1000 and sync 600 are selected. The
        // last two packages, at 100 and 20, are unselected. Apps without INTERNET, without
        // traffic, or on the trusted and whitelist lists are absent.
        assertEquals(Arrays.asList("com.example.download+", "com.example.upload+", "com.example.small+",
                "com.example.sync+", "com.whatsapp-", "com.skype.raider-"), names);
        AppInfo download = loader.getApp(0);
        assertEquals("download", download.getName());
        // The byte counts pass through from the shadow unchanged.
        assertEquals(100, download.getTxBytes());
        assertEquals(4900, download.getRxBytes());
    }

    @Test
    public void runningAppsSkipOwnPackageSystemUidsAndPackagesAlreadySeen() {
        Context context = RuntimeEnvironment.getApplication();
        String own = context.getPackageName();
        // The app's own package, the uid 1001 process and the process with no packages must all be
        // skipped.
        shadowOf(activityManager()).setProcesses(Arrays.asList(process(own, 10001, own),
                process("com.android.phone", 1001, "com.android.phone"), // system uid
                process("com.example.gone", 10030),                      // no packages
                process("com.example.a", 10020, "com.example.a")));
        // Services add b, the only one left after these rules: a already has a process, c is not
        // started, d has a restart pending, and the last two are a system uid and the app's own
        // package.
        shadowOf(activityManager()).setServices(Arrays.asList(
                service("com.example.a", 10020, true, 0),        // its process is listed already
                service("com.example.b", 10021, true, 0),
                service("com.example.b", 10021, true, 0),        // second service of b
                service("com.example.c", 10022, false, 0),       // not started
                service("com.example.d", 10023, true, 1),        // restart pending
                service("com.android.phone", 1001, true, 0),     // system uid
                service(own, 10001, true, 0)));

        RunningAppLoader loader = new RunningAppLoader();
        loader.load();

        // Only a, from its process, and b, from its first service, remain. The duplicate service
        // of b adds nothing.
        assertEquals(2, loader.getCount());
        assertEquals("com.example.a", loader.getItem(0).getPackageName());
        // The pid equals the uid, because the process helper passes the uid as the pid.
        assertEquals(10020, loader.getItem(0).getPid());
        assertEquals("com.example.b", loader.getItem(1).getPackageName());
        // b's process name is the service's ":svc" process, so this entry came from a service.
        assertEquals("com.example.b:svc", loader.getItem(1).getProcessName());
        assertEquals(10021, loader.getItem(1).getUid());
    }

    private static RunningAppProcessInfo process(String name, int uid, String... pkgs) {
        // The constructor's second argument is the pid. Setting uid separately gives the record
        // the same number as both pid and uid.
        RunningAppProcessInfo process = new RunningAppProcessInfo(name, uid, pkgs);
        process.uid = uid;
        return process;
    }

    private static RunningServiceInfo service(String pkg, int uid, boolean started, int restarting) {
        RunningServiceInfo info = new RunningServiceInfo();
        info.service = new ComponentName(pkg, pkg + ".Svc");
        info.uid = uid;
        info.pid = uid;
        info.process = pkg + ":svc";
        info.started = started;
        // A non-zero restarting value marks a service whose restart is pending.
        info.restarting = restarting;
        return info;
    }
}
