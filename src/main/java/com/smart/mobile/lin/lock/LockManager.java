package com.smart.mobile.lin.lock;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.common.lib.util.prefs.data.store.PrefUtils;
import com.smart.mobile.lin.controller.LockScreenController;

/**
 * Decides when the lock window is shown.
 */
public class LockManager {

    /**
     * A preview shows at once; otherwise the lock shows while it is enabled and no call is active.
     */
    public void requestLock(TelephonyManager telephonyManager, boolean preview, Context context,
                            LockScreenController controller, boolean secure) {
        // A preview skips both the enabled setting and the call check.
        if (preview) {
            showLock(context, controller, secure);
        } else if (PrefUtils.PreferenceUtils.getBoolean(context, "key_enable_lockscreen", true)
                && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            showLock(context, controller, secure);
        }
    }

    public static void showLock(Context context, LockScreenController controller, boolean secure) {
        // This check makes repeated lock requests harmless.
        if (!controller.isShowing()) {
            controller.show();
        }
    }
}
