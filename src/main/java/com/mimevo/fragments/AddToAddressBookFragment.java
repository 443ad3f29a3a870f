/*
 * A form with a label field and an address field, the address prefilled from the activity's search
 * text. Any edit to either field sets hasUnsavedChanges. Save checks that both fields are
 * non-blank and that the activity has a current location. It then clears the flag, passes a new
 * SearchResult built from the trimmed texts and that location to updateHomeWorkAddress, and pops
 * this screen.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.mimevo.home.FreshActivity;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Saves the current delivery address to the address book under a label (home, work or any name).
 * Edits not yet saved are flagged so that back asks before leaving.
 */
public class AddToAddressBookFragment extends Fragment {

    /**
     * Public so code outside this class can read it. It starts false and goes back to false only
     * after a save that passes validation.
     */
    public boolean hasUnsavedChanges;

    private FreshActivity activity;
    private EditText etLabel, etAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_to_address_book, container, false);
        activity = (FreshActivity) getActivity();

        etLabel = (EditText) rootView.findViewById(R.id.etLabel);
        etAddress = (EditText) rootView.findViewById(R.id.etAddress);
        // The prefill is set before the watcher is attached, so it does not count as an unsaved
        // change.
        etAddress.setText(activity.getSearchText());
        TextWatcher changeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change at all marks the form dirty, even one that restores the original
                // text.
                hasUnsavedChanges = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        etLabel.addTextChangedListener(changeWatcher);
        etAddress.addTextChangedListener(changeWatcher);

        rootView.findViewById(R.id.bSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng latLng = activity.getCurrentLatLng();
                // Fields holding only whitespace count as empty. Without a current LatLng the
                // entry would have no coordinates, so saving is refused in that case too.
                if (TextUtils.isEmpty(etLabel.getText().toString().trim()) || TextUtils.isEmpty(etAddress.getText().toString().trim())
                        || latLng == null) {
                    Utils.showToast(activity, getString(R.string.fill_label_and_address));
                    return;
                }
                // The flag is cleared before the save call and the pop, so nothing sees the
                // closing form as dirty.
                hasUnsavedChanges = false;
                // The arguments after the SearchResult are false, 0, false and -1.
                // AnywhereHomeFragment.deleteAddress passes the row's id, true and its position
                // instead.
                activity.updateHomeWorkAddress(new SearchResult(etLabel.getText().toString().trim(), etAddress.getText().toString().trim(),
                        "", latLng.latitude, latLng.longitude), false, 0, false, -1);
                activity.getSupportFragmentManager().popBackStack();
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
