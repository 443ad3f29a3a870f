package product.clicklabs.jugnoo.home.trackinglog;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * Gson model of the server's answer; only its flag and message are read.
 */
public class TrackingLogReponse extends FeedCommonResponse {
}
