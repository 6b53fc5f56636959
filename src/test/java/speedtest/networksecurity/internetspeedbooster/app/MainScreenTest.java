/*
 * Drives MainActivity and its settings screens under Robolectric. The toolbar menu must open the
 * charging, language and about screens. The charging switch must turn the screen saver on and off
 * for power-connected broadcasts. A chosen language must be stored, then reapplied on app start
 * and on configuration changes, but only while the app is in the foreground. Back presses must go
 * through the exit-ad screen and honour a two-second window. Helpers fake the foreground process
 * list and the power broadcast, and idle the main looper so that queued receivers run before each
 * check.
 */
package speedtest.networksecurity.internetspeedbooster.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.booster.networkbooster.R;
import com.dianxinos.outerads.ad.exit.ExitAdActivity;
import com.renlefen.screensaver.ScreenSaverActivity;
import com.renlefen.screensaver.ScreenSaverController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import speedtest.networksecurity.internetspeedbooster.TestSupport;
import speedtest.networksecurity.internetspeedbooster.app.setting.AboutActivity;
import speedtest.networksecurity.internetspeedbooster.app.setting.ChargingSettingsActivity;
import speedtest.networksecurity.internetspeedbooster.app.setting.LanguageSettingsActivity;

@RunWith(RobolectricTestRunner.class)
// MainActivity times back presses with System.currentTimeMillis: instrumenting it puts it on
// Robolectric's clock, which idleFor advances.
@Config(instrumentedPackages = "speedtest.networksecurity.internetspeedbooster.app.MainActivity")
public class MainScreenTest {

    /**
     * The tests read this object's configuration and also send broadcasts through it, so a locale
     * change made in one step is visible to the next step.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Guard for the device scan, should anything switch to Wi-Fi: keep its subnet on 127.0.0.x.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0500007F;
        dhcp.netmask = 0x00FFFFFF;
        // The DHCP info is installed through the WifiManager shadow before any activity is built,
        // so any scan that reads it sees these values.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    @Test
    public void menuOpensChargingLanguageAndAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work that MainActivity posted during setup run before the toolbar menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        int[] items = {R.id.menu_item_charging_boost, R.id.menu_item_set_language, R.id.menu_item_about};
        Class<?>[] screens = {ChargingSettingsActivity.class, LanguageSettingsActivity.class, AboutActivity.class};
        Intent started = null;
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction returns true only if the item was handled. The items and
            // screens arrays are paired by index, so each item must start the screen at the same
            // position.
            assertTrue(toolbar.getMenu().performIdentifierAction(items[i], 0));
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the start its own click caused.
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        // After the loop, started holds the About intent, and that intent is reused to build the
        // screen.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.name)).getText());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void chargingSwitchTurnsScreenSaverOnAndOff() {
        ChargingSettingsActivity screen = Robolectric.buildActivity(ChargingSettingsActivity.class).setup().get();
        CompoundButton chargingSwitch = screen.findViewById(R.id.charging_switch);
        // A fresh run starts with the switch off.
        assertFalse(chargingSwitch.isChecked());

        chargingSwitch.performClick();
        // The click must store the setting through ScreenSaverController, not just flip the view.
        assertTrue(ScreenSaverController.getInstance(app).isScreenSaverEnabled());
        // With the screen saver enabled, connecting power must start ScreenSaverActivity.
        plugIn();
        assertEquals(ScreenSaverActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A new instance reads the switch's state from the stored setting, so a checked switch
        // here shows the setting was saved, not just the old view's state.
        CompoundButton reopened = Robolectric.buildActivity(ChargingSettingsActivity.class).setup().get()
                .findViewById(R.id.charging_switch);
        assertTrue(reopened.isChecked());

        reopened.performClick();
        assertFalse(ScreenSaverController.getInstance(app).isScreenSaverEnabled());
        plugIn();
        // Once the screen saver is disabled, the same power broadcast must start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chosenLanguageIsSavedAppliedAndReappliedOnStartAndConfigChange() {
        LanguageSettingsActivity screen = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("中文", list.getItemAtPosition(2));
        // Clicking the entry must change the app's locale at once, with no restart.
        shadowOf(list).performItemClick(2);
        assertEquals("zh", language());
        ListView reopened = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get()
                .findViewById(R.id.listView);
        // A reopened list marks the saved choice as checked.
        assertEquals(2, reopened.getCheckedItemPosition());
        assertMainScreenShows("网络检测与加速", "安全", "加速");

        // a configuration change resets the locale; the saved one comes back only while the app
        // is in the foreground
        RuntimeEnvironment.setQualifiers("en");
        // With another package in the foreground, the configuration change must leave the reset
        // "en" in place.
        setForeground("com.other.app");
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("en", language());
        // Once the app's own package is in the foreground, the saved "zh" is applied again.
        setForeground(app.getPackageName());
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("zh", language());

        RuntimeEnvironment.setQualifiers("en");
        // Calling onCreate again acts as an app start on an English system, and the saved choice
        // must still win.
        app.onCreate();
        assertEquals("zh", language());

        // Picking position 0 returns the app to English, and the main screen text must follow.
        shadowOf(reopened).performItemClick(0);
        assertEquals("en", language());
        assertMainScreenShows("Net Check & Boost", "Security", "Boost");
    }

    /**
     * Builds a new MainActivity on every call so its strings resolve under the current locale. The
     * tabs are checked by position, in the order given.
     */
    private void assertMainScreenShows(String title, String... tabs) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabLayout = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], tabLayout.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void backOpensExitScreenThenSecondPressWithinTwoSecondsLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        receiveExitResult(main);
        // Idling 2100 ms puts the next press outside the two-second window, so that press counts
        // as a new first press. The activity stays open and no second exit-ad request is made, but
        // the hint toast is shown again, which makes two toasts in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());

        // A new activity starts from a clean back-press state. After 1900 ms the second press is
        // inside the window, so the activity finishes.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        receiveExitResult(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** First back press: the exit-ad screen opens, answers "no ad", and a hint shows. */
    private static void receiveExitResult(MainActivity main) {
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitAdActivity.class.getName(), request.intent.getComponent().getClassName());
        // ExitAdActivity finishes during setup. Its result code is handed back to MainActivity, as
        // the system would deliver it.
        ExitAdActivity exit = Robolectric.buildActivity(ExitAdActivity.class, request.intent).setup().get();
        assertTrue(exit.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(exit).getResultCode(), null);
        // The exit hint must be showing once the result has been handed back.
        assertEquals(main.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
    }

    private String language() {
        // Returns the language code of the first locale in the app's configuration, such as "zh"
        // or "en". This is the locale the app changes.
        return app.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    private void setForeground(String packageName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The shadow's process list is replaced with this single entry, so exactly one package
        // counts as being in the foreground.
        process.pkgList = new String[]{packageName};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private void plugIn() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Idles so that receivers for the power-connected broadcast run before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
