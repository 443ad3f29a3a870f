package com.mimevo.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.List;

import product.clicklabs.jugnoo.utils.Log;

/**
 * The app's analytics events and screen views. No analytics service is linked in, so they are
 * written to the log.
 */
public class GAUtils {

	private static final String TAG = "GAUtils";

	public static void event(String category, String action, String label) {
		Log.i(TAG, "event: " + category + "| " + action + "| " + label);
	}

	public static void trackEvent(String category, String action, String label) {
		event(category, action, label);
	}

	public static void trackPurchase(List<Product> products, ProductAction action) {
		Log.i(TAG, "purchase: " + action + "| " + products);
	}

	public static void trackScreenView(String screenName) {
		Log.i(TAG, "screen view: " + screenName);
	}
}
