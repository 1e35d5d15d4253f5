/*
 * Animates a libView's render property from 0 to 1 every two seconds, without end, while its shine
 * drawing is enabled. At most one view is attached at a time. Attaching another view first
 * releases the old one, and attaching the same view again while its animator runs does nothing.
 */
package com.smart.mobile.lin.helper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.smart.mobile.lin.text.libView;

/**
 * Runs the "slide to unlock" shine: the view's render property sweeps 0..1 again and again.
 */
public class LibViewHelper {

    private static final long SWEEP_DURATION = 2000L;

    private libView view;
    private ObjectAnimator animator;

    public final void attachView(libView view) {
        if (this.view == view && animator != null) {
            return;
        }
        release();
        this.view = view;
        view.setDrawEnabled(true);
        // ObjectAnimator reaches the property through a setRender(float) method on the view.
        animator = ObjectAnimator.ofFloat(view, "render", 0f, 1f);
        animator.setDuration(SWEEP_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public final void detachView(libView view) {
        if (this.view == view) {
            release();
        }
    }

    /**
     * Stops the shine and draws the text plain again.
     */
    public final void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (view != null) {
            view.setDrawEnabled(false);
            // The view is redrawn so the highlight disappears.
            view.invalidate();
            view = null;
        }
    }
}
