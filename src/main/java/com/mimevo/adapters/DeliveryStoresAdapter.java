/*
 * Lists the vendors that have items in the active cart, so the user can pick one. Each row reads
 * the activity's active cart for that vendor's item count and subtotal. It shows the minimum
 * order, and shows either a delivery charge or "free delivery" depending on whether the subtotal
 * reaches the minimum. A row whose store has isSelected equal to 1 shows an active radio and a
 * solid background. Taps come through ItemListener, go to Callback and are followed by a full
 * rebind so the radio state is read again from every store.
 */
package com.mimevo.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.DeliveryStore;

import java.util.List;

import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;

public class DeliveryStoresAdapter extends RecyclerView.Adapter<DeliveryStoresAdapter.ViewHolderSlot> implements ItemListener{

    private FreshActivity activity;
    private RecyclerView recyclerView;
    private Callback callback;
    private List<DeliveryStore> stores;

    public DeliveryStoresAdapter(FreshActivity activity, List<DeliveryStore> stores, RecyclerView recyclerView, Callback callback){
        this.activity = activity;
        this.stores = stores;
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    @Override
    public void onItemClick(View v, View parentView) {
        // position is NO_POSITION during a layout change, so such a click is ignored.
        final int position = recyclerView.getChildAdapterPosition(parentView);
        // A click during a layout change has no position and must not reach stores.get.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        switch (v.getId()){
            case R.id.llContainer:
                // The callback runs before the rebind so that any change it makes to the stores'
                // selection flags is what gets drawn.
                callback.onStoreSelected(position, stores.get(position));
                notifyDataSetChanged();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return stores == null ? 0 : stores.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderSlot holder, int i) {

        try {
            DeliveryStore deliveryStore = stores.get(i);
            Log.i("position", "position = "+i);

            holder.storeName.setText(deliveryStore.getVendorName());
            // The count is the number of cart entries for this vendor. Exactly one uses the
            // singular string, and zero or more than one use the numbered string.
            int itemCount = activity.getActiveCart().getSubItems(deliveryStore.getVendorId()).size();
            if(itemCount == 1){
                holder.cartItemCount.setText(activity.getString(R.string.one_item_in_cart));
            } else {
                holder.cartItemCount.setText(activity.getString(R.string.number_items_in_cart, String.valueOf(itemCount)));
            }

            double cartValue = activity.getActiveCart().getCartSubtotal(deliveryStore.getVendorId());
            holder.minOrder.setText(activity.getString(R.string.minimum_order_with_value, Utils.getMoneyDecimalFormat().format(deliveryStore.getMinAmount())));

            // A charge is shown only when a minimum exists and the subtotal is below it. Example:
            // minimum 100 with subtotal 80 shows the charge, subtotal 120 shows free delivery, and
            // minimum 0 always shows free delivery.
            if(deliveryStore.getMinAmount() > 0 && cartValue < deliveryStore.getMinAmount()){
                holder.deliveryCharges.setText(activity.getString(R.string.delivery_charges_with_value, Utils.getMoneyDecimalFormat().format(deliveryStore.getDeliveryCharges())));
            } else {
                holder.deliveryCharges.setText(activity.getString(R.string.free_delivery));
            }

            // setBackgroundResource replaces the view's padding with the drawable's own padding.
            // The current padding is saved here and put back after each background swap.
            int paddingBottom = holder.container.getPaddingBottom();
            int paddingTop = holder.container.getPaddingTop();
            int paddingEnd = holder.container.getPaddingEnd();
            int paddingStart = holder.container.getPaddingStart();

            if(deliveryStore.getIsSelected() == 1){
                holder.radio.setImageResource(R.drawable.radio_active);
                holder.radio.setImageResource(R.drawable.radio_active);
                holder.container.setBackgroundResource(R.drawable.bg_white_layer_shadow);
                holder.container.setPaddingRelative(paddingStart,paddingTop,paddingEnd,paddingBottom);
            }
            else{
                holder.radio.setImageResource(R.drawable.radio_deactive);
                holder.container.setBackgroundResource(R.drawable.bg_white_transparent_layer_shadow);
                holder.container.setPaddingRelative(paddingStart,paddingTop,paddingEnd,paddingBottom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public ViewHolderSlot onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_delivery_stores, viewGroup, false);
        return new ViewHolderSlot(view, this);
    }

    static class ViewHolderSlot extends RecyclerView.ViewHolder {
        public TextView storeName, deliveryCharges, cartItemCount, minOrder;
        public LinearLayout container;
        public ImageView radio;

        public ViewHolderSlot(final View itemView, final ItemListener listener) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.llContainer);
            radio = (ImageView) itemView.findViewById(R.id.ivRadio);
            storeName = (TextView) itemView.findViewById(R.id.tvStoreName);
            // The bold style is applied on top of the existing typeface, so its family is kept.
            storeName.setTypeface(storeName.getTypeface(), Typeface.BOLD);
            deliveryCharges = (TextView) itemView.findViewById(R.id.tvDeliveryCharges);
            TextView deliveryTime = (TextView) itemView.findViewById(R.id.tvDeliveryTime);
            cartItemCount = (TextView) itemView.findViewById(R.id.tvCartItem);
            minOrder = (TextView) itemView.findViewById(R.id.tvMinOrder);
            TextView rating = (TextView) itemView.findViewById(R.id.tvRating);
            // The container view is passed as the clicked view, and its id is what onItemClick
            // switches on.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(container, itemView);
                }
            });
        }
    }

    public interface Callback{
        void onStoreSelected(int position, DeliveryStore store);
    }
}
