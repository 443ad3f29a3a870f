/*
 * Holds the home screen's ride state in one mutable object: the pickup and its address, the drop,
 * the regions and drivers at the pickup, the selected fare structure, the running ride with its
 * bids and stops, and the ride-end feedback. Fields marked with @SerializedName get their values
 * from server JSON through Gson; the rest are set through setters, for example by
 * ApiFindADriver.onResponse. Some reads are derived rather than stored: the selected region is
 * found by matching fareStructure, the selected service type falls back to the first offered, and
 * the pickup address comes from the addresses map or the pickup search result. clear drops only
 * the ride itself.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.retrofit.model.PlaceOrderResponse;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndGoodFeedbackViewType;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.Package;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;

/**
 * The ride state the home screen works on: pickup and drop, the regions and nearby drivers at the
 * pickup, the request, the assigned driver, bids and the ride end. The fields the server sends
 * carry its names (the login answer's "autos" and find_a_driver), so Gson can fill them.
 */
public class AutoData {

    /**
     * Empty rather than null until a ride is engaged; clear resets it to "" again.
     */
    private String engagementId = "";
    private String sessionId = "";
    private String driverId = "";
    private LatLng pickupLatLng;
    private SearchResult pickupSearchResult;
    /**
     * Stored as a PaymentOption ordinal number, starting at cash; hasPaymentRestriction compares
     * this number against the selected region's restricted modes.
     */
    private int pickupPaymentOption = PaymentOption.CASH.getOrdinal();
    private LatLng dropLatLng;
    private String dropAddress = "";
    private int dropAddressId;
    private String dropPlaceId = "";
    private String requestNote = "";
    /**
     * Set by ApiFindADriver.onResponse to the pickup its answer was recorded for.
     */
    private LatLng lastRefreshLatLng;
    @SerializedName("regions")
    @Expose
    private ArrayList<Region> regions = new ArrayList<>();
    /**
     * Has no serialized name; ApiFindADriver.onResponse replaces it with each answer's driver
     * list.
     */
    private ArrayList<DriverInfo> driverInfos = new ArrayList<>();
    @SerializedName("request_levels")
    @Expose
    private ArrayList<FindADriverResponse.RequestLevels> requestLevels = new ArrayList<>();
    @SerializedName("nearby_pickup_regions")
    @Expose
    private NearbyPickupRegions nearbyPickupRegions;
    @SerializedName("service_types")
    @Expose
    private ArrayList<ServiceType> serviceTypes = new ArrayList<>();
    /**
     * Null until the user picks one; getServiceTypeSelected then falls back to the first offered
     * type.
     */
    private ServiceType serviceTypeSelected;
    @SerializedName("service_name")
    @Expose
    private String serviceName;
    @SerializedName("service_message")
    @Expose
    private String serviceMessage;
    @SerializedName("package_info")
    @Expose
    private PackageInfo packageInfo = new PackageInfo();
    @SerializedName("home_animation")
    @Expose
    private HomeAnimation homeAnimation;
    @SerializedName("campaigns")
    @Expose
    private Campaigns campaigns;
    @SerializedName("region_settings")
    @Expose
    private RegionSettings regionSettings = new RegionSettings();
    @SerializedName("ride_settings")
    @Expose
    private RideSettings rideSettings;
    @SerializedName("fare_factor")
    @Expose
    private double fareFactor = 1;
    @SerializedName("currency")
    @Expose
    private String currency;
    /**
     * Matched by identity against each region's fare structure in getRegionSelected.
     */
    private FareStructure fareStructure;
    private DriverInfo assignedDriverInfo;
    private EndRideData endRideData;
    private PendingRequest pendingRequest;
    private ArrayList<BidInfo> bidInfos = new ArrayList<>();
    /**
     * The bid the user currently offers, set locally; initialBidValue is the starting value the
     * server sends.
     */
    private double bidValue;
    @SerializedName("initial_bid_value")
    @Expose
    private double initialBidValue;
    @SerializedName("bid_timeout")
    @Expose
    private long bidTimeout;
    @SerializedName("bids_enabled")
    @Expose
    private int bidsEnabled;
    @SerializedName("bid_raise_enabled")
    @Expose
    private int bidRaiseEnabled;
    @SerializedName("bid_hidden")
    @Expose
    private int bidHidden;
    private int reverseBid;
    @SerializedName("is_pool_request")
    @Expose
    private int isPoolRequest;
    @SerializedName("multi_dest_enabled")
    @Expose
    private int multiDestEnabled;
    @SerializedName("drop_locations")
    @Expose
    private ArrayList<MultiDestData> multiDestList = new ArrayList<>();
    @SerializedName("auto_apply_coupons")
    @Expose
    private ArrayList<CouponInfo> autoApplyCoupons = new ArrayList<>();
    @SerializedName("feedback_info")
    @Expose
    private ArrayList<FeedBackInfo> feedbackInfos = new ArrayList<>();
    @SerializedName("feedback_reasons")
    @Expose
    private ArrayList<FeedbackReason> feedbackReasons = new ArrayList<>();
    @SerializedName("feedback_badges")
    @Expose
    private ArrayList<FeedBackInfo.ImageBadge> feedbackBadges;
    private boolean feedbackGiven;
    @SerializedName("rating_pending")
    @Expose
    private int ratingPending;
    /**
     * Stored as a RideEndGoodFeedbackViewType ordinal number; clear returns it to RIDE_END_NONE.
     */
    private int rideEndGoodFeedbackViewType = RideEndGoodFeedbackViewType.RIDE_END_NONE.getOrdinal();
    private String fuguChannelId;
    private String fuguChannelName;
    private ArrayList<String> fuguTags = new ArrayList<>();
    @SerializedName("support_ticket_id")
    @Expose
    private String supportTicketId = "0";
    @SerializedName("support_category_id")
    @Expose
    private String supportCategoryId = "0";
    @SerializedName("referral_title")
    @Expose
    private String referralTitle;
    @SerializedName("referral_text")
    @Expose
    private String referralText;
    @SerializedName("send_invites_text")
    @Expose
    private String sendInvitesText;
    @SerializedName("send_invites_sub_text")
    @Expose
    private String sendInvitesSubText;
    @SerializedName("in_ride_send_invite_deep_index")
    @Expose
    private int inRideSendInviteDeepIndex = -1;
    private PlaceOrderResponse.ReferralPopupContent referralPopupContent;
    @SerializedName("show_fare_estimate")
    @Expose
    private String showFareEstimate = "0";
    @SerializedName("cancellation_charges")
    @Expose
    private double cancellationCharges;
    @SerializedName("cancellation_charges_message")
    @Expose
    private String cancellationChargesMessage;
    @SerializedName("check_saved_pickup_address")
    @Expose
    private int checkSavedPickupAddress;
    @SerializedName("saved_pickup_address_radius")
    @Expose
    private double savedPickupAddressRadius;
    @SerializedName("pickup_distance")
    @Expose
    private double pickupDistance;
    @SerializedName("doc_status")
    @Expose
    private int docStatus;
    @SerializedName("amount_to_pay")
    @Expose
    private double amountToPay;
    @SerializedName("tip_enabled")
    @Expose
    private int tipEnabled;
    @SerializedName("tip_amount")
    @Expose
    private double tipAmount;
    @SerializedName("tracking_mode")
    @Expose
    private int trackingMode;
    @SerializedName("tracking_duration")
    @Expose
    private long trackingDuration;
    @SerializedName("bluetooth_enabled")
    @Expose
    private int bluetoothEnabled;
    @SerializedName("vehicle_tabs_enabled")
    @Expose
    private int vehicleTabsEnabled;
    @SerializedName("skip_fare_estimate")
    @Expose
    private int skipFareEstimate;
    @SerializedName("service_available")
    @Expose
    private int serviceAvailable = 1;
    @SerializedName("razorpay_enabled")
    @Expose
    private int razorpayEnabled;
    @SerializedName("booking_title")
    @Expose
    private String bookingTitle;
    @SerializedName("emergency_mode")
    @Expose
    private String emergencyMode;
    @SerializedName("banner")
    @Expose
    private Banner banner;
    @SerializedName("layout_config")
    @Expose
    private LayoutConfig layoutConfig = new LayoutConfig();
    private int pickupAddressType;

    /** The addresses found for the places the user picked, so a place is looked up once. */
    private HashMap<LatLng, String> addresses = new HashMap<>();
    private Package selectedPackage;

    public String getEngagementId() {
        return engagementId;
    }

    public void setEngagementId(String engagementId) {
        this.engagementId = engagementId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public void setPickupLatLng(LatLng pickupLatLng) {
        this.pickupLatLng = pickupLatLng;
    }

    public String getPickupPlaceId() {
        // Never null: "" when there is no search result or the result has no place id.
        return pickupSearchResult == null || pickupSearchResult.getPlaceId() == null ? "" : pickupSearchResult.getPlaceId();
    }

    public SearchResult getPickupSearchResult() {
        return pickupSearchResult;
    }

    /** The result becomes the pickup: its point, with its address there. */
    public void setPickupSearchResult(SearchResult pickupSearchResult) {
        // A null result only clears the reference; pickupLatLng and the addresses map keep their
        // earlier values.
        this.pickupSearchResult = pickupSearchResult;
        if (pickupSearchResult != null) {
            pickupLatLng = pickupSearchResult.getLatLng();
            addresses.put(pickupLatLng, pickupSearchResult.getAddress());
        }
    }

    public int getPickupPaymentOption() {
        return pickupPaymentOption;
    }

    public void setPickupPaymentOption(int pickupPaymentOption) {
        this.pickupPaymentOption = pickupPaymentOption;
    }

    public LatLng getDropLatLng() {
        return dropLatLng;
    }

    public void setDropLatLng(LatLng dropLatLng) {
        this.dropLatLng = dropLatLng;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public void setDropAddress(String dropAddress) {
        this.dropAddress = dropAddress;
    }

    public int getDropAddressId() {
        return dropAddressId;
    }

    public void setDropAddressId(int dropAddressId) {
        this.dropAddressId = dropAddressId;
    }

    public void setDropPlaceId(String dropPlaceId) {
        this.dropPlaceId = dropPlaceId;
    }

    public void setRequestNote(String requestNote) {
        this.requestNote = requestNote;
    }

    public LatLng getLastRefreshLatLng() {
        return lastRefreshLatLng;
    }

    public void setLastRefreshLatLng(LatLng lastRefreshLatLng) {
        this.lastRefreshLatLng = lastRefreshLatLng;
    }

    public ArrayList<Region> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<Region> regions) {
        this.regions = regions;
    }

    public ArrayList<DriverInfo> getDriverInfos() {
        return driverInfos;
    }

    public void setDriverInfos(ArrayList<DriverInfo> driverInfos) {
        this.driverInfos = driverInfos;
    }

    public ArrayList<FindADriverResponse.RequestLevels> getRequestLevels() {
        return requestLevels;
    }

    public void setRequestLevels(ArrayList<FindADriverResponse.RequestLevels> requestLevels) {
        this.requestLevels = requestLevels;
    }

    public NearbyPickupRegions getNearbyPickupRegions() {
        return nearbyPickupRegions;
    }

    public void setNearbyPickupRegions(NearbyPickupRegions nearbyPickupRegions) {
        this.nearbyPickupRegions = nearbyPickupRegions;
    }

    public ArrayList<ServiceType> getServiceTypes() {
        return serviceTypes;
    }

    public void setServiceTypes(ArrayList<ServiceType> serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    /** Until the user picks one, the first service type the server offers. */
    public ServiceType getServiceTypeSelected() {
        // Example: with nothing picked and types [A, B] it returns A. Once B is picked it returns
        // B. With nothing picked and a null or empty list it returns null.
        return serviceTypeSelected != null || serviceTypes == null || serviceTypes.isEmpty() ? serviceTypeSelected : serviceTypes.get(0);
    }

    public void setServiceTypeSelected(ServiceType serviceTypeSelected) {
        this.serviceTypeSelected = serviceTypeSelected;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceMessage() {
        return serviceMessage;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public HomeAnimation getHomeAnimation() {
        return homeAnimation;
    }

    public Campaigns getCampaigns() {
        return campaigns;
    }

    public RegionSettings getRegionSettings() {
        return regionSettings;
    }

    public RideSettings getRideSettings() {
        return rideSettings;
    }

    public double getFareFactor() {
        return fareFactor;
    }

    public void setFareFactor(double fareFactor) {
        this.fareFactor = fareFactor;
    }

    public String getCurrency() {
        return currency;
    }

    public FareStructure getFareStructure() {
        return fareStructure;
    }

    public void setFareStructure(FareStructure fareStructure) {
        this.fareStructure = fareStructure;
    }

    public DriverInfo getAssignedDriverInfo() {
        return assignedDriverInfo;
    }

    public void setAssignedDriverInfo(DriverInfo assignedDriverInfo) {
        this.assignedDriverInfo = assignedDriverInfo;
    }

    public EndRideData getEndRideData() {
        return endRideData;
    }

    public void setEndRideData(EndRideData endRideData) {
        this.endRideData = endRideData;
    }

    public PendingRequest getPendingRequest() {
        return pendingRequest;
    }

    public void setPendingRequest(PendingRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    public ArrayList<BidInfo> getBidInfos() {
        return bidInfos;
    }

    public void setBidInfos(ArrayList<BidInfo> bidInfos) {
        this.bidInfos = bidInfos;
    }

    public double getBidValue() {
        return bidValue;
    }

    public void setBidValue(double bidValue) {
        this.bidValue = bidValue;
    }

    public void setInitialBidValue(double initialBidValue) {
        this.initialBidValue = initialBidValue;
    }

    public double getInitialBidValue() {
        return initialBidValue;
    }

    public long getBidTimeout() {
        return bidTimeout;
    }

    public int getBidsEnabled() {
        return bidsEnabled;
    }

    public int getBidRaiseEnabled() {
        return bidRaiseEnabled;
    }

    public int getReverseBid() {
        return reverseBid;
    }

    public void setReverseBid(int reverseBid) {
        this.reverseBid = reverseBid;
    }

    public int getIsPoolRequest() {
        return isPoolRequest;
    }

    public ArrayList<MultiDestData> getMultiDestList() {
        return multiDestList;
    }

    public ArrayList<FeedBackInfo> getFeedbackInfos() {
        return feedbackInfos;
    }

    public ArrayList<FeedbackReason> getFeedbackReasons() {
        return feedbackReasons;
    }

    public ArrayList<FeedBackInfo.ImageBadge> getFeedbackBadges() {
        return feedbackBadges;
    }

    public void setFeedbackGiven(boolean feedbackGiven) {
        this.feedbackGiven = feedbackGiven;
    }

    public int getRideEndGoodFeedbackViewType() {
        return rideEndGoodFeedbackViewType;
    }

    public void setRideEndGoodFeedbackViewType(int rideEndGoodFeedbackViewType) {
        this.rideEndGoodFeedbackViewType = rideEndGoodFeedbackViewType;
    }

    public String getFuguChannelId() {
        return fuguChannelId;
    }

    public void setFuguChannelId(String fuguChannelId) {
        this.fuguChannelId = fuguChannelId;
    }

    public String getFuguChannelName() {
        return fuguChannelName;
    }

    public void setFuguChannelName(String fuguChannelName) {
        this.fuguChannelName = fuguChannelName;
    }

    public ArrayList<String> getFuguTags() {
        return fuguTags;
    }

    public void setFuguTags(ArrayList<String> fuguTags) {
        this.fuguTags = fuguTags;
    }

    public String getSupportTicketId() {
        return supportTicketId;
    }

    public String getSupportCategoryId() {
        return supportCategoryId;
    }

    public String getReferralTitle() {
        return referralTitle;
    }

    public String getReferralText() {
        return referralText;
    }

    public String getSendInvitesText() {
        return sendInvitesText;
    }

    public String getSendInvitesSubText() {
        return sendInvitesSubText;
    }

    public int getInRideSendInviteDeepIndex() {
        return inRideSendInviteDeepIndex;
    }

    public PlaceOrderResponse.ReferralPopupContent getReferralPopupContent() {
        return referralPopupContent;
    }

    public void setReferralPopupContent(PlaceOrderResponse.ReferralPopupContent referralPopupContent) {
        this.referralPopupContent = referralPopupContent;
    }

    public String getShowFareEstimate() {
        return showFareEstimate;
    }

    public double getCancellationCharges() {
        return cancellationCharges;
    }

    public String getCancellationChargesMessage() {
        return cancellationChargesMessage;
    }

    public int getCheckSavedPickupAddress() {
        return checkSavedPickupAddress;
    }

    public double getSavedPickupAddressRadius() {
        return savedPickupAddressRadius;
    }

    public double getPickupDistance() {
        return pickupDistance;
    }

    public int getDocStatus() {
        return docStatus;
    }

    public double getAmountToPay() {
        return amountToPay;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public int getTrackingMode() {
        return trackingMode;
    }

    public long getTrackingDuration() {
        return trackingDuration;
    }

    public int getBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public void setBluetoothEnabled(int bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    /**
     * Like the other int flags read below, this is true only for exactly 1; 0, 2 or any other
     * value reads as false.
     */
    public boolean isBidHidden() {
        return bidHidden == 1;
    }

    public boolean isMultiDestEnabled() {
        return multiDestEnabled == 1;
    }

    public boolean isFeedbackGiven() {
        return feedbackGiven;
    }

    public boolean isRatingPending() {
        return ratingPending == 1;
    }

    public void setRatingPending(int ratingPending) {
        this.ratingPending = ratingPending;
    }

    public boolean isTipEnabled() {
        return tipEnabled == 1;
    }

    public boolean isVehicleTabsEnabled() {
        return vehicleTabsEnabled == 1;
    }

    public boolean isServiceAvailable() {
        return serviceAvailable == 1;
    }

    public boolean isRazorpayEnabled() {
        return razorpayEnabled == 1;
    }

    /**
     * True when the fares come with find_a_driver, so no separate fare estimate is asked for.
     */
    public boolean skipFareEstimate() {
        return skipFareEstimate == 1;
    }

    /**
     * True when the selected region does not take the payment option chosen for the pickup.
     */
    public boolean hasPaymentRestriction() {
        // Goes through getRegionSelected, so without a fare match the first region's restrictions
        // apply; it is false when there are no regions.
        Region region = getRegionSelected();
        return region != null && region.getRestrictedPaymentModes().contains(pickupPaymentOption);
    }

    /**
     * Forgets the fares the regions had for the last route, for example when no route was found.
     */
    public void clearRegionFares() {
        // Each region clears its own fare; the region list itself and fareStructure stay as they
        // are.
        for (Region region : regions) {
            region.clearRegionFare();
        }
    }

    public ArrayList<PromoCoupon> getAutoApplyCoupons() {
        // Returns a new list each call, so adding or removing entries on it leaves the stored
        // coupons as they are.
        return new ArrayList<PromoCoupon>(autoApplyCoupons);
    }

    /**
     * The region whose fares are the ones shown (see Region.updateFareStructure), else the first.
     */
    public Region getRegionSelected() {
        // Example: for regions [A, B] with fareStructure being B's own object, B is returned. If
        // fareStructure is null or belongs to no region, the loop finds nothing and A is returned;
        // no regions gives null.
        for (Region region : regions) {
            if (region.getFareStructure() != null && region.getFareStructure() == fareStructure) {
                return region;
            }
        }
        return regions.isEmpty() ? null : regions.get(0);
    }

    public String getPickupAddress() {
        return getPickupAddress(pickupLatLng);
    }

    /**
     * The address found for a place, else the pickup's address when the pickup was moved there (a
     * special pickup point keeps the address of the place it belongs to), or "" when none is known yet.
     */
    public String getPickupAddress(LatLng latLng) {
        // Looks in the addresses map first, with the LatLng itself as the key, so only an equal
        // point matches.
        String address = latLng == null ? null : addresses.get(latLng);
        // Falls back to the pickup search result only when the point equals that result's point.
        if (address == null && latLng != null && pickupSearchResult != null && latLng.equals(pickupSearchResult.getLatLng())) {
            address = pickupSearchResult.getAddress();
        }
        return address == null ? "" : address;
    }

    public void setPickupAddress(String address) {
        setPickupAddress(address, pickupLatLng);
    }

    public void setPickupAddress(String address, LatLng latLng) {
        // A null point is ignored entirely: no address is stored and the pickup does not change.
        if (latLng != null) {
            addresses.put(latLng, address);
            // The point whose address is recorded becomes the pickup.
            pickupLatLng = latLng;
            // Replaces any earlier search result with one built from this address and point, so
            // getPickupAddress finds the address through either path.
            pickupSearchResult = new SearchResult(address, address, "", latLng.latitude, latLng.longitude);
        }
    }

    public void setPickupAddressType(int pickupAddressType) {
        this.pickupAddressType = pickupAddressType;
    }

    public String getBookingTitle() {
        return bookingTitle;
    }

    /** The emergency message of the ride, which ends an emergency left on in the app. */
    public String getEmergencyMode() {
        return emergencyMode;
    }

    public void setEmergencyMode(String emergencyMode) {
        this.emergencyMode = emergencyMode;
    }

    public Banner getBanner() {
        return banner;
    }

    public LayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    /**
     * Forgets the ride: engagement, driver, bids, stops and ride end, when the screen goes back to
     * the start with no ride in progress. The pickup and the regions stay.
     */
    public void clear() {
        // Drop, fareStructure, regions, drivers, ratingPending, the chat channel and the selected
        // package are left as they are.
        engagementId = "";
        sessionId = "";
        driverId = "";
        assignedDriverInfo = null;
        endRideData = null;
        pendingRequest = null;
        // New lists replace the old ones instead of clearing them, so a list handed out earlier
        // keeps its contents.
        bidInfos = new ArrayList<>();
        multiDestList = new ArrayList<>();
        feedbackGiven = false;
        rideEndGoodFeedbackViewType = RideEndGoodFeedbackViewType.RIDE_END_NONE.getOrdinal();
    }

    public void setEstimatedFare(double estimatedFare) {
        // Does nothing without a fare structure. When fareStructure is the selected region's own
        // object (see getRegionSelected), that region sees the new estimate too.
        if (fareStructure != null) {
            fareStructure.estimatedFare = estimatedFare;
        }
    }

    public void setSelectedPackage(Package selectedPackage) {
        this.selectedPackage = selectedPackage;
    }

    public ScheduleData getScheduleData() {
        // A new view each call; it holds no copy and reads this object's current fields.
        return new ScheduleData();
    }

    /**
     * The package the user picked for a rental or outstation ride and what kind of ride it is.
     */
    public class ScheduleData {
        /**
         * An inner class, so it reads the enclosing AutoData's selectedPackage and service type at
         * call time.
         */
        public Package getSelectedPackage() {
            return selectedPackage;
        }

        public boolean isRental() {
            // Uses getServiceTypeSelected, so with nothing picked the first offered type decides.
            return getServiceTypeSelected() != null && getServiceTypeSelected().isRental();
        }

        public boolean isOutstation() {
            return getServiceTypeSelected() != null && getServiceTypeSelected().isOutstation();
        }
    }

    /**
     * A stop of a ride with several stops; reached is 1 once the driver has passed it.
     */
    public static class MultiDestData {
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;
        @SerializedName("reached")
        @Expose
        private int reached;

        /**
         * reached starts at 0, and latLng must not be null because its coordinates are read here.
         */
        public MultiDestData(String address, LatLng latLng) {
            this.address = address;
            this.latitude = latLng.latitude;
            this.longitude = latLng.longitude;
        }

        public String getAddress() {
            return address;
        }

        public LatLng getLatLng() {
            // Builds a new LatLng from the stored numbers on each call.
            return new LatLng(latitude, longitude);
        }

        public int getReached() {
            return reached;
        }
    }

    /**
     * The package card shown instead of the ride options, when enabled.
     */
    public static class PackageInfo {
        @SerializedName("enabled")
        @Expose
        private int enabled;
        @SerializedName("image_url")
        @Expose
        private String imageUrl;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("package_data")
        @Expose
        private Package packageData;
        @SerializedName("show_package_price")
        @Expose
        private int showPackagePrice;
        @SerializedName("show_region_price")
        @Expose
        private int showRegionPrice;

        /**
         * When true, the package card is shown in place of the ride options; as with the other
         * flags, only exactly 1 counts.
         */
        public boolean isEnabled() {
            return enabled == 1;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDescription() {
            return description;
        }

        public Package getPackageData() {
            return packageData;
        }

        /**
         * This and showRegionPrice are independent flags, so both prices, either one or neither
         * can be shown.
         */
        public boolean showPackagePrice() {
            return showPackagePrice == 1;
        }

        public boolean showRegionPrice() {
            return showRegionPrice == 1;
        }
    }

    public static class HomeAnimation {
        @SerializedName("frame_animation")
        @Expose
        private FrameAnimation frameAnimation;

        public FrameAnimation getFrameAnimation() {
            return frameAnimation;
        }
    }

    public static class FrameAnimation {
        @SerializedName("frames")
        @Expose
        private ArrayList<String> frames = new ArrayList<>();

        public ArrayList<String> getFrames() {
            return frames;
        }
    }

    public static class Campaigns {
        @SerializedName("map_campaign")
        @Expose
        private MapCampaign mapCampaign;

        public MapCampaign getMapCampaign() {
            return mapCampaign;
        }
    }

    public static class MapCampaign {
        @SerializedName("campaign_id")
        @Expose
        private int campaignId;
        @SerializedName("text")
        @Expose
        private String text;

        public int getCampaignId() {
            return campaignId;
        }

        public String getText() {
            return text;
        }
    }

    /** The banner image shown over the map at the start. */
    public static class Banner {
        @SerializedName("image_url")
        @Expose
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /** compact = 1 shows one address line and no ride panel at the start. */
    public static class LayoutConfig {
        @SerializedName("compact")
        @Expose
        private int compact;

        /**
         * True only for 1; any other value keeps the full layout.
         */
        public boolean isCompact() {
            return compact == 1;
        }
    }

    public static class RegionSettings {
        @SerializedName("drop_hidden")
        @Expose
        private int dropHidden;

        /**
         * True only for exactly 1; a missing value reads as 0 and the drop stays shown.
         */
        public boolean isDropHidden() {
            return dropHidden == 1;
        }
    }

    public static class RideSettings {
        @SerializedName("confirm_edit_drop")
        @Expose
        private int confirmEditDrop;
        @SerializedName("edit_drop_data")
        @Expose
        private String editDropData;
        @SerializedName("pickup_required")
        @Expose
        private int pickupRequired;

        /**
         * Returned as the raw number the server sends, with no interpretation here.
         */
        public int getConfirmEditDrop() {
            return confirmEditDrop;
        }

        /** True when the ride must start where the user is, so no other pickup is offered. */
        public boolean isPickupRequired() {
            return pickupRequired == 1;
        }

        public String getEditDropData() {
            return editDropData;
        }
    }

    /**
     * A ride request made before the app was last closed, as get_current_user_status gives it.
     */
    public static class PendingRequest {
        @SerializedName("request_data")
        @Expose
        private RequestData requestData;

        /**
         * Null when the status answer carries no request data.
         */
        public RequestData getRequestData() {
            return requestData;
        }
    }

    public static class RequestData {
        @SerializedName("status")
        @Expose
        private int status;

        /**
         * The raw status number; callers compare it with their own constants.
         */
        public int getStatus() {
            return status;
        }
    }
}
