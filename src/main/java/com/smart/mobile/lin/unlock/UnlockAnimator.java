package com.smart.mobile.lin.unlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * The unlock animations of the lock view; each one tells the listener once when it ends.
 */
public class UnlockAnimator {

    public interface Listener {
        void onAnimationEnd();
    }

    /**
     * Default length in ms of the fade and zoom animations.
     */
    private static final long DURATION = 500L;

    private Listener listener;

    public UnlockAnimator(boolean secure) {
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Slides the view out: 1 left, 2 right, 3 up, 4 down.
     */
    public final void runAnimation(View view, long duration, long delay, int direction) {
        ViewPropertyAnimator animator = view.animate();
        // Any direction other than 1, 2 or 3, including 0, slides the view down.
        switch (direction) {
            case 1:
                // Moves by the full width so the view ends just off screen; a view not yet laid
                // out has width 0 and does not move.
                animator.translationX(-view.getWidth());
                break;
            case 2:
                animator.translationX(view.getWidth());
                break;
            case 3:
                animator.translationY(-view.getHeight());
                break;
            default:
                animator.translationY(view.getHeight());
                break;
        }
        start(animator, duration, delay);
    }

    public final void runFadeAnimation(View view) {
        runFadeAnimation(view, DURATION, 0L);
    }

    public final void runFadeAnimation(View view, long duration, long delay) {
        start(view.animate().alpha(0f), duration, delay);
    }

    /**
     * Grows the view while it fades out.
     */
    public final void runAnimation(View view) {
        start(view.animate().scaleX(1.5f).scaleY(1.5f).alpha(0f), DURATION, 0L);
    }

    /**
     * 0 zooms the view out to nothing, 1 zooms it in past the screen while it fades.
     */
    public final void runAnimation(View view, int zoom) {
        // Any zoom other than 0 scales to 3x.
        float scale = zoom == 0 ? 0f : 3f;
        start(view.animate().scaleX(scale).scaleY(scale).alpha(0f), DURATION, 0L);
    }

    /**
     * The default: the view slides out to the right.
     */
    public final void runAnimation(View view, long duration, long delay) {
        runAnimation(view, duration, delay, 2);
    }

    private void start(ViewPropertyAnimator animator, long duration, long delay) {
        // The end callback reads listener when the animation ends, so a listener set after the
        // start still hears it.
        animator.setDuration(duration).setStartDelay(delay).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
    }
}
