/*
 * Fills the shared summary layout with one ride row, a paid line and an issue link, and hides the
 * action button. The ride data given to newInstance is kept in a field, not in the arguments. When
 * that field is null, as after the fragment is recreated, the screen shows the ride that just
 * ended, taken from Data.autoData.
 */
package product.clicklabs.jugnoo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.EndRideData;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.support.RideOrderShortView;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * The receipt of an ended ride: the summary row (RideOrderShortView), what was paid, and an
 * "issue with the ride" link to support. Engagement id -1 and no data mean the ride just ended.
 */
public class RideSummaryFragment extends Fragment {

	private EndRideData endRideData;

	public static RideSummaryFragment newInstance(int engagementId, EndRideData endRideData, boolean showIssueLayout, int engagementStatus) {
		RideSummaryFragment fragment = new RideSummaryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("engagement_id", engagementId);
		bundle.putBoolean("show_issue_layout", showIssueLayout);
		bundle.putInt("engagement_status", engagementStatus);
		fragment.setArguments(bundle);
		fragment.endRideData = endRideData;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home_summary, container, false);
		final EndRideData data = endRideData != null ? endRideData : Data.autoData.getEndRideData();
		((TextView) root.findViewById(R.id.tvTitle)).setText(R.string.receipt);
		ViewGroup flSummary = root.findViewById(R.id.flSummary);
		View row = inflater.inflate(R.layout.list_item_ride_order_short, flSummary, true);
		// The row is bound with the show_issue_layout argument; the text below adds
		// paidUsingWallet and paidUsingPaytm as the paid amount, e.g. 40 + 60 shows 100, next to
		// toPay, both in the ride's currency.
		new RideOrderShortView(getActivity(), row, requireArguments().getBoolean("show_issue_layout")).bind(data, null);
		((TextView) root.findViewById(R.id.tvText)).setText(getString(R.string.paid_format,
				Utils.formatCurrencyAmount(data.currency, data.paidUsingWallet + data.paidUsingPaytm),
				Utils.formatCurrencyAmount(data.currency, data.toPay)));
		row.findViewById(R.id.relativeLayoutIssueWithRide).setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), SupportActivity.class);
			// The engagement id is a string in the ride data and must parse as an int here, or the
			// tap throws NumberFormatException.
			intent.putExtra("engagement_id", Integer.parseInt(data.getEngagementId()));
			// Support opens under the rides product type.
			intent.putExtra("product_type", ProductType.AUTO.getOrdinal());
			startActivity(intent);
		});
		// The summary layout's action button has no use on a receipt.
		root.findViewById(R.id.bAction).setVisibility(View.GONE);
		return root;
	}
}
