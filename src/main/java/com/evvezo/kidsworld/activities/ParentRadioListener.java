/*
 * Refreshes the parent registration screen's profile picture fragment whenever the checked radio
 * button changes, whichever button was chosen.
 */
package com.evvezo.kidsworld.activities;

import android.widget.RadioGroup;

final class ParentRadioListener implements RadioGroup.OnCheckedChangeListener {

	ParentRadioListener(RegisterParentActivity activity) {
		this.activity = activity;
	}

	final RegisterParentActivity activity;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		//Update the picture to reflect user's choice
		activity.getProfilePictureFragment().refreshPicture();
	}
}
