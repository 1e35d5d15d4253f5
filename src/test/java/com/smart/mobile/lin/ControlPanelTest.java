/*
 * Robolectric tests for the lock screen's slide-up control panel: each test boots its own lock
 * through LockFixture, drives the panel with synthetic touches or clicks, and checks what the
 * platform's shadows report (slide offset, view visibility and alpha, ringer mode, the rotation
 * setting, wifi and bluetooth state, window brightness, media-button broadcasts, camera flash mode
 * and the track label). drag feeds the lock view a whole gesture and click presses buttons, and
 * both run the main looper afterwards, so every assertion sees the effects the input queued.
 */
package com.smart.mobile.lin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The fixed 360x640 dp screen makes positions derived from the lock's height, such as h - 10, land
 * in the same place on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ControlPanelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    // A finger from y0 to y1 at x 100; y0 == y1 is a tap.
    private static void drag(View view, float y0, float y1) {
        // One down time is shared by the whole gesture, and each event is stamped 50 ms after the
        // one before.
        long t = SystemClock.uptimeMillis();
        // Seven events in all: DOWN at i = 0, MOVE for i = 1..5 and UP at i = 6.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Math.min(i, 5) / 5 moves y a fifth of the way per step and holds it at y1 for the
            // UP; for y0 = h - 10 and y1 = h - 420 the first MOVE is at h - 92.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 100,
                    y0 + (y1 - y0) * Math.min(i, 5) / 5, 0));
        }
        // Runs the messages the gesture queued at the current clock time, so the panel has reacted
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    // Clicks the buttons, then lets ms pass.
    private static void click(View lock, long ms, int... ids) {
        for (int id : ids) {
            // Clicks run in argument order; an id missing from the lock view makes findViewById
            // return null and the click throw.
            lock.findViewById(id).performClick();
        }
        // Advances the clock by ms and runs whatever falls due, so click(lock, 1) with no ids only
        // moves time on by 1 ms, and ms = 0 runs just what is already due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    // Up from the bottom strip opens the panel; a tap above it or dragging it down closes it
    @Test
    public void panelOpensFromTheBottomStripAndCloses() {
        View lock = LockFixture.lockView(LockFixture.boot());
        SlideLayout panel = lock.findViewById(R.id.sliding_layout);
        View camera = lock.findViewById(R.id.ctr_camera);
        int h = lock.getHeight();
        // A drag that starts 200 px above the bottom begins outside the strip, so the panel stays
        // closed at offset 0.
        drag(lock, h - 200, h - 600);
        assertEquals(0f, panel.getSlideOffset(), 0f);

        // Starting 10 px above the bottom and moving 410 px up opens the panel fully, offset 1.
        drag(lock, h - 10, h - 420);
        assertEquals(1f, panel.getSlideOffset(), 0f);
        assertEquals(View.INVISIBLE, camera.getVisibility());
        assertEquals(0f, lock.findViewById(R.id.msgView).getAlpha(), 0f);
        assertEquals(0f, lock.findViewById(R.id.libView).getAlpha(), 0f);
        // A tap at y = 50 is near the top of the screen, above the open panel.
        drag(lock, 50, 50);
        assertEquals(0f, panel.getSlideOffset(), 0f);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(1f, lock.findViewById(R.id.msgView).getAlpha(), 0f);

        // The panel is reopened first so that the downward drag has an open panel to close.
        drag(lock, h - 10, h - 420);
        drag(lock, h - 300, h - 10);
        assertEquals(0f, panel.getSlideOffset(), 0f);
    }

    // Toggles set rotation and ringer at once, wifi and bluetooth after 500 ms; the lock
    // showing leaves the ringer alone; without policy access mute leaves a silent ringer alone
    @Test
    public void togglesChangeTheDeviceSettings() {
        // Policy access is granted first so that the later mute click may change a silent ringer.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        // The ringer is made silent before boot, so the next assertion can show that showing the
        // lock did not change it.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        View lock = LockFixture.lockView(LockFixture.boot());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        WifiManager wifi = app.getSystemService(WifiManager.class);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // All four toggles are clicked, then the clock moves 499 ms, one short of the 500 ms delay
        // on wifi and bluetooth.
        click(lock, 499, R.id.ctr_wifi, R.id.ctr_bluetooth, R.id.ctr_orientation, R.id.ctr_mute);
        // The rotation setting is read with a default of 0, so only a value the toggle wrote gives
        // 1.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", 0));
        // With access granted, mute moves the silent ringer to vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // At 499 ms wifi and bluetooth still hold their earlier states.
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        // One more millisecond reaches 500 ms, and both delayed toggles apply.
        click(lock, 1);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());

        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        click(lock, 0, R.id.ctr_mute);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    // On a fresh install, without policy access, mute switches vibrate and normal
    @Test
    public void muteWorksWithoutPolicyAccess() {
        View lock = LockFixture.lockView(LockFixture.boot());
        // Starting from the default ringer mode, the first press gives vibrate and the second
        // gives normal.
        click(lock, 0, R.id.ctr_mute);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        click(lock, 0, R.id.ctr_mute);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    // Volume and brightness bars, media keys, torch (two quick taps: one toggle), track
    @Test
    public void barsMediaKeysTorchAndTrack() {
        View lock = LockFixture.lockView(LockFixture.boot());
        ((SeekBar) lock.findViewById(R.id.seekbar_volumn)).setProgress(5);
        // Volume bar progress maps one to one onto the music stream volume.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) lock.findViewById(R.id.ctr_slideup_brightness)).setProgress(102);
        // Brightness progress is scaled by 255 into the window's screenBrightness: 102 / 255 =
        // 0.4.
        assertEquals(0.4f, ((WindowManager.LayoutParams) lock.getLayoutParams()).screenBrightness, 1e-4f);

        int[] keys = {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_NEXT};
        // Each of the three buttons sends a down and an up, which gives six broadcasts.
        click(lock, 0, R.id.music_prev, R.id.music_play, R.id.music_next);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(6, sent.size());
        for (int i = 0; i < 6; i++) {
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(i).getAction());
            // i / 2 picks the button and i % 2 the action, 0 for ACTION_DOWN and 1 for ACTION_UP;
            // for example i = 3 is the up of KEYCODE_MEDIA_PLAY.
            assertEquals(keys[i / 2], key.getKeyCode());
            assertEquals(i % 2, key.getAction());
        }

        // Two taps inside one idle count as a single toggle, and after 500 ms the flash mode is
        // torch.
        click(lock, 500, R.id.quick_flash, R.id.quick_flash);
        assertEquals("torch", Camera.open().getParameters().getFlashMode());
        // A single tap after the wait switches the torch back off.
        click(lock, 500, R.id.quick_flash);
        assertEquals("off", Camera.open().getParameters().getFlashMode());

        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song A"));
        // Delivers the metachanged broadcast to the lock's receiver, which copies the track extra
        // into music_name.
        ShadowLooper.idleMainLooper();
        assertEquals("Song A", ((TextView) lock.findViewById(R.id.music_name)).getText().toString());
    }
}
