/*
 * Shows saved Stripe cards in a RecyclerView. Each row displays the formatted card number with a
 * brand icon, and a tap on the delete icon is passed to a callback with that row's position. The
 * card list is held by reference, so the caller owns it and must notify the adapter after changing
 * it.
 */
package product.clicklabs.jugnoo.stripe;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.wallet.WalletCore;

class StripeCardsAdapter extends RecyclerView.Adapter<StripeCardsAdapter.ViewHolder> {

    private ArrayList<StripeCardData> cards;
    private Activity activity;
    /**
     * The callback receives the position of the row whose delete icon was tapped. Removing the
     * card and refreshing the list is left to the callback.
     */
    callback callback;


    public StripeCardsAdapter(Activity activity, ArrayList<StripeCardData> cards,callback callback) {
        this.cards = cards;
        this.activity = activity;
        this.callback=callback;

    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The position is captured when the row is bound. After items are removed, rows must be
        // rebound before the callback can report indexes that match the current list.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               callback.onDeleteCard(position);
            }
        });

        holder.cardText.setText(WalletCore.formatCardNumber(activity,cards.get(position).getCardNumber()));
        // The brand icon goes on the start side of the text. The zeros mean no drawable on the
        // other three sides.
        holder.cardText.setCompoundDrawablesWithIntrinsicBounds(WalletCore.getCardIcon(cards.get(position).getBrand()),0,0,0);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches row views itself.
        View view = inflater.inflate(R.layout.cards_list, parent, false);
        // create ViewHolder

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }


    interface callback {
        void onDeleteCard(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView cardText;
        public ImageView deleteButton;
        public ViewHolder(View itemView) {
            super(itemView);
            cardText =  itemView.findViewById(R.id.tv_card);

            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            RelativeLayout viewForeground = (RelativeLayout) itemView.findViewById(R.id.cards_view_foreground);
        }
    }
}
