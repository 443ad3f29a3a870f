/*
 * Numbers the screens a deep link can open with fixed values from 0 to 27, read through
 * getOrdinal.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * Screens a deep link (Data.deepLinkIndex) can open.
 */
public enum AppLinkIndex {
    INVITE_AND_EARN(0),
    JUGNOO_CASH(1),
    PROMOTIONS(2),
    RIDE_HISTORY(3),
    SUPPORT(4),
    ABOUT(5),
    ACCOUNT(6),
    NOTIFICATION_CENTER(7),
    GAME_PAGE(8),
    FRESH_PAGE(9),
    MEAL_PAGE(10),
    DELIVERY_PAGE(11),
    AUTO_PAGE(12),
    GROCERY_PAGE(13),
    MENUS_PAGE(14),
    PAY_PAGE(15),
    JUGNOO_STAR(16),
    SUBSCRIPTION_PLAN_OPTION_SCREEN(17),
    FEED_PAGE(18),
    REINVITE_USERS(19),
    WALLET_TRANSACTIONS(20),
    OPEN_COUPONS_DIALOG(21),
    OPEN_JEANIE(22),
    CHAT_PAGE(23),
    DELIVERY_CUSTOMER_PAGE(24),
    PROS_PAGE(25),
    FUGU_SUPPORT(26),
    TICKET_SUPPORT(27);

    /**
     * Kept in a field, separate from Enum.ordinal(), so each constant's number does not depend on
     * its place in the list.
     */
    private final int ordinal;

    AppLinkIndex(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
