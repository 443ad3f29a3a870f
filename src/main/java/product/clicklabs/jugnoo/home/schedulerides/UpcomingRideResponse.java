package product.clicklabs.jugnoo.home.schedulerides;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * Gson model of the server's answer; only its flag and message are read.
 */
public class UpcomingRideResponse extends FeedCommonResponse {
}
