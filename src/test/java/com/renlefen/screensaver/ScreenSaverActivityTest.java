/*
 * Robolectric tests for the screen saver on a 360 dp wide screen. The first test checks that a
 * power-connected broadcast starts ScreenSaverActivity only after enableScreenSaver. It also
 * checks that a horizontal drag moves and fades the content and dismisses the screen past a
 * threshold. The second test drives DrawerViewHelper directly with a recording callback to pin
 * down the exact order of drag, open, close and settle calls. Events come from MotionEvent.obtain,
 * and tearDown clears app singletons so each test starts fresh.
 */
package com.renlefen.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.booster.networkbooster.R;
import com.renlefen.screensaver.ad.extra.AdSourceView;
import com.renlefen.screensaver.ui.DrawerViewHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import speedtest.networksecurity.internetspeedbooster.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScreenSaverActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without this reset, singletons such as ScreenSaverController would keep this test's
     * Application and enabled state for the next test.
     */
    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    @Test
    public void chargerShowsScreenSaverAndDragPastThresholdDismissesIt() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Broadcast receivers run on the main looper, so it is idled before checking for a started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        // While the screen saver is not enabled, charging starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        ScreenSaverController.getInstance(app).enableScreenSaver();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenSaverActivity.class.getName(), started.getComponent().getClassName());

        ScreenSaverActivity screen = Robolectric.buildActivity(ScreenSaverActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View content = screen.findViewById(R.id.content);
        int width = content.getWidth();
        // Under this qualifier the default density maps 360 dp to 360 px, and the thresholds below
        // are computed from that width.
        assertEquals(360, width);

        // a drag of 10% of the width: the content follows and fades, then goes back
        screen.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 300));
        screen.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 264, 300));
        // The 36 px left move puts leftMargin at -36. Alpha drops by 36 of the 108 px limit, to
        // about 0.667.
        assertEquals(-36, margins(content).leftMargin);
        assertEquals(1f - 36f / 108, content.getAlpha(), 0.01f);
        screen.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 264, 300));
        // Releasing below the threshold restores the margin and the full alpha.
        assertEquals(0, margins(content).leftMargin);
        assertEquals(1f, content.getAlpha(), 0f);
        assertFalse(screen.isFinishing());

        // a drag past 30% of the width dismisses the screen
        screen.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 300));
        // 150 px left exceeds the 108 px limit, so the release finishes the activity.
        screen.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 300));
        screen.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 300));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void drawerRules() {
        // Built without the charger intent, because this test only needs the content view.
        ScreenSaverActivity screen = Robolectric.buildActivity(ScreenSaverActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View content = screen.findViewById(R.id.content);
        Recorder recorder = new Recorder();
        // A separate helper on the same view, fed events directly rather than through
        // dispatchTouchEvent.
        DrawerViewHelper helper = new DrawerViewHelper(content);
        helper.setCallback(recorder);
        // limit = 30% of 360 = 108 px

        // left drags: half the limit only settles; beyond it progress is clamped at 1 and it opens;
        // margins are back at rest after each
        drag(helper, 300, 300, 246, 300);
        assertTrue(drag(helper, 300, 300, 100, 300));
        // Comparing the whole recorded string checks the call order, so any extra or missing
        // callback fails here.
        assertEquals("[drag 0.5, settled, drag 1.0, open, settled]", recorder.calls.toString());
        assertEquals(0, margins(content).leftMargin);
        assertEquals(0, margins(content).rightMargin);

        // right drag beyond the limit: progress clamped at -1, closes
        recorder.calls.clear();
        // A 200 px move to the right gives -200/108 before clamping to -1.0.
        assertTrue(drag(helper, 100, 300, 300, 300));
        assertEquals("[drag -1.0, close, settled]", recorder.calls.toString());

        // within the touch slop, or mostly vertical: nothing moves, nothing opens
        recorder.calls.clear();
        // A 4 px move stays within the slop, so onTouchUp consumes nothing. The next drag is 150
        // px across against 200 px down.
        assertFalse(drag(helper, 300, 300, 296, 300));
        drag(helper, 300, 300, 150, 100);
        assertEquals("[]", recorder.calls.toString());
        assertEquals(0, margins(content).leftMargin);

        // an admob ad keeps the view still, yet the drag still opens; the up is not consumed
        ((ViewGroup) screen.findViewById(R.id.ad_layout)).addView(new AdSourceView(screen, "admob"));
        helper.onTouchDown(event(MotionEvent.ACTION_DOWN, 300, 300));
        helper.onTouchMove(event(MotionEvent.ACTION_MOVE, 150, 300));
        assertEquals(0, margins(content).leftMargin);
        assertFalse(helper.onTouchUp(event(MotionEvent.ACTION_UP, 150, 300)));
        // No drag entries appear: with the ad present, only open and settled are reported.
        assertEquals("[open, settled]", recorder.calls.toString());
    }

    /**
     * Sends a down, one move and an up at the end point, and returns whether onTouchUp consumed
     * the up.
     */
    private static boolean drag(DrawerViewHelper helper, int x0, int y0, int x1, int y1) {
        helper.onTouchDown(event(MotionEvent.ACTION_DOWN, x0, y0));
        helper.onTouchMove(event(MotionEvent.ACTION_MOVE, x1, y1));
        return helper.onTouchUp(event(MotionEvent.ACTION_UP, x1, y1));
    }

    private static ViewGroup.MarginLayoutParams margins(View view) {
        return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event with metaState 0. Both times use uptimeMillis, the clock
        // MotionEvent expects.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Records each DrawerCallback call as a string so a test can compare the whole sequence at
     * once. Progress goes through float string conversion, which is why the strings read 0.5 and
     * -1.0.
     */
    private static class Recorder implements DrawerViewHelper.DrawerCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onDrag(float progress) {
            calls.add("drag " + progress);
        }

        @Override
        public void onOpenStart() {
            calls.add("open");
        }

        @Override
        public void onCloseStart() {
            calls.add("close");
        }

        @Override
        public void onSettled() {
            calls.add("settled");
        }
    }
}
