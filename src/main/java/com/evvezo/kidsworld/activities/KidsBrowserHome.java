/*
 * Shows the current profile's bookmarks for one AppCategory in a grid. The category is education
 * unless the intent or the saved state names another one. Bookmarks come from DataStore, and
 * downloadThumbnail is requested for each one whose isAvailable returns false. HomeCellAdapter
 * then serves both as the grid's adapter and as its item click listener. onResume shows or hides a
 * separate empty_view depending on the grid's item count.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.Bookmark;

import java.util.ArrayList;
import java.util.Iterator;

public class KidsBrowserHome extends Activity implements View.OnClickListener {

    AppCategory category = AppCategory.education;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // AppCategory.valueOf throws IllegalArgumentException for a name that is not a constant,
        // so the extra must match an enum name exactly; null or empty keeps the default.
        if (getIntent() != null) {
            String cat = getIntent().getStringExtra("category");
            if (cat != null && !cat.isEmpty()) {
                category = AppCategory.valueOf(cat);
            }
        } else {
            // Reached only when getIntent() is null, and then it relies on savedInstanceState
            // being present.
            String cat = savedInstanceState.getString("category");
            if (cat != null && !cat.isEmpty()) {
                category = AppCategory.valueOf(cat);
            }
        }
        setContentView(R.layout.kb_home_layout);
        ArrayList bookmarks = DataStore.getInstance().getBookmarkAppsForProfile(ChimaApplication.getInstance().getCurrentProfileId(), category);
        Iterator iter = bookmarks.iterator();
        Bookmark tempBookmark;
        // Bookmarks still need their display check here; ones that pass isAvailable are left
        // alone.
        while (iter.hasNext()) {
            tempBookmark = (Bookmark) iter.next();
            if (!tempBookmark.isAvailable(this)) {
                // Called with null for both extra arguments, so no callback reports when the
                // download ends.
                ChimaApplication.getInstance().getApiClient().downloadThumbnail(tempBookmark, null, null);
            }
        }

        // The same object is set as adapter and click listener below, so it maps clicks to its own
        // items.
        HomeCellAdapter adapter = new HomeCellAdapter(this, bookmarks, category);

        GridView grid = (GridView) findViewById(R.id.bookmarks_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(adapter);

        TextView emptyView = new TextView(this);
        grid.setEmptyView(emptyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isEmpty = false;
        GridView grid = (GridView) findViewById(R.id.bookmarks_grid);
        // A count of zero shows empty_view; any bookmark hides it.
        if (grid.getCount() == 0) {
            isEmpty = true;
        }
        findViewById(R.id.empty_view).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same "category" key that onCreate reads when it restores.
        outState.putString("category", category.toString());
    }
}
