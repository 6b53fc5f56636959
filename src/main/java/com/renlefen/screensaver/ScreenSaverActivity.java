/*
 * Charging screen shown over the lock screen. onCreate reads the battery level once and builds a
 * DrawerViewHelper on the content view. dispatchTouchEvent sends every down, move, up and cancel
 * to the helper before normal dispatch. The helper answers through the DrawerCallback methods,
 * which fade the content, finish the activity or restore full opacity.
 */
package com.renlefen.screensaver;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.booster.networkbooster.R;
import com.renlefen.screensaver.ui.DrawerViewHelper;

/**
 * The charging screen: shows the battery level. Its content follows a horizontal drag, fades with
 * it, and a drag past the threshold either way dismisses the screen.
 */
public class ScreenSaverActivity extends Activity implements DrawerViewHelper.DrawerCallback {

    private View content;
    private DrawerViewHelper drawerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_screen_saver);
        content = findViewById(R.id.content);
        drawerHelper = new DrawerViewHelper(content);
        drawerHelper.setCallback(this);

        // With a null receiver nothing is registered: the call only returns the last sticky
        // battery broadcast, or null, and then 0% is shown.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // The level becomes a percentage by integer division: level 45 of scale 100 gives 45, and
        // level 1 of scale 3 gives 33. A scale that is not positive gives 0 instead of dividing by
        // zero.
        int scale = battery == null ? 100 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        ((TextView) findViewById(R.id.battery)).setText(
                getString(R.string.screen_saver_battery, scale > 0 ? level * 100 / scale : 0));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean consumed;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                consumed = drawerHelper.onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                consumed = drawerHelper.onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                consumed = drawerHelper.onTouchUp(event);
                break;
            default:
                consumed = false;
                break;
        }
        // When the helper consumes the event, super is skipped, so the views below never see that
        // event.
        return consumed || super.dispatchTouchEvent(event);
    }

    @Override
    public void onDrag(float progress) {
        // Either sign fades the same way: -0.4 and 0.4 both give alpha 0.6.
        content.setAlpha(1f - Math.abs(progress));
    }

    @Override
    public void onOpenStart() {
        finish();
    }

    @Override
    public void onCloseStart() {
        finish();
    }

    @Override
    public void onSettled() {
        // Undoes any fade that onDrag left behind.
        content.setAlpha(1f);
    }
}
