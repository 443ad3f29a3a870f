/*
 * Shows the booking address as the activity's current search text and sends a tap on it to the
 * activity's address flow. The fragment re-applies the activity toolbar when it is created and
 * each time it is shown again. The host must be a FreshActivity, or the cast in onCreateView
 * throws.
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
 * Checkout of a pros booking: the address the pro comes to (tap to change it); the activity's
 * request booking button books it.
 */
public class ProsCheckoutFragment extends Fragment {

    private FreshActivity activity;
    private TextView tvDeliveryAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pros_checkout, container, false);
        activity = (FreshActivity) getActivity();
        tvDeliveryAddress = (TextView) rootView.findViewById(R.id.tvDeliveryAddress);
        tvDeliveryAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onDeliveryAddressClicked();
            }
        });
        // Fills the address right away so it is shown before any address-change call comes in.
        onDeliveryAddressChanged();
        activity.setupToolbarForFragment(this);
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
     * Reads the text view set in onCreateView, so this may only be called after the view exists.
     */
    public void onDeliveryAddressChanged() {
        tvDeliveryAddress.setText(activity.getSearchText());
    }
}
