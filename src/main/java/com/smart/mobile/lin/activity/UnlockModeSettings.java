/*
 * Preference screen offering the unlock modes from security_settings, with the "key_pattern" entry
 * removed. A clicked preference's title goes to selectMode, and onModeSelected matches a title
 * against fixed strings: the app name opens MainActivity, "none" clears the stored PIN, and "Pin",
 * "4 Password" or "6 Password" start UnlockPinSettings in its set-a-new-PIN mode.
 */
package com.smart.mobile.lin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.common.lib.util.prefs.data.store.PrefUtils.PreferenceUtils;
import com.edmodo.cropper.R;
import com.smart.mobile.lin.util.AppUtils;

public class UnlockModeSettings extends BaseSettingsActivity {

    protected void onCreate(Bundle savedInstanceState) {
        setCurrentMode(getString(R.string.app_name));
        setPreferencesXml(com.smart.mobile.lin.keypad.lock.screen.emoji.R.xml.security_settings);

        super.onCreate(savedInstanceState);

        setScreenTitle(getString(com.smart.mobile.lin.keypad.lock.screen.emoji.R.string.security_lock_title));

        // Takes the pattern entry off the screen, so it can never be chosen.
        getPreferenceScreen().removePreference(findPreference("key_pattern"));
    }

    @Override
    public boolean onPreferenceTreeClick(
        PreferenceScreen preferenceScreen, Preference preference) {
        selectMode(preference.getTitle().toString());
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public final void onModeSelected(String title) {
        if (getString(R.string.app_name).equals(title)) {
            openActivity(MainActivity.class);
        } else if (getString(com.smart.mobile.lin.keypad.lock.screen.emoji.R.string.none).equals(title)) {
            SharedPreferences.Editor editor = PreferenceUtils.getPreferences(this).edit();
            // Writes the same empty value that savePin(false) in UnlockPinSettings writes, so the
            // stored PIN is cleared.
            editor.putString("key_pin", "");
            editor.commit();
            AppUtils.launchAndFinish(this, MainActivity.class, true);
        } else if ("Pin".equals(title) ||
            "4 Password".equals(title) ||
            "6 Password".equals(title)) {
            Intent intent = new Intent();
            // A requestCode of 1 puts UnlockPinSettings into enter-and-confirm mode; "Pin" and "4
            // Password" get four indicators, and the "extra_password" flag gives six.
            intent.putExtra("requestCode", 1);

            if ("6 Password".equals(title)) {
                intent.putExtra("extra_password", true);
            }

            intent.setClass(this, UnlockPinSettings.class);
            startActivityForResult(intent, 1);
            // Finishing right after the launch means no result ever returns to this activity.
            finish();
        }
    }
}
