/*
 * Exercises the hourly scene notifications. NetBoosterApp schedules a repeating alarm, and sending
 * its PendingIntent posts notifications that depend on the current network. On Wi-Fi it posts both
 * the monitor and the booster notification, on mobile only the booster, and with no network
 * nothing. The tests follow each notification's content intent into MainActivity to check which
 * tab opens and what it starts. A booster notification that is still shown is not posted again
 * until opening it or the scan screen clears its flag.
 */
package speedtest.networksecurity.internetspeedbooster.app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.booster.networkbooster.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import speedtest.networksecurity.internetspeedbooster.TestSupport;
import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.app.MainActivity;
import speedtest.networksecurity.internetspeedbooster.app.security.SecurityScanActivity;

@RunWith(RobolectricTestRunner.class)
public class SceneNotificationTest {

    /**
     * Ids under which the app posts the two scene notifications, used here to look each one up.
     */
    private static final int MONITOR = 1001;
    private static final int BOOSTER = 1002;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf(app.getSystemService(NotificationManager.class));

    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    @Test
    public void hourlyAlarmOnWifiShowsMonitorNotificationThatStartsTheScan() throws Exception {
        TestSupport.connectWifi(app);
        fireHourlyAlarm();
        Notification monitor = notifications.getNotification(MONITOR);
        assertEquals(app.getString(R.string.scene_monitor_title), monitor.extras.getString(Notification.EXTRA_TITLE));

        // The saved intent is the one wrapped in the PendingIntent, so building MainActivity from
        // it acts like tapping the notification.
        Intent open = shadowOf(monitor.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The monitor notification opens tab 0 and at once starts SecurityScanActivity, passing a
        // click-through flag and the entrance type.
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(SecurityScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("perform_click_to_scan_page", false));
        assertEquals("OUTER_SCENE", scan.getStringExtra("scene.sceneitem.entrancetype"));

        // Lets the device scan the Security tab started on Wi-Fi finish within this test.
        TextView count = main.findViewById(R.id.share_network_num);
        // Polls for up to 15 s until the count text starts with "1 ", so the scan started on Wi-Fi
        // finishes inside this test.
        TestSupport.waitFor(() -> count.getText().toString().startsWith("1 "), 15000);
    }

    @Test
    public void alarmShowsEachSceneOnItsNetworkAndNotAgainWhileShown() throws Exception {
        TestSupport.disconnect(app);
        fireHourlyAlarm();
        assertEquals(0, notifications.size());

        TestSupport.connectMobile(app);
        fireHourlyAlarm();
        // On mobile only the booster notification is posted.
        assertNull(notifications.getNotification(MONITOR));
        Notification booster = notifications.getNotification(BOOSTER);
        assertNotNull(booster);

        TestSupport.connectWifi(app);
        fireHourlyAlarm();
        assertNotNull(notifications.getNotification(MONITOR));
        // While the booster flag is still set, the alarm must not post it again, so the stored
        // Notification is still the same object.
        assertSame(booster, notifications.getNotification(BOOSTER));
    }

    @Test
    public void boosterNotificationOpensBoostTabAndNewIntentClearsItsFlag() throws Exception {
        TestSupport.connectMobile(app);
        fireHourlyAlarm();
        Notification booster = notifications.getNotification(BOOSTER);
        Intent open = shadowOf(booster.contentIntent).getSavedIntent();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, open).setup();
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        // The booster content intent opens page 1.
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        // A new intent must switch back to page 1 and clear the shown flag, so the next alarm
        // posts a new booster notification object.
        main.newIntent(open);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(AppSettings.isNetworkBoosterNotificationShown(app));
        fireHourlyAlarm();
        assertNotSame(booster, notifications.getNotification(BOOSTER));
    }

    @Test
    public void scanScreenCancelsOnlyTheBoosterNotification() throws Exception {
        TestSupport.connectWifi(app);
        fireHourlyAlarm();
        assertEquals(2, notifications.size());

        // Only onCreate is run, and it is enough to cancel the booster notification and clear its
        // flag while the monitor notification stays.
        Robolectric.buildActivity(SecurityScanActivity.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(BOOSTER));
        assertNotNull(notifications.getNotification(MONITOR));
        assertFalse(AppSettings.isNetworkBoosterNotificationShown(app));
    }

    /**
     * Sends the PendingIntent NetBoosterApp scheduled at start, as AlarmManager does each hour.
     */
    private void fireHourlyAlarm() throws Exception {
        // Scans every scheduled alarm for the one whose PendingIntent carries the period action
        // and checks that it repeats hourly. It sends that alarm, idles so its receiver runs, and
        // stops at the first match.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && "com.booster.networkbooster.period.action"
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
                alarm.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no hourly alarm scheduled");
    }
}
