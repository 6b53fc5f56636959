/*
 * Settings screen that mirrors ScreenSaverController's saved switch in a CompoundButton. Changes
 * go back through the controller, which registers or unregisters the charger receiver at once.
 */
package speedtest.networksecurity.internetspeedbooster.app.setting;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.booster.networkbooster.R;
import com.renlefen.screensaver.ScreenSaverController;

import speedtest.networksecurity.internetspeedbooster.app.BaseActivity;

/**
 * One switch: the charging screen saver on or off.
 */
public class ChargingSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_settings);
        initToolbar(R.string.menu_charging_boost);

        final ScreenSaverController controller = ScreenSaverController.getInstance(this);
        CompoundButton chargingSwitch = (CompoundButton) findViewById(R.id.charging_switch);
        // Set before the listener is attached, so showing the saved state does not call enable or
        // disable.
        chargingSwitch.setChecked(controller.isScreenSaverEnabled());
        chargingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the preference and updates the receiver immediately; there is
                // no separate save step.
                if (isChecked) {
                    controller.enableScreenSaver();
                } else {
                    controller.disableScreenSaver();
                }
            }
        });
    }
}
