/*
 * Shows the service types as a horizontal strip of names, black for the selected one and grey
 * otherwise. Selection is stored in each ServiceType's own selected flag. A tap sets the flag on
 * the tapped type only, clears it on all others, redraws, and reports the type to the callback.
 */
package product.clicklabs.jugnoo.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.ServiceType;

/**
 * The ride types (service types) of the selected region as a row of tabs; tapping one selects it.
 */
public class RideTypesAdapter extends RecyclerView.Adapter<RideTypesAdapter.ViewHolder> {

	private ArrayList<ServiceType> serviceTypes;
	private final Typeface typeface;
	private final OnSelectedCallback callback;

	public interface OnSelectedCallback {
		void onRideTypeSelected(ServiceType rideType);
	}

	public RideTypesAdapter(ArrayList<ServiceType> serviceTypes, RecyclerView recyclerView, Typeface typeface, OnSelectedCallback callback) {
		this.serviceTypes = serviceTypes;
		this.typeface = typeface;
		this.callback = callback;
		// The strip is horizontal because the adapter sets its own horizontal LinearLayoutManager
		// on the given list.
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
	}

	public void setList(ArrayList<ServiceType> serviceTypes) {
		// The new list is held as given, so the selection flags already set on its items are what
		// the tabs show.
		this.serviceTypes = serviceTypes;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_row, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final ServiceType serviceType = serviceTypes.get(position);
		holder.name.setText(serviceType.getName());
		if (typeface != null) {
			holder.name.setTypeface(typeface);
		}
		holder.name.setTextColor(serviceType.isSelected() ? Color.BLACK : Color.GRAY);
		holder.itemView.setOnClickListener(v -> {
			for (ServiceType type : serviceTypes) {
				// Types are compared by reference, so exactly one type in the list ends up
				// selected even if two share a name or id.
				type.setSelected(type == serviceType);
			}
			notifyDataSetChanged();
			callback.onRideTypeSelected(serviceType);
		});
	}

	@Override
	public int getItemCount() {
		return serviceTypes == null ? 0 : serviceTypes.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView name;

		ViewHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.tvName);
		}
	}
}
