package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in server's own small state: users with their access tokens, wallets and saved
 * addresses, a small fleet of drivers placed around the first location asked about, and the ride
 * requests with the state each has reached. Routes of every area read and change it.
 */
public class ServerState {

	public static class User {
		public int userId;
		public String phoneNo, userName, email, accessToken;
		public double walletBalance;
		/** Saved places, in the JSON form of the app's SearchResult. */
		public final List<JSONObject> addresses = new ArrayList<>();
		public final List<Map<String, Object>> transactions = new ArrayList<>();
		/** The rider's emergency contacts (the app's EmergencyContact JSON: name, phone_no), sent with the login. */
		public final List<JSONObject> emergencyContacts = new ArrayList<>();
		public List<JSONObject> coupons;
	}

	public static class Driver {
		public int driverId, vehicleType;
		public String name, phoneNo, carNo;
		public double latitude, longitude, rating;
		public boolean busy;
	}

	/** A ride option with its fare rule: base + per km + per minute, times the fare factor. */
	public static class Region {
		public int regionId, vehicleType, rideType, maxPeople;
		public String regionName;
		public double baseFare, perKm, perMin, convenienceCharge;
		/** Fare packages (rental hours and km) of the app's Package JSON; null for none. */
		public JSONArray packages;
		/** Drop stations of a bike rental (the app's Region.Stations JSON); null for none. */
		public JSONArray stations;

		public Region(int regionId, String regionName, int vehicleType, int rideType, int maxPeople,
			   double baseFare, double perKm, double perMin, double convenienceCharge) {
			this.regionId = regionId;
			this.regionName = regionName;
			this.vehicleType = vehicleType;
			this.rideType = rideType;
			this.maxPeople = maxPeople;
			this.baseFare = baseFare;
			this.perKm = perKm;
			this.perMin = perMin;
			this.convenienceCharge = convenienceCharge;
		}

		public double fare(double km, double minutes, double fareFactor) {
			return (baseFare + perKm * km + perMin * minutes) * fareFactor;
		}
	}

	/** A ride request and the state it has reached. */
	public static class Ride {
		public static final int CANCELLED = -1, REQUESTED = 0, ACCEPTED = 1, STARTED = 2, ENDED = 3;
		public int engagementId, sessionId, status, regionId;
		public String accessToken, pickupAddress, dropAddress = "";
		public double pickupLatitude, pickupLongitude, dropLatitude, dropLongitude, fare;
		/** The tip the rider adds for the driver, paid with the fare. */
		public double tip;
		/** 1 while the rider has the ride in emergency mode (alert sent, not yet disabled), else 0. */
		public int emergencyMode;
		/** The coupon (coupon_to_apply) or promotion (promo_to_apply) id the request carried, "" for none. */
		public String coupon = "";
		/** The feedback reasons the rider sent with the rating (feedback_reasons), null before. */
		public String feedbackReasons;
		/** The fare package (package_id) the request carried, null for none. */
		public String packageId;
		/** The scanned bike's code (qr_code) a bike rental request carried, null for none. */
		public String qrCode;
		/** The rider's note for the driver (customer_note) the request carried, null for none. */
		public String note;
		/** The stops before the drop (multiple_destinations) the request or the last drop change carried, as latitude/longitude. */
		public final List<double[]> stops = new ArrayList<>();
		public Driver driver;
	}

	public final Map<String, User> usersByToken = new HashMap<>();
	public final Map<String, User> usersByPhone = new HashMap<>();
	public final Map<String, String> otps = new HashMap<>();
	public final List<Driver> drivers = new ArrayList<>();
	public final Map<Integer, Ride> rides = new HashMap<>();
	public final List<Region> regions = new ArrayList<>();
	/** Set by a test: special pickup points (the app's NearbyPickupRegions JSON) that find_a_driver sends. */
	public JSONObject nearbyPickupRegions;
	/** Set by a test before sign-in: the rider offers the fare (bids_enabled, every region reverse_bid). */
	public boolean reverseBid;
	/** Set by a test: the ride offers (the app's CouponInfo JSON) every user holds. */
	public final List<JSONObject> coupons = new ArrayList<>();
	/** Set by a test before sign-in: the user has just signed up, so the delivery screens show the signup tutorial. */
	public boolean newUser;
	/** Set by a test before sign-in: the user may pay the driver by UPI (rides carry the driver's UPI link) and online pay goes to M-Pesa. */
	public boolean upiAndMpesa;
	/** Set by a test: service types (the app's ServiceType JSON, e.g. rentals) that find_a_driver sends. */
	public final JSONArray serviceTypes = new JSONArray();
	public final Random random = new Random(7);
	private int lastId = 1000;

	public ServerState() {
		regions.add(new Region(1, "Auto", 1, 0, 3, 25, 9, 1, 10));
		regions.add(new Region(2, "Bike", 2, 0, 1, 15, 5, 0.5, 5));
		regions.add(new Region(3, "Pool", 1, 1, 2, 20, 6, 0.5, 5));
	}

	public synchronized Region region(String regionId) {
		for (Region region : regions) {
			if (String.valueOf(region.regionId).equals(regionId)) {
				return region;
			}
		}
		return regions.get(0);
	}

	/** Surge: 0.2 more for each open ride request beyond the free drivers, from 1. */
	public synchronized double fareFactor() {
		int open = 0, free = 0;
		for (Ride ride : rides.values()) {
			if (ride.status == Ride.REQUESTED) {
				open++;
			}
		}
		for (Driver driver : drivers) {
			if (!driver.busy) {
				free++;
			}
		}
		return 1 + 0.2 * Math.max(0, open - free);
	}

	public synchronized int nextId() {
		return ++lastId;
	}

	/** The user with the phone number, made on first sign-in with a new token. */
	public synchronized User signIn(String phoneNo) {
		User user = usersByPhone.get(phoneNo);
		if (user == null) {
			user = new User();
			user.userId = nextId();
			user.phoneNo = phoneNo;
			user.userName = "Rider " + user.userId;
			user.email = "rider" + user.userId + "@example.com";
			user.walletBalance = 100;
			user.coupons = coupons;
			usersByPhone.put(phoneNo, user);
		}
		usersByToken.remove(user.accessToken);
		user.accessToken = UUID.randomUUID().toString().replace("-", "");
		usersByToken.put(user.accessToken, user);
		return user;
	}

	/** The user of the request's access_token. */
	public synchronized User user(Map<String, String> params) throws StubServer.InvalidAccessToken {
		User user = usersByToken.get(params.get("access_token"));
		if (user == null) {
			throw new StubServer.InvalidAccessToken();
		}
		return user;
	}

	/**
	 * The fleet: 6 drivers placed within 2 km of the first location asked about, and placed again
	 * around a location that has none of them within 5 km while none is on a ride.
	 */
	public synchronized List<Driver> fleetAround(double latitude, double longitude) {
		boolean near = false, busy = false;
		for (Driver driver : drivers) {
			near |= distanceKm(latitude, longitude, driver.latitude, driver.longitude) <= 5;
			busy |= driver.busy;
		}
		if (drivers.isEmpty() || (!near && !busy)) {
			drivers.clear();
			for (int i = 0; i < 6; i++) {
				Driver driver = new Driver();
				driver.driverId = nextId();
				driver.name = "Driver " + (i + 1);
				driver.phoneNo = "+1555010" + (1000 + i);
				driver.carNo = "KA 01 " + (4000 + 37 * i);
				driver.vehicleType = 1 + i % 2;
				driver.latitude = latitude + (random.nextDouble() - 0.5) * 0.036;
				driver.longitude = longitude + (random.nextDouble() - 0.5) * 0.036;
				driver.rating = 4 + random.nextInt(10) / 10.0;
				drivers.add(driver);
			}
		}
		return drivers;
	}

	/** Great-circle distance in km. */
	public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
