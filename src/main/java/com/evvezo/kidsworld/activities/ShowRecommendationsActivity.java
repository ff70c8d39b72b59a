/*
 * Shows age-based recommendations for one child at a time. A profile list fragment on the right
 * lets the user pick a profile, and a ViewPager holds a RecommendationsPagerAdapter built from
 * that child's age in months. At start the first non-parent profile in the DataStore is shown, and
 * each selection builds a new adapter. The prev and next buttons step the pager one page.
 */
package com.evvezo.kidsworld.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.fragments.ProfileListFragment;
import com.evvezo.kidsworld.fragments.ProfileSelectionListener;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.Profile;

import java.util.ArrayList;

public class ShowRecommendationsActivity extends FragmentActivity implements View.OnClickListener, ProfileSelectionListener {

    private ViewPager pager;
    private PagerAdapter pagerAdapter;

    private String className = ShowRecommendationsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_recommendations_layout);

        TextView recSubTitleTextView = (TextView) findViewById(R.id.recSubTitle);
        recSubTitleTextView.setTypeface(AppUtils.loadNillandFont(this));

        TextView recTitleTextView = (TextView) findViewById(R.id.recTitle);
        recTitleTextView.setTypeface(AppUtils.loadNillandFont(this));

        // load the left side profile list
        ProfileListFragment profileListFragment = (ProfileListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.childGridFragment);
        // The shared profile list is laid out with right gravity and made selectable; selections
        // arrive here through onProfileSelected.
        profileListFragment.reloadWithGravity(Gravity.RIGHT);
        profileListFragment.enableSelection();

        // set up the pager adapter
        pager = (ViewPager) findViewById(R.id.pager);

        // display the first child
        ArrayList<Profile> profiles = DataStore.getInstance().getProfiles();
        // With no profiles, or only parent profiles, the pager gets no adapter and stays empty.
        if (profiles != null) {
            for (Profile profile : profiles) {
                if (!profile.isParent()) {
                    setupPager(profile.getId());
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.prev:
                // Moves one page back or forward; ViewPager clamps the index, so prev on the first
                // page stays there.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                break;
            case R.id.next:
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
        }
    }

    @Override
    public final void onProfileSelected(int position, int profileId, View view) {
        setupPager(profileId);
    }

    private void setupPager(int profileId) {

        ChildProfile child = (ChildProfile) DataStore.getInstance().getProfile(profileId);
        // The age in months goes to the adapter, e.g. a child born 30 months ago gives 30; a fresh
        // adapter replaces the previous one on every call.
        int age = AppUtils.monthsSince(child);

        pagerAdapter = new RecommendationsPagerAdapter(this, getSupportFragmentManager(), age);
        pager.setAdapter(pagerAdapter);
    }

}
