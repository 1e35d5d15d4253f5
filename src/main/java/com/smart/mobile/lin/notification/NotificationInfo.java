/*
 * Mutable holder for one posted notification, filled in NotificationService.buildNotificationInfo;
 * title and text may stay null.
 */
package com.smart.mobile.lin.notification;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

public final class NotificationInfo {

        public int id;
        public String packageName;
        /**
         * Post time already formatted as text, not a timestamp.
         */
        public CharSequence time;
        public PendingIntent contentIntent;
        public Drawable icon;
        public CharSequence title;
        public CharSequence text;
}
