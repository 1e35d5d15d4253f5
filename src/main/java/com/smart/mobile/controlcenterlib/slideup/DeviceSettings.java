/*
 * Static helpers that read and change device state through system settings and services: screen
 * brightness and its auto mode, ringer mode, auto-rotate, Bluetooth and Wi-Fi. Each call looks up
 * its service or content resolver afresh, so no state is kept between calls. Several readers
 * return a fixed default when a setting is missing or a query throws. setAutoRotate swallows any
 * exception, while the Bluetooth writer reports failure through its boolean result.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

public final class DeviceSettings {
    static {
        // Handler's no-arg constructor binds to the current thread's Looper and throws without
        // one, so the class must first be loaded on a thread that has a Looper, such as the main
        // thread.
        new Handler();
    }

    public static int getScreenBrightness(Context context)
    {
        // 50 is returned whenever auto brightness is on or the setting cannot be read; a manual
        // value uses the system 0–255 scale.
        int brightness = 50;

        try
        {
            // the manual brightness; the default while auto brightness is on
            if(!isAutoBrightnessEnabled(context))
                brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        }
        catch(Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }

        return brightness;
    }

    public static int getRingerMode(Context context) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Returns the AudioManager ringer constant: silent 0, vibrate 1, normal 2.
        return audioManager.getRingerMode();
    }

    public static boolean isVibrateMode(Context context)
    {
        return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * When the setting is missing, auto brightness is assumed on.
     */
    private static boolean isAutoBrightnessEnabled(Context context)
    {
        boolean enabled = true;

        try
        {
            if(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                enabled = false;
        }
        catch(Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }

        return enabled;
    }

    public static boolean isAutoRotateEnabled(Context context)
    {
        // A missing setting reads as 0, so auto-rotate is reported off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static boolean isBluetoothEnabled()
    {
        boolean enabled = false;

        try
        {

            // No adapter means the device lacks Bluetooth, which is reported as disabled; any
            // exception from the query also yields false.
            if(BluetoothAdapter.getDefaultAdapter() != null)
                enabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return enabled;
    }


    /**
     * From API 24 a ringer change out of silent (Do Not Disturb) throws while the app lacks
     * notification-policy access; vibrate and normal change freely.
     */
    public static boolean isRingerChangeBlocked(Context context)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isSilentMode(context) && !((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
    }

    public static boolean isSilentMode(Context context)
    {
        return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static void setAutoRotate(Context context, boolean enabled)
    {
        try
        {
            // Writing system settings needs the WRITE_SETTINGS grant; a failure is only printed,
            // so the caller cannot tell whether the change took effect.
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean setBluetoothEnabled(boolean enabled)
    {
        // Already being in the requested state counts as success with no call made; otherwise the
        // result is whether enable or disable was accepted, and a missing adapter gives false.
        boolean handled = true;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null)
        {
            boolean btEnabled = adapter.isEnabled();

            if(enabled && !btEnabled)
                handled = adapter.enable();
            else if(!enabled && btEnabled)
                handled = adapter.disable();
        }
        else
            handled = false;

        return handled;
    }


    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Calls into WifiManager only when the state must change, and drops its boolean result.
        if (enabled && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        } else if (!enabled && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    public static void setRingerMode(Context context, int mode) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // The mode is passed through unchecked, so callers must give an AudioManager ringer
        // constant; isRingerChangeBlocked tells when leaving silent is refused.
        audioManager.setRingerMode(mode);
    }
}
