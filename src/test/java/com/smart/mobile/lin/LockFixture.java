package com.smart.mobile.lin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.smart.mobile.lin.receiver.KeyguardBootReceiver;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.ui.RootView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the lock screen as the phone does: boot reaches KeyguardBootReceiver, which starts the
 * service with its lock extra, and the service shows the lock window.
 */
public final class LockFixture {

    public static KeyguardManagerService boot() {
        Application app = RuntimeEnvironment.getApplication();
        // An earlier lock's bindService intent would be taken for the receiver's.
        shadowOf(app).clearStartedServices();
        new KeyguardBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent sent = shadowOf(app).getNextStartedService();
        // Built from the receiver's own intent, so its lock extra reaches onStartCommand.
        KeyguardManagerService service = Robolectric.buildService(KeyguardManagerService.class, sent)
                .create().startCommand(0, 1).get();
        // Lets the lock window attach before callers look at it.
        ShadowLooper.idleMainLooper();
        return service;
    }

    public static RootView lockView(KeyguardManagerService service) {
        // Throws ClassCastException if the lock view is not a RootView.
        return (RootView) service.getLockController().getLockView();
    }
}
