/*
 * Tests libView, the lock's slide text, and the shine drawn across it. text() boots a new lock and
 * returns its libView, so preferences written just before the call are read. screen() sends a
 * screen broadcast and idles one second so any running shine moves on. The shine is observed
 * through the shader left on the view's paint after a draw and through the render value the view
 * exposes.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.text.libView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlideTextTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private libView text() {
        // A new boot on every call, so a preference written before the call shows up in the text.
        return LockFixture.lockView(LockFixture.boot()).findViewById(R.id.libView);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // One second of looper time is long enough for a running shine to move render away from 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    // The highlight shader the text is drawn with (none when the shine is off).
    private static Shader drawn(libView view) {
        // The shader is set or cleared while drawing, so it is read only after a draw into a 100
        // by 20 bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
        return view.getPaint().getShader();
    }

    // The shine runs only while the screen is on, following the screen broadcasts
    @Test
    public void shineRunsWhileTheScreenIsOn() {
        // Set before boot, so the view starts with the shine off.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        libView view = text();
        assertEquals("> " + app.getString(R.string.slide_to_unlock), view.getText().toString());
        assertNull(drawn(view));
        assertEquals(0f, view.getRender(), 0f);

        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(view.getRender() > 0f);
        assertNotNull(drawn(view));

        screen(Intent.ACTION_SCREEN_OFF);
        // After screen off, a render value set by hand stays at 0.5 through a second of idling, so
        // nothing is animating it.
        view.setRender(0.5f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0.5f, view.getRender(), 0f);
        assertNull(drawn(view));
    }

    // The white band crosses the text the view shows
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bandCrossesTheText() {
        // Native graphics mode gives real pixels, so the drawn band can be measured.
        libView view = text();
        screen(Intent.ACTION_SCREEN_ON);
        int brightest = 0;
        // Render takes the values 0.1, 0.3, 0.5, 0.7 and 0.9, placing the band at five points. The
        // highest blue value across every pixel of every frame must pass 0xF0 (240 of 255).
        for (float render = 0.1f; render < 1f; render += 0.2f) {
            view.setRender(render);
            // Drawn at the view's own laid-out size, so the whole text is covered.
            Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shot));
            for (int x = 0; x < shot.getWidth(); x++) {
                for (int y = 0; y < shot.getHeight(); y++) {
                    brightest = Math.max(brightest, Color.blue(shot.getPixel(x, y)));
                }
            }
        }
        assertTrue(brightest > 0xF0);
    }

    // key_your_text replaces the text with a "> " prefix, and an empty text stays empty
    @Test
    public void ownTextReplacesTheDefault() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_your_text", "Hi").commit();
        assertEquals("> Hi", text().getText().toString());
        // An empty value gives an empty string with no "> " prefix.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_your_text", "").commit();
        assertEquals("", text().getText().toString());
    }
}
