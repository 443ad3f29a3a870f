/*
 * Case-insensitive name order. Both item names must be non-null, or the comparison throws.
 */
package com.mimevo.retrofit.model.menus;

import java.util.Comparator;

/** Orders menu items by name. */
public class ItemCompareAtoZ implements Comparator<Item> {
	@Override
	public int compare(Item o1, Item o2) {
		return o1.getItemName().compareToIgnoreCase(o2.getItemName());
	}
}
