/*
 * Debt-dialog callback: once the debt is settled, it clears the wallet's debt info and refreshes
 * the home UI through the task's HomeActivity.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;

class RequestRideDebtSettled implements UserDebtDialog.Callback {
    final RequestRideDebt debt;

    RequestRideDebtSettled(RequestRideDebt debt) {
        this.debt = debt;
    }

    @Override
    public void onDebtSettled(double remaining) {
        MyApplication.getInstance().getWalletCore().setDebtInfo(null);
        this.debt.task.homeActivity.refreshHomeUi();
    }
}
