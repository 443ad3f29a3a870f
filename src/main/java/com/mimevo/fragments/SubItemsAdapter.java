/*
 * Binds a list of sub items to the given ListView in its constructor. It keeps its own list, so
 * clearing or refilling it in setSubItems never touches the caller's list. Taps and long taps both
 * go through changeQuantity, which edits the sub item's quantity in place and then has the
 * activity update the cart. The cart therefore sees the same object the row shows.
 */
package com.mimevo.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.SubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of fresh / grocery / meal sub items with their quantity in the cart, shared by the fresh
 * fragments of this package. A tap adds one, a long tap removes one, and the activity updates the
 * cart and the checkout bar.
 */
class SubItemsAdapter extends BaseAdapter {

    private final FreshActivity activity;
    private final List<SubItem> subItems = new ArrayList<>();

    SubItemsAdapter(FreshActivity activity, ListView listView) {
        this.activity = activity;
        listView.setAdapter(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeQuantity(subItems.get(position), 1);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                SubItem subItem = subItems.get(position);
                // A long tap removes one only when the quantity is above zero and the activity
                // allows it. Returning true consumes the long press, so it is not also handled as
                // a normal tap.
                if (subItem.getQuantity() > 0 && activity.isItemRemovable(-1, subItem)) {
                    changeQuantity(subItem, -1);
                }
                return true;
            }
        });
    }

    private void changeQuantity(SubItem subItem, int change) {
        // Increases stop when the activity refuses the cart or the quantity already equals the
        // stock; with stock 3 and quantity 3, a tap does nothing. Decreases skip this check and
        // rely on the long-tap guard.
        if (change > 0 && (!activity.canProceedWithCart() || subItem.getQuantity() >= subItem.getStock())) {
            return;
        }
        subItem.setQuantity(subItem.getQuantity() + change);
        activity.updateCartAfterItemChange(subItem);
        notifyDataSetChanged();
    }

    void setSubItems(List<SubItem> subItems) {
        this.subItems.clear();
        // A null list just empties the adapter.
        if (subItems != null) {
            this.subItems.addAll(subItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subItems.size();
    }

    @Override
    public SubItem getItem(int position) {
        return subItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return subItems.get(position).getSubItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a given convertView is reused and only its text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        SubItem subItem = subItems.get(position);
        ((TextView) convertView).setText(subItem.getSubItemName() + "  "
                + activity.getString(R.string.rupees_value_format, String.valueOf(subItem.getPrice()))
                + (subItem.getQuantity() > 0 ? "  x" + subItem.getQuantity() : ""));
        return convertView;
    }
}
