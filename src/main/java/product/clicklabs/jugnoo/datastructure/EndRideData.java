/*
 * Holds the invoice of a finished ride, filled by Gson from JSON keys named in @SerializedName;
 * @Expose matters only when Gson is built to skip unannotated fields. Most fields are read back
 * through getters. skipTip is set by the app, not by the server, and getTipEnabled combines it
 * with the server's tip_enabled. setDriverInfo overwrites the parsed driver name and car number.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The invoice of an ended ride, as the server sends it at the ride end and in the ride summary.
 */
public class EndRideData {

    @SerializedName("engagement_id")
    @Expose
    public String engagementId;
    @SerializedName("driver_name")
    @Expose
    public String driverName;
    @SerializedName("driver_car_no")
    @Expose
    public String driverCarNumber;
    /**
     * The class has a no-argument constructor, so Gson keeps this "" when the key is absent from
     * the JSON.
     */
    @SerializedName("driver_image")
    @Expose
    public String driverImage = "";
    @SerializedName("pickup_address")
    @Expose
    public String pickupAddress;
    @SerializedName("drop_address")
    @Expose
    public String dropAddress;
    @SerializedName("pickup_time")
    @Expose
    public String pickupTime;
    @SerializedName("drop_time")
    @Expose
    public String dropTime;
    @SerializedName("currency")
    @Expose
    public String currency;
    /**
     * Numeric fields missing from the JSON stay 0.
     */
    @SerializedName("fare")
    @Expose
    public double fare;
    @SerializedName("final_fare")
    @Expose
    public double finalFare;
    @SerializedName("paid_using_wallet")
    @Expose
    public double paidUsingWallet;
    @SerializedName("paid_using_paytm")
    @Expose
    public double paidUsingPaytm;
    @SerializedName("to_pay")
    @Expose
    public double toPay;
    /**
     * Like driverImage, stays "" when the key is absent.
     */
    @SerializedName("currency_symbol")
    @Expose
    private String currencySymbol = "";
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("icon_url")
    @Expose
    private String iconUrl;
    @SerializedName("is_pooled")
    @Expose
    private int isPooled;
    @SerializedName("payment_option")
    @Expose
    private int paymentOption;
    /**
     * Stays an empty list, not null, when payment_modes is absent.
     */
    @SerializedName("payment_modes")
    @Expose
    private ArrayList<Integer> paymentModes = new ArrayList<>();
    @SerializedName("online_payment_enabled")
    @Expose
    private int onlinePaymentEnabled;
    @SerializedName("driver_upi_id")
    @Expose
    private String driverUpiId;
    @SerializedName("upi_link")
    @Expose
    private String upiLink;
    @SerializedName("tip_enabled")
    @Expose
    private int tipEnabled;
    @SerializedName("tip_added")
    @Expose
    private int tipAdded;
    @SerializedName("tip_amount")
    @Expose
    private double tipAmount;
    /**
     * Has no Gson annotations; it is set through setSkipTip and read only by getTipEnabled.
     */
    private double skipTip;

    public String getEngagementId() {
        return engagementId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public double getFare() {
        return fare;
    }

    public String getDate() {
        return date;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIsPooled() {
        return isPooled;
    }

    public int getPaymentOption() {
        return paymentOption;
    }

    public ArrayList<Integer> getPaymentModes() {
        return paymentModes;
    }

    public int getOnlinePaymentEnabled() {
        return onlinePaymentEnabled;
    }

    public String getDriverUpiId() {
        return driverUpiId;
    }

    public String getUpiLink() {
        return upiLink;
    }

    /**
     * 0 once the user chose to skip the tip, so the tip offer is not shown again for this ride.
     */
    public int getTipEnabled() {
        // With tip_enabled 1 and skipTip 0 this returns 1; after setSkipTip(1) it returns 0; a
        // skipTip of 0 or below leaves the server value as is.
        return skipTip > 0 ? 0 : tipEnabled;
    }

    public int getTipAdded() {
        return tipAdded;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public void setSkipTip(double skipTip) {
        this.skipTip = skipTip;
    }

    public void setDriverInfo(String driverName, String driverCarNumber) {
        // Replaces whatever driver_name and driver_car_no the JSON carried.
        this.driverName = driverName;
        this.driverCarNumber = driverCarNumber;
    }
}
