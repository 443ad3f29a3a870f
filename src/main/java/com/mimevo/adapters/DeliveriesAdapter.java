/*
 * Lists saved delivery addresses taken from SearchResult entries. For each row, the address name
 * is compared with the localized "home" and "work" strings to pick an icon and a label. The label
 * and the address are then joined into one spannable: a grey first line at 1.15 times the size,
 * followed by the address in black. Contact name and phone fall back to dashes when they are null.
 * Tapping delete passes the bound position to the activity's home fragment, and setResults
 * replaces the list and redraws every row.
 */
package com.mimevo.adapters;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.utils.Fonts;

public class DeliveriesAdapter extends RecyclerView.Adapter<DeliveriesAdapter.ViewHolder> {
    private FreshActivity activity;
    private List<SearchResult> results;

    public void setResults(List<SearchResult> results){
        this.results = results;
        notifyDataSetChanged();
    }

    public DeliveriesAdapter(FreshActivity activity, List<SearchResult> results){
        this.activity = activity;
        this.results = results;
        boolean[] selected = new boolean[results.size()];
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before results arrive.
        return results == null ? 0 : results.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        // The delete listener below captures pos, so it reports the position this row had when it
        // was bound.
        final int pos = viewHolder.getAdapterPosition();

        if (viewHolder instanceof ViewHolder) {
            String addressTypeName = "";
            // The match ignores case, so a name of "HOME" still gets the home icon and the
            // canonical localized label. Any other name is shown as it is.
            if(results.get(pos).getName().equalsIgnoreCase(activity.getString(R.string.home))){
                viewHolder.addressTypeIcon.setImageResource(R.drawable.ic_home);
                addressTypeName = activity.getString(R.string.home);
            }
            else if(results.get(pos).getName().equalsIgnoreCase(activity.getString(R.string.work))){
                viewHolder.addressTypeIcon.setImageResource(R.drawable.ic_work);
                addressTypeName = activity.getString(R.string.work);
            }
            else{
                viewHolder.addressTypeIcon.setImageResource(R.drawable.ic_loc_other);
                addressTypeName = results.get(pos).getName();
            }

            ForegroundColorSpan fcsBlack = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.text_color));
            ForegroundColorSpan fcsGrey = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.text_color_hint));
            RelativeSizeSpan rss = new RelativeSizeSpan(1.15f);
            // A newline is added only when the label is non-empty, so an empty name leaves no
            // blank first line. The grey and size spans then cover zero characters.
            addressTypeName = addressTypeName.length() == 0 ? "" : addressTypeName+"\n";
            SpannableString spannable = new SpannableString(addressTypeName+results.get(pos).getAddress());
            // Example: label "Work\n" is 5 characters and address "12 Main St" is 10. Grey and
            // 1.15x cover 0 to 5, and black covers 5 to 15.
            spannable.setSpan(fcsGrey, 0, addressTypeName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(rss, 0, addressTypeName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The black span starts at the total length minus the address length, which works out
            // to the label length. This lines it up with the end of the grey span.
            spannable.setSpan(fcsBlack, spannable.length() - results.get(pos).getAddress().length()
                    , spannable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.addressText.setText(spannable);

            // Missing contact fields show a run of dashes so the row keeps its shape.
            viewHolder.nameText.setText("Name: "+((results.get(pos).getContactName() == null) ? "-----" : results.get(pos).getContactName()));
            viewHolder.phoneText.setText("Phone: "+((results.get(pos).getContactPhone() == null) ? "----------" : results.get(pos).getContactPhone()));

            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment gets the position captured at bind time, not the holder's
                    // current position.
                    activity.getAnywhereHomeFragment().deleteAddress(pos);
                }
            });

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_delivery, viewGroup, false);
        // The row is forced to full width and content height, whatever the layout XML says.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view, activity);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView addressText, nameText, phoneText;
        public ImageView addressTypeIcon, deleteIcon;

        /**
         * Fonts are applied once when the holder is created, not on every bind.
         */
        public ViewHolder(View itemView, Activity activity) {
            super(itemView);
            addressTypeIcon = (ImageView) itemView.findViewById(R.id.ivDelAddressType);
            deleteIcon = (ImageView) itemView.findViewById(R.id.ivDeleteAddress);
            addressText = (TextView) itemView.findViewById(R.id.tv_delivery_address);
            addressText.setTypeface(Fonts.regular(activity));
            nameText = (TextView) itemView.findViewById(R.id.tv_delivery_name);
            nameText.setTypeface(Fonts.medium(activity));
            phoneText = (TextView) itemView.findViewById(R.id.tv_delivery_phone);
            phoneText.setTypeface(Fonts.medium(activity));
        }
    }

}
