/*
 * Read-only content provider answering two queries with a one-row, one-column cursor:
 * getCurrentMode returns child, parent or profileselector, and getCurrentProfile returns the
 * active profile as a JSON string. Both prefer the running application's state and fall back to
 * the saved resume state when no application instance exists. Delete, insert, update and getType
 * do nothing.
 */
package com.evvezo.kidsworld.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.ProfileLoader;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.model.ResumeState;
import com.evvezo.kidsworld.model.ViewMode;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoProvider extends ContentProvider {
    private final String tag = InfoProvider.class.getSimpleName(); 
	
    // URIMatcher
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    private static final int MODE = 1;
    private static final int PROFILE = 2;
    
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// do nothing
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// do nothing
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// do nothing
		return null;
	}
		
	@Override
	public boolean onCreate() {
		// The matcher is static and filled here, so queries match only after onCreate; any other
		// path falls through the switch and yields a null cursor.
		uriMatcher.addURI("com.evvezo.kidsworld.contentprovider.InfoProvider", "getCurrentMode", MODE);
		uriMatcher.addURI("com.evvezo.kidsworld.contentprovider.InfoProvider", "getCurrentProfile", PROFILE);
		return true;
	}
	
	// active profile id from the running application, else from the saved resume state; falls back to profile 1
	private int getActiveProfileId() throws NullPointerException {
		int activeId;
    	ChimaApplication app = ChimaApplication.getInstance();
    	if (app != null) {
    		activeId = app.getCurrentProfileId();
    	}
    	else {
	    	ResumeState state = new ResumeState(getContext());
	    	activeId = state.getProfileId();
	    	if (activeId == -1)
	    		activeId = 1;
    	}    	
    	return activeId;
	}
	

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = null;
		JSONObject profileObject;
		Profile profile;
		ProviderMode mode = ProviderMode.child;
		int profileId;
		String[] columns;
		int match = uriMatcher.match(uri);
		switch (match) {
			case MODE:				
		    	ChimaApplication app = ChimaApplication.getInstance();
		    	// Without a running application the mode is inferred from the profile id alone, so
		    	// profile selection is never reported in this case.
		    	if (app == null) {
		    		profileId = getActiveProfileId();
		    		// profile 1 is reported as parent mode
			    	if (profileId == 1) {
			    		mode = ProviderMode.parent;
			    	}
		    	}
		    	else {
		    		// report the application's current view mode
		    		ViewMode appViewMode = app.getMode();
		    		// Any other ViewMode value keeps the initial child mode.
		    		switch (appViewMode) {
			    		case ChildMode:
			    			mode = ProviderMode.child;
			    			break;
			    		case ParentMode:
			    			mode = ProviderMode.parent;
			    			break;
			    		case ProfileSelection:
			    			mode = ProviderMode.profileselector;
			    			break;
		    		}
		    	}		    	
				// The value is the ProviderMode constant name, for example parent.
				columns = new String[] { "eddypaddy_currentmode" };
				cursor = new MatrixCursor(columns);
				cursor.addRow(new String[] { mode.toString() });	
				break;
			
			case PROFILE:
				profileId = getActiveProfileId();
				// A -1 id leaves the profile null, and a null profile or a JSON error gives a null
				// cursor rather than an empty one.
				if (profileId == -1)				
					profile = null;
				else {
		    		ProfileLoader loader = new ProfileLoader();
		    		profile = loader.loadProfile(getContext(), profileId);
				}
				if (profile != null) {
					try {
						profileObject = new JSONObject();
						profileObject.put("name", profile.getName());
						profileObject.put("playerId", profile.getServerProfileId());
						if (profile.isParent()) {
							profileObject.put("isParent", true);
							// Parents report -1 for ageMonths; for a child AppUtils.monthsSince
							// gives the age from the child profile, and playerId carries the
							// server-side profile id.
							profileObject.put("ageMonths", -1);
						}
						else {
							profileObject.put("isParent", false);
							profileObject.put("ageMonths", AppUtils.monthsSince((ChildProfile)profile));
						}
						columns = new String[] { "eddypaddy_currentprofile" };
						cursor = new MatrixCursor(columns);
						// The single row holds the serialized object with keys name, playerId,
						// isParent and ageMonths.
						cursor.addRow(new String[] { profileObject.toString() });						
					} catch (JSONException e) {
						e.printStackTrace();
						cursor = null;
					}
				}
				break;	
		}
				
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// do nothing
		return 0;
	}


}
