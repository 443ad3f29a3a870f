package product.clicklabs.jugnoo.wallet.models;

/**
 * Where an add-money request stands; SUCCESS lets PaymentActivity skip the next refresh, since the
 * recharge already fetched the new balance.
 */
public enum WalletAddMoneyState {
    INIT,
    SUCCESS
}
