/*
 * Wraps one Animator and turns its start, cancel and end events into RevealListener calls.
 */
package speedtest.networksecurity.internetspeedbooster.app.view.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * A circular reveal of a view, made by RevealFactory.
 */
public class RevealAnimator {

    public interface RevealListener {
        void onStart();

        void onEnd();

        void onCancel();

        /**
         * Called instead of onEnd when the reveal ends after a cancel.
         */
        void onReset();
    }

    private final Animator animator;

    /**
     * Package-private, so instances come from RevealFactory.
     */
    RevealAnimator(Animator animator) {
        this.animator = animator;
    }

    /**
     * Call before start so the duration applies to that run.
     */
    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void setListener(final RevealListener listener) {
        // addListener adds a listener, so each call to setListener stacks another one instead of
        // replacing the last.
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Animator calls onAnimationEnd after onAnimationCancel, and this flag routes that
                // end to onReset. A cancelled reveal therefore gives onCancel, then onReset.
                cancelled = true;
                listener.onCancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    listener.onReset();
                } else {
                    listener.onEnd();
                }
            }
        });
    }

    public void start() {
        animator.start();
    }
}
