package billing;

import com.stripe.android.model.Card;

/**
 * Stand-in for the Stripe card-token service (a billing service that can't be had here). It
 * refuses every card as unpaid; a test alone may set {@link #paid} to get a token.
 */
public class CardTokenService {

    public static boolean paid = false;

    public static String createToken(Card card) throws Exception {
        if (!paid) {
            throw new Exception("Card payments are not enabled for this app (unpaid).");
        }
        return "tok_" + card.getLast4() + "_" + System.currentTimeMillis();
    }
}
