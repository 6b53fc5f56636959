/*
 * Checks the cold start on Robolectric. The launcher intent must resolve to SplashActivity, which
 * waits the configured splash time on the main looper, then starts MainActivity and finishes
 * itself. MainActivity must then show two tabs with the first one selected. The looper is idled in
 * two steps to show that the handoff happens no earlier than the splash time and no later than
 * shortly after it.
 */
package speedtest.networksecurity.internetspeedbooster.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.booster.networkbooster.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // Runs after every test so static state set during one test does not carry into the next.
        TestSupport.resetStatics();
    }

    @Test
    public void launcherOpensSplashThenMainWithBothTabs() {
        NetBoosterApp app = (NetBoosterApp) RuntimeEnvironment.getApplication();
        // The application object Robolectric built must be the same object the app exposes as its
        // instance.
        assertTrue(NetBoosterApp.getInstance() == app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Advances the clock to 100 ms short of the splash time, when nothing may have started
        // yet. With a splash time of 2000 ms, for example, the looper stops at 1900 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppSettings.getSplashDisplayTime(app) - 100));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Another 200 ms puts the clock 100 ms past the splash time, so by now the delayed start
        // must have run and the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // MainActivity is built from the exact intent the splash sent, so it receives any extras
        // that intent carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab1_name), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.tab2_name), tabs.getTabAt(1).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
