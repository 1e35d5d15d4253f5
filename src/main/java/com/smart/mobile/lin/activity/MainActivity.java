package com.smart.mobile.lin.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.common.lib.util.prefs.data.store.PrefUtils;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.notification.NotificationSettings;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.util.AppUtils;

/**
 * The launcher screen: the lock screen options, entries to the other settings screens, and the
 * start of the lock service.
 */
public class MainActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_settings);
        // Runs on every launch of this screen; a service already running just gets another
        // onStartCommand.
        startLockService();
    }

    /**
     * Started as KeyguardBootReceiver does, but without "extra_start_lock", so no lock shows now.
     */
    private void startLockService() {
        // Defaults to true, so with no stored value the lock counts as enabled; LockManager uses
        // the same default.
        if (PrefUtils.PreferenceUtils.getBoolean(this, "key_enable_lockscreen", true)) {
            Intent service = new Intent(this, KeyguardManagerService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a background-limited app must use startForegroundService, and the
                // service must then call startForeground within a few seconds.
                startForegroundService(service);
            } else {
                startService(service);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if ("key_enable_lockscreen".equals(key)) {
            // The box is already ticked or cleared here; turning it on starts the service.
            startLockService();
        } else if ("key_unlock_mode".equals(key)) {
            // The unlock mode screens come back to a new MainActivity, so this one finishes.
            if ("".equals(PrefUtils.PreferenceUtils.getString(this, "key_pin", ""))) {
                // An absent or empty PIN leads to choosing a mode first; a stored PIN leads to its
                // own screen.
                AppUtils.launchAndFinish(this, UnlockModeSettings.class, true);
            } else {
                AppUtils.launchAndFinish(this, UnlockPinSettings.class, true);
            }
        } else if ("key_open_photo_keypad".equals(key)) {
            startActivity(new Intent(this, PhotoKeypadSettings.class));
        } else if ("key_open_wallpaper".equals(key)) {
            startActivity(new Intent(this, Wallpaper.class));
        } else if ("key_notification_access".equals(key)) {
            NotificationSettings.openSettings(this);
        } else if ("key_lock_preview".equals(key)) {
            Intent service = new Intent(this, KeyguardManagerService.class);
            service.putExtra("extra_start_preview", true);
            startService(service);
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        // True marks the click as handled, so the default handling does not also run.
        return true;
    }
}
