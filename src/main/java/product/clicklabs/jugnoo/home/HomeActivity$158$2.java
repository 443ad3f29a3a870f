package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.DialogPopup;

class HomeActivity$158$2 implements Runnable {
    final HomeActivity$158 this$1;
    final String val$message;

    HomeActivity$158$2(HomeActivity$158 homeActivity_158, String str) {
        this.this$1 = homeActivity_158;
        this.val$message = str;
    }

    /**
     * Uses the same P_ASSIGNING guard. The loading dialog is dismissed only inside the guard, so
     * if the mode has already changed it is left as it is.
     */
    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                DialogPopup.alertPopup(this.this$1.this$0, "", this.val$message);
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.this$1.this$0.updateScreenForMode(HomeActivity.passengerScreenMode);

                DialogPopup.dismissLoadingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
