/*
 * Shows the rider's coupons as an AlertDialog list under the offers title. With a null or empty
 * list it shows an invite message whose positive button calls onInviteFriends. Picking a coupon
 * makes the request options fragment select it by list position and then calls onCancelled. A back
 * press also reaches onCancelled through the cancel listener.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.HomeActivity;

/**
 * The rider's offers for a ride; choosing one applies it to the request. With no offers it
 * offers to invite friends instead.
 */
public class PromoCouponsDialog {

	private final HomeActivity activity;
	private final Callback callback;

	public PromoCouponsDialog(HomeActivity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public Dialog show(ArrayList<PromoCoupon> promoCoupons) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.offers)
				.setOnCancelListener(d -> callback.onCancelled());
		if (promoCoupons == null || promoCoupons.isEmpty()) {
			builder.setMessage(R.string.no_offers_invite_friends)
					.setPositiveButton(R.string.invite_friends, (d, which) -> callback.onInviteFriends());
		} else {
			// Titles keep the list order, so the tapped position is the coupon's index in
			// promoCoupons.
			String[] titles = new String[promoCoupons.size()];
			for (int i = 0; i < titles.length; i++) {
				titles[i] = promoCoupons.get(i).getTitle();
			}
			builder.setItems(titles, (d, position) -> {
				activity.getSlidingPanel().getRequestRideOptionsFragment().selectCoupon(position, false);
				// onCancelled is called after a pick too, so the caller hears that the dialog is
				// done on every path except invite.
				callback.onCancelled();
			});
		}
		return builder.show();
	}

	public interface Callback {
		void onCancelled();

		void onInviteFriends();
	}
}
