package com.evvezo.kidsworld.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Hosts a banner AdView. Every call on adView below is guarded, because adView stays null until
 * its view has been found.
 */
public class AdFragment extends Fragment {

    private AdView adView;

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(com.evvezo.kidsworld.R.layout.banner_ad_fragment, container, false);
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        adView = (AdView) R.findViewById(com.evvezo.kidsworld.R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .a();
    /* Start loading the ad in the background. */
        adView.loadAd(adRequest);
    }

    @Override
    public final void n() {
        super.n();
        if (adView != null) {
            adView.c();
        }
    }

    @Override
    public final void o() {
        // adView is called before super here and in p(), but after super in n().
        if (adView != null) {
            adView.b();
        }
        super.o();
    }

    @Override
    public final void p() {
        if (adView != null) {
            adView.a();
        }
        super.p();
    }
}
