package product.clicklabs.jugnoo.retrofit.model;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * Gson model of the server's answer; only its flag and message are read.
 */
public class FindPokestopResponse extends FeedCommonResponse {
}
