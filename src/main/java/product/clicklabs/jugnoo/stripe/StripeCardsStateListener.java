/*
 * Callback contract for the result of loading saved Stripe cards: success carries the card list,
 * selected card id and payment option; failure carries a code and message.
 */
package product.clicklabs.jugnoo.stripe;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;

public interface StripeCardsStateListener {
    void onCardsLoaded(ArrayList<StripeCardData> stripeCards, String selectedCardId, boolean previouslyUnselected, PaymentOption paymentOption);

    void onCardsError(int code, boolean setUnselectedCard, String message);
}
