/*
 * Image button implementing Checkable by storing the checked flag as the view's selected state,
 * which selector drawables can react to. Each click toggles the flag and notifies an optional
 * listener before normal click handling runs.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ToggleImageButton extends ImageButton implements
		Checkable {
	private OnCheckedChangeListener listener;

	public ToggleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public ToggleImageButton(Context context) {
		super(context);
	}

	public ToggleImageButton(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public boolean isChecked() {
		return isSelected();
	}

	@Override
	public boolean performClick() {
		// Because the toggle comes first, click listeners run after the new checked state and its
		// callback.
		toggle();

		return super.performClick();
	}

	@Override
	public void setChecked(boolean checked) {
		// The listener fires on every call, even when the value does not change.
		setSelected(checked);

		if (listener != null)
			listener.onCheckedChanged(this, checked);
	}

	public final void setOnCheckedChangeListener(
			OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(ToggleImageButton buttonView,
				boolean isChecked);
	}
}
