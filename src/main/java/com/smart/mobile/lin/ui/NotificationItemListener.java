/*
 * Hands a swipe-dismiss of a notification row to RootView.openNotification, so dismissing a row
 * opens that notification.
 */
package com.smart.mobile.lin.ui;

final class NotificationItemListener implements NotyListView.DismissListener {

    /**
     * 调用打开通知
     */
    @Override
    public final void onDismiss(int position) {
        rootView.openNotification(position);
    }

    NotificationItemListener(RootView rootView) {
        this.rootView = rootView;
    }

    private RootView rootView;
}
