/*
 * Loads a card-entry address from the arguments into a WebView and waits for the page to navigate
 * to an address containing the callback path. At that point it reports to the host through
 * StripeCardsStateListener with an empty card list, a card-added message and the PAY_STACK_CARD
 * option. It also stops the WebView from loading that address.
 */
package product.clicklabs.jugnoo.wallet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.retrofit.model.AddCardPayStackModel;
import product.clicklabs.jugnoo.stripe.StripeCardsStateListener;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;

/**
 * PayStack's own card-entry page; when it returns to the callback address the card is saved and
 * the host fetches the wallet again.
 */
public class PayStackAddCardFragment extends Fragment {

    private static final String ARG_URL = "url";
    /**
     * Matched as a substring anywhere in the address, including its query string.
     */
    private static final String CALLBACK_PATH = "/paystack/callback";

    /**
     * Set in onAttach from the host context, so the host activity has to implement
     * StripeCardsStateListener or attaching throws ClassCastException.
     */
    private StripeCardsStateListener stripeCardsStateListener;

    /**
     * Only the model's URL is kept. It goes into the arguments so that it survives the fragment
     * being recreated.
     */
    public static PayStackAddCardFragment newInstance(AddCardPayStackModel.Data data) {
        PayStackAddCardFragment fragment = new PayStackAddCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, data.getUrl());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        stripeCardsStateListener = (StripeCardsStateListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay_stack_add_card, container, false);
        ((TextView) rootView.findViewById(R.id.textViewTitle)).setText(R.string.action_add_card_pay_stack);
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        WebView webView = (WebView) rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other address returns false, which lets the WebView load it as usual, so the
                // pages in between load normally.
                if (url.contains(CALLBACK_PATH)) {
                    stripeCardsStateListener.onCardsLoaded(new ArrayList<StripeCardData>(), getString(R.string.card_added),
                            true, PaymentOption.PAY_STACK_CARD);
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getArguments().getString(ARG_URL));
        return rootView;
    }
}
