package product.clicklabs.jugnoo.support.models;

import com.mimevo.feed.models.FeedCommonResponse;

/**
 * Gson model of the server's answer; only its flag and message are read.
 */
public class ShowPanelResponse extends FeedCommonResponse {
}
