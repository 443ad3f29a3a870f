package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;

/**
 * Stands in for the server's ride endpoints the app's Api* helpers call before a ride: nearby
 * drivers and ride options, fare estimates, emergency mode, map campaigns, and its cached
 * Google geocoding and directions (answered in Google's JSON form, computed from the points).
 */
public class RideRoutes {

	/** Drivers farther than this (km) from the pickup are not offered. */
	static final double NEARBY_KM = 5;
	/** Average city speed (km/h) the ETAs are reckoned with. */
	static final double SPEED_KMH = 25;
	/** The map campaign the stand-in runs, and the coupon it gives. */
	static final int CAMPAIGN_ID = 7;
	public static final String CAMPAIGN_COUPON = "FAIR50";

	/** The map campaign as the login carries it (the app's AutoData.Campaigns). */
	public static JSONObject mapCampaign() throws Exception {
		return new JSONObject().put("map_campaign", new JSONObject().put("campaign_id", CAMPAIGN_ID)
				.put("text", "Weekend fair: half fare to the fair grounds"));
	}

	public static void register(final StubServer server) {
		final ServerState state = server.state();

		server.route("/v2/customer/find_a_driver", params -> {
			state.user(params);
			double lat = Double.parseDouble(params.get("latitude")), lng = Double.parseDouble(params.get("longitude"));
			ServerState.Place place = state.placeAt(lat, lng);
			JSONArray drivers = new JSONArray();
			synchronized (state) {
				for (ServerState.Driver driver : state.fleetAround(lat, lng)) {
					if (!driver.busy && ServerState.distanceKm(lat, lng, driver.latitude, driver.longitude) <= NEARBY_KM) {
						JSONArray regionIds = new JSONArray();
						for (ServerState.Region region : state.regionsAt(lat, lng)) {
							if (region.vehicleType == driver.vehicleType) {
								regionIds.put(region.regionId);
							}
						}
						drivers.put(new JSONObject().put("driver_id", String.valueOf(driver.driverId))
								.put("latitude", driver.latitude).put("longitude", driver.longitude)
								.put("user_name", driver.name).put("phone_no", driver.phoneNo)
								.put("rating", String.valueOf(driver.rating)).put("vehicle_type", driver.vehicleType)
								.put("region_ids", regionIds).put("payment_method", 1).put("bearing", 0));
					}
				}
			}
			JSONArray regions = regions(state, lat, lng);
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "")
					.put("drivers", drivers).put("regions", regions).put("nearby_pickup_regions", nearbyPickupRegions(place))
					.put("service_types", place == null ? new JSONArray() : place.serviceTypes).put("fare_factor", state.fareFactor()).put("currency", "INR").toString();
		});

		server.route("/get_fare_estimate", params -> {
			state.user(params);
			ServerState.Region region = state.region(params.get("region_id"));
			double km = Double.parseDouble(params.get("ride_distance")), minutes = Double.parseDouble(params.get("ride_time"));
			double fare = region.fare(km, minutes, state.fareFactor());
			JSONObject answer = StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "").put("currency", "INR")
					.put("toll_charge", 0).put("convenience_charge", region.convenienceCharge);
			if ("1".equals(params.get("is_pooled"))) {
				answer.put("fare", Math.round(fare * 0.7)).put("selected_fare_index", 0).put("promo_base_fare", region.baseFare)
						.put("peak_fare_text", state.fareFactor() > 1 ? String.format(Locale.US, "%.1fx peak fare", state.fareFactor()) : "");
			} else {
				answer.put("min_fare", String.valueOf(Math.round(fare * 0.9))).put("max_fare", String.valueOf(Math.round(fare * 1.1)));
			}
			return answer.toString();
		});

		server.route("/emergency/disable", params -> {
			ServerState.Ride ride = HomeExtrasRoutes.ride(state, params);
			synchronized (state) {
				if (ride == null || ride.emergencyMode != 1) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "Emergency mode is not on for this ride").toString();
				}
				ride.emergencyMode = 0;
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Emergency mode is off").toString();
		});

		// The map campaign (mapCampaign) is availed once per user, for its coupon; cancelling gives it back.
		final Set<Integer> availed = new HashSet<>();
		server.route("/customer/avail_campaign", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				if (!String.valueOf(CAMPAIGN_ID).equals(params.get("campaign_id")) || !availed.add(user.userId)) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No campaign currently").toString();
				}
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Campaign availed: use the coupon " + CAMPAIGN_COUPON + " on your ride")
					.put("coupon_code", CAMPAIGN_COUPON).toString();
		});

		server.route("/customer/cancel_campaign", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				return (availed.remove(user.userId) ? StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Campaign cancelled")
						: StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No campaign currently")).toString();
			}
		});

		server.route("/geocode/json", params -> {
			if (params.get("address") != null) {
				return new JSONObject().put("status", "OK").put("results", places(params.get("address"), params.get("location"))).toString();
			}
			String[] latLng = params.get("latlng").split(",");
			return new JSONObject().put("status", "OK").put("results", new JSONArray().put(new JSONObject()
					.put("formatted_address", address(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]))))).toString();
		});

		server.route("/directions/json", params -> {
			String points = params.get("origin") + (params.get("waypoints") == null ? "" : "|" + params.get("waypoints"))
					+ "|" + params.get("destination");
			StringBuilder polyline = new StringBuilder();
			long lastLat = 0, lastLng = 0;
			JSONArray legs = new JSONArray();
			double[] previous = null;
			for (String point : points.split("\\|")) {
				String[] latLng = point.split(",");
				double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
				if (previous != null) {
					// A city road goes round the blocks: one corner between points.
					long cornerLat = Math.round(lat * 1e5), cornerLng = Math.round(previous[1] * 1e5);
					encode(polyline, cornerLat - lastLat, cornerLng - lastLng);
					lastLat = cornerLat;
					lastLng = cornerLng;
					double km = ServerState.distanceKm(previous[0], previous[1], lat, previous[1])
							+ ServerState.distanceKm(lat, previous[1], lat, lng);
					legs.put(new JSONObject().put("distance", new JSONObject().put("value", Math.round(km * 1000)))
							.put("duration", new JSONObject().put("value", Math.round(km / SPEED_KMH * 3600))));
				}
				long eLat = Math.round(lat * 1e5), eLng = Math.round(lng * 1e5);
				encode(polyline, eLat - lastLat, eLng - lastLng);
				lastLat = eLat;
				lastLng = eLng;
				previous = new double[]{lat, lng};
			}
			return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject()
					.put("overview_polyline", new JSONObject().put("points", polyline.toString())).put("legs", legs))).toString();
		});
	}

	/** The ride options at a place, each with the minutes its nearest free driver needs to come. */
	static JSONArray regions(ServerState state, double lat, double lng) throws Exception {
		JSONArray regions = new JSONArray();
		synchronized (state) {
			state.fleetAround(lat, lng);
			for (ServerState.Region region : state.regionsAt(lat, lng)) {
				regions.put(region(region, nearestEtaMinutes(state, region, lat, lng), state.fareFactor()).put("reverse_bid", region.reverseBid ? 1 : 0));
			}
		}
		return regions;
	}

	/** The special pickup points of the place (the app's NearbyPickupRegions JSON), the first one as default; null for none. */
	private static JSONObject nearbyPickupRegions(ServerState.Place place) throws Exception {
		if (place == null || place.pickupPoints.length() == 0) {
			return null;
		}
		return new JSONObject().put("default_location", place.pickupPoints.getJSONObject(0)).put("hover_info", place.pickupPoints);
	}

	/** A ride option as the app reads it (home.models.Region); its priority tip is the surge
	 * factor, each ride type is a service of its own, all of the one operator. */
	private static JSONObject region(ServerState.Region region, int etaMinutes, double fareFactor) throws Exception {
		return new JSONObject().put("region_id", region.regionId).put("region_name", region.regionName)
				.put("vehicle_type", region.vehicleType).put("ride_type", region.rideType).put("max_people", region.maxPeople)
				.put("is_shared", region.rideType == 1 ? 1 : 0).put("eta", etaMinutes < 0 ? "-" : String.valueOf(etaMinutes))
				.put("priority_tip", fareFactor).put("service_id", region.rideType + 1).put("operator_id", 1)
				.put("fare_structure", new JSONObject().put("fare_fixed", region.baseFare).put("currency", "INR")
						.put("display_base_fare", "₹" + Math.round(region.baseFare)))
				// The stand-in has no vehicle pictures: the app keeps its own icons.
				.put("images", new JSONObject()).put("packages", region.packages).put("stations", region.stations)
				// Bike taxis take stops on the way.
				.put("multiple_stops_enabled", region.vehicleType == 2 && region.rideType == 0 ? 1 : 0);
	}

	/** Minutes for the nearest free driver of the region's vehicle to come, -1 when none is near. */
	private static int nearestEtaMinutes(ServerState state, ServerState.Region region, double lat, double lng) {
		double nearest = Double.MAX_VALUE;
		for (ServerState.Driver driver : state.drivers) {
			if (!driver.busy && driver.vehicleType == region.vehicleType) {
				nearest = Math.min(nearest, ServerState.distanceKm(lat, lng, driver.latitude, driver.longitude));
			}
		}
		return nearest > NEARBY_KM ? -1 : (int) Math.ceil(nearest / SPEED_KMH * 60);
	}

	/** A made-up street address for a point: the same point always gets the same one. */
	public static String address(double lat, double lng) {
		long cell = Math.abs(Math.round(lat * 1000) * 31 + Math.round(lng * 1000));
		String[] streets = {"Main Road", "Park Street", "Station Road", "Lake View", "Market Lane", "Hill Road"};
		return (1 + cell % 200) + ", " + streets[(int) (cell / 200 % streets.length)] + ", Sector " + (1 + cell / 1200 % 60);
	}

	/**
	 * Places named by the searched text near the given point ("lat,lng"): the same text always
	 * lies at the same spot, within about 3 km of the point, with the street address found there.
	 */
	static JSONArray places(String text, String near) throws Exception {
		String[] latLng = (near == null ? "0,0" : near).split(",");
		JSONArray places = new JSONArray();
		for (String suffix : new String[]{"", " Gate 2"}) {
			String name = text + suffix;
			int hash = name.toLowerCase(Locale.US).hashCode();
			double lat = Double.parseDouble(latLng[0]) + (hash % 300) / 10000.0;
			double lng = Double.parseDouble(latLng[1]) + (hash / 300 % 300) / 10000.0;
			places.put(new JSONObject().put("name", name).put("formatted_address", name + ", " + address(lat, lng))
					.put("place_id", "place" + Math.abs(hash))
					.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lng))));
		}
		return places;
	}

	/** Appends one point (delta from the last) in Google's encoded polyline form. */
	private static void encode(StringBuilder out, long... deltas) {
		for (long delta : deltas) {
			long value = delta < 0 ? ~(delta << 1) : delta << 1;
			while (value >= 0x20) {
				out.append((char) ((0x20 | (value & 0x1f)) + 63));
				value >>= 5;
			}
			out.append((char) (value + 63));
		}
	}
}
