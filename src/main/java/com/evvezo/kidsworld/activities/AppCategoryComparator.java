package com.evvezo.kidsworld.activities;

import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;

import java.util.Comparator;

final class AppCategoryComparator implements Comparator {
	final CategorizeInstalledAppsActivity activity;
	final boolean ascending;

	AppCategoryComparator(CategorizeInstalledAppsActivity categorizeinstalledappsactivity,
			boolean flag) {
		activity = categorizeinstalledappsactivity;
		ascending = flag;
	}

	/**
	 * Ascending order puts tbd first, then parent, then the three kid categories as one tied
	 * group; false reverses this. A stable sort keeps the tied group's order.
	 */
	public final int compare(Object obj, Object obj1) {
		AppDownload appdownload = (AppDownload) obj;
		AppDownload appdownload1 = (AppDownload) obj1;
		if (appdownload.category == appdownload1.category)
			return 0;
		if ((appdownload.category == AppCategory.education || appdownload.category == AppCategory.creativity || appdownload.category == AppCategory.entertainment)
				&& (appdownload1.category == AppCategory.education || appdownload1.category == AppCategory.creativity || appdownload1.category == AppCategory.entertainment))
			return 0;
		if ((appdownload.category == AppCategory.education
				|| appdownload.category == AppCategory.creativity || appdownload.category == AppCategory.entertainment)
				&& (appdownload1.category == AppCategory.parent || appdownload1.category == AppCategory.tbd)
				|| appdownload.category == AppCategory.parent
				&& appdownload1.category == AppCategory.tbd)
			return ascending ? 1 : -1;
		else
			return ascending ? -1 : 1;
	}
}
