/*
 * On start, registers a receiver for the sticky battery-changed broadcast. Each update goes to one
 * listener as a status code and a percentage. The context given to start is kept, and stop uses it
 * to unregister and getOperatorName uses it to reach the TelephonyManager.
 */
package com.smart.mobile.lin.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

/**
 * Reports the battery status and level from the battery broadcast, and reads the operator name.
 */
public class PhoneStateMonitor {

    public interface Listener {
        void onBatteryLevel(int status, int levelPercent);
    }

    private Listener listener;
    private Context context;

    /**
     * Runs for each battery broadcast between start and stop, including the sticky one delivered
     * right at registration.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to unknown status, level 0 and a scale of 100.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (listener != null && scale > 0) {
                // Example: level 45 on a scale of 50 gives 90 percent. Integer division drops
                // fractions, and a non-positive scale skips the update.
                listener.onBatteryLevel(status, level * 100 / scale);
            }
        }
    };

    public final void setListener(Listener listener) {
        // May be set before or after start; updates that arrive while it is null are dropped.
        this.listener = listener;
    }

    public final void start(Context context) {
        this.context = context;
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public final void stop() {
        if (context != null) {
            context.unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * The network operator's name; null before start.
     */
    public final String getOperatorName() {
        if (context == null) {
            return null;
        }
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName();
    }
}
