/*
 * Runs one search screen in two modes, chosen by the vendor_menu_search argument: a local,
 * case-insensitive filter over every item of the activity's vendor menu response, or a server
 * search for vendors near the activity's current location. searchMenus is the single entry point.
 * It clears vendorsFound, itemsFound and the adapter, then refills a list and the adapter in the
 * same loop, so a row position indexes the matching list. Taps read those lists by position, so a
 * list and the adapter must always change together.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.adapters.MenusCategoryItemsAdapter;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.DeliveryRestClient;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Restaurant search near the delivery location (a tap opens the restaurant), or, opened from a
 * restaurant ("vendor_menu_search"), the dishes of its menu (a tap adds one to the cart).
 */
public class MenusSearchFragment extends Fragment {

    private FreshActivity activity;
    private ArrayAdapter<String> resultsAdapter;
    /**
     * Filled only by the vendor search, row for row with the adapter; itemsFound plays the same
     * part in item mode.
     */
    private final List<MenusResponse.Vendor> vendorsFound = new ArrayList<>();
    private final List<Item> itemsFound = new ArrayList<>();
    private boolean vendorMenuSearch;
    /**
     * Text of the latest search. It is checked against late server answers, and it is searched
     * again after an item is added so the rows show the new quantities.
     */
    private String searchText = "";
    /** Adds the tapped item, at once or once the cart of another restaurant was cleared. */
    private final MenusCategoryItemsAdapter.CallbackCheckForAdd addItem = new MenusCategoryItemsAdapter.CallbackCheckForAdd() {
        @Override
        public void checkForAdd(int position, Item item) {
            // Adds one to the item, refreshes the cart summary, and reruns the same search so the
            // tapped row shows its new count, for example "x2".
            item.changeQuantity(1);
            activity.getCartSummary();
            searchMenus(searchText);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menus_search, container, false);
        activity = (FreshActivity) getActivity();
        // Missing arguments mean the vendor search mode.
        vendorMenuSearch = getArguments() != null && getArguments().getBoolean("vendor_menu_search", false);
        ListView lvResults = (ListView) rootView.findViewById(R.id.lvResults);
        resultsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvResults.setAdapter(resultsAdapter);
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (vendorMenuSearch) {
                    Item item = itemsFound.get(position);
                    // When the check returns true the item is added here at once; otherwise the
                    // add is left to the activity, which has been handed addItem.
                    if (activity.checkVendorCartConflict(position, item, addItem)) {
                        addItem.checkForAdd(position, item);
                    }
                } else {
                    // The row position matches vendorsFound because both were filled in the same
                    // loop.
                    activity.launchVendorSearch(vendorsFound.get(position).getRestaurantId(), false, null, activity.getCurrentLatLng(), 0, null);
                }
            }
        });
        // A search_text argument starts a search at once; without it the list stays empty until
        // searchMenus is called.
        if (getArguments() != null && getArguments().getString("search_text") != null) {
            searchMenus(getArguments().getString("search_text"));
        }
        activity.setupToolbarForFragment(this);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
        }
    }

    public void searchMenus(final String text) {
        searchText = text;
        vendorsFound.clear();
        itemsFound.clear();
        resultsAdapter.clear();
        // Empty text only clears the results and sends no request, which is how clearSearch
        // empties the screen.
        if (text.length() == 0) {
            return;
        }
        if (vendorMenuSearch) {
            if (activity.getVendorMenuResponse() != null) {
                for (Item item : activity.getVendorMenuResponse().getAllItems()) {
                    if (item.getItemName().toLowerCase().contains(text.toLowerCase())) {
                        itemsFound.add(item);
                        resultsAdapter.add(item.getItemName() + "  " + getString(R.string.rupees_value_format, String.valueOf(item.getPrice()))
                                + (item.getTotalQuantity() > 0 ? "  x" + item.getTotalQuantity() : ""));
                    }
                }
            }
            return;
        }
        // Without a location no vendor request is sent, and the list stays empty.
        if (activity.getCurrentLatLng() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // With no user data, an empty token is sent.
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("search_text", text);
        params.put("latitude", String.valueOf(activity.getCurrentLatLng().latitude));
        params.put("longitude", String.valueOf(activity.getCurrentLatLng().longitude));
        DeliveryRestClient.getApiService().searchVendors(params, new Callback<MenusResponse>() {
            @Override
            public void success(MenusResponse menusResponse, Response response) {
                // Answers to an older text are dropped; only the latest search is shown.
                if (!text.equals(searchText) || menusResponse.getFlag() == null
                        || menusResponse.getFlag() != ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    return;
                }
                for (MenusResponse.Vendor vendor : menusResponse.getVendors()) {
                    vendorsFound.add(vendor);
                    resultsAdapter.add(vendor.getName());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                // The toast shows only when the latest search fails, so a failing stale request
                // stays silent.
                if (text.equals(searchText)) {
                    Utils.showToast(activity, activity.getString(R.string.connection_lost_please_try_again));
                }
            }
        });
    }

    public void clearSearch() {
        activity.setSearchText("");
        searchMenus("");
    }
}
