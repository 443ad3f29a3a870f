package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;

/**
 * Stands in for the server's endpoints of the user's saved places (add, edit, delete, list).
 */
public class AccountRoutes {

	public static void register(final StubServer server) {
		final ServerState state = server.state();

		server.route("/customer/fetch_user_address", params -> {
			ServerState.User user = state.user(params);
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "").put("user_saved_addresses", addresses(user)).toString();
		});

		server.route("/v2/add_home_and_work_address", params -> {
			ServerState.User user = state.user(params);
			int addressId = Integer.parseInt(params.get("address_id"));
			String message;
			synchronized (user) {
				for (Iterator<JSONObject> it = user.addresses.iterator(); it.hasNext(); ) {
					if (it.next().getInt("id") == addressId && addressId > 0) {
						it.remove();
					}
				}
				if ("1".equals(params.get("delete_flag"))) {
					message = "Address deleted";
				} else {
					if (addressId <= 0) {
						addressId = state.nextId();
					}
					user.addresses.add(new JSONObject().put("id", addressId).put("name", params.get("type"))
							.put("address", params.get("address")).put("place_id", params.get("place_id"))
							.put("latitude", Double.parseDouble(params.get("latitude")))
							.put("longitude", Double.parseDouble(params.get("longitude"))));
					message = "Address saved";
				}
			}
			JSONArray addresses = addresses(user);
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, message).put("address_id", addressId)
					.put("user_saved_addresses", addresses)
					.put("default_address", addresses.length() > 0 ? addresses.getJSONObject(0).getString("address") : "")
					.toString();
		});
	}

	static JSONArray addresses(ServerState.User user) {
		synchronized (user) {
			return new JSONArray(user.addresses);
		}
	}
}
