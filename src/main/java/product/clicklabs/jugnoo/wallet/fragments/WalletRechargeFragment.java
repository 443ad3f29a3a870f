/*
 * Shows one linked wallet chosen by a PaymentOption ordinal, with a balance read from
 * Data.userData on each resume, an add-money button and a remove button. The add-money button
 * works in two presses: the first opens the amount entry and the second sends the amount. The host
 * can read or reset that state through the public methods. Adding and removing both pass through
 * WalletApiCallback and finish by asking the host PaymentActivity to fetch the wallet again. The
 * MOBIKWIK and FREECHARGE ordinals pick their own endpoints, and every other value goes to the
 * third set.
 */
package product.clicklabs.jugnoo.wallet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.WalletAddMoneyState;

/**
 * A linked wallet: its balance, adding money to it, and removing it. The recharge state is 0 while
 * the add-money amount is being entered, 1 otherwise.
 */
public class WalletRechargeFragment extends Fragment {

    private static final String ARG_WALLET_TYPE = "wallet_type";

    private int walletType;
    /**
     * Starts at 1 so the amount entry stays closed until onCreateView decides otherwise.
     */
    private int rechargeState = 1;
    private TextView balanceText;
    private View addMoneyLayout;
    private EditText amountEdit;

    public static WalletRechargeFragment newInstance(int walletType) {
        WalletRechargeFragment fragment = new WalletRechargeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_WALLET_TYPE, walletType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_recharge, container, false);
        // The host must be a PaymentActivity or the cast throws; rechargeValue is read from it.
        final PaymentActivity activity = (PaymentActivity) getActivity();
        walletType = getArguments().getInt(ARG_WALLET_TYPE);
        ((TextView) rootView.findViewById(R.id.textViewTitle)).setText(walletType == PaymentOption.MOBIKWIK.getOrdinal() ? R.string.mobikwik_wallet
                : walletType == PaymentOption.FREECHARGE.getOrdinal() ? R.string.freecharge_wallet : R.string.paytm_wallet);
        balanceText = (TextView) rootView.findViewById(R.id.textViewWalletBalance);
        addMoneyLayout = rootView.findViewById(R.id.linearLayoutAddMoney);
        amountEdit = (EditText) rootView.findViewById(R.id.editTextAmount);
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        rootView.findViewById(R.id.buttonAddMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than 0 counts as closed, so the first press only opens the entry
                // and sends nothing.
                if (rechargeState != 0) {
                    setRechargeState(0);
                } else {
                    addMoney();
                }
            }
        });
        rootView.findViewById(R.id.buttonRemoveWallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeWallet();
            }
        });
        // Opened to add a given amount (WALLET_ADD_MONEY path): the amount entry is shown filled.
        if (Utils.isValidText(activity.rechargeValue) && !"".equals(activity.rechargeValue)) {
            amountEdit.setText(activity.rechargeValue);
            setRechargeState(0);
        } else {
            setRechargeState(1);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read here rather than in onCreateView so the figure is refreshed each time the fragment
        // comes back to the foreground.
        double balance = walletType == PaymentOption.MOBIKWIK.getOrdinal() ? Data.userData.getMobikwikBalance()
                : walletType == PaymentOption.FREECHARGE.getOrdinal() ? Data.userData.getFreeChargeBalance() : Data.userData.getPaytmBalance();
        balanceText.setText(String.format(getString(R.string.rupees_value_format), Utils.getMoneyDecimalFormat().format(balance)));
    }

    public int getRechargeState() {
        return rechargeState;
    }

    /**
     * Closes the amount entry; the text typed into it is kept.
     */
    public void resetRechargeState() {
        setRechargeState(1);
    }

    /**
     * The only place rechargeState changes, which keeps the field and the visibility of the amount
     * entry in step.
     */
    private void setRechargeState(int rechargeState) {
        this.rechargeState = rechargeState;
        addMoneyLayout.setVisibility(rechargeState == 0 ? View.VISIBLE : View.GONE);
    }

    private void addMoney() {
        // Stays 0 when the text is not a number, so empty or malformed input falls into the same
        // check as zero or negative amounts. For example, "abc" and "-5" both get the error, while
        // "150" is sent as "150.0" through String.valueOf.
        double amount = 0;
        try {
            amount = Double.parseDouble(amountEdit.getText().toString().trim());
        } catch (Exception e) {
        }
        if (amount <= 0) {
            amountEdit.setError(getString(R.string.enter_valid_amount));
            return;
        }
        Utils.hideSoftKeyboard(getActivity(), amountEdit);
        final PaymentActivity activity = (PaymentActivity) getActivity();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        params.put("amount", String.valueOf(amount));
        // The callback is built after validation, so a rejected amount never shows the loading
        // dialog.
        WalletApiCallback callback = new WalletApiCallback(activity, "addMoney") {
            @Override
            void onSuccess(JSONObject jObj, String message) {
                // The state is set and the server message shown before the wallet is fetched
                // again.
                activity.setAddMoneyState(WalletAddMoneyState.SUCCESS);
                DialogPopup.alertPopup(activity, "", message);
                activity.fetchWallet(WalletRechargeFragment.class.getName(), walletType);
            }
        };
        if (walletType == PaymentOption.MOBIKWIK.getOrdinal()) {
            RestClient.getApiService().addMobikwikMoney(params, callback);
        } else if (walletType == PaymentOption.FREECHARGE.getOrdinal()) {
            RestClient.getApiService().addFreechargeMoney(params, callback);
        } else {
            RestClient.getApiService().adjustPaytmWalletMoney(params, callback);
        }
    }

    private void removeWallet() {
        final PaymentActivity activity = (PaymentActivity) getActivity();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        // No confirmation is asked; the request goes out as soon as the button is pressed.
        WalletApiCallback callback = new WalletApiCallback(activity, "removeWallet") {
            @Override
            void onSuccess(JSONObject jObj, String message) {
                // Back to the wallet list, whether or not the amount entry is open.
                activity.popFragmentOrFinish();
                // Fetched as Refresh with the CASH ordinal, after the fragment stack has been
                // popped.
                activity.fetchWallet("Refresh", PaymentOption.CASH.getOrdinal());
            }
        };
        // Only the access token is sent; the chosen endpoint alone tells the server which wallet
        // to unlink.
        if (walletType == PaymentOption.MOBIKWIK.getOrdinal()) {
            RestClient.getApiService().unlinkMobikwik(params, callback);
        } else if (walletType == PaymentOption.FREECHARGE.getOrdinal()) {
            RestClient.getApiService().unlinkFreecharge(params, callback);
        } else {
            RestClient.getApiService().deletePaytm(params, callback);
        }
    }
}
