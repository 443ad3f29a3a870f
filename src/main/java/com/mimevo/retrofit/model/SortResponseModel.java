/*
 * Holds one sort choice, with no Gson annotations: a fixed id and label plus a selected flag,
 * which is its only mutable state.
 */
package com.mimevo.retrofit.model;

/** One option of the sort dialog. */
public class SortResponseModel {

	private int id;
	private String name;
	private boolean selected;

	public SortResponseModel(int id, String name, boolean selected) {
		this.id = id;
		this.name = name;
		this.selected = selected;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
