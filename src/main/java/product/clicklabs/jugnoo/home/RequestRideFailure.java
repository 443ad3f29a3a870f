/*
 * Applied on the UI thread after a ride request fails with a request level. It acts only while the
 * screen is still assigning: it shows the search failure or, in bid mode with level 0 or 1, stores
 * the message and level on the activity. It then returns the screen to the initial mode.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

class RequestRideFailure implements Runnable {
    final int code;
    final String errorMessage;
    final RequestRideTask task;

    RequestRideFailure(RequestRideTask task, int code, String errorMessage) {
        this.task = task;
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public void run() {
        try {
            // A screen that has already left the assigning mode ignores this late failure.
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                // Because && binds tighter, this reads as (code is not 0 and not 1) or not bid
                // mode; for example, code 1 in bid mode takes the else branch.
                if (this.code != 0 && this.code != 1 || !this.task.homeActivity.bidMode) {
                    this.task.homeActivity.showDriverSearchFailure(this.task.homeActivity, false, this.errorMessage, this.code);
                } else {
                    this.task.homeActivity.dropAddress = this.errorMessage;
                    this.task.homeActivity.etaMinutes = this.code;
                }
                this.task.homeActivity.isAssigning = false;

                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.task.homeActivity.updateScreenForMode(HomeActivity.passengerScreenMode);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
