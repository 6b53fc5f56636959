/*
 * Run as a test, it mimics a cold start. It resolves the launcher activity from the package
 * manager's launch intent and builds it. It then advances the main looper past the splash delay,
 * builds whatever activity the splash started, and prints that activity's class and tab titles. It
 * asserts nothing, and its only output goes to standard out.
 */
package speedtest.networksecurity.internetspeedbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.booster.networkbooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import speedtest.networksecurity.internetspeedbooster.app.AppSettings;

/**
 * Starts the app under Robolectric as the launcher does and prints which screen shows. Left out of
 * the normal test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        NetBoosterApp app = (NetBoosterApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is loaded by name from the launch intent, so the class the manifest
        // marks as launcher is what gets exercised.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Showing: " + splash.getClass().getSimpleName());

        // idleFor runs main-looper tasks scheduled within the splash time plus a 500 ms margin, so
        // the splash's delayed start of the next screen fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppSettings.getSplashDisplayTime(app) + 500));
        // Takes the first activity the application was asked to start during that time.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Joins the tab titles with ", " and no leading separator, for example "A, B, C".
            titles.append(i == 0 ? "" : ", ").append(tabs.getTabAt(i).getText());
        }
        // "(splash finished)" is appended only when the splash called finish, which shows whether
        // it removed itself.
        System.out.println("Showing: " + main.getClass().getSimpleName() + " with tabs " + titles
                + (splash.isFinishing() ? " (splash finished)" : ""));
    }
}
