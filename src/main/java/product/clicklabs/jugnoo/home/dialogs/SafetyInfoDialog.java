/*
 * DialogFragment showing the ride's safety card. The host activity must implement Callback,
 * because onCreateDialog casts to it to read the AutoData and the assigned driver. With a driver,
 * the message names the driver and car number, and the cancel button becomes an enabled emergency
 * button that opens EmergencyActivity in activate mode with the engagement and driver ids. Without
 * a driver it shows a generic message and a disabled button. On any dismissal onDismiss tells the
 * host through onSafetyInfoDismissed.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.catride.customer.R;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.emergency.EmergencyActivity;

/**
 * The ride's safety card: who drives and which vehicle, with a way to the emergency screen. The
 * activity (Callback) gives the ride data and hears when the card closes.
 */
public class SafetyInfoDialog extends DialogFragment {

	/**
	 * Shared instance through which callers create the fragment.
	 */
	public static final Companion Companion = new Companion();

	public static class Companion {
		public SafetyInfoDialog newInstance() {
			return new SafetyInfoDialog();
		}
	}

	public interface Callback {
		AutoData getAutoData();

		/**
		 * Empty by default, so hosts implement it only when they need to react to the card
		 * closing.
		 */
		default void onSafetyInfoDismissed() {
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The cast throws if the host does not implement Callback; onDismiss checks with
		// instanceof instead.
		AutoData autoData = ((Callback) requireActivity()).getAutoData();
		DriverInfo driverInfo = autoData != null ? autoData.getAssignedDriverInfo() : null;
		Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.safety_info_title);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(driverInfo == null ? getString(R.string.safety_info_message)
				: getString(R.string.safety_info_driver_format, driverInfo.name, driverInfo.carNumber));
		Button bCancel = dialog.findViewById(R.id.bCancel);
		bCancel.setText(R.string.emergency);
		// Enabled only with a driver, because the click reads driverInfo.driverId and the
		// autoData's engagement id.
		bCancel.setEnabled(driverInfo != null);
		bCancel.setOnClickListener(v -> {
			Intent intent = new Intent(requireActivity(), EmergencyActivity.class);
			// The mode travels as its ordinal int, so the reader must map it back through the same
			// enum.
			intent.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal());
			intent.putExtra("engagement_id", autoData.getEngagementId());
			intent.putExtra("driver_id", driverInfo.driverId);
			startActivity(intent);
			dismiss();
		});
		dialog.findViewById(R.id.bConfirm).setOnClickListener(v -> dismiss());
		return dialog;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// instanceof is false for a null activity or a host without Callback, so those cases are
		// skipped.
		if (getActivity() instanceof Callback) {
			((Callback) getActivity()).onSafetyInfoDismissed();
		}
	}
}
