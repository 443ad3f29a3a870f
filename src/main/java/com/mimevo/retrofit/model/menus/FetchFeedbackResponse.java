/*
 * Gson model of a restaurant's reviews: a status flag, a message and the review list. reviews
 * starts empty, so a missing key gives an empty list.
 */
package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A restaurant's reviews. */
public class FetchFeedbackResponse {

	@Expose
	@SerializedName("flag")
	private Integer flag;
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("reviews")
	private List<Review> reviews = new ArrayList<>();

	public Integer getFlag() {
		return flag;
	}

	public String getMessage() {
		return message;
	}

	public List<Review> getReviews() {
		return reviews;
	}

	/**
	 * All getters return values as sent: rating is a boxed Double that may be null, and date stays
	 * the raw string with no parsing here.
	 */
	public static class Review {
		@Expose
		@SerializedName("restaurant_id")
		private Integer restaurantId;
		@Expose
		@SerializedName("user_name")
		private String userName;
		@Expose
		@SerializedName("rating")
		private Double rating;
		@Expose
		@SerializedName("review_desc")
		private String reviewDesc;
		@Expose
		@SerializedName("date")
		private String date;

		public Integer getRestaurantId() {
			return restaurantId;
		}

		public String getUserName() {
			return userName;
		}

		public Double getRating() {
			return rating;
		}

		public String getReviewDesc() {
			return reviewDesc;
		}

		public String getDate() {
			return date;
		}
	}
}
