/*
 * Gson model of the special-pickup block: one default location, a list of selectable pickup points
 * with an address and numeric coordinates, and a list of map labels whose coordinates arrive as
 * strings. Gson fills the fields by reflection through the SerializedName keys, and the getters
 * hand them out unchanged.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Special pickup points (airport gates and the like) near the pickup, from find_a_driver.
 */
public class NearbyPickupRegions {

    /**
     * Has no initializer, unlike the two lists, so it stays null when the server omits
     * default_location.
     */
    @SerializedName("default_location")
    @Expose
    private PickupLocation defaultLocation;

    /**
     * Starts as an empty list, but Gson sets it to null if the JSON holds an explicit null, so
     * callers can rely on a non-null list only when the key is absent.
     */
    @SerializedName("pickup_locations")
    @Expose
    private ArrayList<PickupLocation> pickupLocations = new ArrayList<>();

    @SerializedName("hover_info")
    @Expose
    private ArrayList<HoverInfo> hoverInfo = new ArrayList<>();

    public PickupLocation getDefaultLocation() {
        return defaultLocation;
    }

    public ArrayList<PickupLocation> getPickupLocations() {
        return pickupLocations;
    }

    public ArrayList<HoverInfo> getHoverInfo() {
        return hoverInfo;
    }

    /**
     * Gson leaves latitude and longitude at 0.0 when their keys are missing, so a point at 0,0 may
     * mean the data was absent.
     */
    public static class PickupLocation {
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;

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

    /**
     * A label shown on the map at a special pickup point; the server sends the coordinates as text.
     */
    public static class HoverInfo {
        @SerializedName("latitude")
        @Expose
        private String latitude;
        @SerializedName("longitude")
        @Expose
        private String longitude;
        @SerializedName("text")
        @Expose
        private String text;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getText() {
            return text;
        }
    }
}
