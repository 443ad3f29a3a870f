/*
 * Card-entry screen: newInstance puts the payment option in the arguments, onCreateView reads it
 * back and sets the title, and the add button runs addCard. addCard checks the number, expiry, CVV
 * and holder name in that order and stops at the first failure. If all pass, the option's gateway
 * builds the request parameters and API name, and saveCard sends them through ApiCommon. Results
 * and errors go to the host activity's StripeCardsStateListener, which onAttach takes from the
 * context.
 */
package product.clicklabs.jugnoo.stripe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardNumberEditText;
import com.stripe.android.view.ExpiryDateEditText;
import com.stripe.android.view.StripeEditText;

import java.util.ArrayList;
import java.util.HashMap;

import butterknife.Unbinder;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.stripe.model.StripeCardResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;

/**
 * Card entry for the Stripe, Accept Card and Payfort modes. The Stripe views check the number,
 * expiry and CVV; the mode's PaymentGateway turns the card into the request for the server.
 */
public class StripeAddCardFragment extends Fragment {

    private static final String ARG_PAYMENT_OPTION = "payment_option";

    Button btnAddCard;
    CardNumberEditText edtCardNumber;
    ExpiryDateEditText edtDate;
    StripeEditText edtCvv;
    TextView textViewTitle;
    EditText edtCardHolderName;

    private Unbinder unbinder;
    private PaymentOption paymentOption;
    private StripeCardsStateListener stripeCardsStateListener;

    /**
     * Keeps the option in the arguments so it survives the system recreating the fragment.
     */
    public static StripeAddCardFragment newInstance(PaymentOption paymentOption) {
        StripeAddCardFragment fragment = new StripeAddCardFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PAYMENT_OPTION, paymentOption);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // StripeCardsStateListener.
        stripeCardsStateListener = (StripeCardsStateListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stripe_add_card, container, false);
        // Binds the view fields and keeps the Unbinder that onDestroyView releases.
        unbinder = new StripeAddCardFragment_ViewBinding(this, rootView);
        paymentOption = (PaymentOption) getArguments().getSerializable(ARG_PAYMENT_OPTION);
        // Stripe cards and Payfort get their own titles; any other option, Accept Card included,
        // gets the Accept Card title.
        textViewTitle.setText(paymentOption == PaymentOption.STRIPE_CARDS ? R.string.action_add_card_stripe
                : paymentOption == PaymentOption.PAYFORT ? R.string.action_add_card_pay_fort : R.string.action_add_card_accept_card);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Handles the back arrow and the add button; clicks from any other view id do nothing.
     */
    public void onViewClicked(View view) {
        if (view.getId() == R.id.imageViewBack) {
            getActivity().onBackPressed();
        } else if (view.getId() == R.id.btn_add_card) {
            addCard();
        }
    }

    private void addCard() {
        // Null unless the field holds a valid month and year, in which case Card gets a null month
        // and year; the isDateValid check below rejects that case anyway.
        int[] date = edtDate.getValidDateFields();
        Card card = new Card(edtCardNumber.getCardNumber(), date == null ? null : date[0], date == null ? null : date[1],
                edtCvv.getText().toString().trim());
        String name = edtCardHolderName.getText().toString().trim();
        // Each check pairs the view's own test with the Card model's, and only the first failing
        // field reports, so a bad number with a bad CVV shows just the number error.
        if (!edtCardNumber.isCardNumberValid() || !card.validateNumber()) {
            edtCardNumber.setShouldShowError(true);
            DialogPopup.alertPopup(getActivity(), "", getString(R.string.invalid_card_number));
        } else if (!edtDate.isDateValid() || !card.validateExpiryDate()) {
            edtDate.setShouldShowError(true);
            DialogPopup.alertPopup(getActivity(), "", getString(R.string.invalid_expiry_date));
        } else if (!card.validateCVC()) {
            edtCvv.setShouldShowError(true);
            DialogPopup.alertPopup(getActivity(), "", getString(R.string.invalid_cvv));
        } else if (name.isEmpty()) {
            // The name is only checked for being empty after trimming, and its error appears on
            // the field rather than in a popup.
            edtCardHolderName.setError(getString(R.string.enter_card_holder_name));
        } else {
            Utils.hideSoftKeyboard(getActivity(), edtCardHolderName);
            // A new gateway is made for each add; its callback returns either ready parameters
            // with the API to call, or an exception whose message is reported as a card error.
            PaymentGateway.createGateway(getActivity(), paymentOption).addCard(card, name, new PaymentGateway.AddCardParamsCallback() {
                @Override
                public void onSuccess(HashMap<String, String> params, ApiName apiName) {
                    saveCard(params, apiName);
                }

                @Override
                public void onFailure(Exception error) {
                    stripeCardsStateListener.onCardsError(paymentOption.getOrdinal(), true, error.getMessage());
                }
            });
        }
    }

    /**
     * A card added from the ADD_WALLET path closes the screen (or returns to the caller); one added
     * from the wallet list goes back to it.
     */
    private void saveCard(HashMap<String, String> params, ApiName apiName) {
        ApiCommon<StripeCardResponse> apiCommon = new ApiCommon<>(getActivity());
        apiCommon.showLoader(true);
        apiCommon.execute(params, apiName, new APICommonCallback<StripeCardResponse>() {
            @Override
            public void onSuccess(StripeCardResponse response, String message, int flag) {
                // True only when the host PaymentActivity was opened on the ADD_WALLET path; the
                // cast throws if the host is another activity.
                boolean fromActivity = ((PaymentActivity) getActivity()).paymentActivityPath == PaymentActivityPath.ADD_WALLET.getOrdinal();
                // A null card list in the response becomes an empty list, so the listener never
                // gets null.
                stripeCardsStateListener.onCardsLoaded(response.getCardData() != null ? response.getCardData() : new ArrayList<StripeCardData>(),
                        message, fromActivity, paymentOption);
            }

            @Override
            public boolean onError(StripeCardResponse response, String message, int flag) {
                stripeCardsStateListener.onCardsError(paymentOption.getOrdinal(), true, message);
                return true;
            }
        });
    }
}
