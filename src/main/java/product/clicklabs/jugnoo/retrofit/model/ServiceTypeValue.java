/*
 * Maps each supported service type to the ordinal of the matching RideTypeValue, so getType
 * returns the same integer codes that RideTypeValue uses.
 */
package product.clicklabs.jugnoo.retrofit.model;

import product.clicklabs.jugnoo.home.models.RideTypeValue;

/**
 * The ride types a service type lists in supported_ride_type.
 */
public enum ServiceTypeValue {
    NORMAL(RideTypeValue.NORMAL.getOrdinal()),
    POOL(RideTypeValue.POOL.getOrdinal()),
    RENTAL(RideTypeValue.RENTAL.getOrdinal()),
    OUTSTATION(RideTypeValue.OUTSTATION.getOrdinal());

    private final int type;

    ServiceTypeValue(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
