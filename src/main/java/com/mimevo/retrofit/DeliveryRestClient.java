/*
 * Caches one DeliveryApiService built on Config's server URL. The method is synchronized, so
 * concurrent callers never build it at the same time.
 */
package com.mimevo.retrofit;

import product.clicklabs.jugnoo.config.Config;
import retrofit.RestAdapter;

/** Builds the delivery services' Retrofit interface on the app's server URL (Config). */
public class DeliveryRestClient {

	private static DeliveryApiService apiService;
	private static String endpoint;

	public static synchronized DeliveryApiService getApiService() {
		String url = Config.getAutosServerUrl();
		// If the URL has changed since the last build, a new adapter replaces the cached one, so
		// calls never go to the earlier endpoint.
		if (apiService == null || !url.equals(endpoint)) {
			apiService = new RestAdapter.Builder().setEndpoint(url).setLogLevel(RestAdapter.LogLevel.NONE)
					.build().create(DeliveryApiService.class);
			endpoint = url;
		}
		return apiService;
	}
}
