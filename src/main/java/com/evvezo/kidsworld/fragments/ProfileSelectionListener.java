/*
 * Receives the grid fragment's id, the chosen profile id and the tapped view.
 */
package com.evvezo.kidsworld.fragments;

import android.view.View;

public interface ProfileSelectionListener {
    public abstract void onProfileSelected(int fragId, int profileId, View view);
}
