/*
 * Shows the wallet screen inside a PaymentActivity. It inflates the layout, wires each row to a
 * click handler, then fills the rows from two sources: the payment mode list held by the
 * application's wallet core, and the balances and flags in Data.userData. addPaymentModeViews
 * rebuilds walletContainer in the order of that list and adds only enabled modes. For card modes
 * it passes each config to updateCardLabels, which relabels the row and stores the config in a
 * field that the shared card click handler reads later. Taps either push a detail fragment onto
 * the activity's back stack while hiding the one on top, or ask the host listener to add a card.
 * onResume refreshes rows and balances, while onHiddenChanged only rebuilds the rows when the
 * screen comes back into view.
 */
package product.clicklabs.jugnoo.wallet.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.catride.customer.R;
import com.mimevo.analytics.GAUtils;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.HelpParticularActivity;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.HelpSection;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.stripe.StripeAddCardFragment;
import product.clicklabs.jugnoo.stripe.StripeViewCardFragment;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

/**
 * The host must be a PaymentActivity, cast in onCreateView, and must implement
 * WalletFragmentListener, checked in onAttach. The two checks run at different points, so a host
 * that fails only the cast attaches fine and fails when the view is created.
 */
public class WalletFragment extends Fragment {

    View rootView;
    RelativeLayout contentLayout;
    ImageView backImage;
    TextView titleText;
    TextView promotionText;
    LinearLayout walletContainer;
    RelativeLayout cashLayout, walletTransactionsLayout, payTransactionsLayout;
    TextView cashBalanceValue;
    RelativeLayout paytmLayout;
    TextView paytmLabel, paytmBalanceValue;
    RelativeLayout mobikwikLayout;
    TextView mobikwikLabel, mobikwikBalanceValue;
    RelativeLayout freeChargeLayout;
    TextView freeChargeLabel, freeChargeBalanceValue;
    /**
     * Rows for the card-based modes. addPaymentModeViews puts each one into walletContainer only
     * when its mode is enabled, and all four share onCardClick.
     */
    private RelativeLayout stripeLayout, acceptCardLayout, payStackLayout, payFortLayout;
    TextView stripeCardsText;
    TextView acceptCardText;
    TextView payStackText;
    TextView payFortText;
    /**
     * Set in onCreateView from getActivity(). Click handlers and refresh methods all use it, so
     * they must not run before the view exists.
     */
    private PaymentActivity activity;
    /**
     * Posts the delayed runnables that re-enable a card row after it is tapped.
     */
    private Handler handler = new Handler();
    /**
     * Last config seen for each card mode, written only by updateCardLabels. Each stays null until
     * its mode appears enabled in the config list, and onCardClick ignores taps while it is null.
     */
    private PaymentModeConfigData stripeConfig;
    private PaymentModeConfigData acceptCardConfig;
    private PaymentModeConfigData payStackConfig;
    private PaymentModeConfigData payFortConfig;
    /**
     * Host callback, set in onAttach and cleared in onDetach. It is used only when the
     * PAY_STACK_CARD row is tapped with no saved cards.
     */
    private WalletFragmentListener listener;


    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments back.
     */
    public static WalletFragment newInstance() {
        WalletFragment fragment = new WalletFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive add-card requests, rather than later on
        // a card tap.
        if (context instanceof WalletFragmentListener)
            listener = (WalletFragmentListener) context;
        else
            throw new IllegalArgumentException("Fragment Listener not implemented");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        // The cast throws ClassCastException if the host is any other activity type.
        activity = (PaymentActivity) getActivity();

        GAUtils.trackScreenView("Wallet ");

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.relative);
        // ASSL works on contentLayout here and onDestroy releases the same layout, so both must
        // keep referring to R.id.relative.
        new ASSL(activity, contentLayout, 1134, 720, false);

        stripeCardsText = (TextView) rootView.findViewById(R.id.textViewCardsStripe);
        acceptCardText = (TextView) rootView.findViewById(R.id.textViewCardsAcceptCard);
        payStackText = (TextView) rootView.findViewById(R.id.textViewCardsPayStack);
        payFortText = (TextView) rootView.findViewById(R.id.textViewCardsPayFort);
        backImage = (ImageView) rootView.findViewById(R.id.imageViewBack);
        titleText = (TextView) rootView.findViewById(R.id.textViewTitle);
        titleText.setTypeface(Fonts.titleTypeface(activity));
        promotionText = (TextView) rootView.findViewById(R.id.textViewPromotion);
        promotionText.setTypeface(Fonts.promotionTypeface(activity));

        walletContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutWalletContainer);

        cashLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutWallet);
        ((TextView) rootView.findViewById(R.id.textViewJugnooCashBalance)).setTypeface(Fonts.labelTypeface(activity));
        ((TextView) rootView.findViewById(R.id.textViewJugnooCashBalance)).setText(getString(R.string.jugnoo_cash, getString(com.razorpay.R.string.app_name)));
        ((TextView) rootView.findViewById(R.id.textViewJugnooCashTNC)).setTypeface(Fonts.noteTypeface(activity));
        cashBalanceValue = (TextView) rootView.findViewById(R.id.textViewJugnooCashBalanceValue);
        cashBalanceValue.setTypeface(Fonts.labelTypeface(activity));

        paytmLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPaytm);
        paytmLabel = (TextView) rootView.findViewById(R.id.textViewPaytmBalance);
        paytmLabel.setTypeface(Fonts.labelTypeface(activity));
        paytmBalanceValue = (TextView) rootView.findViewById(R.id.textViewPaytmBalanceValue);
        paytmBalanceValue.setTypeface(Fonts.labelTypeface(activity));

        mobikwikLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMobikwik);
        mobikwikLabel = (TextView) rootView.findViewById(R.id.textViewMobikwik);
        mobikwikLabel.setTypeface(Fonts.labelTypeface(activity));
        mobikwikBalanceValue = (TextView) rootView.findViewById(R.id.textViewMobikwikBalanceValue);
        mobikwikBalanceValue.setTypeface(Fonts.labelTypeface(activity));

        freeChargeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutFreeCharge);
        freeChargeLabel = (TextView) rootView.findViewById(R.id.textViewFreeCharge);
        freeChargeLabel.setTypeface(Fonts.labelTypeface(activity));
        freeChargeBalanceValue = (TextView) rootView.findViewById(R.id.textViewFreeChargeBalanceValue);
        freeChargeBalanceValue.setTypeface(Fonts.labelTypeface(activity));

        payTransactionsLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPayTransactions);
        stripeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutStripe);
        acceptCardLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAcceptCard);
        payStackLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPayStack);
        payFortLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPayFort);
        ((TextView) rootView.findViewById(R.id.textViewPayTransactions)).setTypeface(Fonts.labelTypeface(activity));
        stripeCardsText.setTypeface(Fonts.labelTypeface(activity));
        acceptCardText.setTypeface(Fonts.labelTypeface(activity));
        payStackText.setTypeface(Fonts.labelTypeface(activity));
        payFortText.setTypeface(Fonts.labelTypeface(activity));
        walletTransactionsLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutWalletTransactions);
        ((TextView) rootView.findViewById(R.id.textViewWalletTransactions)).setTypeface(Fonts.labelTypeface(activity));

        // Hidden by default. updateBalanceViews, called at the end of this method and again in
        // onResume, shows it only when pay is enabled and configured.
        payTransactionsLayout.setVisibility(View.GONE);

        promotionText.setVisibility(View.GONE);

        // Read from the application singleton once, at view creation; onResume does not refresh
        // it.
        titleText.setText(MyApplication.getInstance().walletTitle);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole PaymentActivity instead of popping a fragment, using the
                // left-slide transition.
                activity.finish();
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });


        cashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The branch runs only when redirectToSplashIfDataMissing returns false. Any
                    // exception, such as one from a null userData, is printed and the tap is
                    // dropped.
                    if (!HomeActivity.redirectToSplashIfDataMissing(activity)) {
                        // Only a flag of exactly 1 opens the top-up screen. Any other value, for
                        // example 0, shows the disabled message from user data in an alert
                        // instead.
                        if (Data.userData.getTopupEnabled() == 1) {
                            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                            fragmentTransaction.add(R.id.fragLayout, new WalletTopupFragment(), WalletTopupFragment.class.getName());
                            fragmentTransaction.addToBackStack(WalletTopupFragment.class.getName());
                            // Hides the fragment whose tag equals the name of the newest back
                            // stack entry, read before this transaction commits, so it is the
                            // screen now on top. This relies on each push using the class name as
                            // both tag and back stack name, as every push here does, and on the
                            // stack holding at least one entry.
                            fragmentTransaction.hide(activity.getSupportFragmentManager()
                                    .findFragmentByTag(activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                            // commitAllowingStateLoss lets the push go through even after the
                            // activity has saved its state, at the cost that it may be lost if the
                            // activity is recreated.
                            fragmentTransaction.commitAllowingStateLoss();
                        } else {
                            DialogPopup.alertPopup(activity, "", Data.userData.getTopupDisabledMessage(), true, false, false);
                        }

                        // Logged whether the top-up screen opened or the alert was shown, as long
                        // as user data was present.
                        GAUtils.event("Side Menu ", "Wallet ", "Jugnoo Cash Topup ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Each of the three wallet rows calls openRechargeOrAddWallet with its own PaymentOption
        // ordinal, then logs which wallet was chosen.
        paytmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRechargeOrAddWallet(PaymentOption.PAYTM.getOrdinal());
                GAUtils.event("Side Menu ", "Wallet Wallet Selected ", "Paytm ");
            }
        });


        mobikwikLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRechargeOrAddWallet(PaymentOption.MOBIKWIK.getOrdinal());
                GAUtils.event("Side Menu ", "Wallet Wallet Selected ", "Mobikwik ");
            }
        });


        freeChargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRechargeOrAddWallet(PaymentOption.FREECHARGE.getOrdinal());
                GAUtils.event("Side Menu ", "Wallet Wallet Selected ", "FreeCharge ");
            }
        });


        promotionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HelpParticularActivity reads this static field, so it must be set before
                // startActivity.
                HelpParticularActivity.helpSection = HelpSection.WALLET_PROMOTIONS;
                startActivity(new Intent(activity, HelpParticularActivity.class));
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });


        walletTransactionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                // The argument 0 here, against 1 from the pay transactions row below, is the only
                // difference between the two pushes of WalletTransactionsFragment.
                fragmentTransaction.add(R.id.fragLayout, WalletTransactionsFragment.newInstance(0),
                        WalletTransactionsFragment.class.getName());
                fragmentTransaction.addToBackStack(WalletTransactionsFragment.class.getName());
                fragmentTransaction.hide(activity.getSupportFragmentManager()
                        .findFragmentByTag(activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                fragmentTransaction.commitAllowingStateLoss();
                GAUtils.event("Side Menu ", "Wallet ", "Wallet Transactions Clicked ");
            }
        });

        // This row can only be tapped after updateBalanceViews has made it visible.
        payTransactionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                fragmentTransaction.add(R.id.fragLayout, WalletTransactionsFragment.newInstance(1),
                        WalletTransactionsFragment.class.getName());
                fragmentTransaction.addToBackStack(WalletTransactionsFragment.class.getName());
                fragmentTransaction.hide(activity.getSupportFragmentManager()
                        .findFragmentByTag(activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        // Shared by all four card rows. The tapped view's id selects the re-enable runnable, the
        // stored config and the PaymentOption to pass on.
        View.OnClickListener onCardClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disable the row briefly to block repeated taps
                v.setEnabled(false);
                Runnable runnable;
                PaymentModeConfigData paymentModeConfigData;
                PaymentOption paymentOption;
                if (v.getId() == R.id.relativeLayoutStripe) {
                    runnable = stripeEnableRunnable;
                    paymentModeConfigData = stripeConfig;
                    paymentOption = PaymentOption.STRIPE_CARDS;
                } else if (v.getId() == R.id.relativeLayoutAcceptCard) {
                    runnable = acceptCardEnableRunnable;
                    paymentModeConfigData = acceptCardConfig;
                    paymentOption = PaymentOption.ACCEPT_CARD;
                } else if (v.getId() == R.id.relativeLayoutPayFort) {
                    runnable = payFortEnableRunnable;
                    paymentModeConfigData = payFortConfig;
                    paymentOption = PaymentOption.PAYFORT;
                } else {
                    runnable = payStackEnableRunnable;
                    paymentModeConfigData = payStackConfig;
                    paymentOption = PaymentOption.PAY_STACK_CARD;
                }
                // Posted before the null check so the row is re-enabled after 300 ms even when the
                // tap is ignored. Returning before posting would leave the row disabled for good.
                handler.postDelayed(runnable, 300L);
                // The config is still null if updateCardLabels has not seen this mode, for example
                // when the config list arrived without it.
                if (paymentModeConfigData == null) {
                    return;
                }
                // A null card list and an empty one are treated alike, as no saved cards.
                boolean cardsExist = paymentModeConfigData.getCardsData() != null && paymentModeConfigData.getCardsData().size() > 0;
                if (!cardsExist) {
                    // PAY_STACK_CARD hands adding a card to the host through the listener. The
                    // other three card modes push StripeAddCardFragment with their own
                    // PaymentOption.
                    if (paymentOption == PaymentOption.PAY_STACK_CARD) {
                        listener.onAddCardRequested();
                    } else {
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                        fragmentTransaction.add(R.id.fragLayout, StripeAddCardFragment.newInstance(paymentOption),
                                StripeAddCardFragment.class.getName());
                        fragmentTransaction.addToBackStack(StripeAddCardFragment.class.getName());
                        fragmentTransaction.hide(activity.getSupportFragmentManager()
                                .findFragmentByTag(activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } else {
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    // With at least one card, every card mode opens StripeViewCardFragment with
                    // its stored list. For example, two saved ACCEPT_CARD cards open the viewer
                    // for those two with ACCEPT_CARD.
                    fragmentTransaction.add(R.id.fragLayout, StripeViewCardFragment.newInstance(paymentModeConfigData.getCardsData(), paymentOption),
                            StripeViewCardFragment.class.getName());
                    fragmentTransaction.addToBackStack(StripeViewCardFragment.class.getName());
                    fragmentTransaction.hide(activity.getSupportFragmentManager()
                            .findFragmentByTag(activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        };

        stripeLayout.setOnClickListener(onCardClick);
        acceptCardLayout.setOnClickListener(onCardClick);
        payStackLayout.setOnClickListener(onCardClick);
        payFortLayout.setOnClickListener(onCardClick);

        // Fills rows and balances as soon as the views exist; onResume runs the same refresh again
        // right after.
        updateBalanceViews();

        return rootView;
    }


    /**
     * Field initializers run at construction, before onCreateView assigns the layouts. Each
     * runnable reads its layout field only in run(), after a tap, by which time the field is set.
     * Each one re-enables one card row.
     */
    private Runnable stripeEnableRunnable = new Runnable() {
        @Override
        public void run() {
            stripeLayout.setEnabled(true);
        }
    };
    private Runnable acceptCardEnableRunnable = new Runnable() {
        @Override
        public void run() {
            acceptCardLayout.setEnabled(true);
        }
    };

    private Runnable payFortEnableRunnable = new Runnable() {
        @Override
        public void run() {
            payFortLayout.setEnabled(true);
        }
    };

    private Runnable payStackEnableRunnable = new Runnable() {
        @Override
        public void run() {
            payStackLayout.setEnabled(true);
        }
    };

    /**
     * Rebuilds walletContainer from the wallet core's config list. A null or empty list leaves the
     * current rows as they are, so the layout's own rows stay until a list arrives.
     */
    private void addPaymentModeViews() {
        try {
            ArrayList<PaymentModeConfigData> paymentModeConfigDatas = MyApplication.getInstance()
                    .getWalletCore().getPaymentModeConfigDatas();
            if (paymentModeConfigDatas != null && paymentModeConfigDatas.size() > 0) {
                // The existing rows are detached first because each addView below re-adds one of
                // those same row objects. Adding a view that still has a parent throws
                // IllegalStateException.
                walletContainer.removeAllViews();
                for (PaymentModeConfigData paymentModeConfigData : paymentModeConfigDatas) {
                    // Only modes whose enabled value is exactly 1 get a row, and rows appear in
                    // list order. For example, a list of CASH, STRIPE_CARDS, PAYTM puts the cash
                    // row first and the PAYTM row last.
                    if (paymentModeConfigData.getEnabled() == 1) {
                        if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAYTM.getOrdinal()) {
                            walletContainer.addView(paytmLayout);

                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.MOBIKWIK.getOrdinal()) {
                            walletContainer.addView(mobikwikLayout);

                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.FREECHARGE.getOrdinal()) {
                            walletContainer.addView(freeChargeLayout);

                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
                            walletContainer.addView(stripeLayout);
                            // Card rows also refresh their label and stored config, which
                            // onCardClick depends on.
                            updateCardLabels(paymentModeConfigData);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.ACCEPT_CARD.getOrdinal()) {
                            walletContainer.addView(acceptCardLayout);
                            updateCardLabels(paymentModeConfigData);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAYFORT.getOrdinal()) {
                            walletContainer.addView(payFortLayout);
                            updateCardLabels(paymentModeConfigData);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
                            walletContainer.addView(payStackLayout);
                            updateCardLabels(paymentModeConfigData);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.CASH.getOrdinal()
                                && Prefs.with(activity).getInt("show_jugnoo_cash_in_wallet", 1) == 1) {
                            walletContainer.addView(cashLayout);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, whether from the wallet core or from addView, is printed and stops
            // the rebuild at that point.
            e.printStackTrace();
        }
    }


    /**
     * Works in three stages: rebuild the rows, write balances and labels from Data.userData, then
     * set visibility for the pay, transactions and cash rows. The balance block and the pay check
     * are in separate try blocks, so a failure in the first does not stop the later steps.
     */
    private void updateBalanceViews() {
        try {
            addPaymentModeViews();

            if (Data.userData != null) {
                // The boolean resource picks between the bare formatted number and the same number
                // wrapped in rupees_value_format. Both paths use the same money formatter.
                cashBalanceValue.setText(!getResources().getBoolean(R.bool.wallet_amount_sidemenu)
                        ? Utils.getMoneyDecimalFormat().format(Data.userData.getJugnooBalance())
                        : String.format(getResources().getString(R.string.rupees_value_format), Utils.getMoneyDecimalFormat().format(Data.userData.getJugnooBalance())));
                cashBalanceValue.setTextColor(Data.userData.getJugnooBalanceColor(activity));

                // All three wallets follow one pattern. A flag of exactly 1 shows the wallet label
                // and its balance in rupees_value_format, in its own colour. Any other value
                // switches the label to the add-wallet prompt and hides the balance. These
                // balances are not passed through the money formatter, unlike the cash value.
                if (Data.userData.getPaytmEnabled() == 1) {
                    paytmLabel.setText(getResources().getString(R.string.paytm_wallet));
                    paytmBalanceValue.setVisibility(View.VISIBLE);
                    paytmBalanceValue.setText(String.format(activity.getResources().getString(R.string.rupees_value_format),
                            Data.userData.getPaytmBalance()));
                    paytmBalanceValue.setTextColor(Data.userData.getPaytmBalanceColor(activity));
                } else {
                    paytmLabel.setText(getResources().getString(R.string.nl_add_paytm_wallet));
                    paytmBalanceValue.setVisibility(View.GONE);
                }


                if (Data.userData.getMobikwikEnabled() == 1) {
                    mobikwikLabel.setText(getResources().getString(R.string.mobikwik_wallet));
                    mobikwikBalanceValue.setVisibility(View.VISIBLE);
                    mobikwikBalanceValue.setText(String.format(activity.getResources().getString(R.string.rupees_value_format),
                            Data.userData.getMobikwikBalance()));
                    mobikwikBalanceValue.setTextColor(Data.userData.getMobikwikBalanceColor(activity));
                } else {
                    mobikwikLabel.setText(getResources().getString(R.string.add_mobikwik_wallet));
                    mobikwikBalanceValue.setVisibility(View.GONE);
                }


                if (Data.userData.getFreeChargeEnabled() == 1) {
                    freeChargeLabel.setText(getResources().getString(R.string.freecharge_wallet));
                    freeChargeBalanceValue.setVisibility(View.VISIBLE);
                    freeChargeBalanceValue.setText(String.format(activity.getResources().getString(R.string.rupees_value_format),
                            Data.userData.getFreeChargeBalance()));
                    freeChargeBalanceValue.setTextColor(Data.userData.getFreeChargeBalanceColor(activity));
                } else {
                    freeChargeLabel.setText(getResources().getString(R.string.add_freecharge_wallet));
                    freeChargeBalanceValue.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The pay row shows only when the user flag is 1, pay data and its config exist, and
            // that config is enabled with 1. If any check fails, the row is set hidden. An
            // exception here leaves the row as it was, which is hidden on first creation.
            if (Data.userData.getPayEnabled() == 1 && Data.getPayData() != null && Data.getPayData().getPayConfig() != null
                    && Data.getPayData().getPayConfig().getEnabled() == 1) {
                payTransactionsLayout.setVisibility(View.VISIBLE);
            } else {
                payTransactionsLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Pref-driven visibility is applied last. So a cash row that addPaymentModeViews put into
        // the container is still hidden when customer_show_wallet_cash is 0. Both prefs count as
        // on when unset.
        walletTransactionsLayout.setVisibility(Prefs.with(activity).getInt("customer_show_wallet_transactions", 1) == 1
                ? View.VISIBLE : View.GONE);
        cashLayout.setVisibility(Prefs.with(activity).getInt("customer_show_wallet_cash", 1) == 1
                ? View.VISIBLE : View.GONE);
    }


    /**
     * Opens the recharge screen for a wallet that is already linked, and the add-wallet screen
     * otherwise.
     */
    private void openRechargeOrAddWallet(int paymentOptionOrdinal) {
        try {
            if (!HomeActivity.redirectToSplashIfDataMissing(activity)) {

                // linked is true only for a matching ordinal-and-flag pair, such as MOBIKWIK with
                // getMobikwikEnabled() equal to 1. MOBIKWIK with 0, or any ordinal other than the
                // three wallets, gives false and leads to AddWalletFragment.
                boolean linked = (paymentOptionOrdinal == PaymentOption.PAYTM.getOrdinal() && Data.userData.getPaytmEnabled() == 1) ||
                        (paymentOptionOrdinal == PaymentOption.MOBIKWIK.getOrdinal() && Data.userData.getMobikwikEnabled() == 1) ||
                        (paymentOptionOrdinal == PaymentOption.FREECHARGE.getOrdinal() && Data.userData.getFreeChargeEnabled() == 1);

                if (linked) {
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    fragmentTransaction.add(R.id.fragLayout, WalletRechargeFragment.newInstance(paymentOptionOrdinal),
                            WalletRechargeFragment.class.getName());
                    fragmentTransaction.addToBackStack(WalletRechargeFragment.class.getName());
                    fragmentTransaction.hide(activity.getSupportFragmentManager()
                            .findFragmentByTag(activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    fragmentTransaction.add(R.id.fragLayout, AddWalletFragment.newInstance(paymentOptionOrdinal),
                            AddWalletFragment.class.getName());
                    fragmentTransaction.addToBackStack(AddWalletFragment.class.getName());
                    fragmentTransaction.hide(activity.getSupportFragmentManager()
                            .findFragmentByTag(activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            // Exceptions, such as from a null userData or a back stack with no entries, are
            // printed and the tap has no effect.
            e.printStackTrace();
        }

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            addPaymentModeViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data and session checks run first; updateBalanceViews still runs after these calls
        // return.
        HomeActivity.redirectToSplashIfDataMissing(activity);
        HomeActivity.validateSession(activity);
        updateBalanceViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases what ASSL set up on contentLayout in onCreateView.
        ASSL.releaseViews(contentLayout);
        System.gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the host.
        listener = null;
    }

    /**
     * Relabels one card row and stores its config for onCardClick. STRIPE_CARDS uses the
     * view_cards label and the other three use view_card_wallet. With no cards, PAYFORT reuses the
     * accept-card add label. Any option that misses the first three branches is treated as
     * PAY_STACK_CARD, the only other option addPaymentModeViews passes in.
     */
    public void updateCardLabels(PaymentModeConfigData paymentModeConfigData) {
        if (paymentModeConfigData.getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
            stripeConfig = paymentModeConfigData;
            if (paymentModeConfigData.getCardsData() != null && paymentModeConfigData.getCardsData().size() > 0) {
                stripeCardsText.setText(getString(R.string.view_cards));
            } else {
                stripeCardsText.setText(getString(R.string.action_add_card_stripe));
            }
        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.ACCEPT_CARD.getOrdinal()) {
            acceptCardConfig = paymentModeConfigData;
            if (paymentModeConfigData.getCardsData() != null && paymentModeConfigData.getCardsData().size() > 0) {
                acceptCardText.setText(getString(R.string.view_card_wallet));
            } else {
                acceptCardText.setText(getString(R.string.action_add_card_accept_card));
            }
        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAYFORT.getOrdinal()) {
            payFortConfig = paymentModeConfigData;
            if (paymentModeConfigData.getCardsData() != null && paymentModeConfigData.getCardsData().size() > 0) {
                payFortText.setText(getString(R.string.view_card_wallet));
            } else {
                payFortText.setText(getString(R.string.action_add_card_accept_card));
            }
        } else {
            payStackConfig = paymentModeConfigData;
            if (paymentModeConfigData.getCardsData() != null && paymentModeConfigData.getCardsData().size() > 0) {
                payStackText.setText(getString(R.string.view_card_wallet));
            } else {
                payStackText.setText(getString(R.string.action_add_card_pay_stack));
            }
        }
    }

    /**
     * Implemented by the host activity and checked in onAttach. onAddCardRequested is called when
     * the PAY_STACK_CARD row is tapped with no saved cards, leaving the add-card flow to the host.
     */
    public interface WalletFragmentListener {
        void onAddCardRequested();
    }
}
