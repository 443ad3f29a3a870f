/*
 * Lists the add-ons of a meals order, taken from the second category of the products response
 * stored in FreshActivity, with buttons to proceed to checkout and to delete the cart. The add-on
 * list is filled once in onCreateView; the buttons only forward to the host. clearAddonCartItems
 * zeroes each ordered add-on and reports every changed item to the host's cart, and deleteCart
 * does that and then pops this screen off the back stack.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.SubItem;

/**
 * Add-ons of a meals order (the second category of the products response), shown before checkout.
 */
public class MealAddonItemsFragment extends Fragment {

    private FreshActivity activity;
    private SubItemsAdapter addonsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meal_addon_items, container, false);
        activity = (FreshActivity) getActivity();
        // The adapter holds the SubItem objects themselves, so clearAddonCartItems changes their
        // quantities in place.
        addonsAdapter = new SubItemsAdapter(activity, (ListView) rootView.findViewById(R.id.lvAddons));
        rootView.findViewById(R.id.bProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onCheckoutRequested(activity.getAppType(), false);
            }
        });
        rootView.findViewById(R.id.bDeleteCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showDeleteCartDialog();
            }
        });
        if (activity.hasSubCategories()) {
            // Index 1 holds the add-ons; when hasSubCategories is false the list stays empty.
            addonsAdapter.setSubItems(activity.getProductsResponse().getCategories().get(1).getSubItems());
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

    /**
     * Sets every add-on quantity to 0 and updates the cart.
     */
    public void clearAddonCartItems() {
        // Only items with a quantity above 0 are zeroed and reported; for quantities 2, 0, 1 the
        // cart is updated twice.
        for (int i = 0; i < addonsAdapter.getCount(); i++) {
            SubItem subItem = addonsAdapter.getItem(i);
            if (subItem.getQuantity() > 0) {
                subItem.setQuantity(0);
                activity.updateCartAfterItemChange(subItem);
            }
        }
        // One redraw after the loop shows every zeroed row.
        addonsAdapter.notifyDataSetChanged();
    }

    /**
     * The cart is emptied: the add-on list is cleared too and the screen closes.
     */
    public void deleteCart() {
        clearAddonCartItems();
        // Removes the back stack entry named after this class and all entries above it, so this
        // screen must have been added under that name.
        activity.getSupportFragmentManager().popBackStack(MealAddonItemsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
