package product.clicklabs.jugnoo.rentals.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

/**
 * Answer of the rental lock-status call: a GpsLockStatus ordinal, or -1 when the server has none.
 */
public class GetLockStatusResponse extends FeedCommonResponse {

    @SerializedName("lock_status")
    @Expose
    private int lockStatus = -1;

    public int getLockStatus() {
        return lockStatus;
    }
}
