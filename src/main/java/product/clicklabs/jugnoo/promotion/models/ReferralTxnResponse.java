package product.clicklabs.jugnoo.promotion.models;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * Gson model of the server's answer; only its flag and message are read.
 */
public class ReferralTxnResponse extends FeedCommonResponse {
}
