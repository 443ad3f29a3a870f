/*
 * Gson maps the login answer into the user, the ride data and eleven per-client blocks that all
 * share one FeedbackData shape. Each block sits under its own key and is null when the answer
 * omits that key, since none has an initializer. FeedbackData nests OfferStrip twice, for the
 * offer strip and for the minimum-order promotion, plus a PayConfig. Only the drawer flag is
 * turned into a boolean; the other ints are returned as sent.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.UserData;

/**
 * Answer of the login calls: the user ("user_data"), the ride data ("autos") and the data of each
 * delivery client the user is logged in to.
 */
public class LoginResponse extends FeedCommonResponse {

    /**
     * The user and ride data arrive directly as the app's own UserData and AutoData types.
     */
    @SerializedName("user_data")
    @Expose
    private UserData userData;
    @SerializedName("autos")
    @Expose
    private AutoData autos;
    /**
     * The Java field names add a Data suffix that the JSON keys lack. Gson matches fields by the
     * SerializedName, so a field can be renamed only if its annotation stays the same.
     */
    @SerializedName("fresh")
    @Expose
    private FeedbackData freshData;
    @SerializedName("meals")
    @Expose
    private FeedbackData mealsData;
    @SerializedName("grocery")
    @Expose
    private FeedbackData groceryData;
    @SerializedName("menus")
    @Expose
    private FeedbackData menusData;
    @SerializedName("delivery_customer")
    @Expose
    private FeedbackData deliveryCustomerData;
    @SerializedName("pay")
    @Expose
    private FeedbackData payData;
    @SerializedName("feed")
    @Expose
    private FeedbackData feedData;
    @SerializedName("pros")
    @Expose
    private FeedbackData prosData;
    @SerializedName("anywhere")
    @Expose
    private FeedbackData anywhereData;
    @SerializedName("delivery_stores")
    @Expose
    private FeedbackData deliveryStoresData;
    /**
     * This is the last client key, and each getter below returns its block unchanged, including
     * null.
     */
    @SerializedName("fatafat")
    @Expose
    private FeedbackData fatafatData;

    public UserData getUserData() {
        return userData;
    }

    public AutoData getAutos() {
        return autos;
    }

    public FeedbackData getFreshData() {
        return freshData;
    }

    public FeedbackData getMealsData() {
        return mealsData;
    }

    public FeedbackData getGroceryData() {
        return groceryData;
    }

    public FeedbackData getMenusData() {
        return menusData;
    }

    public FeedbackData getDeliveryCustomerData() {
        return deliveryCustomerData;
    }

    public FeedbackData getPayData() {
        return payData;
    }

    public FeedbackData getFeedData() {
        return feedData;
    }

    public FeedbackData getProsData() {
        return prosData;
    }

    public FeedbackData getAnywhereData() {
        return anywhereData;
    }

    public FeedbackData getDeliveryStoresData() {
        return deliveryStoresData;
    }

    public FeedbackData getFatafatData() {
        return fatafatData;
    }

    /**
     * The data of one delivery client: its offer strip, title style, pay settings and the
     * minimum-order promotion.
     */
    public static class FeedbackData {
        /**
         * Same OfferStrip type as min_order_promo below, so both carry text and deep_index.
         */
        @SerializedName("offer_strip")
        @Expose
        private OfferStrip offerStrip;
        /**
         * Kept as the raw int from the server, and this class gives it no meaning.
         */
        @SerializedName("title_mode")
        @Expose
        private int titleMode;
        @SerializedName("pay_config")
        @Expose
        private PayConfig payConfig;
        @SerializedName("min_order_promo")
        @Expose
        private OfferStrip minOrderPromo;
        /**
         * Stored as an int so the JSON number maps directly; isDrawerEnabled turns it into a
         * boolean.
         */
        @SerializedName("drawer_enabled")
        @Expose
        private int drawerEnabled;

        public OfferStrip getOfferStrip() {
            return offerStrip;
        }

        public int getTitleMode() {
            return titleMode;
        }

        public PayConfig getPayConfig() {
            return payConfig;
        }

        public OfferStrip getMinOrderPromo() {
            return minOrderPromo;
        }

        public boolean isDrawerEnabled() {
            // Only exactly 1 counts as enabled. A 0, a missing key (also 0) or any other number
            // such as 2 gives false.
            return drawerEnabled == 1;
        }
    }

    /**
     * Both fields are strings and are null when their keys are missing.
     */
    public static class OfferStrip {
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("deep_index")
        @Expose
        private String deepIndex;

        public String getText() {
            return text;
        }

        public String getDeepIndex() {
            return deepIndex;
        }
    }

    /**
     * Wraps a single enabled flag returned as the raw int, unlike drawer_enabled, which has a
     * boolean getter.
     */
    public static class PayConfig {
        @SerializedName("enabled")
        @Expose
        private int enabled;

        public int getEnabled() {
            return enabled;
        }
    }
}
