/*
 * Listens to notifications posted on the device and turns each into a NotificationInfo for one
 * registered NotificationCallback. The system calls onNotificationPosted, and
 * buildNotificationInfo copies the id, package, formatted post time, tap intent, app icon, title
 * and text; the result goes to the listener only if one is set. Other code reaches the running
 * service through getInstance, which is null before onCreate and after onDestroy, and must call
 * setListener on it to receive anything.
 */
package com.smart.mobile.lin.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;

import com.smart.mobile.lin.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class NotificationService extends NotificationListenerService {

    private ArrayList<NotificationInfo> notifications = new ArrayList<NotificationInfo>();

    private NotificationCallback listener;

    private static NotificationService instance;

	private Calendar calendar;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            Notification n = sbn.getNotification();
            String packageName = sbn.getPackageName().toString();

            final NotificationInfo notiData = buildNotificationInfo(n.extras, sbn);
            if (listener != null) {
				listener.onNotification(notiData);
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    private NotificationInfo buildNotificationInfo(Bundle bundle, StatusBarNotification sbn) {
		NotificationInfo notiData = new NotificationInfo();
		
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
	calendar.setTimeInMillis(System.currentTimeMillis());
		
		notiData.id = sbn.getId();
		notiData.packageName = sbn.getPackageName();
		// The time format follows the app setting.
		String timeFormat = (AppUtils.is24HourFormat(this))? AppUtils.customTimeFormat : "h:mm";
		// Formats the notification's own when timestamp, not the current time; in 12-hour mode the
		// pattern h:mm turns 15:05 into 3:05 with no AM/PM marker.
		notiData.time = DateFormat.format(timeFormat, sbn.getNotification().when).toString();
		notiData.contentIntent = sbn.getNotification().contentIntent;
		notiData.icon = IconLoader.getInstance().getIcon(this, sbn.getPackageName());		
		
		notiData.title =bundle.getCharSequence(Notification.EXTRA_TITLE);
		// Falls back to the app's label when the notification has no title; if the package lookup
		// fails the error is printed and the title stays null.
		if (notiData.title == null) {
			try {
	            PackageManager packageManager = getPackageManager();
	            ApplicationInfo ai = packageManager.getApplicationInfo(sbn.getPackageName(), PackageManager.GET_META_DATA);
	            notiData.title = packageManager.getApplicationLabel(ai).toString();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}

		notiData.text = bundle.getCharSequence(Notification.EXTRA_TEXT);
		
		return notiData;
	}

	@Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    public final void setListener(NotificationCallback listener) {
        this.listener = listener;
    }
    
    public static NotificationService getInstance() {
		return NotificationService.instance;
	}
    
    @Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		notifications.clear();
		instance =  null;
	}
	
	public final void clearNotifications() {
		notifications.clear();
	}
}
