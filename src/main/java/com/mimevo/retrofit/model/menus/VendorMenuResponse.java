/*
 * Gson model of one restaurant's menu reply: status, currency code and symbol, the restaurant as a
 * MenusResponse.Vendor, and its menu categories from this package.
 */
package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A restaurant's menu with the restaurant itself. */
public class VendorMenuResponse {

	@Expose
	@SerializedName("flag")
	private Integer flag;
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("currency_code")
	private String currencyCode;
	/**
	 * The JSON key currency is read into currencySymbol.
	 */
	@Expose
	@SerializedName("currency")
	private String currencySymbol;
	@Expose
	@SerializedName("vendor")
	private MenusResponse.Vendor vendorDetails;
	@Expose
	@SerializedName("categories")
	private List<Category> categories = new ArrayList<>();

	public Integer getFlag() {
		return flag;
	}

	public String getMessage() {
		return message;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public MenusResponse.Vendor getVendorDetails() {
		return vendorDetails;
	}

	public List<Category> getCategories() {
		return categories;
	}

	/** Every item of the menu, whether it sits in a subcategory or directly in a category. */
	public List<Item> getAllItems() {
		// A new list on each call, so adding to or removing from it leaves the categories
		// unchanged. It holds the same Item objects, though, so quantity changes show in both.
		List<Item> all = new ArrayList<>();
		for (Category category : categories) {
			// Subcategories take precedence: a category with both lists adds only its subcategory
			// items, and one with neither adds nothing. A category with two subcategories of 3 and
			// 2 items adds 5.
			if (category.getSubcategories() != null) {
				for (Subcategory subcategory : category.getSubcategories()) {
					all.addAll(subcategory.getItems());
				}
			} else if (category.getItems() != null) {
				all.addAll(category.getItems());
			}
		}
		return all;
	}
}
