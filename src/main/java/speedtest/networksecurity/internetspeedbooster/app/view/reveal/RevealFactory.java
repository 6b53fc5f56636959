/*
 * Builds RevealAnimator instances that work on any Android version.
 */
package speedtest.networksecurity.internetspeedbooster.app.view.reveal;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public class RevealFactory {

    /**
     * A circle centred on (centerX, centerY), in the view's coordinates, growing from startRadius
     * to endRadius. Before Lollipop there is no circular reveal, and the view simply shows for the
     * same time.
     */
    public static RevealAnimator create(View view, int centerX, int centerY, float startRadius, float endRadius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RevealAnimator(ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius));
        }
        // This animator changes nothing on screen: it has no update listener, so only its start
        // and end reach the RevealListener, and the centre and radii go unused.
        return new RevealAnimator(ValueAnimator.ofFloat(0f, 1f));
    }
}
