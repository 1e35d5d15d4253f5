package com.smart.mobile.lin;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.smart.mobile.lin.controller.LockScreenController;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.util.PinImageKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics so pin.draw yields real pixels for getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoKeypadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LockScreenController lock;
    private View root;
    private View pin;
    private int radius;
    private int step;

    /** A red photo on key 1, the photo keypad on; boots and swipes from the slide page to the PIN page. */
    @Before
    public void bootAndSwipe() throws Exception {
        File photo = File.createTempFile("key1", ".png");
        // A flat red image. PNG is lossless, so the photo pixels read back as exactly Color.RED.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Removed when the JVM exits, not after each test.
        photo.deleteOnExit();
        // Emoji off and the photo keypad on. PinImageKeys.KEYS[1] holds key 1's photo path.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_pin", "1590")
                .putBoolean("key_use_emj", false).putBoolean("key_extras", true)
                .putBoolean("key_photo_keypad", true).putString(PinImageKeys.KEYS[1], photo.getPath()).commit();
        boot();
    }

    private void boot() {
        lock = LockFixture.boot().getLockController();
        root = lock.getLockView();
        pin = root.findViewById(R.id.password);
        // Rightward swipe at y 300 from x 20 to 320, 50 px per move, 10 ms apart, to reach the PIN
        // page.
        for (int i = 0; i <= 6; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 20 + i * 50, 300, 0));
        }
        ShadowLooper.idleMainLooper();
        float dp = app.getResources().getDisplayMetrics().density;
        // Keys are 70 dp across with an 18 dp gap. At density 2, radius is 70 and step is 140 + 36
        // = 176.
        radius = (int) (70 * dp) / 2;
        step = 2 * radius + (int) (18 * dp);
    }

    private void touch(int x, int y, int... actions) {
        for (int action : actions) {
            pin.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** The centre of a key in the PIN view: 1..9 in three rows around the middle, 0 below 8. */
    private int[] centre(int digit) {
        // 0 takes slot 10: column 10 % 3 = 1, the middle, and row 10 / 3 = 3, under 8 in slot 7.
        // Digit 5 in slot 4 sits at the exact centre.
        int slot = digit == 0 ? 10 : digit - 1;
        return new int[] {pin.getWidth() / 2 + (slot % 3 - 1) * step, pin.getHeight() / 2 + (slot / 3 - 1) * step};
    }

    /** Touches the drawn keys; idles past the unlock's delay. */
    private void type(String digits) {
        // straight to the PIN view: without drawn frames the pager never ends its settle and would
        // catch the first touch
        for (char c : digits.toCharArray()) {
            int[] key = centre(c - '0');
            // DOWN and UP at one point, like a tap.
            touch(key[0], key[1], MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        }
        // 300 ms passes the 200 ms unlock delay.
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
    }

    // Touches on the drawn keys enter the digits and the right PIN unlocks
    @Test
    public void touchingTheDrawnKeysUnlocks() {
        type("1590");
        assertFalse(lock.isShowing());
    }

    // Cancel and Emergency sit below the drawn keys, so key 8 takes its touch
    @Test
    public void keyEightIsNotUnderCancelOrEmergency() {
        // This PIN uses 8 and 0, the keys nearest Cancel and Emergency, and key_etf shows
        // Emergency.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_pin", "482604")
                .putBoolean("key_etf", true).commit();
        boot();
        assertEquals(View.VISIBLE, pin.findViewById(R.id.fac).getVisibility());
        type("482604");
        assertFalse(lock.isShowing());
    }

    // A touch the pager cancels, or one between two rows of keys, enters no digit
    @Test
    public void cancelledAndStrayTouchesEnterNothing() {
        int[] one = centre(1);
        // CANCEL in place of UP must enter no digit.
        touch(one[0], one[1], MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
        // Half a step below key 1 is radius + gap / 2 from its centre. With radius 70 and step 176
        // that is 88 px, 18 px outside both key 1 and key 4.
        touch(one[0], one[1] + step / 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        type("1590");
        assertFalse(lock.isShowing());
    }

    // When the pager takes the PIN page off (on the way to the empty page) and puts it
    // back, as its adapter does, the keys still unlock
    @Test
    public void keysWorkAfterThePagerPutsThePageBack() {
        ViewPager pager = root.findViewById(R.id.viewpager);
        // Jumps without animation, then removes the PIN view and adds it back at index 0 before a
        // 100 px fake drag.
        pager.setCurrentItem(1, false);
        pager.removeView(pin);
        pager.addView(pin, 0);
        pager.beginFakeDrag();
        pager.fakeDragBy(100);
        pager.endFakeDrag();
        type("1590");
        assertFalse(lock.isShowing());
    }

    // The overlay is dark, plain keys are rings on it, and a key's photo is drawn on that key
    @Test
    public void photosAreDrawnOnTheirKeys() {
        Bitmap shot = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
        pin.draw(new Canvas(shot));
        int[] one = centre(1);
        int[] five = centre(5);
        // Half a radius left of key 1's centre is inside its photo.
        assertEquals(Color.RED, shot.getPixel(one[0] - radius / 2, one[1]));
        // Exactly one radius left of key 5's centre lies on its ring. Alpha is forced to full, so
        // only the colour is compared.
        assertEquals(Color.WHITE, shot.getPixel(five[0] - radius, five[1]) | 0xFF000000);
        // Half a step left of key 5 is in the gap: the overlay there has some alpha and black
        // colour.
        int between = shot.getPixel(five[0] - step / 2, five[1]);
        assertTrue(Color.alpha(between) > 0);
        assertEquals(0, between & 0xFFFFFF);
    }
}
