package product.clicklabs.jugnoo.datastructure;

/**
 * A coupon the user holds (the server's "coupons").
 */
public class CouponInfo extends PromoCoupon {

    public CouponInfo() {
    }

    public CouponInfo(int id, String title) {
        super(id, title);
    }
}
