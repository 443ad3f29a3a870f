/*
 * Shows each badge's image in a recycler row and keeps the ids of tapped badges in selectedIds,
 * which both sets each row's opacity and feeds getSelectedBadgeIds. A tap toggles the badge's id
 * in that list, rebinds the row, and reports the badge id and row position to the listener.
 */
package product.clicklabs.jugnoo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.FeedBackInfo;

/**
 * The badges a rider can give the driver with a rating; tapping one selects or unselects it and
 * brings it to the centre.
 */
public class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.ViewHolder> {

	private final BadgesClickListener listener;
	private final ArrayList<FeedBackInfo.ImageBadge> badges;
	/**
	 * Ids appear in the order they were first tapped, with no duplicates, because a tap on an id
	 * already present removes it; tapping 7 then 3 gives "7,3".
	 */
	private final ArrayList<Integer> selectedIds = new ArrayList<>();

	public interface BadgesClickListener {
		void onCurrentItemChanged(int itemID, int position);
	}

	public BadgesAdapter(BadgesClickListener listener, ArrayList<FeedBackInfo.ImageBadge> badges) {
		this.listener = listener;
		this.badges = badges;
	}

	/** The chosen badges' ids, comma separated. */
	public String getSelectedBadgeIds() {
		StringBuilder ids = new StringBuilder();
		for (Integer id : selectedIds) {
			ids.append(ids.length() > 0 ? "," : "").append(id);
		}
		return ids.toString();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_row, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final FeedBackInfo.ImageBadge badge = badges.get(position);
		if (badge.getImage() != null && !badge.getImage().isEmpty()) {
			Picasso.with(holder.itemView.getContext()).load(badge.getImage()).into(holder.icon);
		}
		// Selected badges draw at full opacity and the rest at half, so a rebind after each tap is
		// enough to show the change.
		holder.itemView.setAlpha(selectedIds.contains(badge.getId()) ? 1f : 0.5f);
		holder.itemView.setOnClickListener(v -> {
			// The Integer cast makes this List.remove(Object), which removes by value; without it
			// the int would be taken as an index. A false result means the id was absent, so it is
			// added instead.
			if (!selectedIds.remove((Integer) badge.getId())) {
				selectedIds.add(badge.getId());
			}
			notifyItemChanged(holder.getAdapterPosition());
			listener.onCurrentItemChanged(badge.getId(), holder.getAdapterPosition());
		});
	}

	@Override
	public int getItemCount() {
		return badges == null ? 0 : badges.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;

		ViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.ivIcon);
		}
	}
}
