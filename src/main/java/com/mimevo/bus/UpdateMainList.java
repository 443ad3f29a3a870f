package com.mimevo.bus;

/** Posted on the bus after the shown list was changed in place (sorted, cart cleared). */
public class UpdateMainList {

	public boolean flag;

	public UpdateMainList(boolean flag) {
		this.flag = flag;
	}
}
