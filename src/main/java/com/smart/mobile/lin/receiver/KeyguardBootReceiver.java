/*
 * Starts KeyguardManagerService with the extra_start_lock flag on each broadcast, unless the
 * key_enable_lockscreen preference (default true) is off; that flag makes the service request the
 * lock at once.
 */
package com.smart.mobile.lin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.common.lib.util.prefs.data.store.PrefUtils;
import com.smart.mobile.lin.service.KeyguardManagerService;

public class KeyguardBootReceiver extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (PrefUtils.PreferenceUtils.getBoolean(context, "key_enable_lockscreen", true)) {
			Intent serviceIntent = new Intent(context, KeyguardManagerService.class);
			serviceIntent.putExtra("extra_start_lock", true);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android O a background start must use startForegroundService; the service's
            // onStartCommand then calls startForeground through showForegroundNotification when
            // the lock screen preference is on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else context.startService(serviceIntent);
		}
	}
}
