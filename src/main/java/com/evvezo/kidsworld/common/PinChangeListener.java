/*
 * Callback receiving a PIN after PinWatcher has seen it entered twice, matching.
 */
package com.evvezo.kidsworld.common;

public interface PinChangeListener {
	public void onPinSet(String pin);
}
