/*
 * Loads the selected vendor's image into the banner with Picasso. The placeholder is used while
 * loading, on error, and when there is no vendor or image. A tap on the reviews label asks the
 * activity to show the vendor banner with the vendor's rating. The toolbar is set up on creation
 * and whenever the fragment is shown again.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.squareup.picasso.Picasso;

/**
 * Banner image of the selected restaurant, under the collapsing app bar, with the way to its reviews.
 */
public class RestaurantImageFragment extends Fragment {

    private FreshActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restaurant_image, container, false);
        activity = (FreshActivity) getActivity();
        ImageView ivRestaurantImage = (ImageView) rootView.findViewById(R.id.ivRestaurantImage);
        // An empty or null image URL skips Picasso entirely and sets the placeholder directly.
        if (activity.getSelectedVendor() != null && !TextUtils.isEmpty(activity.getSelectedVendor().getImage())) {
            Picasso.with(activity).load(activity.getSelectedVendor().getImage())
                    .placeholder(R.drawable.ic_fresh_item_placeholder)
                    .error(R.drawable.ic_fresh_item_placeholder)
                    .into(ivRestaurantImage);
        } else {
            ivRestaurantImage.setImageResource(R.drawable.ic_fresh_item_placeholder);
        }
        rootView.findViewById(R.id.tvReviews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenusResponse.Vendor vendor = activity.getSelectedVendor();
                // The vendor is read at tap time, not at creation. A missing vendor or rating
                // passes 0; otherwise the rating is passed as a float, so 4.5 stays 4.5f.
                activity.showVendorBanner(false, vendor == null || vendor.getRating() == null ? 0f : vendor.getRating().floatValue());
            }
        });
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
