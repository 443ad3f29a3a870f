package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.PaymentOption;

/**
 * Stands in for the server's delivery services (com.mimevo.retrofit.DeliveryApiService and the
 * delivery calls of ApiService): restaurants with their menus and reviews, the fresh stores with
 * their products, checkout (charges, slots) and orders, from a small catalogue of its own. The
 * restaurants lie around the first location asked about and deliver within 10 km, so distances
 * and delivery times follow the request. Online payments need a payment service: they stay unpaid.
 */
public class DeliveryRoutes {

	static class Restaurant {
		int id, categoryId;
		String name, cuisine, phone;
		double rating, dLat, dLng, minOrder, freeDeliveryAmount;
		final List<Object[]> dishes = new ArrayList<>();   // {id, name, price, isVeg, section}
		final List<JSONObject> reviews = new ArrayList<>();

		Restaurant(int id, int categoryId, String name, String cuisine, double rating, double dLat, double dLng,
				   double minOrder, double freeDeliveryAmount) {
			this.id = id;
			this.categoryId = categoryId;
			this.name = name;
			this.cuisine = cuisine;
			this.rating = rating;
			this.dLat = dLat;
			this.dLng = dLng;
			this.minOrder = minOrder;
			this.freeDeliveryAmount = freeDeliveryAmount;
			this.phone = "+1555020" + (1000 + id) + ", +1555030" + (1000 + id);   // the counter, then the kitchen
		}

		Restaurant dish(String section, String name, double price, boolean veg) {
			dishes.add(new Object[]{id * 100 + dishes.size() + 1, name, price, veg ? 1 : 0, section});
			return this;
		}
	}

	static final String[][] CATEGORIES = {{"1", "Restaurants"}, {"2", "Desserts"}, {"3", "Beverages"}};
	static final List<Restaurant> RESTAURANTS = new ArrayList<>();
	/** Fresh products: {id, super category, category, name, price, unit, stock, priority}. */
	static final List<Object[]> PRODUCTS = new ArrayList<>();
	static final String[] SUPER_CATEGORIES = {"Fruits", "Vegetables", "Dairy"};
	static final int MEALS = 4;
	/** Fresh stores: {vendor id, name, min amount, delivery charges}. */
	static final Object[][] STORES = {{11, "Green Basket", 199.0, 25.0}, {12, "Daily Fresh", 99.0, 40.0}};
	static final double MENUS_DELIVERY_CHARGES = 30;

	static {
		RESTAURANTS.add(new Restaurant(1, 1, "Spice Route", "North Indian", 4.3, 0.004, 0.003, 150, 300)
				.dish("Veg", "Paneer Tikka", 180, true).dish("Veg", "Dal Makhani", 150, true)
				.dish("Non-Veg", "Butter Chicken", 240, false).dish("Breads", "Butter Naan", 40, true));
		RESTAURANTS.add(new Restaurant(2, 1, "Dragon Wok", "Chinese", 4.0, -0.006, 0.005, 200, 400)
				.dish(null, "Veg Hakka Noodles", 140, true).dish(null, "Chilli Chicken", 210, false)
				.dish(null, "Spring Rolls", 120, true));
		RESTAURANTS.add(new Restaurant(3, 1, "Pizza Piazza", "Italian", 4.5, 0.012, -0.010, 250, 500)
				.dish(null, "Margherita", 299, true).dish(null, "Pepperoni", 399, false).dish(null, "Garlic Bread", 99, true));
		RESTAURANTS.add(new Restaurant(4, 2, "Sugar Rush", "Desserts", 4.6, -0.003, -0.007, 100, 250)
				.dish(null, "Chocolate Brownie", 90, true).dish(null, "Gulab Jamun", 60, true));
		RESTAURANTS.add(new Restaurant(5, 3, "Brew Bar", "Beverages", 3.9, 0.008, 0.009, 80, 200)
				.dish(null, "Cold Coffee", 110, true).dish(null, "Masala Chai", 40, true));
		String[][] reviewers = {{"Asha", "Loved the food, came hot."}, {"Ravi", "Good, but a bit late."}};
		for (Restaurant restaurant : RESTAURANTS) {
			for (int i = 0; i < reviewers.length; i++) {
				try {
					restaurant.reviews.add(new JSONObject().put("feedback_id", restaurant.id * 10 + i)
							.put("restaurant_id", restaurant.id).put("user_name", reviewers[i][0])
							.put("rating", i == 0 ? 5 : 3).put("review_desc", reviewers[i][1]).put("date", "2026-12-0" + (i + 1)));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		Object[][] products = {
				{MEALS, "Meals", "Veg Thali", 160.0, "1 plate", 30, 1}, {MEALS, "Meals", "Chicken Thali", 220.0, "1 plate", 30, 2},
				{MEALS, "Add-ons", "Raita", 30.0, "1 bowl", 50, 1}, {MEALS, "Add-ons", "Sweet", 40.0, "1 pc", 50, 2},
				{1, "Seasonal", "Apple", 120.0, "1 kg", 25, 2}, {1, "Seasonal", "Banana", 50.0, "1 dozen", 40, 1},
				{1, "Exotic", "Kiwi", 90.0, "3 pcs", 10, 3},
				{2, "Leafy", "Spinach", 30.0, "250 g", 30, 1}, {2, "Everyday", "Tomato", 40.0, "1 kg", 50, 2},
				{2, "Everyday", "Onion", 35.0, "1 kg", 60, 3},
				{3, "Milk", "Toned Milk", 28.0, "500 ml", 100, 1}, {3, "Cheese", "Cheddar", 150.0, "200 g", 12, 2}};
		for (int i = 0; i < products.length; i++) {
			Object[] p = products[i];
			PRODUCTS.add(new Object[]{(Integer) p[0] * 100 + i + 1, p[0], p[1], p[2], p[3], p[4], p[5], p[6]});
		}
	}

	/** Restaurants deliver up to this far. */
	static final double DELIVERY_RADIUS_KM = 10;

	public static void register(final StubServer server) {
		final ServerState state = server.state();
		// Orders placed: order id to {user id, amount, paid}.
		final Map<Integer, Object[]> orders = new HashMap<>();
		// The restaurants are placed (once) around the first location asked about.
		final double[] anchor = {Double.NaN, Double.NaN};

		server.route("/fetch_offering_availability", params -> {
			state.user(params);
			int on = hasLocation(params) ? 1 : 0;
			JSONObject data = new JSONObject();
			for (String key : new String[]{"autos", "fresh", "meals", "grocery", "menus", "delivery", "delivery_customer",
					"pay", "feed", "pros"}) {
				data.put(key + "_enabled", on);
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "").put("data", data).toString();
		});

		server.route("/menus/fetch_vendors", params -> {
			state.user(params);
			double lat = number(params, "latitude"), lng = number(params, "longitude");
			anchor(anchor, lat, lng);
			int categoryId = (int) number(params, "category_id");
			List<String> cuisines = list(params, "cuisines"), filters = list(params, "filters");
			List<Restaurant> found = new ArrayList<>();
			for (Restaurant restaurant : RESTAURANTS) {
				if (distance(restaurant, anchor, lat, lng) <= DELIVERY_RADIUS_KM && (categoryId <= 0 || restaurant.categoryId == categoryId)
						&& (cuisines.isEmpty() || cuisines.contains(restaurant.cuisine))
						&& (!filters.contains("free_delivery") || restaurant.freeDeliveryAmount <= 300)
						&& (!filters.contains("rating_4_plus") || restaurant.rating >= 4)) {
					found.add(restaurant);
				}
			}
			sort(found, params.get("sort_by"), anchor, lat, lng);
			JSONArray categories = new JSONArray();
			for (String[] category : CATEGORIES) {
				categories.put(new JSONObject().put("id", Integer.parseInt(category[0])).put("category_name", category[1]).put("image", ""));
			}
			JSONArray cuisineOptions = new JSONArray();
			for (Restaurant restaurant : RESTAURANTS) {
				cuisineOptions.put(new JSONObject().put("key", restaurant.cuisine).put("value", restaurant.cuisine));
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "")
					.put("description", found.size() + " restaurants deliver here")
					// the hint above the cart: a tap opens the invite screen (the promotion's deep index)
					.put("min_order_promo", new JSONObject().put("text", "Invite friends, get free deliveries")
							.put("deep_index", AppLinkIndex.INVITE_AND_EARN.getOrdinal()))
					.put("vendors", vendors(found, anchor, lat, lng))
					.put("categories", categories)
					.put("sort_by", new JSONArray().put(keyValue("rating", "Rating")).put(keyValue("distance", "Distance"))
							.put(keyValue("min_order", "Minimum order")))
					.put("filters", new JSONArray().put(keyValue("free_delivery", "Free delivery"))
							.put(keyValue("rating_4_plus", "Rated 4+")))
					.put("cuisines", cuisineOptions).toString();
		});

		server.route("/menus/search", params -> {
			state.user(params);
			String text = params.getOrDefault("search_text", "").trim().toLowerCase();
			double lat = number(params, "latitude"), lng = number(params, "longitude");
			anchor(anchor, lat, lng);
			List<Restaurant> found = new ArrayList<>();
			for (Restaurant restaurant : RESTAURANTS) {
				boolean match = restaurant.name.toLowerCase().contains(text) || restaurant.cuisine.toLowerCase().contains(text);
				for (Object[] dish : restaurant.dishes) {
					match |= ((String) dish[1]).toLowerCase().contains(text);
				}
				if (!text.isEmpty() && match && distance(restaurant, anchor, lat, lng) <= DELIVERY_RADIUS_KM) {
					found.add(restaurant);
				}
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, found.isEmpty() ? "No results found" : "")
					.put("vendors", vendors(found, anchor, lat, lng)).toString();
		});

		server.route("/menus/fetch_vendor_menu", params -> {
			state.user(params);
			Restaurant restaurant = restaurant((int) number(params, "restaurant_id"));
			double lat = number(params, "latitude"), lng = number(params, "longitude");
			anchor(anchor, lat, lng);
			if (restaurant == null || distance(restaurant, anchor, lat, lng) > DELIVERY_RADIUS_KM) {
				return StubServer.answer(ApiResponseFlags.SHOW_ERROR_MESSAGE, "This restaurant does not deliver here").toString();
			}
			JSONArray categories = new JSONArray();
			boolean sections = restaurant.dishes.get(0)[4] != null;
			if (sections) {
				Map<String, JSONArray> bySection = new java.util.LinkedHashMap<>();
				for (Object[] dish : restaurant.dishes) {
					bySection.computeIfAbsent((String) dish[4], k -> new JSONArray()).put(item(dish));
				}
				JSONArray subcategories = new JSONArray();
				int n = 1;
				for (Map.Entry<String, JSONArray> section : bySection.entrySet()) {
					subcategories.put(new JSONObject().put("subcategory_id", n++).put("subcategory_name", section.getKey())
							.put("items", section.getValue()));
				}
				categories.put(new JSONObject().put("category_id", 1).put("category_name", "Menu").put("subcategories", subcategories));
			} else {
				JSONArray items = new JSONArray();
				for (Object[] dish : restaurant.dishes) {
					items.put(item(dish));
				}
				categories.put(new JSONObject().put("category_id", 1).put("category_name", "Menu").put("items", items));
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "")
					.put("currency_code", "INR").put("currency", "₹")
					.put("vendor", vendor(restaurant, anchor, lat, lng))
					.put("categories", categories).toString();
		});

		server.route("/menus/fetch_feedback", params -> {
			state.user(params);
			Restaurant restaurant = restaurant((int) number(params, "restaurant_id"));
			if (restaurant == null) {
				return StubServer.answer(ApiResponseFlags.SHOW_ERROR_MESSAGE, "This restaurant is not available").toString();
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "").put("reviews", new JSONArray(restaurant.reviews)).toString();
		});

		server.route("/fresh/fetch_super_categories", params -> {
			state.user(params);
			JSONArray superCategories = new JSONArray();
			for (int i = 0; i < SUPER_CATEGORIES.length; i++) {
				superCategories.put(new JSONObject().put("super_category_id", i + 1)
						.put("super_category_name", SUPER_CATEGORIES[i]).put("super_category_image", server.url() + "/images/super_category_" + (i + 1) + ".png"));
			}
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "")
					.put("super_categories", superCategories)
					.put("data", new JSONObject().put("city_id", cityId(params))).toString();
		});

		server.route("/fresh/fetch_products", params -> {
			state.user(params);
			int superCategoryId = (int) number(params, "super_category_id");
			String clientId = params.getOrDefault("client_id", "");
			// Meals has its own kitchen menu (super category 4); grocery and fresh share the produce.
			final int only = clientId.equals(Config.getMealsClientId()) ? MEALS : superCategoryId;
			return products(params, p -> only > 0 ? (Integer) p[1] == only : (Integer) p[1] != MEALS).toString();
		});

		server.route("/fresh/search", params -> {
			state.user(params);
			int superCategoryId = (int) number(params, "super_category_id");
			String text = params.getOrDefault("search_text", "").trim().toLowerCase();
			return products(params, p -> !text.isEmpty() && ((String) p[3]).toLowerCase().contains(text)
					&& (superCategoryId <= 0 || (Integer) p[1] == superCategoryId)).toString();
		});

		server.route("/checkout/user_checkout_data", params -> {
			state.user(params);
			Object[] bill = bill(params);
			if (bill[0] instanceof String) {
				return StubServer.answer(ApiResponseFlags.SHOW_ERROR_MESSAGE, (String) bill[0]).toString();
			}
			double subTotal = (Double) bill[0], charges = (Double) bill[1];
			return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "")
					.put("currency_code", "INR").put("currency", "₹")
					.put("sub_total", subTotal).put("delivery_charges", charges).put("amount", subTotal + charges)
					.put("slots", slots())
					.put("delivery_address", new JSONObject().put("address_id", (int) number(params, "address_id"))
							.put("address", params.getOrDefault("delivery_address", ""))
							.put("latitude", number(params, "latitude")).put("longitude", number(params, "longitude")))
					.toString();
		});

		server.route("/checkout/place_order", params -> {
			ServerState.User user = state.user(params);
			Object[] bill = bill(params);
			if (bill[0] instanceof String) {
				return StubServer.answer(ApiResponseFlags.SHOW_ERROR_MESSAGE, (String) bill[0]).toString();
			}
			if (params.getOrDefault("delivery_address", "").isEmpty()) {
				return StubServer.answer(ApiResponseFlags.SHOW_ERROR_MESSAGE, "Please add a delivery address").toString();
			}
			double amount = (Double) bill[0] + (Double) bill[1];
			int orderId = state.nextId();
			boolean cash = (int) number(params, "payment_mode") == PaymentOption.CASH.getOrdinal();
			synchronized (orders) {
				orders.put(orderId, new Object[]{user.userId, amount, cash});
			}
			JSONObject answer = StubServer.answer(ApiResponseFlags.ACTION_COMPLETE,
					cash ? "Your order has been placed" : "Complete the payment to place your order")
					.put("order_id", orderId).put("amount", amount);
			if (!cash) {
				answer.put("payment_info", new JSONObject().put("auth_order_id", state.nextId()).put("amount", amount));
			}
			return answer.toString();
		});

		server.route("/razor_pay_callback", params -> {
			state.user(params);
			int orderId = (int) number(params, "order_id");
			synchronized (orders) {
				if (!orders.containsKey(orderId)) {
					return StubServer.answer(ApiResponseFlags.SHOW_ERROR_MESSAGE, "No such order").toString();
				}
			}
			String message = "-1".equals(params.get("razorpay_payment_id")) ? "Payment failed"
					: "The payment could not be confirmed (unpaid)";
			return StubServer.answer(ApiResponseFlags.ACTION_FAILED, message)
					.put("order_id", orderId).put("payment_status", "unpaid").toString();
		});
	}

	private interface ProductFilter {
		boolean accept(Object[] product);
	}

	private static JSONObject products(Map<String, String> params, ProductFilter filter) throws Exception {
		Map<String, JSONArray> byCategory = new java.util.LinkedHashMap<>();
		for (Object[] p : PRODUCTS) {
			if (filter.accept(p)) {
				byCategory.computeIfAbsent((String) p[2], k -> new JSONArray()).put(new JSONObject()
						.put("sub_item_id", p[0]).put("sub_item_name", p[3]).put("price", p[4]).put("unit", p[5])
						.put("stock", p[6]).put("priority", p[7]).put("sub_item_image", ""));
			}
		}
		JSONArray categories = new JSONArray();
		int n = 1;
		for (Map.Entry<String, JSONArray> category : byCategory.entrySet()) {
			categories.put(new JSONObject().put("category_id", n++).put("category_name", category.getKey())
					.put("sub_items", category.getValue()));
		}
		JSONArray stores = new JSONArray();
		int selected = (int) number(params, "vendor_id");
		for (Object[] store : STORES) {
			stores.put(new JSONObject().put("vendor_id", store[0]).put("vendor_name", store[1]).put("min_amount", store[2])
					.put("delivery_charges", store[3]).put("free_delivery_amount", store[2])
					.put("is_selected", ((Integer) store[0] == selected || (selected <= 0 && store == STORES[0])) ? 1 : 0));
		}
		return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, categories.length() == 0 ? "No products found" : "")
				.put("categories", categories).put("delivery_stores", stores);
	}

	/**
	 * {sub total, delivery charges} of the "cart" ({"vendor_id", "items": [{"restaurant_item_id" or
	 * "sub_item_id", "quantity"}]}) at catalogue prices, or {error message}. In a restaurant cart
	 * (client_id of menus / delivery customer) vendor_id is the restaurant, else the store.
	 */
	private static Object[] bill(Map<String, String> params) throws Exception {
		JSONObject cartObject = new JSONObject(params.getOrDefault("cart", "{}"));
		JSONArray cart = cartObject.optJSONArray("items") == null ? new JSONArray() : cartObject.optJSONArray("items");
		int vendorId = cartObject.optInt("vendor_id");
		String clientId = params.getOrDefault("client_id", "");
		boolean menus = clientId.equals(Config.getMenusClientId()) || clientId.equals(Config.getDeliveryCustomerClientId());
		Restaurant restaurant = menus ? restaurant(vendorId) : null;
		if (menus && restaurant == null) {
			return new Object[]{"This restaurant is not available"};
		}
		double subTotal = 0;
		for (int i = 0; i < cart.length(); i++) {
			JSONObject line = cart.getJSONObject(i);
			int id = line.getInt(menus ? "restaurant_item_id" : "sub_item_id"), quantity = line.getInt("quantity");
			Double price = null;
			for (Object[] entry : menus ? restaurant.dishes : PRODUCTS) {
				if ((Integer) entry[0] == id) {
					price = (Double) (menus ? entry[2] : entry[4]);
				}
			}
			if (price == null) {
				return new Object[]{"An item in your cart is no longer available"};
			}
			subTotal += price * quantity;
		}
		if (subTotal <= 0) {
			return new Object[]{"Your cart is empty"};
		}
		if (menus) {
			if (subTotal < restaurant.minOrder) {
				return new Object[]{"Minimum order for " + restaurant.name + " is ₹" + (int) restaurant.minOrder};
			}
			return new Object[]{subTotal, subTotal >= restaurant.freeDeliveryAmount ? 0d : MENUS_DELIVERY_CHARGES};
		}
		Object[] store = STORES[0];
		for (Object[] s : STORES) {
			if ((Integer) s[0] == vendorId) {
				store = s;
			}
		}
		return new Object[]{subTotal, subTotal >= (Double) store[2] ? 0d : (Double) store[3]};
	}

	/** The next three hourly delivery slots from now (the first only if it is an hour away). */
	private static JSONArray slots() throws Exception {
		JSONArray slots = new JSONArray();
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		for (int i = 1; i <= 3; i++) {
			int start = (hour + i) % 24;
			slots.put(new JSONObject().put("slot_id", i).put("day_name", hour + i >= 24 ? "Tomorrow" : "Today")
					.put("time_text", String.format("%02d:00 - %02d:00", start, (start + 1) % 24))
					.put("is_active_slot", calendar.get(Calendar.MINUTE) < 30 || i > 1 ? 1 : 0));
		}
		return slots;
	}

	private static JSONArray vendors(List<Restaurant> restaurants, double[] anchor, double lat, double lng) throws Exception {
		JSONArray vendors = new JSONArray();
		for (Restaurant restaurant : restaurants) {
			vendors.put(vendor(restaurant, anchor, lat, lng));
		}
		return vendors;
	}

	/** Every restaurant's picture: the app's own placeholder image, so no download is needed. */
	static final String IMAGE = "android.resource://com.catride.customer/drawable/ic_fresh_item_placeholder";

	/** A restaurant as seen from lat/lng: distance, and delivery time of 15 min plus 4 per km. */
	private static JSONObject vendor(Restaurant r, double[] anchor, double lat, double lng) throws Exception {
		double km = distance(r, anchor, lat, lng);
		int time = 15 + (int) Math.round(4 * km);
		return new JSONObject().put("restaurant_id", r.id).put("name", r.name).put("image", IMAGE)
				.put("address", r.name + ", " + String.format("%.1f", km) + " km away")
				.put("contact_list", r.phone).put("cuisines", new JSONArray().put(r.cuisine))
				.put("rating", r.rating).put("reviews_count", r.reviews.size()).put("is_closed", 0)
				.put("delivery_time", time).put("min_delivery_time", Math.max(10, time - 10))
				.put("minimum_order_amount", r.minOrder).put("free_delivery", 1)
				.put("free_delivery_amount", r.freeDeliveryAmount).put("checkout_type", 0)
				.put("offer_text", r.freeDeliveryAmount <= 0 ? "" : "<b>Free delivery</b> on orders above ₹" + Math.round(r.freeDeliveryAmount))
				.put("distance", Math.round(km * 10) / 10.0);
	}

	private static JSONObject item(Object[] dish) throws Exception {
		return new JSONObject().put("restaurant_item_id", dish[0]).put("item_name", dish[1]).put("price", dish[2])
				.put("is_veg", dish[3]).put("item_image", "");
	}

	private static void sort(List<Restaurant> restaurants, String sortBy, final double[] anchor, final double lat, final double lng) {
		if ("rating".equals(sortBy)) {
			restaurants.sort(Comparator.comparingDouble((Restaurant r) -> -r.rating));
		} else if ("min_order".equals(sortBy)) {
			restaurants.sort(Comparator.comparingDouble((Restaurant r) -> r.minOrder));
		} else {
			restaurants.sort(Comparator.comparingDouble((Restaurant r) -> distance(r, anchor, lat, lng)));
		}
	}

	private static double distance(Restaurant r, double[] anchor, double lat, double lng) {
		return ServerState.distanceKm(lat, lng, anchor[0] + r.dLat, anchor[1] + r.dLng);
	}

	private static void anchor(double[] anchor, double lat, double lng) {
		synchronized (anchor) {
			if (Double.isNaN(anchor[0])) {
				anchor[0] = lat;
				anchor[1] = lng;
			}
		}
	}

	private static Restaurant restaurant(int id) {
		for (Restaurant restaurant : RESTAURANTS) {
			if (restaurant.id == id) {
				return restaurant;
			}
		}
		return null;
	}

	private static JSONObject keyValue(String key, String value) throws Exception {
		return new JSONObject().put("key", key).put("value", value);
	}

	/** A city id from the location: one per whole degree of latitude and longitude. */
	private static int cityId(Map<String, String> params) {
		return (int) Math.floor(number(params, "latitude")) * 1000 + (int) Math.floor(number(params, "longitude"));
	}

	/** A list parameter, sent comma-separated or as a JSON array. */
	private static List<String> list(Map<String, String> params, String key) throws Exception {
		List<String> values = new ArrayList<>();
		String value = params.getOrDefault(key, "").trim();
		if (value.startsWith("[")) {
			JSONArray array = new JSONArray(value);
			for (int i = 0; i < array.length(); i++) {
				values.add(array.getString(i));
			}
		} else if (!value.isEmpty()) {
			for (String part : value.split(",")) {
				values.add(part.trim());
			}
		}
		return values;
	}

	private static boolean hasLocation(Map<String, String> params) {
		return number(params, "latitude") != 0 || number(params, "longitude") != 0;
	}

	private static double number(Map<String, String> params, String key) {
		try {
			return Double.parseDouble(params.get(key));
		} catch (Exception e) {
			return 0;
		}
	}
}
