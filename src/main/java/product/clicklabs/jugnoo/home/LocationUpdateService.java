/*
 * Runs a repeating send loop on the main thread. Each start cancels any pending run and posts a
 * new one at once. Each run sends one location update, then either reschedules itself after the
 * stored interval or stops the service. The engagement id and access token are read at every send,
 * so a send with no user or no engagement is skipped while the loop keeps running.
 */
package product.clicklabs.jugnoo.home;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the customer's location to the server during a ride, every
 * customer_location_update_interval ms, for the engagement saved in current_engagement_id. An
 * ACTION_UPDATE_STATE start re-reads the interval and engagement; "one_shot" true sends once and
 * stops.
 */
public class LocationUpdateService extends Service {

	/**
	 * All posting and cancelling happens on one thread, so removeCallbacks here reaches every
	 * pending post of the runnable.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Only the latest start sets this, so a later start without one_shot turns a one-shot service
	 * back into a repeating one.
	 */
	private boolean oneShot;

	private final Runnable sendRunnable = new Runnable() {
		@Override
		public void run() {
			sendLocation();
			// The interval is read again on every run, so a changed preference takes effect from
			// the next tick; it is 60000 ms when unset.
			long interval = Prefs.with(LocationUpdateService.this).getLong("customer_location_update_interval", 60000L);
			// A zero or negative interval stops the service after this single send, just as
			// one_shot does.
			if (oneShot || interval <= 0) {
				stopSelf();
			} else {
				handler.postDelayed(this, interval);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which a sticky restart delivers, counts as a repeating start.
		oneShot = intent != null && intent.getBooleanExtra("one_shot", false);
		// Removing first keeps a single pending runnable; without it, each extra start would add a
		// parallel loop.
		handler.removeCallbacks(sendRunnable);
		handler.post(sendRunnable);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Without this the posted runnable would keep firing after the service is destroyed.
		handler.removeCallbacks(sendRunnable);
		super.onDestroy();
	}

	@SuppressLint("MissingPermission")
	private void sendLocation() {
		try {
			String engagementId = Prefs.with(this).getString("current_engagement_id", "");
			if (Data.userData == null || engagementId.isEmpty()) {
				return;
			}
			// Falls back to the app's stored coordinates when GPS has no last fix.
			double latitude = Data.latitude, longitude = Data.longitude;
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager == null ? null : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", Data.userData.accessToken);
			params.put("engagement_id", engagementId);
			params.put("latitude", String.valueOf(latitude));
			params.put("longitude", String.valueOf(longitude));
			HomeUtil.putDefaultParams(params);
			// The reply body is ignored and a failure is only logged; the next tick sends again
			// with fresh coordinates.
			RestClient.getApiService().updateCustomerRideLocation(params, new Callback<SettleUserDebt>() {
				@Override
				public void success(SettleUserDebt settleUserDebt, Response response) {
				}

				@Override
				public void failure(RetrofitError error) {
					Log.e("LocationUpdateService", "failure " + error);
				}
			});
		} catch (Exception e) {
			// Any exception is caught here, so sendLocation returns normally and the loop goes on.
			Log.e("LocationUpdateService", "sendLocation " + e);
		}
	}
}
