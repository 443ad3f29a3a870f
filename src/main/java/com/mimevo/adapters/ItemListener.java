package com.mimevo.adapters;

import android.view.View;

/** A click on a view inside a list row; parentView is the row, to find its position. */
public interface ItemListener {
	void onItemClick(View v, View parentView);
}
