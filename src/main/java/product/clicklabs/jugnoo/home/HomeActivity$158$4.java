package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

class HomeActivity$158$4 implements Runnable {
    final int val$code;
    final String val$errorMessage;
    final HomeActivity$158 this$1;

    HomeActivity$158$4(HomeActivity$158 homeActivity_158, int i, String str) {
        this.this$1 = homeActivity_158;
        this.val$code = i;
        this.val$errorMessage = str;
    }

    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                // In bid mode, codes 0 and 1 are not failures: the message is kept as dropAddress
                // and the code as etaMinutes. Any other code, or bid mode off, shows the search
                // failure.
                if (this.val$code != 0 && this.val$code != 1 || !this.this$1.this$0.bidMode) {
                    this.this$1.this$0.showDriverSearchFailure(this.this$1.this$0, false, this.val$errorMessage, this.val$code);
                } else {
                    this.this$1.this$0.dropAddress = this.val$errorMessage;
                    this.this$1.this$0.etaMinutes = this.val$code;
                }
                // Cleared on both paths before the screen returns to P_INITIAL.
                this.this$1.this$0.isAssigning = false;

                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.this$1.this$0.updateScreenForMode(HomeActivity.passengerScreenMode);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
