/*
 * Binds each rental station to a reused home row, with the name in one text view and the address
 * in the other. A row click builds a SearchResult from the station's name, address and coordinates
 * and passes it to the handler given at construction.
 */
package product.clicklabs.jugnoo.rentals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.models.Region;

/**
 * The bike rental's drop-off stations; tapping one hands it to the activity as a search result.
 */
public class RentalStationAdapter extends RecyclerView.Adapter<RentalStationAdapter.ViewHolder> {

	private final RentalStationAdapterOnClickHandler handler;
	/**
	 * Kept by reference, not copied, so changes to the caller's list show up only after the
	 * adapter is notified.
	 */
	private final List<Region.Stations> stations;

	public interface RentalStationAdapterOnClickHandler {
		void onRentalStationClick(SearchResult placedData);
	}

	public RentalStationAdapter(RentalStationAdapterOnClickHandler handler, List<Region.Stations> stations) {
		this.handler = handler;
		this.stations = stations;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_row, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Region.Stations station = stations.get(position);
		holder.name.setText(station.getName());
		holder.address.setText(station.getAddress());
		// The listener captures the station bound at this position, and each bind sets a new
		// listener, so a recycled holder never reports an older station. The third argument is
		// passed as an empty string.
		holder.itemView.setOnClickListener(v -> handler.onRentalStationClick(new SearchResult(station.getName(),
				station.getAddress(), "", station.getLatitude(), station.getLongitude())));
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be built before the stations arrive, and
		// onBindViewHolder is not called while the list is null.
		return stations == null ? 0 : stations.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView name, address;

		ViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.tvName);
			address = itemView.findViewById(R.id.tvValue);
		}
	}
}
