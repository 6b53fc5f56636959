/*
 * Activity base with a helper that sets the layout's toolbar up as the action bar.
 */
package speedtest.networksecurity.internetspeedbooster.app;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.booster.networkbooster.R;

/**
 * Base of the screens opened from the main screen.
 */
public abstract class BaseActivity extends TitleFontActivity {

    /**
     * Sets the layout's toolbar as the action bar, with the given title and a back arrow.
     */
    protected void initToolbar(int titleId) {
        // Call this after setContentView, with a layout that has R.id.toolbar. Otherwise the
        // lookup finds nothing and setNavigationIcon throws.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(titleId));
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow then acts like the system back key.
                onBackPressed();
            }
        });
    }
}
