/*
 * Tests how the install-referrer broadcast decides whether to turn on the screen saver. The
 * referrer is stored, and a source is picked from the referrer text and the stored is_from_fb
 * flag. The matching switch in the screen saver preferences then decides whether the screen saver
 * is enabled. With a protect time in hours, enabling waits for an RTC_WAKEUP alarm, which only
 * acts once the clock has passed that time. Helpers write the preferences the receiver reads, send
 * the broadcast and fire alarms, idling the main looper each time so receivers finish before the
 * checks.
 */
package speedtest.networksecurity.internetspeedbooster.app.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renlefen.screensaver.ScreenSaverController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

import speedtest.networksecurity.internetspeedbooster.TestSupport;
import speedtest.networksecurity.internetspeedbooster.common.network.AppInfoReporter;

@RunWith(RobolectricTestRunner.class)
// The alarm compares System.currentTimeMillis with its time: instrumenting app.time puts it on
// Robolectric's clock, which idleFor advances.
@Config(instrumentedPackages = "speedtest.networksecurity.internetspeedbooster.app.time")
public class InstallReferrerTest {

    /**
     * The full set of switch keys. setSwitches writes every one of them, so each case starts from
     * a known state.
     */
    private static final String[] SWITCHES =
            {"fb_user_switch", "guide_user_switch", "referrer_user_switch", "organic_user_switch"};

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    @Test
    public void referrerBroadcastSavesItAndTurnsScreenSaverOn() {
        // A protect time of 0 makes the broadcast enable the screen saver straight away, with no
        // alarm.
        setProtectTime(0);
        setSwitches("referrer_user_switch");
        // Install info already reported; a deep link does not report it again.
        app.getSharedPreferences("prefer_appinfo", Context.MODE_PRIVATE).edit()
                .putBoolean("is_new_user", true).putBoolean("reported", true).putString("deep_link", "app://x").commit();

        sendReferrer("utm_source=ads_x");

        // The referrer is saved exactly as sent, under install_referrer.
        assertEquals("utm_source=ads_x", switchPrefs().getString("install_referrer", null));
        assertTrue(ScreenSaverController.getInstance(app).isScreenSaverEnabled());
        // Reporting stays off because the reported flag was already set.
        assertFalse(AppInfoReporter.getInstance(app).canReport());
    }

    @Test
    public void withProtectTimeTurnsOnOnlyWhenAlarmFiresAfterIt() {
        setProtectTime(2);
        setSwitches("organic_user_switch");
        // The start time is read from the same clock the instrumented code reads, so it can be
        // compared with the alarm time.
        long start = ShadowSystem.currentTimeMillis();

        sendReferrer("utm_source=organic");
        assertFalse(enabled());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last RTC_WAKEUP alarm in the list.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            if (scheduled.type == AlarmManager.RTC_WAKEUP) {
                alarm = scheduled;
            }
        }
        // The trigger is expected 2 × 3,600,000 = 7,200,000 ms after start, with a tolerance of
        // 1000 ms.
        assertEquals(start + 2 * 3600_000L, alarm.getTriggerAtMs(), 1000);

        // Firing before the trigger time must leave the screen saver off.
        fire(alarm);
        assertFalse(enabled());

        // Moving the clock forward two hours puts it past the trigger time, so this firing enables
        // the screen saver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        fire(alarm);
        assertTrue(enabled());
    }

    @Test
    public void eachSourceReadsOnlyItsOwnSwitch() {
        setProtectTime(0);
        // referrer, whether from Facebook, and the switch that source reads
        String[][] sources = {
                {"utm_source=partner_a", "true", "fb_user_switch"},
                {"utm_source=partner_a", "false", "guide_user_switch"},
                {"utm_source=ads_x", "false", "referrer_user_switch"},
                {"utm_source=organic", "false", "organic_user_switch"},
        };
        // For each row, every switch except the source's own is turned on, and the broadcast must
        // not enable the screen saver. Then only its own switch is turned on, and it must. Rows 1
        // and 2 share a referrer and differ only in is_from_fb, which picks a different switch.
        for (String[] source : sources) {
            app.getSharedPreferences("prefs_file_default", Context.MODE_PRIVATE).edit()
                    .putBoolean("is_from_fb", Boolean.parseBoolean(source[1])).commit();
            // Exactly three slots, because one of the four switches is left out.
            String[] others = new String[3];
            int i = 0;
            for (String name : SWITCHES) {
                if (!name.equals(source[2])) {
                    others[i++] = name;
                }
            }
            setSwitches(others);
            sendReferrer(source[0]);
            assertFalse(source[2] + " off", enabled());

            setSwitches(source[2]);
            sendReferrer(source[0]);
            assertTrue(source[2] + " on", enabled());
            // The screen saver is turned off again so the next row starts from off.
            ScreenSaverController.getInstance(app).disableScreenSaver();
        }
    }

    private boolean enabled() {
        return ScreenSaverController.getInstance(app).isScreenSaverEnabled();
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        try {
            alarm.operation.send();
        } catch (Exception e) {
            // send() throws a checked exception, so it is rethrown as an AssertionError to fail
            // the test.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendReferrer(String referrer) {
        // The referrer travels in the "referrer" extra of this broadcast action.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setProtectTime(int hours) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("screen_protect_time", hours).commit();
    }

    private SharedPreferences switchPrefs() {
        return app.getSharedPreferences("screen_saver_sp_date", Context.MODE_PRIVATE);
    }

    /** Turns the named switches on and every other switch off. */
    private void setSwitches(String... on) {
        // Every switch is written false first and then the named ones true, so a name that is
        // listed twice is still simply on.
        SharedPreferences.Editor editor = switchPrefs().edit();
        for (String name : SWITCHES) {
            editor.putBoolean(name, false);
        }
        for (String name : on) {
            editor.putBoolean(name, true);
        }
        editor.commit();
    }
}
