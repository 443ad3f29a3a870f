package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A section of a menu category (e.g. "Starters" inside "Veg"). */
public class Subcategory {

	@Expose
	@SerializedName("items")
	private List<Item> items = new ArrayList<>();

	public List<Item> getItems() {
		return items;
	}
}
