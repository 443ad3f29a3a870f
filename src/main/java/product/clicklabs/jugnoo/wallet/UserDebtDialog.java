package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.catride.customer.R;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Tells the user of an amount still owed from earlier rides. Settling pays it from the app's cash;
 * a cash balance short of it opens the wallet to top up first.
 */
public class UserDebtDialog {

    private Activity activity;
    private UserData userData;
    private Callback callback;

    public interface Callback {
        void onDebtSettled(double remaining);
    }

    public UserDebtDialog(Activity activity, UserData userData, Callback callback) {
        this.activity = activity;
        this.userData = userData;
        this.callback = callback;
    }

    public void showUserDebtDialog(final double amount, String currency) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_debt);
        ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(activity.getString(R.string.user_debt_message,
                Utils.formatCurrencyAmount(currency, amount), Utils.formatCurrencyAmount(currency, userData.getJugnooBalance())));
        dialog.findViewById(R.id.buttonSettle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (userData.getJugnooBalance() < amount) {
                    activity.startActivity(new Intent(activity, PaymentActivity.class));
                } else {
                    settleDebt(amount);
                }
            }
        });
        dialog.findViewById(R.id.buttonLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void settleDebt(final double amount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(amount));
        ApiCommon<SettleUserDebt> apiCommon = new ApiCommon<>(activity);
        apiCommon.showLoader(true);
        apiCommon.execute(params, ApiName.SETTLE_USER_DEBT, new APICommonCallback<SettleUserDebt>() {
            @Override
            public void onSuccess(SettleUserDebt settleUserDebt, String message, int flag) {
                DialogPopup.alertPopup(activity, "", message);
                callback.onDebtSettled(0);
            }

            @Override
            public boolean onError(SettleUserDebt settleUserDebt, String message, int flag) {
                return false;
            }
        });
    }
}
