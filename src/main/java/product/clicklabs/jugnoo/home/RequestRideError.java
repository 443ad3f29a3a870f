/*
 * Runnable that reports a ride-request error message. It acts only while the screen is assigning:
 * it shows the message, returns to the initial mode and dismisses the loading dialog.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.DialogPopup;

class RequestRideError implements Runnable {
    final RequestRideTask task;
    final String message;

    RequestRideError(RequestRideTask task, String message) {
        this.task = task;
        this.message = message;
    }

    public void run() {
        try {
            // If the mode has already changed, the message is dropped, so an error arriving late
            // cannot reset a screen that has moved on.
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                DialogPopup.alertPopup(this.task.homeActivity, "", this.message);
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.task.homeActivity.updateScreenForMode(HomeActivity.passengerScreenMode);

                DialogPopup.dismissLoadingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
