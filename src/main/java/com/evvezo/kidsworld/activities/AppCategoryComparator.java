/*
 * Orders AppDownload items by category group: education, creativity and entertainment form one
 * group, which is ranked against parent and tbd. The ascending flag only flips the sign of each
 * non-zero result. Equal categories, or two categories from the child group, compare as 0. The
 * stored activity is not read in compare.
 */
package com.evvezo.kidsworld.activities;

import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;

import java.util.Comparator;

final class AppCategoryComparator implements Comparator {
	final CategorizeInstalledAppsActivity activity;
	final boolean ascending;

	AppCategoryComparator(CategorizeInstalledAppsActivity activity,
			boolean ascending) {
		this.activity = activity;
		this.ascending = ascending;
	}

	public final int compare(Object obj, Object obj1) {
		AppDownload first = (AppDownload) obj;
		AppDownload second = (AppDownload) obj1;
		if (first.category == second.category)
			return 0;
		// Two apps from the child group tie. For example, education against entertainment returns
		// 0, so a stable sort keeps their input order.
		if ((first.category == AppCategory.education || first.category == AppCategory.creativity || first.category == AppCategory.entertainment)
				&& (second.category == AppCategory.education || second.category == AppCategory.creativity || second.category == AppCategory.entertainment))
			return 0;
		// A child-group app against parent or tbd, or parent against tbd, gives 1 when ascending.
		// For example, education against tbd returns 1, so education sorts after tbd. Every other
		// pairing, such as tbd against parent, falls to the else branch and gives -1 when
		// ascending.
		if ((first.category == AppCategory.education
				|| first.category == AppCategory.creativity || first.category == AppCategory.entertainment)
				&& (second.category == AppCategory.parent || second.category == AppCategory.tbd)
				|| first.category == AppCategory.parent
				&& second.category == AppCategory.tbd)
			return ascending ? 1 : -1;
		else
			return ascending ? -1 : 1;
	}
}
