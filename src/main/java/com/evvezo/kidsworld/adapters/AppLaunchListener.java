/*
 * Callback through which the host learns that a tapped app has no time left.
 */
package com.evvezo.kidsworld.adapters;

public interface AppLaunchListener {
	public void onNoTimeLeft();
}
