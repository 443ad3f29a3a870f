/*
 * Swaps the operands of Double.compareTo to sort descending. Both prices must be non-null.
 */
package com.mimevo.retrofit.model;

import java.util.Comparator;

/** Orders sub items dearest first. */
public class SubItemComparePriceHighToLow implements Comparator<SubItem> {
	@Override
	public int compare(SubItem o1, SubItem o2) {
		return o2.getPrice().compareTo(o1.getPrice());
	}
}
