/*
 * Lets a user pick which apps of one category belong to a child profile. The constructor keeps the
 * apps of that category from the given list and pre-selects those already in the child's profile.
 * selectedPackages holds package names regardless of which apps are shown. filter narrows the
 * shown apps by name, while selectAll, deselectAll and applyRecommendations change the selection
 * only for the shown apps, and a tap toggles one package. Each of these calls notifyDataSetChanged
 * so the rings redraw.
 */
package com.evvezo.kidsworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AgeFilter;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.ChildProfile;

import java.util.ArrayList;

public final class RecommendedAppsAdapter extends BaseAppAdapter implements AdapterView.OnItemClickListener {
	AppCategory category;
	private ChildProfile kid;
	/**
	 * Holds package names, not AppDownload objects, and may include packages that the current
	 * filter hides.
	 */
	private ArrayList selectedPackages = new ArrayList();
	/**
	 * The unfiltered source for this category; apps is the visible subset that filter rebuilds
	 * from it.
	 */
	ArrayList categoryApps;
	private final String logTag = this.getClass().getSimpleName();

	public RecommendedAppsAdapter(Context context, AppCategory category, ArrayList selectedApps, ChildProfile kid) {
		super(context);
		this.category = category;
		ArrayList profilePackages = DataStore.getInstance().getProfileApps(kid.getId());
		this.kid = kid;
		categoryApps = new ArrayList();
		for (AppDownload app : (ArrayList<AppDownload>) selectedApps) {
			if (app.category == category) {
				categoryApps.add(app);
				// Pre-selection is by package name membership in the child's stored profile apps.
				if (profilePackages.contains(app.packageName))
					selectedPackages.add(app.packageName);
			}

		}
		this.addApps(categoryApps);

	}

	private AppDownload getApp(int index) {
		return ((AppDownload) apps.get(index));
	}

	private void addApps(ArrayList additions) {
		apps.addAll(additions);
	}

	public final void selectAll() {
		for (AppDownload app : (ArrayList<AppDownload>) apps) {
			if (!selectedPackages.contains(app.packageName))
				selectedPackages.add(app.packageName);
		}
		notifyDataSetChanged();

	}

	/**
	 * Matches names by case-insensitive substring: "Cat" matches "Happy cats". Empty text restores
	 * the full category list; text must not be null.
	 */
	public final void filter(String text) {

		this.apps.clear();
		if (text.isEmpty()) {
			this.addApps(categoryApps);
		} else {
			for (int i = 0; i < categoryApps.size(); i++) {
				final AppDownload app = (AppDownload) categoryApps.get(i);
				if (app.name.toLowerCase().contains(text.toLowerCase()))
					apps.add(app);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only shown apps are deselected; selections of apps hidden by the filter remain.
	 */
	public final void deselectAll() {
		for (AppDownload app : (ArrayList<AppDownload>) apps) {
			if (selectedPackages.contains(app.packageName))
				selectedPackages.remove(app.packageName);

		}
		notifyDataSetChanged();
	}

	/**
	 * AgeFilter judges all categoryApps, but only the shown apps change: recommended packages are
	 * added and all other shown packages are removed. recos is compared by package name.
	 */
	public final void applyRecommendations() {
		AgeFilter ageFilter = new AgeFilter();
		ArrayList recos = ageFilter.filterByDate(kid, categoryApps);

		for (AppDownload app : (ArrayList<AppDownload>) apps) {
			if (recos.contains(app.packageName)) {
				if (!selectedPackages.contains(app.packageName))
					selectedPackages.add(app.packageName);
			} else
				selectedPackages.remove(app.packageName);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the internal list itself, so the caller sees later toggles and any change the caller
	 * makes affects the adapter.
	 */
	public final ArrayList getSelectedPackages() {
		return selectedPackages;
	}

	public final int getCount() {
		return apps.size();
	}

	public final Object getItem(int position) {
		return getApp(position);
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		final AppDownload currApp = getApp(position);

		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			view = inflater.inflate(R.layout.recommended_app_cell, parent, false);
		}
		boolean checked = selectedPackages.contains(currApp.packageName);

		TextView appInfoTextView = (TextView) view.findViewById(R.id.appInfo);
		ImageView im = (ImageView) view.findViewById(R.id.app_icon);
		// The app_cell layer drawable receives the app icon and a selection ring in its layers by
		// id, and becomes the icon view's background.
		LayerDrawable ld = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.app_cell);

		Drawable icon = null;
		Drawable ring = null;
		int color = 0;
		// The ring and the text color follow the adapter's category, not the app's. Any other
		// category gets the add-sign ring and the fallback color.
		switch (category) {
		case creativity:
			color = R.color.creativity_background;
			if (checked) {
				ring = getContext().getResources().getDrawable(R.drawable.cre_sel_ring);
			} else {
				ring = getContext().getResources().getDrawable(R.drawable.cre_unsel_ring);
			}
			break;

		case education:
			color = R.color.education_background;
			if (checked) {
				ring = getContext().getResources().getDrawable(R.drawable.edu_sel_ring);
			} else {
				ring = getContext().getResources().getDrawable(R.drawable.edu_unsel_ring);
			}
			break;

		case entertainment:
			color = R.color.entertainment_background;
			if (checked) {
				ring = getContext().getResources().getDrawable(R.drawable.ent_sel_ring);
			} else {
				ring = getContext().getResources().getDrawable(R.drawable.ent_unsel_ring);
			}
			break;
		default:
			ring = getContext().getResources().getDrawable(R.drawable.add_sign_icon);
			color = R.color.eddypaddyblue;
			break;
		}

		icon = loadIcon(currApp);

		ld.setDrawableByLayerId(R.id.app_cell_icon, icon);
		ld.setDrawableByLayerId(R.id.app_cell_border, ring);
		im.setBackgroundDrawable(ld);
		appInfoTextView.setText(currApp.name);
		appInfoTextView.setTextColor(getContext().getResources().getColor(color));
		// The tag holds the adapter's category, not the app.
		view.setTag(category);
		return view;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppDownload app = getApp(position);
		String packageName = app.packageName;
		// A tap toggles the package's membership in the selection and redraws the cells so the
		// ring reflects it.
		if (selectedPackages.contains(packageName)) {
			selectedPackages.remove(packageName);
		} else
			selectedPackages.add(packageName);
		notifyDataSetChanged();
	}

}
