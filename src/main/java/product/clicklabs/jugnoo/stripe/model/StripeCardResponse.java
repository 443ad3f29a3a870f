/*
 * Gson model for a Stripe card server response: it adds an authentication URL, a card id and a
 * list of card data to the common feed response fields, and exposes them read-only.
 */
package product.clicklabs.jugnoo.stripe.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;

public class StripeCardResponse extends FeedCommonResponse {
    @SerializedName("authentication_url")
    private String authenticationUrl;

    @SerializedName("card_id")
    private String cardId;

    @SerializedName("card_data")
    private ArrayList<StripeCardData> cardData;

    public String getAuthenticationUrl() {
        return authenticationUrl;
    }

    public String getCardId() {
        return cardId;
    }

    public ArrayList<StripeCardData> getCardData() {
        return cardData;
    }
}
