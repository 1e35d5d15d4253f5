/*
 * Feeds the service intent that MainActivity sent into a service built by hand, then delivers the
 * preview intent with the next start id. Both views are drawn only after the main looper is
 * drained.
 */
package com.smart.mobile.lin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.service.KeyguardManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host, Robolectric: the launcher opens MainActivity, the service starts
 * from the intent the app sent, MainActivity's preview entry shows the lock window, and both
 * screens are written to PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the service intent read
        // next must come from one of those steps.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent sent = shadowOf(app).getNextStartedService();
        // Start id 1 goes to the first command; the preview intent later uses 2.
        KeyguardManagerService service = Robolectric.buildService(KeyguardManagerService.class, sent)
                .create().startCommand(0, 1).get();

        MainActivity activity = main.get();
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(),
                activity.findPreference("key_lock_preview"));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Runs any work waiting on the main looper, so posted layout and view updates happen
        // before drawing.
        ShadowLooper.idleMainLooper();

        write(activity.getWindow().getDecorView(), "main-screen.png");
        write(service.getLockController().getLockView(), "lock-screen.png");
    }

    private static void write(View view, String name) throws Exception {
        // The qualifiers give 360 x 640 dp at xhdpi (twice mdpi), so a full-screen view is 720 x
        // 1280 px; a view with width or height 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
