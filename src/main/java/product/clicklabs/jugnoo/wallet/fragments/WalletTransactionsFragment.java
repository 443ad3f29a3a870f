/*
 * Fetches one page of history from getTransactionHistory as soon as the view is built and turns
 * each JSON entry into an inflated row in a LinearLayout. The type argument picks the title, where
 * 1 gives the Pay title and any other value the wallet title. The same argument is sent as the
 * pay_transactions parameter. The response reaches showTransactions through WalletApiCallback.
 */
package product.clicklabs.jugnoo.wallet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * The wallet's transactions (type 0) or the Pay transactions (type 1), newest first, as the server
 * lists them.
 */
public class WalletTransactionsFragment extends Fragment {

    private static final String ARG_TYPE = "transactions_type";

    private LinearLayout transactionsContainer;
    private TextView emptyText;

    public static WalletTransactionsFragment newInstance(int type) {
        WalletTransactionsFragment fragment = new WalletTransactionsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_transactions, container, false);
        ((TextView) rootView.findViewById(R.id.textViewTitle)).setText(getArguments().getInt(ARG_TYPE) == 1
                ? R.string.pay_transactions : R.string.wallet_transactions);
        transactionsContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutTransactions);
        emptyText = (TextView) rootView.findViewById(R.id.textViewEmpty);
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        getTransactions();
        return rootView;
    }

    private void getTransactions() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        // Always the first page; this screen requests no further pages.
        params.put("start_from", "0");
        params.put("pay_transactions", String.valueOf(getArguments().getInt(ARG_TYPE)));
        RestClient.getApiService().getTransactionHistory(params, new WalletApiCallback(getActivity(), "getTransactionHistory") {
            @Override
            void onSuccess(JSONObject jObj, String message) throws Exception {
                // A missing transactions array throws here, and WalletApiCallback turns that into
                // the connection-lost alert.
                showTransactions(jObj.getJSONArray("transactions"));
            }
        });
    }

    /**
     * A credit (type 1) shows in green with a plus, a debit in red with a minus.
     */
    private void showTransactions(JSONArray transactions) throws Exception {
        // Cleared first so a repeated call replaces the rows instead of adding to them.
        transactionsContainer.removeAllViews();
        // The empty text shows only when the array has no entries and is hidden otherwise.
        emptyText.setVisibility(transactions.length() == 0 ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A missing key in any entry throws out of the loop. The rows added so far stay on screen
        // while the caller shows the connection-lost alert.
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject txn = transactions.getJSONObject(i);
            // Inflated with the container as parent but not attached, so the row gets its layout
            // params and is added explicitly below.
            View row = inflater.inflate(R.layout.list_item_wallet_transaction, transactionsContainer, false);
            // Only 1 counts as a credit; any other type, such as 2, shows as a debit.
            boolean credit = txn.getInt("transaction_type") == 1;
            ((TextView) row.findViewById(R.id.textViewTransactionText)).setText(txn.getString("transaction_text"));
            ((TextView) row.findViewById(R.id.textViewTransactionDate)).setText(txn.getString("transaction_date"));
            TextView amount = (TextView) row.findViewById(R.id.textViewTransactionAmount);
            // For a credit of 50, the text is "+ " followed by 50 run through the money decimal
            // format and then the rupees format.
            amount.setText((credit ? "+ " : "- ") + String.format(getString(R.string.rupees_value_format),
                    Utils.getMoneyDecimalFormat().format(txn.getDouble("amount"))));
            amount.setTextColor(getResources().getColor(credit ? R.color.green_transaction : R.color.red_transaction));
            transactionsContainer.addView(row);
        }
    }
}
