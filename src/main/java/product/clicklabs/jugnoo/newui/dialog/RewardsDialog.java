/*
 * Shows a reward's title in a translucent dialog and, when the confirm button is tapped, asks the
 * server to scratch that coupon while a loading popup is up. On success the same dialog is
 * rewritten in place: the message becomes the promo's text, the button becomes an OK that
 * dismisses, the "sp_promo_scratched" preference is saved as true, and the hosting activity is
 * told if it implements the listener. A server refusal or a network failure only shows an alert,
 * and the scratch button keeps its listener, so the user can tap again.
 */
package product.clicklabs.jugnoo.newui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.catride.customer.R;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.ScratchCard;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A scratch card for a reward: tapping "scratch" scratches the coupon on the server
 * (/customer/scratch_coupon) and reveals it; the activity (ScratchCardRevealedListener) hears of it.
 */
public class RewardsDialog extends DialogFragment {

	/**
	 * The hosting activity implements this; it is not set on the dialog. After a successful
	 * scratch it is found by an instanceof check on getActivity(), so an activity that does not
	 * implement it gets no call.
	 */
	public interface ScratchCardRevealedListener {
		void onScratchCardRevealed();
	}

	/**
	 * cancelable goes straight to setCancelable, so with false a back press or an outside tap does
	 * not close the dialog, but the cancel button still calls dismiss.
	 */
	public static RewardsDialog newInstance(Promo promo, boolean fromRide, boolean cancelable) {
		RewardsDialog dialog = new RewardsDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("promo", promo);
		bundle.putBoolean("from_ride", fromRide);
		dialog.setArguments(bundle);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The promo is read back from the arguments bundle as a Serializable, so the fragment must
		// be built through newInstance.
		final Promo promo = (Promo) requireArguments().getSerializable("promo");
		final Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(promo.getTitle());
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(R.string.scratch_to_reveal);
		final Button bConfirm = dialog.findViewById(R.id.bConfirm);
		bConfirm.setText(R.string.scratch);
		// Both listeners capture this dialog and promo, so the success callback can later rewrite
		// these same views.
		bConfirm.setOnClickListener(v -> scratch(dialog, promo));
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dismiss());
		return dialog;
	}

	private void scratch(final Dialog dialog, final Promo promo) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("coupon_id", String.valueOf(promo.getPromoId()));
		DialogPopup.showLoadingDialog(requireActivity(), getString(R.string.loading));
		RestClient.getApiService().scratchCoupon(params, new retrofit.Callback<ScratchCard>() {
			@Override
			public void success(ScratchCard scratchCard, Response response) {
				DialogPopup.dismissLoadingDialog();
				// The callback can arrive after the fragment is detached. getActivity() is then
				// null and nothing more is done, since both the preference and the listener need
				// the activity. The loading popup is dismissed before this check, so it never
				// stays on screen.
				if (getActivity() == null) {
					return;
				}
				if (scratchCard.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					((TextView) dialog.findViewById(R.id.tvMessage)).setText(promo.getText());
					Button bConfirm = dialog.findViewById(R.id.bConfirm);
					bConfirm.setText(R.string.ok);
					bConfirm.setOnClickListener(v -> dismiss());
					// Saved before the activity is notified, so a listener that reads this
					// preference already sees true.
					Prefs.with(getActivity()).save("sp_promo_scratched", true);
					if (getActivity() instanceof ScratchCardRevealedListener) {
						((ScratchCardRevealedListener) getActivity()).onScratchCardRevealed();
					}
				} else {
					DialogPopup.alertPopup(getActivity(), "", scratchCard.getServerMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				if (getActivity() != null) {
					DialogPopup.alertPopup(getActivity(), "", getString(R.string.connection_lost_please_try_again));
				}
			}
		});
	}
}
