package product.clicklabs.jugnoo.home;

class HomeActivity$158$3 implements Runnable {
    final HomeActivity$158 this$1;


    HomeActivity$158$3(HomeActivity$158 homeActivity_158) {
        this.this$1 = homeActivity_158;
    }

    public void run() {
        try {
            // An error while redrawing the bid view is printed, not rethrown.
            this.this$1.this$0.refreshBidView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
