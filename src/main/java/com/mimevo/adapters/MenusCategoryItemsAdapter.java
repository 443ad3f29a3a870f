package com.mimevo.adapters;

import com.mimevo.retrofit.model.menus.Item;

/** Holds the callback of the menu dishes: an add that waits on FreshActivity's cart check. */
public class MenusCategoryItemsAdapter {

	/** Called to make an add once the cart of another restaurant was cleared. */
	public interface CallbackCheckForAdd {
		void checkForAdd(int position, Item item);
	}
}
