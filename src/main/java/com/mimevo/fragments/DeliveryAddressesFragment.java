/*
 * Shows the saved search results as two-line rows, filtered by the text in the activity's top bar
 * address field. A watcher on that field, added when the view is created and removed when it is
 * destroyed, reruns showAddresses on every change. Tapping a row makes it the delivery address,
 * pops this screen and reopens the screen for the current app type. The add button stacks
 * AddToAddressBookFragment over this one and hides it, and handleBackPressed lets the host clear
 * the filter before leaving.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.SearchResult;

/**
 * Saved addresses to deliver to, filtered by the top bar's address field. Picking one makes it the
 * delivery address and reloads the listing; the button saves the current address to the book.
 */
public class DeliveryAddressesFragment extends Fragment {

    private FreshActivity activity;
    private ArrayAdapter<String> addressesAdapter;
    /**
     * Runs in parallel with the adapter's strings: index i in both is the same address, and the
     * click handler relies on that.
     */
    private final List<SearchResult> addressesShown = new ArrayList<>();

    /**
     * Kept in a field so the same instance can be removed in onDestroyView. The search field it
     * watches belongs to the activity's top bar, not to this fragment.
     */
    private final TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filters on every edit, using the trimmed text.
            showAddresses(s.toString().trim());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_delivery_addresses, container, false);
        activity = (FreshActivity) getActivity();

        ListView lvAddresses = (ListView) rootView.findViewById(R.id.lvAddresses);
        // Starts empty. showAddresses fills it and addressesShown together.
        addressesAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvAddresses.setAdapter(addressesAdapter);
        lvAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into addressesShown because both lists are filled in the
                // same loop.
                SearchResult searchResult = addressesShown.get(position);
                activity.updateDeliveryAddress(searchResult.getLatLng(), searchResult.getAddress(), searchResult);
                activity.getSupportFragmentManager().popBackStack();
                activity.openScreenForType(activity.getAppType());
            }
        });
        rootView.findViewById(R.id.bAddAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // Using add plus hide instead of replace keeps this fragment's view and watcher
                // alive. When the book screen is popped, onHiddenChanged filters the list again.
                ft.add(activity.getFragmentContainer().getId(), new AddToAddressBookFragment(), AddToAddressBookFragment.class.getName());
                ft.addToBackStack(AddToAddressBookFragment.class.getName());
                ft.hide(DeliveryAddressesFragment.this);
                ft.commit();
            }
        });

        // The field is cleared before the watcher is attached, so this setText does not trigger an
        // extra showAddresses.
        activity.getTopBar().addressSearchField.setText("");    // the list opens unfiltered, so its field too
        activity.getTopBar().addressSearchField.addTextChangedListener(addressWatcher);
        showAddresses("");
        activity.setupToolbarForFragment(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed here, otherwise later edits in the top bar would keep calling
        // showAddresses on this fragment's adapter after its view is gone.
        activity.getTopBar().addressSearchField.removeTextChangedListener(addressWatcher);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
            // Rebuilds from the current userData, so any change made while hidden shows up,
            // filtered by whatever the field holds now.
            showAddresses(activity.getTopBar().addressSearchField.getText().toString().trim());
        }
    }

    /**
     * Matching is a case-insensitive substring test on name, a space and address. For example,
     * "ho" matches a name "Home" and an address "12 Hope St" alike, and an empty text matches
     * every entry.
     */
    private void showAddresses(String text) {
        addressesShown.clear();
        addressesAdapter.clear();
        if (Data.userData != null && Data.userData.getSearchResults() != null) {
            for (SearchResult searchResult : Data.userData.getSearchResults()) {
                if ((searchResult.getName() + " " + searchResult.getAddress()).toLowerCase().contains(text.toLowerCase())) {
                    addressesShown.add(searchResult);
                    addressesAdapter.add(searchResult.getName() + "\n" + searchResult.getAddress());
                }
            }
        }
    }

    /**
     * A typed search text is cleared first; only an empty field lets the back press close the list.
     */
    public boolean handleBackPressed() {
        // Returning true tells the caller the press was used here. Clearing the field fires the
        // watcher, which shows the full list again.
        if (activity.getTopBar().addressSearchField.getText().length() > 0) {
            activity.getTopBar().addressSearchField.setText("");
            return true;
        }
        return false;
    }
}
