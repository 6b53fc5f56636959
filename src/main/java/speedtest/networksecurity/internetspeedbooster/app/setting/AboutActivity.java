/*
 * Fills the about screen with the app name and the installed version name.
 */
package speedtest.networksecurity.internetspeedbooster.app.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.booster.networkbooster.R;

import speedtest.networksecurity.internetspeedbooster.app.BaseActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must come after setContentView, because it looks up the toolbar in the layout.
        initToolbar(R.string.about_title);

        ((TextView) findViewById(R.id.name)).setText(R.string.app_name);
        String versionName;
        try {
            // If the lookup throws, the version placeholder is filled with an empty string.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.about_version, versionName));
    }
}
