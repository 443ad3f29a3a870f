package product.clicklabs.jugnoo.datastructure;

/**
 * Products by their app type number (Prefs sp_apptype: 1 fresh, 2 meals, 3 grocery, 4 menus, 8 delivery customer).
 */
public enum ProductType {
    AUTO(0),
    FRESH(1),
    MEALS(2),
    GROCERY(3),
    MENUS(4),
    PAY(5),
    FEED(6),
    DELIVERY_CUSTOMER(8);

    private final int ordinal;

    ProductType(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
