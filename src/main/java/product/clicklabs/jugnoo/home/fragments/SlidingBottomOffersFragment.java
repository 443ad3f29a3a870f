/*
 * Lists the auto-product coupons from Data.userData in a RecyclerView. The current selection lives
 * in the bottom panel's RequestRideOptionsFragment, so each bound row asks that fragment whether
 * its coupon is selected, and a tap changes the selection there. refreshOffers fills the list and
 * updateOffersView redraws it; callers need both, in that order.
 */
package product.clicklabs.jugnoo.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.HomeActivity;

/**
 * The offers page of the bottom panel: the user's ride coupons; tapping one selects it for the
 * ride (or clears it when it is the selected one), and the selected one is marked.
 */
public class SlidingBottomOffersFragment extends Fragment {

	private HomeActivity homeActivity;
	private TextView noOffersText;
	/**
	 * Cleared and refilled in place, so the adapter keeps reading the same list.
	 */
	private final ArrayList<PromoCoupon> coupons = new ArrayList<>();
	private OffersAdapter offersAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sliding_bottom_offers, container, false);
		// Set here, so refreshOffers before onCreateView leaves the list empty.
		homeActivity = (HomeActivity) getActivity();
		noOffersText = rootView.findViewById(R.id.textViewNoOffers);
		RecyclerView offersList = rootView.findViewById(R.id.recyclerViewOffers);
		offersList.setLayoutManager(new LinearLayoutManager(homeActivity));
		offersAdapter = new OffersAdapter();
		offersList.setAdapter(offersAdapter);
		refreshOffers();
		updateOffersView();
		return rootView;
	}

	/** The coupons again from the user's data. */
	public void refreshOffers() {
		coupons.clear();
		if (Data.userData != null && homeActivity != null) {
			// false is passed through to getCoupons unchanged.
			coupons.addAll(Data.userData.getCoupons(ProductType.AUTO, homeActivity, false));
		}
	}

	public void updateOffersView() {
		// Skipped before the view exists; offersAdapter is created alongside noOffersText, so it
		// is non-null past this check.
		if (noOffersText == null) {
			return;
		}
		// The empty message appears only when the user has no coupons.
		noOffersText.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
		offersAdapter.notifyDataSetChanged();
	}

	private RequestRideOptionsFragment getRideOptions() {
		// Goes through HomeActivity's bottom panel, so rows work only while that fragment is
		// available.
		return homeActivity.bottomPanel.getRequestRideOptionsFragment();
	}

	private class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_offer, parent, false));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			final PromoCoupon coupon = coupons.get(position);
			holder.title.setText(coupon.getTitle());
			// Coupons are matched by id, not by object, so a refreshed list still marks the chosen
			// coupon.
			boolean selected = getRideOptions().getSelectedCoupon() != null && getRideOptions().getSelectedCoupon().getId() == coupon.getId();
			holder.radio.setImageResource(selected ? R.drawable.radio_selected : R.drawable.radio_unselected);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected coupon clears the choice with -1; any other coupon is
					// selected by its position in this list.
					if (getRideOptions().getSelectedCoupon() != null && getRideOptions().getSelectedCoupon().getId() == coupon.getId()) {
						getRideOptions().selectCoupon(-1, false);
					} else {
						getRideOptions().selectCoupon(position, false);
					}
					// Rebinding every row moves the radio mark from the old choice to the new one.
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return coupons.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			final TextView title;
			final android.widget.ImageView radio;

			ViewHolder(View itemView) {
				super(itemView);
				title = itemView.findViewById(R.id.textViewOfferTitle);
				radio = itemView.findViewById(R.id.imageViewOfferRadio);
			}
		}
	}
}
