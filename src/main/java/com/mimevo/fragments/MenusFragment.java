/*
 * Shows the restaurants near the current location, with a grid of category tiles on the full list
 * and a search that narrows the names. fetchVendors sends the location, selectedCategoryId, the
 * sort key, the quick filter keys and the selected cuisines. On a complete flag it stores the
 * response in FreshActivity, redraws through showVendors, refreshes the filter drawer and can
 * scroll to the top. showVendors reads only the stored response and searchText, so typing in the
 * search filters the list again without a request. Choosing a category fetches again, and so does
 * updateCartLayout when the filter drawer has set filtersChanged. fetchRestaurants and
 * refreshMenus are aliases of fetchVendors, and searchMenus is an alias of filterMenuItems.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.mimevo.adapters.DeliveryDisplayCategoriesAdpater;
import com.mimevo.datastructure.FilterCuisine;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.DeliveryRestClient;
import com.mimevo.retrofit.model.menus.MenusResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.utils.DialogPopup;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Restaurants / delivery home: the category tiles and the restaurants near the delivery location
 * for the selected category, sort and filters; the top bar search narrows the list by name.
 */
public class MenusFragment extends Fragment {

    private FreshActivity activity;
    private DeliveryDisplayCategoriesAdpater categoriesAdapter;
    private ArrayAdapter<String> vendorsAdapter;
    /**
     * Parallel to the adapter's rows: index i of both is the same vendor, so a tapped position
     * maps straight to its vendor. showVendors clears and fills both together.
     */
    private final List<MenusResponse.Vendor> vendorsShown = new ArrayList<>();
    private TextView tvNoVendors;
    private RecyclerView rvCategories;
    private ListView lvVendors;
    /**
     * menusLoading is true from the start of a request until either callback runs.
     */
    private boolean menusLoading, searchOpened;
    /**
     * The empty start value matches every name, since every string contains it.
     */
    private String searchText = "";
    /**
     * -1 means no category: the full list with tiles. A value of 0 or more hides the tiles and
     * makes shouldHideFab and shouldHideTitle true.
     */
    public int selectedCategoryId = -1;
    /** Set when filters are ticked in the drawer; the list is fetched again when it closes. */
    public boolean filtersChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menus, container, false);
        activity = (FreshActivity) getActivity();

        rvCategories = (RecyclerView) rootView.findViewById(R.id.rvCategories);
        rvCategories.setLayoutManager(new GridLayoutManager(activity, 4));
        categoriesAdapter = new DeliveryDisplayCategoriesAdpater(activity, new DeliveryDisplayCategoriesAdpater.Callback() {
            @Override
            public void onCategoryClick(MenusResponse.Category category) {
                selectCategory(category);
            }
        }, rvCategories);
        rvCategories.setAdapter(categoriesAdapter);

        tvNoVendors = (TextView) rootView.findViewById(R.id.tvNoVendors);
        lvVendors = (ListView) rootView.findViewById(R.id.lvVendors);
        vendorsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvVendors.setAdapter(vendorsAdapter);
        lvVendors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes vendorsShown, which holds only the vendors that
                // passed the search.
                activity.launchVendorSearch(vendorsShown.get(position).getRestaurantId(), false, null, activity.getCurrentLatLng(), 0, null);
            }
        });

        activity.setupToolbarForFragment(this);
        // A null search text keeps the current one; the category sent is whatever
        // selectedCategoryId holds.
        fetchVendors(true, activity.getCurrentLatLng(), false, null, 0);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
            // Runs any fetch the filter drawer left pending and redraws the list.
            updateCartLayout(true);
        }
    }

    /**
     * Fetches the restaurants (and the category grid) near latLng for the selected category and
     * sort; the response becomes the activity's menus response and is shown.
     */
    public void fetchVendors(boolean loader, LatLng latLng, final boolean scrollToTop, String searchText, int categoryId) {
        if (latLng == null) {
            return;
        }
        // Only a non-null text replaces the search, so a refetch keeps the list narrowed by the
        // previous text.
        if (searchText != null) {
            this.searchText = searchText;
        }
        menusLoading = true;
        if (loader) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("latitude", String.valueOf(latLng.latitude));
        params.put("longitude", String.valueOf(latLng.longitude));
        // With no category the field sends "-1".
        params.put("category_id", String.valueOf(selectedCategoryId));
        // sort_by is only sent when a sort is chosen.
        if (activity.getSelectedKeyValuePair() != null) {
            params.put("sort_by", activity.getSelectedKeyValuePair().getKey());
        }
        ArrayList<String> filters = new ArrayList<>();
        for (MenusResponse.KeyValuePair keyValuePair : activity.getFilterGroupOne()) {
            filters.add(keyValuePair.getKey());
        }
        // Filter keys are joined by commas: ["veg", "offers"] becomes "veg,offers". With none, the
        // joined text has no items.
        params.put("filters", TextUtils.join(",", filters));
        ArrayList<String> cuisines = new ArrayList<>();
        for (FilterCuisine filterCuisine : activity.getCuisineFilters()) {
            // Only cuisines marked selected (1) are sent.
            if (filterCuisine.getSelected() == 1) {
                cuisines.add(filterCuisine.getName());
            }
        }
        params.put("cuisines", TextUtils.join(",", cuisines));
        DeliveryRestClient.getApiService().fetchVendors(params, new Callback<MenusResponse>() {
            @Override
            public void success(MenusResponse menusResponse, Response response) {
                DialogPopup.dismissLoadingDialog();
                // Cleared in both callbacks so isMenusLoading turns false whether the request
                // succeeds or fails.
                menusLoading = false;
                if (menusResponse.getFlag() != null && menusResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    activity.setMenusResponse(menusResponse);
                    showVendors();
                    // The drawer is redrawn so its options and ticks match the new response.
                    if (activity.getMenusFilterFragment() != null) {
                        activity.getMenusFilterFragment().refreshFilters(false);
                    }
                    // scrollToTop is final so the callback can read it.
                    if (scrollToTop) {
                        lvVendors.setSelection(0);
                    }
                    activity.updateDescription();
                } else {
                    DialogPopup.alertPopup(activity, "", menusResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                menusLoading = false;
                DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
            }
        });
    }

    /**
     * The category tiles (on the full list only) and the vendors whose name holds the search text.
     */
    private void showVendors() {
        MenusResponse menusResponse = getMenusResponse();
        List<MenusResponse.Category> categories = new ArrayList<>();
        // Tiles are shown only on the full list; inside a category the grid is empty and hidden.
        if (menusResponse != null && selectedCategoryId < 0) {
            categories.addAll(menusResponse.getCategories());
        }
        categoriesAdapter.setCategories(categories);
        rvCategories.setVisibility(categories.isEmpty() ? View.GONE : View.VISIBLE);

        vendorsShown.clear();
        vendorsAdapter.clear();
        if (menusResponse != null) {
            for (MenusResponse.Vendor vendor : menusResponse.getVendors()) {
                // Case-insensitive substring match: "Pizza Hub" is shown for "pizza" or "hub".
                if (vendor.getName().toLowerCase().contains(searchText.toLowerCase())) {
                    vendorsShown.add(vendor);
                    // Closed vendors stay in the list, with the closed text added after the name.
                    vendorsAdapter.add(vendor.getName() + (vendor.getIsClosed() == 1 ? " (" + getString(R.string.closed) + ")" : ""));
                }
            }
        }
        // The empty message shows when there is no response, no vendors, or no name matches the
        // search.
        tvNoVendors.setVisibility(vendorsShown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void fetchRestaurants(boolean loader, LatLng latLng, boolean scrollToTop, String searchText, int categoryId) {
        fetchVendors(loader, latLng, scrollToTop, searchText, categoryId);
    }

    public void refreshMenus(boolean loader, LatLng latLng, boolean scrollToTop, String searchText, int categoryId) {
        fetchVendors(loader, latLng, scrollToTop, searchText, categoryId);
    }

    public MenusResponse getMenusResponse() {
        return activity.getMenusResponse();
    }

    public MenusResponse.MinOrderPromo getMinOrderPromo() {
        // Null until a restaurants response has been stored.
        return getMenusResponse() == null ? null : getMenusResponse().getMinOrderPromo();
    }

    public boolean isMenusLoading() {
        return menusLoading;
    }

    public boolean isSearchOpened() {
        return searchOpened;
    }

    public void toggleSearch(boolean clearText, boolean showKeyboard) {
        searchOpened = !searchOpened;
        // Closing with clearText empties the search and shows the full list again; closing without
        // it keeps the narrowed list.
        if (!searchOpened && clearText) {
            filterMenuItems("");
        }
    }

    public void filterMenuItems(String text) {
        // Filters the stored response locally; no request is sent.
        searchText = text;
        showVendors();
    }

    public void searchMenus(String text) {
        filterMenuItems(text);
    }

    /**
     * A null category goes back to the full vendor list.
     */
    public void selectCategory(MenusResponse.Category category) {
        activity.setSelectedCategory(category);
        showCategory(category);
    }

    public void showCategory(MenusResponse.Category category) {
        // A null category gives -1, the full list with tiles.
        selectedCategoryId = category == null ? -1 : category.getId();
        // Fetches without a loading dialog and scrolls to the top. The toolbar is set up after the
        // id changes, since shouldHideTitle reads it.
        fetchVendors(false, activity.getCurrentLatLng(), true, null, selectedCategoryId);
        activity.setupToolbarForFragment(this);
    }

    /**
     * Like selectCategory but with a loading dialog, and without setting up the toolbar again.
     */
    public void loadCategory(MenusResponse.Category category) {
        activity.setSelectedCategory(category);
        selectedCategoryId = category == null ? -1 : category.getId();
        fetchVendors(true, activity.getCurrentLatLng(), true, null, selectedCategoryId);
    }

    public boolean canCheckout() {
        MenusResponse.Vendor vendor = activity.getSelectedVendor();
        // Checkout needs a selected vendor that is open and a cart total (first of the summary) at
        // least its minimum: with a minimum of 150 a cart of 120 gives false.
        return vendor != null && vendor.getIsClosed() == 0 && activity.getCartSummary().first >= vendor.getMinimumOrderAmount();
    }

    public boolean shouldHideFab() {
        return selectedCategoryId >= 0;
    }

    public boolean shouldHideTitle() {
        return selectedCategoryId >= 0;
    }

    public void updateCartLayout(boolean cartRefreshed) {
        if (cartRefreshed) {
            activity.getCartSummary();
        }
        // The flag is cleared before fetching so a second call does not fetch again.
        if (filtersChanged) {
            filtersChanged = false;
            fetchVendors(true, activity.getCurrentLatLng(), true, null, selectedCategoryId);
        }
        // Redraws at once from the stored response; a fetch started above redraws again when it
        // returns.
        showVendors();
    }
}
