package com.mimevo.bus;

/** Posted on the bus when a sort option was picked; position indexes the sort options. */
public class SortSelection {

	public int position;

	public SortSelection(int position) {
		this.position = position;
	}
}
