/*
 * Robolectric tests that drive the unlock-mode flow from the launcher, sharing the app's default
 * SharedPreferences, where "key_pin" holds the stored PIN. openMode clicks the launcher entry. It
 * lands on the mode list when no PIN is stored, or on the PIN screen to check the stored one.
 * choose clicks a mode by title, and type presses PIN pad buttons. next asserts which activity was
 * started last and builds it from that same intent, so its extras reach the new activity.
 */
package com.smart.mobile.lin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.preference.*;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnlockModeTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Uses the started intent itself, not a fresh one, so request extras such as the PIN length
     * reach the built activity.
     */
    static <T extends Activity> T next(Class<? extends T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Activity openMode() {
        MainActivityTest.click(MainActivityTest.main(), "key_unlock_mode");
        // A missing or empty PIN goes straight to the mode list; any other stored value first asks
        // for the PIN.
        return next(prefs.getString("key_pin", "").isEmpty() ? UnlockModeSettings.class : UnlockPinSettings.class);
    }

    private static void choose(Activity modes, String title) {
        PreferenceScreen screen = ((UnlockModeSettings) modes).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            // Clicks every preference whose title matches exactly; an unknown title clicks
            // nothing.
            if (title.equals(p.getTitle().toString())) {
                ((UnlockModeSettings) modes).onPreferenceTreeClick(screen, p);
            }
        }
    }

    /** Types the digits; returns the title shown, then waits out the 100 ms reset. */
    private static String type(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            // Buttons are found by the id name "pin_btn" plus the character, so each character
            // must be a digit that has a button.
            pin.findViewById(pin.getResources().getIdentifier("pin_btn" + c, "id", pin.getPackageName()))
                    .performClick();
        }
        // Read before idling, since the 100 ms reset replaces the title.
        String title = ((TextView) pin.findViewById(R.id.pin_title)).getText().toString();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return title;
    }

    private static int indicators(Activity pin) {
        return ((ViewGroup) pin.findViewById(R.id.pin_indicate)).getChildCount();
    }

    // Set a 4 digit PIN from the launcher, then check it to get back in and choose "none".
    @Test
    public void setCheckAndClearPin() {
        choose(openMode(), "4 Password");
        Activity pin = next(UnlockPinSettings.class);
        assertEquals(4, indicators(pin));
        // The first four digits ask for confirmation; the matching second entry stores the PIN.
        assertEquals(pin.getString(R.string.confirm_pins), type(pin, "1234"));
        type(pin, "1234");
        assertEquals("1234", prefs.getString("key_pin", null));
        next(MainActivity.class);

        Activity check = openMode();
        // Because a PIN is now stored, openMode returns the check screen, where a wrong order
        // shows the mismatch title.
        assertEquals(pin.getString(R.string.pin_not_match), type(check, "1243"));
        type(check, "1234");
        choose(next(UnlockModeSettings.class), pin.getString(R.string.none));
        assertEquals("", prefs.getString("key_pin", null));
        next(MainActivity.class);
    }

    // "6 Password" asks for six digits; a press past the sixth confirms nothing; a
    // mismatched confirmation asks again for the first.
    @Test
    public void sixDigitPinAsksAgainOnMismatch() {
        choose(openMode(), "6 Password");
        Activity pin = next(UnlockPinSettings.class);
        assertEquals(6, indicators(pin));
        type(pin, "1234561");
        assertEquals("", prefs.getString("key_pin", ""));
        assertEquals(pin.getString(R.string.retry_pins), type(pin, "654321"));
        type(pin, "123456");
        assertEquals("123456", prefs.getString("key_pin", null));
        next(MainActivity.class);
        // The check screen sizes its indicators to the stored six-digit PIN.
        assertEquals(6, indicators(openMode()));
    }

    // Back from the PIN check goes to MainActivity, from setting a PIN to UnlockModeSettings.
    @Test
    public void backLeavesByRequestMode() {
        // commit writes synchronously, so openMode already sees the PIN.
        prefs.edit().putString("key_pin", "1234").commit();
        openMode().onBackPressed();
        next(MainActivity.class);
        type(openMode(), "1234");
        choose(next(UnlockModeSettings.class), "4 Password");
        next(UnlockPinSettings.class).onBackPressed();
        next(UnlockModeSettings.class);
    }
}
