/*
 * Tests the app's start. Building MainActivity queues a start of KeyguardManagerService without
 * extra_start_lock, and the service built from that intent shows no lock. The preview entry sends
 * a second service intent with extra_start_preview set to true. Handing that intent to the running
 * service adds a RootView window whose pager sits on the slide page. Started services come off the
 * application shadow in the order they were sent, so the first one is taken before the preview
 * intent is read.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.ui.RootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The start: the launcher's MainActivity starts the service, and its preview entry shows the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainActivityStartsTheServiceWithoutLocking() {
        Robolectric.buildActivity(MainActivity.class).setup();

        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(KeyguardManagerService.class.getName(), sent.getComponent().getClassName());
        assertFalse(sent.hasExtra("extra_start_lock"));
        KeyguardManagerService service = Robolectric.buildService(KeyguardManagerService.class, sent)
                .create().startCommand(0, 1).get();
        assertFalse(service.getLockController().isShowing());
    }

    @Test
    public void previewEntryPutsTheSlidePageInTheWindowManager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyguardManagerService service = Robolectric.buildService(KeyguardManagerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();

        // Calls the preference click handler directly instead of tapping the list row.
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(),
                activity.findPreference("key_lock_preview"));
        Intent preview = shadowOf(app).getNextStartedService();
        assertTrue(preview.getBooleanExtra("extra_start_preview", false));
        // Start id 2, the second start of the same service instance.
        service.onStartCommand(preview, 0, 2);
        // Lets work that the service posted to the main looper add the window before it is
        // inspected.
        ShadowLooper.idleMainLooper();

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        RootView lock = null;
        // Keeps the last RootView among the added windows; if none was added, lock stays null.
        for (View view : views) {
            if (view instanceof RootView) {
                lock = (RootView) view;
            }
        }
        assertTrue(lock.isAttachedToWindow());
        ViewPager pager = lock.findViewById(R.id.viewpager);
        // Item 1 is the slide page and item 0 the PIN page, the same layout UnlockTest pages
        // through.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(lock.findViewById(R.id.libView));
    }
}
