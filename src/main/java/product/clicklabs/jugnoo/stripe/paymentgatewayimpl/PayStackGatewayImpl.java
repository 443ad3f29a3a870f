package product.clicklabs.jugnoo.stripe.paymentgatewayimpl;

import android.content.Context;

import com.mimevo.feed.ui.api.ApiName;
import com.stripe.android.model.Card;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.stripe.PaymentGateway;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;

/**
 * PayStack cards are entered on PayStack's own page; deleting one names its card id.
 */
public class PayStackGatewayImpl extends PaymentGateway {

    public PayStackGatewayImpl(Context context, PaymentOption paymentOption) {
        super(context, paymentOption);
    }

    @Override
    public void addCard(Card numpad, String label, AddCardParamsCallback addCardParamsCallback) {
        // The card itself is entered on PayStack's page, which the answer of this request opens.
        addCardParamsCallback.onSuccess(new HashMap<String, String>(), ApiName.ADD_CARD_PAYSTACK);
    }

    @Override
    public void deleteCard(StripeCardData card, DeleteCardParamsCallback deleteCardParamsCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("card_id", card.getCardId());
        deleteCardParamsCallback.onSuccess(params, ApiName.DELETE_CARD_PAYSTACK);
    }
}
