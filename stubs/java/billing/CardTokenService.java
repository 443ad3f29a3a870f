package billing;

import com.stripe.android.model.Card;

/**
 * Stand-in for the Stripe card-token service (a billing service that can't be had here). It
 * refuses every card as unpaid.
 */
public class CardTokenService {

    public static String createToken(Card card) throws Exception {
        throw new Exception("Card payments are not enabled for this app (unpaid).");
    }
}
