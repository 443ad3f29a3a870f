/*
 * Finds every top-bar view in the activity's layout once, in the constructor. It then routes eight
 * of them to one shared click listener that dispatches by view id. The menu icon opens the drawer,
 * and clearing the search is handled in place; every other click goes to a FreshActivity method.
 * The view fields are public so that the activity can show and hide them per screen. The two
 * search helpers swap the search field with the search and cart buttons.
 */
package com.mimevo.home;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.catride.customer.R;

/**
 * The delivery screens' top bar (layout top_bar_fresh, inside activity_fresh). FreshActivity
 * shows and hides its views per screen; the bar itself wires the clicks to the activity.
 */
public class TopBar {

	private final FreshActivity activity;
	private final DrawerLayout drawerLayout;

	/**
	 * These views get no click listener here beyond the eight wired in the constructor.
	 */
	public ImageView imageViewMenu, imageViewBack, searchButton, cartButton, overflowIcon, profileIcon, locationIcon,
			clearSearchButton, filterButton, sortButton, anywhereMenuView, headerIconView;
	public TextView textViewTitle, homeTitle, addressTextView, endActionView;
	public EditText searchEditText, addressSearchField;
	public RelativeLayout titleContainer, actionsLayout;
	public LinearLayout logoLayout, mapTitleLayout, searchLayout, searchCartLayout, pinLayout, deliveryInfoBar,
			vendorMenuBar, subHeaderLayout;
	public View filterIndicator;

	/**
	 * The activity must have set its content layout before this runs. If any of the looked-up ids
	 * is missing, findViewById returns null and the setOnClickListener calls below throw.
	 */
	public TopBar(FreshActivity activity, DrawerLayout drawerLayout) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;

		imageViewMenu = activity.findViewById(R.id.imageViewMenu);
		imageViewBack = activity.findViewById(R.id.imageViewBack);
		textViewTitle = activity.findViewById(R.id.textViewTitle);
		titleContainer = activity.findViewById(R.id.rlTitleContainer);
		logoLayout = activity.findViewById(R.id.llLogo);
		mapTitleLayout = activity.findViewById(R.id.llMapTitle);
		homeTitle = activity.findViewById(R.id.tvHomeTitle);
		locationIcon = activity.findViewById(R.id.ivLocation);
		addressTextView = activity.findViewById(R.id.tvAddress);
		actionsLayout = activity.findViewById(R.id.rlActions);
		searchCartLayout = activity.findViewById(R.id.llSearchCart);
		searchButton = activity.findViewById(R.id.ivSearch);
		cartButton = activity.findViewById(R.id.ivCart);
		sortButton = activity.findViewById(R.id.ivSort);
		filterButton = activity.findViewById(R.id.ivFilter);
		filterIndicator = activity.findViewById(R.id.vFilterIndicator);
		profileIcon = activity.findViewById(R.id.ivProfile);
		overflowIcon = activity.findViewById(R.id.ivOverflow);
		searchLayout = activity.findViewById(R.id.llSearchContainer);
		searchEditText = activity.findViewById(R.id.etSearch);
		clearSearchButton = activity.findViewById(R.id.ivClearSearch);
		addressSearchField = activity.findViewById(R.id.etAddressSearch);
		anywhereMenuView = activity.findViewById(R.id.ivAnywhereMenu);
		headerIconView = activity.findViewById(R.id.ivHeaderIcon);
		endActionView = activity.findViewById(R.id.tvEndAction);
		pinLayout = activity.findViewById(R.id.llPin);
		deliveryInfoBar = activity.findViewById(R.id.llDeliveryInfoBar);
		vendorMenuBar = activity.findViewById(R.id.llVendorMenuBar);
		subHeaderLayout = activity.findViewById(R.id.llSubHeader);

		// clickListener is a field initializer, so it is already assigned when the constructor
		// body runs here. It reads drawerLayout and activity only when a click happens.
		imageViewMenu.setOnClickListener(clickListener);
		imageViewBack.setOnClickListener(clickListener);
		mapTitleLayout.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		cartButton.setOnClickListener(clickListener);
		sortButton.setOnClickListener(clickListener);
		filterButton.setOnClickListener(clickListener);
		clearSearchButton.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves every wired view. A click whose id matches no branch does nothing.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.imageViewMenu) {
				// Opens the drawer on the start side, which is the left in left-to-right layouts.
				drawerLayout.openDrawer(Gravity.START);
			} else if (id == R.id.imageViewBack) {
				activity.onBackPressed();
			} else if (id == R.id.llMapTitle) {
				activity.onDeliveryAddressClicked();
			} else if (id == R.id.ivSearch) {
				activity.onSearchClicked();
			} else if (id == R.id.ivCart) {
				activity.openCartScreen();
			} else if (id == R.id.ivSort) {
				activity.showSortDialog();
			} else if (id == R.id.ivFilter) {
				activity.openFilterDrawer();
			} else if (id == R.id.ivClearSearch) {
				// Only the text is cleared; the search field stays open.
				searchEditText.setText("");
			}
		}
	};

	/** Search field in place of the search and cart buttons, or back; hiding it clears the text. */
	public void setSearchVisibility(boolean visible) {
		// The two layouts are always set opposite each other, so exactly one of search field and
		// search/cart buttons is shown.
		searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		searchCartLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
		if (visible) {
			searchEditText.requestFocus();
		} else {
			// Hiding clears the query, so reopening the field starts empty.
			searchEditText.setText("");
		}
	}

	/** A search screen: the field is open and takes the typing. */
	public void setSearchMode(boolean searchMode) {
		// Unlike setSearchVisibility, this leaves the search and cart buttons as they are. Leaving
		// search mode also keeps the typed text.
		searchLayout.setVisibility(searchMode ? View.VISIBLE : View.GONE);
		if (searchMode) {
			searchEditText.requestFocus();
		}
	}
}
