/*
 * Holds one driver record, built in one of three ways: from an id alone, as a nearby driver with a
 * position, region ids, payment method and heading, or as the ride's assigned driver with fare,
 * tip, schedule and vehicle details. A few setters update the ETA, GPS lock status, sharing text,
 * shared user names and vehicle name after construction. The marker methods add a Google Maps
 * marker and keep it in the marker field. Equality and hashing use only driverId, ignoring case,
 * so an id-only instance finds the matching driver in a list.
 */
package product.clicklabs.jugnoo.datastructure;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.t20.models.Schedule;

/**
 * A driver: one of the nearby drivers that find_a_driver lists, or the driver assigned to the
 * ride. Two drivers are equal when their ids are.
 */
public class DriverInfo {

    /**
     * Defaults of "" (and "5" for rating) stay in place for whatever a constructor leaves unset,
     * so an id-only instance holds empty strings here, not null.
     */
    public String driverId, name = "", image = "", carImage = "", phoneNumber = "", rating = "5", carNumber = "",
            promoName = "", description = "";
    /**
     * Left null by the id-only constructor; the other two build it from raw latitude and
     * longitude.
     */
    public LatLng latLng;

    private String eta = "", currency = "", iconSet = "", cancelFeeStartTime = "", vehicleIconUrl = "",
            cardId = "", driverIdentifier = "", vehicleImageUrl = "", vehicleBrand = "", vehicleName = "",
            sharingText = "", sharingUrl = "";
    /**
     * Int codes from the server, returned unchanged by the getters; they stay 0 for drivers built
     * without the full constructor.
     */
    private int freeRide, preferredPaymentMode, vehicleType, cancelCharges, isPooledRide, chatEnabled, operatorId,
            isCorporateRide, rideType, gpsLockStatus, fareMandatory, paymentMethod, editDropLocked;
    private double fixedFare, bearing, tipAmount, tipProvidedBeforeRequest;
    private Schedule schedule;
    /**
     * These start empty, but a constructor that receives a list stores the caller's reference in
     * place of the empty one, without copying it.
     */
    private ArrayList<String> bids = new ArrayList<>(), sharedUserNames = new ArrayList<>();
    private ArrayList<Integer> regionIds = new ArrayList<>();
    /**
     * The marker from the latest addMarker or createMarker call; each call replaces the reference.
     */
    private Marker marker;

    /**
     * Payment methods a nearby driver takes; 0 means the server gave none.
     */
    public enum PaymentMethod {
        /**
         * The code is kept apart from Enum.ordinal(), which is 0 for BOTH; callers compare
         * getPaymentMethod() with getOrdinal(), which is 1.
         */
        BOTH(1);

        private final int ordinal;

        PaymentMethod(int ordinal) {
            this.ordinal = ordinal;
        }

        public int getOrdinal() {
            return ordinal;
        }
    }

    /**
     * Only the id, to find a driver in a list.
     */
    public DriverInfo(String driverId) {
        // Only the key used by equals and hashCode is set, e.g. list.indexOf(new
        // DriverInfo("ab12")) finds a listed driver whose id is "AB12".
        this.driverId = driverId;
    }

    /**
     * A nearby driver as find_a_driver lists it.
     */
    public DriverInfo(String driverId, double latitude, double longitude, String name, String phoneNumber, String rating,
                      int vehicleType, ArrayList<Integer> regionIds, int paymentMethod, double bearing) {
        this.driverId = driverId;
        // The Maps LatLng constructor clamps latitude to [-90, 90] and wraps longitude into [-180,
        // 180).
        this.latLng = new LatLng(latitude, longitude);
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.rating = rating;
        this.vehicleType = vehicleType;
        // The caller's list is shared, so later changes to it show through getRegionIds.
        this.regionIds = regionIds;
        this.paymentMethod = paymentMethod;
        this.bearing = bearing;
    }

    /**
     * The driver assigned to the ride, from the ride-accepted data.
     */
    public DriverInfo(Context context, String driverId, double latitude, double longitude, String name, String image,
                      String carImage, String phoneNumber, String rating, String carNumber, int freeRide, String promoName,
                      String eta, double fixedFare, int preferredPaymentMode, Schedule schedule, int vehicleType,
                      String iconSet, String cancelFeeStartTime, int cancelCharges, int isPooledRide, String description,
                      ArrayList<String> bids, double bearing, int chatEnabled, int operatorId, String currency,
                      String vehicleIconUrl, Double tipAmount, int isCorporateRide, String cardId, int rideType,
                      int gpsLockStatus, int fareMandatory, double tipProvidedBeforeRequest, String driverIdentifier,
                      String vehicleImageUrl, String vehicleBrand) {
        this.driverId = driverId;
        this.latLng = new LatLng(latitude, longitude);
        this.name = name;
        this.image = image;
        this.carImage = carImage;
        this.phoneNumber = phoneNumber;
        this.rating = rating;
        this.carNumber = carNumber;
        this.freeRide = freeRide;
        this.promoName = promoName;
        this.eta = eta;
        this.fixedFare = fixedFare;
        this.preferredPaymentMode = preferredPaymentMode;
        this.schedule = schedule;
        this.vehicleType = vehicleType;
        this.iconSet = iconSet;
        this.cancelFeeStartTime = cancelFeeStartTime;
        this.cancelCharges = cancelCharges;
        this.isPooledRide = isPooledRide;
        this.description = description;
        this.bids = bids;
        this.bearing = bearing;
        this.chatEnabled = chatEnabled;
        this.operatorId = operatorId;
        this.currency = currency;
        this.vehicleIconUrl = vehicleIconUrl;
        // The boxed argument may be null or NaN; both become 0, so a null tip is stored as 0.0 and
        // a tip of 25.5 as 25.5.
        this.tipAmount = tipAmount == null || tipAmount.isNaN() ? 0 : tipAmount;
        this.isCorporateRide = isCorporateRide;
        this.cardId = cardId;
        this.rideType = rideType;
        this.gpsLockStatus = gpsLockStatus;
        this.fareMandatory = fareMandatory;
        // Kept apart from tipAmount; only getTipAdded reads it.
        this.tipProvidedBeforeRequest = tipProvidedBeforeRequest;
        this.driverIdentifier = driverIdentifier;
        this.vehicleImageUrl = vehicleImageUrl;
        this.vehicleBrand = vehicleBrand;
    }

    public String getDriverId() {
        return driverId;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public double getBearing() {
        return bearing;
    }

    public String getCancelFeeStartTime() {
        return cancelFeeStartTime;
    }

    public int getChatEnabled() {
        return chatEnabled;
    }

    public String getCurrency() {
        return currency;
    }

    public int getEditDropLocked() {
        return editDropLocked;
    }

    public int getGpsLockStatus() {
        return gpsLockStatus;
    }

    public void setGpsLockStatus(int gpsLockStatus) {
        this.gpsLockStatus = gpsLockStatus;
    }

    public int getIsPooledRide() {
        return isPooledRide;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public int getPreferredPaymentMode() {
        return preferredPaymentMode;
    }

    public ArrayList<Integer> getRegionIds() {
        return regionIds;
    }

    public int getRideType() {
        return rideType;
    }

    public String getSharingText() {
        return sharingText;
    }

    /**
     * Writes sharingText, which getSharingText returns.
     */
    public void setSharingMessage(String sharingText) {
        this.sharingText = sharingText;
    }

    public String getSharingUrl() {
        return sharingUrl;
    }

    public void setSharedUserNames(ArrayList<String> sharedUserNames) {
        this.sharedUserNames = sharedUserNames;
    }

    /**
     * 1 when a tip was given with the ride request.
     */
    public int getTipAdded() {
        // A tip of 10.0 gives 1; 0.0 or any negative amount gives 0.
        return tipProvidedBeforeRequest > 0 ? 1 : 0;
    }

    public Double getTipAmount() {
        // Boxes the primitive field, so the result is never null; it is 0.0 for drivers built
        // without the full constructor.
        return tipAmount;
    }

    public VehicleIconSet getVehicleIconSet() {
        // The name stored in iconSet, "" unless the full constructor set it, is turned into a set
        // by VehicleIconSet.fromName.
        return VehicleIconSet.fromName(iconSet);
    }

    public String getVehicleIconUrl() {
        return vehicleIconUrl;
    }

    /**
     * The vehicle's own id; for a rental bike it is the id the server knows its lock by.
     */
    public String getVehicleId() {
        // Returns driverIdentifier, not driverId.
        return driverIdentifier;
    }

    public String getVehicleImageUrl() {
        return vehicleImageUrl;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getEta() {
        return eta;
    }

    public String getVehicleNumber() {
        // The vehicle number is held in carNumber.
        return carNumber;
    }

    public ArrayList<String> getSharedUserNames() {
        return sharedUserNames;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    /**
     * Puts the driver on the map; the marker is kept so the driver can be moved or removed.
     */
    public Marker addMarker(String eta, Context context, GoogleMap map, MarkerOptions markerOptions) {
        // The eta passed in replaces the stored one, so getEta returns it afterwards.
        this.eta = eta;
        // GoogleMap.addMarker must be called on the main thread.
        marker = map.addMarker(markerOptions);
        return marker;
    }

    /**
     * Puts the assigned driver on the map with the vehicle's icon.
     */
    public Marker createMarker(String iconUrl, Context context, GoogleMap map, MarkerOptions markerOptions) {
        // The URL replaces vehicleIconUrl, which getVehicleIconUrl then returns.
        this.vehicleIconUrl = iconUrl;
        marker = map.addMarker(markerOptions);
        return marker;
    }

    @Override
    public boolean equals(Object o) {
        // Ids are compared ignoring case, so "AB12" equals "ab12"; when this driver's id is null
        // the result is false.
        return o instanceof DriverInfo && driverId != null && driverId.equalsIgnoreCase(((DriverInfo) o).driverId);
    }

    @Override
    public int hashCode() {
        // Lowercasing keeps equal ids such as "AB12" and "ab12" on one hash, matching equals; a
        // null id hashes to 0.
        return driverId == null ? 0 : driverId.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        // For an id-only driver this gives two spaces, since all three fields default to "".
        return name + " " + phoneNumber + " " + carNumber;
    }
}
