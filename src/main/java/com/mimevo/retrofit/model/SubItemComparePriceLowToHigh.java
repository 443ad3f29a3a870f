/*
 * Ascending Double.compareTo on price, so 20.0 comes before 45.5. Prices must be non-null.
 */
package com.mimevo.retrofit.model;

import java.util.Comparator;

/** Orders sub items cheapest first. */
public class SubItemComparePriceLowToHigh implements Comparator<SubItem> {
	@Override
	public int compare(SubItem o1, SubItem o2) {
		return o1.getPrice().compareTo(o2.getPrice());
	}
}
