package product.clicklabs.jugnoo.home;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Log;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Streams the assigned driver's location to the screen: while connected it asks the server for
 * the driver's current location every few seconds and hands each answer, as text, to the
 * callback on the main thread.
 */
public class StreamClient {

	private static final long INTERVAL = 5000;

	public interface LocationStreamCallback {
		void onLocationUpdate(String result);

		HashMap<String, String> getParams();
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private HashMap<String, String> params;
	private LocationStreamCallback callback;
	private Thread thread;

	public synchronized void connect(HashMap<String, String> params, LocationStreamCallback callback) {
		disconnect();
		this.params = params;
		this.callback = callback;
		final Thread streamThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (thread == Thread.currentThread()) {
					fetchOnce();
					try {
						Thread.sleep(INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		thread = streamThread;
		streamThread.start();
	}

	/** Connects again for the given driver with fresh parameters from the callback. */
	public synchronized void refreshStream(String driverId) {
		if (callback == null) {
			return;
		}
		HashMap<String, String> newParams = callback.getParams();
		if (driverId != null) {
			newParams.put("driver_id", driverId);
		}
		connect(newParams, callback);
	}

	public synchronized void disconnect() {
		Thread streamThread = thread;
		thread = null;
		if (streamThread != null) {
			streamThread.interrupt();
		}
	}

	private void fetchOnce() {
		try {
			Response response = RestClient.getApiService().getDriverCurrentLocation(params);
			final String result = new String(((TypedByteArray) response.getBody()).getBytes());
			final LocationStreamCallback streamCallback = callback;
			final Thread fetchThread = Thread.currentThread();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (thread == fetchThread && streamCallback != null) {
						streamCallback.onLocationUpdate(result);
					}
				}
			});
		} catch (Exception e) {
			Log.e("StreamClient", "fetch " + e);
		}
	}
}
