package com.smart.mobile.lin.ui;

/**
 * Finishes the unlock on the handler: it releases the lock controller and clears it, so a second
 * unlock cannot reuse it.
 */
final class UnlockRunnable implements Runnable {

    UnlockRunnable(UnlockCallback param1) {
        this.paramCallback = param1;
    }

    @Override
    public final void run() {
        this.paramCallback.rootView.unlockListener.release();
        this.paramCallback.rootView.unlockListener = null;
    }

    private UnlockCallback paramCallback;
}
