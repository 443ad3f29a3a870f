/*
 * Shows the activity's selected vendor: its name, the delivery time text bound by the activity,
 * and its contact numbers. A tap on the numbers opens the activity's call dialog. With no selected
 * vendor, the layout stays as inflated and only the toolbar is set up, both on creation and when
 * the fragment is shown again.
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
import com.mimevo.retrofit.model.menus.MenusResponse;

/**
 * Information of the selected restaurant: name, delivery time and contact numbers; the numbers
 * open the activity's call dialog.
 */
public class MerchantInfoFragment extends Fragment {

    private FreshActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_merchant_info, container, false);
        activity = (FreshActivity) getActivity();
        MenusResponse.Vendor vendor = activity.getSelectedVendor();
        // Every field and the click listener depend on the vendor, so a null vendor leaves the
        // contact text without a tap action.
        if (vendor != null) {
            ((TextView) rootView.findViewById(R.id.tvVendorName)).setText(vendor.getName());
            activity.bindDeliveryTimeText(vendor, (TextView) rootView.findViewById(R.id.tvDeliveryTime), R.color.text_color, false);
            TextView tvContact = (TextView) rootView.findViewById(R.id.tvContact);
            tvContact.setText(vendor.getContactNumbers());
            tvContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showCallDialog();
                }
            });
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
