/*
 * Shows every product of the grocery store for the current location as one flat list. onCreateView
 * binds the list to a SubItemsAdapter, sets up the host's toolbar and starts refreshData with a
 * loading dialog. refreshData sends the access token, the grocery client id and the coordinates to
 * the products call. On a complete flag the response is stored in FreshActivity, its item counts
 * are updated and the sub-items of all categories, joined in category order, go to the adapter;
 * any other flag or a network failure shows an alert instead. The host must be a FreshActivity, or
 * the cast in onCreateView throws.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.DeliveryRestClient;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.SubItem;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.utils.DialogPopup;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Grocery home: every product of the grocery store for the current location.
 */
public class GroceryFragment extends Fragment {

    /**
     * Cached in onCreateView and used by refreshData and its callbacks, so refreshData must not
     * run before the view is created.
     */
    private FreshActivity activity;
    private SubItemsAdapter subItemsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grocery, container, false);
        activity = (FreshActivity) getActivity();
        // The adapter owns the list rows; the success callback only ever replaces its sub-items.
        subItemsAdapter = new SubItemsAdapter(activity, (ListView) rootView.findViewById(R.id.lvSubItems));
        activity.setupToolbarForFragment(this);
        // With a null location refreshData returns at once, and the list stays empty until it is
        // called again with a location.
        refreshData(true, activity.getCurrentLatLng());
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden and re-shown fragment does not run onCreateView again, so the toolbar is
        // applied again here each time it becomes visible.
        if (!hidden) {
            activity.setupToolbarForFragment(this);
        }
    }

    public void refreshData(boolean loader, LatLng latLng) {
        if (latLng == null) {
            return;
        }
        // Both callbacks dismiss the loading dialog, whether or not this call showed it.
        if (loader) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        }
        HashMap<String, String> params = new HashMap<>();
        // Without a logged-in user an empty token is sent; the request still goes out.
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("client_id", Config.getGroceryClientId());
        params.put("latitude", String.valueOf(latLng.latitude));
        params.put("longitude", String.valueOf(latLng.longitude));
        DeliveryRestClient.getApiService().fetchProducts(params, new Callback<ProductsResponse>() {
            @Override
            public void success(ProductsResponse productsResponse, Response response) {
                DialogPopup.dismissLoadingDialog();
                // The null check comes first so that a response without a flag falls to the alert
                // branch.
                if (productsResponse.getFlag() != null && productsResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    activity.setProductsResponse(productsResponse);
                    activity.updateItemCounts(null);
                    // Flattens the categories: for example 3 sub-items in the first and 2 in the
                    // second give 5 rows, the first category's 3 on top.
                    ArrayList<SubItem> subItems = new ArrayList<>();
                    for (Category category : productsResponse.getCategories()) {
                        subItems.addAll(category.getSubItems());
                    }
                    subItemsAdapter.setSubItems(subItems);
                } else {
                    DialogPopup.alertPopup(activity, "", productsResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
            }
        });
    }
}
