package product.clicklabs.jugnoo.home.models;

/**
 * What the ride-end fragment shows.
 */
public enum RideEndFragmentMode {
    INVOICE,
    ONLINE_PAYMENT
}
