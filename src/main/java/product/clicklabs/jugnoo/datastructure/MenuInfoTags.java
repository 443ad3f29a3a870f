/*
 * Each side-menu entry keeps the exact lowercase tag the server sends for it, and getTag returns
 * that string. The constant names are the same words in upper case, so FREE_RIDES and
 * FREE_RIDES_NEW stay two entries, with tags "free_rides" and "free_rides_new".
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * Side-menu entries by the tag the server sends in each menu info.
 */
public enum MenuInfoTags {
    GET_A_RIDE("get_a_ride"),
    WALLET("wallet"),
    OFFERS("offers"),
    FREE_RIDES("free_rides"),
    FREE_RIDES_NEW("free_rides_new"),
    HISTORY("history"),
    SUPPORT("support"),
    TICKET_SUPPORT("ticket_support"),
    FUGU_SUPPORT("fugu_support"),
    EMAIL_SUPPORT("email_support"),
    ABOUT("about"),
    INBOX("inbox"),
    GAME("game"),
    FRESH("fresh"),
    MEALS("meals"),
    GROCERY("grocery"),
    MENUS("menus"),
    DELIVERY("delivery"),
    DELIVERY_CUSTOMER("delivery_customer"),
    PAY("pay"),
    FEED("feed"),
    PROS("pros"),
    ANYWHERE("anywhere"),
    JUGNOO_STAR("jugnoo_star");

    private final String tag;

    MenuInfoTags(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
