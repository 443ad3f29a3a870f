package stubserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;

/**
 * Stands in for the server's smaller endpoints around a ride: driver tip, emergency alert and ride
 * status, support ticket, damage report, Paytm recharge answer, scratch card, T20 prediction and
 * the profile's documents.
 */
public class HomeExtrasRoutes {

	/** The Paytm recharges asked of each user and not yet done (transfer id to amount); per user object, so each server has its own. */
	private static final Map<ServerState.User, Map<String, Integer>> paytmRecharges = new WeakHashMap<>();

	public static void register(final StubServer server) {
		final ServerState state = server.state();
		final Set<String> scratched = new HashSet<>();

		server.route("/edit_driver_tip", params -> {
			ServerState.Ride ride = ride(state, params);
			double amount = Double.parseDouble(params.get("tip_amount"));
			if (ride == null || amount < 0) {
				return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No such ride").toString();
			}
			synchronized (state) {
				ride.tip = amount;
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, amount > 0 ? "Tip added" : "Tip removed")
					.put("tip_amount", amount).toString();
		});

		// The alert names the ride and its driver; the ride stays in emergency mode until the rider disables it.
		server.route("/emergency/alert", params -> {
			ServerState.Ride ride = ride(state, params);
			synchronized (state) {
				if (ride == null || ride.driver == null || !String.valueOf(ride.driver.driverId).equals(params.get("driver_id"))) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No such ride").toString();
				}
				ride.emergencyMode = 1;
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Emergency alert sent").toString();
			}
		});

		server.route("/emergency/send_ride_status_message", params -> {
			ServerState.Ride ride = ride(state, params);
			String phoneNos = params.get("phone_nos");
			if (ride == null || phoneNos == null || phoneNos.trim().isEmpty()) {
				return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "Ride and phone numbers are needed").toString();
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE,
					"Ride status sent to " + phoneNos.split(",").length + " contact(s)").toString();
		});

		server.route("/generate_support_ticket", params -> {
			state.user(params);
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Ticket #" + state.nextId() + " raised").toString();
		});

		// The multipart body is not read by the stand-in; any report is taken.
		server.route("/customer/insert_damage_report", params ->
				StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Damage reported").toString());

		// The amount of a recharge asked of the user goes from the user's linked Paytm wallet, once.
		server.route("/complete_user_paytm_recharge", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				Map<String, Integer> asked = paytmRecharges.get(user);
				Integer amount = asked == null ? null : asked.get(params.get("transfer_id"));
				WalletRoutes.Wallets wallets = WalletRoutes.wallets(user);
				if (amount == null) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No such recharge").toString();
				} else if (!wallets.linked[0]) { // WalletRoutes.WALLETS[0]: paytm
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "Please link your Paytm wallet first").toString();
				} else if (wallets.balance[0] < amount) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "Your Paytm balance is less than " + amount).toString();
				}
				asked.remove(params.get("transfer_id"));
				wallets.balance[0] -= amount;
				WalletRoutes.addTransaction(user, amount, 2, "Paytm recharge for another user");
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Recharge done").toString();
		});

		server.route("/customer/scratch_coupon", params -> {
			ServerState.User user = state.user(params);
			synchronized (scratched) {
				if (!scratched.add(user.userId + ":" + params.get("coupon_id"))) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "Already scratched").toString();
				}
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Reward revealed").toString();
		});

		server.route("/insert_user_T20_prediction", params -> {
			state.user(params);
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Prediction saved: " + params.get("team")).toString();
		});

		server.route("/customer/fetch_documents", params -> {
			state.user(params);
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "No documents uploaded yet").toString();
		});
	}

	/**
	 * Someone (name, phone) asks the user to recharge their Paytm with the amount: the request is kept
	 * until the user answers it, and the message of the INITIATE_PAYTM_RECHARGE push sent to the user is returned.
	 */
	public static JSONObject requestPaytmRecharge(ServerState state, ServerState.User user, String senderName, String senderPhone,
			int amount) throws Exception {
		String transferId = String.valueOf(state.nextId());
		synchronized (state) {
			paytmRecharges.computeIfAbsent(user, u -> new HashMap<>()).put(transferId, amount);
		}
		return new JSONObject().put("transfer_id", transferId).put("transfer_sender_name", senderName)
				.put("transfer_phone", senderPhone).put("transfer_amount", String.valueOf(amount));
	}

	/** The rider's ride of the request's engagement_id, or null. */
	static ServerState.Ride ride(ServerState state, Map<String, String> params) throws Exception {
		ServerState.User user = state.user(params);
		String engagementId = params.get("engagement_id");
		synchronized (state) {
			ServerState.Ride ride = engagementId == null || engagementId.isEmpty() ? null
					: state.rides.get(Integer.parseInt(engagementId));
			return ride != null && user.accessToken.equals(ride.accessToken) ? ride : null;
		}
	}
}
