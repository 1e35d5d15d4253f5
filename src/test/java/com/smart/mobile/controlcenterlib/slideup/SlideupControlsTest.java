/*
 * Checks, under Robolectric, the control-center toggle and three-state buttons, the DeviceSettings
 * getters and setters against shadowed system services, and the broadcasts MediaControl sends for
 * each command.
 */
package com.smart.mobile.controlcenterlib.slideup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideupControlsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same application's AudioManager that the button and DeviceSettings change, so
     * its ringer mode shows the effect of each call.
     */
    private final AudioManager audio = app.getSystemService(AudioManager.class);

    // A click toggles the state before click listeners run; every setChecked notifies
    @Test
    public void toggleClickFlipsBeforeListeners() {
        ToggleImageButton button = new ToggleImageButton(app);
        StringBuilder log = new StringBuilder();
        button.setOnCheckedChangeListener((b, checked) -> log.append("c" + checked));
        button.setOnClickListener(v -> log.append(" k" + button.isChecked()));
        button.performClick();
        button.setChecked(true);
        // The log reads: a checked-change of true, then the click listener already seeing true,
        // then another checked-change of true from setChecked(true) even though the state did not
        // change.
        assertEquals("ctrue ktruectrue", log.toString());
        // The checked state is mirrored into the view's selected state.
        assertTrue(button.isSelected());
    }

    // Clicks cycle 2->0->1->2 and set that ringer mode; states above 2 are ignored
    @Test
    public void threeStateClicksCycleRingerMode() {
        ThreeStateButton button = new ThreeStateButton(app);
        StringBuilder log = new StringBuilder();
        button.setOnStateChangeListener(log::append);
        // The first click gives ringer mode 0, so the button starts in state 2.
        for (int mode = 0; mode < 3; mode++) {
            button.performClick();
            assertEquals(mode, audio.getRingerMode());
        }
        // 3 is out of range, so nothing is logged and the state stays 2; the next click goes to 0,
        // which is the final "0" in the log.
        button.setState(3);
        button.performClick();
        assertEquals("0120", log.toString());
        assertEquals(0, audio.getRingerMode());
    }

    // DeviceSettings: ringer, wifi, bluetooth (none without an adapter), auto-rotate, brightness
    @Test
    public void deviceSettingsReadAndSet() {
        DeviceSettings.setRingerMode(app, AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(DeviceSettings.isVibrateMode(app));
        assertFalse(DeviceSettings.isSilentMode(app));
        DeviceSettings.setRingerMode(app, AudioManager.RINGER_MODE_SILENT);
        assertTrue(DeviceSettings.isSilentMode(app));
        // RINGER_MODE_SILENT is 0 in AudioManager.
        assertEquals(0, DeviceSettings.getRingerMode(app));

        DeviceSettings.setWifiEnabled(app, false);
        assertFalse(DeviceSettings.isWifiEnabled(app));
        DeviceSettings.setWifiEnabled(app, true);
        assertTrue(DeviceSettings.isWifiEnabled(app));

        // The bluetooth calls take no context. The setter returns true while an adapter exists,
        // and false once the shadow reports no bluetooth support, after which isBluetoothEnabled
        // reads false.
        assertTrue(DeviceSettings.setBluetoothEnabled(false));
        assertFalse(DeviceSettings.isBluetoothEnabled());
        assertTrue(DeviceSettings.setBluetoothEnabled(true));
        assertTrue(DeviceSettings.isBluetoothEnabled());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertFalse(DeviceSettings.setBluetoothEnabled(true));
        assertFalse(DeviceSettings.isBluetoothEnabled());

        assertFalse(DeviceSettings.isAutoRotateEnabled(app));
        DeviceSettings.setAutoRotate(app, true);
        assertTrue(DeviceSettings.isAutoRotateEnabled(app));

        // With the shadow's starting settings the reading is 50. A stored 200 is returned only
        // while screen_brightness_mode is 0 (manual); mode 1 goes back to 50.
        assertEquals(50, DeviceSettings.getScreenBrightness(app));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(app.getContentResolver(), "screen_brightness_mode", 0);
        assertEquals(200, DeviceSettings.getScreenBrightness(app));
        Settings.System.putInt(app.getContentResolver(), "screen_brightness_mode", 1);
        assertEquals(50, DeviceSettings.getScreenBrightness(app));
    }

    // A media command goes out as a media-button down/up pair, 1 ms apart, with its key
    @Test
    public void mediaCommandSendsKeyPair() {
        MediaControl.sendCommand(app, "next");
        MediaControl.sendCommand(app, "play");
        MediaControl.sendCommand(app, "stop");
        // Three commands give six broadcasts, a down then an up for each, in call order.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The expected key for "stop" is KEYCODE_HEADSETHOOK, not a stop key.
        int[] keys = {KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_HEADSETHOOK};
        for (int i = 0; i < 6; i++) {
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(i).getAction());
            assertEquals(keys[i / 2], key.getKeyCode());
            assertEquals(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
        }
        KeyEvent down = sent.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        KeyEvent up = sent.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first pair is timed: its up event is stamped 1 ms after the down.
        assertEquals(1, up.getEventTime() - down.getEventTime());
    }

    // When the media button cannot be sent, the legacy music-service command goes out, "play" as "togglepause"
    @Test
    public void mediaCommandFallsBackToMusicService() {
        List<Intent> sent = new ArrayList<>();
        // Making the two-argument sendOrderedBroadcast throw makes the media-button path fail, and
        // plain sendBroadcast calls are captured here instead of being sent.
        ContextWrapper context = new ContextWrapper(app) {
            public void sendOrderedBroadcast(Intent intent, String permission) {
                throw new SecurityException();
            }
            public void sendBroadcast(Intent intent) {
                sent.add(intent);
            }
        };
        MediaControl.sendCommand(context, "play");
        MediaControl.sendCommand(context, "next");
        // Index 1 holds "next", so each failed command left exactly one fallback broadcast.
        assertEquals("com.android.music.musicservicecommand", sent.get(0).getAction());
        assertEquals("togglepause", sent.get(0).getStringExtra("command"));
        assertEquals("next", sent.get(1).getStringExtra("command"));
    }
}
