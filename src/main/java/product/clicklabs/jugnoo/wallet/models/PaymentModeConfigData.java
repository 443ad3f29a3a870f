/*
 * Holds one payment mode as Gson fills it from JSON: the mode's key name, an enabled flag kept as
 * an int, a display name, and optional lists of saved cards and corporates. getPaymentOption turns
 * the key name into a PaymentOption ordinal by case-insensitive comparison, so callers work with
 * ordinals rather than the server's strings. setCards swaps in a new card list after parsing.
 */
package product.clicklabs.jugnoo.wallet.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.retrofit.model.Corporate;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;

/**
 * One entry of the server's "payment_mode_config_data": a payment mode by name, whether it is
 * enabled, its display name and, for card and corporate modes, the saved cards or corporates.
 */
public class PaymentModeConfigData {

    /**
     * Read only by getPaymentOption. Gson sets it by reflection, which is why it needs no setter.
     */
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Stored exactly as sent. This class never treats it as a boolean, so that test is left to
     * callers.
     */
    @SerializedName("enabled")
    @Expose
    private int enabled;

    @SerializedName("display_name")
    @Expose
    private String displayName;

    /**
     * Gson leaves this null when the key is absent, so getCardsData, like getCorporates, can
     * return null.
     */
    @SerializedName("cards_data")
    @Expose
    private ArrayList<StripeCardData> cardsData;

    @SerializedName("corporates")
    @Expose
    private ArrayList<Corporate> corporates;

    public int getEnabled() {
        return enabled;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList<StripeCardData> getCardsData() {
        return cardsData;
    }

    /**
     * Replaces the list reference itself: the list passed in is kept, not copied.
     */
    public void setCards(ArrayList<StripeCardData> cardsData) {
        this.cardsData = cardsData;
    }

    public ArrayList<Corporate> getCorporates() {
        return corporates;
    }

    /**
     * The PaymentOption ordinal for the mode's name; 0 for a name the app does not know.
     */
    public int getPaymentOption() {
        // The literal is the receiver, so a null name makes every comparison false and falls
        // through to 0. Case is ignored, so "Cash" or "CASH" also gives CASH's ordinal.
        if ("cash".equalsIgnoreCase(name)) {
            return PaymentOption.CASH.getOrdinal();
        } else if ("paytm".equalsIgnoreCase(name)) {
            return PaymentOption.PAYTM.getOrdinal();
        } else if ("mobikwik".equalsIgnoreCase(name)) {
            return PaymentOption.MOBIKWIK.getOrdinal();
        } else if ("freecharge".equalsIgnoreCase(name)) {
            return PaymentOption.FREECHARGE.getOrdinal();
        } else if ("razorpay".equalsIgnoreCase(name)) {
            return PaymentOption.RAZOR_PAY.getOrdinal();
        } else if ("mpesa".equalsIgnoreCase(name)) {
            return PaymentOption.MPESA.getOrdinal();
        } else if ("stripe_cards".equalsIgnoreCase(name)) {
            return PaymentOption.STRIPE_CARDS.getOrdinal();
        } else if ("accept_card".equalsIgnoreCase(name)) {
            return PaymentOption.ACCEPT_CARD.getOrdinal();
        } else if ("pay_stack".equalsIgnoreCase(name)) {
            return PaymentOption.PAY_STACK_CARD.getOrdinal();
        } else if ("corporate".equalsIgnoreCase(name)) {
            return PaymentOption.CORPORATE.getOrdinal();
        } else if ("payfort".equalsIgnoreCase(name)) {
            return PaymentOption.PAYFORT.getOrdinal();
        } else if ("pos".equalsIgnoreCase(name)) {
            return PaymentOption.POS.getOrdinal();
        }
        // Reached for any name not listed above, including null.
        return 0;
    }
}
