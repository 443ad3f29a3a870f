/*
 * Backs a list or spinner with the nearby pickup regions' hover entries, one row per entry showing
 * that entry's text. setList swaps in a new list and redraws the rows, and a null list counts as
 * empty.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;

/**
 * The special pickup points of the pickup spinner: each point's text.
 */
public class SpecialPickupItemsAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;

	public SpecialPickupItemsAdapter(Context context, ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos) {
		this.context = context;
		this.hoverInfos = hoverInfos;
	}

	/**
	 * Replaces the reference and redraws. Passing null empties the view, because getCount then
	 * returns 0.
	 */
	public void setList(ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos) {
		this.hoverInfos = hoverInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return hoverInfos == null ? 0 : hoverInfos.size();
	}

	@Override
	public NearbyPickupRegions.HoverInfo getItem(int position) {
		return hoverInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when none is offered for reuse. A recycled row just has its text
		// replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_special_pickup, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textViewSpecialPickup)).setText(getItem(position).getText());
		return convertView;
	}
}
