package product.clicklabs.jugnoo.rentals.models;

/**
 * Lock states of a rental bike's GPS lock; the server sends -1 when it has none.
 */
public enum GpsLockStatus {
    LOCK(0),
    UNLOCK(1),
    REQ_LOCK(2),
    REQ_UNLOCK(3),
    UNLOCK_FAILED(4),
    REQ_END_RIDE_LOCK(5),
    END_RIDE_LOCK(6);

    private final int ordinal;

    GpsLockStatus(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
