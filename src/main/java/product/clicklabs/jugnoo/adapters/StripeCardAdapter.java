/*
 * Shows each card's formatted number and brand icon, with a radio mark on the card whose id equals
 * selectedCardId. That id is loaded from the "selected_stripe_card" preference by updateSelection
 * and cleared by resetSelection, each followed by a full redraw. A tap only reports the card and
 * its position to the callback, so the mark moves only when the caller saves the choice and calls
 * updateSelection.
 */
package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.WalletCore;

/**
 * Saved cards as radio rows in the payment choosers; the marked card is the one stored under the
 * "selected_stripe_card" preference.
 */
public class StripeCardAdapter extends RecyclerView.Adapter<StripeCardAdapter.ViewHolder> {

	private ArrayList<StripeCardData> cards;
	private Typeface typeface;
	private OnSelectedCallback callback;
	private Activity activity;
	/**
	 * Null means no card is marked; it stays null until updateSelection is called.
	 */
	private String selectedCardId = null;

	public interface OnSelectedCallback {
		void onCardSelected(StripeCardData stripeCardData, int position);
	}

	public StripeCardAdapter(ArrayList<StripeCardData> cards, RecyclerView recyclerView, Typeface typeface, OnSelectedCallback callback, Activity activity) {
		this.cards = cards;
		this.typeface = typeface;
		this.callback = callback;
		this.activity = activity;
		// The adapter sets a vertical LinearLayoutManager on the list it is given.
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
	}

	/**
	 * Marks the card saved in preferences.
	 */
	public void updateSelection() {
		// Read once here and cached, so a later change to the preference shows only after the next
		// call.
		selectedCardId = Prefs.with(activity).getString("selected_stripe_card", "");
		notifyDataSetChanged();
	}

	public void resetSelection() {
		selectedCardId = null;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_payment_card, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final StripeCardData card = cards.get(position);
		holder.cardText.setText(WalletCore.formatCardNumber(activity, card.getCardNumber()));
		if (typeface != null) {
			holder.cardText.setTypeface(typeface);
		}
		holder.cardIcon.setImageResource(WalletCore.getCardIcon(card.getBrand()));
		// Compared as the card id's equals against selectedCardId, so a card without an id is
		// never marked and a null selectedCardId marks none.
		holder.radio.setImageResource(card.getCardId() != null && card.getCardId().equals(selectedCardId)
				? R.drawable.ic_radio_button_selected : R.drawable.ic_radio_button_normal);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCardSelected(card, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return cards == null ? 0 : cards.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView cardText;
		ImageView cardIcon, radio;

		ViewHolder(View itemView) {
			super(itemView);
			cardText = (TextView) itemView.findViewById(R.id.tvCard);
			cardIcon = (ImageView) itemView.findViewById(R.id.ivCard);
			radio = (ImageView) itemView.findViewById(R.id.ivRadio);
		}
	}
}
