/*
 * Answers whether a profile is currently chosen in a selection list.
 */
package com.evvezo.kidsworld.adapters;

import com.evvezo.kidsworld.model.Profile;

public interface ProfileSelector {
public boolean isSelected(Profile profile);
}
