/*
 * Defines the card operations each payment provider must supply, adding and deleting a card.
 * createGateway picks the provider subclass from a PaymentOption. Results come back through the
 * callback interfaces as a parameter map plus an ApiName, which the caller sends on. The base
 * class also has small string helpers for card brand and number formatting that subclasses can
 * share. The context is only a constructor argument and is not kept as a property.
 */
package product.clicklabs.jugnoo.stripe

import android.content.Context

import com.mimevo.feed.ui.api.ApiName
import com.stripe.android.model.Card

import java.util.HashMap

import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.stripe.model.StripeCardData
import product.clicklabs.jugnoo.stripe.paymentgatewayimpl.PayStackGatewayImpl
import product.clicklabs.jugnoo.stripe.paymentgatewayimpl.PayfortGatewayImpl
import product.clicklabs.jugnoo.stripe.paymentgatewayimpl.StripeGatewayImpl

abstract class PaymentGateway(context: Context, val paymentOption: PaymentOption) {

    abstract fun addCard(numpad: Card, label: String, addCardParamsCallback: AddCardParamsCallback)

    abstract fun deleteCard(card: StripeCardData, deleteCardParamsCallback: DeleteCardParamsCallback)

    /**
     * Renames two brand labels only when the option has ACCEPT_CARD's ordinal; any other option,
     * or an unknown brand, returns the category unchanged, and null returns "".
     */
    fun formatCardBrand(paymentOption: PaymentOption, category: String?): String {
        return if (category != null && paymentOption.getOrdinal() == PaymentOption.ACCEPT_CARD.getOrdinal()) {
            when (category) {
                "American Express" -> "Amex"
                "MasterCard" -> "Mastercard"
                else -> category
            }
        } else {
            category ?: ""
        }
    }

    /**
     * Pads to two characters: null gives "", 7 gives "07" and 12 gives "12".
     */
    fun padToTwoDigits(integer: Int?): String {
        return when {

            integer == null -> ""
            integer < 10 -> "0$integer"
            else -> integer.toString()
        }
    }

    /**
     * Keeps the leading two characters of the decimal text, so 2031 gives "20", 5 gives "5" and
     * null gives "".
     */
    fun firstTwoDigits(integer: Int?): String {
        return when {

            integer == null -> ""
            else -> {
                return "${integer.toString().take(2)}"
            }
        }
    }

    interface AddCardParamsCallback {
        fun onSuccess(params: HashMap<String, String>, apiName: ApiName)

        fun onFailure(error: Exception)
    }

    interface DeleteCardParamsCallback {
        fun onSuccess(params: HashMap<String, String>, apiName: ApiName)
    }

    companion object {
        @JvmStatic
        fun createGateway(context: Context, type: PaymentOption): PaymentGateway {
            // Any option other than the three listed, PAYFORT and PAY_STACK_CARD aside, falls back
            // to the Stripe implementation.
            val gateway: PaymentGateway = when (type) {
                PaymentOption.STRIPE_CARDS -> StripeGatewayImpl(context, type)
                PaymentOption.PAYFORT -> PayfortGatewayImpl(context, type)
                PaymentOption.PAY_STACK_CARD -> PayStackGatewayImpl(context, type)
                else -> StripeGatewayImpl(context, type)
            }
            return gateway
        }
    }
}
