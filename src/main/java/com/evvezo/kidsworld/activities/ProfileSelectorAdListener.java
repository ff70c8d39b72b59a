/*
 * Drives the profile selector's interstitial ad flow through the activity's flags waitingForAd and
 * adPending. A loaded ad is shown only while the activity waits. Closing the ad, a load failure
 * while waiting, or leaving the app each lead on to the profile or to a new ad load.
 */
package com.evvezo.kidsworld.activities;

final class ProfileSelectorAdListener extends com.google.android.gms.ads.AdListener {

	final ProfileSelectorActivity activity;

	ProfileSelectorAdListener(ProfileSelectorActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onAdClosed() {
		super.onAdClosed();
		// Marks that the next ad is pending and starts loading it right away, so one is ready for
		// the next wait.
		activity.adPending = true;
		activity.loadInterstitial();
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		// A failure only moves on when the activity is waiting and an ad was pending. It then
		// continues to the profile, clears the pending flag and tries to load again.
		if (activity.waitingForAd && activity.adPending) {
			activity.proceedToProfile(activity.patternChangePending);
			activity.adPending = false;
			activity.loadInterstitial();
		}
	}

	@Override
	public final void onAdLeftApplication() {
		super.onAdLeftApplication();
		// The user left through the ad, so the profile step runs, the pending flag is cleared and
		// the task goes to the background.
		activity.proceedToProfile(activity.patternChangePending);
		activity.adPending = false;
		activity.moveTaskToBack(true);
	}

	@Override
	public final void onAdLoaded() {
		super.onAdLoaded();
		// show() runs only while the activity is still waiting.
		if (activity.interstitialAd.isLoaded() && activity.waitingForAd) {
			activity.interstitialAd.show();
		}
	}
}
