package product.clicklabs.jugnoo.retrofit.model;

/**
 * JSON body of /FortAPI/paymentPage; the Payfort card flow fills it.
 */
public class PayfortRequest {
}
