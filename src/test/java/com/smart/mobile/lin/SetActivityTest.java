/*
 * Tests SetActivity, the screen that the lock view's quick_camera and fac buttons start. Each test
 * stores the PIN "1234" with key_etf on and boots a lock through LockFixture. It then clicks a
 * button on the lock view and builds SetActivity from the intent that the click started. The
 * checks read four things: the lock view's visibility, whether a SetActivity.TouchBlocker sits
 * among the window manager's views, the activity SetActivity starts next, and whether it is
 * finishing. Camera tests first register a camera activity, because without one the camera path
 * starts nothing.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private View lock;

    @Before
    public void bootWithPin() {
        // commit() writes synchronously, so both values are stored before LockFixture.boot runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_pin", "1234").putBoolean("key_etf", true).commit();
        // Kept so that every test can click the lock's buttons and read its visibility afterwards.
        lock = LockFixture.lockView(LockFixture.boot());
    }

    // SetActivity, from the intent the lock's button sends.
    private SetActivity open(int button) {
        // The click only records an intent on the application shadow. getNextStartedActivity takes
        // it off the queue, and setup() drives the activity up to resumed and visible.
        lock.findViewById(button).performClick();
        return Robolectric.buildActivity(SetActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
    }

    private boolean blockerShown() {
        // The blocker is a window of its own added through the WindowManager, so it is searched
        // for among the shadow's added views rather than in the activity's layout.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : wm.getViews()) {
            if (view instanceof SetActivity.TouchBlocker) {
                return true;
            }
        }
        return false;
    }

    private void closeSystemDialogs() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Broadcast receivers run on the main looper, so idling it delivers the intent before the
        // caller checks its effects.
        ShadowLooper.idleMainLooper();
    }

    private void installCamera() throws Exception {
        // A made-up package whose activity answers the still-image camera action; the camera test
        // expects the started intent to name this package.
        ComponentName camera = new ComponentName("com.cam", "com.cam.Shot");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera,
                new IntentFilter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    // The camera path hides the lock under a status-bar blocker until the camera returns
    @Test
    public void cameraHidesTheLockUntilItReturns() throws Exception {
        installCamera();
        SetActivity activity = open(R.id.quick_camera);
        // Opening the camera path hides the lock at once with GONE and adds the blocker window.
        assertEquals(View.GONE, lock.getVisibility());
        assertTrue(blockerShown());
        // SetActivity starts the camera itself, so the intent is read from the activity's shadow,
        // not the application's.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cam", started.getPackage());

        // A result with code 0 and no data shows the lock again, removes the blocker and finishes
        // SetActivity.
        shadowOf(activity).receiveResult(started, 0, null);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertFalse(blockerShown());
        assertTrue(activity.isFinishing());
    }

    // The dialer path ends when the system dialogs close, and on back
    @Test
    public void dialerEndsOnCloseSystemDialogsAndOnBack() {
        SetActivity activity = open(R.id.fac);
        assertEquals(View.GONE, lock.getVisibility());
        // The dialer is started by action alone, so only the action is compared.
        assertEquals("com.android.phone.EmergencyDialer.DIAL",
                shadowOf(activity).getNextStartedActivity().getAction());
        closeSystemDialogs();
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(activity.isFinishing());

        // The same lock view is reused for a second open, this time ended by back instead of by
        // the broadcast.
        open(R.id.fac).onBackPressed();
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    // However the camera screen ends, its blocker goes with it
    @Test
    public void blockerGoesWithTheScreen() throws Exception {
        installCamera();
        lock.findViewById(R.id.quick_camera).performClick();
        // destroy() ends the screen without any camera result, so the blocker must be removed on
        // destroy and not only on the result path.
        Robolectric.buildActivity(SetActivity.class, shadowOf(app).getNextStartedActivity()).setup().destroy();
        assertFalse(blockerShown());
    }

    // No camera app: nothing hides or starts; closing the dialogs still ends it
    @Test
    public void withoutACameraAppTheLockStays() {
        // No camera is registered here, so nothing resolves the camera action.
        SetActivity activity = open(R.id.quick_camera);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertFalse(blockerShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Even with nothing started, the close-system-dialogs broadcast still finishes the screen.
        closeSystemDialogs();
        assertTrue(activity.isFinishing());
    }
}
