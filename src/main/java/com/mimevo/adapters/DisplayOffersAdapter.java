/*
 * Shows the terms of a single offer in a one-row list. The HTML string given to the constructor is
 * converted with Html.fromHtml and trimmed with Utils.trimHtml. The compact mode, fixed at
 * construction, hides the title and arrow and leaves only the terms and the divider visible.
 */
package com.mimevo.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;

import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Utils;

public class DisplayOffersAdapter extends RecyclerView.Adapter<DisplayOffersAdapter.ViewHolderReviewImage> {

    private boolean isCompact;
    private String html;

    public DisplayOffersAdapter(FreshActivity activity, boolean isCompact, String html) {
        this.isCompact = isCompact;
        this.html = html;
    }


    @Override
    public int getItemCount() {
        // There is always exactly one row, whatever the HTML holds.
        return 1;
    }


    @Override
    public void onBindViewHolder(final ViewHolderReviewImage holder, final int i) {
        try {
            // If the HTML cannot be turned into text, the exception is printed and the terms view
            // keeps its inflated text.
            holder.termsText.setText(Utils.trimHtml(Html.fromHtml(html)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolderReviewImage onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vendor_menu_offer_heading, viewGroup, false);
        // Both dimensions wrap content before ASSL scaling is applied to the inflated view.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        ASSL.scaleView(view);
        return new ViewHolderReviewImage(view);
    }

    /**
     * The holder is an inner class so it can read the adapter's isCompact flag when it is created.
     */
    class ViewHolderReviewImage extends RecyclerView.ViewHolder {
        public TextView titleText, termsText;
        public ImageButton arrowButton;
        public View divider;

        public ViewHolderReviewImage(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_offer_title);
            termsText = (TextView) itemView.findViewById(R.id.tv_terms_and_conditions);
            arrowButton = (ImageButton) itemView.findViewById(R.id.ib_arrow);
            divider = itemView.findViewById(R.id.divider);
            // Both branches show the terms and the divider. Only compact mode also hides the title
            // and the arrow.
            if(isCompact) {
                titleText.setVisibility(View.GONE);
                arrowButton.setVisibility(View.GONE);
                termsText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                termsText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
}
