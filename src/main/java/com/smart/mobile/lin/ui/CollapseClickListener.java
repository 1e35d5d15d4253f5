/*
 * Collapses the owning RootView's slide-up panel when the slide layout reports a click on its
 * overlay, by setting the panel state to COLLAPSED.
 */
package com.smart.mobile.lin.ui;

import android.view.View;

import com.smart.mobile.controlcenterlib.slideup.SlideLayout;

/**
 * collapse点击监听器
 */

final class CollapseClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        this.rootView.slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);
    }

    CollapseClickListener(RootView rootView) {
        this.rootView = rootView;
    }


    /**
     * 私有变量rootView
     */

    private RootView rootView;
}
