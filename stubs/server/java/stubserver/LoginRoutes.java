package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;

/**
 * Stands in for the server's sign-in and login: a plain phone sign-in (the OTP is returned in the
 * answer, since no SMS goes out) and the login by access token, which refuses unknown tokens.
 */
public class LoginRoutes {

	/** The delivery services the stand-in offers every user: {menu tag, row name}. */
	static final String[][] SERVICES = {{"fresh", "Fresh"}, {"meals", "Meals"}, {"grocery", "Grocery"}, {"menus", "Menus"},
			{"delivery_customer", "Delivery"}, {"feed", "Feed"}, {"pros", "Pros"}, {"anywhere", "Anywhere"}};

	public static void register(final StubServer server) {
		final ServerState state = server.state();

		server.route("/v4/customer/generate_login_otp", params -> {
			String phoneNo = params.get("phone_no");
			if (phoneNo == null || phoneNo.isEmpty()) {
				return StubServer.answer(ApiResponseFlags.SHOW_ERROR_MESSAGE, "Please enter a phone number").toString();
			}
			String otp = String.valueOf(1000 + state.random.nextInt(9000));
			synchronized (state) {
				state.otps.put(phoneNo, otp);
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "OTP sent").put("otp", otp).toString();
		});

		server.route("/v4/customer/verify_otp", params -> {
			String phoneNo = params.get("phone_no");
			synchronized (state) {
				String otp = state.otps.get(phoneNo);
				if (otp == null || !otp.equals(params.get("login_otp"))) {
					return StubServer.answer(ApiResponseFlags.SHOW_ERROR_MESSAGE, "Incorrect OTP").toString();
				}
				state.otps.remove(phoneNo);
			}
			ServerState.User user = state.signIn(phoneNo);
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Signed in")
					.put("user_data", userData(user)).toString();
		});

		server.route("/v3/customer/login_using_access_token", params -> {
			ServerState.User user = state.user(params);
			double latitude = Double.parseDouble(params.get("latitude")), longitude = Double.parseDouble(params.get("longitude"));
			ServerState.Place place = state.placeAt(latitude, longitude);
			boolean upiAndMpesa = place != null && place.upiAndMpesa;
			JSONObject answer = StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Welcome back, " + user.userName)
					.put("user_data", userData(user).put("signup_tutorial", new JSONObject().put("show_tutorial", user.newUser ? 1 : 0))
					.put("pay_via_upi_enabled", upiAndMpesa ? 1 : null).put("force_mpesa_payment", upiAndMpesa ? 1 : null));
			boolean firstLogin = user.newUser;    // a user's first login brings the welcome tutorials
			user.newUser = false;
			String clientId = params.get("client_id");
			if (Config.getAutosClientId().equals(clientId)) {
				// tracking_mode 1: while a ride is requested the app asks its status every 5 s (tracking_duration: at least 1 s apart).
				boolean bids = false;
				for (ServerState.Region region : state.regionsAt(latitude, longitude)) {
					bids |= region.reverseBid;
				}
				answer.put("autos", new JSONObject().put("regions", RideRoutes.regions(state, latitude, longitude))
						.put("tracking_mode", 1).put("tracking_duration", 1000).put("bids_enabled", bids ? 1 : 0).put("auto_apply_coupons", new JSONArray(user.coupons))
						.put("service_types", place == null ? new JSONArray() : place.serviceTypes)
						.put("currency", "INR").put("cancellation_charges", RideFlowRoutes.CANCELLATION_CHARGE).put("cancellation_charges_message", RideFlowRoutes.CANCELLATION_MESSAGE)
						.put("ride_settings", new JSONObject().put("confirm_edit_drop", 0).put("pickup_required", 0)));
			}
			// Every login carries the blocks of the delivery services (offer strip with the user's cash, pay and drawer
			// settings): the home screen opens the delivery screens straight away and they read these blocks at once.
			for (String key : new String[]{"fresh", "meals", "grocery", "menus", "delivery_customer", "feed", "pros", "anywhere",
					"delivery_stores", "fatafat", "pay"}) {
				answer.put(key, new JSONObject().put("drawer_enabled", 1).put("title_mode", 0)
						.put("pay_config", new JSONObject().put("enabled", 1))
						.put("offer_strip", new JSONObject().put("deep_index", -1)
								.put("text", String.format("Pay with your cash: ₹%.0f left", user.walletBalance))));
			}
			WalletRoutes.putWallet(answer, user);
			putSettings(answer, firstLogin);
			return answer.toString();
		});
	}

	/** The user's profile, wallet and saved places, as the login answers carry it (UserData). */
	public static JSONObject userData(ServerState.User user) throws Exception {
		JSONObject userData = WalletRoutes.putWallet(new JSONObject(), user)
				.put("access_token", user.accessToken)
				.put("user_id", String.valueOf(user.userId))
				.put("user_name", user.userName)
				.put("phone_no", user.phoneNo)
				.put("user_email", user.email)
				.put("user_image", "")
				.put("user_identifier", "u" + user.userId)
				.put("support_number", "+15550109999").put("emergency_contacts", new JSONArray(user.emergencyContacts))
				.put("city", "Sector " + (1 + user.userId % 60))
				.put("user_saved_addresses", AccountRoutes.addresses(user)).put("coupons", new JSONArray(user.coupons))
				.put("menu_info", new JSONArray().put(menuInfo("wallet", "Wallet")).put(menuInfo("history", "Ride History"))
						.put(menuInfo("support", "Support")).put(menuInfo("free_rides", "Free Rides")));
		// The delivery services offered: each one's flag (its item on the service button) and its side-menu row.
		for (String[] service : SERVICES) {
			userData.put(service[0] + "_enabled", 1).getJSONArray("menu_info").put(menuInfo(service[0], service[1]));
		}
		return userData.put("fab_enabled", 1).put("pay_enabled", 1);
	}

	/** The stand-in's settings for the app's screens, sent in user_data under the names the app reads them by. */
	public static final Map<String, Object> SETTINGS = Map.of("customer_bid_increment", "10", "show_ride_covered_path", 1,
			"customer_pickup_drop_like_enabled", 1);
	public static final String TUTORIAL_TEXT = "Set the pickup, pick a ride and offer your fare: the drivers near you answer in seconds";

	/**
	 * Puts the settings into a login answer (the tutorial's text on the user's first login only) and, into its
	 * autos, the ride flags: the bid raise, stops, the map campaign, and the package card where the first
	 * ride option at the place is sold in packages.
	 */
	private static void putSettings(JSONObject answer, boolean firstLogin) throws Exception {
		JSONObject userData = answer.getJSONObject("user_data");
		for (Map.Entry<String, Object> setting : SETTINGS.entrySet()) userData.put(setting.getKey(), setting.getValue());
		userData.put("customer_tutorial_banner_text", firstLogin ? TUTORIAL_TEXT : null);
		JSONObject autos = answer.optJSONObject("autos");
		if (autos != null) {
			autos.put("bid_raise_enabled", 1).put("multi_dest_enabled", 1).put("campaigns", RideRoutes.mapCampaign());
			JSONObject first = autos.getJSONArray("regions").getJSONObject(0);
			JSONArray packages = first.optJSONArray("packages");
			if (packages != null && packages.length() > 0) autos.put("package_info", new JSONObject().put("enabled", 1)
					.put("description", first.getString("region_name")).put("package_data", packages.get(0)).put("show_package_price", 1));
		}
	}

	/** A side-menu row (MenuInfo): the tag picks the screen it opens. */
	private static JSONObject menuInfo(String tag, String name) throws Exception {
		return new JSONObject().put("tag", tag).put("name", name);
	}
}
