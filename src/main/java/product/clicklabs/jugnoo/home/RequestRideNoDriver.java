/*
 * Runnable for a ride request that found no driver. While the screen is assigning, it shows the
 * driver-search failure with empty text and -1, then returns to the initial mode.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

class RequestRideNoDriver implements Runnable {
    final RequestRideTask task;

    RequestRideNoDriver(RequestRideTask task) {
        this.task = task;
    }

    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                this.task.homeActivity.showDriverSearchFailure(this.task.homeActivity, false, "", -1);
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.task.homeActivity.updateScreenForMode(HomeActivity.passengerScreenMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
