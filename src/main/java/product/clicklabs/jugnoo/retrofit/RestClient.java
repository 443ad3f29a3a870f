package product.clicklabs.jugnoo.retrofit;

import product.clicklabs.jugnoo.config.Config;
import retrofit.RestAdapter;

/**
 * Builds the Retrofit service on the server URL of Config. It is built again when that setting
 * changes, so the app always talks to the server it is pointed at.
 */
public class RestClient {

	private static ApiService apiService;
	private static String endpoint;

	public static synchronized ApiService getApiService() {
		String url = Config.getAutosServerUrl();
		if (apiService == null || !url.equals(endpoint)) {
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(url)
					// Bodies are read whole (FULL), as the callers read them as bytes; the log writes
					// nothing, so no token or personal data reaches the device log.
					.setLogLevel(RestAdapter.LogLevel.FULL)
					.setLog(RestAdapter.Log.NONE)
					.build();
			apiService = restAdapter.create(ApiService.class);
			endpoint = url;
		}
		return apiService;
	}
}
