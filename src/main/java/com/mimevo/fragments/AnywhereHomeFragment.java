/*
 * Lists the saved search results from Data.userData in a RecyclerView through DeliveriesAdapter.
 * The fragment keeps its own copy of the list, refilled from userData whenever the view is created
 * or unhidden. deleteAddress passes the row to the activity and then removes it from that copy.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.adapters.DeliveriesAdapter;
import com.mimevo.home.FreshActivity;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.SearchResult;

/**
 * "Anywhere" delivery home: the user's saved delivery addresses, each of which can be deleted.
 */
public class AnywhereHomeFragment extends Fragment {

    private FreshActivity activity;
    private DeliveriesAdapter deliveriesAdapter;
    /**
     * Owned by this fragment and handed to the adapter. refreshPage and deleteAddress change it
     * and then pass it to setResults again.
     */
    private final ArrayList<SearchResult> addresses = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_anywhere_home, container, false);
        activity = (FreshActivity) getActivity();

        RecyclerView rvDeliveries = (RecyclerView) rootView.findViewById(R.id.rvDeliveries);
        rvDeliveries.setLayoutManager(new LinearLayoutManager(activity));
        deliveriesAdapter = new DeliveriesAdapter(activity, addresses);
        rvDeliveries.setAdapter(deliveriesAdapter);

        activity.setupToolbarForFragment(this);
        // The adapter exists before refreshPage runs, which refreshPage needs because it calls
        // setResults.
        refreshPage();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
            refreshPage();
        }
    }

    public void refreshPage() {
        // The list is cleared first so rows never double up across refreshes. With no user or no
        // results it stays empty.
        addresses.clear();
        if (Data.userData != null && Data.userData.getSearchResults() != null) {
            addresses.addAll(Data.userData.getSearchResults());
        }
        deliveriesAdapter.setResults(addresses);
    }

    /**
     * Deletes the saved address at this row on the server, and drops the row.
     */
    public void deleteAddress(int position) {
        // position indexes this fragment's list, which matches the adapter's rows because the
        // adapter is always given this same list.
        SearchResult searchResult = addresses.get(position);
        activity.updateHomeWorkAddress(searchResult, false, searchResult.getId(), true, position);
        // The row is removed locally right after updateHomeWorkAddress returns; the list is not
        // reloaded from userData here.
        addresses.remove(position);
        deliveriesAdapter.setResults(addresses);
    }
}
