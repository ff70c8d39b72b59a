/*
 * Shows a row of recommendation views for a given list of ids. newInstance stores the ids in the
 * arguments, and onCreate reads them back. onCreateView queries the recommendations content
 * provider, maps the rows by id, keeps the ids in the given order and adds one RecommendationView
 * per match to a horizontal container.
 */
package com.evvezo.kidsworld.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvezo.kidsworld.model.Recommendation;
import com.evvezo.kidsworld.view.RecommendationView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendationsFragment extends Fragment {

    private String tag = RecommendationsFragment.class.getSimpleName();
    private int[] recIds;

    /**
     * The ids go into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static RecommendationsFragment newInstance(int[] ids) {
        RecommendationsFragment fragment = new RecommendationsFragment();
        Bundle args = new Bundle();
        args.putIntArray("rec_ids", ids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance, because getArguments() is null for a fragment
        // built any other way.
        recIds = getArguments().getIntArray("rec_ids");
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view =
                (ViewGroup) inflater.inflate(
                        com.evvezo.kidsworld.R.layout.show_recommendations_fragment,
                        container, false);
        ArrayList<Recommendation> recommendations = null;

        Cursor c = getActivity().getContentResolver().query(Uri.parse("content://com.evvezo" +
                        ".kidsworld.contentprovider.WidgetInfoProvider/getRecommendations"
        ), null, null, null, null);

        if (c != null) {
            // The map is keyed by recommendation id, so the requested ids can be looked up in
            // their own order.
            HashMap<Integer, Recommendation> recommendationMap = Recommendation.fromCursor(c);

            recommendations = new ArrayList<>();

            // The output follows recIds order. Ids missing from the map are skipped, and a
            // repeated id adds the same recommendation twice.
            for (int recId : recIds) {
                Recommendation recommendation =
                        recommendationMap.get(recId);
                if (recommendation != null) {
                    recommendations.add(recommendation);
                }
            }
            c.close();
        }
        // Stays null when the query returns a null cursor, which leaves the container empty.
        if (recommendations != null) {
            LinearLayout horizontalLayout = (LinearLayout) view.
                    findViewById(com.evvezo.kidsworld.R.id.recommendationContainer);
            // With a weight sum of 2, each view of weight 1 and width 0 takes half the row. One
            // recommendation fills half the row, and two fill all of it.
            horizontalLayout.setWeightSum(2f);
            for (final Recommendation rec : recommendations) {
                RecommendationView recView = new RecommendationView(
                        getActivity());
                recView.setRecommendation(rec);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (0, getResources().getDimensionPixelSize(com.evvezo.kidsworld.R.dimen.rec_height), 1);
                horizontalLayout.addView(recView, params);
            }
        }
        return view;
    }
}
