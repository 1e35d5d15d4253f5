/*
 * Tests MainActivity, the launcher's preference screen. main() builds the activity and discards
 * the service start it queues, so later reads see only what a test triggers. tap clicks the
 * preference's list row as a user would, while click calls onPreferenceTreeClick directly;
 * PhotoKeypadSettingsTest reuses main, tap and click. The tests check four things: which screen
 * each entry opens, that check boxes write their own keys, that the lock reads them, and that the
 * service start follows key_enable_lockscreen.
 */
package com.smart.mobile.lin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.*;
import android.view.View;
import android.widget.*;

import com.smart.mobile.lin.LockFixture;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.ui.RootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the preference's row, as the user does. */
    static void tap(PreferenceActivity activity, String key) {
        // Rows are matched by identity with the preference object. A key with no row clicks
        // nothing, and performItemClick gets a null view with position and id both i.
        ListView list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == activity.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    static void click(PreferenceActivity activity, String key) {
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference(key));
    }

    static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the service start that creation queues.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return activity;
    }

    private String opens(MainActivity activity, String key) {
        click(activity, key);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Explicit intents are named by their target class, implicit ones by their action.
        return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    // Each entry of the launcher screen opens its screen.
    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity activity = main();
        assertEquals(PhotoKeypadSettings.class.getName(), opens(activity, "key_open_photo_keypad"));
        assertEquals(Wallpaper.class.getName(), opens(activity, "key_open_wallpaper"));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                opens(activity, "key_notification_access"));
        click(activity, "key_lock_preview");
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("extra_start_preview", false));
        assertEquals(UnlockModeSettings.class.getName(), opens(activity, "key_unlock_mode"));
        // Only after the last entry, unlock mode, is the launcher screen checked to be finishing.
        assertTrue(activity.isFinishing());
    }

    // The options shown are stored under the keys the lock screen reads, and it follows them.
    @Test
    public void optionsAreStoredWhereTheLockReadsThem() {
        MainActivity activity = main();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PreferenceScreen screen = activity.getPreferenceScreen();
        List<String> boxes = new ArrayList<String>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // Only check boxes directly on the screen are tapped; preferences nested inside a
            // group are not visited.
            if (screen.getPreference(i) instanceof CheckBoxPreference) {
                CheckBoxPreference box = (CheckBoxPreference) screen.getPreference(i);
                boolean was = box.isChecked();
                tap(activity, box.getKey());
                // The old value is passed as the default, so the check passes only if the tap
                // actually stored the flipped value.
                assertEquals(!was, prefs.getBoolean(box.getKey(), was));
                boxes.add(box.getKey());
            }
        }
        // The expected keys in the order the screen lists them; key_camera and
        // key_enable_lockscreen are among those the loop flips once.
        assertEquals(Arrays.asList("key_enable_lockscreen", "key_24_hours_format", "key_use_emj",
                "key_ramdom_psw", "key_etf", "key_auto_unlock", "key_camera", "key_extras",
                "key_effects", "key_foreground_notification"), boxes);
        tap(activity, "key_your_text");
        EditTextPreference text = (EditTextPreference) activity.findPreference("key_your_text");
        text.getEditText().setText("hello");
        ((AlertDialog) text.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("hello", prefs.getString("key_your_text", null));

        // The loop flipped key_enable_lockscreen, and this second tap flips it back before the
        // lock is booted.
        tap(activity, "key_enable_lockscreen");
        RootView lock = LockFixture.lockView(LockFixture.boot());
        assertEquals("> hello", ((TextView) lock.findViewById(R.id.libView)).getText().toString());
        // key_camera was flipped by the loop, and the lock then shows the camera icon as
        // INVISIBLE.
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.camera).getVisibility());
    }

    // With the lock turned off a new launcher screen starts no service; ticking the option on
    // starts it as opening the app does, with no lock now.
    @Test
    public void tickingTheLockOnStartsTheService() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_enable_lockscreen", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedService());
        tap(activity, "key_enable_lockscreen");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeyguardManagerService.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("extra_start_lock"));
    }

    // A phone without the notification access screen leaves the launcher screen running.
    @Test
    public void missingNotificationAccessScreenIsCaught() {
        // With checkActivities on, starting an activity that nothing resolves throws; the test
        // expects MainActivity to catch it and record no started activity.
        shadowOf(app).checkActivities(true);
        click(main(), "key_notification_access");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
