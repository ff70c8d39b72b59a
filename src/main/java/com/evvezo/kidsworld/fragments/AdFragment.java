/*
 * Shows a banner ad. The layout is inflated first, the AdView is looked up once the activity
 * exists, and a single default AdRequest is loaded. The fragment's resume, pause and destroy
 * callbacks are forwarded to the AdView so it follows the fragment's lifecycle.
 */
package com.evvezo.kidsworld.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdFragment extends Fragment {

    private AdView adView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.evvezo.kidsworld.R.layout.banner_ad_fragment, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        adView = (AdView) getView().findViewById(com.evvezo.kidsworld.R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
    /* Start loading the ad in the background. */
        adView.loadAd(adRequest);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // adView stays null until onActivityCreated runs, so each lifecycle forward checks it
        // first.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public final void onPause() {
        // adView is called before super here and in onDestroy(), but after super in onResume().
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
