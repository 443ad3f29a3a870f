package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

class HomeActivity$158$1 implements Runnable {
    final HomeActivity$158 this$1;

    HomeActivity$158$1(HomeActivity$158 homeActivity_158) {
        this.this$1 = homeActivity_158;
    }

    /**
     * Acts only while still in P_ASSIGNING, so a late run cannot undo a mode that has already
     * moved on. It reports failure with an empty message and code -1, then returns to P_INITIAL.
     */
    public void run() {
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                this.this$1.this$0.showDriverSearchFailure(this.this$1.this$0, false, "", -1);
                HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
                this.this$1.this$0.updateScreenForMode(HomeActivity.passengerScreenMode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
