/*
 * Shared base of coupons and promotions, filled by Gson from the keys on each field. Two checks
 * decide where an offer fits. isValidFor matches an operator and a vehicle type, and isApplicable
 * matches a ride type and a vehicle type. In both, an empty list lets any value through. UserData
 * filters offers on getProductType and getIsValid before it calls isApplicable.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An offer the user can apply to a ride: a coupon (CouponInfo) or a promotion (PromotionInfo).
 * Empty operator, vehicle or ride type lists mean the offer is not limited by them.
 */
public abstract class PromoCoupon {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Starts at 1, so an offer made through a constructor counts as valid until the data says
     * otherwise. 1 is the only value UserData treats as valid.
     */
    @SerializedName("is_valid")
    @Expose
    private int isValid = 1;

    /**
     * Starts at the AUTO number 0, so a constructed offer whose data leaves product_type out is
     * listed among ride offers.
     */
    @SerializedName("product_type")
    @Expose
    private int productType = ProductType.AUTO.getOrdinal();

    @SerializedName("coupon_type")
    @Expose
    private int couponType;

    @SerializedName("drop_radius")
    @Expose
    private double dropRadius;

    @SerializedName("drop_locations")
    @Expose
    private ArrayList<LatLngCoordinates> dropLocations = new ArrayList<>();

    @SerializedName("operator_ids")
    @Expose
    private ArrayList<Integer> operatorIds = new ArrayList<>();

    @SerializedName("vehicle_types")
    @Expose
    private ArrayList<Integer> vehicleTypes = new ArrayList<>();

    @SerializedName("ride_types")
    @Expose
    private ArrayList<Integer> rideTypes = new ArrayList<>();

    protected PromoCoupon() {
    }

    public PromoCoupon(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIsValid() {
        return isValid;
    }

    public int getProductType() {
        return productType;
    }

    public int getCouponType() {
        return couponType;
    }

    public double getDropRadius() {
        return dropRadius;
    }

    public ArrayList<LatLngCoordinates> getDropLocations() {
        return dropLocations;
    }

    public ArrayList<Integer> getOperatorIds() {
        return operatorIds;
    }

    public boolean isValidFor(Integer operatorId, int vehicleType) {
        return (operatorIds.isEmpty() || operatorIds.contains(operatorId))
                && (vehicleTypes.isEmpty() || vehicleTypes.contains(vehicleType));
    }

    /**
     * Example: rideTypes empty and vehicleTypes [1, 2]. isApplicable(0, 2) is true, while
     * isApplicable(0, 3) is false because 3 is not listed.
     */
    public boolean isApplicable(int rideType, int vehicleType) {
        return (rideTypes.isEmpty() || rideTypes.contains(rideType))
                && (vehicleTypes.isEmpty() || vehicleTypes.contains(vehicleType));
    }
}
