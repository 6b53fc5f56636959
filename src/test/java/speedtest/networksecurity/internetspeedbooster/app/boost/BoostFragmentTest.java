/*
 * Tests the Boost tab of MainActivity, using the process and traffic fixtures from
 * NetworkAppLoaderTest. The tab lists the apps using the network and lets the user deselect rows.
 * Boosting stops the selected apps, slides the rows away and opens BoostResultActivity. Returning
 * from that screen resets the pager, and the tab then shows a result card. A second test covers
 * the zero-app card once a minute has passed, the connectivity receiver surviving view recreation,
 * and the no-network layout that links to Wi-Fi settings.
 */
package speedtest.networksecurity.internetspeedbooster.app.boost;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static speedtest.networksecurity.internetspeedbooster.netusage.NetworkAppLoaderTest.activityManager;
import static speedtest.networksecurity.internetspeedbooster.netusage.NetworkAppLoaderTest.app;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.booster.networkbooster.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import speedtest.networksecurity.internetspeedbooster.TestSupport;
import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.app.MainActivity;
import speedtest.networksecurity.internetspeedbooster.netusage.NetworkAppLoaderTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkAppLoaderTest.Traffic.class)
public class BoostFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        NetworkAppLoaderTest.Traffic.BYTES.clear();
        TestSupport.resetStatics();
    }

    @Test
    public void boostStopsSelectedAppsOpensResultAndTabShowsResultCard() {
        // Each fake process has a package, a uid and two byte counts, and its row shows their sum.
        // For video, 3,000,000 + 2,000,000 = 5,000,000 bytes, and 5,000,000 / 1024 / 1024 ≈ 4.77,
        // shown as 4.8 MB.
        shadowOf(activityManager()).setProcesses(Arrays.asList(
                app("com.example.news", 10011, 500_000, 500_000, true),
                app("com.example.video", 10010, 3_000_000, 2_000_000, true),
                app("com.whatsapp", 10012, 0, 50_000_000, true)));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        // Page 1 is the Boost tab. The 600 ms idle lets the tab's delayed loading fill the list.
        pager.setCurrentItem(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        View tab = boostTab(main.get()).getView();

        assertEquals("3 apps are using your network", text(tab, R.id.warning));
        ListView list = tab.findViewById(R.id.listView);
        assertEquals(3, list.getChildCount());
        // Row text is name, usage and whether the flag is selected. For news, 1,000,000 / 1024 =
        // 976.6 KB. For whatsapp, 50,000,000 / 1,048,576 ≈ 47.7 MB, and it starts deselected even
        // though it uses the most.
        String[] rows = {"video Used 4.8 MB true", "news Used 976.6 KB true", "whatsapp Used 47.7 MB false"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i], text(row, R.id.name) + " " + text(row, R.id.desc) + " "
                    + row.findViewById(R.id.flag).isSelected());
        }

        // Clicking row 1 (news) turns its flag off, which leaves that app out of the boost.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(list.getChildAt(1).findViewById(R.id.flag).isSelected());
        View boost = tab.findViewById(R.id.boost);
        boost.performClick();
        // The button is disabled once the boost starts, so a second tap cannot start another
        // boost.
        assertFalse(boost.isEnabled());
        // The boost completes asynchronously. waitFor polls for up to 5000 ms until the stored
        // check flag is set.
        TestSupport.waitFor(() -> AppSettings.isBoosterNetworkCheckExist(app), 5000);
        // Robolectric keeps the last package stopped; news (deselected) and whatsapp come after video
        assertEquals("com.example.video", shadowOf(activityManager()).getBackgroundPackage());

        // Another 1000 ms lets the delayed start and the row animation run. The top row must end
        // up translated by exactly minus its own width, which puts it fully off screen to the
        // left.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), started.getComponent().getClassName());
        View top = list.getChildAt(0);
        assertTrue(top.getWidth() > 0 && top.getTranslationX() == -top.getWidth());

        // Main is paused and stopped, as it would be when covered by the result screen, so that it
        // later runs through restart and resume.
        main.pause().stop();
        BoostResultActivity result = Robolectric.buildActivity(BoostResultActivity.class, started).setup().get();
        result.onBackPressed();
        assertTrue(result.isFinishing());
        // The result is handed back before resuming, and the pager must then be back on page 0.
        shadowOf(main.get()).receiveResult(started, shadowOf(result).getResultCode(), null);
        main.restart().start().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(1);
        // Back on the Boost page, the Wi-Fi layout is hidden and the card reports the finished
        // boost.
        assertEquals(View.GONE, tab.findViewById(R.id.have_wifi_layout).getVisibility());
        assertCard(tab, "Network boosted", "Apps using your network were stopped.");

        // Started without an entrance type, the result screen keeps its default.
        assertFalse(Robolectric.buildActivity(BoostResultActivity.class).setup().get().isFinishing());
    }

    @Test
    public void tabShowsZeroAppCardAfterTheMinuteAndConnectLayoutWithoutNetwork() {
        // The check flag is set and the last boost is 61 s old, just over a minute. Opening the
        // tab must show the zero-app card and clear the flag.
        AppSettings.setBoosterNetworkCheckExist(app, true);
        AppSettings.setLastBoosterNetworkTime(app, System.currentTimeMillis() - 61_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        View tab = boostTab(main).getView();

        assertCard(tab, "All clear", "No apps are using your network right now.");
        assertFalse(AppSettings.isBoosterNetworkCheckExist(app));

        // The pager recreating the tab's view leaves one connectivity receiver, serving the new view.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Receivers are counted before detaching and attaching the tab. The same count afterwards
        // means the old view's receiver was removed when the new one was added.
        int receivers = shadowOf(app).getReceiversForIntent(change).size();
        BoostFragment fragment = boostTab(main);
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(change).size());
        tab = fragment.getView();

        // After a disconnect and a connectivity broadcast, the recreated view must swap its
        // content for the no-network layout.
        TestSupport.disconnect(app);
        app.sendBroadcast(change);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.have_no_wifi_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.container).getVisibility());
        tab.findViewById(R.id.to_connect).performClick();
        // The connect button opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Finds the tab by type rather than by pager position, and fails the test if no BoostFragment
     * is attached.
     */
    private static BoostFragment boostTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BoostFragment) {
                return (BoostFragment) fragment;
            }
        }
        throw new AssertionError("no Boost tab");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The result card: a header on the primary colour holding the title and the content. */
    private void assertCard(View tab, String title, String content) {
        ViewGroup container = tab.findViewById(R.id.container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The header is the container's first child. Its first two children are the title and the
        // content.
        ViewGroup header = (ViewGroup) container.getChildAt(0);
        assertEquals(app.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(title, ((TextView) header.getChildAt(0)).getText().toString());
        assertEquals(content, ((TextView) header.getChildAt(1)).getText().toString());
    }
}
