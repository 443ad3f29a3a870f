/*
 * Gson fills the drivers, regions, request levels, service types and a few single values from the
 * driver-search answer. Drivers are held in a private wire class and handed out only after
 * getDriverInfos copies each one into a new DriverInfo. The other lists are returned as the same
 * objects the response holds. Most lists start empty and fare_factor starts at 1, so a key the
 * server omits keeps that default rather than null.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.Region;

/**
 * Answer of /v2/customer/find_a_driver: the drivers and ride options (regions) at the pickup.
 */
public class FindADriverResponse extends FeedCommonResponse {

    @SerializedName("drivers")
    @Expose
    private ArrayList<Driver> drivers = new ArrayList<>();
    @SerializedName("regions")
    @Expose
    private ArrayList<Region> regions = new ArrayList<>();
    @SerializedName("request_levels")
    @Expose
    private ArrayList<RequestLevels> requestLevels = new ArrayList<>();
    /**
     * Unlike the other lists, this one has no initializer, so a missing menu_info stays null. That
     * null is what tells callers there is no new side menu.
     */
    @SerializedName("menu_info")
    @Expose
    private ArrayList<MenuInfo> menuInfo;
    @SerializedName("nearby_pickup_regions")
    @Expose
    private NearbyPickupRegions nearbyPickupRegions;
    @SerializedName("service_types")
    @Expose
    private ArrayList<ServiceType> serviceTypes = new ArrayList<>();
    /**
     * Defaults to 1 when absent, so multiplying a fare by it changes nothing; for example, a fare
     * of 50 stays 50.
     */
    @SerializedName("fare_factor")
    @Expose
    private double fareFactor = 1;
    @SerializedName("currency")
    @Expose
    private String currency;

    /**
     * The drivers as the app keeps them.
     */
    public ArrayList<DriverInfo> getDriverInfos() {
        // A new list is built on each call, so changes to it do not reach the response. With no
        // drivers it is empty, not null.
        ArrayList<DriverInfo> driverInfos = new ArrayList<>();
        for (Driver driver : drivers) {
            // Passes the wire fields by position into the DriverInfo constructor, so this argument
            // order must match that constructor's parameters.
            driverInfos.add(new DriverInfo(driver.driverId, driver.latitude, driver.longitude, driver.userName,
                    driver.phoneNo, driver.rating, driver.vehicleType, driver.regionIds, driver.paymentMethod, driver.bearing));
        }
        return driverInfos;
    }

    public ArrayList<Region> getRegions() {
        return regions;
    }

    public ArrayList<RequestLevels> getRequestLevels() {
        return requestLevels;
    }

    /**
     * Null when the answer brings no new side menu.
     */
    public ArrayList<MenuInfo> getMenuInfo() {
        return menuInfo;
    }

    public NearbyPickupRegions getNearbyPickupRegions() {
        return nearbyPickupRegions;
    }

    public ArrayList<ServiceType> getServiceTypes() {
        return serviceTypes;
    }

    public double getFareFactor() {
        return fareFactor;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Private, so code outside this class sees drivers only as DriverInfo. Missing keys fall back
     * to the initializers: an empty name and phone, a rating of "5" held as a string, and an empty
     * list of region ids.
     */
    private static class Driver {
        @SerializedName("driver_id")
        @Expose
        private String driverId;
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;
        @SerializedName("user_name")
        @Expose
        private String userName = "";
        @SerializedName("phone_no")
        @Expose
        private String phoneNo = "";
        @SerializedName("rating")
        @Expose
        private String rating = "5";
        @SerializedName("vehicle_type")
        @Expose
        private int vehicleType;
        @SerializedName("region_ids")
        @Expose
        private ArrayList<Integer> regionIds = new ArrayList<>();
        @SerializedName("payment_method")
        @Expose
        private int paymentMethod;
        /**
         * Bearing has no initializer, so a missing key gives 0.0.
         */
        @SerializedName("bearing")
        @Expose
        private double bearing;
    }

    /**
     * A level of a driver search: the search widens level by level; type is the minutes waited.
     */
    public static class RequestLevels {
        /**
         * Each level's fields are raw ints from the server, and nothing here orders or filters the
         * levels.
         */
        @SerializedName("request_level")
        @Expose
        private int requestLevel;
        @SerializedName("enabled")
        @Expose
        private int enabled;
        @SerializedName("type")
        @Expose
        private int type;

        public int getRequestLevel() {
            return requestLevel;
        }

        /**
         * Returned as the int sent, not as a boolean, so callers decide which values count as
         * enabled.
         */
        public int getEnabled() {
            return enabled;
        }

        public int getType() {
            return type;
        }
    }
}
