/*
 * Fills the item name and price from the activity's vendor menu response. It picks the item using
 * the category, subcategory and item positions passed in the arguments. It sets the activity
 * toolbar when the view is created and again whenever the fragment is shown.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.menus.Category;
import com.mimevo.retrofit.model.menus.Item;

/**
 * Customising one item of the vendor menu, found by its category, subcategory and item position
 * (the arguments); the activity's add-to-cart bar is shown below it.
 */
public class MenusItemCustomizeFragment extends Fragment {

    private FreshActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);
        activity = (FreshActivity) getActivity();
        int itemPosition = getArguments().getInt("item_position");
        try {
            Category category = activity.getVendorMenuResponse().getCategories().get(getArguments().getInt("category_position"));
            // When the category has subcategories, the item index counts inside the chosen
            // subcategory; otherwise it counts in the category's own items and
            // subcategory_position is never read. For example, category 1, subcategory 0 and item
            // 2 reads the third item of the first subcategory.
            Item item = category.getSubcategories() != null
                    ? category.getSubcategories().get(getArguments().getInt("subcategory_position")).getItems().get(itemPosition)
                    : category.getItems().get(itemPosition);
            ((TextView) rootView.findViewById(R.id.tvItemName)).setText(item.getItemName());
            ((TextView) rootView.findViewById(R.id.tvItemPrice)).setText(activity.getString(R.string.rupees_value_format, String.valueOf(item.getPrice())));
        } catch (Exception e) {
            // Any failure to find the item, such as a missing response or a position out of range,
            // leaves the labels as inflated; the toolbar is still set up below.
            e.printStackTrace();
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
}
