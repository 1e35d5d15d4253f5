/*
 * Sends play, pause, next and previous commands to media players by broadcast. On KitKat and later
 * a command is tried as a media-button key press. Before KitKat, or if sending the press throws,
 * it falls back to a command broadcast to the stock music service. Instances carry only a numeric
 * code.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

public class MediaControl {
	private static boolean sendMediaButton(Context context, String command) {
		boolean result = true;
		// Unknown commands, and pause or play before Honeycomb, fall back to the headset hook key.
		int keyCode = KeyEvent.KEYCODE_HEADSETHOOK;
		if (command.equals("next")) {
			keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
		} else if (command.equals("previous")) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
		} else if (command.equals("pause") && (SdkVersion.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
		} else if (command.equals("play") && (SdkVersion.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
		} else if (command.equals("togglepause")) {
			keyCode = KeyEvent.KEYCODE_HEADSETHOOK;
		}

		try {
			// Each press is a down event followed by an up event one millisecond later, sent as
			// two ordered broadcasts so a receiver can consume the button.
			long eventTime = SystemClock.uptimeMillis() - 1;
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
			KeyEvent downEvent = new KeyEvent(eventTime, eventTime,
					KeyEvent.ACTION_DOWN, keyCode, 0);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
			context.sendOrderedBroadcast(intent, null);

			eventTime += 1;
			intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
			KeyEvent upEvent = new KeyEvent(eventTime, eventTime,
					KeyEvent.ACTION_UP, keyCode, 0);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
			context.sendOrderedBroadcast(intent, null);
			
			Log.i("test", "sendOrderBoaoraj=========");

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static void sendCommand(Context context, String command) {

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && sendMediaButton(context, command)) {
			return;
		}

		Intent intent = new Intent("com.android.music.musicservicecommand");
		String cmd = command;
		// Play is sent as togglepause to the legacy service; pause, next and previous pass through
		// unchanged.
		if (cmd.equals("play"))
			cmd = "togglepause";
		intent.putExtra("command", cmd);
		context.sendBroadcast(intent);
	}

	private final int code;

	public MediaControl(int code, Throwable cause) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
