package com.mimevo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A cuisine the restaurant list can be filtered by, and whether the user ticked it. */
public class FilterCuisine {

	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("selected")
	private int selected;

	public FilterCuisine(String name, int selected) {
		this.name = name;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
