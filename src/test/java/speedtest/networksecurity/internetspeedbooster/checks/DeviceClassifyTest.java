/*
 * Tests how devices are identified. The vendor lookup must agree with every prefix in the shipped
 * deviceVendor.dat asset. DeviceUtils.classifyDevice maps host name, vendor, NetBIOS name and
 * NetBIOS domain to type numbers, with its rules applied in a fixed order. A name saved for a MAC
 * replaces the label that getDeviceInfo returns, and saving an empty name brings the type label
 * back.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.booster.networkbooster.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Properties;

import speedtest.networksecurity.internetspeedbooster.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DeviceClassifyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    @Test
    public void vendorLookupFindsEveryShippedPrefixInAnyCase() throws Exception {
        Properties shipped = new Properties();
        // The asset is read as a Properties file whose keys are hex prefixes and whose values are
        // vendor names.
        try (InputStream in = app.getAssets().open("deviceVendor.dat")) {
            shipped.load(in);
        }
        VendorDatabase db = VendorDatabase.getInstance();
        for (String prefix : shipped.stringPropertyNames()) {
            // Builds a full MAC from each prefix. For example, 001122 becomes 00:11:22:0a:0b:0c.
            // Lower-casing it, with the upper-case literal below, checks that lookup ignores case.
            String mac = prefix.substring(0, 2) + ":" + prefix.substring(2, 4) + ":" + prefix.substring(4) + ":0a:0b:0c";
            assertEquals(mac, shipped.getProperty(prefix), db.lookupVendor(mac.toLowerCase()));
        }
        assertEquals("Apple", db.lookupVendor("00:03:93:AA:BB:CC"));
        // The MAC the test network gives this device in SecurityTabTest has no vendor entry.
        assertNull(db.lookupVendor("02:00:00:00:00:05"));
    }

    @Test
    public void classifyAppliesRulesInOrder() {
        // Several rows share a vendor and differ in one other field, which shows which rule wins.
        // "My Device" outranks the vendor, and a NetBIOS name outranks vendor alone. A NetBIOS
        // domain moves some vendors to 4 and another to 6.
        assertEquals(1, type("My Device", "Apple", null, null));
        assertEquals(2, type(null, "Apple", "MACBOOK", null));
        assertEquals(3, type(null, "Apple", null, null));
        assertEquals(6, type(null, "TP-LINK TECHNOLOGIES CO.,LTD.", null, null));
        assertEquals(4, type(null, "TP-LINK TECHNOLOGIES CO.,LTD.", null, "WORKGROUP"));
        assertEquals(6, type(null, "HUAWEI TECHNOLOGIES CO.,LTD", null, "HOME"));
        assertEquals(5, type(null, "HUAWEI TECHNOLOGIES CO.,LTD", null, null));
        assertEquals(4, type(null, "ASUSTek COMPUTER INC.", null, null));
        assertEquals(5, type("android-4f2a", "Acme Corp", null, null));
        assertEquals(0, type(null, "Acme Corp", null, null));
        // With no vendor, any NetBIOS domain gives 4. A host name starting with "android", in
        // either case, gives 5. Other names give 0.
        assertEquals(4, type(null, null, "OFFICE-PC", "CORP"));
        assertEquals(4, type(null, null, null, "WORKGROUP"));
        assertEquals(5, type("Android_Phone", null, null, null));
        assertEquals(0, type("printer", null, null, null));

        // A saved name replaces the type label; an empty one gives the label back.
        DeviceInfo iphone = device(null, "Apple", null, null);
        // The saved name is keyed by this lower-case MAC.
        iphone.mac = "00:03:93:aa:bb:cc";
        DeviceUtils.saveDeviceName(iphone.mac, "Anna's phone");
        assertEquals("Anna's phone", DeviceUtils.getDeviceInfo(iphone)[0]);
        DeviceUtils.saveDeviceName(iphone.mac, "");
        assertEquals(app.getString(R.string.device_iphone), DeviceUtils.getDeviceInfo(iphone)[0]);
        // getDeviceInfo returns the label at index 0 and a drawable resource id at index 1.
        assertEquals(R.drawable.device_apple, DeviceUtils.getDeviceInfo(iphone)[1]);
    }

    private static int type(String hostName, String vendor, String netbiosName, String netbiosDomain) {
        return DeviceUtils.classifyDevice(device(hostName, vendor, netbiosName, netbiosDomain));
    }

    private static DeviceInfo device(String hostName, String vendor, String netbiosName, String netbiosDomain) {
        DeviceInfo info = new DeviceInfo();
        info.hostName = hostName;
        info.vendor = vendor;
        info.netbiosName = netbiosName;
        info.netbiosDomain = netbiosDomain;
        return info;
    }
}
