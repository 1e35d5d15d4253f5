/*
 * Tests unlocking by paging: the lock starts on page 1 of its ViewPager, and moving to page 0
 * unlocks when no PIN is set. slideToPin checks the start page and switches pages. The tests then
 * read the controller's isShowing and the window manager shadow's views. The second test repeats
 * this for each key_unlock_anim value from 1 to 10 and checks which way each animation moved the
 * view.
 */
package com.smart.mobile.lin;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.smart.mobile.lin.controller.LockScreenController;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.service.KeyguardManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private View slideToPin(KeyguardManagerService service) {
        View lock = LockFixture.lockView(service);
        ViewPager pager = lock.findViewById(R.id.viewpager);
        // The lock must open on page 1, the slide page, before the page change counts as a slide.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        return lock;
    }

    // With no PIN, moving from the slide page to the PIN page removes the lock window
    @Test
    public void slidingToThePinPageUnlocks() {
        KeyguardManagerService service = LockFixture.boot();
        View lock = slideToPin(service);
        // isShowing turns false at once; the window itself leaves only after the looper runs.
        assertFalse(service.getLockController().isShowing());
        ShadowLooper.idleMainLooper();
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().contains(lock));
        assertFalse(lock.isAttachedToWindow());
    }

    // key_unlock_anim 1..9 and other values animate the lock view out, then remove it
    @Test
    public void unlockAnimationsRemoveTheWindowWhenTheyEnd() {
        // signs of translationX, translationY, scale - 1, and f when faded
        String[] moves = {"-1 0 0", "1 0 0", "0 -1 0", "0 1 0", "0 0 0f", "0 0 1f", "0 0 0f",
                "0 0 -1f", "0 0 1f", "1 0 0"};
        // Value 10 is outside 1 to 9 and is expected to move the view like value 2, "1 0 0".
        for (int anim = 1; anim <= 10; anim++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_unlock_anim", anim).commit();
            KeyguardManagerService service = LockFixture.boot();
            LockScreenController controller = service.getLockController();
            View lock = slideToPin(service);
            // Still showing right after the page change, since the animation runs before the
            // window goes.
            assertTrue("anim " + anim, controller.isShowing());
            // 600 ms of looper time lets the animation end and the window be removed.
            ShadowLooper.idleMainLooper(600, MILLISECONDS);
            assertFalse("anim " + anim, controller.isShowing());
            // For example, value 1 expects "-1 0 0": the view moved left, did not move vertically,
            // kept its scale and stayed fully opaque.
            assertEquals("anim " + anim, moves[anim - 1], (int) Math.signum(lock.getTranslationX()) + " "
                    + (int) Math.signum(lock.getTranslationY()) + " " + (int) Math.signum(lock.getScaleX() - 1)
                    + (lock.getAlpha() < 1 ? "f" : ""));
        }
    }
}
