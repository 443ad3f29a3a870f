package com.google.android.gms.analytics.ecommerce;

/**
 * Stand-in for Google Analytics' ecommerce ProductAction (play-services-analytics, served only by
 * Google's own repository). It keeps the action and the transaction values set; toString gives
 * them for the log.
 */
public class ProductAction {

    private final String action;
    private String transactionId, transactionAffiliation;
    private double transactionRevenue;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public ProductAction setTransactionAffiliation(String transactionAffiliation) {
        this.transactionAffiliation = transactionAffiliation;
        return this;
    }

    public ProductAction setTransactionRevenue(double transactionRevenue) {
        this.transactionRevenue = transactionRevenue;
        return this;
    }

    @Override
    public String toString() {
        return "ProductAction{action=" + action + ", transactionId=" + transactionId + ", affiliation="
                + transactionAffiliation + ", revenue=" + transactionRevenue + "}";
    }
}
