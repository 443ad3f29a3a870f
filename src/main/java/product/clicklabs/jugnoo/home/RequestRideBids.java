/*
 * Runnable that asks the task's HomeActivity to redraw its bid view and only prints any exception
 * it throws.
 */
package product.clicklabs.jugnoo.home;

class RequestRideBids implements Runnable {
    final RequestRideTask task;


    RequestRideBids(RequestRideTask task) {
        this.task = task;
    }

    public void run() {
        try {
            this.task.homeActivity.refreshBidView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
