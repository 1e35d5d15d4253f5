/*
 * Receives each NotificationInfo that NotificationService builds from a posted notification.
 */
package com.smart.mobile.lin.notification;

public interface NotificationCallback {

    public abstract void onNotification(NotificationInfo notiData);
}
