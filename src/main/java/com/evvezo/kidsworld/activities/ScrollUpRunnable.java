/*
 * Scrolls the host's grid up by 100 pixels over 1200 ms, since the negative distance moves toward
 * the top.
 */
package com.evvezo.kidsworld.activities;

final class ScrollUpRunnable implements Runnable {
	final ProfilePicGridActivity host;

	ScrollUpRunnable(ProfilePicGridActivity host) {
		this.host = host;
	}

	@Override
	public final void run() {
		host.getGridView().smoothScrollBy(-100, 1200);
	}
}
