/*
 * Builds the add and delete request fields for the card modes this gateway serves and passes them,
 * with the API name, to the callback. For Stripe cards the card is first turned into a token, so
 * only the token goes in the fields. For any other mode the card number, expiry and CVV go in
 * themselves. Both requests carry the payment option's ordinal.
 */
package product.clicklabs.jugnoo.stripe.paymentgatewayimpl;

import android.content.Context;

import com.mimevo.feed.ui.api.ApiName;
import com.stripe.android.model.Card;

import java.util.HashMap;

import billing.CardTokenService;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.stripe.PaymentGateway;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;

/**
 * Stripe cards are sent as a Stripe token; the other modes served here (Accept Card) send the card
 * fields for the server to pass on.
 */
public class StripeGatewayImpl extends PaymentGateway {

    public StripeGatewayImpl(Context context, PaymentOption paymentOption) {
        super(context, paymentOption);
    }

    @Override
    public void addCard(Card numpad, String label, AddCardParamsCallback addCardParamsCallback) {
        HashMap<String, String> params = new HashMap<>();
        if (getPaymentOption() == PaymentOption.STRIPE_CARDS) {
            try {
                params.put("stripe_token", CardTokenService.createToken(numpad));
            } catch (Exception e) {
                // A failed tokenization goes to onFailure and returns, so onSuccess is never
                // reached without a token.
                addCardParamsCallback.onFailure(e);
                return;
            }
        } else {
            params.put("card_number", numpad.getNumber());
            params.put("exp_month", padToTwoDigits(numpad.getExpMonth()));
            // The year goes as its full value, not two digits as in the Payfort request.
            params.put("exp_year", String.valueOf(numpad.getExpYear()));
            params.put("cvv", numpad.getCVC());
        }
        // Name, brand and last four digits are added on both paths, even when only a token stands
        // for the card.
        params.put("name_on_card", label);
        params.put("brand", formatCardBrand(getPaymentOption(), numpad.getBrand()));
        params.put("last_4", numpad.getLast4());
        params.put("payment_option", String.valueOf(getPaymentOption().getOrdinal()));
        addCardParamsCallback.onSuccess(params, ApiName.ADD_CARD_STRIPE);
    }

    @Override
    public void deleteCard(StripeCardData card, DeleteCardParamsCallback deleteCardParamsCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("card_id", card.getCardId());
        params.put("payment_option", String.valueOf(getPaymentOption().getOrdinal()));
        deleteCardParamsCallback.onSuccess(params, ApiName.DELETE_CARD_STRIPE);
    }
}
