package product.clicklabs.jugnoo.home;

class HomeActivity$177$1 implements Runnable {
    final HomeActivity$177 this$1;

    HomeActivity$177$1(HomeActivity$177 homeActivity_177) {
        this.this$1 = homeActivity_177;
    }

    /**
     * Runs the refresh that HomeActivity$177 posts with a 3000 ms delay.
     */
    public void run() {
        this.this$1.homeActivity.clearRegionsAndRefresh(this.this$1.val$refreshType);
    }
}
