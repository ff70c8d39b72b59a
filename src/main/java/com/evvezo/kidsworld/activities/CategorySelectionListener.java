/*
 * Callback through which a chosen video category's id is handed back to its listener.
 */
package com.evvezo.kidsworld.activities;

public interface CategorySelectionListener {

    public void onCategorySelected(final String videoCategory);

}
