/*
 * Dearest first. Item.getPrice reads a missing price as 0, so such items sort last.
 */
package com.mimevo.retrofit.model.menus;

import java.util.Comparator;

/** Orders menu items dearest first. */
public class ItemComparePriceHighToLow implements Comparator<Item> {
	@Override
	public int compare(Item o1, Item o2) {
		return o2.getPrice().compareTo(o1.getPrice());
	}
}
