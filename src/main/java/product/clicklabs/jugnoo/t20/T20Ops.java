package product.clicklabs.jugnoo.t20;

import android.app.Activity;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Opens the T20 dialog for a ride that has a match: once before the ride starts and once during
 * it (the prefs are reset for each new ride).
 */
public class T20Ops {

	public void openDialog(Activity activity, String engagementId, PassengerScreenMode mode, T20Dialog.T20DialogCallback callback) {
		Schedule schedule = Data.autoData.getAssignedDriverInfo() != null ? Data.autoData.getAssignedDriverInfo().getSchedule() : null;
		if (schedule == null) {
			return;
		}
		String key;
		if (mode == PassengerScreenMode.P_REQUEST_FINAL || mode == PassengerScreenMode.P_DRIVER_ARRIVED) {
			key = "sp_t20_dialog_before_start_crossed";
		} else if (mode == PassengerScreenMode.P_IN_RIDE) {
			key = "sp_t20_dialog_in_ride_crossed";
		} else {
			return;
		}
		if (Prefs.with(activity).getInt(key, 0) == 0) {
			Prefs.with(activity).save(key, 1);
			new T20Dialog(activity, engagementId, schedule, callback).show();
		}
	}
}
