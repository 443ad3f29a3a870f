/*
 * Runnable for a ride request that hit outstanding user debt. If the screen is still assigning, it
 * returns to the initial mode and shows a debt dialog for the stored amount and currency, whose
 * callback is a RequestRideDebtSettled.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;

class RequestRideDebt implements Runnable {
    final double amount;
    final String currency;
    final RequestRideTask task;

    RequestRideDebt(RequestRideTask task, double amount, String currency) {
        this.task = task;
        this.amount = amount;
        this.currency = currency;
    }

    public void run() {
        try {
            // The mode check makes a late-running post a no-op once the user has left the
            // assigning mode.
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.task.homeActivity.updateScreenForMode(HomeActivity.passengerScreenMode);

                new UserDebtDialog(this.task.homeActivity, Data.userData, new RequestRideDebtSettled(this)).showUserDebtDialog(this.amount, this.currency);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
