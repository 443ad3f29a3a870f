/*
 * Runs a product search each time searchItems is called with new text and lists every matching sub
 * item in one flat list. City and super category ids come from the arguments bundle, defaulting to
 * 0 and -1. Each response is checked against the latest text, so only the newest search is
 * displayed, and found items get their cart counts from the activity before they are shown.
 * clearSearch resets the activity's text and empties the list.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.DeliveryRestClient;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.SubItem;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Searches the products of the city (and of the super category, unless -1) as the top bar text
 * changes; found products are added to the cart like any other.
 */
public class FreshSearchFragment extends Fragment {

    private FreshActivity activity;
    private SubItemsAdapter subItemsAdapter;
    /**
     * Latest text passed to searchItems; callbacks compare against it to drop stale answers.
     */
    private String searchText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fresh_search, container, false);
        activity = (FreshActivity) getActivity();
        subItemsAdapter = new SubItemsAdapter(activity, (ListView) rootView.findViewById(R.id.lvSubItems));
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

    public void searchItems(final String text) {
        // Set before the request so that any response to an earlier text no longer matches.
        searchText = text;
        // Whitespace-only text, e.g. "  ", clears the list without a request.
        if (text.trim().length() == 0) {
            subItemsAdapter.setSubItems(null);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        // The trimmed text is sent, but the staleness check compares the untrimmed text.
        params.put("search_text", text.trim());
        // With no arguments, or no "city_id" key, 0 is sent.
        params.put("city_id", String.valueOf(getArguments() == null ? 0 : getArguments().getInt("city_id")));
        // -1 is sent when arguments or the key are absent, matching FreshFragment's placeholder
        // for no super category.
        params.put("super_category_id", String.valueOf(getArguments() == null ? -1 : getArguments().getInt("super_category_id", -1)));
        DeliveryRestClient.getApiService().searchProducts(params, new Callback<ProductsResponse>() {
            @Override
            public void success(ProductsResponse productsResponse, Response response) {
                // Answers to an older text are dropped; only the latest search is shown.
                if (!text.equals(searchText) || productsResponse.getFlag() == null
                        || productsResponse.getFlag() != ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    return;
                }
                productsResponse.processCategories();
                ArrayList<SubItem> found = new ArrayList<>();
                for (Category category : productsResponse.getCategories()) {
                    found.addAll(category.getSubItems());
                }
                // Counts are applied to the found items before they reach the adapter, so rows
                // show what is already in the cart.
                activity.updateItemCounts(found);
                subItemsAdapter.setSubItems(found);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures are only logged; the list keeps its previous results.
                error.printStackTrace();
            }
        });
    }

    public void clearSearch() {
        // searchItems("") also sets searchText to "", so any response still pending is dropped.
        activity.setSearchText("");
        searchItems("");
    }
}
