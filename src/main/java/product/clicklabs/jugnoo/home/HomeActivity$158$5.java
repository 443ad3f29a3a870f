package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;

class HomeActivity$158$5 implements Runnable {
    final double val$amount;
    final String val$currency;
    final HomeActivity$158 this$1;

    HomeActivity$158$5(HomeActivity$158 homeActivity_158, double d, String str) {
        this.this$1 = homeActivity_158;
        this.val$amount = d;
        this.val$currency = str;
    }

    public void run() {
        try {
            // The mode is switched to P_INITIAL before the debt dialog is built, so the dialog
            // appears over the initial screen. Nothing is shown if assigning has already ended.
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.this$1.this$0.updateScreenForMode(HomeActivity.passengerScreenMode);

                new UserDebtDialog(this.this$1.this$0, Data.userData, new HomeActivity$158$5$1(this)).showUserDebtDialog(this.val$amount, this.val$currency);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
