/*
 * Lists the bids given to setResults as rows. Each row shows the one vehicle icon, a label
 * numbered by position, and the bid value in the app's currency. Tapping a row passes its BidInfo
 * to onBidInfoReceived, and the row's action button passes it to onBidPlaced with true. The
 * adapter keeps no selection of its own.
 */
package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * The drivers' bids on the rider's request: tapping a bid accepts it, its button declines it.
 */
public class BidsPlacedAdapter extends RecyclerView.Adapter<BidsPlacedAdapter.ViewHolder> {

	private final Activity activity;
	private final Callback callback;
	private ArrayList<BidInfo> bidInfos = new ArrayList<>();
	private VehicleIconSet vehicleIconSet;

	public interface Callback {
		void onBidInfoReceived(BidInfo bidInfo);

		void onBidPlaced(BidInfo bidInfo, boolean countBid);
	}

	public BidsPlacedAdapter(Activity activity, RecyclerView recyclerView, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void setResults(ArrayList<BidInfo> bidInfos, VehicleIconSet vehicleIconSet) {
		// A null list becomes an empty one, so getItemCount and binding never see null, and the
		// whole list is redrawn.
		this.bidInfos = bidInfos == null ? new ArrayList<>() : bidInfos;
		this.vehicleIconSet = vehicleIconSet;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_row, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final BidInfo bidInfo = bidInfos.get(position);
		if (vehicleIconSet != null) {
			holder.icon.setImageResource(vehicleIconSet.getIconInvoice());
		}
		// Labels are 1-based: the bid at position 0 is shown with number 1, and the bid at
		// position 2 with number 3.
		holder.name.setText(activity.getString(R.string.bid_from_driver_format, position + 1));
		// The currency is read from the shared Data.autoData each time a row is bound.
		holder.value.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(), bidInfo.getBidValue()));
		holder.decline.setVisibility(View.VISIBLE);
		holder.decline.setText(R.string.decline);
		// Declining goes through onBidPlaced with countBid true; the bid itself is not removed
		// from this list here.
		holder.decline.setOnClickListener(v -> callback.onBidPlaced(bidInfo, true));
		holder.itemView.setOnClickListener(v -> callback.onBidInfoReceived(bidInfo));
	}

	@Override
	public int getItemCount() {
		return bidInfos.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView name, value;
		Button decline;

		ViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.ivIcon);
			name = itemView.findViewById(R.id.tvName);
			value = itemView.findViewById(R.id.tvValue);
			decline = itemView.findViewById(R.id.bAction);
		}
	}
}
