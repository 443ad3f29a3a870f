/*
 * A SQLiteOpenHelper on ride_data.db at version 1, whose onCreate makes all four tables. Path
 * points are upserted by id and read back in id order, and the driver location keeps one row per
 * engagement that is replaced on each update. Tracking logs and pending calls are only appended,
 * each stamped with System.currentTimeMillis. Each method opens the database itself through
 * getWritableDatabase or getReadableDatabase, and MyApplication.getDatabase hands out one shared
 * helper.
 */
package product.clicklabs.jugnoo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.RidePath;

/**
 * The phone's own record of the ride: the path the driver has covered, the driver's last position
 * per engagement, the tracking log of the driver marker, and the calls to the server still to be
 * made again.
 */
public class RideDatabase extends SQLiteOpenHelper {

	public RideDatabase(Context context) {
		super(context, "ride_data.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the primary key, so storing a point whose id already exists replaces it.
		db.execSQL("CREATE TABLE ride_path (id INTEGER PRIMARY KEY, source_latitude REAL, source_longitude REAL, "
				+ "destination_latitude REAL, destination_longitude REAL)");
		// engagement_id is the primary key, so each engagement has at most one stored position.
		db.execSQL("CREATE TABLE driver_location (engagement_id INTEGER PRIMARY KEY, latitude REAL, longitude REAL, time INTEGER)");
		// There is no key here, so every call adds a row, duplicates included.
		db.execSQL("CREATE TABLE tracking_log (engagement_id INTEGER, latitude REAL, longitude REAL, bearing REAL, mode INTEGER, "
				+ "target_latitude REAL, target_longitude REAL, duration INTEGER, time INTEGER)");
		// params holds the call's parameters as JSON text.
		db.execSQL("CREATE TABLE pending_api_call (path TEXT, params TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertRidePaths(ArrayList<RidePath> ridePaths) {
		SQLiteDatabase db = getWritableDatabase();
		// Each point is its own insert, with no transaction; REPLACE makes overlapping batches
		// harmless: with ids 5 to 8 stored, a batch of 7 to 10 leaves 5 to 10, with 7 and 8
		// overwritten.
		for (RidePath ridePath : ridePaths) {
			ContentValues values = new ContentValues();
			values.put("id", ridePath.id);
			values.put("source_latitude", ridePath.sourceLatitude);
			values.put("source_longitude", ridePath.sourceLongitude);
			values.put("destination_latitude", ridePath.destinationLatitude);
			values.put("destination_longitude", ridePath.destinationLongitude);
			db.insertWithOnConflict("ride_path", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/** The covered path in the order the server numbered it. */
	public ArrayList<RidePath> getRidePathInfo() {
		ArrayList<RidePath> ridePaths = new ArrayList<>();
		// A null column list selects every column in table order, which the index reads below rely
		// on.
		Cursor cursor = getReadableDatabase().query("ride_path", null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			// Indexes 0 to 4 are id, source latitude and longitude, then destination latitude and
			// longitude, as in the CREATE statement.
			ridePaths.add(new RidePath(cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getDouble(4)));
		}
		cursor.close();
		return ridePaths;
	}

	/** The highest path id stored, or -1 when none is. */
	public long getLastRidePathId() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(id) FROM ride_path", null);
		// MAX over an empty table still returns one row holding NULL, which is why isNull is
		// checked; ids 3, 4 and 9 give 9.
		long id = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1;
		cursor.close();
		return id;
	}

	/** Forgets the covered path when a ride ends. */
	public void deleteRidePaths() {
		// A null where clause deletes every row.
		getWritableDatabase().delete("ride_path", null, null);
	}

	public void updateDriverLocation(int engagementId, LatLng latLng) {
		ContentValues values = new ContentValues();
		values.put("engagement_id", engagementId);
		values.put("latitude", latLng.latitude);
		values.put("longitude", latLng.longitude);
		values.put("time", System.currentTimeMillis());
		// A second update for the same engagement overwrites its position and time.
		getWritableDatabase().insertWithOnConflict("driver_location", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insertTrackingLog(int engagementId, LatLng latLng, float bearing, int mode, LatLng target, long duration) {
		ContentValues values = new ContentValues();
		values.put("engagement_id", engagementId);
		values.put("latitude", latLng.latitude);
		values.put("longitude", latLng.longitude);
		values.put("bearing", bearing);
		values.put("mode", mode);
		values.put("target_latitude", target.latitude);
		values.put("target_longitude", target.longitude);
		values.put("duration", duration);
		values.put("time", System.currentTimeMillis());
		getWritableDatabase().insert("tracking_log", null, values);
	}

	public void clearTrackingLogs() {
		// Removes the logs of every engagement, not only the current one.
		getWritableDatabase().delete("tracking_log", null, null);
	}

	/** Keeps a call whose answer the app did not wait for, with its parameters, to be made again. */
	public void insertPendingApiCall(Context context, String path, HashMap<String, String> params) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		// The parameter map becomes a single JSON object string, such as {"order_id":"12"}.
		values.put("params", new JSONObject(params).toString());
		values.put("time", System.currentTimeMillis());
		getWritableDatabase().insert("pending_api_call", null, values);
	}
}
