package com.mimevo.bus;

/**
 * Posted on the bus when the delivery address was added or changed. sameLocation tells that the
 * place did not move (then the cart stays); refreshList asks for the saved addresses again.
 */
public class AddressAdded {

	public boolean updated;
	public boolean sameLocation;
	public boolean refreshList;

	public AddressAdded(boolean updated, boolean refreshList) {
		this.updated = updated;
		this.refreshList = refreshList;
	}
}
