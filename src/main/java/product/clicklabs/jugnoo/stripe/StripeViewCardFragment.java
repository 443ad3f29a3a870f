/*
 * Lists the saved cards of one payment option. newInstance stores the cards as Gson JSON and the
 * option as a Serializable, and onCreateView decodes both and passes the list to a
 * StripeCardsAdapter, which reports delete taps through onDeleteCard. A delete asks for
 * confirmation, lets the option's gateway build the request, sends it with ApiCommon, and passes
 * the returned list or the error to the host's StripeCardsStateListener. updateCards refreshes the
 * shown list in place.
 */
package product.clicklabs.jugnoo.stripe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;

import java.util.ArrayList;
import java.util.HashMap;

import butterknife.Unbinder;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.stripe.model.StripeCardResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.wallet.fragments.WalletFragment;

/**
 * The saved cards of one card mode, each with a delete button; the "more" icon adds another card.
 */
public class StripeViewCardFragment extends Fragment implements StripeCardsAdapter.callback {

    private static final String ARG_CARDS = "cards";
    private static final String ARG_PAYMENT_OPTION = "payment_option";

    TextView textViewTitle;
    ImageView ivMore;
    RecyclerView cardsRecycler;

    private Unbinder unbinder;
    private ArrayList<StripeCardData> cards = new ArrayList<>();
    private PaymentOption paymentOption;
    private StripeCardsAdapter cardsAdapter;
    private StripeCardsStateListener stripeCardsStateListener;

    public static StripeViewCardFragment newInstance(ArrayList<StripeCardData> cards, PaymentOption paymentOption) {
        StripeViewCardFragment fragment = new StripeViewCardFragment();
        Bundle bundle = new Bundle();
        // Encoding as JSON keeps the list in the arguments without StripeCardData being
        // Serializable or Parcelable; the keys follow the SerializedName names, and onCreateView
        // decodes them back.
        bundle.putString(ARG_CARDS, new Gson().toJson(cards));
        bundle.putSerializable(ARG_PAYMENT_OPTION, paymentOption);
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
        View rootView = inflater.inflate(R.layout.fragment_stripe_view_card, container, false);
        unbinder = new StripeViewCardFragment_ViewBinding(this, rootView);
        paymentOption = (PaymentOption) getArguments().getSerializable(ARG_PAYMENT_OPTION);
        // The TypeToken keeps the element type, so the list holds StripeCardData objects rather
        // than generic maps; this replaces the initial empty list.
        cards = new Gson().fromJson(getArguments().getString(ARG_CARDS), new TypeToken<ArrayList<StripeCardData>>() {}.getType());
        textViewTitle.setText(R.string.view_cards);
        // The adapter gets this same list object, so updateCards can change it in place and only
        // notify.
        cardsAdapter = new StripeCardsAdapter(getActivity(), cards, this);
        cardsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        cardsRecycler.setAdapter(cardsAdapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Clears and refills the list the adapter holds rather than swapping it; before onCreateView
     * the adapter is null and only the initial list changes, and onCreateView then replaces it
     * from the arguments.
     */
    public void updateCards(ArrayList<StripeCardData> stripeCards) {
        cards.clear();
        cards.addAll(stripeCards);
        if (cardsAdapter != null) {
            cardsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The back arrow goes back; for Pay Stack cards the more icon asks the host, cast to a
     * WalletFragment listener, to add a card, and for any other option it opens the in-app card
     * form.
     */
    public void onViewClicked(View view) {
        if (view.getId() == R.id.imageViewBack) {
            getActivity().onBackPressed();
        } else if (view.getId() == R.id.ivMore && paymentOption == PaymentOption.PAY_STACK_CARD) {
            ((WalletFragment.WalletFragmentListener) getActivity()).onAddCardRequested();
        } else if (view.getId() == R.id.ivMore) {
            // The form is added on top and this list is hidden rather than replaced, so the list
            // keeps its state; the back-stack entry lets back remove the form and show the list
            // again.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragLayout, StripeAddCardFragment.newInstance(paymentOption), StripeAddCardFragment.class.getName());
            fragmentTransaction.addToBackStack(StripeAddCardFragment.class.getName());
            fragmentTransaction.hide(this);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onDeleteCard(int position) {
        // The card is read when the user taps, so the delete acts on that card even if the list
        // changes while the dialog is open.
        final StripeCardData card = cards.get(position);
        DialogPopup.alertPopupTwoButtonsWithListeners(getActivity(), "", getString(R.string.delete_card_confirm),
                getString(R.string.delete), getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCard(card);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, true, false);
    }

    private void deleteCard(StripeCardData card) {
        PaymentGateway.createGateway(getActivity(), paymentOption).deleteCard(card, new PaymentGateway.DeleteCardParamsCallback() {
            @Override
            public void onSuccess(HashMap<String, String> params, ApiName apiName) {
                ApiCommon<StripeCardResponse> apiCommon = new ApiCommon<>(getActivity());
                apiCommon.showLoader(true);
                apiCommon.execute(params, apiName, new APICommonCallback<StripeCardResponse>() {
                    @Override
                    public void onSuccess(StripeCardResponse response, String message, int flag) {
                        // fromActivity is always false after a delete, unlike after an add; a null
                        // card list becomes an empty one.
                        stripeCardsStateListener.onCardsLoaded(response.getCardData() != null ? response.getCardData() : new ArrayList<StripeCardData>(),
                                message, false, paymentOption);
                    }

                    @Override
                    public boolean onError(StripeCardResponse response, String message, int flag) {
                        stripeCardsStateListener.onCardsError(paymentOption.getOrdinal(), true, message);
                        return true;
                    }
                });
            }
        });
    }
}
