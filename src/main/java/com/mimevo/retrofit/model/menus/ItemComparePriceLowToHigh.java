/*
 * Cheapest first. Item.getPrice reads a missing price as 0, so such items sort first.
 */
package com.mimevo.retrofit.model.menus;

import java.util.Comparator;

/** Orders menu items cheapest first. */
public class ItemComparePriceLowToHigh implements Comparator<Item> {
	@Override
	public int compare(Item o1, Item o2) {
		return o1.getPrice().compareTo(o2.getPrice());
	}
}
