/*
 * Confirm handler that deletes the child profile with the stored id, refreshes the add/remove
 * screen's child fragments, then dismisses the confirmation dialog.
 */
package com.evvezo.kidsworld.activities;

import android.view.View;

import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;

final class RemoveChildClickListener implements View.OnClickListener {

	RemoveChildClickListener(AddRemoveChildActivity activity, int childId,
			MessageDialog dialog) {
		this.activity = activity;
		this.childId = childId;
		this.dialog = dialog;
	}

	final AddRemoveChildActivity activity;
	final int childId;
	final MessageDialog dialog;

	@Override
	public void onClick(View v) {

		// The profile is fetched by id first because deleteProfile takes the profile object.
		DataStore.getInstance().deleteProfile(DataStore.getInstance()
				.getProfile(childId));

		//Update view
		activity.refreshChildFragments();

		dialog.dismiss();
	}
}
