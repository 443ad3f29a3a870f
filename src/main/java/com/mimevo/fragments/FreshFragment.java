/*
 * Fetches the products of one super category for the current location, hands the response to the
 * hosting activity, then fills a category spinner and a list of the chosen category's sub items
 * and shows the delivery store in use. The super category id travels in the arguments bundle as a
 * string, which fetchProducts reads back. The fragment joins the activity's bus in onCreateView
 * and leaves it in onDestroyView, so list-update events arrive only while its view exists. Tapping
 * the store label hides this fragment behind a store picker on the back stack. When the fragment
 * is shown again, onHiddenChanged refreshes the toolbar, counts, rows and store label.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.catride.customer.R;
import com.mimevo.bus.UpdateMainList;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.DeliveryRestClient;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.DeliveryStore;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.SuperCategoriesData;
import com.squareup.otto.Subscribe;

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
 * Products of one fresh super category: they are fetched for the current location, become the
 * activity's products response, and are shown category by category, with the store delivering
 * them (a tap lets the user pick another).
 */
public class FreshFragment extends Fragment {

    private FreshActivity activity;
    /**
     * Held only in memory and set by newInstance; its id is also copied into the arguments, which
     * is what the product request uses.
     */
    private SuperCategoriesData.SuperCategory superCategory;
    /**
     * Null until the spinner reports its first selection, so onUpdateListEvent does nothing before
     * products have loaded.
     */
    private Category currentCategory;
    private SubItemsAdapter subItemsAdapter;
    private Spinner spinnerCategories;
    private TextView tvDeliveryStore;

    private static final String ARG_SUPER_CATEGORY_ID = "super_category_id";

    public static FreshFragment newInstance(SuperCategoriesData.SuperCategory superCategory) {
        FreshFragment fragment = new FreshFragment();
        fragment.superCategory = superCategory;
        Bundle args = new Bundle();
        // A null super category is stored as "-1". The id is kept as a string because
        // fetchProducts passes it straight into the request parameters.
        args.putString(ARG_SUPER_CATEGORY_ID, String.valueOf(superCategory == null ? -1 : superCategory.getSuperCategoryId()));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fresh, container, false);
        // The host must be a FreshActivity, or this cast throws ClassCastException; every later
        // call goes through this field.
        activity = (FreshActivity) getActivity();
        subItemsAdapter = new SubItemsAdapter(activity, (ListView) rootView.findViewById(R.id.lvSubItems));
        spinnerCategories = (Spinner) rootView.findViewById(R.id.spinnerCategories);
        tvDeliveryStore = (TextView) rootView.findViewById(R.id.tvDeliveryStore);
        tvDeliveryStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.add(activity.getFragmentContainer().getId(), new DeliveryStoresFragment(), DeliveryStoresFragment.class.getName());
                ft.addToBackStack(DeliveryStoresFragment.class.getName());
                // Hiding rather than replacing keeps this fragment's view and state; popping the
                // back stack shows it again, which triggers onHiddenChanged.
                ft.hide(FreshFragment.this);
                ft.commit();
            }
        });
        // Balanced by the unregister in onDestroyView, so a recreated view registers once more.
        activity.getBus().register(this);
        activity.populateSortOptions(this);
        activity.setupToolbarForFragment(this);
        // Runs on every view creation, so a recreated view fetches its products again.
        fetchProducts();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        activity.getBus().unregister(this);
        super.onDestroyView();
    }

    /** The rows follow the products response, re-ordered in place by a sort. */
    @Subscribe
    public void onUpdateListEvent(UpdateMainList event) {
        if (currentCategory != null) {
            subItemsAdapter.setSubItems(currentCategory.getSubItems());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
            // Counts are refreshed before notifyDataSetChanged so the redrawn rows show current
            // quantities.
            activity.updateItemCounts(null);
            subItemsAdapter.notifyDataSetChanged();
            showDeliveryStore();
        }
    }

    /**
     * The store that delivers the cart: the one picked before, else the one the server marks.
     */
    private void showDeliveryStore() {
        // Stores are read from the activity's response, so this shows nothing until fetchProducts
        // has stored one.
        List<DeliveryStore> stores = activity.getProductsResponse() == null ? null : activity.getProductsResponse().getDeliveryStores();
        if (stores == null || stores.isEmpty()) {
            tvDeliveryStore.setVisibility(View.GONE);
            return;
        }
        // A store is chosen only when none is set yet: the last one with isSelected == 1, else the
        // first. For example, stores A(0), B(1), C(1) pick C, and A(0), B(0) pick A.
        if (activity.getDeliveryStore() == null) {
            DeliveryStore store = stores.get(0);
            for (DeliveryStore deliveryStore : stores) {
                if (deliveryStore.getIsSelected() == 1) {
                    store = deliveryStore;
                }
            }
            activity.setSelectedVendor(store.getVendorId(), store);
        }
        tvDeliveryStore.setVisibility(View.VISIBLE);
        tvDeliveryStore.setText(activity.getString(R.string.delivered_by_format, activity.getDeliveryStore().getVendorName()));
    }

    private void fetchProducts() {
        DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
        HashMap<String, String> params = new HashMap<>();
        // With no user data, an empty token is sent instead of failing.
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("super_category_id", getArguments().getString(ARG_SUPER_CATEGORY_ID));
        // Coordinates are sent only when known; otherwise the request carries only the token and
        // super category id.
        if (activity.getCurrentLatLng() != null) {
            params.put("latitude", String.valueOf(activity.getCurrentLatLng().latitude));
            params.put("longitude", String.valueOf(activity.getCurrentLatLng().longitude));
        }
        DeliveryRestClient.getApiService().fetchProducts(params, new Callback<ProductsResponse>() {
            @Override
            public void success(ProductsResponse productsResponse, Response response) {
                DialogPopup.dismissLoadingDialog();
                // The null check comes first because the flag is compared against an int, and
                // unboxing a null would throw.
                if (productsResponse.getFlag() != null && productsResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    // Stored on the activity before showDeliveryStore runs, because that method
                    // reads the stores from the activity's response.
                    activity.setProductsResponse(productsResponse);
                    activity.updateItemCounts(null);
                    showCategories(productsResponse);
                    showDeliveryStore();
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

    private void showCategories(final ProductsResponse productsResponse) {
        ArrayList<String> names = new ArrayList<>();
        for (Category category : productsResponse.getCategories()) {
            names.add(category.getName());
        }
        // Spinner positions equal indices in getCategories(), which onItemSelected relies on.
        spinnerCategories.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, names));
        // A Spinner reports its initial selection once laid out, so the first category's rows
        // appear without a tap.
        spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the response captured for this listener; a later fetch installs a new
                // listener with its own response.
                currentCategory = productsResponse.getCategories().get(position);
                subItemsAdapter.setSubItems(currentCategory.getSubItems());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public SuperCategoriesData.SuperCategory getSuperCategory() {
        return superCategory;
    }

    public Category getCurrentCategory() {
        return currentCategory;
    }
}
