package com.mimevo.retrofit.model;

import java.util.Comparator;

/** Orders sub items by server priority. */
public class SubItemComparePriority implements Comparator<SubItem> {
	@Override
	public int compare(SubItem o1, SubItem o2) {
		return o1.getPriority().compareTo(o2.getPriority());
	}
}
