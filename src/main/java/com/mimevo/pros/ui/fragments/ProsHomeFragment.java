/*
 * Shows the current delivery address inside a formatted services caption and re-applies the
 * activity toolbar whenever the fragment is shown. The host must be a FreshActivity, or the cast
 * in onCreateView throws.
 */
package com.mimevo.pros.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;

/**
 * Pros home: the services offered at the current delivery address.
 */
public class ProsHomeFragment extends Fragment {

    private FreshActivity activity;
    private TextView tvProsAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pros_home, container, false);
        activity = (FreshActivity) getActivity();
        tvProsAddress = (TextView) rootView.findViewById(R.id.tvProsAddress);
        activity.setupToolbarForFragment(this);
        // refreshData writes into tvProsAddress, so it runs only after that view is found.
        refreshData(true);
        return rootView;
    }

    /**
     * The fragment is hidden when a screen is opened over it and shown again when that screen is
     * popped. Only the showing resets the toolbar for this screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
        }
    }

    /**
     * Rebuilds the caption from the activity's current search text each call. The loader flag does
     * not change the result.
     */
    public void refreshData(boolean loader) {
        tvProsAddress.setText(activity.getString(R.string.pros_services_at_format, activity.getSearchText()));
    }
}
