/*
 * Holds the logged-in user, filled by Gson from the login answer's user_data keys: identity,
 * wallet balances and links, per-service switches, saved places, offers and tutorial settings. The
 * int switches count as on only at 1 in the isX methods, while the getX methods return the raw
 * number. updateWalletBalance later refreshes the wallet fields in place and keeps the old values
 * for keys an answer leaves out. Offers are read through getCoupons, which merges coupons and
 * promotions for one product, and through getDefaultCoupon, which picks the first offer that fits
 * a ride.
 */
package product.clicklabs.jugnoo.datastructure;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.catride.customer.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.ArrayList;

import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.retrofit.model.MediaInfo;

/**
 * The logged-in user: who it is, the wallet balances, the services and offers open to it. The
 * fields carry the names of the login answer's "user_data", so Gson can fill them from it.
 */
public class UserData {

    @SerializedName("access_token")
    @Expose
    public String accessToken;
    @SerializedName("user_id")
    @Expose
    public String userId;
    @SerializedName("user_identifier")
    @Expose
    public String userIdentifier;
    @SerializedName("user_image")
    @Expose
    public String userImage;
    @SerializedName("user_email")
    @Expose
    public String userEmail;
    @SerializedName("phone_no")
    @Expose
    public String phoneNo;

    /**
     * Balances are doubles and may go below zero; the matching getXBalanceColor methods show a
     * negative balance in red.
     */
    @SerializedName("jugnoo_balance")
    @Expose
    private double jugnooBalance;
    @SerializedName("paytm_balance")
    @Expose
    private double paytmBalance;
    @SerializedName("mobikwik_balance")
    @Expose
    private double mobikwikBalance;
    @SerializedName("freecharge_balance")
    @Expose
    private double freeChargeBalance;
    /**
     * Link flags for each wallet. updateWalletBalance may reset them to 0 when a refresh answer
     * lacks the key.
     */
    @SerializedName("paytm_enabled")
    @Expose
    private int paytmEnabled;
    @SerializedName("mobikwik_enabled")
    @Expose
    private int mobikwikEnabled;
    @SerializedName("freecharge_enabled")
    @Expose
    private int freeChargeEnabled;

    @SerializedName("fresh_enabled")
    @Expose
    private int freshEnabled;
    @SerializedName("meals_enabled")
    @Expose
    private int mealsEnabled;
    @SerializedName("grocery_enabled")
    @Expose
    private int groceryEnabled;
    @SerializedName("menus_enabled")
    @Expose
    private int menusEnabled;
    @SerializedName("delivery_enabled")
    @Expose
    private int deliveryEnabled;
    @SerializedName("delivery_customer_enabled")
    @Expose
    private int deliveryCustomerEnabled;
    @SerializedName("pay_enabled")
    @Expose
    private int payEnabled;
    @SerializedName("feed_enabled")
    @Expose
    private int feedEnabled;
    @SerializedName("pros_enabled")
    @Expose
    private int prosEnabled;
    @SerializedName("fab_enabled")
    @Expose
    private int fabEnabled;
    @SerializedName("topup_enabled")
    @Expose
    private int topupEnabled;
    @SerializedName("promo_coupons_dialog_enabled")
    @Expose
    private int promoCouponsDialogEnabled;
    @SerializedName("rate_app")
    @Expose
    private int rateAppFlag;
    @SerializedName("show_pokestops")
    @Expose
    private int showPokestops;
    @SerializedName("topup_disabled_message")
    @Expose
    private String topupDisabledMessage;
    @SerializedName("upi_handle")
    @Expose
    private String upiHandle;
    @SerializedName("city")
    @Expose
    private String currentCity;
    @SerializedName("all_services_enabled")
    @Expose
    private int allServicesEnabled;
    @SerializedName("fresh_message_enabled")
    @Expose
    private int freshMessageEnabled;
    @SerializedName("show_star_savings")
    @Expose
    private int showStarSavings;
    @SerializedName("rate_app_dialog_content")
    @Expose
    private RateAppDialogContent rateAppDialogContent;
    /**
     * Starts as an empty list, so an answer without menu_info leaves a list to iterate;
     * setMenuInfoList replaces the whole list.
     */
    @SerializedName("menu_info")
    @Expose
    private ArrayList<MenuInfo> menuInfoList = new ArrayList<>();
    @SerializedName("user_saved_addresses")
    @Expose
    private ArrayList<SearchResult> searchResults = new ArrayList<>();
    /**
     * Coupons and promotions are kept apart as Gson reads them, and are joined, coupons first,
     * only in getCoupons.
     */
    @SerializedName("coupons")
    @Expose
    private ArrayList<CouponInfo> coupons = new ArrayList<>();
    @SerializedName("promotions")
    @Expose
    private ArrayList<PromotionInfo> promotions = new ArrayList<>();
    @SerializedName("signup_tutorial")
    @Expose
    private SignupTutorial signupTutorial;
    @SerializedName("tutorial_videos")
    @Expose
    private TutorialVideos tutorialVideos;
    /**
     * Starts as a default CorporateInfo whose flag is 0, so isCorporate() is false when the answer
     * carries no corporate_info.
     */
    @SerializedName("corporate_info")
    @Expose
    private CorporateInfo corporateInfo = new CorporateInfo();
    /**
     * Has no initial list, so it stays null when the answer has no emergency_contacts, and
     * getEmergencyContactsList then returns null.
     */
    @SerializedName("emergency_contacts")
    @Expose
    private ArrayList<EmergencyContact> emergencyContactsList;

    private PaytmRechargeInfo paytmRechargeInfo;

    /**
     * Takes the balances, linked wallets and top-up setting from an answer that carries them (login
     * or fetch_wallet_balance). A wallet whose key is missing keeps its state, unless
     * removeWalletIfNoKey is set: then it counts as not linked.
     */
    public void updateWalletBalance(JSONObject jObj, boolean removeWalletIfNoKey) {
        // optDouble falls back to the current value, so a missing or non-numeric key leaves a
        // balance as it was. Example: an answer holding only paytm_balance 50 changes just that
        // balance to 50.
        jugnooBalance = jObj.optDouble("jugnoo_balance", jugnooBalance);
        paytmBalance = jObj.optDouble("paytm_balance", paytmBalance);
        mobikwikBalance = jObj.optDouble("mobikwik_balance", mobikwikBalance);
        freeChargeBalance = jObj.optDouble("freecharge_balance", freeChargeBalance);
        // With removeWalletIfNoKey set, a missing key falls back to 0 and unlinks the wallet;
        // without it, the old flag stays. Example: paytmEnabled is 1 and the answer has no
        // paytm_enabled key; true gives 0, false keeps 1.
        paytmEnabled = jObj.optInt("paytm_enabled", removeWalletIfNoKey ? 0 : paytmEnabled);
        mobikwikEnabled = jObj.optInt("mobikwik_enabled", removeWalletIfNoKey ? 0 : mobikwikEnabled);
        freeChargeEnabled = jObj.optInt("freecharge_enabled", removeWalletIfNoKey ? 0 : freeChargeEnabled);
        // The top-up settings keep their old values on a missing key, whatever removeWalletIfNoKey
        // says.
        topupEnabled = jObj.optInt("topup_enabled", topupEnabled);
        topupDisabledMessage = jObj.optString("topup_disabled_message", topupDisabledMessage);
    }

    /**
     * Picks red for any balance below zero and the normal text colour for zero or more. Example:
     * -10.5 gives red and 0 gives text_color. The result is a resolved colour int, not a resource
     * id.
     */
    private static int balanceColor(Context context, double balance) {
        return ContextCompat.getColor(context, balance < 0 ? R.color.red : R.color.text_color);
    }

    public double getJugnooBalance() {
        return jugnooBalance;
    }

    public void setJugnooBalance(double jugnooBalance) {
        this.jugnooBalance = jugnooBalance;
    }

    public int getJugnooBalanceColor(Context context) {
        return balanceColor(context, jugnooBalance);
    }

    public double getPaytmBalance() {
        return paytmBalance;
    }

    public int getPaytmBalanceColor(Context context) {
        return balanceColor(context, paytmBalance);
    }

    public int getPaytmEnabled() {
        return paytmEnabled;
    }

    public double getMobikwikBalance() {
        return mobikwikBalance;
    }

    public int getMobikwikBalanceColor(Context context) {
        return balanceColor(context, mobikwikBalance);
    }

    public int getMobikwikEnabled() {
        return mobikwikEnabled;
    }

    public double getFreeChargeBalance() {
        return freeChargeBalance;
    }

    public int getFreeChargeBalanceColor(Context context) {
        return balanceColor(context, freeChargeBalance);
    }

    public int getFreeChargeEnabled() {
        return freeChargeEnabled;
    }

    public int getFreshEnabled() {
        return freshEnabled;
    }

    public int getMealsEnabled() {
        return mealsEnabled;
    }

    public int getGroceryEnabled() {
        return groceryEnabled;
    }

    public int getMenusEnabled() {
        return menusEnabled;
    }

    public int getDeliveryEnabled() {
        return deliveryEnabled;
    }

    public int getDeliveryCustomerEnabled() {
        return deliveryCustomerEnabled;
    }

    public int getPayEnabled() {
        return payEnabled;
    }

    public int getFeedEnabled() {
        return feedEnabled;
    }

    public int getProsEnabled() {
        return prosEnabled;
    }

    public int getFabEnabled() {
        return fabEnabled;
    }

    public int getTopupEnabled() {
        return topupEnabled;
    }

    public int getPromoCouponsDialogEnabled() {
        return promoCouponsDialogEnabled;
    }

    public int getRateAppFlag() {
        return rateAppFlag;
    }

    public int getShowPokestops() {
        return showPokestops;
    }

    public String getTopupDisabledMessage() {
        return topupDisabledMessage;
    }

    public String getUpiHandle() {
        return upiHandle;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    /**
     * Only 1 counts as on, so a flag of 0 or 2 makes these return false, though getMenusEnabled
     * still returns the raw number.
     */
    public boolean isMenusEnabled() {
        return menusEnabled == 1;
    }

    public boolean isDeliveryEnabled() {
        return deliveryEnabled == 1;
    }

    public boolean isDeliveryCustomerEnabled() {
        return deliveryCustomerEnabled == 1;
    }

    public boolean isAllServicesEnabled() {
        return allServicesEnabled == 1;
    }

    public boolean isFreshMessageEnabled() {
        return freshMessageEnabled == 1;
    }

    public boolean showStarSavings() {
        return showStarSavings == 1;
    }

    public RateAppDialogContent getRateAppDialogContent() {
        return rateAppDialogContent;
    }

    public ArrayList<MenuInfo> getMenuInfoList() {
        return menuInfoList;
    }

    /**
     * Replaces the list object itself, so a list taken earlier from getMenuInfoList is no longer
     * the one this user holds.
     */
    public void setMenuInfoList(ArrayList<MenuInfo> menuInfoList) {
        this.menuInfoList = menuInfoList;
    }

    /**
     * The saved places (home, work and others).
     */
    public ArrayList<SearchResult> getSearchResults() {
        // Returns the stored list itself, so adding or removing places through it changes this
        // user's saved places.
        return searchResults;
    }

    /**
     * The coupons, then the promotions, of a product; only the valid ones unless includeInactive.
     */
    public ArrayList<PromoCoupon> getCoupons(ProductType productType, Context context, boolean includeInactive) {
        // Builds a new list on each call, so callers may change it without touching the stored
        // lists. The offers in it are the same objects.
        ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
        // Copies the coupons first and appends the promotions after them. Coupons therefore come
        // before promotions, both in the result and in getDefaultCoupon's search.
        ArrayList<PromoCoupon> all = new ArrayList<>(coupons);
        all.addAll(promotions);
        for (PromoCoupon promoCoupon : all) {
            // Matches the product by its number. Example: for ProductType.AUTO (0), a valid offer
            // with product type 0 passes. An offer with is_valid 0 passes only when
            // includeInactive is true.
            if (promoCoupon.getProductType() == productType.getOrdinal()
                    && (includeInactive || promoCoupon.getIsValid() == 1)) {
                promoCoupons.add(promoCoupon);
            }
        }
        return promoCoupons;
    }

    /**
     * The first valid ride offer that applies to the ride type and vehicle type, or null.
     */
    public PromoCoupon getDefaultCoupon(int rideType, int vehicleType, Context context) {
        // Searches only valid AUTO offers, in coupons-then-promotions order, and stops at the
        // first one for which isApplicable holds. It returns null when none does or when both
        // lists are empty.
        for (PromoCoupon promoCoupon : getCoupons(ProductType.AUTO, context, false)) {
            if (promoCoupon.isApplicable(rideType, vehicleType)) {
                return promoCoupon;
            }
        }
        return null;
    }

    public SignupTutorial getSignupTutorial() {
        return signupTutorial;
    }

    public TutorialVideos getTutorialVideos() {
        return tutorialVideos;
    }

    public CorporateInfo getCorporateInfo() {
        return corporateInfo;
    }

    public ArrayList<EmergencyContact> getEmergencyContactsList() {
        return emergencyContactsList;
    }

    public PaytmRechargeInfo getPaytmRechargeInfo() {
        return paytmRechargeInfo;
    }

    public void setPaytmRechargeInfo(PaytmRechargeInfo paytmRechargeInfo) {
        this.paytmRechargeInfo = paytmRechargeInfo;
    }

    /**
     * Tutorial and campaign pop-up switches from signup_tutorial, returned as raw ints. The field
     * holding this stays null if the answer lacks the key.
     */
    public static class SignupTutorial {
        @SerializedName("show_tutorial")
        @Expose
        private int showTutorial;
        @SerializedName("show_new_user_flow")
        @Expose
        private int showNewUserFlow;
        @SerializedName("show_campaign_popup")
        @Expose
        private int showCampaignPopup;
        @SerializedName("show_campaign_popup_repeat")
        @Expose
        private int showCampaignPopupRepeat;

        public int getShowTutorial() {
            return showTutorial;
        }

        public int getShowNewUserFlow() {
            return showNewUserFlow;
        }

        public int getShowCampaignPopup() {
            return showCampaignPopup;
        }

        public int getShowCampaignPopupRepeat() {
            return showCampaignPopupRepeat;
        }
    }

    /**
     * Tutorial video settings. isEnabled is true only for 1, and getVideos may return null because
     * the list has no initial value.
     */
    public static class TutorialVideos {
        @SerializedName("enabled")
        @Expose
        private int enabled;
        @SerializedName("videos")
        @Expose
        private ArrayList<MediaInfo> videos;

        public boolean isEnabled() {
            return enabled == 1;
        }

        public ArrayList<MediaInfo> getVideos() {
            return videos;
        }
    }

    /**
     * Holds only the is_corporate flag; isCorporate is true only for 1.
     */
    public static class CorporateInfo {
        @SerializedName("is_corporate")
        @Expose
        private int isCorporate;

        public boolean isCorporate() {
            return isCorporate == 1;
        }
    }

    /**
     * An emergency contact as the answer lists it: a name and a phone number, both strings.
     */
    public static class EmergencyContact {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("phone_no")
        @Expose
        private String phoneNo;

        public String getName() {
            return name;
        }

        public String getPhoneNo() {
            return phoneNo;
        }
    }
}
