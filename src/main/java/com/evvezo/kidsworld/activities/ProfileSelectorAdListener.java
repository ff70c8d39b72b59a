package com.evvezo.kidsworld.activities;

final class ProfileSelectorAdListener extends com.google.android.gms.ads.a_2 {

	final ProfileSelectorActivity activity;

	ProfileSelectorAdListener(ProfileSelectorActivity profileselectoractivity) {
		super();
		activity = profileselectoractivity;
	}

	@Override
	public final void a() {
		super.a();
		activity.adPending = true;
		activity.loadInterstitial();
	}

	@Override
	public final void a(int arg0) {
		super.a(arg0);
		// Falls back only while the activity waits and an ad is pending; clearing the flag stops a
		// second fallback.
		if (activity.waitingForAd && activity.adPending) {
			activity.continueWithoutAd();
			activity.adPending = false;
			activity.loadInterstitial();
		}
	}

	@Override
	public final void b() {
		super.b();
		activity.OnHdmiStateChanged();
		activity.adPending = false;
		activity.moveTaskToBack(true);
	}

	@Override
	public final void c() {
		super.c();
		// b() runs only while the activity is still waiting.
		if (activity.interstitialAd.a() && activity.waitingForAd) {
			activity.interstitialAd.b();
		}
	}
}
