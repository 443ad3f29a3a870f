package product.clicklabs.jugnoo.datastructure;

/**
 * The passenger's screens; the ordinal is what Prefs "current_state" stores.
 */
public enum PassengerScreenMode {
    P_INITIAL(0),
    P_SEARCH(1),
    P_ASSIGNING(2),
    P_REQUEST_FINAL(3),
    P_DRIVER_ARRIVED(4),
    P_IN_RIDE(5),
    P_RIDE_END(6);

    private final int ordinal;

    PassengerScreenMode(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
