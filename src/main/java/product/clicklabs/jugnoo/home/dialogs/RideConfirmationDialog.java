/*
 * DialogFragment asking the rider to confirm a ride request. newInstance stores the
 * RequestRideConfirm in the arguments bundle as a Serializable and onCreateDialog reads it back,
 * so a fragment recreated by the system still has it. Confirm dismisses and calls
 * onRideStateChanged(false) on the host activity, which must implement RideRequestConfirmListener
 * or the cast throws. rideText builds the message from the request.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.catride.customer.R;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Asks the rider to confirm the ride request (pickup, drop, fare); confirm hands back to the
 * activity, which requests the ride.
 */
public class RideConfirmationDialog extends DialogFragment {

	/**
	 * Bundle key shared by newInstance and onCreateDialog.
	 */
	private static final String KEY_REQUEST = "request_ride_confirm";

	public interface RideRequestConfirmListener {
		void onRideStateChanged(boolean away);
	}

	public static RideConfirmationDialog newInstance(RequestRideConfirm requestRideConfirm) {
		RideConfirmationDialog dialog = new RideConfirmationDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_REQUEST, requestRideConfirm);
		dialog.setArguments(bundle);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requireArguments throws if the fragment was built without newInstance.
		RequestRideConfirm request = (RequestRideConfirm) requireArguments().getSerializable(KEY_REQUEST);
		Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.confirm_request);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(rideText(dialog, request));
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> {
			// The fragment is dismissed before the activity is told, so the activity acts with the
			// dialog already gone.
			dismiss();
			((RideRequestConfirmListener) requireActivity()).onRideStateChanged(false);
		});
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dismiss());
		return dialog;
	}

	/** Pickup, drop and the fare (a fixed fare, or the min-max range) of the request. */
	static String rideText(Dialog dialog, RequestRideConfirm request) {
		// The pickup line is always present; the drop line is added only for a non-null, non-empty
		// drop address.
		StringBuilder text = new StringBuilder(dialog.getContext().getString(R.string.pickup_format, request.getPickupAddress()));
		if (request.getDropAddress() != null && !request.getDropAddress().isEmpty()) {
			text.append("\n").append(dialog.getContext().getString(R.string.drop_format, request.getDropAddress()));
		}
		// The currency comes from the global auto data, not from the request.
		String currency = Data.autoData.getCurrency();
		// A fixed fare wins over the range: fixed 200 gives one amount; fixed 0 with min 100 and
		// max 150 gives "100 - 150" in the currency format; fixed 0 and max 0 add no fare line.
		if (request.getFixedFare() > 0) {
			text.append("\n").append(Utils.formatCurrencyAmount(currency, request.getFixedFare()));
		} else if (request.getMaxFare() > 0) {
			text.append("\n").append(Utils.formatCurrencyAmount(currency, request.getMinFare())).append(" - ")
					.append(Utils.formatCurrencyAmount(currency, request.getMaxFare()));
		}
		return text.toString();
	}
}
