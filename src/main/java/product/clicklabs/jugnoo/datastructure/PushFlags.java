package product.clicklabs.jugnoo.datastructure;

/**
 * The flag values of the pushes the app receives.
 */
public enum PushFlags {
    DISPLAY_MESSAGE(0),
    STATUS_CHANGED(1),
    INITIATE_PAYTM_RECHARGE(2),
    FETCH_WALLET_API_HIT(3),
    CHAT_MESSAGE(4),
    BID_RECEIVED(5),
    MPESA_PAYMENT_SUCCESS(6),
    MPESA_PAYMENT_FAILURE(7),
    MENUS_STATUS(8),
    MENUS_STATUS_SILENT(9),
    PROS_STATUS_SILENT(10),
    /** A ride's end with its scratch card: the ride's engagement_id and its promo (JSON). */
    RIDE_PROMO(11);

    private final int ordinal;

    PushFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
