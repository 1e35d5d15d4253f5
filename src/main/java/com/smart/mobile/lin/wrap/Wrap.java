package com.smart.mobile.lin.wrap;

import android.content.Context;
import android.view.WindowManager;

/**
 * Window flags of SetActivity's status-bar blocker.
 */
public class Wrap {

    /**
     * Not focusable, so key events still reach the camera or dialer underneath.
     */
    public int getStbf(Context context) {
        // The context is not read; the flag is the same on every device.
        return WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }
}
