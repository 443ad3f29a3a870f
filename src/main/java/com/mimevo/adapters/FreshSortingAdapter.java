/*
 * Shows sort options as rows with a name and a tick that is visible only on the selected option. A
 * click moves the selection in the list the caller passed in, redraws all rows and then reports
 * the choice through Callback. Because the list is the caller's own, its selected flags stay
 * changed after the click.
 */
package com.mimevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.retrofit.model.SortResponseModel;

import java.util.List;

/** The rows of the sort dialog; the picked one is ticked and reported. */
public class FreshSortingAdapter extends RecyclerView.Adapter<FreshSortingAdapter.ViewHolder> {

	private Activity activity;
	/**
	 * The caller's list; clicks change the selected flags of these objects in place.
	 */
	private List<SortResponseModel> sortOptions;
	private Callback callback;

	public FreshSortingAdapter(Activity activity, List<SortResponseModel> sortOptions, Callback callback) {
		this.activity = activity;
		this.sortOptions = sortOptions;
		this.callback = callback;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.list_item_fresh_sort, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		SortResponseModel option = sortOptions.get(position);
		holder.textViewSortName.setText(option.getName());
		holder.imageViewCheck.setVisibility(option.isSelected() ? View.VISIBLE : View.GONE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time rather than bind time because rows are
				// rebound; NO_POSITION appears while the adapter is changing, and the click is
				// then ignored.
				int pos = holder.getAdapterPosition();
				if (pos == RecyclerView.NO_POSITION) {
					return;
				}
				// Leaves exactly one option selected, e.g. clicking row 2 of 4 gives false, false,
				// true, false.
				for (int i = 0; i < sortOptions.size(); i++) {
					sortOptions.get(i).setSelected(i == pos);
				}
				notifyDataSetChanged();
				callback.onSortSelected(pos, sortOptions.get(pos));
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return sortOptions == null ? 0 : sortOptions.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textViewSortName;
		ImageView imageViewCheck;

		ViewHolder(View itemView) {
			super(itemView);
			textViewSortName = itemView.findViewById(R.id.textViewSortName);
			imageViewCheck = itemView.findViewById(R.id.imageViewCheck);
		}
	}

	public interface Callback {
		void onSortSelected(int position, SortResponseModel data);
	}
}
