package product.clicklabs.jugnoo.datastructure;

/**
 * Payment modes by the number the server and the wallet configs use; 0 stands for none, so CASH is 1.
 */
public enum PaymentOption {
    CASH(1),
    PAYTM(2),
    MOBIKWIK(3),
    FREECHARGE(4),
    RAZOR_PAY(5),
    MPESA(6),
    STRIPE_CARDS(7),
    ACCEPT_CARD(8),
    PAY_STACK_CARD(9),
    CORPORATE(10),
    PAYFORT(11),
    POS(12),
    /** Razorpay with UPI chosen. */
    UPI_RAZOR_PAY(13),
    /** The app's own Pay, confirmed with the user's PIN. */
    PAY(14);

    private final int ordinal;

    PaymentOption(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
