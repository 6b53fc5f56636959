// Stand-in for the animation library's animator set: hands the work to android.animation.
package com.c.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.Interpolator;

public class c_2 {
    private final AnimatorSet mSet;

    public c_2() {
        this(new AnimatorSet());
    }

    private c_2(AnimatorSet set) {
        mSet = set;
    }

    /** Plays the given animators together. */
    public void a(j... animators) {
        Animator[] items = new Animator[animators.length];
        for (int i = 0; i < animators.length; i++) {
            items[i] = animators[i].animator;
        }
        mSet.playTogether(items);
    }

    public void a(Interpolator interpolator) {
        mSet.setInterpolator(interpolator);
    }

    public void a(Object target) {
        mSet.setTarget(target);
    }

    /** Starts the set. */
    public void a() {
        mSet.start();
    }

    public void b(long delay) {
        mSet.setStartDelay(delay);
    }

    public c_2 c(long duration) {
        mSet.setDuration(duration);
        return this;
    }

    /** A copy of this set. */
    public c_2 j() {
        return new c_2(mSet.clone());
    }
}
