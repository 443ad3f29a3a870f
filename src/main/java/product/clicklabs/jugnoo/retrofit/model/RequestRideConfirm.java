/*
 * Immutable value object for a ride request: the two addresses, vehicle type, optional region and
 * operator ids, the pool fare id, three fare amounts, the saved drop-address id and a replace
 * flag. Every field is a primitive, a String or a boxed Integer, all of which are Serializable, so
 * it can go into a Bundle as is.
 */
package product.clicklabs.jugnoo.retrofit.model;

import java.io.Serializable;

/**
 * What the ride confirmation dialogs show and send: the pickup and drop, the chosen region and
 * its pool fare. It travels in the dialogs' arguments.
 */
public class RequestRideConfirm implements Serializable {

    private String pickupAddress;
    private String dropAddress;
    private int vehicleType;
    /**
     * Boxed so that null can mean no region or operator; unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer regionId;
    private Integer operatorId;
    private String poolFareId;
    private double fixedFare;
    private double minFare;
    private double maxFare;
    private int dropAddressId;
    private boolean replace;

    /**
     * Stores the arguments as given with no checks, and there are no setters, so the values are
     * fixed after construction.
     */
    public RequestRideConfirm(String pickupAddress, String dropAddress, int vehicleType, Integer regionId,
                              Integer operatorId, String poolFareId, double fixedFare, double minFare, double maxFare, int dropAddressId, boolean replace) {
        this.pickupAddress = pickupAddress;
        this.dropAddress = dropAddress;
        this.vehicleType = vehicleType;
        this.regionId = regionId;
        this.operatorId = operatorId;
        this.poolFareId = poolFareId;
        this.fixedFare = fixedFare;
        this.minFare = minFare;
        this.maxFare = maxFare;
        this.dropAddressId = dropAddressId;
        this.replace = replace;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public Integer getRegionId() {
        return regionId;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public String getPoolFareId() {
        return poolFareId;
    }

    public double getFixedFare() {
        return fixedFare;
    }

    public double getMinFare() {
        return minFare;
    }

    public double getMaxFare() {
        return maxFare;
    }

    public int getDropAddressId() {
        return dropAddressId;
    }

    public boolean isReplace() {
        return replace;
    }
}
