package com.smart.mobile.lin.controller;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.ui.RootView;

/**
 * Owns the lock window: a full-screen RootView added to the WindowManager over everything else.
 */
public class LockScreenController {

    private final Context context;
    private final WindowManager windowManager;
    private RootView lockView;
    private WindowManager.LayoutParams params;

    public LockScreenController(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public final void show() {
        // At most one lock window; a second show does nothing.
        if (lockView != null) {
            return;
        }
        // With a null parent the XML root's layout params are dropped; the window params below
        // size it.
        lockView = (RootView) LayoutInflater.from(context).inflate(R.layout.lock_screen, null);
        lockView.setUnlockListener(this);
        // From Android O apps cannot use TYPE_SYSTEM_ERROR and must use TYPE_APPLICATION_OVERLAY.
        // Both need the draw-over-apps permission, without which addView throws.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        // Without FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE, the window takes touches and key
        // input.
        windowManager.addView(lockView, params);
    }

    public final boolean isShowing() {
        return lockView != null;
    }

    /**
     * Removes the window, e.g. while a call is up; the service shows a new one afterwards.
     */
    public final void hide() {
        if (lockView != null) {
            windowManager.removeView(lockView);
            // Nulled so that isShowing is false and show can add a fresh window.
            lockView = null;
        }
    }

    /**
     * The unlock: the window goes away.
     */
    public final void release() {
        hide();
    }

    /**
     * 8 (View.GONE) while the dialer or camera is up, 0 (View.VISIBLE) after.
     */
    public final void setLockVisibility(int visibility) {
        if (lockView != null) {
            lockView.setVisibility(visibility);
        }
    }

    /**
     * 8 (View.GONE) during a call, 0 (View.VISIBLE) when the phone is idle.
     */
    public final void setPhoneState(int visibility) {
        setLockVisibility(visibility);
    }

    /**
     * Sets the window's brightness from a 0..255 level.
     */
    public final void setBrightness(int level) {
        if (lockView != null) {
            // Maps 0..255 to 0..1: 255 gives 1.0 and 64 gives 0.25.
            params.screenBrightness = level / 255f;
            // Changing params has no effect until updateViewLayout passes them on.
            windowManager.updateViewLayout(lockView, params);
        }
    }

    public final View getLockView() {
        return lockView;
    }
}
