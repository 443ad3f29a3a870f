package product.clicklabs.jugnoo.datastructure;

/**
 * Server calls that are kept and sent again when they could not be made at once.
 */
public enum PendingCall {
    SKIP_RATING_BY_CUSTOMER("/skip_rating_by_customer");

    private final String path;

    PendingCall(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
