/*
 * Tests the lock's quick actions: pulling the camera icon upward, and the quick_camera,
 * quick_calculator and quick_clock panel buttons. Each case boots a new lock service with a chosen
 * PIN and triggers one action through act. It then reads the next started activity from the
 * application shadow as "action package". With no PIN, an action starts its app and hides the
 * lock. With a PIN, calculator and clock wait on the PIN page until the PIN is entered, while the
 * camera starts SetActivity and the lock keeps showing.
 */
package com.smart.mobile.lin;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.controller.LockScreenController;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SlideActionsTest {

    /**
     * Package of the calculator registered by installCalculator, and the package expected in the
     * intent that starts it.
     */
    private static final String CALC = "com.android.calculator2";
    private final Application app = RuntimeEnvironment.getApplication();
    private LockScreenController lock;
    private View view;

    private void boot(String pin) {
        // commit() stores the PIN before the service boots; each call replaces lock and view with
        // those of a new service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_pin", pin).commit();
        lock = LockFixture.boot().getLockController();
        view = lock.getLockView();
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both 0 and meta state is 0. The event goes to the lock
        // view's root, so its own touch handling decides what the drag does.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags from inside the camera icon by the given part of the height, in steps, and lets go. */
    private void pullCamera(float part) {
        // Global coordinates of the camera icon, so the drag starts at its centre as the screen
        // sees it.
        Rect rect = new Rect();
        view.findViewById(R.id.camera).getGlobalVisibleRect(rect);
        float x = rect.exactCenterX();
        float y = rect.exactCenterY();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Four equal steps upward. For example, with part 0.4 and a height of 800, the moves reach
        // y-80, y-160, y-240 and y-320, and the finger lifts at y-320.
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y - i * part * view.getHeight() / 4);
        }
        touch(MotionEvent.ACTION_UP, x, y - part * view.getHeight());
        // Runs work that the release posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private void act(int id) {
        if (id == R.id.camera) {
            // 0.4 of the height opens the camera; shortOrStrayPullsKeepTheLock uses 0.25, which
            // does not.
            pullCamera(0.4f);
        } else {
            view.findViewById(id).performClick();
        }
    }

    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A null package is printed as "null", which is why the camera and clock expectations end
        // in " null".
        return intent == null ? null : intent.getAction() + " " + intent.getPackage();
    }

    private void enterPin() {
        // Four presses of pin_btn1 enter "1111", the PIN that withPinAppsWaitForThePin boots with.
        for (int i = 0; i < 4; i++) {
            view.findViewById(R.id.pin_btn1).performClick();
        }
        // 300 ms of main-looper time lets work posted after the fourth digit run before the
        // checks.
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
    }

    private void installCalculator() {
        // MAIN with the LAUNCHER category in the calculator's package gives the expected "MAIN
        // com.android.calculator2".
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        install(new ComponentName(CALC, CALC + ".Calculator"), filter);
    }

    private void install(ComponentName activity, IntentFilter filter) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    // With no PIN the pull camera and the panel buttons start their app and unlock
    @Test
    public void actionsStartTheirAppAndUnlock() {
        installCalculator();
        // ids and apps are parallel: the action at index i must start the app described at index
        // i.
        int[] ids = {R.id.camera, R.id.quick_camera, R.id.quick_calculator, R.id.quick_clock};
        String[] apps = {MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA + " null",
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA + " null",
                Intent.ACTION_MAIN + " " + CALC, AlarmClock.ACTION_SET_ALARM + " null"};
        for (int i = 0; i < ids.length; i++) {
            // A fresh boot for each action, since the previous action unlocked.
            boot("");
            act(ids[i]);
            assertEquals(apps[i], started());
            assertFalse(lock.isShowing());
        }
    }

    // Only a pull from the camera icon past a third of the height opens the camera
    // (no idling past the bounce back: Robolectric's view animation runner fails on a window root)
    @Test
    public void shortOrStrayPullsKeepTheLock() {
        boot("");
        pullCamera(0.25f);
        // A scroll back at 0 with an animation still set shows that the view sprang back instead
        // of opening the camera.
        assertEquals(0, view.getScrollY());
        assertNotNull(view.getAnimation());
        // A drag at x 20 from y 300 up to y 50, not started on the camera icon's centre.
        touch(MotionEvent.ACTION_DOWN, 20, 300);
        touch(MotionEvent.ACTION_MOVE, 20, 50);
        touch(MotionEvent.ACTION_UP, 20, 50);
        assertNull(started());
        assertTrue(lock.isShowing());
    }

    // With a PIN calculator and clock wait for the right PIN; going back drops them
    @Test
    public void withPinAppsWaitForThePin() {
        installCalculator();
        int[] ids = {R.id.quick_calculator, R.id.quick_clock};
        String[] apps = {Intent.ACTION_MAIN + " " + CALC, AlarmClock.ACTION_SET_ALARM + " null"};
        for (int i = 0; i < ids.length; i++) {
            boot("1111");
            act(ids[i]);
            // Page 0 is the PIN page; the action moves the pager there and starts nothing yet.
            assertEquals(0, ((ViewPager) view.findViewById(R.id.viewpager)).getCurrentItem());
            assertNull(started());
            enterPin();
            assertEquals(apps[i], started());
            assertFalse(lock.isShowing());
        }
        // The back case: cancel drops the pending clock, so after paging back and entering the PIN
        // the lock opens with no app started.
        boot("1111");
        act(R.id.quick_clock);
        view.findViewById(R.id.cancel).performClick();
        ((ViewPager) view.findViewById(R.id.viewpager)).setCurrentItem(0);
        enterPin();
        assertNull(started());
        assertFalse(lock.isShowing());
    }

    // In secure mode the camera with a PIN opens through SetActivity over the lock
    @Test
    public void withPinCameraGoesThroughSetActivity() {
        boot("1111");
        for (int id : new int[] {R.id.camera, R.id.quick_camera}) {
            act(id);
            // The lock itself starts SetActivity through the application, not extra_et, and stays
            // showing under it.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
            assertFalse(intent.hasExtra("extra_et"));
            assertTrue(lock.isShowing());
        }
    }
}
