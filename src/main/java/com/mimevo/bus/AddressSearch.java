package com.mimevo.bus;

/** Posted on the bus to close the address search of the screen on top (back press). */
public class AddressSearch {

	public int type;

	public AddressSearch(int type) {
		this.type = type;
	}
}
