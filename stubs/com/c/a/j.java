// Stand-in for the animation library's object animator: hands the work to android.animation.
package com.c.a;

import android.animation.ObjectAnimator;

public class j {
    final ObjectAnimator animator;

    j(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static j a(Object target, String propertyName, float... values) {
        return new j(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    /** Sets the repeat count (-1 for infinite). */
    public void a(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    /** Sets the repeat mode (1 restart, 2 reverse). */
    public void b(int repeatMode) {
        animator.setRepeatMode(repeatMode);
    }
}
