/*
 * Hosts the wallet and payment-method screens in one fragment container. onCreate reads the
 * "paymentActivityPath" and "wallet_type" extras to pick the first fragment, and the back stack
 * carries the screens that follow. Card fragments report through the StripeCardsStateListener
 * callbacks, which store card data in the shared wallet core and then refresh the wallet balance.
 * fetchWallet saves the requesting fragment name and payment mode in fields that its single
 * reusable API callback reads, so the latest call decides what onWalletFetched does. A local
 * broadcast, a delayed handler and onResume can each start a fetch, and walletFetchPending keeps
 * the delayed path from fetching twice.
 */
package product.clicklabs.jugnoo.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.catride.customer.R;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.BaseFragmentActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.retrofit.model.AddCardPayStackModel;
import product.clicklabs.jugnoo.stripe.StripeAddCardFragment;
import product.clicklabs.jugnoo.stripe.StripeCardsStateListener;
import product.clicklabs.jugnoo.stripe.StripeViewCardFragment;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.fragments.AddWalletFragment;
import product.clicklabs.jugnoo.wallet.fragments.PayStackAddCardFragment;
import product.clicklabs.jugnoo.wallet.fragments.WalletFragment;
import product.clicklabs.jugnoo.wallet.fragments.WalletRechargeFragment;
import product.clicklabs.jugnoo.wallet.fragments.WalletTransactionsFragment;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.clicklabs.jugnoo.wallet.models.WalletAddMoneyState;

public class PaymentActivity extends BaseFragmentActivity implements StripeCardsStateListener, WalletFragment.WalletFragmentListener {

    private final String TAG = PaymentActivity.class.getSimpleName();

    /**
     * Ordinal of PaymentActivityPath, replaced in onCreate by the intent extra; the default means
     * the wallet screen.
     */
    public int paymentActivityPath = PaymentActivityPath.WALLET.getOrdinal();
    /**
     * Filled only on the add-money path when the "payment_recharge_value" extra is present;
     * otherwise stays empty.
     */
    public String rechargeValue = "";
    /**
     * Set to INIT in onCreate and again in onResume; a SUCCESS value makes the next onResume skip
     * its wallet refresh.
     */
    private WalletAddMoneyState addMoneyState;
    /**
     * Set true when a card list not started from this activity comes back with at least one card.
     * onBackPressed uses it up once while StripeViewCardFragment is visible.
     */
    private boolean cardsListed = false;

    /**
     * Registered for "fatafat-cart-broadcast" in onCreate and unregistered in onDestroy, so it
     * only acts while the activity exists.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            int payment_preference = intent.getIntExtra("preferred_payment_mode", -1);
            String message = intent.getStringExtra("message");
            String title = intent.getStringExtra("title");
            // Any non-empty message is shown, whatever the flag.
            if(message != null && !message.isEmpty()){
                DialogPopup.alertPopup(PaymentActivity.this, title, message);
            }
            Log.d(TAG, "onReceive: flag"+flag+"\tpayment_preference"+payment_preference);
            // Clearing the pending flag first stops a queued delayedFetchWallet from fetching a
            // second time. A missing "preferred_payment_mode" extra reads as -1 and falls back to
            // the last stored pendingPaymentMode.
            if(flag == PushFlags.FETCH_WALLET_API_HIT.getOrdinal()){
               walletFetchPending = false;
               fetchWallet(WalletFragment.class.getName(), payment_preference == -1?pendingPaymentMode:payment_preference);
            }
        }
    };
    /**
     * Set by onCardsError while a post-card refresh is queued; while true, onResume does not start
     * its own fetch.
     */
    private boolean walletFetchPending = false;
    /**
     * One-shot switch: onResume reads it and then always resets it to false.
     */
    boolean skipRefreshOnResume = false;
    /**
     * Created on the first fetchWallet call and reused, so its callback reads the pending fields
     * rather than captured arguments.
     */
    private ApiFetchWalletBalance walletBalanceApi = null;
    /**
     * "Refresh" matches no fragment class name, so a fetch under that name only broadcasts the
     * update and refreshes WalletFragment.
     */
    private String pendingFragmentName = "Refresh";
    private int pendingPaymentMode = PaymentOption.CASH.getOrdinal();

    /**
     * Does nothing unless onCardsError queued a fetch. The loading dialog is shown at once and
     * closed by fetchWallet's onFinish, or in the else branch when the broadcast receiver already
     * cleared the flag and ran the fetch.
     */
    private void delayedFetchWallet(long delayMillis){
        if(!walletFetchPending)
            return;
        Log.d(TAG, "delayedFetchWallet called");
        DialogPopup.showLoadingDialog(this, "");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "delayedFetchWallet handler "+walletFetchPending);
                if(walletFetchPending) {
                    walletFetchPending = false;
                    fetchWallet(WalletFragment.class.getName(), PaymentActivity.this.pendingPaymentMode);
                }
                else{
                    if(DialogPopup.isLoadingDialogShowing())
                        DialogPopup.dismissLoadingDialog();
                }
            }
        }, delayMillis);
    }

    /**
     * Forwards the formatted "message" extra to AddWalletFragment when that fragment exists under
     * its class-name tag. Any exception is printed and swallowed.
     */
    private void showAddWalletMessage(Intent intent) {
        try {
            String resultMsg="";
            if (intent.hasExtra("message")) {
                resultMsg = Utils.formatMessage(intent.getStringExtra("message"));
            }
            if (Utils.isValidText(resultMsg) && !"".equalsIgnoreCase(resultMsg)) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(AddWalletFragment.class.getName());
                if (fragment != null) {
                    ((AddWalletFragment) fragment).showMessage(resultMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddCardRequested() {
        HashMap<String, String> params = new HashMap<>();
        ApiCommon<AddCardPayStackModel> apiCommon = new ApiCommon<>(PaymentActivity.this);
        apiCommon.showLoader(true);
        apiCommon.execute(params, ApiName.ADD_CARD_PAYSTACK, new APICommonCallback<AddCardPayStackModel>() {
            @Override
            public boolean onError(AddCardPayStackModel addCardPayStackModel, String message, int flag) {
                if (!isFinishing()) {
                    DialogPopup.alertPopupWithListener(PaymentActivity.this, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isFinishing()) {
                                onBackPressed();
                            }
                        }
                    });
                }
                return true;
            }

            @Override
            public void onSuccess(AddCardPayStackModel addCardPayStackModel, String message, int flag) {
                if (!isFinishing()) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.fragLayout, PayStackAddCardFragment.newInstance(addCardPayStackModel.getData()), PayStackAddCardFragment.class.getName());
                    fragmentTransaction.addToBackStack(PayStackAddCardFragment.class.getName());
                    // The transaction is not yet committed, so the top entry is still the previous
                    // screen. Its name is also its fragment tag because every transaction here
                    // uses the class name for both. From onCreate the count is 0, so nothing is
                    // hidden.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                    }
                    fragmentTransaction.commit();
                }
            }
        });
    }

    @Override
    public void onCardsError(int walletType, boolean showMessage, String message) {
        walletFetchPending = true;
        long delayFetch = walletType == PaymentOption.PAYFORT.getOrdinal()?3000:0;
        if(showMessage && message != null && !TextUtils.isEmpty(message)) {
            final long delayMillis = delayFetch;
            DialogPopup.alertPopupWithListener(this, "", message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delayedFetchWallet(delayMillis);
                }
            });
        } else {
            delayedFetchWallet(delayFetch);
        }
    }

    @Override
    public void onCardsLoaded(ArrayList<StripeCardData> stripeCardsList, String message, boolean addCardFromActivity, PaymentOption paymentOption) {
        PaymentModeConfigData paymentModeConfigData = null;
        if (paymentOption.getOrdinal() == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
            onBackPressed();
            fetchWallet(WalletFragment.class.getName(), PaymentOption.PAY_STACK_CARD.getOrdinal());
            return;
        } else if (paymentOption.getOrdinal() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
            paymentModeConfigData = MyApplication.getInstance().getWalletCore().setStripeCardsData(stripeCardsList);
            // The visible card list and the wallet core's Stripe config are updated only when
            // cards came back; an empty list leaves them as they were.
            if (stripeCardsList.size() > 0) {
                StripeViewCardFragment stripeViewCardFragment = (StripeViewCardFragment) getSupportFragmentManager().findFragmentByTag(StripeViewCardFragment.class.getName());
                if (stripeViewCardFragment != null && stripeViewCardFragment.isAdded()) {
                    stripeViewCardFragment.updateCards(stripeCardsList);
                }
                MyApplication.getInstance().getWalletCore().getPaymentModeConfig(PaymentOption.STRIPE_CARDS.getOrdinal()).setCards(stripeCardsList);
            }

        } else if(paymentOption.getOrdinal() == PaymentOption.PAYFORT.getOrdinal()) {
            paymentModeConfigData = MyApplication.getInstance().getWalletCore().setPayfortCardsData(stripeCardsList);
        } else {
            paymentModeConfigData = MyApplication.getInstance().getWalletCore().setCardsData(stripeCardsList);
        }

        if (getSupportFragmentManager().findFragmentByTag(WalletFragment.class.getName()) != null)
            ((WalletFragment) getSupportFragmentManager().findFragmentByTag(WalletFragment.class.getName())).updateCardLabels(paymentModeConfigData);

        if (!addCardFromActivity) {
            // When the pickup payment option is the one just updated, setDefaultPaymentOption is
            // called with null.
            if (Data.autoData != null && Data.autoData.getPickupPaymentOption() == paymentModeConfigData.getPaymentOption()) {
                MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(null);
            }
            cardsListed = stripeCardsList.size() > 0;
        }

        DialogPopup.alertPopupWithListener(this, "", message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A card added from this activity for a driver tip, marked by the
                        // "add_card_driver_tip" extra, returns RESULT_OK to the caller instead of
                        // stepping back.
                        if (addCardFromActivity && getIntent().getBooleanExtra("add_card_driver_tip", false)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            onBackPressed();
                        }
                    }
                });
    }

    /**
     * Stores requestName and the mode before the call because the callback, built only once, reads
     * these fields when it succeeds or retries. For example, fetchWallet(AddWalletFragment name,
     * mode) leads onSuccess to set that default mode and pop the screen. Exceptions are printed
     * and swallowed.
     */
    public void fetchWallet(String requestName, int pendingPaymentMode) {
        try {
            pendingFragmentName = requestName;
            this.pendingPaymentMode = pendingPaymentMode;
            if(walletBalanceApi == null) {
                walletBalanceApi = new ApiFetchWalletBalance(PaymentActivity.this, new ApiFetchWalletBalance.Callback() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess() {
                        onWalletFetched(pendingFragmentName, PaymentActivity.this.pendingPaymentMode);
                    }


                    @Override
                    public void onFinish() {
                        // The loading dialog is dismissed on every finish, including one shown by
                        // delayedFetchWallet.
                        DialogPopup.dismissLoadingDialog();
                    }

                    @Override
                    public void onNoRetry(View view) {
                    }

                    @Override
                    public void onRetry(View view) {
                        // A retry reuses the stored name and mode, which a newer fetchWallet call
                        // may already have replaced.
                        fetchWallet(pendingFragmentName, PaymentActivity.this.pendingPaymentMode);
                    }
                });


            }
            walletBalanceApi.fetchBalance(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WalletAddMoneyState getAddMoneyState() {
        return addMoneyState;
    }

    @Override
    public void onBackPressed() {
        try {
            Fragment rechargeFragment = getSupportFragmentManager().findFragmentByTag(WalletRechargeFragment.class.getName());
            Fragment stripeViewCardFragment = getSupportFragmentManager().findFragmentByTag(StripeViewCardFragment.class.getName());
            if (rechargeFragment != null && rechargeFragment.isVisible() && rechargeFragment instanceof WalletRechargeFragment && ((WalletRechargeFragment) rechargeFragment).getRechargeState() == 0) {
                ((WalletRechargeFragment) rechargeFragment).resetRechargeState();
            } else if (stripeViewCardFragment != null && stripeViewCardFragment.isVisible() && stripeViewCardFragment instanceof StripeViewCardFragment && cardsListed) {
                cardsListed = false;
            } else {
                popFragmentOrFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        new ASSL(this, (ViewGroup) findViewById(R.id.fragLayout), 1134, 720, false);

        // A missing extra defaults to the wallet screen; an ordinal that matches none of the three
        // paths adds no fragment.
        paymentActivityPath = getIntent().getIntExtra("paymentActivityPath", PaymentActivityPath.WALLET.getOrdinal());

        if (PaymentActivityPath.WALLET.getOrdinal() == paymentActivityPath) {
            // Opening straight into transactions sets the skip flag, so the first onResume does
            // not fetch the wallet. Only this branch commits allowing state loss.
            if (getIntent().getIntExtra("wallet_transactions", 0) == 1) {
                skipRefreshOnResume = true;
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragLayout, WalletTransactionsFragment.newInstance(0), WalletTransactionsFragment.class.getName());
                fragmentTransaction.addToBackStack(WalletTransactionsFragment.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragLayout, WalletFragment.newInstance(), WalletFragment.class.getName());
                fragmentTransaction.addToBackStack(WalletFragment.class.getName());
                fragmentTransaction.commit();
            }
        } else if (PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal() == paymentActivityPath) {
            if (getIntent().hasExtra("payment_recharge_value")) {
                rechargeValue = getIntent().getStringExtra("payment_recharge_value");
            }
            // The wallet type defaults to the PAYTM ordinal when the extra is missing.
            int walletType = getIntent().getIntExtra("wallet_type", PaymentOption.PAYTM.getOrdinal());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragLayout, WalletRechargeFragment.newInstance(walletType), WalletRechargeFragment.class.getName());
            fragmentTransaction.addToBackStack(WalletRechargeFragment.class.getName());
            fragmentTransaction.commit();
        } else if (PaymentActivityPath.ADD_WALLET.getOrdinal() == paymentActivityPath) {
            int walletType = getIntent().getIntExtra("wallet_type", PaymentOption.PAYTM.getOrdinal());
            // The Stripe, Accept and Payfort card types all use StripeAddCardFragment, which
            // receives the matching PaymentOption.
            if (walletType == PaymentOption.STRIPE_CARDS.getOrdinal()
                    || walletType == PaymentOption.ACCEPT_CARD.getOrdinal() || walletType ==  PaymentOption.PAYFORT.getOrdinal()) {
                PaymentOption paymentOption;
                if (walletType == PaymentOption.STRIPE_CARDS.getOrdinal()) {
                    paymentOption = PaymentOption.STRIPE_CARDS;
                } else if (walletType == PaymentOption.ACCEPT_CARD.getOrdinal()) {
                    paymentOption = PaymentOption.ACCEPT_CARD;
                } else {
                    paymentOption = PaymentOption.PAYFORT;
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragLayout, StripeAddCardFragment.newInstance(paymentOption), StripeAddCardFragment.class.getName());
                fragmentTransaction.addToBackStack(StripeAddCardFragment.class.getName());
                fragmentTransaction.commit();
            } else if (walletType == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
                // The PayStack path adds no fragment until the add-card API succeeds, so the
                // container stays empty while the request runs.
                onAddCardRequested();
            } else {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragLayout, AddWalletFragment.newInstance(walletType), AddWalletFragment.class.getName());
                fragmentTransaction.addToBackStack(AddWalletFragment.class.getName());
                fragmentTransaction.commit();
            }
        }
        setAddMoneyState(WalletAddMoneyState.INIT);
        // Registering after the first fragment is queued means a push that arrives during setup is
        // not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("fatafat-cart-broadcast"));

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An incoming intent carries an add-wallet result, so the next onResume skips its wallet
        // refresh.
        skipRefreshOnResume = true;
        showAddWalletMessage(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the screen marker that onResume sets, so the preference names this activity only
        // while it is resumed.
        Prefs.with(this).save("sp_otp_screen_open", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeActivity.validateSession(PaymentActivity.this);
        // A refresh is skipped after a new intent, after a successful add-money, or while a
        // post-card fetch is queued. In these cases only the state is reset to INIT.
        if (skipRefreshOnResume || getAddMoneyState() == WalletAddMoneyState.SUCCESS || walletFetchPending) {
            setAddMoneyState(WalletAddMoneyState.INIT);
        } else {
            fetchWallet("Refresh", PaymentOption.CASH.getOrdinal());
        }

        Prefs.with(this).save("sp_otp_screen_open", PaymentActivity.class.getName());

        // Reset after the check so that only the first resume after setting the flag is skipped.
        skipRefreshOnResume = false;
    }

    public void popFragmentOrFinish() {
        // With one entry left, popping would empty the container, so the activity finishes with
        // the left slide animation instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Always broadcasts "INTENT_ACTION_WALLET_UPDATE" first. A recharge request sets the default
     * payment mode, then re-runs and resets the recharge screen. An add-wallet request sets the
     * default mode and leaves that screen. In every case the WalletFragment, if present, is
     * refreshed by calling its onResume directly.
     */
    public void onWalletFetched(String fragmentName, int payment_preference) {
        Intent intent = new Intent("INTENT_ACTION_WALLET_UPDATE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        try {
            if (fragmentName.equalsIgnoreCase(WalletRechargeFragment.class.getName())) {
                MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(payment_preference);
                WalletRechargeFragment walletRechargeFragment = (WalletRechargeFragment) getSupportFragmentManager().findFragmentByTag(WalletRechargeFragment.class.getName());
                if (walletRechargeFragment != null) {
                    walletRechargeFragment.onResume();
                    walletRechargeFragment.resetRechargeState();
                }
            } else if (fragmentName.equalsIgnoreCase(AddWalletFragment.class.getName())) {
                MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(payment_preference);
                popFragmentOrFinish();
            }
            Fragment walletFragment = getSupportFragmentManager().findFragmentByTag(WalletFragment.class.getName());
            if (walletFragment != null)
                walletFragment.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAddMoneyState(WalletAddMoneyState addMoneyState) {
        // Plain setter; onResume is what moves the state back to INIT.
        this.addMoneyState = addMoneyState;
    }

    public void refreshWalletFragment() {
        try {
            // Calls WalletFragment's onResume directly to redraw it from current wallet data; does
            // nothing when that fragment is absent.
            Fragment walletFragment = getSupportFragmentManager().findFragmentByTag(WalletFragment.class.getName());
            if (walletFragment != null)
                walletFragment.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
