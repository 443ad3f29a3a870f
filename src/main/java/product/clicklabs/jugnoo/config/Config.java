package product.clicklabs.jugnoo.config;

import android.content.Context;

import java.util.UUID;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The app's server and client ids. The server URL is a setting: the system property
 * "app.server.url" (e.g. -Dapp.server.url=http://127.0.0.1:8080) overrides the production server.
 */
public class Config {

	private static final String DEFAULT_AUTOS_SERVER_URL = "https://prod-autos-api.ridely.example";

	private static final String AUTOS_CLIENT_ID = "EEBUOvQq7RRJBxJm";
	private static final String FRESH_CLIENT_ID = "FHkmrtv6zn0KuGcW";
	private static final String MEALS_CLIENT_ID = "MbxtwTaDolAD7cow";
	private static final String GROCERY_CLIENT_ID = "GrC4b8kWq2LmTz7e";
	private static final String MENUS_CLIENT_ID = "MEgLeJgyr1gwfv1D";
	private static final String DELIVERY_CUSTOMER_CLIENT_ID = "DC311uhPSZV6tKjT";
	private static final String DELIVERY_STORES_CLIENT_ID = "DSt9hQ2xVn4KcP8r";
	private static final String FEED_CLIENT_ID = "F20A9fb009e282F1";
	private static final String PAY_CLIENT_ID = "PaY7cN2vB5xQ9kLd";
	private static final String PROS_CLIENT_ID = "PrO3sT8mK1wZ6hJc";
	private static final String ANYWHERE_CLIENT_ID = "AnW5yR2eH9tP4gXb";

	private static final String SP_CLIENT_ID = "sp_client_id";
	public static final String SP_SUPPORT_NUMBER = "sp_support_number";

	private static final String SESSION_ID = UUID.randomUUID().toString();

	public static String getAutosServerUrl() {
		return System.getProperty("app.server.url", DEFAULT_AUTOS_SERVER_URL);
	}

	/** Identifies this run of the app, e.g. for values that must only live for one session. */
	public static String getSessionId() {
		return SESSION_ID;
	}

	/** The support phone number the server sent at login. */
	public static String getSupportNumber(Context context) {
		return Prefs.with(context).getString(SP_SUPPORT_NUMBER, "");
	}

	public static String getClientId(Context context) {
		return Prefs.with(context).getString(SP_CLIENT_ID, AUTOS_CLIENT_ID);
	}

	public static void setClientId(Context context, String clientId) {
		Prefs.with(context).save(SP_CLIENT_ID, clientId);
	}

	public static String getAutosClientId() {
		return AUTOS_CLIENT_ID;
	}

	public static String getFreshClientId() {
		return FRESH_CLIENT_ID;
	}

	public static String getMealsClientId() {
		return MEALS_CLIENT_ID;
	}

	public static String getGroceryClientId() {
		return GROCERY_CLIENT_ID;
	}

	public static String getMenusClientId() {
		return MENUS_CLIENT_ID;
	}

	public static String getDeliveryCustomerClientId() {
		return DELIVERY_CUSTOMER_CLIENT_ID;
	}

	public static String getDeliveryStoresClientId() {
		return DELIVERY_STORES_CLIENT_ID;
	}

	/** The fatafat service is the delivery customer service under another name (product type 8). */
	public static String getFatafatClientId() {
		return DELIVERY_CUSTOMER_CLIENT_ID;
	}

	public static String getFeedClientId() {
		return FEED_CLIENT_ID;
	}

	public static String getPayClientId() {
		return PAY_CLIENT_ID;
	}

	public static String getProsClientId() {
		return PROS_CLIENT_ID;
	}

	public static String getAnywhereClientId() {
		return ANYWHERE_CLIENT_ID;
	}
}
