/*
 * Lists the delivery stores from the activity's products response, or none when that response or
 * its store list is missing. When the adapter reports a pick, the picked store is flagged selected
 * and all others unselected. The activity then gets its vendor id and the store, the cart is
 * updated with no specific item, and the screen is popped.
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
import com.mimevo.adapters.DeliveryStoresAdapter;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.DeliveryStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the store that delivers the cart, from the delivery stores of the products
 * response; the picked store becomes the activity's vendor and the screen closes.
 */
public class DeliveryStoresFragment extends Fragment {

    private FreshActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_delivery_stores, container, false);
        activity = (FreshActivity) getActivity();

        // Declared final so the adapter callback can flag selection on the same store objects the
        // adapter shows. The empty fallback keeps the adapter from receiving null.
        final List<DeliveryStore> stores = activity.getProductsResponse() == null || activity.getProductsResponse().getDeliveryStores() == null
                ? new ArrayList<DeliveryStore>() : activity.getProductsResponse().getDeliveryStores();
        RecyclerView rvDeliveryStores = (RecyclerView) rootView.findViewById(R.id.rvDeliveryStores);
        rvDeliveryStores.setLayoutManager(new LinearLayoutManager(activity));
        rvDeliveryStores.setAdapter(new DeliveryStoresAdapter(activity, stores, rvDeliveryStores, new DeliveryStoresAdapter.Callback() {
            @Override
            public void onStoreSelected(int position, DeliveryStore store) {
                for (DeliveryStore deliveryStore : stores) {
                    // Selection is by identity (==), so only the instance the adapter passed back
                    // gets 1 and every other store gets 0.
                    deliveryStore.setIsSelected(deliveryStore == store ? 1 : 0);
                }
                activity.setSelectedVendor(store.getVendorId(), store);
                // null is passed because no single item changed here, only the vendor.
                activity.updateCartAfterItemChange(null);
                activity.getSupportFragmentManager().popBackStack();
            }
        }));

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
}
