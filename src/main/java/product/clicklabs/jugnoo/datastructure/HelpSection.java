package product.clicklabs.jugnoo.datastructure;

/**
 * Help pages that HelpParticularActivity can show.
 */
public enum HelpSection {
    WALLET_PROMOTIONS
}
