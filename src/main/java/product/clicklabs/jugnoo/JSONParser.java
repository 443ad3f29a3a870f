package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;

import com.catride.customer.R;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.EndRideData;
import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.datastructure.FeedbackReason;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaytmRechargeInfo;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Turns the server's answers into the app's shared state (Data).
 */
public class JSONParser {

	/** The text the server gives with an answer: "message", else "error", else "". */
	public static String getServerMessage(JSONObject jObj) {
		String message = jObj.optString("message", "");
		if ("".equals(message)) {
			message = jObj.optString("error", "");
		}
		return message;
	}

	/**
	 * Fills Data.userData, the data of the client logged in to (the ride state for autos) and the
	 * login location from the answer of a login by access token. Returns the server's message.
	 */
	public String parseAccessTokenLoginData(Context context, String response, LoginResponse loginResponse,
											double latitude, double longitude) throws Exception {
		JSONObject jObj = new JSONObject(response);
		Data.userData = loginResponse.getUserData();
		Prefs.with(context).save(Config.SP_SUPPORT_NUMBER, jObj.getJSONObject("user_data").optString("support_number", ""));
		saveLoginSettings(context, jObj.getJSONObject("user_data"));
		MyApplication.getInstance().getWalletCore().parsePaymentModes(jObj);
		Data.loginLatitude = latitude;
		Data.loginLongitude = longitude;
		if (loginResponse.getAutos() != null) {
			Data.autoData = loginResponse.getAutos();
			Data.autoData.setPickupLatLng(new LatLng(latitude, longitude));
		}
		Data.freshData = orKept(loginResponse.getFreshData(), Data.freshData);
		Data.mealsData = orKept(loginResponse.getMealsData(), Data.mealsData);
		Data.groceryData = orKept(loginResponse.getGroceryData(), Data.groceryData);
		Data.menusData = orKept(loginResponse.getMenusData(), Data.menusData);
		Data.deliveryCustomerData = orKept(loginResponse.getDeliveryCustomerData(), Data.deliveryCustomerData);
		Data.payData = orKept(loginResponse.getPayData(), Data.payData);
		Data.feedData = orKept(loginResponse.getFeedData(), Data.feedData);
		Data.prosData = orKept(loginResponse.getProsData(), Data.prosData);
		Data.anywhereData = orKept(loginResponse.getAnywhereData(), Data.anywhereData);
		Data.deliveryStoresData = orKept(loginResponse.getDeliveryStoresData(), Data.deliveryStoresData);
		Data.fatafatData = orKept(loginResponse.getFatafatData(), Data.fatafatData);
		return getServerMessage(jObj);
	}

	/**
	 * The settings a login answer carries in user_data, by the type the screens read them with
	 * (int, long, float, String, boolean), under the names they read them by.
	 */
	private static final String[][] LOGIN_SETTINGS = {
			{"customer_cancel_ride_enabled", "customer_currency_code_with_fare_estimate", "customer_fetch_driver_location_interval",
					"customer_fetch_inride_path_interval", "customer_google_traffic_enabled", "customer_hit_geocode_free_roam",
					"customer_open_partner_dialog", "customer_partner_dialog_view_count", "customer_pickup_address_empty_check_enabled",
					"customer_pickup_drop_like_enabled", "customer_pickup_free_roam_allowed", "customer_play_sound_ride_accept",
					"customer_play_sound_ride_arrived", "customer_play_sound_ride_start", "customer_play_sound_ride_end",
					"customer_region_fare_check_enabled", "customer_remove_pickup_address_hit", "customer_request_ride_popup",
					"customer_show_save_location_dialog", "customer_show_surge_icon", "customer_show_wallet_cash",
					"customer_show_wallet_transactions", "driver_tracking_using_stream_enabled", "ride_feedback_rating_bar",
					"show_cust_verification", "show_driver_marker_in_ride", "show_fare_details_at_ride_end",
					"show_fare_estimate_hover_button", "show_in_ride_payment_option", "show_jugnoo_cash_in_wallet", "show_pokemon_data",
					"show_ride_covered_path", "show_take_cash_at_ride_end", "showAllDrivers", "showDriverInfo",
					"pay_via_upi_enabled", "force_mpesa_payment"},
			{"customer_location_update_interval", "customer_gps_lock_status_polling_interval",
					"driver_marker_anim_duration_inride", "driver_marker_anim_duration_accept"},
			{"min_region_fare", "max_region_fare"},
			{"customer_bid_increment", "customer_tip_values", "customer_tutorial_banner_text",
					"customer_partner_dialog_title", "customer_partner_dialog_message"},
			{"schedule_ride_enabled"}};

	/** Saves the login's settings; one the answer lacks is removed, so the screen's own default holds. */
	private static void saveLoginSettings(Context context, JSONObject jUserData) {
		Prefs prefs = Prefs.with(context);
		for (int type = 0; type < LOGIN_SETTINGS.length; type++) {
			for (String key : LOGIN_SETTINGS[type]) {
				if (!jUserData.has(key)) prefs.remove(key);
				else if (type == 0) prefs.save(key, jUserData.optInt(key));
				else if (type == 1) prefs.save(key, jUserData.optLong(key));
				else if (type == 2) prefs.save(key, (float) jUserData.optDouble(key));
				else if (type == 3) prefs.save(key, jUserData.optString(key));
				else prefs.save(key, jUserData.optBoolean(key, jUserData.optInt(key) == 1));
			}
		}
	}

	/** A login answer carries only the client logged in to: the others keep what they had. */
	private static <T> T orKept(T loaded, T kept) {
		return loaded != null ? loaded : kept;
	}

	/** The Paytm recharge request a push carries. */
	public static PaytmRechargeInfo parsePaytmRechargeInfo(JSONObject jObj) throws Exception {
		return new PaytmRechargeInfo(jObj.getString("transfer_id"), jObj.getString("transfer_sender_name"),
				jObj.getString("transfer_phone"), jObj.getString("transfer_amount"));
	}

	/** The drivers' bids under the key, empty when there are none. */
	public static ArrayList<BidInfo> parseBids(Context context, String key, JSONObject jObj) {
		JSONArray jBids = jObj.optJSONArray(key);
		ArrayList<BidInfo> bidInfos = jBids == null ? null
				: new Gson().<ArrayList<BidInfo>>fromJson(jBids.toString(), new TypeToken<ArrayList<BidInfo>>() {}.getType());
		return bidInfos == null ? new ArrayList<BidInfo>() : bidInfos;
	}

	/** The title of the coupon or promotion applied to a ride. */
	public static String getPromoName(Context context, JSONObject jObj) {
		JSONObject jPromo = jObj.optJSONObject("coupon");
		if (jPromo == null) {
			jPromo = jObj.optJSONObject("promotion");
		}
		return jPromo != null ? jPromo.optString("title", "") : context.getString(R.string.no_promo_applied);
	}

	/** The fare rule of the ride ("fare_details") into Data.autoData. */
	public static void parseRideFareData(JSONObject jObj) {
		JSONObject jFare = jObj.optJSONObject("fare_details");
		if (jFare != null) {
			Data.autoData.setFareStructure(new Gson().fromJson(jFare.toString(), FareStructure.class));
		}
	}

	/** The schedule of a scheduled ride, null for a ride now. */
	public static Schedule parseSchedule(JSONObject jObj) {
		JSONObject jSchedule = jObj.optJSONObject("schedule");
		return jSchedule == null ? null : new Gson().fromJson(jSchedule.toString(), Schedule.class);
	}

	/** The support chat channel of a ride. */
	public static class FuguChannelData {
		private String fuguChannelId = "", fuguChannelName = "";
		private ArrayList<String> fuguTags = new ArrayList<>();

		public String getFuguChannelId() {
			return fuguChannelId;
		}

		public String getFuguChannelName() {
			return fuguChannelName;
		}

		public ArrayList<String> getFuguTags() {
			return fuguTags;
		}
	}

	public static void parseFuguChannelDetails(JSONObject jObj, FuguChannelData channelData) {
		channelData.fuguChannelId = jObj.optString("fugu_channel_id", "");
		channelData.fuguChannelName = jObj.optString("fugu_channel_name", "");
		channelData.fuguTags.clear();
		JSONArray jTags = jObj.optJSONArray("fugu_tags");
		for (int i = 0; jTags != null && i < jTags.length(); i++) {
			channelData.fuguTags.add(jTags.optString(i));
		}
	}

	/**
	 * A ride has ended: no ride is active any more and no feedback is given yet. The ride's emergency
	 * mode stays as the server sends it, so that the rating turns it off at the server.
	 */
	public static void parseRideEndResponse(Activity activity, JSONObject jObj) {
		Data.setRideActive(false);
		Prefs.with(activity).save("sp_emergency_mode_enabled", jObj.optInt("emergency_mode", 0));
		Data.autoData.setFeedbackGiven(false);
		Data.autoData.setEngagementId(jObj.optString("engagement_id", Data.autoData.getEngagementId()));
		Data.autoData.setRatingPending(jObj.optInt("rating_pending"));
		if (Data.autoData.getAssignedDriverInfo() == null) {
			// The screen forgot the ride on its way back to the start; the answer names the driver.
			DriverInfo driverInfo = new DriverInfo(jObj.optString("driver_id"));
			driverInfo.name = jObj.optString("driver_name");
			driverInfo.carNumber = jObj.optString("driver_car_no");
			driverInfo.image = jObj.optString("driver_image");
			Data.autoData.setAssignedDriverInfo(driverInfo);
			Data.autoData.setDriverId(driverInfo.driverId);
		}
	}

	/**
	 * The invoice of an ended ride. The driver is taken from the assigned one where the answer has
	 * none; a bike rental has no driver.
	 */
	public static EndRideData parseEndRideData(JSONObject jObj, String engagementId, int rideType) {
		EndRideData endRideData = new Gson().fromJson(jObj.toString(), EndRideData.class);
		if (endRideData.engagementId == null) {
			endRideData.engagementId = engagementId;
		}
		DriverInfo driverInfo = Data.autoData.getAssignedDriverInfo();
		if (rideType == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			endRideData.setDriverInfo("", "");
		} else if (endRideData.driverName == null && driverInfo != null) {
			endRideData.setDriverInfo(driverInfo.name, driverInfo.carNumber);
		}
		return endRideData;
	}

	/** The reasons a user can pick in the ride feedback, into Data.autoData. */
	public static void parseFeedbackReasons(JSONArray jReasons) {
		ArrayList<FeedbackReason> reasons = new Gson().fromJson(jReasons.toString(),
				new TypeToken<ArrayList<FeedbackReason>>() {}.getType());
		Data.autoData.getFeedbackReasons().clear();
		Data.autoData.getFeedbackReasons().addAll(reasons);
	}

	/**
	 * Asks the server what the user's ride is doing (blocking: not on the main thread) and brings
	 * the home screen in line: a ride with a driver goes through the screen's own accepted-driver
	 * handling on the main thread; with no such ride a ride screen goes back to the initial one and
	 * the drivers are fetched afresh; an ended ride's summary is fetched. Returns the answer, or
	 * "reject_api" when there is none or the summary takes over.
	 */
	public String getUserStatus(Context context, String accessToken, int currentUserStatus, ApiFindADriver apiFindADriver,
								LatLng latLng) {
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", accessToken);
			params.put("current_user_status", String.valueOf(currentUserStatus));
			params.put("latitude", String.valueOf(latLng.latitude));
			params.put("longitude", String.valueOf(latLng.longitude));
			Response response = RestClient.getApiService().getCurrentUserStatus(params);
			String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
			final JSONObject jObj = new JSONObject(responseStr);
			final int flag = jObj.getInt("flag");
			if (ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == flag || ApiResponseFlags.RIDE_ARRIVED.getOrdinal() == flag
					|| ApiResponseFlags.RIDE_STARTED.getOrdinal() == flag) {
				// The ride's emergency mode, handed on at the ride end if the app still has it on.
				Data.autoData.setEmergencyMode(jObj.optString("emergency_mode", Data.autoData.getEmergencyMode()));
				final HomeActivity activity = (HomeActivity) context;
				final CountDownLatch handled = new CountDownLatch(1);
				activity.runOnUiThread(() -> {
					activity.handleAcceptedDriverInfo(jObj, flag);
					handled.countDown();
				});
				handled.await();
			} else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
				if (jObj.has("bids") && PassengerScreenMode.P_ASSIGNING == HomeActivity.passengerScreenMode) {
					Data.autoData.setBidInfos(parseBids(context, "bids", jObj));
					((HomeActivity) context).runOnUiThread(() -> ((HomeActivity) context).refreshBidView());
				}
				if (PassengerScreenMode.P_REQUEST_FINAL == HomeActivity.passengerScreenMode
						|| PassengerScreenMode.P_DRIVER_ARRIVED == HomeActivity.passengerScreenMode
						|| PassengerScreenMode.P_IN_RIDE == HomeActivity.passengerScreenMode) {
					HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
					apiFindADriver.getCachedResults().clear();
				}
			} else if (ApiResponseFlags.RIDE_ENDED.getOrdinal() == flag) {
				// The ride ended while the screen was away: its summary brings the ride-end screen.
				final HomeActivity activity = (HomeActivity) context;
				activity.runOnUiThread(() -> activity.getRideSummary(activity, jObj.optString("engagement_id"), null));
				return "reject_api";
			} else {
				return "reject_api";
			}
			return responseStr;
		} catch (Exception e) {
			e.printStackTrace();
			return "reject_api";
		}
	}
}
