/*
 * Binds each Region to a tab showing its icon, name and ETA. A tab is marked when its region id
 * equals the region selected in the bottom panel's ride-options fragment. A tap asks HomeActivity
 * to select that tab's position, then rebinds every tab so the mark moves.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.models.Region;

/**
 * The vehicle tabs of the ride options (and, with confirmScreen, of the confirm screen): one tab
 * per region with its icon, name and ETA; the selected region's tab is marked and a tap selects
 * that region on the home screen.
 */
public class VehiclesTabAdapter extends RecyclerView.Adapter<VehiclesTabAdapter.ViewHolder> {

	private final HomeActivity activity;
	private ArrayList<Region> regions;
	private final boolean confirmScreen;

	public VehiclesTabAdapter(HomeActivity activity, ArrayList<Region> regions, boolean confirmScreen) {
		this.activity = activity;
		this.regions = regions;
		this.confirmScreen = confirmScreen;
	}

	public void setList(ArrayList<Region> regions) {
		this.regions = regions;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vehicle_tab, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		Region region = regions.get(position);
		holder.name.setText(region.getRegionName());
		// A null ETA shows a dash; any other value fills the eta_min_format string.
		holder.eta.setText(region.getEta() == null ? "-" : activity.getString(R.string.eta_min_format, region.getEta()));
		holder.icon.setImageDrawable(region.getVehicleIcon(activity));
		// The selected state goes on both the icon and the whole row, so selector drawables on
		// either one follow it. The name also switches to the theme color.
		boolean selected = isSelected(region);
		holder.icon.setSelected(selected);
		holder.itemView.setSelected(selected);
		holder.name.setTextColor(activity.getResources().getColor(selected ? R.color.theme_color : R.color.text_color));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument is true only when the adapter is not on the confirm screen.
				// The position used is the one captured when the tab was bound.
				activity.selectRegion(position, !confirmScreen, false);
				// Rebinds every tab, because both the previously selected tab and the new one
				// change appearance.
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Compares region ids rather than Region objects. Any exception along the chain, such as a
	 * missing fragment or no region selected yet, counts as not selected, so no tab is marked.
	 */
	private boolean isSelected(Region region) {
		try {
			return activity.bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId().equals(region.getRegionId());
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public int getItemCount() {
		// A null list shows no tabs.
		return regions == null ? 0 : regions.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView name, eta;

		ViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.imageViewVehicle);
			name = itemView.findViewById(R.id.textViewVehicleName);
			eta = itemView.findViewById(R.id.textViewVehicleEta);
		}
	}
}
