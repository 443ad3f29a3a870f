package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Follows the device location through the platform's LocationManager. Each fix becomes the app's
 * location (Data.latitude/longitude, HomeActivity.lastKnownLocation) and is saved, so that the
 * next start has a place to begin from.
 */
public class LocationFetcher implements LocationListener {

	private static final long DEFAULT_INTERVAL = 10000L;

	private final Context context;

	public LocationFetcher(Context context) {
		this.context = context.getApplicationContext();
	}

	public void connect() {
		connect(null, DEFAULT_INTERVAL);
	}

	/** Starts (or restarts) the updates at the given interval, from every provider the device has on. */
	public void connect(Activity activity, long interval) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		try {
			locationManager.removeUpdates(this);
			Location best = null;
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			}
			if (best != null) {
				onLocationChanged(best);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** Stops the updates that connect started. */
	public void destroy() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		HomeActivity.lastKnownLocation = location;
		Data.latitude = Data.lastLatitude = location.getLatitude();
		Data.longitude = Data.lastLongitude = location.getLongitude();
		Prefs.with(context).save("saved_latitude", String.valueOf(location.getLatitude()));
		Prefs.with(context).save("saved_longitude", String.valueOf(location.getLongitude()));
	}

	/** The last location fix saved, or 0 when there has been none. */
	public static double getSavedLatitude(Context context) {
		return Double.parseDouble(Prefs.with(context).getString("saved_latitude", "0"));
	}

	public static double getSavedLongitude(Context context) {
		return Double.parseDouble(Prefs.with(context).getString("saved_longitude", "0"));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
