/*
 * Drives a two-step wallet link with one button. The first press asks the server for an OTP for
 * the entered phone number; once that succeeds, the OTP field appears and later presses log in
 * with it. The wallet type from the arguments picks which of three server endpoint pairs each step
 * calls, and every value other than the MOBIKWIK and FREECHARGE ordinals goes to the third pair.
 * Each request is answered through WalletApiCallback, and a successful login hands control to the
 * host PaymentActivity's fetchWallet.
 */
package product.clicklabs.jugnoo.wallet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.PaymentActivity;

/**
 * Links a Paytm, Mobikwik or FreeCharge wallet: an OTP is sent to the phone number, and logging in
 * with it links the wallet; the wallet is then fetched and becomes the default payment mode.
 */
public class AddWalletFragment extends Fragment {

    private static final String ARG_WALLET_TYPE = "wallet_type";

    /**
     * An ordinal of PaymentOption, set from the arguments in onCreateView and used to choose both
     * the title and the endpoints.
     */
    private int walletType;
    private EditText phoneEdit, otpEdit;
    private Button actionButton;
    private TextView messageText;
    /**
     * Stays false until an OTP request succeeds and never goes back to false, so the button keeps
     * logging in from then on.
     */
    private boolean otpSent = false;

    public static AddWalletFragment newInstance(int walletType) {
        AddWalletFragment fragment = new AddWalletFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_WALLET_TYPE, walletType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_wallet, container, false);
        walletType = getArguments().getInt(ARG_WALLET_TYPE);
        ((TextView) rootView.findViewById(R.id.textViewTitle)).setText(walletType == PaymentOption.MOBIKWIK.getOrdinal() ? R.string.add_mobikwik_wallet
                : walletType == PaymentOption.FREECHARGE.getOrdinal() ? R.string.add_freecharge_wallet : R.string.nl_add_paytm_wallet);
        phoneEdit = (EditText) rootView.findViewById(R.id.editTextPhone);
        otpEdit = (EditText) rootView.findViewById(R.id.editTextOtp);
        actionButton = (Button) rootView.findViewById(R.id.buttonAction);
        messageText = (TextView) rootView.findViewById(R.id.textViewMessage);
        // Hidden at first so the phone number is the only input until an OTP has been sent.
        otpEdit.setVisibility(View.GONE);
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity(), phoneEdit);
                if (!otpSent) {
                    requestOtp();
                } else if (otpEdit.getText().toString().trim().length() == 0) {
                    otpEdit.setError(getString(R.string.enter_otp));
                } else {
                    loginWithOtp();
                }
            }
        });
        return rootView;
    }

    public void showMessage(String message) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
    }

    /**
     * Builds a fresh map on each call and reads the phone field at that moment, so a number edited
     * after the OTP was sent is the one the login sends.
     */
    private HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        params.put("phone_no", phoneEdit.getText().toString().trim());
        return params;
    }

    private void requestOtp() {
        // Creating the callback already shows the loading dialog, so it is built just before the
        // request goes out.
        WalletApiCallback callback = new WalletApiCallback(getActivity(), "requestOtp") {
            @Override
            void onSuccess(JSONObject jObj, String message) {
                otpSent = true;
                otpEdit.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.link_wallet);
                showMessage(message);
            }
        };
        if (walletType == PaymentOption.MOBIKWIK.getOrdinal()) {
            RestClient.getApiService().generateMobikwikOtp(getParams(), callback);
        } else if (walletType == PaymentOption.FREECHARGE.getOrdinal()) {
            RestClient.getApiService().generateFreechargeOtp(getParams(), callback);
        } else {
            RestClient.getApiService().requestPaytmOtp(getParams(), callback);
        }
    }

    private void loginWithOtp() {
        HashMap<String, String> params = getParams();
        // Added to the same map that carries the access token and phone number, so the login sends
        // all three.
        params.put("otp", otpEdit.getText().toString().trim());
        // On success the host must be a PaymentActivity, or the cast fails. fetchWallet receives
        // this fragment's class name and the wallet type.
        WalletApiCallback callback = new WalletApiCallback(getActivity(), "loginWithOtp") {
            @Override
            void onSuccess(JSONObject jObj, String message) {
                ((PaymentActivity) getActivity()).fetchWallet(AddWalletFragment.class.getName(), walletType);
            }
        };
        if (walletType == PaymentOption.MOBIKWIK.getOrdinal()) {
            RestClient.getApiService().loginMobikwikWithOtp(params, callback);
        } else if (walletType == PaymentOption.FREECHARGE.getOrdinal()) {
            RestClient.getApiService().loginFreechargeWithOtp(params, callback);
        } else {
            RestClient.getApiService().loginPaytmWithOtp(params, callback);
        }
    }
}
