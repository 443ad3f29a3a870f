/*
 * Gson maps the server's data object to ten int flags, one per offering, read through plain
 * getters. The flags are not turned into booleans here, so callers compare them against 1
 * themselves. A flag missing from the answer stays 0, the same as off.
 */
package product.clicklabs.jugnoo.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

/**
 * Answer of /fetch_offering_availability: which offerings (1 = on) the user's location has.
 */
public class OfferingsVisibilityResponse extends FeedCommonResponse {

    /**
     * Null when the answer has no data object, so callers must check it before reading any flag.
     */
    @SerializedName("data")
    @Expose
    private OfferingsVisibilityData data;

    public OfferingsVisibilityData getData() {
        return data;
    }

    /**
     * A key absent from the JSON leaves its field at the int default 0, and a number other than 0
     * or 1 is kept as sent.
     */
    public static class OfferingsVisibilityData {
        @SerializedName("autos_enabled")
        @Expose
        private int autosEnabled;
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
        /**
         * Delivery and delivery-customer are separate keys with separate flags, and one can be on
         * while the other is off.
         */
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

        /**
         * Every getter in this class returns the raw int with no mapping, so for example a 2 from
         * the server reaches the caller as 2.
         */
        public int getAutosEnabled() {
            return autosEnabled;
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

        /**
         * This is the last of the ten flags. A new offering needs both a field with its key and a
         * getter here.
         */
        public int getProsEnabled() {
            return prosEnabled;
        }
    }
}
