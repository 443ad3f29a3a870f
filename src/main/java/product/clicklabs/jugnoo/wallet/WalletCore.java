package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.catride.customer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimevo.analytics.GAUtils;
import com.mimevo.home.CallbackPaymentOptionSelector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

/**
 * Keeps the payment modes the login and wallet answers give ("payment_mode_config_data"), the
 * default payment option and the user's debt, and holds the rules for which mode can be used.
 */
public class WalletCore {

	private Context context;
	private ArrayList<PaymentModeConfigData> paymentModeConfigDatas = new ArrayList<>();
	private Integer defaultPaymentOption = null;
	private JSONObject debtInfo = null;
	private JSONObject lastPaymentResponse = null;

	public WalletCore(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the modes when the answer carries "payment_mode_config_data"; an answer without it
	 * keeps the modes already known. "debt_info", when present, is kept as the user's debt.
	 */
	public void parsePaymentModes(JSONObject jObj) {
		try {
			JSONArray jModes = jObj.optJSONArray("payment_mode_config_data");
			if (jModes != null) {
				ArrayList<PaymentModeConfigData> modes = new Gson().fromJson(jModes.toString(),
						new TypeToken<ArrayList<PaymentModeConfigData>>() {}.getType());
				paymentModeConfigDatas = modes != null ? modes : new ArrayList<PaymentModeConfigData>();
			}
			if (jObj.has("debt_info")) {
				setDebtInfo(jObj.optJSONObject("debt_info"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<PaymentModeConfigData> getPaymentModeConfigDatas() {
		return paymentModeConfigDatas;
	}

	public PaymentModeConfigData getPaymentModeConfig(int paymentOption) {
		for (PaymentModeConfigData data : paymentModeConfigDatas) {
			if (data.getPaymentOption() == paymentOption) {
				return data;
			}
		}
		return null;
	}

	private PaymentModeConfigData setCards(int paymentOption, ArrayList<StripeCardData> cards) {
		PaymentModeConfigData data = getPaymentModeConfig(paymentOption);
		if (data != null) {
			data.setCards(cards);
		}
		return data;
	}

	public PaymentModeConfigData setStripeCardsData(ArrayList<StripeCardData> cards) {
		return setCards(PaymentOption.STRIPE_CARDS.getOrdinal(), cards);
	}

	public PaymentModeConfigData setPayfortCardsData(ArrayList<StripeCardData> cards) {
		return setCards(PaymentOption.PAYFORT.getOrdinal(), cards);
	}

	public PaymentModeConfigData setCardsData(ArrayList<StripeCardData> cards) {
		return setCards(PaymentOption.ACCEPT_CARD.getOrdinal(), cards);
	}

	/**
	 * A default set here (the wallet just linked or recharged) is also made the ride's pickup
	 * payment option; null clears it.
	 */
	public void setDefaultPaymentOption(Integer paymentOption) {
		defaultPaymentOption = paymentOption;
		if (paymentOption != null && Data.autoData != null) {
			Data.autoData.setPickupPaymentOption(getValidPaymentOption(paymentOption));
		}
	}

	public PaymentOption getDefaultPaymentOption() {
		int option = getValidPaymentOption(defaultPaymentOption != null ? defaultPaymentOption : PaymentOption.CASH.getOrdinal());
		for (PaymentOption paymentOption : PaymentOption.values()) {
			if (paymentOption.getOrdinal() == option) {
				return paymentOption;
			}
		}
		return PaymentOption.CASH;
	}

	public void setDebtInfo(JSONObject debtInfo) {
		this.debtInfo = debtInfo;
	}

	public JSONObject getDebtInfo() {
		return debtInfo;
	}

	private boolean isEnabled(int paymentOption) {
		PaymentModeConfigData data = getPaymentModeConfig(paymentOption);
		return data != null && data.getEnabled() == 1;
	}

	private boolean hasCards(int paymentOption) {
		PaymentModeConfigData data = getPaymentModeConfig(paymentOption);
		return data != null && data.getCardsData() != null && data.getCardsData().size() > 0;
	}

	/**
	 * Whether the mode can pay now: enabled in the config and, for a wallet, linked; for a card
	 * mode, with a saved card. Cash is always usable.
	 */
	private boolean isUsable(int paymentOption) {
		if (paymentOption == PaymentOption.CASH.getOrdinal()) {
			return true;
		}
		if (!isEnabled(paymentOption)) {
			return false;
		}
		if (paymentOption == PaymentOption.PAYTM.getOrdinal()) {
			return Data.userData != null && Data.userData.getPaytmEnabled() == 1;
		} else if (paymentOption == PaymentOption.MOBIKWIK.getOrdinal()) {
			return Data.userData != null && Data.userData.getMobikwikEnabled() == 1;
		} else if (paymentOption == PaymentOption.FREECHARGE.getOrdinal()) {
			return Data.userData != null && Data.userData.getFreeChargeEnabled() == 1;
		} else if (isCardOption(paymentOption)) {
			return hasCards(paymentOption);
		}
		return true;
	}

	private boolean isCardOption(int paymentOption) {
		return paymentOption == PaymentOption.STRIPE_CARDS.getOrdinal() || paymentOption == PaymentOption.ACCEPT_CARD.getOrdinal()
				|| paymentOption == PaymentOption.PAYFORT.getOrdinal() || paymentOption == PaymentOption.PAY_STACK_CARD.getOrdinal();
	}

	/**
	 * The option itself when it can pay now, else cash.
	 */
	public int getValidPaymentOption(int paymentOption) {
		return isUsable(paymentOption) ? paymentOption : PaymentOption.CASH.getOrdinal();
	}

	/**
	 * A usable mode is selected; a wallet that is not linked, or a card mode without a saved card,
	 * opens the wallet screen to link it or add a card first. The Stripe and PayStack rows are
	 * "add card" rows (their cards are picked from the card lists), so they always open it.
	 */
	public void selectPaymentOption(Activity activity, PaymentOption paymentOption, CallbackPaymentOptionSelector paymentOptionSelector) {
		int option = paymentOption.getOrdinal();
		if (option == PaymentOption.STRIPE_CARDS.getOrdinal() || option == PaymentOption.PAY_STACK_CARD.getOrdinal()
				|| (!isUsable(option) && isEnabled(option))) {
			Intent intent = new Intent(activity, PaymentActivity.class);
			intent.putExtra("paymentActivityPath", PaymentActivityPath.ADD_WALLET.getOrdinal());
			intent.putExtra("wallet_type", option);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} else if (isUsable(option)) {
			paymentOptionSelector.onPaymentOptionSelected(paymentOption);
		}
	}

	/**
	 * Whether a ride can be requested with the mode; if not, the user is told to link the wallet
	 * or add a card, or to choose another mode.
	 */
	public boolean checkPaymentOption(Activity activity, int paymentOption) {
		if (isUsable(paymentOption)) {
			return true;
		}
		DialogPopup.alertPopup(activity, "", activity.getString(R.string.payment_option_not_usable_format,
				getPaymentOptionName(paymentOption, activity)));
		return false;
	}

	public void logPaymentOption(int paymentOption, String screen) {
		GAUtils.event("Rides ", screen, getPaymentOptionAnalyticsName(paymentOption, context));
	}

	/**
	 * The last digits of the card chosen for the mode (the "selected_stripe_card" preference), or
	 * of its first card.
	 */
	public String getCardEnding(Context context, int paymentOption) {
		PaymentModeConfigData data = getPaymentModeConfig(paymentOption);
		if (data == null || data.getCardsData() == null || data.getCardsData().isEmpty()) {
			return "";
		}
		String selectedCardId = Prefs.with(context).getString("selected_stripe_card", "");
		for (StripeCardData card : data.getCardsData()) {
			if (selectedCardId.equals(card.getCardId())) {
				return card.getCardNumber();
			}
		}
		return data.getCardsData().get(0).getCardNumber();
	}

	/**
	 * Opens the add-money screen of the given wallet; an unlinked wallet opens its linking screen.
	 */
	public void openAddMoney(Activity activity, int paymentOption) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra("paymentActivityPath", isUsable(paymentOption) ? PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal()
				: PaymentActivityPath.ADD_WALLET.getOrdinal());
		intent.putExtra("wallet_type", paymentOption);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/**
	 * A coupon without id ("don't apply") fits any mode; a real coupon needs a mode that can pay.
	 */
	public boolean isCouponValidForPaymentOption(Context context, int paymentOption, PromoCoupon promoCoupon) {
		return promoCoupon == null || promoCoupon.getId() <= 0 || isUsable(paymentOption);
	}

	/** The label colour of the payment row: plain text for cash, the theme colour for any other mode. */
	public int getPaymentTextColor(int paymentOption) {
		return context.getResources().getColor(paymentOption == PaymentOption.CASH.getOrdinal() ? R.color.text_color : R.color.theme_color);
	}

	/** The answer of the last wallet payment; cleared once the balance is fetched again. */
	public void setLastPaymentResponse(JSONObject lastPaymentResponse) {
		this.lastPaymentResponse = lastPaymentResponse;
	}

	public int getPaymentOptionIcon(int paymentOption) {
		if (paymentOption == PaymentOption.PAYTM.getOrdinal()) {
			return R.drawable.ic_paytm_small;
		} else if (paymentOption == PaymentOption.MOBIKWIK.getOrdinal()) {
			return R.drawable.ic_mobikwik_small;
		} else if (paymentOption == PaymentOption.FREECHARGE.getOrdinal()) {
			return R.drawable.ic_freecharge_small;
		} else if (paymentOption == PaymentOption.MPESA.getOrdinal()) {
			return R.drawable.ic_mpesa_small;
		} else if (isCardOption(paymentOption)) {
			return R.drawable.ic_card_default;
		} else if (paymentOption == PaymentOption.CORPORATE.getOrdinal()) {
			return R.drawable.ic_corporate;
		} else if (paymentOption == PaymentOption.POS.getOrdinal()) {
			return R.drawable.ic_pos;
		} else if (paymentOption == PaymentOption.RAZOR_PAY.getOrdinal()) {
			return R.drawable.ic_other_modes;
		}
		return R.drawable.ic_cash_small;
	}

	/**
	 * The config's display name when the server gives one, else the app's own name for the mode.
	 */
	public String getPaymentOptionName(int paymentOption, Context context) {
		PaymentModeConfigData data = getPaymentModeConfig(paymentOption);
		if (data != null && data.getDisplayName() != null && data.getDisplayName().length() > 0) {
			return data.getDisplayName();
		}
		return getPaymentOptionAnalyticsName(paymentOption, context);
	}

	public String getPaymentOptionAnalyticsName(int paymentOption, Context context) {
		if (paymentOption == PaymentOption.PAYTM.getOrdinal()) {
			return context.getString(R.string.paytm);
		} else if (paymentOption == PaymentOption.MOBIKWIK.getOrdinal()) {
			return context.getString(R.string.mobikwik);
		} else if (paymentOption == PaymentOption.FREECHARGE.getOrdinal()) {
			return context.getString(R.string.freecharge);
		} else if (paymentOption == PaymentOption.MPESA.getOrdinal()) {
			return context.getString(R.string.mpesa);
		} else if (paymentOption == PaymentOption.RAZOR_PAY.getOrdinal()) {
			return context.getString(R.string.other_payment_modes);
		} else if (isCardOption(paymentOption)) {
			return context.getString(R.string.card);
		} else if (paymentOption == PaymentOption.CORPORATE.getOrdinal()) {
			return context.getString(R.string.corporate);
		} else if (paymentOption == PaymentOption.POS.getOrdinal()) {
			return context.getString(R.string.pos);
		}
		return context.getString(R.string.cash);
	}

	public String getMpesaName(Context context) {
		return getPaymentOptionName(PaymentOption.MPESA.getOrdinal(), context);
	}

	/**
	 * Card numbers come as their last digits; the rest is masked.
	 */
	public static String formatCardNumber(Context context, String last4) {
		return context.getString(R.string.card_number_format, last4 == null ? "" : last4);
	}

	public static int getCardIcon(String brand) {
		if (brand == null) {
			return R.drawable.ic_card_default;
		} else if (brand.equalsIgnoreCase("visa")) {
			return R.drawable.ic_card_visa;
		} else if (brand.equalsIgnoreCase("mastercard")) {
			return R.drawable.ic_card_mastercard;
		} else if (brand.equalsIgnoreCase("american express") || brand.equalsIgnoreCase("amex")) {
			return R.drawable.ic_card_amex;
		}
		return R.drawable.ic_card_default;
	}

	public static void showCardDetails(Context context, StripeCardData cardData, TextView label, ImageView icon) {
		label.setText(formatCardNumber(context, cardData.getCardNumber()));
		icon.setImageResource(getCardIcon(cardData.getBrand()));
	}
}
