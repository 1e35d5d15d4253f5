package com.smart.mobile.lin.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.util.AppUtils;

/**
 * Turns the photo keypad on or off and leads to the screen that sets a photo on each key.
 */
public class PhotoKeypadSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.photo_keypad_settings);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if ("key_set_photos".equals(preference.getKey())) {
            // UnlockPhotoSettings comes back to a new PhotoKeypadSettings, so this one finishes.
            AppUtils.launchAndFinish(this, UnlockPhotoSettings.class, true);
            // True keeps the default handling from also acting on this click.
            return true;
        }
        // Other keys, such as the on/off switch, get the default preference behaviour.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
