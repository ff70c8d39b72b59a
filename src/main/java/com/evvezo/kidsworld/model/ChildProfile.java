/*
 * Holds a child's profile: a birthdate, time limits for education, creativity and entertainment,
 * and a daily time window stored as a TimeRange. Each limit is kept as a maximum and as a
 * remaining value that starts at the maximum times 60. toContentValues writes both, along with the
 * window in its encoded int form. isBlockedNow and getSecondsUntilChange compare the current
 * minute of the day with the window's start and end. Whether that window blocks or allows depends
 * on TimeRange's block flag.
 */
package com.evvezo.kidsworld.model;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class ChildProfile extends Profile {
    private String birthdate;
    private String dateFormat = "dd-MM-yyyy";
    private int maxEduTime;
    private int remEduTime;
    private int maxCrTime;
    private int remCrTime;
    private int maxEnTime;
    private int remEnTime;
    private int lastPlayedDay;
    private TimeRange timeRange;

    public ChildProfile(int id, String name, String avatarPath,
                        String birthdate, boolean male, int maxEduTime, int maxCrTime,
                        int maxEnTime, int timeRangeEncoded) {
        super(id, name, avatarPath, male);
        this.birthdate = birthdate;
        this.maxEduTime = maxEduTime;
        this.maxCrTime = maxCrTime;
        this.maxEnTime = maxEnTime;
        // Remaining values are 60 times the maximum, so a limit of 30 starts with 1800 remaining.
        this.remEduTime = maxEduTime * 60;
        this.remCrTime = maxCrTime * 60;
        this.remEnTime = maxEnTime * 60;
        this.isParent = (false);

        // timeRangeEncoded uses the TimeRange bit layout, not plain minutes.
        this.timeRange = new TimeRange(timeRangeEncoded);
        this.lastClientUpdate = (System.currentTimeMillis());
        // Stores the day of the month, 1 to 31, not a full date.
        this.lastPlayedDay = Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * Returns null instead of throwing when dateStr does not match format.
     */
    private static Calendar parseDate(String dateStr, String format) {

        Calendar date = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            date.setTime(dateFormat.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    public String getBirthdate() {
        return birthdate;
    }

    /**
     * Changes only the maximum; the remaining value is not adjusted.
     */
    public void setMaxEduTime(int maxEduTime) {
        this.maxEduTime = maxEduTime;
    }

    /**
     * Window ends are stored as minutes of the day, so 21:30 becomes 21*60+30 = 1290; setting the
     * flag makes the range a blocked window.
     */
    public void setBlockedWindow(int startTimeInHour, int startTimeInMinutes, int endTimeInHour,
                                 int endTimeInMinutes) {
        timeRange.blockFlag = TimeRange.BLOCK_FLAG;
        timeRange.start = startTimeInHour * 60 + startTimeInMinutes;
        timeRange.end = endTimeInHour * 60 + endTimeInMinutes;
    }

    public int getMaxEduTime() {
        return maxEduTime;
    }

    public void setMaxCrTime(int maxCrTime) {
        this.maxCrTime = maxCrTime;
    }

    public void setAllowedWindow(int startTimeInHour, int startTimeInMinutes, int endTimeInHour,
                                  int endTimeInMinutes) {
        timeRange.blockFlag = 0;
        timeRange.start = startTimeInHour * 60 + startTimeInMinutes;
        timeRange.end = endTimeInHour * 60 + endTimeInMinutes;
    }

    public int getMaxCrTime() {
        return maxCrTime;
    }

    public void setMaxEnTime(int maxEnTime) {
        this.maxEnTime = maxEnTime;
    }

    public int getMaxEnTime() {
        return maxEnTime;
    }

    public void setLastPlayedDay(int lastPlayedDay) {
        this.lastPlayedDay = lastPlayedDay;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setRemEduTime(int edu) {
        remEduTime = edu;
    }

    public int getRemEduTime() {
        return remEduTime;
    }

    public void setRemCrTime(int cr) {
        remCrTime = cr;
    }

    public int getRemCrTime() {
        return remCrTime;
    }

    public void setRemEnTime(int en) {
        remEnTime = en;
    }

    public int getRemEnTime() {
        return remEnTime;
    }

    public int getLastPlayedDay() {
        return lastPlayedDay;
    }

    /**
     * Compares day and month only and ignores the year. birthdate must match dateFormat, because
     * parseDate returns null when it cannot parse it.
     */
    public boolean isBirthday() {
        Calendar birthday = ChildProfile.parseDate(this.birthdate, this.dateFormat);
        Calendar today = Calendar.getInstance();
        int dayNow = today.get(Calendar.DATE);
        int monthNow = today.get(Calendar.MONTH);
        int dayOfBirth = birthday.get(Calendar.DATE);
        int monthOfBirth = birthday.get(Calendar.MONTH);
        return (dayNow == dayOfBirth) && (monthNow == monthOfBirth);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("server_profile_id", serverProfileId);
        values.put("name", name);
        values.put("avatar_path", avatarPath);
        values.put("isParent", false);
        values.put("dob", birthdate);
        values.put("max_edu_time", maxEduTime);
        values.put("max_cr_time", maxCrTime);
        values.put("max_en_time", maxEnTime);
        values.put("rem_edu_time", remEduTime);
        values.put("rem_cr_time", remCrTime);
        values.put("rem_en_time", remEnTime);
        values.put("last_played_date", lastPlayedDay);
        values.put("timerange", timeRange.encode());
        values.put("gender", isMale() ? "M" : "F");
        values.put("last_client_update", lastClientUpdate);
        values.put("isParent", false);
        return values;
    }

    /**
     * Loads a fixed encoded window; hasTimeRestriction compares against the same constant, so
     * right after this call it returns false.
     */
    public void resetTimeLimit() {
        timeRange.decode(-2147482208);
    }

    public boolean isBlockedNow() {
        GregorianCalendar now = new GregorianCalendar();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minuteOfDay = now.get(Calendar.MINUTE) + hour * 60;
        // Inside the window, strictly between start and end, the result follows the block flag,
        // and outside it the result is inverted. With an allowed window from 480 to 1230, 12:00
        // (720) is not blocked, 21:00 (1260) is blocked, and minute 480 itself counts as outside.
        return timeRange.start < minuteOfDay && minuteOfDay < timeRange.end
                ? timeRange.blockFlag == TimeRange.BLOCK_FLAG
                : timeRange.blockFlag != TimeRange.BLOCK_FLAG;
    }

    public int getEncodedTimeRange() {
        return timeRange.encode();
    }

    // The result is in seconds.
    public int getSecondsUntilChange() {
        GregorianCalendar now = new GregorianCalendar();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Subtracting one counts the current minute as still remaining, so a blocked window ending
        // at 780 gives (780-749)*60 = 1860 at 12:30.
        int minuteOfDay = now.get(Calendar.MINUTE) + hour * 60 - 1;
        // A blocked window counts to its end and an allowed one to its next start, adding 1440 to
        // wrap past midnight. For an allowed start of 480 at 21:00, minuteOfDay is 1259 and the
        // result is (480+1440-1259)*60 = 39660.
        return timeRange.blockFlag == TimeRange.BLOCK_FLAG ? (timeRange.end - minuteOfDay) * 60
                : timeRange.start > minuteOfDay ? (timeRange.start - minuteOfDay) * 60
                : (timeRange.start + 1440 - minuteOfDay) * 60;
    }

    public boolean hasTimeRestriction() {
        return timeRange.encode() != -2147482208;
    }

    public int getWindowStart() {
        return timeRange.start;
    }

    public int getWindowEnd() {
        return timeRange.end;
    }

    public boolean isBlockedWindow() {
        return timeRange.blockFlag == TimeRange.BLOCK_FLAG;
    }
}
