/*
 * Shows menu categories with at most eight cells before expansion. When more than eight arrive,
 * setCategories keeps the first seven, moves the rest into overflowCategories and appends a
 * sentinel category with id -1, which binds as a "MORE" tile. Clicks arrive through ItemListener
 * from each holder's root view. Tapping the sentinel replaces it in place with the overflow items,
 * and any other tile goes to Callback.onCategoryClick. setCategories changes the list it is given
 * rather than making a copy.
 */
package com.mimevo.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeliveryDisplayCategoriesAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements ItemListener{

	private Context context;
	private List<MenusResponse.Category> categories;
	private RecyclerView recyclerView;
	private List<MenusResponse.Category> overflowCategories;
	private boolean hasOverflow;
	private Callback callback;

	public DeliveryDisplayCategoriesAdpater(Context context, Callback callback, RecyclerView recyclerView){
		this.context = context;
		this.callback = callback;
		this.recyclerView = recyclerView;
	}

	@Override
	public void onItemClick(View v, View parentView) {
		// The tapped row view is mapped to its adapter position.
		final int position = recyclerView.getChildAdapterPosition(parentView);
		// A row being removed or still in layout has no adapter position, so the tap is ignored.
		if(position != RecyclerView.NO_POSITION) {
			switch (v.getId()){
				case R.id.llRoot :
					if (callback != null && categories.get(position) != null) {
						// Example: 10 categories become 7 plus the sentinel, with 3 held back. On
						// tap, the sentinel is removed, leaving prevSize 7. Adding the overflow
						// brings the list to 10. Row 7 is changed from the sentinel to the first
						// hidden item, and 2 rows are inserted starting at row 8.
						if (categories.get(position).getId() == -1) {
							categories.remove(categories.size() - 1);
							int prevSize = categories.size();
							categories.addAll(overflowCategories);
							// Clearing the flag tells hasOverflow callers that everything is now
							// shown. The overflow list itself is only rebuilt by the next
							// setCategories.
							hasOverflow = false;
							// The "more" slot is reused as the first revealed item, and the rest are
							// inserted after it.
							notifyItemChanged(prevSize);
							notifyItemRangeInserted(prevSize + 1, overflowCategories.size() - 1);
						} else {
							callback.onCategoryClick(categories.get(position));
						}
					}
					break;
			}

		}
	}

	@Override
	public int getItemCount() {
		// A null list, which setCategories accepts, shows as empty.
		return categories == null ? 0 : categories.size();
	}

	public boolean hasOverflow(){
		return hasOverflow;
	}

	public synchronized void setCategories(List<MenusResponse.Category> categories){
		if(categories != null) {
			// The threshold is strictly more than eight, so exactly eight categories are shown in
			// full with no sentinel.
			if (categories.size() > 8) {
				overflowCategories = new ArrayList<>();
				// The loop walks from the end down to index 7, so indices 0 to 6 stay. Items are
				// collected in reverse and then flipped back into their original order.
				for (int i = categories.size() - 1; i >= 7; i--) {
					overflowCategories.add(categories.get(i));
					categories.remove(categories.get(i));
				}
				Collections.reverse(overflowCategories);
				// The sentinel with id -1 is the marker that onBindViewHolder and onItemClick both
				// check for.
				categories.add(new MenusResponse.Category(-1));
				hasOverflow = true;
			}
		}
		this.categories = categories;
		notifyDataSetChanged();
	}

	public interface Callback{
		void onCategoryClick(MenusResponse.Category category);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		try {
			MenusResponse.Category category = categories.get(position);
			ViewHolderCategory viewHolderCategory = (ViewHolderCategory) holder;
			// The sentinel gets a fixed label and a centered icon, while real categories use a
			// cropped remote image.
			if (category.getId() == -1) {
				viewHolderCategory.name.setText(R.string.more_caps);
				viewHolderCategory.image.setScaleType(ImageView.ScaleType.CENTER);
				viewHolderCategory.image.setImageResource(R.drawable.ic_category_all);
			} else {
				viewHolderCategory.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolderCategory.name.setText(category.getCategoryName());
				try {
					if (!TextUtils.isEmpty(category.getImage())) {
						Picasso.with(context)
								.load(category.getImage())
								.placeholder(R.drawable.ic_fresh_item_placeholder)
								.error(R.drawable.ic_fresh_item_placeholder)
								.into(((ViewHolderCategory) holder).image);
					} else {
						// An empty image URL is sent to the catch, so the placeholder is set
						// directly without calling Picasso.
						throw new Exception();
					}
				} catch (Exception e) {
					viewHolderCategory.image.setImageResource(R.drawable.ic_fresh_item_placeholder);
				}

			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.list_item_delivery_category, parent, false);
		// The adapter passes itself as the ItemListener, so every row's tap comes back to
		// onItemClick.
		return new ViewHolderCategory(view, this);
	}

	public class ViewHolderCategory extends RecyclerView.ViewHolder {
		public LinearLayout root;
		public ImageView image;
		public TextView name;
		public ViewHolderCategory(final View itemView, final ItemListener listener) {
			super(itemView);
			root = (LinearLayout) itemView.findViewById(R.id.llRoot);
			image = (ImageView) itemView.findViewById(R.id.ivSuperCategoryImage);
			name = (TextView) itemView.findViewById(R.id.tvSuperCategoryName);
			// The listener gets root for its view id and itemView for its adapter position.
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(root, itemView);
				}
			});
		}
	}
}
