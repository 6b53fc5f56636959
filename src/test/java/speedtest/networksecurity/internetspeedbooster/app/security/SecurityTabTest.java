/*
 * Checks the security tab of MainActivity under Robolectric. On Wi-Fi it shows the network name
 * and a device count that opens the device list, where a rename must survive a fresh list
 * activity. On mobile data the centre circle asks before scanning until told not to. Offline it
 * shows the no-network state and opens Wi-Fi settings. Intents started by the activities are read
 * from the application's shadow.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.booster.networkbooster.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import speedtest.networksecurity.internetspeedbooster.TestSupport;
import speedtest.networksecurity.internetspeedbooster.app.MainActivity;
import speedtest.networksecurity.internetspeedbooster.app.wifi.DeviceListActivity;

@RunWith(RobolectricTestRunner.class)
public class SecurityTabTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    @Test
    public void wifiDeviceCountOpensListWhereRenamedDeviceKeepsItsName() {
        TestSupport.connectWifi(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The name is shown without the quotes WifiConfiguration keeps around an SSID.
        assertEquals("TestNet", text(main.findViewById(android.R.id.content), R.id.network_name));
        TextView count = main.findViewById(R.id.share_network_num);
        // The scan of 127.0.0.x finds only this device ("My Device").
        TestSupport.waitFor(() -> count.getText().toString().startsWith("1 "), 15000);

        count.performClick();
        // The click starts the list through the application, so the intent is read from its shadow
        // and reused to build the activity.
        Intent listIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), listIntent.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, listIntent).setup().get();
        View row = firstRow(list);
        assertEquals(list.getString(R.string.device_me), text(row, R.id.name));
        assertEquals("IP: 127.0.0.5", text(row, R.id.ip));
        assertEquals("MAC: 02:00:00:00:00:05", text(row, R.id.mac));

        ((ListView) list.findViewById(R.id.listView)).performItemClick(row, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phone_edt)).setText("Work laptop");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Work laptop", text(firstRow(list), R.id.name));

        // A second activity built from the same intent must show the new name too, so the rename
        // has to be stored outside the first list's adapter.
        DeviceListActivity reopened = Robolectric.buildActivity(DeviceListActivity.class, listIntent).setup().get();
        assertEquals("Work laptop", text(firstRow(reopened), R.id.name));
    }

    @Test
    public void centreAsksOnMobileDataUntilToldNotToAndOpensWifiSettingsOffline() {
        TestSupport.connectMobile(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View centre = main.findViewById(R.id.topLayerCircle);
        // On mobile data the device count is hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.share_network_num).getVisibility());

        centre.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Ticking the checkbox before cancel must start nothing now but still remember the choice.
        ask.findViewById(R.id.checkbox).performClick();
        ask.findViewById(R.id.cancel_btn).performClick();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // "Don't ask again" was ticked: the next tap scans at once.
        centre.performClick();
        // The earlier dialog stays closed and the scan activity is started straight away.
        assertFalse(ask.isShowing());
        assertEquals(SecurityScanActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        TestSupport.disconnect(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle() delivers the connectivity broadcast so the screen can switch to its offline
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.have_no_network).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rippleOne).getVisibility());
        // Offline, the same tap opens the system Wi-Fi settings instead of a scan.
        centre.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    private static View firstRow(DeviceListActivity list) {
        // Idles first so pending adapter updates are laid out before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) list.findViewById(R.id.listView)).getChildAt(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
