package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;

/**
 * Stands in for the server's ride endpoints after the fare: the ride request and its driver
 * search (or the drivers' bids on a fare the rider offers), the ride moving on as time passes
 * (the driver drives to the pickup, waits there, drives the rider through the stops to the drop
 * and ends the ride), the ride's status, cancelling, the driver's location and path, a new drop
 * or stops during the ride, a rented bike's lock, the invoice, online payment (refused: unpaid),
 * the rating, scheduled rides, the ride log and the points of interest shown on the map. A test
 * may make the driver act at once with driverActs.
 */
public class RideFlowRoutes {

	/** A plain request is taken this long after it is made; drivers bid this far apart. */
	static final long ASSIGN_MS = 20000, BID_MS = 5000;
	/** The driver waits this long at the pickup before starting the ride. */
	static final long WAIT_MS = 60000;
	/** Cancelling an accepted ride is free this long after acceptance, then costs the charge. */
	static final long FREE_CANCEL_MS = 180000;
	static final double CANCELLATION_CHARGE = 20, SPEED_KMH = RideRoutes.SPEED_KMH, NEARBY_KM = RideRoutes.NEARBY_KM;
	/** The charge's message, sent with the login beside the charge (cancellation_charges). */
	static final String CANCELLATION_MESSAGE = String.format(Locale.US, "Your driver has been on the way over %d minutes: cancelling now costs ₹%.0f",
			FREE_CANCEL_MS / 60000, CANCELLATION_CHARGE);

	/** What the server keeps of a ride beside ServerState.Ride: its timeline, route and bids. */
	static class Trip {
		long phaseStart, acceptedAt, startedAt, endedAt;
		double bidValue, fareFactor, kmBefore, bidTaken;
		int paymentOption = 1, rating = -1, lockStatus = -1;
		/** Waypoints of the current phase: to the pickup, then through the stops to the drop. */
		List<double[]> route = new ArrayList<>();
		final List<double[]> pathBefore = new ArrayList<>();
		final Set<Integer> declinedBids = new HashSet<>();
	}

	private static final Map<Integer, Trip> trips = new HashMap<>();

	public static void register(final StubServer server) {
		final ServerState state = server.state();

		server.route("/request_ride", params -> {
			ServerState.User user = state.user(params);
			double debt = WalletRoutes.wallets(user).debt;
			if (debt > 0) {
				return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "Please clear your pending dues first")
						.put("debt", debt).put("currency", "INR").toString();
			}
			synchronized (state) {
				ServerState.Ride open = current(state, user);
				if (open != null && open.status == ServerState.Ride.REQUESTED && trips.get(open.engagementId).bidValue > 0 && params.get("bid_value") != null) {
					// The rider raises the fare offered on the open request: the drivers bid on the new offer.
					trips.get(open.engagementId).bidValue = Double.parseDouble(params.get("bid_value"));
					return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Your offer is raised").put("session_id", String.valueOf(open.sessionId))
							.put("bids", bids(state, open, System.currentTimeMillis())).toString();
				}
				if (open != null && open.status != ServerState.Ride.ENDED) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "You already have a ride in progress").toString();
				}
				ServerState.Ride ride = new ServerState.Ride();
				ride.accessToken = user.accessToken;
				ride.pickupLatitude = Double.parseDouble(params.get("latitude"));
				ride.pickupLongitude = Double.parseDouble(params.get("longitude"));
				ride.pickupAddress = or(params.get("pickup_location_address"), RideRoutes.address(ride.pickupLatitude, ride.pickupLongitude));
				ride.regionId = state.region(params.get("region_id")).regionId;
				ride.packageId = params.get("package_id");
				ride.qrCode = params.get("qr_code");
				ride.note = params.get("customer_note");
				ride.coupon = or(params.get("coupon_to_apply"), or(params.get("promo_to_apply"), ""));
				if (params.get("op_drop_latitude") != null) {
					setDrop(ride, Double.parseDouble(params.get("op_drop_latitude")), Double.parseDouble(params.get("op_drop_longitude")),
							params.get("drop_location_address"));
				}
				state.fleetAround(ride.pickupLatitude, ride.pickupLongitude);
				if (nearestFree(state, ride) == null) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No drivers are available near you, please try again in a few minutes")
							.put("request_level", 0).toString();
				}
				Trip trip = new Trip();
				trip.phaseStart = System.currentTimeMillis();
				trip.bidValue = Double.parseDouble(or(params.get("bid_value"), "0"));
				trip.paymentOption = Integer.parseInt(or(params.get("preferred_payment_mode"), "1"));
				trip.fareFactor = state.fareFactor();
				readStops(ride, params);
				ride.engagementId = state.nextId();
				ride.sessionId = state.nextId();
				ride.status = ServerState.Ride.REQUESTED;
				state.rides.put(ride.engagementId, ride);
				trips.put(ride.engagementId, trip);
				JSONObject answer = StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Finding a driver near you")
						.put("session_id", String.valueOf(ride.sessionId));
				return (trip.bidValue > 0 ? answer.put("bids", bids(state, ride, trip.phaseStart)) : answer).toString();
			}
		});

		server.route("/v2/customer/get_current_user_status", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				ServerState.Ride ride = current(state, user);
				if (ride == null) {
					return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "No ride in progress").toString();
				} else if (ride.status == ServerState.Ride.REQUESTED) {
					return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Finding a driver near you")
							.put("session_id", String.valueOf(ride.sessionId)).put("bids", bids(state, ride, System.currentTimeMillis())).toString();
				} else if (ride.status == ServerState.Ride.ENDED) {
					return StubServer.answer(ApiResponseFlags.RIDE_ENDED, "Your ride has ended")
							.put("engagement_id", String.valueOf(ride.engagementId)).toString();
				}
				return acceptedRide(state, ride).put("user_image", server.url() + "/driver_images/" + ride.driver.driverId + ".png").toString();
			}
		});

		server.route("/cancel_the_request", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				ServerState.Ride ride = current(state, user);
				if (ride == null || ride.status != ServerState.Ride.REQUESTED) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "There is no ride request to cancel").toString();
				}
				ride.status = ServerState.Ride.CANCELLED;
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Your ride request has been cancelled").toString();
			}
		});

		server.route("/cancel_ride_by_customer", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				ServerState.Ride ride = current(state, user);
				if (ride == null || ride.status != ServerState.Ride.ACCEPTED) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, ride != null && ride.status == ServerState.Ride.STARTED
							? "The ride has started and can no longer be cancelled" : "There is no ride to cancel").toString();
				}
				ride.status = ServerState.Ride.CANCELLED;
				ride.driver.busy = false;
				String message = "Your ride has been cancelled";
				if (System.currentTimeMillis() > trips.get(ride.engagementId).acceptedAt + FREE_CANCEL_MS) {
					WalletRoutes.addDebt(user, CANCELLATION_CHARGE);
					message += String.format(Locale.US, ", a cancellation charge of ₹%.0f is due", CANCELLATION_CHARGE);
				}
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, message).toString();
			}
		});

		server.route("/select_the_bid", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				ServerState.Ride ride = current(state, user);
				if (ride != null && ride.status == ServerState.Ride.REQUESTED) {
					JSONArray bids = bids(state, ride, System.currentTimeMillis());
					for (int i = 0; i < bids.length(); i++) {
						JSONObject bid = bids.getJSONObject(i);
						if (String.valueOf(bid.getInt("engagement_id")).equals(params.get("engagement_id"))) {
							trips.get(ride.engagementId).bidTaken = bid.getDouble("bid_value");
							accept(ride, trips.get(ride.engagementId), driver(state, bid.getInt("driver_id")), System.currentTimeMillis());
							return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, bid.getString("user_name") + " is on the way").toString();
						}
					}
				}
				return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "This bid is no longer available").toString();
			}
		});

		server.route("/cancel_the_bid", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				ServerState.Ride ride = current(state, user);
				int bidId = Integer.parseInt(params.get("engagement_id"));
				if (ride == null || ride.status != ServerState.Ride.REQUESTED || bidId / 10 != ride.engagementId) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "This bid is no longer available").toString();
				}
				trips.get(ride.engagementId).declinedBids.add(bidId);
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Bid declined").toString();
			}
		});

		server.route("/get_driver_current_location", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				ServerState.Ride ride = current(state, user);
				if (ride == null || ride.status != ServerState.Ride.ACCEPTED) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No driver is on the way").toString();
				}
				return StubServer.answer(ApiResponseFlags.DRIVER_LOCATION, "").put("latitude", ride.driver.latitude)
						.put("longitude", ride.driver.longitude).put("eta", etaMinutes(ride)).toString();
			}
		});

		server.route("/get_ongoing_ride_path", params -> {
			synchronized (state) {
				ServerState.Ride ride = ride(state, params);
				if (ride == null || ride.status < ServerState.Ride.STARTED) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "The ride has not started").toString();
				}
				Trip trip = trips.get(ride.engagementId);
				List<double[]> path = new ArrayList<>(trip.pathBefore);
				path.addAll(sample(trip.route, kmDone(trip, System.currentTimeMillis())));
				if (ride.status == ServerState.Ride.STARTED) {
					// Only whole steps go out while the car drives, so that a sent id keeps its segment.
					path.remove(path.size() - 1);
				}
				JSONArray locations = new JSONArray();
				// The app sends -1 when it has no part of the path yet.
				for (int i = Math.max(0, Integer.parseInt(or(params.get("last_sent_max_id"), "0"))) + 1; i < path.size(); i++) {
					locations.put(new JSONObject().put("id", i).put("source_latitude", path.get(i - 1)[0])
							.put("source_longitude", path.get(i - 1)[1]).put("destination_latitude", path.get(i)[0])
							.put("destination_longitude", path.get(i)[1]));
				}
				return StubServer.answer(ApiResponseFlags.RIDE_PATH_INFO_SUCCESS, "").put("locations", locations).toString();
			}
		});

		server.route("/add_drop_location", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				ServerState.Ride ride = current(state, user);
				if (ride == null || ride.status == ServerState.Ride.ENDED) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "There is no ride to change the drop of").toString();
				}
				Trip trip = trips.get(ride.engagementId);
				long now = System.currentTimeMillis();
				setDrop(ride, Double.parseDouble(params.get("op_drop_latitude")), Double.parseDouble(params.get("op_drop_longitude")),
						params.get("drop_location_address"));
				readStops(ride, params);
				if (ride.status == ServerState.Ride.STARTED) {
					// The ride goes on from where the car is now, through the stops to the new drop.
					trip.route = rideRoute(ride, trip, rebase(trip, now));
				}
				double km = trip.kmBefore + length(ride.status == ServerState.Ride.STARTED ? trip.route : rideRoute(ride, trip, null));
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, String.format(Locale.US,
						"Drop updated, the ride is now %.1f km, about ₹%.0f", km, fare(state, ride, trip, km, km / SPEED_KMH * 60))).toString();
			}
		});

		server.route("/update_customer_ride_location", params -> {
			return (ride(state, params) != null ? StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Location noted")
					: StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No such ride")).toString();
		});

		server.route("/get_ride_summary", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				ServerState.Ride ride = ride(state, params);
				if (ride == null || ride.status != ServerState.Ride.ENDED) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "This ride has not ended").toString();
				}
				Trip trip = trips.get(ride.engagementId);
				SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
				JSONArray reasons = new JSONArray();
				for (String reason : new String[]{"Driver was late", "Rash driving", "Car was not clean", "Driver was rude", "Took a longer route"}) {
					reasons.put(new JSONObject().put("reason", reason));
				}
				JSONObject answer = StubServer.answer(ApiResponseFlags.RIDE_ENDED, "")
						.put("engagement_id", String.valueOf(ride.engagementId)).put("driver_name", ride.driver.name)
						.put("driver_id", String.valueOf(ride.driver.driverId)).put("rating_pending", trip.rating < 0 ? 1 : 0)
						.put("driver_car_no", ride.driver.carNo).put("driver_image", server.url() + "/driver_images/" + ride.driver.driverId + ".png")
						.put("pickup_address", ride.pickupAddress).put("drop_address", ride.dropAddress)
						.put("pickup_time", time.format(new Date(trip.startedAt))).put("drop_time", time.format(new Date(trip.endedAt)))
						.put("date", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(trip.endedAt)))
						.put("currency", "INR").put("currency_symbol", "₹").put("fare", ride.fare).put("final_fare", ride.fare + ride.tip)
						.put("paid_using_wallet", 0).put("paid_using_paytm", 0).put("to_pay", ride.fare + ride.tip)
						.put("is_pooled", state.region(String.valueOf(ride.regionId)).rideType == 1 ? 1 : 0)
						.put("payment_option", trip.paymentOption).put("payment_modes", trip.paymentOption == 1 ? new JSONArray().put(1) : new JSONArray().put(1).put(trip.paymentOption))
						.put("online_payment_enabled", 1).put("tip_enabled", 1).put("driver_upi_id", ride.driver.upiId)
						.put("upi_link", "upi://pay?pa=" + ride.driver.upiId).put("tip_added", ride.tip > 0 ? 1 : 0)
						.put("tip_amount", ride.tip).put("ride_end_good_feedback_view_type", 5).put("feedback_info", reasons)
						.put("emergency_mode", String.valueOf(ride.emergencyMode));
				return WalletRoutes.putWallet(answer, user).toString();
			}
		});

		server.route("/initiate_ride_end_payment", params -> {
			ServerState.Ride ride = ride(state, params);
			return StubServer.answer(ApiResponseFlags.ACTION_FAILED, ride == null
					? "No such ride" : String.format(Locale.US, "Online payment is not enabled for the app (unpaid), please pay ₹%.0f to the driver",
					ride.fare + ride.tip)).toString();
		});

		server.route("/rate_the_driver", params -> {
			int rating = Integer.parseInt(params.get("given_rating"));
			synchronized (state) {
				ServerState.Ride ride = ride(state, params);
				if (ride == null || ride.status != ServerState.Ride.ENDED
						|| trips.get(ride.engagementId).rating >= 0 || rating < 1 || rating > 5) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "This ride can't be rated").toString();
				}
				trips.get(ride.engagementId).rating = rating;
				ride.feedbackReasons = params.get("feedback_reasons");
				ride.driver.rating = Math.round((ride.driver.rating * 9 + rating)) / 10.0;
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Thank you for your feedback").toString();
			}
		});

		server.route("/skip_rating_by_customer", params -> {
			synchronized (state) {
				ServerState.Ride ride = ride(state, params);
				if (ride == null || ride.status != ServerState.Ride.ENDED) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No such ride").toString();
				}
				trips.get(ride.engagementId).rating = Math.max(0, trips.get(ride.engagementId).rating);
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "").toString();
			}
		});

		// A rented bike's lock does what the rider asks (a "req" status) by the next look; locking to
		// end the ride ends it where the bike is.
		server.route("/app_update_lock_status", params -> {
			synchronized (state) {
				ServerState.Ride ride = ride(state, params);
				if (ride == null || ride.status != ServerState.Ride.ACCEPTED && ride.status != ServerState.Ride.STARTED) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "There is no ride in progress").toString();
				}
				trips.get(ride.engagementId).lockStatus = Integer.parseInt(params.get("lock_status"));
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Request sent to the lock").toString();
			}
		});

		server.route("/app_get_lock_status", params -> {
			synchronized (state) {
				ServerState.Ride ride = state.rides.get(Integer.parseInt(params.get("engagement_id")));
				Trip trip = ride == null ? null : trips.get(ride.engagementId);
				if (trip == null) {
					return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No such ride").toString();
				}
				advance(state, ride, System.currentTimeMillis());
				// REQ_LOCK 2 -> LOCK 0, REQ_UNLOCK 3 -> UNLOCK 1, REQ_END_RIDE_LOCK 5 -> END_RIDE_LOCK 6.
				trip.lockStatus = trip.lockStatus == 2 || trip.lockStatus == 3 ? trip.lockStatus - 2 : trip.lockStatus == 5 ? 6 : trip.lockStatus;
				if (trip.lockStatus == 6 && ride.status == ServerState.Ride.STARTED) {
					endHere(ride, trip, System.currentTimeMillis());
					advance(state, ride, System.currentTimeMillis());
				}
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "").put("lock_status", trip.lockStatus).toString();
			}
		});

		// The ride's tracking log is wanted while the ride is known; the uploaded file is taken.
		server.route("/customer/fetch_ride_log", params -> (ride(state, params) != null
				? StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Please send the ride log")
				: StubServer.answer(ApiResponseFlags.ACTION_FAILED, "No such ride")).toString());

		server.route("/customer/upload_ride_log", params -> StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Ride log received").toString());

		// Points of interest round the place: one in each 0.01 degree cell nearby, at a spot fixed per cell.
		server.route("/catch_em_all", params -> {
			state.user(params);
			double lat = Double.parseDouble(params.get("latitude")), lng = Double.parseDouble(params.get("longitude"));
			JSONArray stops = new JSONArray();
			for (int i = -1; i <= 1; i++) {
				for (int j = -1; j <= 1; j++) {
					long cellLat = Math.round(lat * 100) + i, cellLng = Math.round(lng * 100) + j;
					double spotLat = (cellLat * 10 + Math.abs(cellLat * 7 + cellLng * 13) % 10) / 1000.0;
					double spotLng = (cellLng * 10 + Math.abs(cellLat * 11 + cellLng * 3) % 10) / 1000.0;
					stops.put(new JSONObject().put("latitude", spotLat).put("longitude", spotLng).put("name", RideRoutes.address(spotLat, spotLng)));
				}
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "").put("data", stops).toString();
		});

		server.route("/insert_pickup_schedule", params -> {
			state.user(params);
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date pickupTime = utc.parse(params.get("pickup_time"));
			if (pickupTime.getTime() < System.currentTimeMillis()) {
				return StubServer.answer(ApiResponseFlags.ACTION_FAILED, "Please choose a pickup time in the future").toString();
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Your " + state.region(params.get("region_id")).regionName
					+ " ride is scheduled for " + new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(pickupTime)
					+ " from " + params.get("pickup_location_address")).put("pickup_id", state.nextId()).toString();
		});
	}

	/**
	 * Makes the ride's driver do the next thing now instead of when it falls due: take the
	 * request (or bid), reach the pickup, start the ride, or end it (where the car is, when the
	 * ride has no drop).
	 */
	public static void driverActs(ServerState state, ServerState.Ride ride) {
		synchronized (state) {
			long now = System.currentTimeMillis();
			advance(state, ride, now);
			Trip trip = trips.get(ride.engagementId);
			long due = now;
			if (ride.status == ServerState.Ride.REQUESTED) {
				due = trip.phaseStart + (trip.bidValue > 0 ? BID_MS * ((now - trip.phaseStart) / BID_MS + 1) : ASSIGN_MS);
			} else if (ride.status == ServerState.Ride.ACCEPTED) {
				long arrival = trip.phaseStart + travelMs(trip.route);
				due = now < arrival ? arrival : arrival + WAIT_MS;
			} else if (ride.status == ServerState.Ride.STARTED) {
				if (ride.dropAddress.isEmpty()) {
					endHere(ride, trip, now);
				}
				due = trip.phaseStart + travelMs(trip.route);
				trip.startedAt -= Math.max(0, due - now);
			}
			trip.phaseStart -= Math.max(0, due - now);
			advance(state, ride, now);
		}
	}

	/** Moves the ride on as if the given time had passed now (the driver drives on). */
	public static void timePasses(ServerState state, ServerState.Ride ride, long ms) {
		synchronized (state) {
			Trip trip = trips.get(ride.engagementId);
			trip.phaseStart -= ms;
			trip.acceptedAt -= ms;
			trip.startedAt -= ms;
			advance(state, ride, System.currentTimeMillis());
		}
	}

	/** Keeps the way driven so far in the ride and starts a new phase now; returns where the car is. */
	private static double[] rebase(Trip trip, long now) {
		double km = kmDone(trip, now);
		double[] here = position(trip, now);
		trip.pathBefore.addAll(sample(trip.route, km));
		trip.kmBefore += km;
		trip.phaseStart = now;
		return here;
	}

	/** Makes the place the car has reached the drop, so that the ride ends there. */
	private static void endHere(ServerState.Ride ride, Trip trip, long now) {
		double[] here = rebase(trip, now);
		setDrop(ride, here[0], here[1], null);
		trip.route = new ArrayList<>();
		trip.route.add(here);
	}

	/** The user's ride not yet over (an ended ride until it is rated or the rating skipped), moved on to now. */
	static ServerState.Ride current(ServerState state, ServerState.User user) {
		ServerState.Ride current = null;
		for (ServerState.Ride ride : state.rides.values()) {
			Trip trip = trips.get(ride.engagementId);
			if (trip != null && user.accessToken.equals(ride.accessToken)) {
				advance(state, ride, System.currentTimeMillis());
				if (ride.status != ServerState.Ride.CANCELLED && (ride.status != ServerState.Ride.ENDED || trip.rating < 0)
						&& (current == null || ride.engagementId > current.engagementId)) {
					current = ride;
				}
			}
		}
		return current;
	}

	/** Moves the ride on to the given time: a driver takes it, reaches the pickup, starts, ends. */
	static void advance(ServerState state, ServerState.Ride ride, long now) {
		Trip trip = trips.get(ride.engagementId);
		if (ride.status == ServerState.Ride.REQUESTED && trip.bidValue <= 0 && now >= trip.phaseStart + ASSIGN_MS) {
			ServerState.Driver driver = nearestFree(state, ride);
			if (driver != null) {
				accept(ride, trip, driver, trip.phaseStart + ASSIGN_MS);
			}
		}
		if (ride.status == ServerState.Ride.ACCEPTED && now >= trip.phaseStart + travelMs(trip.route) + WAIT_MS) {
			ride.status = ServerState.Ride.STARTED;
			trip.startedAt = trip.phaseStart = trip.phaseStart + travelMs(trip.route) + WAIT_MS;
			trip.route = rideRoute(ride, trip, null);
		}
		if (ride.status == ServerState.Ride.STARTED && !ride.dropAddress.isEmpty() && now >= trip.phaseStart + travelMs(trip.route)) {
			ride.status = ServerState.Ride.ENDED;
			trip.endedAt = trip.phaseStart + travelMs(trip.route);
			double km = trip.kmBefore + length(trip.route);
			ride.fare = fare(state, ride, trip, km, (trip.endedAt - trip.startedAt) / 60000.0);
			ride.driver.busy = false;
			ride.driver.latitude = ride.dropLatitude;
			ride.driver.longitude = ride.dropLongitude;
		}
		if (ride.status == ServerState.Ride.ACCEPTED || ride.status == ServerState.Ride.STARTED) {
			double[] here = position(trip, now);
			ride.driver.latitude = here[0];
			ride.driver.longitude = here[1];
		}
	}

	private static void accept(ServerState.Ride ride, Trip trip, ServerState.Driver driver, long at) {
		ride.driver = driver;
		driver.busy = true;
		ride.status = ServerState.Ride.ACCEPTED;
		trip.acceptedAt = trip.phaseStart = at;
		trip.route = new ArrayList<>();
		trip.route.add(new double[]{driver.latitude, driver.longitude});
		trip.route.add(new double[]{ride.pickupLatitude, ride.pickupLongitude});
	}

	/** The fare: the bid taken, else the region's rule on distance and time at the request's surge. */
	private static double fare(ServerState state, ServerState.Ride ride, Trip trip, double km, double minutes) {
		return trip.bidTaken > 0 ? trip.bidTaken : Math.round(state.region(String.valueOf(ride.regionId)).fare(km, minutes, trip.fareFactor));
	}

	/** Takes the stops before the drop from the request's multiple_destinations (a JSON list of latitude/longitude). */
	private static void readStops(ServerState.Ride ride, Map<String, String> params) throws Exception {
		ride.stops.clear();
		JSONArray stops = new JSONArray(or(params.get("multiple_destinations"), "[]"));
		for (int i = 0; i < stops.length(); i++) {
			if (stops.getJSONObject(i).has("latitude")) {
				ride.stops.add(new double[]{stops.getJSONObject(i).getDouble("latitude"), stops.getJSONObject(i).getDouble("longitude")});
			}
		}
	}

	/** The ride's way from the given point (the pickup when null) through the stops to the drop. */
	private static List<double[]> rideRoute(ServerState.Ride ride, Trip trip, double[] from) {
		List<double[]> route = new ArrayList<>();
		route.add(from != null ? from : new double[]{ride.pickupLatitude, ride.pickupLongitude});
		if (!ride.dropAddress.isEmpty()) {
			route.addAll(ride.stops);
			route.add(new double[]{ride.dropLatitude, ride.dropLongitude});
		}
		return route;
	}

	private static void setDrop(ServerState.Ride ride, double lat, double lng, String address) {
		ride.dropLatitude = lat;
		ride.dropLongitude = lng;
		ride.dropAddress = or(address, RideRoutes.address(lat, lng));
	}

	/** The nearest free driver with the vehicle of the ride's region, near the pickup. */
	private static ServerState.Driver nearestFree(ServerState state, ServerState.Ride ride) {
		ServerState.Driver nearest = null;
		for (ServerState.Driver driver : state.drivers) {
			if (!driver.busy && driver.vehicleType == state.region(String.valueOf(ride.regionId)).vehicleType
					&& away(ride, driver) <= NEARBY_KM && (nearest == null || away(ride, driver) < away(ride, nearest))) {
				nearest = driver;
			}
		}
		return nearest;
	}

	private static double away(ServerState.Ride ride, ServerState.Driver driver) {
		return ServerState.distanceKm(ride.pickupLatitude, ride.pickupLongitude, driver.latitude, driver.longitude);
	}

	private static ServerState.Driver driver(ServerState state, int driverId) {
		for (ServerState.Driver driver : state.drivers) {
			if (driver.driverId == driverId) {
				return driver;
			}
		}
		return null;
	}

	/**
	 * The bids on a fare the rider offered, one every BID_MS from the free drivers near the pickup
	 * (nearest first) that the rider has not declined: each asks the offer plus its way to the pickup.
	 */
	static JSONArray bids(ServerState state, ServerState.Ride ride, long now) throws Exception {
		Trip trip = trips.get(ride.engagementId);
		JSONArray bids = new JSONArray();
		List<ServerState.Driver> near = new ArrayList<>();
		for (ServerState.Driver driver : state.drivers) {
			if (!driver.busy && driver.vehicleType == state.region(String.valueOf(ride.regionId)).vehicleType && away(ride, driver) <= NEARBY_KM) {
				near.add(driver);
			}
		}
		near.sort((a, b) -> Double.compare(away(ride, a), away(ride, b)));
		for (int i = 0; trip.bidValue > 0 && i < Math.min(near.size(), 9) && now >= trip.phaseStart + BID_MS * (i + 1); i++) {
			int bidId = ride.engagementId * 10 + i + 1;
			if (!trip.declinedBids.contains(bidId)) {
				ServerState.Driver driver = near.get(i);
				bids.put(new JSONObject().put("engagement_id", bidId).put("driver_id", driver.driverId).put("user_name", driver.name)
						.put("rating", driver.rating).put("bid_value", Math.round(trip.bidValue + Math.max(0, away(ride, driver) - 1)
								* state.region(String.valueOf(ride.regionId)).perKm)));
			}
		}
		return bids;
	}

	/** A ride with its driver, in the fields the home screen reads for an accepted driver. */
	static JSONObject acceptedRide(ServerState state, ServerState.Ride ride) throws Exception {
		ServerState.Driver driver = ride.driver;
		Trip trip = trips.get(ride.engagementId);
		boolean arrived = System.currentTimeMillis() >= trip.phaseStart + travelMs(trip.route);
		ServerState.Region region = state.region(String.valueOf(ride.regionId));
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return StubServer.answer(ride.status == ServerState.Ride.STARTED ? ApiResponseFlags.RIDE_STARTED
				: arrived ? ApiResponseFlags.RIDE_ARRIVED : ApiResponseFlags.RIDE_ACCEPTED, "")
				.put("session_id", String.valueOf(ride.sessionId)).put("engagement_id", String.valueOf(ride.engagementId))
				.put("driver_id", String.valueOf(driver.driverId)).put("user_name", driver.name).put("phone_no", driver.phoneNo)
				.put("user_image", "").put("driver_car_image", "").put("driver_car_no", driver.carNo)
				.put("rating", String.valueOf(driver.rating)).put("chat_enabled", 1)
				.put("current_location_latitude", driver.latitude).put("current_location_longitude", driver.longitude)
				.put("pickup_latitude", ride.pickupLatitude).put("pickup_longitude", ride.pickupLongitude)
				.put("pickup_location_address", ride.pickupAddress).put("vehicle_type", driver.vehicleType)
				.put("ride_type", region.rideType).put("is_pooled", region.rideType == 1 ? 1 : 0).put("eta", etaMinutes(ride))
				.put("fare_factor", trip.fareFactor).put("preferred_payment_mode", trip.paymentOption)
				.put("fare_details", new JSONObject().put("fare_fixed", region.baseFare).put("currency", "INR")
						.put("display_base_fare", "₹" + Math.round(region.baseFare)))
				.put("cancel_ride_threshold_time", utc.format(new Date(trip.acceptedAt + FREE_CANCEL_MS)))
				.put("cancellation_charge", (int) CANCELLATION_CHARGE).put("tip_amount", ride.tip).put("currency", "INR")
				.put("emergency_mode", String.valueOf(ride.emergencyMode));
	}

	/** Minutes the driver still needs to the pickup. */
	private static String etaMinutes(ServerState.Ride ride) {
		return String.valueOf((int) Math.ceil(ServerState.distanceKm(ride.driver.latitude, ride.driver.longitude,
				ride.pickupLatitude, ride.pickupLongitude) / SPEED_KMH * 60));
	}

	private static double kmDone(Trip trip, long now) {
		return Math.max(0, Math.min(length(trip.route), SPEED_KMH * (now - trip.phaseStart) / 3600000.0));
	}

	private static double[] position(Trip trip, long now) {
		List<double[]> points = sample(trip.route, kmDone(trip, now));
		return points.get(points.size() - 1);
	}

	private static long travelMs(List<double[]> route) {
		return Math.round(length(route) / SPEED_KMH * 3600000);
	}

	private static double length(List<double[]> route) {
		double km = 0;
		for (int i = 1; i < route.size(); i++) {
			km += ServerState.distanceKm(route.get(i - 1)[0], route.get(i - 1)[1], route.get(i)[0], route.get(i)[1]);
		}
		return km;
	}

	/** The points of the route every 0.2 km up to the given distance along it, ending at that point. */
	private static List<double[]> sample(List<double[]> route, double upToKm) {
		List<double[]> points = new ArrayList<>();
		points.add(route.get(0));
		double done = 0, next = 0.2;
		for (int i = 1; i < route.size(); i++) {
			double[] a = route.get(i - 1), b = route.get(i);
			double leg = ServerState.distanceKm(a[0], a[1], b[0], b[1]);
			for (; next <= Math.min(done + leg, upToKm); next += 0.2) {
				double f = (next - done) / leg;
				points.add(new double[]{a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f});
			}
			if (upToKm <= done + leg) {
				double f = leg == 0 ? 1 : (upToKm - done) / leg;
				points.add(new double[]{a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f});
				return points;
			}
			done += leg;
		}
		return points;
	}

	/** The request user's ride of its engagement_id moved on to now, or null. */
	private static ServerState.Ride ride(ServerState state, Map<String, String> params) throws StubServer.InvalidAccessToken {
		ServerState.User user = state.user(params);
		synchronized (state) {
			ServerState.Ride ride = state.rides.get(Integer.parseInt(params.get("engagement_id")));
			if (ride == null || !user.accessToken.equals(ride.accessToken) || !trips.containsKey(ride.engagementId)) {
				return null;
			}
			advance(state, ride, System.currentTimeMillis());
			return ride;
		}
	}

	private static String or(String value, String otherwise) {
		return value == null || value.isEmpty() ? otherwise : value;
	}
}
