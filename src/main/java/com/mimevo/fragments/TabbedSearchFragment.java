/*
 * Filters the activity's menus response locally with a case-insensitive substring match. It lists
 * matching category names first, then matching vendor names, as plain text rows in one adapter.
 * searchAll is called with each new text and always starts by clearing the rows. onBackPress
 * clears both the activity's search text and the rows. Nothing is requested from the server.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.menus.MenusResponse;

import java.util.ArrayList;

/**
 * Searches everything the delivery home holds: restaurant names of the menus response and the
 * categories' names, listed together.
 */
public class TabbedSearchFragment extends Fragment {

    private FreshActivity activity;
    private ArrayAdapter<String> resultsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabbed_search, container, false);
        activity = (FreshActivity) getActivity();
        resultsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) rootView.findViewById(R.id.lvResults)).setAdapter(resultsAdapter);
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

    public void searchAll(String text) {
        resultsAdapter.clear();
        MenusResponse menusResponse = activity.getMenusResponse();
        // Empty text or a missing menus response leaves an empty list. For example, "piz" matches
        // a category "Pizza" and a vendor "Pizza Corner", listed in that order.
        if (text.length() == 0 || menusResponse == null) {
            return;
        }
        // Each of the two lists may be null and is skipped on its own, so vendors are still
        // searched when there are no categories.
        if (menusResponse.getCategories() != null) {
            for (MenusResponse.Category category : menusResponse.getCategories()) {
                if (category.getCategoryName().toLowerCase().contains(text.toLowerCase())) {
                    resultsAdapter.add(category.getCategoryName());
                }
            }
        }
        if (menusResponse.getVendors() != null) {
            for (MenusResponse.Vendor vendor : menusResponse.getVendors()) {
                if (vendor.getName().toLowerCase().contains(text.toLowerCase())) {
                    resultsAdapter.add(vendor.getName());
                }
            }
        }
    }

    /**
     * Leaving the search drops the typed text and its results.
     */
    public void onBackPress() {
        activity.setSearchText("");
        resultsAdapter.clear();
    }
}
