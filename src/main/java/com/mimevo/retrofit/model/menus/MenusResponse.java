/*
 * Gson model of the restaurant listing reply. Besides the status flag, message and description, it
 * carries the vendors near the location, the category grid, the filter and cuisine options as
 * KeyValuePairs, and an optional minimum-order promo. The list fields start empty, so a missing
 * key gives an empty list, while description and minOrderPromo stay null when absent. The nested
 * Vendor is reused by VendorMenuResponse for the restaurant's own details. Category and
 * KeyValuePair have constructors, so the client can also build entries itself.
 */
package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The restaurants (vendors) that deliver to a location, with the categories and filters. */
public class MenusResponse {

	@Expose
	@SerializedName("flag")
	private Integer flag;
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("vendors")
	private List<Vendor> vendors = new ArrayList<>();
	/**
	 * In this class, Category means the nested grid tile below, not the menu Category of the same
	 * package that VendorMenuResponse uses.
	 */
	@Expose
	@SerializedName("categories")
	private List<Category> categories = new ArrayList<>();
	@Expose
	@SerializedName("filters")
	private List<KeyValuePair> filters = new ArrayList<>();
	@Expose
	@SerializedName("cuisines")
	private List<KeyValuePair> cuisines = new ArrayList<>();

	public Integer getFlag() {
		return flag;
	}

	public String getMessage() {
		return message;
	}

	public String getDescription() {
		return description;
	}

	public List<Vendor> getVendors() {
		return vendors;
	}

	public List<KeyValuePair> getFilters() {
		return filters;
	}

	public List<KeyValuePair> getCuisines() {
		return cuisines;
	}

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Declared after the getters but bound like the others; it is null when the reply has no
	 * min_order_promo.
	 */
	@Expose
	@SerializedName("min_order_promo")
	private MinOrderPromo minOrderPromo;

	public MinOrderPromo getMinOrderPromo() {
		return minOrderPromo;
	}

	/** Promotion strip of the delivery home; deep_index is the app link it opens. */
	public static class MinOrderPromo {
		@Expose
		@SerializedName("text")
		private String text;
		/**
		 * A primitive int, so a missing deep_index reads as 0 rather than null.
		 */
		@Expose
		@SerializedName("deep_index")
		private int deepIndex;

		public String getText() {
			return text;
		}

		public int getDeepIndex() {
			return deepIndex;
		}
	}

	/** A tile of the delivery category grid (restaurants, groceries, ...). */
	public static class Category {
		@Expose
		@SerializedName("id")
		private Integer id;
		@Expose
		@SerializedName("category_name")
		private String categoryName;
		@Expose
		@SerializedName("image")
		private String image;

		/**
		 * Builds a tile from an id alone, leaving name and image null. The two-argument form adds
		 * a name but still no image.
		 */
		public Category(int id) {
			this.id = id;
		}

		public Category(int id, String categoryName) {
			this.id = id;
			this.categoryName = categoryName;
		}

		public Integer getId() {
			return id;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public String getImage() {
			return image;
		}
	}

	/** A sort or filter option: key is what the server filters on, value what is shown. */
	public static class KeyValuePair {
		@Expose
		@SerializedName("key")
		private String key;
		@Expose
		@SerializedName("value")
		private String value;

		/**
		 * The one-argument form shows the key itself, so new KeyValuePair("x") has both key and
		 * value "x".
		 */
		public KeyValuePair(String key) {
			this.key = key;
			this.value = key;
		}

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	/** A restaurant or store. */
	public static class Vendor {
		@Expose
		@SerializedName("restaurant_id")
		private Integer restaurantId;
		@Expose
		@SerializedName("name")
		private String name;
		@Expose
		@SerializedName("image")
		private String image;
		@Expose
		@SerializedName("address")
		private String address;
		/**
		 * The JSON key contact_list arrives as a single string, not a list.
		 */
		@Expose
		@SerializedName("contact_list")
		private String contactNumbers;
		@Expose
		@SerializedName("rating")
		private Double rating;
		@Expose
		@SerializedName("is_closed")
		private Integer isClosed;
		@Expose
		@SerializedName("opens_at")
		private String opensAt;
		@Expose
		@SerializedName("delivery_time")
		private Integer deliveryTime;
		@Expose
		@SerializedName("min_delivery_time")
		private Integer minDeliveryTime;
		@Expose
		@SerializedName("delivery_time_text")
		private String deliveryTimeText;
		@Expose
		@SerializedName("display_message")
		private String displayMessage;
		@Expose
		@SerializedName("minimum_order_amount")
		private Double minimumOrderAmount;
		@Expose
		@SerializedName("free_delivery")
		private Integer freeDelivery;
		@Expose
		@SerializedName("free_delivery_amount")
		private Double freeDeliveryAmount;
		@Expose
		@SerializedName("checkout_type")
		private Integer checkoutType;
		@Expose
		@SerializedName("offer_text")
		private String offerText;

		public Integer getRestaurantId() {
			return restaurantId;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		public String getAddress() {
			return address;
		}

		public String getContactNumbers() {
			return contactNumbers;
		}

		/**
		 * rating, deliveryTime and minDeliveryTime come back as sent and may be null. The flag and
		 * amount getters below default to 0 instead.
		 */
		public Double getRating() {
			return rating;
		}

		public Integer getIsClosed() {
			return isClosed == null ? 0 : isClosed;
		}

		public String getOpensAt() {
			return opensAt;
		}

		public Integer getDeliveryTime() {
			return deliveryTime;
		}

		public Integer getMinDeliveryTime() {
			return minDeliveryTime;
		}

		public String getDeliveryTimeText() {
			return deliveryTimeText;
		}

		public String getDisplayMessage() {
			return displayMessage;
		}

		/** The vendor's offer, as HTML; empty when it has none. */
		public String getOfferText() {
			return offerText;
		}

		/**
		 * 0 when absent, so a missing minimum can't be told apart from one sent as 0. The same
		 * holds for the free-delivery and checkout-type getters.
		 */
		public Double getMinimumOrderAmount() {
			return minimumOrderAmount == null ? 0d : minimumOrderAmount;
		}

		public Integer getFreeDelivery() {
			return freeDelivery == null ? 0 : freeDelivery;
		}

		public Double getFreeDeliveryAmount() {
			return freeDeliveryAmount == null ? 0d : freeDeliveryAmount;
		}

		public Integer getCheckoutType() {
			return checkoutType == null ? 0 : checkoutType;
		}
	}
}
