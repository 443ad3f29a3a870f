package product.clicklabs.jugnoo.wallet.models;

/**
 * The first screen PaymentActivity opens, passed as the "paymentActivityPath" extra.
 */
public enum PaymentActivityPath {
    WALLET(0),
    WALLET_ADD_MONEY(1),
    ADD_WALLET(2);

    private final int ordinal;

    PaymentActivityPath(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
