package product.clicklabs.jugnoo.home;

class RateDriverRefresh implements Runnable {
    final RateDriverCallback callback;

    RateDriverRefresh(RateDriverCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs the refresh that RateDriverCallback posts with a 3000 ms delay.
     */
    public void run() {
        this.callback.homeActivity.clearRegionsAndRefresh(this.callback.refreshType);
    }
}
