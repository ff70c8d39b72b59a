/*
 * Posted with a delay to nudge the activity's grid 100 px down over 1200 ms, as a scroll hint.
 */
package com.evvezo.kidsworld.activities;

import android.widget.GridView;

final class ScrollDownRunnable implements Runnable {
    final ProfilePicGridActivity activity;

    ScrollDownRunnable(final ProfilePicGridActivity a) {
        activity = a;
    }

    public void run() {
        final GridView gridView = activity.getGridView();
        gridView.smoothScrollBy(100, 1200);
    }
}
