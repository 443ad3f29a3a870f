/*
 * Gson model of the fresh home reply: a status flag and message, the super categories for the
 * location, and a data block holding the city id. The list starts empty, so a missing key gives no
 * categories rather than null.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The fresh home: super categories (banners) for the delivery location. */
public class SuperCategoriesData {

	@Expose
	@SerializedName("flag")
	private Integer flag;
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("super_categories")
	private List<SuperCategory> superCategories = new ArrayList<>();
	/**
	 * Null when the reply has no data block, so getData().getValue() needs a null check first.
	 */
	@Expose
	@SerializedName("data")
	private Data data;

	public Integer getFlag() {
		return flag;
	}

	public String getMessage() {
		return message;
	}

	public List<SuperCategory> getSuperCategories() {
		return superCategories;
	}

	public Data getData() {
		return data;
	}

	/** The city the listing was made for; its value goes with every search in it. */
	public static class Data {
		/**
		 * Read from the city_id key even though the field and getter are named value. Renaming the
		 * field would not change the JSON key it binds to.
		 */
		@Expose
		@SerializedName("city_id")
		private Integer value;

		public Integer getValue() {
			return value;
		}
	}

	/**
	 * One super category of the home, with its id, name and image string. All three come back as
	 * sent and may be null.
	 */
	public static class SuperCategory {
		@Expose
		@SerializedName("super_category_id")
		private Integer superCategoryId;
		@Expose
		@SerializedName("super_category_name")
		private String superCategoryName;
		@Expose
		@SerializedName("super_category_image")
		private String image;

		public Integer getSuperCategoryId() {
			return superCategoryId;
		}

		public String getSuperCategoryName() {
			return superCategoryName;
		}

		public String getImage() {
			return image;
		}
	}
}
