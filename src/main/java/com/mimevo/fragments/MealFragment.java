/*
 * Shows the meals for the current location: the first category of the meals products response,
 * while the second holds the add-ons used by MealAddonItemsFragment. refreshData sends the token,
 * the meals client id and the coordinates to the products call. On a complete flag the response is
 * stored in FreshActivity, item counts are updated and the first category's sub-items fill the
 * list; otherwise an alert is shown. Each time the fragment is shown again the toolbar, counts and
 * rows are refreshed. refreshMeals only forwards to refreshData, and isOfferStripVisible reads the
 * global meals data.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.DeliveryRestClient;
import com.mimevo.retrofit.model.ProductsResponse;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.utils.DialogPopup;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Meals home: the meals (first category of the meals products for the current location); the
 * second category holds the add-ons, picked later in MealAddonItemsFragment.
 */
public class MealFragment extends Fragment {

    /**
     * Set in onCreateView; refreshData and onHiddenChanged rely on it being set first.
     */
    private FreshActivity activity;
    private SubItemsAdapter mealAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meal, container, false);
        activity = (FreshActivity) getActivity();
        mealAdapter = new SubItemsAdapter(activity, (ListView) rootView.findViewById(R.id.lvMeals));
        activity.setupToolbarForFragment(this);
        // A null location makes refreshData return at once, leaving the list empty until it is
        // called again with one.
        refreshData(true, activity.getCurrentLatLng());
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
            // Counts are updated before the redraw so the rows show any quantities changed while
            // this screen was hidden.
            activity.updateItemCounts(null);
            mealAdapter.notifyDataSetChanged();
        }
    }

    public void refreshData(boolean loader, LatLng latLng) {
        if (latLng == null) {
            return;
        }
        if (loader) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        }
        HashMap<String, String> params = new HashMap<>();
        // Without a logged-in user an empty token is sent and the request still goes out.
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("client_id", Config.getMealsClientId());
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
                    // An empty category list gives the adapter null; the add-ons of index 1 are
                    // not listed here.
                    mealAdapter.setSubItems(productsResponse.getCategories().isEmpty() ? null
                            : productsResponse.getCategories().get(0).getSubItems());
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

    /**
     * Same as refreshData with the same arguments.
     */
    public void refreshMeals(boolean loader, LatLng latLng) {
        refreshData(loader, latLng);
    }

    public BaseAdapter getMealAdapter() {
        return mealAdapter;
    }

    public boolean isOfferStripVisible() {
        // True only when the meals data exists and carries an offer strip.
        return Data.getMealsData() != null && Data.getMealsData().getOfferStrip() != null;
    }
}
