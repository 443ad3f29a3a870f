package product.clicklabs.jugnoo.home.models;

/**
 * Ride types by the number regions and service types carry.
 */
public enum RideTypeValue {
    NORMAL(0),
    POOL(1),
    BIKE_RENTAL(2),
    RENTAL(3),
    OUTSTATION(4);

    private final int ordinal;

    RideTypeValue(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
