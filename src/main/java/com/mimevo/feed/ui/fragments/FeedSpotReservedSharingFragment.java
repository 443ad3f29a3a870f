/*
 * Inflates the spot-reserved sharing layout and asks the host activity to set its toolbar for this
 * fragment, both when the view is created and each time it is shown again.
 */
package com.mimevo.feed.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import product.clicklabs.jugnoo.BaseAppCompatActivity;

/**
 * Shown after a feed spot is reserved, to share it. FreshActivity sets its toolbar for it.
 */
public class FeedSpotReservedSharingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host has to be a BaseAppCompatActivity, or the cast that follows throws
        // ClassCastException.
        View rootView = inflater.inflate(R.layout.fragment_feed_spot_reserved_sharing, container, false);
        ((BaseAppCompatActivity) getActivity()).setupToolbarForFragment(this);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unhiding keeps the old view, so without this call the toolbar would stay as the previous
        // screen set it.
        if (!hidden) {
            ((BaseAppCompatActivity) getActivity()).setupToolbarForFragment(this);
        }
    }
}
