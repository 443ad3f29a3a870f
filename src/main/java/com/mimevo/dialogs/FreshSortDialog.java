/*
 * Shows the sort options in a Dialog holding a RecyclerView backed by FreshSortingAdapter, placed
 * under an anchor view. The constructor builds the content once, show positions and opens it, and
 * dismiss closes it; a touch outside also closes it.
 */
package com.mimevo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.adapters.FreshSortingAdapter;
import com.mimevo.retrofit.model.SortResponseModel;

import java.util.ArrayList;

/** The sort options as a small popup under the sort button. */
public class FreshSortDialog {

	private final Dialog dialog;

	public FreshSortDialog(FreshSortingAdapter.Callback callback, int theme, Activity activity,
						   ArrayList<SortResponseModel> sortOptions) {
		dialog = new Dialog(activity, theme);
		dialog.setContentView(R.layout.dialog_fresh_sort);
		dialog.setCanceledOnTouchOutside(true);
		RecyclerView recyclerView = dialog.findViewById(R.id.rvSortOptions);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(new FreshSortingAdapter(activity, sortOptions, callback));
	}

	/** Shows the popup at the top end of the screen, below the anchor (the sort button). */
	public void show(View anchor) {
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// With TOP and END gravity, y is an offset down from the top, so the popup's top edge
		// meets the anchor's bottom: an anchor at screen y 200 with height 48 gives y 248.
		params.gravity = Gravity.TOP | Gravity.END;
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		params.y = location[1] + anchor.getHeight();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
