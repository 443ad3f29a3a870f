package com.mimevo.home;

import com.mimevo.retrofit.model.SubItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The fresh/grocery/meals cart: for each store (vendor id) the picked sub items by sub item id.
 * It is stored with Paper, so it keeps plain fields only. count is the city the cart was filled
 * in, compared when the delivery address moves to another city.
 */
public class AppCart {

	private HashMap<Integer, HashMap<Integer, SubItem>> vendorCartMap = new HashMap<>();
	private int count;

	public HashMap<Integer, HashMap<Integer, SubItem>> getVendorCartMap() {
		return vendorCartMap;
	}

	/** The picked sub items of one store; an empty map is made for a store not seen yet. */
	public HashMap<Integer, SubItem> getSubItems(Integer vendorId) {
		HashMap<Integer, SubItem> subItems = vendorCartMap.get(vendorId);
		if (subItems == null) {
			subItems = new HashMap<>();
			vendorCartMap.put(vendorId, subItems);
		}
		return subItems;
	}

	public void addItem(Integer vendorId, SubItem subItem) {
		if (subItem.getQuantity() > 0) {
			getSubItems(vendorId).put(subItem.getSubItemId(), subItem);
		} else {
			getSubItems(vendorId).remove(subItem.getSubItemId());
		}
	}

	/** Sum of quantity x price over one store's sub items. */
	public double getCartSubtotal(Integer vendorId) {
		double subtotal = 0;
		for (SubItem subItem : getSubItems(vendorId).values()) {
			subtotal += subItem.getQuantity() * subItem.getPrice();
		}
		return subtotal;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** Drops sub items with no quantity and stores left empty, e.g. after reading from storage. */
	public void refresh() {
		for (Iterator<Map.Entry<Integer, HashMap<Integer, SubItem>>> it = vendorCartMap.entrySet().iterator(); it.hasNext(); ) {
			HashMap<Integer, SubItem> subItems = it.next().getValue();
			for (Iterator<SubItem> items = subItems.values().iterator(); items.hasNext(); ) {
				if (items.next().getQuantity() <= 0) {
					items.remove();
				}
			}
			if (subItems.isEmpty()) {
				it.remove();
			}
		}
	}

	/** Makes the cart ready to be stored: only what holds a quantity is kept. */
	public void saveCart() {
		refresh();
	}
}
