package com.evvezo.kidsworld.dialogs;

import com.evvezo.kidsworld.model.AppCategory;

/**
 * Listener to receive the user's selection
 * 
 */
public interface SelectionListener {
    /**
     * Called when the user makes a selection in a dialog.
     * 
     * @param category
     *            selected category
     */
    void onSelected(String url, AppCategory category);
}
