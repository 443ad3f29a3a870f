/*
 * Shows the name and price of one restaurant item supplied by the host. The host must be a
 * FreshActivity that also implements ItemCallback; the item is read once in onCreateView, so a
 * later change is not shown until the view is created again. With a null item the two text views
 * keep their layout text.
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
import com.mimevo.retrofit.model.menus.Item;

/**
 * Details of the restaurant item the host picked (given through ItemCallback).
 */
public class ItemDetailFragment extends Fragment {

    /**
     * Implemented by the host activity; getItem may return null.
     */
    public interface ItemCallback {
        Item getItem();
    }

    private FreshActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);
        activity = (FreshActivity) getActivity();
        Item item = ((ItemCallback) activity).getItem();
        if (item != null) {
            ((TextView) rootView.findViewById(R.id.tvItemName)).setText(item.getItemName());
            ((TextView) rootView.findViewById(R.id.tvItemPrice)).setText(activity.getString(R.string.rupees_value_format, String.valueOf(item.getPrice())));
        }
        activity.setupToolbarForFragment(this);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onCreateView does not run again when the fragment is re-shown, so the toolbar is set up
        // again here.
        if (!hidden) {
            activity.setupToolbarForFragment(this);
        }
    }
}
