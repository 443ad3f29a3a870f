/*
 * Gson model of one ride option, with its flags, icons, offer texts, fares, packages, payment
 * options and stations. Besides plain getters it touches shared state: updateFareStructure stores
 * this region's fares in Data.autoData, and applyDefaultPaymentOption resets the chosen payment
 * there when this region does not list it. Boxed fields read null when absent, while primitive
 * ones read 0.
 */
package product.clicklabs.jugnoo.home.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.retrofit.model.Package;

/**
 * A ride option (vehicle type, operator and ride type) the server offers at the pickup, with its
 * fares, as find_a_driver lists it under "regions".
 */
public class Region {

    /**
     * Boxed, so an absent id stays null; isInvalid relies on that.
     */
    @SerializedName("region_id")
    @Expose
    private Integer regionId;

    @SerializedName("region_name")
    @Expose
    private String regionName;

    @SerializedName("operator_id")
    @Expose
    private Integer operatorId;

    @SerializedName("service_id")
    @Expose
    private Integer serviceId;

    /**
     * A primitive int, so a missing value reads as 0; ScheduleRideFragment sends it as
     * vehicle_type.
     */
    @SerializedName("vehicle_type")
    @Expose
    private int vehicleType;

    @SerializedName("ride_type")
    @Expose
    private Integer rideType;

    /**
     * Read only through getVehicleIconSet, which maps it to a VehicleIconSet.
     */
    @SerializedName("icon_set")
    @Expose
    private String iconSet;

    @SerializedName("eta")
    @Expose
    private String eta;

    @SerializedName("marker_text")
    @Expose
    private String markerText;

    @SerializedName("max_people")
    @Expose
    private int maxPeople;

    /**
     * This and the int flags below read 0 when the key is absent.
     */
    @SerializedName("is_shared")
    @Expose
    private int isShared;

    @SerializedName("destination_mandatory")
    @Expose
    private int destinationMandatory;

    @SerializedName("fare_mandatory")
    @Expose
    private int fareMandatory;

    @SerializedName("reverse_bid")
    @Expose
    private int reverseBid;

    @SerializedName("bidding_enabled")
    @Expose
    private int biddingEnabled;

    @SerializedName("customer_fare_enabled")
    @Expose
    private int customerFareEnabled;

    @SerializedName("request_levels_enabled")
    @Expose
    private int requestLevelsEnabled;

    @SerializedName("multiple_stops_enabled")
    @Expose
    private int multipleStopsEnabled;

    @SerializedName("notes_enabled")
    @Expose
    private int notesEnabled;

    @SerializedName("priority_tip")
    @Expose
    private double priorityTip;

    @SerializedName("personalised_tip")
    @Expose
    private int personalisedTip;

    @SerializedName("offer_deep_index")
    @Expose
    private int offerDeepIndex;

    @SerializedName("images")
    @Expose
    private Images images;

    @SerializedName("offer_texts")
    @Expose
    private OfferTexts offerTexts;

    @SerializedName("fare_structure")
    @Expose
    private FareStructure fareStructure;

    /**
     * Only a quote for a route; clearRegionFare empties it, and ScheduleRideFragment then falls
     * back to the base fare.
     */
    @SerializedName("region_fare")
    @Expose
    private RegionFare regionFare;

    @SerializedName("fare_details")
    @Expose
    private FareDetails fareDetails;

    /**
     * No initializer, so this is null when absent; ScheduleRideFragment checks for null before
     * taking the first package.
     */
    @SerializedName("packages")
    @Expose
    private ArrayList<Package> packages;

    /**
     * Starts empty, so applyDefaultPaymentOption leaves the choice alone when no options are sent.
     */
    @SerializedName("payment_options")
    @Expose
    private ArrayList<Integer> paymentOptions = new ArrayList<>();

    @SerializedName("restricted_payment_modes")
    @Expose
    private ArrayList<Integer> restrictedPaymentModes = new ArrayList<>();

    @SerializedName("stations")
    @Expose
    private ArrayList<Stations> stations = new ArrayList<>();

    public Integer getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public Integer getRideType() {
        return rideType;
    }

    public String getEta() {
        return eta;
    }

    public String getMarkerText() {
        return markerText;
    }

    public int getMaxPeople() {
        return maxPeople;
    }

    public int getIsShared() {
        return isShared;
    }

    /**
     * Returns the int field boxed, so it is never null, unlike the other Integer getters.
     */
    public Integer getDestinationMandatory() {
        return destinationMandatory;
    }

    public int getFareMandatory() {
        return fareMandatory;
    }

    public int getReverseBid() {
        return reverseBid;
    }

    public int getBiddingEnabled() {
        return biddingEnabled;
    }

    public int getCustomerFareEnabled() {
        return customerFareEnabled;
    }

    public int getRequestLevelsEnabled() {
        return requestLevelsEnabled;
    }

    public int getMultipleStopsEnabled() {
        return multipleStopsEnabled;
    }

    public int getNotesEnabled() {
        return notesEnabled;
    }

    public double getPriorityTip() {
        return priorityTip;
    }

    public int getPersonalisedTip() {
        return personalisedTip;
    }

    public int getOfferDeepIndex() {
        return offerDeepIndex;
    }

    public Images getImages() {
        return images;
    }

    public OfferTexts getOfferTexts() {
        return offerTexts;
    }

    public FareStructure getFareStructure() {
        return fareStructure;
    }

    public RegionFare getRegionFare() {
        return regionFare;
    }

    public FareDetails getFareDetails() {
        return fareDetails;
    }

    public ArrayList<Package> getPackages() {
        return packages;
    }

    public ArrayList<Integer> getPaymentOptions() {
        return paymentOptions;
    }

    public ArrayList<Integer> getRestrictedPaymentModes() {
        return restrictedPaymentModes;
    }

    public ArrayList<Stations> getStations() {
        return stations;
    }

    public void clearRegionFare() {
        regionFare = null;
    }

    public VehicleIconSet getVehicleIconSet() {
        // An icon set that is null or unknown falls back to ORANGE_AUTO, so this never returns
        // null.
        return VehicleIconSet.fromName(iconSet);
    }

    public Drawable getVehicleIcon(Context context) {
        return getVehicleIconSet().getRequestSelector(context);
    }

    /**
     * A region made with the empty constructor, as a stand-in until the server's regions come.
     */
    public boolean isInvalid() {
        // Only regionId is checked; other fields may still be unset on a region that counts as
        // valid.
        return regionId == null;
    }

    /**
     * Makes this region's fares the ones the screen shows.
     */
    public void updateFareStructure() {
        // Overwrites the shared fare structure that SlidingBottomFareFragment reads; it stores
        // null if this region has none.
        Data.autoData.setFareStructure(fareStructure);
    }

    /**
     * Moves the pickup payment to this region's first payment option when the region does not
     * take the one chosen.
     */
    public void applyDefaultPaymentOption() {
        // For example, with options [1, 4] and option 2 chosen, the choice becomes 1; with option
        // 4 chosen, or with no options, nothing changes.
        if (!paymentOptions.isEmpty() && !paymentOptions.contains(Data.autoData.getPickupPaymentOption())) {
            Data.autoData.setPickupPaymentOption(paymentOptions.get(0));
        }
    }

    public static class Images {
        @SerializedName("marker_icon")
        @Expose
        private String markerIcon;
        @SerializedName("normal_icon")
        @Expose
        private String normalIcon;
        @SerializedName("selected_icon")
        @Expose
        private String selectedIcon;

        public String getMarkerIcon() {
            return markerIcon;
        }

        public String getNormalIcon() {
            return normalIcon;
        }

        public String getSelectedIcon() {
            return selectedIcon;
        }
    }

    public static class OfferTexts {
        @SerializedName("offer_text")
        @Expose
        private String offerText = "";
        @SerializedName("offer_sub_text")
        @Expose
        private String offerSubText = "";

        public String getOfferText() {
            return offerText;
        }

        public String getOfferSubText() {
            return offerSubText;
        }
    }

    public static class RegionFare {
        @SerializedName("fare")
        @Expose
        private double fare;
        @SerializedName("total_fare")
        @Expose
        private double totalFare;

        public double getFare() {
            return fare;
        }

        public double getTotalFare() {
            return totalFare;
        }
    }

    public static class FareDetails {
        @SerializedName("fare")
        @Expose
        private double fare;
        @SerializedName("min_fare")
        @Expose
        private double minFare;
        @SerializedName("max_fare")
        @Expose
        private double maxFare;
        /**
         * getPoolFareId reads by index and throws IndexOutOfBoundsException past the list's end.
         */
        @SerializedName("pool_fare_ids")
        @Expose
        private ArrayList<Integer> poolFareIds = new ArrayList<>();

        public double getFare() {
            return fare;
        }

        public double getMinFare() {
            return minFare;
        }

        public double getMaxFare() {
            return maxFare;
        }

        public Integer getPoolFareId(int index) {
            return poolFareIds.get(index);
        }
    }

    /**
     * A drop-off station of a bike-rental region.
     */
    public static class Stations {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
