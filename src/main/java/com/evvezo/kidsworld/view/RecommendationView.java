/*
 * Shows a Recommendation as a vertical tile, icon over name, that launches the recommendation's
 * intent when tapped. setRecommendation fills both views and must run before any tap, since
 * onClick reads the stored recommendation.
 */
package com.evvezo.kidsworld.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvezo.kidsworld.model.Recommendation;

import java.io.FileNotFoundException;

/**
 * One recommendation: its icon above its name. A tap opens the recommendation's intent.
 */
public class RecommendationView extends LinearLayout implements View.OnClickListener {

    private final ImageView iconView;
    private final TextView nameView;
    private Recommendation recommendation;

    public RecommendationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 gives the icon whatever height the name leaves.
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setRecommendation(Recommendation recommendation) {
        this.recommendation = recommendation;
        nameView.setText(recommendation.getDisplayName());
        try {
            // The FileNotFoundException can only come from getIconPath, since decodeFile declares
            // none; an unreadable file makes decodeFile return null, which also leaves the icon
            // empty.
            iconView.setImageBitmap(BitmapFactory.decodeFile(
                    Recommendation.getIconPath(getContext(), recommendation.getId())));
        } catch (FileNotFoundException e) {
            // The icon is not downloaded yet: only the name is shown.
            iconView.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View view) {
        getContext().startActivity(recommendation.buildIntent());
    }
}
