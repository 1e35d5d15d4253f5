/*
 * Opens the system screen where the user grants notification listener access, which
 * NotificationService needs before it is called; a launch failure is only printed.
 */
package com.smart.mobile.lin.notification;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public final class NotificationSettings {

    private static final Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);

    public static void openSettings(Activity activity) {
		try {
			activity.startActivity(settingsIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
