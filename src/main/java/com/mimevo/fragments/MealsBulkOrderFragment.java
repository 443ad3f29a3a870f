/*
 * Inflates the meals bulk order layout and asks the host to set up its toolbar, on creation and
 * each time the fragment is shown again. It keeps no state, and the host must extend
 * BaseAppCompatActivity for the casts to hold.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import product.clicklabs.jugnoo.BaseAppCompatActivity;

/**
 * Bulk order screen of meals. FreshActivity sets its toolbar for it.
 */
public class MealsBulkOrderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meals_bulk_order, container, false);
        ((BaseAppCompatActivity) getActivity()).setupToolbarForFragment(this);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // getActivity is read on each call, so no activity reference is kept between hiding and
        // showing.
        if (!hidden) {
            ((BaseAppCompatActivity) getActivity()).setupToolbarForFragment(this);
        }
    }
}
