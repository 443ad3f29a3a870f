/*
 * Uploads the rows of the local tracking_log table for one engagement, then clears the table.
 * syncState reads an engagement id from the table and asks fetchRideLog; on ACTION_COMPLETE,
 * uploadLog writes that engagement's rows to a CSV file on a new thread and sends it. The syncing
 * flag keeps one sync running at a time, and updateMode supplies the screen mode and user id that
 * syncState checks.
 */
package product.clicklabs.jugnoo.home.trackinglog;

import android.app.Activity;
import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Log;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Sends the driver-marker log kept in the tracking_log table to the server once a ride's tracking
 * ends: it asks the server whether it wants the log of the engagement, uploads the rows as a file
 * and then clears them.
 */
public class TrackingLogHelper {

	private static final String TAG = TrackingLogHelper.class.getSimpleName();

	private final Activity activity;
	private PassengerScreenMode mode;
	private String userId;
	private boolean syncing;

	public TrackingLogHelper(Activity activity) {
		this.activity = activity;
	}

	public void updateMode(PassengerScreenMode mode, String userId) {
		this.mode = mode;
		this.userId = userId;
	}

	/** Outside the tracking modes, sends what the log holds. */
	public void syncState() {
		// Nothing is sent during P_REQUEST_FINAL or P_DRIVER_ARRIVED. If updateMode was never
		// called, mode is null and the sync goes ahead.
		if (syncing || mode == PassengerScreenMode.P_REQUEST_FINAL || mode == PassengerScreenMode.P_DRIVER_ARRIVED) {
			return;
		}
		final String engagementId = readEngagementId();
		if (engagementId == null || Data.userData == null) {
			return;
		}
		// Set before the request and reset on every path, including inside uploadLog's thread.
		syncing = true;
		final HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", engagementId);
		if (userId != null) {
			params.put("user_id", userId);
		}
		RestClient.getApiService().fetchRideLog(params, new Callback<TrackingLogReponse>() {
			@Override
			public void success(TrackingLogReponse trackingLogReponse, Response response) {
				if (trackingLogReponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					uploadLog(engagementId, params);
				} else {
					// Any other flag discards the stored rows without uploading them.
					MyApplication.getInstance().getDatabase().clearTrackingLogs();
					syncing = false;
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A failed request keeps the rows, so a later syncState call retries them.
				syncing = false;
			}
		});
	}

	private String readEngagementId() {
		Cursor cursor = MyApplication.getInstance().getDatabase().getReadableDatabase()
				.rawQuery("SELECT engagement_id FROM tracking_log LIMIT 1", null);
		// Takes the first row's engagement id, or null when the table is empty.
		String engagementId = cursor.moveToFirst() ? String.valueOf(cursor.getInt(0)) : null;
		cursor.close();
		return engagementId;
	}

	private void uploadLog(final String engagementId, final HashMap<String, String> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(activity.getCacheDir(), "tracking_log_" + engagementId + ".csv");
					Cursor cursor = MyApplication.getInstance().getDatabase().getReadableDatabase()
							.rawQuery("SELECT * FROM tracking_log WHERE engagement_id = ?", new String[]{engagementId});
					FileWriter writer = new FileWriter(file);
					while (cursor.moveToNext()) {
						StringBuilder row = new StringBuilder();
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							// Columns are joined with commas in column order, with no quoting;
							// each row ends in a newline.
							row.append(i == 0 ? "" : ",").append(cursor.getString(i));
						}
						writer.write(row.append("\n").toString());
					}
					writer.close();
					cursor.close();
					RestClient.getApiService().uploadRideLog(new TypedFile("text/csv", file), params);
					// Rows are cleared only after the upload call returns; an exception before
					// this keeps them for the next sync.
					MyApplication.getInstance().getDatabase().clearTrackingLogs();
					file.delete();
				} catch (Exception e) {
					Log.e(TAG, "uploadLog " + e);
				}
				syncing = false;
			}
		}).start();
	}
}
