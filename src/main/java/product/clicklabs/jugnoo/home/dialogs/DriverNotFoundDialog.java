/*
 * newInstance puts the ride request into the fragment arguments, and onCreateDialog rebuilds the
 * text from them: the title, the no-driver message and RideConfirmationDialog's ride text for that
 * request. Confirm dismisses and notifies the hosting activity, which must implement
 * RideRequestConfirmListener for the cast to succeed. Cancel just closes.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.catride.customer.R;

import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;

/**
 * After a search found no driver: offers to search again at the next request level (the
 * activity retries with that level).
 */
public class DriverNotFoundDialog extends DialogFragment {

	private static final String KEY_REQUEST = "request_ride_confirm";

	public interface RideRequestConfirmListener {
		void onDriverUnavailable();
	}

	public static DriverNotFoundDialog newInstance(RequestRideConfirm requestRideConfirm) {
		DriverNotFoundDialog dialog = new DriverNotFoundDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_REQUEST, requestRideConfirm);
		dialog.setArguments(bundle);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Taken from the arguments, which persist across fragment recreation, so the dialog can be
		// rebuilt with the same request.
		RequestRideConfirm request = (RequestRideConfirm) requireArguments().getSerializable(KEY_REQUEST);
		Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.no_driver_found_title);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(getString(R.string.no_driver_found_message) + "\n\n"
				+ RideConfirmationDialog.rideText(dialog, request));
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> {
			// The activity is told only after the dialog is dismissed, and it receives no data; it
			// retries from its own state.
			dismiss();
			((RideRequestConfirmListener) requireActivity()).onDriverUnavailable();
		});
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> dismiss());
		return dialog;
	}
}
