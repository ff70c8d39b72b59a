package com.evvezo.kidsworld.activities;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.dialogs.Mood;
import com.evvezo.kidsworld.listeners.PackageResponseHandler;
import com.evvezo.kidsworld.listeners.ResponseCallback;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the parent registration reply; on success it hands off to onRegistrationSucceeded, on a
 * failed result it resets submitting.
 */
final class RegisterParentCallback implements ResponseCallback {

	RegisterParentCallback(RegisterParentActivity activity, String email,
			String name) {
		this.activity = activity;
		this.email = email;
		this.name = name;
	}

	final RegisterParentActivity activity;
	final String email;
	final String name;

	@Override
	public void onError(String message, Object payload) {

		//Hide the progress spinner and show the message.
		activity.hideProgress();
		activity.showMessageDialog(message);
		// Reset after the dialog is shown so the form can be submitted again.
		activity.submitting = false;
	}

	@Override
	public void onSuccess(String message, Object payload) {

		//Verify that registration was successful
		try {

			final JSONObject server_response = new JSONObject(message);
			// Success needs a "result" key equal to "ok"; anything else takes the failure branch.
			final boolean success = server_response.has("result")
					&& server_response.getString("result").equals("ok");

			if (success) {

				final boolean isMale = activity.isMale();
				//Build the profile, store the guid, then save the profile to the database
				final ParentProfile parent = new ParentProfile(
						server_response.getInt("id"),
						email,
						name,
						activity.picturePath,
						"bd8218af1fd8b27edb2fc1aeef26e2063ffb539aede1659361a2748db78da68434ba558f7ec41d6d9c7dc8e2f1d13827d7491a3901b428f7c4689a891b7491c5",
						email,
						LockType.TYPE_PATTERN, isMale);

				//Update guid locally
				final String newPassword = server_response.getString("guid");
				// The guid is stored locally before the profile is saved and the launcher app list
				// is sent.
				CommonInformation.instance.setGuid(newPassword);

				//Insert the registered parent into database
				DataStore.getInstance().insertProfile(parent);

				ChimaApplication
						.getInstance()
						.getApiClient()
						.getAppDetails(AppUtils.getLauncherApps(ChimaApplication.getInstance()), null,
								new PackageResponseHandler(false));

				activity.hideProgress();
				activity.onRegistrationSucceeded();

			} else {//Something went wrong, server result was not OK
				activity.hideProgress();

				// No dialog once the activity has stopped; submitting is reset either way.
				if (!activity.stopped) {

					// Falls back to unknown_server_error, filled with the support email, when the
					// reply has no message.
					String errorMessage = server_response.optString(
							"message", activity.getString(
									R.string.unknown_server_error,
									CommonInformation.instance.email));

					MessageDialog dialog = new MessageDialog(activity,
							Mood.NEUTRAL);
					dialog.setMessage(errorMessage);
					dialog.show();
				}

				//Reset submitting flag
				activity.submitting = false;
			}
		} catch (JSONException e) {
			// An unparsable reply or a missing id or guid ends here, before anything is stored, and
			// is reported as an unknown server error.
			e.printStackTrace();
			onError(activity.getString(R.string.unknown_server_error, CommonInformation.instance.email), payload);
		}
	}
}
