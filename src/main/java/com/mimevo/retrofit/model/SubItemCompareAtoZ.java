/*
 * Case-insensitive name order. Both names must be non-null, or compareToIgnoreCase throws.
 */
package com.mimevo.retrofit.model;

import java.util.Comparator;

/** Orders sub items by name. */
public class SubItemCompareAtoZ implements Comparator<SubItem> {
	@Override
	public int compare(SubItem o1, SubItem o2) {
		return o1.getSubItemName().compareToIgnoreCase(o2.getSubItemName());
	}
}
