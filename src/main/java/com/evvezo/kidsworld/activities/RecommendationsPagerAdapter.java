/*
 * Pages recommendations two to a page for the recommendations screen. The constructor queries the
 * widget info content provider once, keeps the ids of recommendations visible for the given age
 * and fixes the page count. getItem then builds a fragment holding the ids of one page. The id
 * list and page count are set only in the constructor, so later changes in the provider or in
 * installed apps do not show until a new adapter is made.
 */
package com.evvezo.kidsworld.activities;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.fragments.RecommendationsFragment;
import com.evvezo.kidsworld.model.Recommendation;
import com.evvezo.kidsworld.model.RecommendationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

class RecommendationsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    public RecommendationsPagerAdapter(final ShowRecommendationsActivity activity, android.support.v4.app.FragmentManager fm, final int age) {
        super(fm);
        this.activity = activity;
        this.columns = 2;

        Uri recsUri = Uri.parse("content://com.evvezo.kidsworld.contentprovider.WidgetInfoProvider/getRecommendations");
        final Cursor recsResult = activity.getContentResolver().query(recsUri, null, null, null, null);
        Collection<Recommendation> allRecommendations = null;

        // A null cursor leaves an empty id list and so zero pages.
        if (recsResult != null) {
            HashMap<?, Recommendation> recommendations = Recommendation.fromCursor(recsResult);
            recsResult.close();
            allRecommendations = recommendations.values();
        }

        //Filter the recommendations before counting the pages
        if (allRecommendations != null) {
            recommendationIds = new ArrayList<Integer>();

            for (Recommendation rec : allRecommendations) {
                if (isVisibleFor(rec, age)) {
                    recommendationIds.add(rec.getId());
                }
            }
        } else {
            recommendationIds = new ArrayList<Integer>();
        }

        // Rounds up so that a last odd recommendation gets its own page: 5 ids over 2 columns give
        // 2.5, so 3 pages.
        final float pages = (float) recommendationIds.size() / (float) columns;
        pageCount = (int) Math.ceil(pages);
    }

    final ShowRecommendationsActivity activity;
    private ArrayList<Integer> recommendationIds;
    private final int columns;

    private int pageCount;
    private final String tag = RecommendationsPagerAdapter.class.getSimpleName();

    /**
     * Returns the ids from index pageNum*columns up to the end of the list; with 5 ids, page 2
     * starts at index 4, lastIdx is cut from 6 to 5, and the array holds one id.
     */
    private int[] getRecIdsForPage(final int pageNum) {
        int returnSize = columns;
        final int firstIdx = pageNum * returnSize;
        int lastIdx = firstIdx + returnSize;

        if (lastIdx > recommendationIds.size()) {
            lastIdx = recommendationIds.size();
            returnSize = lastIdx - firstIdx;
        }

        final int[] returnIds = new int[returnSize];
        int arrayIdx = 0;

        for (int i = firstIdx; i < lastIdx; i++) {
            returnIds[arrayIdx] = recommendationIds.get(i);
            arrayIdx++;
        }

        return returnIds;
    }

    @Override
    public Fragment getItem(int pageNum) {
        return RecommendationsFragment.newInstance(getRecIdsForPage(pageNum));
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    //Only app recommendations whose package is not installed yet are shown
    private boolean isVisibleFor(Recommendation rec, int age) {
        boolean isVisible = false;

        // Non-app types count as installed and so are hidden; an app counts as missing only when
        // getPackageInfo throws NameNotFoundException.
        if (AppUtils.isAgeAllowed(rec.getAgeRange(), age)) {
            boolean isInstalled;

            if (rec.getType().equals(RecommendationType.app)) {
                isInstalled = false;

                try {
                    this.activity.getPackageManager().getPackageInfo(rec.getPackageName(), PackageManager.GET_META_DATA);
                    isInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
            } else {
                isInstalled = true;
            }

            if (!isInstalled) {
                isVisible = true;
            }
        }

        return isVisible;
    }
}
