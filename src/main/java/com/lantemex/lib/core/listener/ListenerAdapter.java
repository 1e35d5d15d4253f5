/*
 * No-op base for start, command and stop callbacks; subclasses override only the ones they need.
 */
package com.lantemex.lib.core.listener;

import com.smart.mobile.controlcenterlib.slideup.MediaControl;

public class ListenerAdapter {
	public void onStart() {
	}

	public void onCommand(MediaControl cmd) {
	}

	public void onStop() {
	}
}
