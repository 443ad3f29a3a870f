package product.clicklabs.jugnoo.stripe.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved card as the server lists it: its id, the last digits and the brand.
 */
public class StripeCardData {

    @SerializedName("card_id")
    @Expose
    private String cardId;

    @SerializedName("last_4")
    @Expose
    private String cardNumber;

    @SerializedName("brand")
    @Expose
    private String brand;

    public String getCardId() {
        return cardId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBrand() {
        return brand;
    }
}
