/*
 * Finishes unlocking by releasing the RootView's LockScreenController and clearing its reference,
 * which must still be set when this runs.
 */
package com.smart.mobile.lin.ui;

final class UnlockRunnable implements Runnable {

    UnlockRunnable(UnlockCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.rootView.unlockListener.release();
        this.callback.rootView.unlockListener = null;
    }

    private UnlockCallback callback;
}
