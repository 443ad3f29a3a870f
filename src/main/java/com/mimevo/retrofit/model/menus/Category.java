/*
 * Gson model of a restaurant menu category with a name, subcategories and items. Neither list has
 * a default, so each is null when its key is missing. VendorMenuResponse.getAllItems reads
 * subcategories first.
 */
package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A category of a restaurant menu: either subcategories, or its items directly. */
public class Category {

	@Expose
	@SerializedName("category_name")
	private String categoryName;
	@Expose
	@SerializedName("subcategories")
	private List<Subcategory> subcategories;
	@Expose
	@SerializedName("items")
	private List<Item> items;

	public String getCategoryName() {
		return categoryName;
	}

	public List<Subcategory> getSubcategories() {
		return subcategories;
	}

	public List<Item> getItems() {
		return items;
	}
}
