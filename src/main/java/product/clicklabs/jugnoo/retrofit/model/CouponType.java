package product.clicklabs.jugnoo.retrofit.model;

/**
 * Where a coupon applies, by the number the server sends as coupon_type.
 */
public enum CouponType {
    GENERAL(0),
    DROP_BASED(1),
    PICKUP_DROP_BASED(2);

    private final int type;

    CouponType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
