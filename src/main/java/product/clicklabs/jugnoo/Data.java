package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.Map;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The state the screens share while the app runs: the signed-in user, the ride data, the data of
 * each delivery client, the device location and a deep link waiting to be opened. It lives as
 * long as the process and is emptied on logout.
 */
public class Data {

	public static UserData userData;
	public static AutoData autoData;

	/** The data of each delivery client, from the login answer; null while that client is not loaded. */
	public static LoginResponse.FeedbackData freshData, mealsData, groceryData, menusData, deliveryCustomerData,
			payData, feedData, prosData, anywhereData, deliveryStoresData, fatafatData;

	/** The device location, the one sent at login and the last fix LocationFetcher had. */
	public static double latitude, longitude, loginLatitude, loginLongitude, lastLatitude, lastLongitude;
	/** Set when the app has no location of its own and shows the default one. */
	public static boolean useDefaultLocation;
	private static LatLng currentLatLng;

	/** A deep link to open once a screen is ready: -1 for none. */
	public static int deepLinkIndex = -1, deepLinkOrderId, deepLinkProductType;
	/** What a deep link carries besides its index, e.g. the ride a ride-history link opens. */
	public static String deepLinkData;
	/** A pickup from a deep link: used when deepLinkPickup is 1. */
	public static int deepLinkPickup = -1;
	public static double deepLinkPickupLatitude, deepLinkPickupLongitude;

	/** The delivery app type in use (1 fresh, 2 meals, 3 grocery, 4 menus, 6 anywhere, 7 pros, 8 delivery customer). */
	public static int appType = 1, lastAppType = 1;
	public static final int defaultAppType = 1;

	/** The class name of the screen in front, and one to open from the home screen when set. */
	public static String currentActivity = "", pendingActivityName = "";
	public static int rideRequestState;
	/** The intro overlay of the home screen shows once per run. */
	public static boolean showIntroOverlay = true;
	private static boolean rideActive, locationSelected;
	private static Map<String, String> pendingNotification;

	public static UserData getUserData() {
		return userData;
	}

	public static LoginResponse.FeedbackData getFreshData() {
		return freshData;
	}

	public static LoginResponse.FeedbackData getMealsData() {
		return mealsData;
	}

	public static LoginResponse.FeedbackData getGroceryData() {
		return groceryData;
	}

	public static LoginResponse.FeedbackData getMenusData() {
		return menusData;
	}

	public static LoginResponse.FeedbackData getDeliveryCustomerData() {
		return deliveryCustomerData;
	}

	public static LoginResponse.FeedbackData getPayData() {
		return payData;
	}

	public static LoginResponse.FeedbackData getFeedData() {
		return feedData;
	}

	public static LoginResponse.FeedbackData getProsData() {
		return prosData;
	}

	public static LoginResponse.FeedbackData getAnywhereData() {
		return anywhereData;
	}

	public static LoginResponse.FeedbackData getDeliveryStoresData() {
		return deliveryStoresData;
	}

	public static LoginResponse.FeedbackData getFatafatData() {
		return fatafatData;
	}

	/** The point the home screen last set as the user's own, or null. */
	public static LatLng getCurrentLatLng() {
		return currentLatLng;
	}

	public static void setCurrentLatLng(LatLng latLng) {
		currentLatLng = latLng;
	}

	/** Where the map opens when there is no location: the middle of the country. */
	public static LatLng getDefaultLatLng() {
		return new LatLng(22.971723, 78.754263);
	}

	public static void setLocationSelected(boolean selected) {
		locationSelected = selected;
	}

	public static void setRideActive(boolean active) {
		rideActive = active;
	}

	public static void onActivityResumed(Activity activity) {
		currentActivity = activity.getClass().getName();
	}

	public static Map<String, String> getPendingNotification() {
		return pendingNotification;
	}

	/** A chat push that came while no screen could show it; the home screen hands it to the chat on start. */
	public static void setPendingNotification(Map<String, String> notification) {
		pendingNotification = notification;
	}

	/** Whether the server's side menu for this user holds the given entry. */
	public static boolean isMenuTagEnabled(MenuInfoTags tag) {
		return userData != null && userData.getMenuInfoList() != null
				&& userData.getMenuInfoList().contains(new MenuInfo(tag.getTag()));
	}

	public static boolean isChatSupportEnabled() {
		return isMenuTagEnabled(MenuInfoTags.FUGU_SUPPORT);
	}

	/** Whether the ride has its own support chat channel. */
	public static boolean isChatSupportAvailable(Context context) {
		return autoData != null && !TextUtils.isEmpty(autoData.getFuguChannelId());
	}

	public static boolean isSupportTicketEnabled(Context context) {
		return isMenuTagEnabled(MenuInfoTags.TICKET_SUPPORT);
	}

	public static String getSupportTitle() {
		return MyApplication.getInstance().getString(R.string.support);
	}

	public static String getAppName(Context context) {
		return context.getString(R.string.app_name);
	}

	public static String getFeedName(Context context) {
		return context.getString(R.string.feed);
	}

	/**
	 * Keeps the content of a display-message push (its extras as JSON) as the push dialog content,
	 * which the screen then shows.
	 */
	public static void handlePushIntent(Context context, Intent intent) {
		try {
			JSONObject content = new JSONObject();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					content.put(key, extras.get(key));
				}
			}
			Prefs.with(context).save("push_dialog_content", content.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Forgets the user's state, so that nothing of the last session is shown to the next one. */
	public static void clearDataOnLogout(Context context) {
		userData = null;
		autoData = null;
		freshData = mealsData = groceryData = menusData = deliveryCustomerData = payData = feedData
				= prosData = anywhereData = deliveryStoresData = fatafatData = null;
		deepLinkIndex = -1;
		deepLinkPickup = -1;
		deepLinkOrderId = 0;
		deepLinkProductType = 0;
		pendingActivityName = "";
		pendingNotification = null;
		currentLatLng = null;
		rideActive = false;
		MyApplication.getInstance().clearSession();
	}
}
