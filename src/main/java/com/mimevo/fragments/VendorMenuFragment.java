package com.mimevo.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.adapters.DisplayOffersAdapter;
import com.mimevo.adapters.MenusCategoryItemsAdapter;
import com.mimevo.bus.UpdateMainList;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of the selected restaurant, under its offer: every item of the vendor menu response with its quantity in the
 * cart. A tap adds one to the cart (after the other-vendor cart check), a long tap opens the item.
 */
public class VendorMenuFragment extends Fragment {

    private FreshActivity activity;
    private ArrayAdapter<String> itemsAdapter;
    private final List<Item> items = new ArrayList<>();
    /** Adds the tapped item, at once or once the cart of another restaurant was cleared. */
    private final MenusCategoryItemsAdapter.CallbackCheckForAdd addItem = new MenusCategoryItemsAdapter.CallbackCheckForAdd() {
        @Override
        public void checkForAdd(int position, Item item) {
            item.changeQuantity(1);
            activity.getCartSummary();
            onUpdateListEvent(new UpdateMainList(true));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vendor_menu, container, false);
        activity = (FreshActivity) getActivity();

        ListView lvItems = (ListView) rootView.findViewById(R.id.lvItems);
        itemsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvItems.setAdapter(itemsAdapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity.checkVendorCartConflict(position, items.get(position), addItem)) {
                    addItem.checkForAdd(position, items.get(position));
                }
            }
        });
        lvItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                activity.openItemDetails(position, items.get(position));
                return true;
            }
        });

        MenusResponse.Vendor vendor = activity.getSelectedVendor();
        RecyclerView rvOffers = (RecyclerView) rootView.findViewById(R.id.rvOffers);
        if (vendor != null && !TextUtils.isEmpty(vendor.getOfferText())) {
            rvOffers.setLayoutManager(new LinearLayoutManager(activity));
            rvOffers.setAdapter(new DisplayOffersAdapter(activity, false, vendor.getOfferText()));
        } else {
            rvOffers.setVisibility(View.GONE);
        }

        if (vendor != null) {
            // the collapsing header above the menu: picture (a tap opens the restaurant's info), name, rating and delivery time
            if (!TextUtils.isEmpty(vendor.getImage())) {
                Picasso.with(activity).load(vendor.getImage()).placeholder(R.drawable.ic_fresh_item_placeholder).into(activity.backIcon);
            }
            activity.restTitleView.setText(vendor.getName());
            activity.deliveryLabel.setText(String.valueOf(vendor.getRating()));
            // the stars: a half one, then the grey star that the row tints for each whole point
            activity.addSimplePriceRow(activity.headerLayout, null, vendor.getRating(), android.R.drawable.star_on, android.R.drawable.star_off, null, 0);
            activity.itemCountText.setVisibility(activity.bindVendorDeliveryInfo(vendor, activity.itemCountText, R.color.text_color_light, false));
        }

        activity.getBus().register(this);
        activity.populateSortOptions(this);
        activity.setupToolbarForFragment(this);
        onUpdateListEvent(new UpdateMainList(true));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        activity.getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
            onUpdateListEvent(new UpdateMainList(true));
        }
    }

    /**
     * Rebuilds the rows from the vendor menu response (posted again after a sort or a cart clear).
     */
    @Subscribe
    public void onUpdateListEvent(UpdateMainList event) {
        items.clear();
        itemsAdapter.clear();
        if (activity.getVendorMenuResponse() != null) {
            items.addAll(activity.getVendorMenuResponse().getAllItems());
        }
        for (Item item : items) {
            itemsAdapter.add(item.getItemName() + "  " + activity.getString(R.string.rupees_value_format, String.valueOf(item.getPrice()))
                    + (item.getTotalQuantity() > 0 ? "  x" + item.getTotalQuantity() : ""));
        }
    }
}
