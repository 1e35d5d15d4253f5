/*
 * Posts an UnlockRunnable on the RootView's handler when the unlock animation ends, so the release
 * runs on that handler's thread.
 */
package com.smart.mobile.lin.ui;

import com.smart.mobile.lin.unlock.UnlockAnimator;

final class UnlockCallback implements UnlockAnimator.Listener {

    UnlockCallback(RootView rootView) {
        this.rootView = rootView;
    }

    @Override
    public final void onAnimationEnd() {
        this.rootView.handler.post(new UnlockRunnable(this));
    }

    final RootView rootView;
}
