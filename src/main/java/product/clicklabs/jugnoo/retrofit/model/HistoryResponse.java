/*
 * Gson maps the data array of the history answer to a list of Datum rows. Each row is a flat set
 * of strings and numbers that callers read through getters. Times, dates and the status colour
 * arrive as strings and are not parsed here.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.List;

/**
 * Answer of /autos_integrated_order_history: the user's rides and orders.
 */
public class HistoryResponse extends FeedCommonResponse {

    /**
     * No initializer, so data is null, not an empty list, when the answer has no data key.
     */
    @SerializedName("data")
    @Expose
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    /**
     * One ride or order. product_type tells which product it belongs to, and a missing key gives
     * 0.
     */
    public static class Datum {
        @SerializedName("product_type")
        @Expose
        private int productType;
        @SerializedName("order_time")
        @Expose
        private String orderTime;
        @SerializedName("delivery_date")
        @Expose
        private String deliveryDate;
        /**
         * A double, so fractional amounts are kept as sent, and a missing key gives 0.0.
         */
        @SerializedName("order_amount")
        @Expose
        private double orderAmount;
        @SerializedName("order_status")
        @Expose
        private String orderStatus;
        /**
         * The colour is kept as the raw server string, and parsing it is left to whoever reads it.
         */
        @SerializedName("order_status_color")
        @Expose
        private String orderStatusColor;
        @SerializedName("order_address")
        @Expose
        private String orderAddress;

        public int getProductType() {
            return productType;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }

        public double getOrderAmount() {
            return orderAmount;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public String getOrderStatusColor() {
            return orderStatusColor;
        }

        public String getOrderAddress() {
            return orderAddress;
        }
    }
}
