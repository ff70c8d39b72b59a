/*
 * Stores analytics events that arrive as a JSON string in the data extra, stamping each with the
 * current profile id and the time it was received in milliseconds.
 */
package com.evvezo.kidsworld.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.database.DataStore;

import org.json.JSONException;
import org.json.JSONObject;

public class InsightReceiver extends BroadcastReceiver {
	private String tag = getClass().getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.hasExtra("data")) {
        	String data = intent.getStringExtra("data");
        	try {
        		JSONObject e = new JSONObject(data);
        		int userid = ChimaApplication.getInstance().getCurrentProfileId();
        		// A profile id of 0 is stored as user 1, so every saved insight carries a nonzero
        		// user_id.
        		userid = (userid == 0 ? 1 : userid);
        		e.put("user_id", userid);
        		DataStore.getInstance().insertInsight(e, System.currentTimeMillis());
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        }
    }
}
