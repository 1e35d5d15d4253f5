/*
 * Keeps RootView in step with the slide-up panel. As the panel slides, it fades the message list
 * and libView in secure mode, records whether the panel is fully open or fully down, and lets the
 * blurred wallpaper follow the offset on the slide page. Outside secure mode the same views are
 * hidden while dragging and shown again on collapse, and the camera entry is hidden and restored
 * in both modes.
 */
package com.smart.mobile.lin.ui;

import android.view.View;

import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

final class SlideStateListener implements SlideLayout.PanelSlideListener {

    @Override
    public final void onPanelSlide(float slideOffset) {
        // In secure mode content fades with the offset; at 0.4 open, the message list and libView
        // sit at alpha 0.6.
        if (this.rootView.isSecure) {
            if (this.rootView.enableother) {
                this.rootView.findViewById(R.id.quick_password).setAlpha(1.0f - slideOffset);
            } else {
                this.rootView.findViewById(R.id.msgView).setAlpha(1.0f - slideOffset);
            }
            this.rootView.findViewById(R.id.libView).setAlpha(1.0f - slideOffset);
        }
        // Fully open refreshes the play button and sets slideHidden, which blocks the camera
        // gesture and setViewAlpha until the panel moves again.
        if (slideOffset >= 1.0f) {
            if (this.rootView.musicPlayButton != null) {
                this.rootView.musicPlayButton.setChecked(rootView.audioManager.isMusicActive());
            }
            this.rootView.slideHidden = true;
        } else {
            this.rootView.slideHidden = false;
        }
        // slideCollapsed is only set here, once the panel is fully down, and is cleared by page
        // scrolls.
        if (this.rootView.slideLayout.getSlideOffset() <= 0.0f) {
            this.rootView.slideCollapsed = true;
        }
        // The blurred layer follows the panel only on the slide page after a full collapse.
        if ((this.rootView.currentPage == 1) && (this.rootView.slideCollapsed)) {
            this.rootView.setViewAlpha(this.rootView.blurredBackgroundView, slideOffset);
        }
    }

    @Override
    public final void onPanelStateChanged(SlideLayout.PanelState panelState) {
        // Dragging and collapsed are the only states acted on; any other state changes no
        // visibility.
        if (SlideLayout.PanelState.DRAGGING == panelState) {
            this.rootView.findViewById(R.id.ctr_camera).setVisibility(View.INVISIBLE);
            if (!this.rootView.isSecure) {
                if (this.rootView.enableother) {
                    this.rootView.findViewById(R.id.quick_password).setVisibility(View.INVISIBLE);
                } else {
                    this.rootView.findViewById(R.id.msgView).setVisibility(View.INVISIBLE);
                }
                this.rootView.findViewById(R.id.libView).setVisibility(View.INVISIBLE);
            }
        } else if (SlideLayout.PanelState.COLLAPSED == panelState) {
            this.rootView.findViewById(R.id.ctr_camera).setVisibility(View.VISIBLE);
            if (!this.rootView.isSecure) {
                if (this.rootView.enableother) {
                    this.rootView.findViewById(R.id.quick_password).setVisibility(View.VISIBLE);
                } else {
                    this.rootView.findViewById(R.id.msgView).setVisibility(View.VISIBLE);
                }
                this.rootView.findViewById(R.id.libView).setVisibility(View.VISIBLE);
            }
        }
    }

    SlideStateListener(RootView rootView) {
        this.rootView = rootView;
    }

    private RootView rootView;
}
