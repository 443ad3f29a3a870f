package product.clicklabs.jugnoo.apis;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.utils.Log;

/**
 * Reverse geocoding through the app server's cache of the Google Geocoding API. Answers (Google
 * Geocoding JSON) are kept per location rounded to about 10 m, so the same spot is asked once.
 */
public class GoogleJungleCaching {

	public static final GoogleJungleCaching INSTANCE = new GoogleJungleCaching();

	private static final String TAG = "GoogleJungleCaching";
	private final HashMap<String, String> cache = new HashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Gets the geocoding answer for a location; on failure response is null (address too). */
	public interface ReverseGeocodeCallback {
		void onResult(String response, String address);
	}

	/** Gets the geocoding answer for a location; on failure geocodeJson and region are null. */
	public interface FetchAddressCallback {
		void onResult(String geocodeJson, String region);
	}

	public void reverseGeocode(final LatLng latLng, final ReverseGeocodeCallback callback) {
		geocode(latLng, response -> callback.onResult(response, null));
	}

	public void fetchAddress(final LatLng latLng, final FetchAddressCallback callback) {
		geocode(latLng, response -> callback.onResult(response, null));
	}

	private interface Answer {
		void onAnswer(String response);
	}

	private void geocode(final LatLng latLng, final Answer answer) {
		final String key = String.format(Locale.US, "%.4f,%.4f", latLng.latitude, latLng.longitude);
		synchronized (cache) {
			if (cache.containsKey(key)) {
				final String cached = cache.get(key);
				handler.post(() -> answer.onAnswer(cached));
				return;
			}
		}
		new Thread(() -> {
			String response = null;
			HttpURLConnection connection = null;
			InputStream in = null;
			try {
				connection = (HttpURLConnection) new URL(Config.getAutosServerUrl()
						+ "/geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude).openConnection();
				in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				response = out.toString("UTF-8");
				synchronized (cache) {
					cache.put(key, response);
				}
			} catch (Exception e) {
				Log.e(TAG, "geocode error = " + e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception ignored) {
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			final String result = response;
			handler.post(() -> answer.onAnswer(result));
		}).start();
	}
}
