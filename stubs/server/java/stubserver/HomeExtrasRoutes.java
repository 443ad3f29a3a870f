package stubserver;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;

/**
 * Stands in for the server's smaller endpoints around a ride: driver tip, emergency alert and ride
 * status, support ticket, damage report, Paytm recharge answer, scratch card, T20 prediction and
 * the profile's documents.
 */
public class HomeExtrasRoutes {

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

		server.route("/emergency/alert", params -> {
			ServerState.Ride ride = ride(state, params);
			return ride == null ? StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No such ride").toString()
					: StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Emergency alert sent").toString();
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

		server.route("/complete_user_paytm_recharge", params -> {
			state.user(params);
			String transferId = params.get("transfer_id");
			return transferId == null || transferId.isEmpty()
					? StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No such recharge").toString()
					: StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Recharge done").toString();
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

	/** The rider's ride of the request's engagement_id, or null. */
	private static ServerState.Ride ride(ServerState state, Map<String, String> params) throws Exception {
		ServerState.User user = state.user(params);
		String engagementId = params.get("engagement_id");
		synchronized (state) {
			ServerState.Ride ride = engagementId == null || engagementId.isEmpty() ? null
					: state.rides.get(Integer.parseInt(engagementId));
			return ride != null && user.accessToken.equals(ride.accessToken) ? ride : null;
		}
	}
}
