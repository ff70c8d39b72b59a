/*
 * Shows each app's name and category, and a category button row, for sorting apps into categories.
 * The apps list is kept as given rather than copied, and getApps hands back that same list.
 * updateItem changes the list in place and redraws. getView tags each row and its three buttons
 * with the row position, so click handlers set elsewhere can look up the app by index. The tick
 * images and the border ring are chosen from the app's current category.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.adapters.BaseAppAdapter;
import com.evvezo.kidsworld.model.AppDownload;

import java.util.ArrayList;

/**
 * An adapter that shows each installed app with its category, the
 * category buttons and their associated colors.
 *
 */
final class CategorizeAppsAdapter extends BaseAppAdapter {
	final CategorizeInstalledAppsActivity activity;
    private final String tag = getClass().getSimpleName();

    public CategorizeAppsAdapter(CategorizeInstalledAppsActivity activity, ArrayList apps, Context context)
    {
        super(context);
        this.activity = activity;
        this.apps = apps;
    }

    public final ArrayList getApps()
    {
        return apps;
    }

    /**
     * Matches by AppDownload.equals. A match is replaced at its index; otherwise the app is
     * appended. For example, a 3-item list with no match grows to 4 and the new app shows last.
     */
    public final void updateItem(AppDownload app)
    {
        int i = apps.indexOf(app);
        if(i != -1)
            apps.set(i, app);
        else
            apps.add(app);
        notifyDataSetChanged();
    }

    public final int getCount()
    {
        return apps.size();
    }

    public final Object getItem(int i)
    {
        return apps.get(i);
    }

    public final long getItemId(int i)
    {
        // Every row reports id 0, so callers work with positions.
        return 0L;
    }

    public final View getView(final int position, View convertView, ViewGroup parent)
    {
        AppDownload app = (AppDownload)apps.get(position);
        if(convertView == null)
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.categorize_installed_apps_cell, parent, false);
        TextView appInfo = (TextView)convertView.findViewById(R.id.appInfo);
        String categoryName;
        // parent has its own label. tbd and any other category fall to the uncategorized title.
        switch(app.category)
        {
        case education:
            categoryName = activity.getString(R.string.category_education);
            break;

        case creativity:
            categoryName = activity.getString(R.string.category_creativity);
            break;

        case entertainment:
            categoryName = activity.getString(R.string.category_entertainment);
            break;

        case parent:
            categoryName = activity.getString(R.string.category_parent);
            break;

        default:
            categoryName = activity.getString(R.string.categorize_apps_uncategorized_title);
            break;
        }
        // The format puts the name and the category name on two lines of one TextView, for example
        // "App \nEducation".
        String label = String.format("%s \n%s", new Object[] {
            app.name, categoryName
        });
        appInfo.setText(label);
        LayerDrawable layers = (LayerDrawable)context.getResources().getDrawable(R.drawable.app_cell);
        Drawable icon = loadIcon(app);
        layers.setDrawableByLayerId(R.id.app_cell_icon, icon);
        ImageButton eduButton = (ImageButton)convertView.findViewById(R.id.eduCategoryButton);
        ImageButton creButton = (ImageButton)convertView.findViewById(R.id.creCategoryButton);
        ImageButton entButton = (ImageButton)convertView.findViewById(R.id.entCategoryButton);
        // Views are recycled, so the position tags are rewritten on every call. Without this, a
        // reused cell would point its buttons at a stale row.
        eduButton.setTag(Integer.valueOf(position));
        creButton.setTag(Integer.valueOf(position));
        entButton.setTag(Integer.valueOf(position));
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set first.
        // Without them the icon would have no size.
        int app_selector_icon_size = activity.getResources().getDimensionPixelSize(R.dimen.app_selector_icon_size);
        layers.setBounds(0, 0, app_selector_icon_size, app_selector_icon_size);
        appInfo.setCompoundDrawables(layers, null, null, null);
        appInfo.setTextColor(activity.getResources().getColor(R.color.eddypaddypink));
        // Starts as the selected ring. Only the default branch swaps in the unselected ring, so
        // parent and tbd apps get the unselected ring.
        int borderId = R.drawable.pink_sel_ring;
        // Each branch sets all three buttons, so a recycled cell cannot keep a tick from the row
        // it last showed.
        switch(app.category)
        {
        case education:
        {
            eduButton.setImageResource(R.drawable.edu_tick_selected);
            creButton.setImageResource(R.drawable.cre_tick_background);
            entButton.setImageResource(R.drawable.ent_tick_background);
            break;
        }
        case creativity:
        {
            creButton.setImageResource(R.drawable.cre_tick_selected);
            eduButton.setImageResource(R.drawable.edu_tick_background);
            entButton.setImageResource(R.drawable.ent_tick_background);
            break;
        }
        case entertainment:
        {
            entButton.setImageResource(R.drawable.ent_tick_selected);
            eduButton.setImageResource(R.drawable.edu_tick_background);
            creButton.setImageResource(R.drawable.cre_tick_background);
            break;
        }
        default:
        {

            eduButton.setImageResource(R.drawable.edu_tick_background);
            creButton.setImageResource(R.drawable.cre_tick_background);
            entButton.setImageResource(R.drawable.ent_tick_background);
            borderId = R.drawable.pink_unsel_ring;
            break;
        }

        }
        // Applied after the switch because borderId is only final once the category branch has
        // run.
        layers.setDrawableByLayerId(R.id.app_cell_border, activity.getResources().getDrawable(borderId));

        // The row is tagged with its position like the buttons, and the app name is given as its
        // content description.
        convertView.setTag(Integer.valueOf(position));
        convertView.setContentDescription(app.name);
        return convertView;
    }
}
