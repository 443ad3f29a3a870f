/*
 * Gson model of a store category, holding its name and its products.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A category of a fresh/grocery/meals store with its sub items. */
public class Category {

	@Expose
	@SerializedName("category_name")
	private String name;
	/**
	 * Starts as an empty list, so a reply without sub_items gives no items rather than null.
	 */
	@Expose
	@SerializedName("sub_items")
	private List<SubItem> subItems = new ArrayList<>();

	public String getName() {
		return name;
	}

	public List<SubItem> getSubItems() {
		return subItems;
	}

	public void setSubItems(List<SubItem> subItems) {
		this.subItems = subItems;
	}
}
