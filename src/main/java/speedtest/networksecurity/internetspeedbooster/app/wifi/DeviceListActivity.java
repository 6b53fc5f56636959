/*
 * Shows the scan results passed in the intent: the "devices" extra fills the list, and the "time"
 * extra fills the scan-time header. DeviceUtils.getDeviceInfo gives each row its name at index 0
 * and its icon resource at index 1, and the adapter calls it on every bind. Tapping a row opens
 * DeviceNameDialog. OK saves the typed name under the device's MAC through DeviceUtils and
 * refreshes the list; cancel only closes the dialog.
 */
package speedtest.networksecurity.internetspeedbooster.app.wifi;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.booster.networkbooster.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import speedtest.networksecurity.internetspeedbooster.app.BaseActivity;
import speedtest.networksecurity.internetspeedbooster.checks.DeviceInfo;
import speedtest.networksecurity.internetspeedbooster.checks.DeviceUtils;
import speedtest.networksecurity.internetspeedbooster.common.network.DeviceNameDialog;

/**
 * The devices found on the Wi-Fi by the last scan. Tapping one lets the user name it; the name is
 * kept per MAC address.
 */
public class DeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The adapter reads this list directly, so the rows show whatever it holds.
     */
    private List<DeviceInfo> devices;
    private DeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initToolbar(R.string.device_list_title);

        devices = getIntent().getParcelableArrayListExtra("devices");
        // A missing extra gives an empty list instead of null, so the adapter's size call still
        // works.
        if (devices == null) {
            devices = new ArrayList<DeviceInfo>();
        }
        // A missing time defaults to 0, which is formatted as the epoch in local time. The format
        // follows the user's 12- or 24-hour setting.
        long time = getIntent().getLongExtra("time", 0);
        ((TextView) findViewById(R.id.time)).setText(getString(R.string.device_scan_time,
                DateFormat.getTimeFormat(this).format(new Date(time))));

        adapter = new DeviceAdapter();
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // device and dialog are final so the anonymous listeners below can use them.
        final DeviceInfo device = devices.get(position);
        final DeviceNameDialog dialog = new DeviceNameDialog(this);
        dialog.showDeviceNameInput();
        dialog.setTitle(R.string.device_rename_title);
        dialog.setIcon((Integer) DeviceUtils.getDeviceInfo(device)[1]);
        dialog.setOkButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.saveDeviceName(device.mac, dialog.getDeviceName());
                // Rebinds the visible rows, whose getView calls getDeviceInfo again for the name.
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(getString(R.string.call_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as item ids.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when one is given. Inflating with attachToRoot false gets the
            // parent's layout params without adding the row to the parent.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.device_item, parent, false);
            }
            DeviceInfo device = devices.get(position);
            Object[] info = DeviceUtils.getDeviceInfo(device);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource((Integer) info[1]);
            ((TextView) view.findViewById(R.id.name)).setText((String) info[0]);
            ((TextView) view.findViewById(R.id.ip)).setText(getString(R.string.device_ip, device.ip));
            ((TextView) view.findViewById(R.id.mac)).setText(getString(R.string.device_mac, device.mac));
            return view;
        }
    }
}
