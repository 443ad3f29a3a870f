/*
 * Draws the corporates as name rows with a radio icon, marking the one whose user id equals the
 * "selected_corporate_id" preference, but only while showSelection is on. updateSelection and
 * resetSelection switch that flag and redraw. A tap stores the corporate's user id in the
 * preference, turns the flag on, redraws every row, and then tells the callback.
 */
package product.clicklabs.jugnoo.adapters;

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

import product.clicklabs.jugnoo.retrofit.model.Corporate;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The user's corporates as radio rows under the corporate payment mode; the chosen one is kept
 * under the "selected_corporate_id" preference.
 */
public class CorporatesAdapter extends RecyclerView.Adapter<CorporatesAdapter.ViewHolder> {

	private ArrayList<Corporate> corporates;
	private Typeface typeface;
	private OnSelectedCallback callback;
	/**
	 * While false, no row is marked even if a corporate id is saved, so the preference can stay
	 * stored without any row looking chosen.
	 */
	private boolean showSelection = false;

	public interface OnSelectedCallback {
		void onCorporateSelected(Corporate corporate);
	}

	public CorporatesAdapter(ArrayList<Corporate> corporates, RecyclerView recyclerView, Typeface typeface, OnSelectedCallback callback) {
		this.corporates = corporates;
		this.typeface = typeface;
		this.callback = callback;
		// The adapter installs its own vertical LinearLayoutManager on the list it is given.
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
	}

	public void updateSelection() {
		showSelection = true;
		notifyDataSetChanged();
	}

	public void resetSelection() {
		showSelection = false;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_corporate, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Corporate corporate = corporates.get(position);
		// Read on each bind, so the mark follows the stored preference; -1 is returned when none
		// is saved. For example, a saved 42 marks only the row whose user id is 42.
		int selectedCorporateId = Prefs.with(holder.itemView.getContext()).getInt("selected_corporate_id", -1);
		holder.name.setText(corporate.getBusinessName());
		if (typeface != null) {
			holder.name.setTypeface(typeface);
		}
		holder.radio.setImageResource(showSelection && corporate.getUserId() == selectedCorporateId
				? R.drawable.ic_radio_button_selected : R.drawable.ic_radio_button_normal);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Prefs.with(v.getContext()).save("selected_corporate_id", corporate.getUserId());
				showSelection = true;
				// All rows are redrawn, not just this one, so the previously marked row loses its
				// mark; the preference is saved first because binding reads it.
				notifyDataSetChanged();
				callback.onCorporateSelected(corporate);
			}
		});
	}

	@Override
	public int getItemCount() {
		return corporates == null ? 0 : corporates.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		ImageView radio;

		ViewHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.tvCorporateName);
			radio = (ImageView) itemView.findViewById(R.id.ivRadio);
		}
	}
}
