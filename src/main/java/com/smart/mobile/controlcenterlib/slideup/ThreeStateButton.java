/*
 * Image button whose clicks cycle an integer state 2, 0, 1 and write each new state straight to
 * the device ringer mode, notifying an optional listener through setState.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ThreeStateButton extends ImageButton {
	/**
	 * Starts at 2 and is used as an AudioManager ringer constant: silent 0, vibrate 1, normal 2.
	 */
	private int state = 2;
	private OnStateChangeListener listener;

	public ThreeStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		// No listener is set yet in a constructor, so this call only stores the state.
		setState(state);
	}

	public ThreeStateButton(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setState(state);
	}

	public ThreeStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		setState(state);
	}

	@Override
	public boolean performClick() {
		state++;

		if (state > 2)
			state = 0;

		setState(state);

		// apply the state as the ringer mode
		DeviceSettings.setRingerMode(getContext(), state);
			
		
		return super.performClick();
	}

	public final void setOnStateChangeListener(OnStateChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Values above 2 are ignored; the listener fires on every accepted call, even when the value
	 * is unchanged.
	 */
	public final void setState(int state) {
		if (state <= 2) {
			this.state = state;

			if (null != listener)
				listener.onStateChanged(this.state);
		}
	}

	public interface OnStateChangeListener {
		public void onStateChanged(int state);
	}
}
