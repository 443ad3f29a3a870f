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
 * addresses, a small fleet of drivers placed around the first location asked about, the ride
 * requests with the state each has reached, and the named places of its map with what the server
 * has there. Routes of every area read and change it.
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
		/** Till the login that follows the sign-in that made the account: the user has just signed up. */
		public boolean newUser;
	}

	public static class Driver {
		public int driverId, vehicleType;
		public String name, phoneNo, carNo, upiId;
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
		/** The rider offers the fare and the drivers bid on it (reverse_bid). */
		public boolean reverseBid;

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

	/** A named place of the stand-in's map and what the server has within radiusKm of it. */
	public static class Place {
		public final String name;
		public final double latitude, longitude, radiusKm;
		/** Special pickup points (the app's NearbyPickupRegions hover_info JSON), sent for a pickup here. */
		public final JSONArray pickupPoints = new JSONArray();
		/** Ride options offered only here, listed before the others. */
		public final List<Region> regions = new ArrayList<>();
		/** Service types (the app's ServiceType JSON, e.g. rentals) offered here. */
		public final JSONArray serviceTypes = new JSONArray();
		/** Riders who log in here may pay the driver by UPI, and pay online by M-Pesa. */
		public boolean upiAndMpesa;

		public Place(String name, double latitude, double longitude, double radiusKm) {
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
			this.radiusKm = radiusKm;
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
	/** The ride options offered everywhere. */
	public final List<Region> regions = new ArrayList<>();
	/** The named places of the map, several km from each other and from where the fleet first stands. */
	public final List<Place> places = new ArrayList<>();
	public final Random random = new Random(7);
	private int lastId = 1000;

	public ServerState() throws Exception {
		regions.add(new Region(1, "Auto", 1, 0, 3, 25, 9, 1, 10));
		regions.add(new Region(2, "Bike", 2, 0, 1, 15, 5, 0.5, 5));
		regions.add(new Region(3, "Pool", 1, 1, 2, 20, 6, 0.5, 5));
		// A station whose two gates are its special pickup points.
		Place station = new Place("Central Station", 30.6700, 76.7900, 0.5);
		station.pickupPoints.put(pickupPoint("Gate 1", 30.6707, 76.7906)).put(pickupPoint("Gate 2", 30.6717, 76.7896));
		// The airport: rentals by the hour and outstation trips.
		Place airport = new Place("Airport", 30.6700, 76.8700, 2);
		Region rental = new Region(4, "Rental", 1, 3, 3, 25, 9, 1, 10);
		rental.packages = new JSONArray().put(new JSONObject().put("package_id", 41).put("package_name", "4 hrs 40 km").put("fare_fixed", 499));
		Region outstation = new Region(6, "Outstation", 1, 4, 3, 25, 9, 1, 10);
		outstation.packages = new JSONArray().put(new JSONObject().put("package_id", 61).put("package_name", "One way, 100 km").put("fare_fixed", 1499));
		airport.regions.add(rental);
		airport.regions.add(outstation);
		// Rentals and outstation trips are custom ride types: they are booked from the schedule screen.
		airport.serviceTypes.put(new JSONObject().put("name", "Rides").put("supported_ride_type", new JSONArray("[0,1]")))
				.put(new JSONObject().put("name", "Rentals").put("supported_ride_type", new JSONArray("[3]")).put("region_ids", new JSONArray("[4]")).put("is_custom", 1))
				.put(new JSONObject().put("name", "Outstation").put("supported_ride_type", new JSONArray("[4]")).put("region_ids", new JSONArray("[6]")).put("is_custom", 1));
		// The old city: an auto whose rider offers the fare.
		Place oldCity = new Place("Old City", 30.8000, 76.7000, 2);
		Region offer = new Region(7, "Auto Offer", 1, 0, 3, 25, 9, 1, 10);
		offer.reverseBid = true;
		oldCity.regions.add(offer);
		// The harbour: riders pay the driver by UPI, or online by M-Pesa.
		Place harbour = new Place("Harbour", 30.8000, 76.8700, 2);
		harbour.upiAndMpesa = true;
		// The lake: bikes are rented here and left at a station.
		Place lake = new Place("Lake", 30.7500, 76.8700, 2);
		Region bikes = new Region(5, "Bike rental", 2, 2, 1, 10, 0, 1, 0);
		bikes.stations = new JSONArray().put(new JSONObject().put("name", "Lake station").put("address", "Lake Road")
				.put("latitude", 30.7560).put("longitude", 76.8760));
		lake.regions.add(bikes);
		// The university: rides are also booked for a later time, from the schedule screen.
		Place university = new Place("University", 30.7600, 76.7000, 2);
		university.serviceTypes.put(new JSONObject().put("name", "Rides").put("supported_ride_type", new JSONArray("[0,1]"))
				.put("is_custom", 1).put("schedule_available", 1));
		places.add(station);
		places.add(airport);
		places.add(oldCity);
		places.add(harbour);
		places.add(lake);
		places.add(university);
	}

	private static JSONObject pickupPoint(String text, double latitude, double longitude) throws Exception {
		return new JSONObject().put("text", text).put("address", text)
				.put("latitude", String.valueOf(latitude)).put("longitude", String.valueOf(longitude));
	}

	/** The named place of the map. */
	public synchronized Place place(String name) {
		for (Place place : places) {
			if (place.name.equals(name)) {
				return place;
			}
		}
		return null;
	}

	/** The named place that the point lies within, null for none. */
	public synchronized Place placeAt(double latitude, double longitude) {
		for (Place place : places) {
			if (distanceKm(latitude, longitude, place.latitude, place.longitude) <= place.radiusKm) {
				return place;
			}
		}
		return null;
	}

	/** The ride options offered at the point: those of the place there first, then those of everywhere. */
	public synchronized List<Region> regionsAt(double latitude, double longitude) {
		List<Region> offered = new ArrayList<>();
		Place place = placeAt(latitude, longitude);
		if (place != null) {
			offered.addAll(place.regions);
		}
		offered.addAll(regions);
		return offered;
	}

	public synchronized Region region(String regionId) {
		List<Region> all = new ArrayList<>(regions);
		for (Place place : places) {
			all.addAll(place.regions);
		}
		for (Region region : all) {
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

	/** The user with the phone number, made on first sign-in (new, holding the offers every user holds) with a new token. */
	public synchronized User signIn(String phoneNo) throws Exception {
		User user = usersByPhone.get(phoneNo);
		if (user == null) {
			user = new User();
			user.userId = nextId();
			user.phoneNo = phoneNo;
			user.userName = "Rider " + user.userId;
			user.email = "rider" + user.userId + "@example.com";
			user.walletBalance = 100;
			user.coupons = new ArrayList<>();
			user.coupons.add(new JSONObject().put("id", 7).put("title", "Flat 20 off"));
			user.coupons.add(new JSONObject().put("id", 8).put("title", "10% off"));
			user.newUser = true;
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
				driver.upiId = "driver" + driver.driverId + "@upi";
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
