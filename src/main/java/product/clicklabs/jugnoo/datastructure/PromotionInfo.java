package product.clicklabs.jugnoo.datastructure;

/**
 * A promotion running for the user (the server's "promotions").
 */
public class PromotionInfo extends PromoCoupon {

    public PromotionInfo() {
    }
}
