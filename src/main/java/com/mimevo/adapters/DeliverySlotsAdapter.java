/*
 * Shows delivery slots in a horizontal list, one row per Slot with its day and time. A tick
 * appears only on the slot whose id matches the activity's current slot, and only when there is
 * more than one slot. Inactive slots are dimmed to 30% opacity and disabled. A tap reads the row
 * position from the view tag: an active slot is sent to Callback and then every row is rebound,
 * and an inactive slot shows a toast. Each row's width is worked out from the slot count and the
 * ASSL scale.
 */
package com.mimevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.Slot;
import product.clicklabs.jugnoo.utils.Utils;

import java.util.ArrayList;

import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;

public class DeliverySlotsAdapter extends RecyclerView.Adapter<DeliverySlotsAdapter.ViewHolderSlot> {
    private FreshActivity activity;
    private Callback callback;
    private ArrayList<Slot> slots;

    public DeliverySlotsAdapter(FreshActivity activity, ArrayList<Slot> slots, Callback callback){
        this.activity = activity;
        this.slots = slots;
        this.callback = callback;
    }


    @Override
    public int getItemCount() {
        return slots == null ? 0 : slots.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderSlot holder, int i) {

        try {
            final int pos = i;
            Slot slot = slots.get(i);
            Log.i("position", "position = "+i);

            holder.dayText.setText(slot.getDayName());
            holder.timeText.setText(slot.getTimeText());

            // The getItemCount check hides the tick when only one slot exists, even if it is the
            // current one.
            if(activity.getSlot() != null && activity.getSlot().getSlotId().equals(slot.getSlotId()) && getItemCount() != 1){
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }
            else{
                holder.selectedIcon.setVisibility(View.GONE);
            }

            if(slot.getIsActiveSlot() == 1){
                holder.root.setAlpha(1.0f);
            } else {
                holder.root.setAlpha(0.3f);
            }

            // The last row hides its separator so no divider trails the list.
            if(pos == getItemCount() - 1){
                holder.separator.setVisibility(View.GONE);
            } else{
                holder.separator.setVisibility(View.VISIBLE);
            }

            // Disabling the root stops taps on inactive slots. The handler also checks the flag
            // again before calling back.
            holder.root.setEnabled(slot.getIsActiveSlot() == 1);

            // The position is stored on the view and read back in the handler, rather than
            // captured from the loop variable.
            holder.root.setTag(i);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int pos = (int) v.getTag();
                        if(slots.get(pos).getIsActiveSlot() == 1) {
                            callback.onSlotSelected(pos, slots.get(pos));
                            // Rebinding every row after the callback runs makes each tick get
                            // checked again against activity.getSlot().
                            notifyDataSetChanged();
                        } else {
                            Utils.showToast(activity, activity.getString(R.string.slot_is_disabled));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)holder.root.getLayoutParams();
            layoutParams.width = computeItemWidth();
            holder.root.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int computeItemWidth(){
        // With up to three slots, 680 is split evenly between them. With more, 620 is split by
        // three. Example at scale 1: 2 slots give 340 each, and 5 slots give 206 each. This is
        // only called while binding a row, so the count is at least one.
        int calculateWidth = (int) ((getItemCount() > 3 ? 620.0f : 680.0f)/ (getItemCount() > 3 ? 3 : getItemCount()) * ASSL.getScale());
        // A floor of 160 scaled units stops the rows from getting any narrower.
        int minWidth = (int) (160.0f * ASSL.getScale());
        if(calculateWidth < minWidth){
            return minWidth;
        }
        return calculateWidth;
    }

    @Override
    public ViewHolderSlot onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_fresh_delivery_slot_horizontal, viewGroup, false);
        // Height 95 is set on the layout params before ASSL.scaleView runs on the view.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, 95));
        ASSL.scaleView(view);
        return new ViewHolderSlot(view, activity);
    }

    static class ViewHolderSlot extends RecyclerView.ViewHolder {
        public TextView dayText, timeText;
        public ImageView selectedIcon, separator;
        public RelativeLayout root;

        public ViewHolderSlot(View itemView, Context context) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.relative);
            selectedIcon = (ImageView) itemView.findViewById(R.id.imageViewSelected);
            separator = (ImageView) itemView.findViewById(R.id.imageViewSep);
            dayText = (TextView) itemView.findViewById(R.id.textViewSlotDay);
            dayText.setTypeface(Fonts.medium(context));
            timeText = (TextView) itemView.findViewById(R.id.textViewSlotTime);
            timeText.setTypeface(Fonts.light(context));
        }
    }

    public interface Callback{
        void onSlotSelected(int position, Slot slot);
    }
}
