/*
 * Builds the request fields for adding or deleting a Payfort card and hands them, with the API to
 * call, to the caller's callback; nothing is sent from here. Adding passes the raw card number,
 * expiry, security code and holder name. Deleting passes only the stored card id.
 */
package product.clicklabs.jugnoo.stripe.paymentgatewayimpl;

import android.content.Context;

import com.mimevo.feed.ui.api.ApiName;
import com.stripe.android.model.Card;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.stripe.PaymentGateway;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;

/**
 * Payfort takes the card with its expiry as YYMM; the server registers it with Payfort.
 */
public class PayfortGatewayImpl extends PaymentGateway {

    public PayfortGatewayImpl(Context context, PaymentOption paymentOption) {
        super(context, paymentOption);
    }

    @Override
    public void addCard(Card numpad, String label, AddCardParamsCallback addCardParamsCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("card_number", numpad.getNumber());
        // The year's last two digits come before the month. For example, 2027 % 100 gives 27, so
        // "27" leads and the month's text follows.
        params.put("expiry_date", padToTwoDigits(numpad.getExpYear() % 100) + padToTwoDigits(numpad.getExpMonth()));
        params.put("card_security_code", numpad.getCVC());
        params.put("card_holder_name", label);
        params.put("brand", formatCardBrand(getPaymentOption(), numpad.getBrand()));
        addCardParamsCallback.onSuccess(params, ApiName.ADD_CARD_PAYFORT);
    }

    @Override
    public void deleteCard(StripeCardData card, DeleteCardParamsCallback deleteCardParamsCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("card_id", card.getCardId());
        deleteCardParamsCallback.onSuccess(params, ApiName.DELETE_CARD_PAYFORT);
    }
}
