/*
 * Keeps each reason's ticked state in its own checked field, so the list passed in is changed in
 * place and both getters read that field back. A tap flips the field, reports the change, shows or
 * hides the comment box depending on whether anything is still ticked, and redraws the grid.
 * resetSelection clears every tick and hides the box.
 */
package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.FeedbackReason;

/**
 * The reasons a rider can tick for a low rating, in a grid. The comment box shows while any reason
 * is ticked.
 */
public class FeedbackReasonsAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<FeedbackReason> reasons;
	private final FeedbackReasonsListEventHandler handler;

	public interface FeedbackReasonsListEventHandler {
		void setCommentVisibility(int visibility);

		void onItemToggled(boolean isChecked, String itemName);
	}

	public FeedbackReasonsAdapter(Activity activity, ArrayList<FeedbackReason> reasons, FeedbackReasonsListEventHandler handler) {
		this.activity = activity;
		this.reasons = reasons;
		this.handler = handler;
	}

	/** The ticked reasons' names, comma separated. */
	public String getSelectedReasons() {
		StringBuilder names = new StringBuilder();
		for (FeedbackReason reason : reasons) {
			if (reason.checked) {
				names.append(names.length() > 0 ? ", " : "").append(reason.name);
			}
		}
		return names.toString();
	}

	/** The ticked reasons' positions in the list, comma separated. */
	public String getSelectedReasonCodes() {
		// Codes are list positions, so with reasons 0 and 2 ticked the result is "0,2"; they match
		// the reasons only in this list's order.
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < reasons.size(); i++) {
			if (reasons.get(i).checked) {
				codes.append(codes.length() > 0 ? "," : "").append(i);
			}
		}
		return codes.toString();
	}

	public void resetSelection() {
		for (FeedbackReason reason : reasons) {
			reason.checked = false;
		}
		handler.setCommentVisibility(View.GONE);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reasons == null ? 0 : reasons.size();
	}

	@Override
	public FeedbackReason getItem(int position) {
		return reasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and reused; the text, colour and click listener are set again
			// on each call, so a reused row shows the new position's reason.
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_home_row, parent, false);
		}
		final FeedbackReason reason = reasons.get(position);
		TextView name = convertView.findViewById(R.id.tvName);
		name.setText(reason.name);
		// Ticked reasons are drawn black and the rest grey.
		name.setTextColor(reason.checked ? Color.BLACK : Color.GRAY);
		convertView.setOnClickListener(v -> {
			reason.checked = !reason.checked;
			handler.onItemToggled(reason.checked, reason.name);
			// Visibility is worked out from all reasons, not from this tap alone, so unticking one
			// of two ticked reasons keeps the box shown.
			handler.setCommentVisibility(getSelectedReasons().isEmpty() ? View.GONE : View.VISIBLE);
			notifyDataSetChanged();
		});
		return convertView;
	}
}
