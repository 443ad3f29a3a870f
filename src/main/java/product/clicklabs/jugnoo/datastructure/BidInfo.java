package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A driver's bid on a reverse-bid ride request: the request (engagement) and the fare offered.
 */
public class BidInfo {

    @SerializedName("engagement_id")
    @Expose
    private int engagementId;

    @SerializedName("bid_value")
    @Expose
    private double bidValue;

    public BidInfo(int engagementId, double bidValue) {
        this.engagementId = engagementId;
        this.bidValue = bidValue;
    }

    public int getEngagementId() {
        return engagementId;
    }

    public double getBidValue() {
        return bidValue;
    }
}
