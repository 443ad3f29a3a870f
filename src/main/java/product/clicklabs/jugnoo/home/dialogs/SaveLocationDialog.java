/*
 * DialogFragment offering to save a location picked on the map as a pickup or drop place.
 * newInstance packs latitude, longitude, address, the pickup flag and bearing into the arguments.
 * onCreateDialog uses the flag for the title and the address for the message. The host activity
 * must implement SaveLocationListener. Save calls onLocationSelected and "not now" calls
 * handleLocationSaved, each with the same isPickup flag, after the fragment is dismissed.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.catride.customer.R;

/**
 * Offers to save the pickup or drop the rider tapped on the map as a favourite place: save hands
 * over to the place screen, "not now" puts the marker back and stops asking.
 */
public class SaveLocationDialog extends DialogFragment {

	/**
	 * Implemented by the host activity; onCreateDialog casts the activity to it.
	 */
	public interface SaveLocationListener {
		void onLocationSelected(boolean isPickup);

		void handleLocationSaved(boolean isPickup);
	}

	public static SaveLocationDialog newInstance(double latitude, double longitude, String address, boolean isPickup, float bearing) {
		SaveLocationDialog dialog = new SaveLocationDialog();
		Bundle bundle = new Bundle();
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putString("address", address);
		bundle.putBoolean("is_pickup", isPickup);
		bundle.putFloat("bearing", bearing);
		dialog.setArguments(bundle);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read once and captured by both click handlers, so the title and the callback always
		// agree on pickup or drop.
		final boolean isPickup = requireArguments().getBoolean("is_pickup");
		// The cast throws ClassCastException if the host activity does not implement the listener.
		final SaveLocationListener listener = (SaveLocationListener) requireActivity();
		Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(isPickup ? R.string.save_pickup_location : R.string.save_drop_location);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(requireArguments().getString("address"));
		((Button) dialog.findViewById(R.id.bConfirm)).setText(R.string.save);
		((Button) dialog.findViewById(R.id.bCancel)).setText(R.string.not_now);
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> {
			// Dismissed before the listener runs, so the host can open its next screen without
			// this dialog on top.
			dismiss();
			listener.onLocationSelected(isPickup);
		});
		dialog.findViewById(R.id.bCancel).setOnClickListener(v -> {
			dismiss();
			listener.handleLocationSaved(isPickup);
		});
		return dialog;
	}
}
