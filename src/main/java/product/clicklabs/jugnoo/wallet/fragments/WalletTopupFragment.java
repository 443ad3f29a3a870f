/*
 * Shows the cash balance once, when the view is built, then takes an amount and sends it to
 * topupCustomerJc. After the server accepts it, an alert shows the server message. Only pressing
 * that alert's button closes this screen and asks the host PaymentActivity to fetch the wallet as
 * Refresh with the CASH ordinal.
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

/**
 * Tops up the app's cash by the amount entered; the server takes it from the user's linked wallet.
 */
public class WalletTopupFragment extends Fragment {

    private EditText amountEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_topup, container, false);
        ((TextView) rootView.findViewById(R.id.textViewTitle)).setText(R.string.topup_cash);
        ((TextView) rootView.findViewById(R.id.textViewBalance)).setText(String.format(getString(R.string.rupees_value_format),
                Utils.getMoneyDecimalFormat().format(Data.userData.getJugnooBalance())));
        amountEdit = (EditText) rootView.findViewById(R.id.editTextAmount);
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        rootView.findViewById(R.id.buttonTopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 when parsing fails, so text such as "abc" or an empty field gets the
                // same error as "0" or "-20". An entry of "75" is sent as "75.0".
                double amount = 0;
                try {
                    amount = Double.parseDouble(amountEdit.getText().toString().trim());
                } catch (Exception e) {
                }
                if (amount <= 0) {
                    amountEdit.setError(getString(R.string.enter_valid_amount));
                } else {
                    topup(amount);
                }
            }
        });
        return rootView;
    }

    private void topup(double amount) {
        Utils.hideSoftKeyboard(getActivity(), amountEdit);
        final PaymentActivity activity = (PaymentActivity) getActivity();
        HashMap<String, String> params = new HashMap<>();
        // The access token identifies the user; no wallet type is sent with the top-up.
        params.put("access_token", Data.userData.accessToken);
        params.put("amount", String.valueOf(amount));
        // Building the WalletApiCallback shows the loading dialog, which its success or failure
        // handler dismisses.
        RestClient.getApiService().topupCustomerJc(params, new WalletApiCallback(activity, "topupCustomerJc") {
            @Override
            void onSuccess(JSONObject jObj, String message) {
                DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back is pressed first, so this screen is gone before the wallet is
                        // fetched again.
                        activity.onBackPressed();
                        activity.fetchWallet("Refresh", PaymentOption.CASH.getOrdinal());
                    }
                });
            }
        });
    }
}
