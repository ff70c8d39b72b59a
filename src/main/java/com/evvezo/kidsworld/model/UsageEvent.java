/*
 * Holds one usage event, built either from app values or from a database row, and writes it out as
 * ContentValues for storage or as a JSON string for the server. The Cursor constructor and
 * toContentValues use the same eleven column names; childUid is in neither and only toJson emits
 * it. Event time is kept in whole seconds.
 */
package com.evvezo.kidsworld.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage event, to be reported to the server or saved to DB
 *
 */
public final class UsageEvent {

    /**
     * timestamp of the event, in java seconds..
     */
    public long eventTime;

    /**
     * Name of an EventType constant, e.g. "APP_LAUNCH".
     */
    public String eventType;

    public String packageName;

    public String eventData;

    /**
     * -1 means no duration; toJson then leaves out the "duration" key.
     */
    public long durationMillis;

    /**
     * saved to database as an int
     */
    public int result;

    public String appName;
    
    public String description;
    
    /**
     * Read back from the database as true only when the column holds 1.
     */
    public boolean originInternal;
    
    /**
     * A short code, "ed", "en" or "cr", when built from an AppCategory; read back as stored from
     * the database.
     */
    public String category;

    /**
     * Neither constructor nor the database sets it, so it stays 0 unless assigned directly; only
     * toJson sends it.
     */
    public int childUid;

    /**
     * the user ID 
     */
    public int userId;

    public UsageEvent(int userId,  EventType eventType, 
    		String packageName,long eventTime, String appName,AppCategory category) {
        // The argument is in milliseconds and is truncated to whole seconds: 1234567 ms becomes
        // 1234.
        this.eventTime = eventTime / 1000L;
        this.eventType = eventType.toString();
        this.packageName = packageName;
        this.eventData = null;
        // description stays null and result stays 0 for events built here.
        this.durationMillis = -1L;
        this.originInternal = true;
        this.userId = userId;
        this.appName = appName;
        // education maps to "ed", entertainment to "en" and every other category to "cr"; category
        // must not be null, since switching on a null enum throws NullPointerException.
        switch(category) {
        
        case education:
        	this.category = "ed";
        	break;
        	
        case entertainment:
        	this.category = "en";
        	break;
        default:
        	this.category = "cr";        	
        }
    }

    public UsageEvent(Cursor cursor) {

    	this.eventType = cursor.getString(cursor.getColumnIndex("event_type"));
    	this.eventTime = cursor.getLong(cursor.getColumnIndex("event_time"));
    	// A missing event_description column throws IllegalArgumentException here.
    	this.description = cursor.getString(cursor.getColumnIndexOrThrow("event_description"));
    	this.result = cursor.getInt(cursor.getColumnIndex("event_result"));
    	this.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
    	// The duration is read as text and parsed, so a null or non-numeric value throws
    	// NumberFormatException.
    	this.durationMillis = Long.parseLong(cursor.getString(cursor.getColumnIndex("event_data_duration")));
    	this.eventData = cursor.getString(cursor.getColumnIndex("event_data"));
    	// Any value other than 1 reads as false.
    	this.originInternal = cursor.getInt(cursor.getColumnIndex("event_origin_internal")) == 1 ? true : false;
    	this.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
    	this.appName = cursor.getString(cursor.getColumnIndex("app_name"));
    	this.category = cursor.getString(cursor.getColumnIndex("cat"));
    	
    }

    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", this.userId);
        values.put("event_type", this.eventType);
        values.put("event_time", this.eventTime);
        values.put("package_name", this.packageName);
        values.put("event_data_duration", this.durationMillis);
        values.put("event_data", this.eventData);
        values.put("event_description", this.description);
        values.put("event_result", this.result);
        values.put("event_origin_internal", this.originInternal);
        values.put("app_name", this.appName);
        values.put("cat", this.category);
        return values;
    }

    public final String toJson() {
        JSONObject object;
        String jsonString;
        try {
            object = new JSONObject();
            object.put("type",this.eventType.toString());

            object.put("eventTime",this.eventTime);
            object.put("origin_internal", this.originInternal);

            // Optional keys are left out: duration when -1, data when null or empty,
            // eventDescription when null, and result when Integer.MIN_VALUE.
            if (this.durationMillis != -1L) {
                object.put("duration", this.durationMillis);
            }

            object.put("package_name", this.packageName);
            object.put("appName",  this.appName);
            

            if(this.eventData != null && !this.eventData.isEmpty()) {
                object.put("data",this.eventData);
            }

            if(this.description != null) {
                object.put("eventDescription", this.description);
            }
            // result starts at 0 when built by the first constructor, so such events send
            // "result": 0.
            if (this.result != Integer.MIN_VALUE) {
                object.put("result", this.result);
            }
            
            object.put("cat",  this.category);
            object.put("profile_number", this.userId);

            object.put("child_uid", this.childUid);
            jsonString = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            jsonString = null;
        }
        return jsonString;
    }
    
}
