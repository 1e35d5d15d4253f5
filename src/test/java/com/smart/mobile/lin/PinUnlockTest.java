/*
 * Tests the PIN page of the lock screen: key clicks, the indicator dots, cancel, shuffled keys,
 * key images and the emergency word. boot writes the PIN and optional boolean prefs, boots the
 * lock and selects pager item 0, the PIN page; press clicks key views by digit through KEYS;
 * indicator gives the drawable resource behind dot i; idle advances the clock so a delayed unlock
 * can run.
 */
package com.smart.mobile.lin;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.controller.LockScreenController;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PinUnlockTest {

    /**
     * Indexed by digit, so KEYS[d] is the key in slot d; with shuffled keys a slot may enter
     * another digit.
     */
    static final int[] KEYS = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
            R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9};
    private final Application app = RuntimeEnvironment.getApplication();
    private LockScreenController lock;
    private View view;
    private ViewPager pager;

    /** Stores the PIN and the prefs, boots the lock and slides to the PIN page. */
    private void boot(String pin, Object... prefs) {
        android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(app).edit();
        edit.putString("key_pin", pin);
        // prefs alternate name and Boolean value; an odd count runs past the end of the array, and
        // a non-Boolean value throws ClassCastException.
        for (int i = 0; i < prefs.length; i += 2) {
            edit.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
        }
        // commit writes synchronously, so the lock built next reads these prefs.
        edit.commit();
        lock = LockFixture.boot().getLockController();
        view = lock.getLockView();
        pager = view.findViewById(R.id.viewpager);
        // Item 0 is the PIN page; the cancel test shows item 1 is the slide page.
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
    }

    private void press(String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns the character into the key index, for example '5' to 5.
            view.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private int indicator(int i) {
        ImageView image = (ImageView) ((ViewGroup) view.findViewById(R.id.pin_indicate)).getChildAt(i);
        // getCreatedFromResId tells which drawable resource the dot was loaded from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    // The right 4-digit PIN on the keypad unlocks after 200 ms
    @Test
    public void rightPinUnlocks() {
        boot("2580");
        assertEquals(0, pager.getCurrentItem());
        press("2580");
        // After four digits the fourth dot, index 3, shows as pressed.
        assertEquals(R.drawable.pin_press, indicator(3));
        // Still showing at 150 ms but gone by 250 ms, so the unlock runs between the two.
        idle(150);
        assertTrue(lock.isShowing());
        idle(100);
        assertFalse(lock.isShowing());
    }

    // A 6-digit PIN shows six indicators and needs all six digits
    @Test
    public void sixDigitPin() {
        boot("135790");
        // The dot count follows the PIN length.
        assertEquals(6, ((ViewGroup) view.findViewById(R.id.pin_indicate)).getChildCount());
        // Five of six digits never unlock, even after 300 ms.
        press("13579");
        idle(300);
        assertTrue(lock.isShowing());
        press("0");
        idle(300);
        assertFalse(lock.isShowing());
    }

    // A wrong PIN shakes the indicators and is cleared when the shake ends
    @Test
    public void wrongPinShakesAndClears() {
        boot("1234");
        // A wrong last digit starts a shake animation on the dots while they still show pressed.
        press("1235");
        View indicators = view.findViewById(R.id.pin_indicate);
        assertNotNull(indicators.getAnimation());
        assertEquals(R.drawable.pin_press, indicator(3));
        // 600 ms lets the shake end and the entry be cleared, leaving every dot normal.
        idle(600);
        assertTrue(lock.isShowing());
        assertEquals(R.drawable.pin_normal, indicator(0));
        assertEquals(R.drawable.pin_normal, indicator(3));
        assertEquals(app.getString(R.string.cancel), ((TextView) view.findViewById(R.id.cancel)).getText());
        press("1234");
        idle(300);
        assertFalse(lock.isShowing());
    }

    // Cancel deletes the last digit, and with nothing entered returns to the slide page
    @Test
    public void cancelDeletesThenReturns() {
        boot("1234");
        View cancel = view.findViewById(R.id.cancel);
        press("1");
        // The first cancel removes the single digit and stays on the PIN page.
        cancel.performClick();
        assertEquals(R.drawable.pin_normal, indicator(0));
        assertEquals(0, pager.getCurrentItem());
        // With nothing entered, cancel moves the pager to item 1.
        cancel.performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        press("19");
        // Cancel removes the 9, so 1 followed by 234 makes 1234.
        cancel.performClick();
        press("234");
        idle(300);
        assertFalse(lock.isShowing());
    }

    // key_ramdom_psw shuffles the digit each key enters, and each key shows, image and
    // label, the digit it enters
    @Test
    public void shuffledKeysShowTheDigitTheyEnter() {
        boot("2468", "key_ramdom_psw", true);
        int moved = 0;
        for (char c : "2468".toCharArray()) {
            // Each pass over the four digits scans all ten slots, reading the label that is the
            // second child of the key's parent.
            for (int slot = 0; slot < 10; slot++) {
                ImageView key = view.findViewById(KEYS[slot]);
                TextView label = (TextView) ((ViewGroup) key.getParent()).getChildAt(1);
                // Counts slots whose label differs from their slot number; over the four passes
                // any shuffled slot makes moved positive.
                moved += label.getText().toString().equals("" + slot) ? 0 : 1;
                if (label.getText().toString().equals("" + c)) {
                    // The key's image is the emoji drawable named after the digit its label shows.
                    assertEquals(app.getResources().getIdentifier("emoji" + c, "drawable", app.getPackageName()),
                            shadowOf(key.getDrawable()).getCreatedFromResId());
                    key.performClick();
                }
            }
        }
        assertTrue(moved > 0);
        idle(300);
        assertFalse(lock.isShowing());
    }

    // key_use_emj off gives the keys pin backgrounds instead of emoji images
    @Test
    public void emojiSettingPicksTheKeyImages() {
        boot("1234");
        ImageView key = view.findViewById(R.id.pin_btn3);
        assertEquals(R.drawable.emoji3, shadowOf(key.getDrawable()).getCreatedFromResId());
        assertNull(key.getBackground());
        // A second boot replaces lock, view and pager with a lock built with emoji off.
        boot("1234", "key_use_emj", false);
        key = view.findViewById(R.id.pin_btn3);
        assertEquals(R.drawable.pin_3_bg, shadowOf(key.getBackground()).getCreatedFromResId());
        assertNull(key.getDrawable());
    }

    // The emergency word shows only with key_etf and key_extras, and opens SetActivity's dialer
    @Test
    public void emergencyOpensTheDialerOverTheLock() {
        // key_etf is on but key_extras off, so the emergency word is hidden.
        boot("1234", "key_etf", true, "key_extras", false);
        assertEquals(View.GONE, view.findViewById(R.id.fac).getVisibility());
        // key_etf stays true from the commit above, since boot only adds to the same prefs.
        boot("1234", "key_extras", true);
        View fac = view.findViewById(R.id.fac);
        assertEquals(View.VISIBLE, fac.getVisibility());
        fac.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), started.getComponent().getClassName());
        // The started SetActivity intent carries extra_et, and the lock stays up beneath it.
        assertTrue(started.hasExtra("extra_et"));
        assertTrue(lock.isShowing());
    }
}
