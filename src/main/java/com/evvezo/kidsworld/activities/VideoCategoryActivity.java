/*
 * Shows the video categories of one AppCategory and, after one is picked, its videos, both in the
 * same GridView. The AppCategory comes from the category intent extra, defaulting to education. It
 * picks the backgrounds, icons and colours, and together with the current profile id it selects
 * the categories from the DataStore. VideoCategoryAdapter gets this activity as its
 * CategorySelectionListener. onCategorySelected swaps in a VideoGridAdapter and records the title
 * in subcategory, and back swaps the category grid in again and clears it. category and
 * subcategory are saved and restored, so a recreated screen reopens the same grid. If YouTube is
 * not installed or the device is offline, only an error dialog is shown.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.dialogs.Mood;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.VideoCategory;
import com.evvezo.kidsworld.model.VideoEntry;

import java.util.ArrayList;

public class VideoCategoryActivity extends Activity implements View.OnClickListener,
CategorySelectionListener {

    ImageView categoryImage;
    TextView categoryTitle;
    TextView categoryFooter;
    ImageView arrowImage;
    /**
     * Title of the category whose videos are shown, or null while the category list is shown.
     */
    protected String subcategory;
    /**
     * Used when no category extra is given.
     */
    AppCategory category = AppCategory.education;
    RelativeLayout sidebarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A name that is not an AppCategory constant makes valueOf throw IllegalArgumentException;
        // a null or empty extra keeps the default.
        if (getIntent() != null) {
            String cat = getIntent().getStringExtra("category");
            if (cat != null && !cat.isEmpty()) {
                category = AppCategory.valueOf(cat);
            }
        } else {
            String cat = savedInstanceState.getString("category");
            if (cat != null && !cat.isEmpty()) {
                category = AppCategory.valueOf(cat);
            }
        }

        // These checks run before setContentView, so on either error path none of the view fields
        // are set and no grid exists.
        if (!isYouTubeInstalled()) {
            showError(getString(R.string.recoverable_error_player));
        } else if (!AppUtils.isNetworkConnected(this)) {
            showError(getString(R.string.offline_error));
        } else {
            // Setup View
            setContentView(R.layout.video_categories);

            categoryImage = (ImageView) findViewById(R.id.categoryImage);
            categoryTitle = (TextView) findViewById(R.id.categoryTitle);
            categoryFooter = (TextView) findViewById(R.id.categoryFooter);
            arrowImage = (ImageView) findViewById(R.id.arrow_image);

            categoryTitle.setTypeface(AppUtils.loadNillandFont(this));
            categoryFooter.setTypeface(AppUtils.loadNillandFont(this));

            sidebarLayout = (RelativeLayout) findViewById(R.id.profile_sidebar_layout);
            GridView gridview = (GridView) findViewById(R.id.gridview);
            // The grid's background follows the category, e.g. entertainment gives
            // vid_player_ent_bg.
            gridview.setBackgroundResource(getCategoryBackground());
            populateCategory();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A saved category overrides the one from the intent. A saved subcategory reopens that
        // category's video grid, if the grid was set up.
        category = AppCategory.valueOf(savedInstanceState.getString("category"));
        subcategory = savedInstanceState.getString("video_subcategory");
        if (subcategory != null && getGridView() != null) {
            onCategorySelected(subcategory);
        }
    }

    /**
     * education and entertainment have their own backgrounds; any other category uses the third
     * one.
     */
    private int getCategoryBackground() {

        switch (category) {
            case education:
                return R.drawable.vid_player_edu_bg;
            case entertainment:
                return R.drawable.vid_player_ent_bg;
            default:
                return R.drawable.vid_player_cre_bg;
        }
    }

    private void populateCategory() {

        int imageResId = 0, imageBackgroundResId = 0, backgroundResId = 0, arrowResId = 0;

        // Title and footer are cleared because onCategorySelected fills them while a category's
        // videos are shown.
        categoryTitle.setText("");
        // Case order does not matter in a Java switch: default covers every category other than
        // education and entertainment, even though it is listed between them.
        switch (category) {
            case education:
                imageResId = R.drawable.video_cat_edu;
                imageBackgroundResId = R.drawable.video_edu_bg;
                backgroundResId = R.drawable.video_left_column_edu_cat_bg;
                arrowResId = R.drawable.arrow_edu;
                break;

            default:
                imageResId = R.drawable.video_cat_create;
                imageBackgroundResId = R.drawable.video_cre_bg;
                backgroundResId = R.drawable.video_left_column_cre_cat_bg;
                arrowResId = R.drawable.arrow_cre;
                break;

            case entertainment:
                imageResId = R.drawable.video_cat_entertain;
                imageBackgroundResId = R.drawable.video_ent_bg;
                backgroundResId = R.drawable.video_left_column_ent_cat_bg;
                arrowResId = R.drawable.arrow_ent;
                break;
        }

        arrowImage.setImageResource(arrowResId);
        categoryImage.setImageResource(imageResId);
        categoryFooter.setText("");
        sidebarLayout.setBackgroundResource(backgroundResId);
        categoryImage.setBackgroundResource(imageBackgroundResId);

        ArrayList<VideoCategory> listItems = DataStore.getInstance()
                .getProfileVideoCategories(
                        ChimaApplication.getInstance().getCurrentProfileId(), category);

        TextView emptyView = (TextView) findViewById(R.id.empty_view);

        // With no categories, empty_view is shown over the category background in the category's
        // grid colour; otherwise it is made invisible but keeps its space.
        if (listItems.size() == 0) {
            emptyView.setBackgroundResource(getCategoryBackground());
            int color;
            switch (category) {
                default:
                    color = getResources().getColor(R.color.vid_cre_grid_color);
                    break;
                case education:
                    color = getResources().getColor(R.color.vid_edu_grid_color);
                    break;
                case entertainment:
                    color = getResources().getColor(R.color.vid_ent_grid_color);
                    break;
            }
            emptyView.setTextColor(color);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
        // fetch the thumbnails of categories that are not stored locally
        for (VideoCategory category : listItems) {
            if (!category.isAvailableOffline(this)) {
                ChimaApplication.getInstance().getApiClient()
                .downloadThumbnail(category, null, null);
            }
        }

        // The adapter is also the grid's item click listener, and it receives this activity as its
        // CategorySelectionListener.
        VideoCategoryAdapter adapter = new VideoCategoryAdapter(this, listItems,
                category, this);
        GridView gridView = getGridView();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        TextView emptyList = new TextView(this);

        gridView.setEmptyView(emptyList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // category is stored by enum name so that onRestoreInstanceState can read it back with
        // valueOf; subcategory may be null.
        outState.putString("category", category.toString());
        outState.putString("video_subcategory", subcategory);
    }

    private void showError(String errorMessage) {
        MessageDialog dialog = new MessageDialog(this, Mood.DISAPPOINTED);
        dialog.setMessage(errorMessage);
        dialog.setCancelable(true);
        // Cancelling the dialog, e.g. with back, goes to VideoCategoryCancelListener.
        dialog.setOnCancelListener(new VideoCategoryCancelListener(this));
        dialog.show();
    }

    private GridView getGridView() {
        return (GridView) findViewById(R.id.gridview);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isYouTubeInstalled() {

        boolean isYouTubeInstalled = false;

        try {
            // Looks up the YouTube package; a NameNotFoundException leaves the result false.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.google.android.youtube", 0);
            if (info != null) {
                isYouTubeInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {}

        return isYouTubeInstalled;
    }

    @Override
    public final void onCategorySelected(String title) {

        int backgroundResId = 0;

        // This local VideoCategory shadows the AppCategory field, so the field is read through
        // this.category below.
        VideoCategory category = DataStore.getInstance().getVideoCategory(title);
        arrowImage.setImageResource(R.drawable.arrow);
        categoryTitle.setText(category.name);
        categoryImage.setImageBitmap(category.loadThumbnail(this));
        categoryImage.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.video_image_bg));

        ArrayList<VideoEntry> listItems = DataStore.getInstance()
                .getVideosByCategory(title);

        switch (this.category) {
            case education:
                backgroundResId = R.drawable.video_left_column_edu_bg;
                break;

            default:
                backgroundResId = R.drawable.video_left_column_cre_bg;
                break;

            case entertainment:
                backgroundResId = R.drawable.video_left_column_ent_bg;
                break;
        }
        sidebarLayout.setBackgroundResource(backgroundResId);

        // Hands the listed videos to ThumbnailLoadTask as an array before the video grid adapter
        // is installed.
        new ThumbnailLoadTask(this).execute(listItems.toArray(new VideoEntry[listItems
                .size()]));
        VideoGridAdapter adapter = new VideoGridAdapter(this, listItems,
                this.category, title, ChimaApplication.getInstance().getCurrentProfileId());
        // The footer counts the adapter's items, e.g. 12 videos fill the category_videos string
        // with 12.
        categoryFooter.setText(getString(R.string.category_videos,
                adapter.getCount()));
        GridView gridView = getGridView();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        // Recorded last, so onSaveInstanceState and onBackPressed can tell that a video grid is
        // showing.
        subcategory = title;
    }

    @Override
    public void onBackPressed() {
        // The adapter type tells which grid is shown. With the category list, back leaves the
        // activity. With a video list, back rebuilds the categories and clears subcategory, so a
        // second back leaves.
        if (getGridView().getAdapter() instanceof VideoCategoryAdapter) {
            super.onBackPressed();
        } else {
            populateCategory();
            subcategory = null;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The on-screen back button takes the same path as the hardware back key.
        case R.id.back_button:
            onBackPressed();
            break;
        }
    }
}
