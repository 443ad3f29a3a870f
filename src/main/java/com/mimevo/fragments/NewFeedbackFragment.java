/*
 * Inflates the feedback layout and asks the hosting activity, cast to BaseAppCompatActivity, to
 * set its toolbar for this fragment. It does this on creation and again each time the fragment is
 * unhidden.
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
 * Order rating screen of the newer feedback flow. FreshActivity sets its toolbar for it.
 */
public class NewFeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_feedback, container, false);
        ((BaseAppCompatActivity) getActivity()).setupToolbarForFragment(this);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding does nothing; only becoming visible again resets the toolbar for this fragment.
        if (!hidden) {
            ((BaseAppCompatActivity) getActivity()).setupToolbarForFragment(this);
        }
    }
}
