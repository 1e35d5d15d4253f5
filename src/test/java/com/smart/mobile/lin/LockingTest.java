/*
 * Tests how boot, screen on and off, and phone call state show and hide the lock, checked through
 * LockScreenController.isShowing and through the lock view's window attachment and visibility.
 * send broadcasts an action and idles the main looper so the registered receivers run before the
 * test asserts; call sets the shadow TelephonyManager's call state first, so receivers that read
 * the state get the new value.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.smart.mobile.lin.controller.LockScreenController;
import com.smart.mobile.lin.receiver.KeyguardBootReceiver;
import com.smart.mobile.lin.service.KeyguardManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    private void call(int state) {
        // The state is set before the broadcast, so receivers that query the TelephonyManager see
        // the new call state.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }

    // Boot starts the service to lock; screen off and on lock; a call hides the lock until it ends
    @Test
    public void bootScreenAndCallsLock() {
        new KeyguardBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver's start intent asks the service to lock through extra_start_lock.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("extra_start_lock", false));
        // LockFixture.boot clears the intent started above and runs the receiver again for itself.
        LockScreenController lock = LockFixture.boot().getLockController();
        assertTrue(lock.getLockView().isAttachedToWindow());
        // The lock is taken down so the following assertion shows that screen off alone brings it
        // back.
        lock.release();
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(lock.isShowing());
        lock.release();
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(lock.getLockView().isAttachedToWindow());
        // Ringing and off-hook both keep the lock hidden.
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(lock.isShowing());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(lock.isShowing());
        call(TelephonyManager.CALL_STATE_IDLE);
        // The call hid the lock, so the return to idle shows it again.
        assertTrue(lock.getLockView().isAttachedToWindow());
    }

    // With key_enable_lockscreen off nothing starts at boot and nothing locks
    @Test
    public void disabledLockScreenShowsNothing() {
        // commit writes synchronously, so the receiver below already reads the disabled setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_enable_lockscreen", false).commit();
        new KeyguardBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        // The service is started directly with the lock extra, to show that the setting also stops
        // screen events from locking.
        KeyguardManagerService service = Robolectric.buildService(KeyguardManagerService.class,
                new Intent().putExtra("extra_start_lock", true)).create().startCommand(0, 1).get();
        send(Intent.ACTION_SCREEN_OFF);
        send(Intent.ACTION_SCREEN_ON);
        assertFalse(service.getLockController().isShowing());
    }

    // No lock during a call, and a call's end restores only a lock the call hid
    @Test
    public void callsBlockTheLockAndRestoreOnlyAHiddenOne() {
        LockScreenController lock = LockFixture.boot().getLockController();
        // The lock is released before the call starts, so the call has nothing to hide.
        lock.release();
        call(TelephonyManager.CALL_STATE_RINGING);
        // Screen events during the call must not lock.
        send(Intent.ACTION_SCREEN_ON);
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(lock.isShowing());
        // The end of the call brings back no lock, since the call hid none.
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(lock.isShowing());
    }

    // The lock view's own receiver hides it during a call and shows it after
    @Test
    public void lockViewHidesItselfDuringACall() {
        // The controller is built and shown without the service, so any reaction to the call comes
        // from the lock view.
        LockScreenController lock = new LockScreenController(app);
        lock.show();
        ShadowLooper.idleMainLooper();
        View view = lock.getLockView();
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(View.GONE, view.getVisibility());
        // GONE while still attached: the view hides itself but stays in its window.
        assertTrue(view.isAttachedToWindow());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
