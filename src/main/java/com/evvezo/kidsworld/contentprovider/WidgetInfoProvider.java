/*
 * Content provider sharing the recommendations table with a widget client: getRecommendations
 * returns every row, putRecommendations bulk-inserts rows, and openFile opens a recommendation's
 * icon file read-only. The database helper is created in onCreate and used by the synchronized
 * bulkInsert and query, so those two calls do not overlap on one provider instance. Delete,
 * insert, update and getType do nothing.
 */
package com.evvezo.kidsworld.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evvezo.kidsworld.database.StandaloneDatabaseHelper;
import com.evvezo.kidsworld.model.Recommendation;

import java.io.File;
import java.io.FileNotFoundException;

	public class WidgetInfoProvider extends ContentProvider {
		// Name of this class
		private String tag = this.getClass().getSimpleName();
		// Uri Matcher codes
		private static final int RECOMMENDATIONS_DUMP = 1;
		private static final int RECOMMENDATIONS_PUT = 2;
		private static final int RECOMMENDATIONS_ICON = 3;
		// URIMatcher
		private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);		
		// Database
		private StandaloneDatabaseHelper database;
		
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
			database = new StandaloneDatabaseHelper(getContext());
	        uriMatcher.addURI("com.evvezo.kidsworld.contentprovider.WidgetInfoProvider", "getRecommendations", RECOMMENDATIONS_DUMP);
	        uriMatcher.addURI("com.evvezo.kidsworld.contentprovider.WidgetInfoProvider", "putRecommendations", RECOMMENDATIONS_PUT);
	        uriMatcher.addURI("com.evvezo.kidsworld.contentprovider.WidgetInfoProvider", "getRecommendationIcon", RECOMMENDATIONS_ICON);
			return true;
		}
				
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
			// openFile does not consult the matcher: any URI whose last segment is a number, such
			// as one ending in getRecommendationIcon/12, opens icon 12, and a missing file makes
			// ParcelFileDescriptor.open throw FileNotFoundException.
			File file = getRecommendationFile(uri);
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		
		@Override
		public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
			SQLiteDatabase db;
			int inserted = 0;
			int match = uriMatcher.match(uri);
			switch (match) {
			// Other URIs insert nothing and return 0.
			case RECOMMENDATIONS_PUT:
				// insert the list of recommendations into the recommendations table
				db = database.getWritableDatabase();
				db.beginTransaction();
				for (ContentValues value : values) {
					// A row that fails to insert returns -1 and is skipped without ending the
					// transaction, so with five values and one rejected, the other four are
					// committed and 4 is returned.
					if (db.insert("recommendations", null, value) != -1) {
						inserted++;
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				break;		
			}		
			return inserted;
		}
		
		private File getRecommendationFile(Uri uri) throws FileNotFoundException {
			int recommendationId;
			try {
				// A non-numeric segment is rethrown as NumberFormatException naming the bad
				// segment, not as FileNotFoundException.
				recommendationId = Integer.parseInt(uri.getLastPathSegment());
			}
			catch(NumberFormatException e) {
				throw new NumberFormatException("Recommendation id must be an int, received:" + uri.getLastPathSegment());
			}
			String iconPath = Recommendation.getIconPath(getContext(), recommendationId);
			return new File(iconPath);
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection,
				String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = null;
			SQLiteDatabase db;
			int match = uriMatcher.match(uri);
			switch (match) {
			case RECOMMENDATIONS_DUMP:
				// dump the recommendations table to the client				
				db = database.getReadableDatabase();
				// Returns all columns and rows, unsorted, whatever the projection, selection or
				// sort arguments; the caller owns the cursor and must close it.
				cursor = db.query("recommendations", null, null, null, null, null, null);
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
