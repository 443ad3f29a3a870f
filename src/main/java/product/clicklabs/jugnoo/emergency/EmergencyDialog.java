/*
 * Builds and shows a list dialog with three choices and reports each tap through CallBack; the
 * first choice's wording and callback depend on the emergency flag passed to show.
 */
package product.clicklabs.jugnoo.emergency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.catride.customer.R;

/**
 * The in-ride help menu: emergency mode on (or off when it is on), send the ride status, in-app
 * support. Each choice goes to the callback.
 */
public class EmergencyDialog {

	private final Activity activity;
	private final String engagementId;
	private final CallBack callBack;

	public EmergencyDialog(Activity activity, String engagementId, CallBack callBack) {
		this.activity = activity;
		this.engagementId = engagementId;
		this.callBack = callBack;
	}

	/** emergencyModeEnabled is 1 while emergency mode is on. */
	public Dialog show(final int emergencyModeEnabled) {
		String[] items = {activity.getString(emergencyModeEnabled == 1 ? R.string.disable_emergency_mode : R.string.enable_emergency_mode),
				activity.getString(R.string.send_ride_status), activity.getString(R.string.in_app_support)};
		// A one-slot array lets the click listeners reach the dialog, which exists only once
		// show() returns; the listeners run later, after the slot is set.
		final AlertDialog[] dialog = new AlertDialog[1];
		dialog[0] = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.help_for_ride_format, engagementId))
				.setItems(items, (d, which) -> {
					View view = dialog[0].getListView();
					// Index 0 is the emergency item: with the mode on (1) it reports disabling
					// with an empty status code, and with any other value it reports enabling.
					if (which == 0 && emergencyModeEnabled == 1) {
						callBack.onEmergencyModeDisabled("");
					} else if (which == 0) {
						callBack.onEnableEmergencyModeClick(view);
					} else if (which == 1) {
						callBack.onSendRideStatusClick(view);
					} else {
						callBack.onInAppSupportClick(view);
					}
				})
				.setNegativeButton(R.string.close, (d, which) -> callBack.onCloseClick(dialog[0].getListView()))
				.setOnDismissListener(d -> callBack.onDismiss())
				.show();
		return dialog[0];
	}

	public interface CallBack {
		void onEnableEmergencyModeClick(View view);

		void onCloseClick(View view);

		void onInAppSupportClick(View view);

		void onEmergencyModeDisabled(String emergencyStatusCode);

		void onDismiss();

		void onSendRideStatusClick(View view);
	}
}
