/*
 * Reduces a list of AppDownload entries to the package names whose age range admits the active
 * child's age. The birthdate is parsed with the profile's own date format, converted to whole
 * months by AppUtils.monthsSince, and each entry is tested with AppUtils.isAgeAllowed.
 */
package com.evvezo.kidsworld.common;

import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.ChildProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class AgeFilter {
    final String tag = getClass().getSimpleName();
	public static ArrayList filterByDate(ChildProfile activeProfile, ArrayList array) {
		ArrayList validList = new ArrayList();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat(activeProfile.getDateFormat());
		try {
			// On a parse failure the calendar keeps the current time set by Calendar.getInstance,
			// so the age below is measured from now.
			calendar.setTime(dateFormat.parse(activeProfile.getBirthdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int ageInMonths = AppUtils.monthsSince(calendar);
		for(int i=0; i<array.size(); i++) {
			AppDownload app = (AppDownload)array.get(i);
			if(AppUtils.isAgeAllowed(app.ageRange, ageInMonths)) {
				validList.add(app.packageName);
			}
			else
				validList.remove(app.packageName);
		}
			
		return validList;
	}
}
