/*
 * Shows a dialog for picking how to pay for a ride, with one row per payment mode that the wallet
 * config enables and the current region does not restrict. show() builds a new Dialog and binds
 * its views to fields, then calls populatePaymentModes() to fill the wallet container. It then
 * calls refreshWalletBalances(), which corrects the stored option, writes wallet balances and lets
 * applySelection() mark the matching radio. Taps on a row go through onClick() to
 * WalletCore.selectPaymentOption(), and card and corporate lists report back through their adapter
 * callbacks. The view fields are only set by show(), so the other public methods rely on show()
 * having run first.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.home.CallbackPaymentOptionSelector;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.adapters.CorporatesAdapter;
import product.clicklabs.jugnoo.adapters.StripeCardAdapter;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.model.Corporate;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.WalletCore;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

public class PaymentOptionDialog implements View.OnClickListener {



	/**
	 * Used for inflating, fonts, strings and prefs, and checked for HomeActivity to decide whether
	 * region payment restrictions apply.
	 */
	private Activity activity;
	/**
	 * Holds the currently selected payment option, read and written by applySelection() and
	 * refreshWalletBalances() and notified after each row click.
	 */
	private CallbackPaymentOptionSelector paymentOptionSelector;


	/**
	 * Stays null until show() runs; show() replaces it with a fresh Dialog on each call.
	 */
	private Dialog dialog = null;

    // Paytm, Freecharge, Mobikwik
    private TextView paytmValue, mobikwikValue, freeChargeValue;
    /**
     * Label views whose text is swapped between a wallet name and an "add wallet" prompt, or set
     * from the config display name.
     */
    private TextView paytmLabel, mpesaLabel, mobikwikLabel, freeChargeLabel, stripeCardLabel, acceptCardLabel,payStackLabel,payFortLabel ;
	/**
	 * Radio images toggled between the selected and normal drawables by selectRadio() and
	 * deselectRadios(); otherModesIcon, corporateIcon and posIcon are toggled the same way.
	 */
	private ImageView paytmRadio, mobikwikRadio, radioFreeCharge,
            cashRadio, radioMpesa,radioStripeCard,
            radioAcceptCard,radioPayStack,radioPayFort;
    /**
     * Row layouts are found once in show() and then detached and re-added to walletContainer by
     * populatePaymentModes().
     */
    private RelativeLayout paytmLayout, mobikwikLayout, freeChargeLayout;
	private ImageView stripeCardIcon;
    private ImageView acceptCardIcon;
    private ImageView payStackIcon,payFortIcon;
    private LinearLayout cashLayout;
	private TextView payForRidesText;
	/**
	 * Receives onPaymentModeUpdated() after a mode or card is chosen, and onDismissed() from the
	 * dialog's dismiss listener.
	 */
	private Callback callback;
	private RecyclerView stripeCardsRecycler;
	private RecyclerView payStackRecycler;

	private LinearLayout stripeCardLayout;
	private LinearLayout acceptCardLayout;
	private LinearLayout payStackLayout;
	private LinearLayout payFortLayout;
	private RelativeLayout mpesaLayout;
	private LinearLayout otherModesLayout;
	private LinearLayout corporateLayout;
	private LinearLayout posLayout;
	private TextView mpesaValue;
	private TextView otherModesText;
	private ImageView otherModesIcon;
	private ImageView corporateIcon;
	private ImageView posIcon;

	private RecyclerView corporatesRecycler;

	/**
	 * Created at most once per instance, when it is still null and the config carries corporates,
	 * so a later populatePaymentModes() reuses it.
	 */
	private CorporatesAdapter corporatesAdapter;
	/**
	 * Replaced with a new adapter on every populatePaymentModes() call that has Stripe card data.
	 */
	private StripeCardAdapter stripeCardsAdapter;
	private StripeCardAdapter payStackCardsAdapter;
	/**
	 * Parent that populatePaymentModes() clears and refills, so row order on screen follows the
	 * order of the config list.
	 */
	private LinearLayout walletContainer;


	/**
	 * Lets the host react to a changed payment mode and to the dialog closing by any route.
	 */
	public interface Callback {
		void onPaymentModeUpdated();
		void onDismissed();
	}

	private Bundle args = new Bundle();

	/**
	 * Only stores its arguments; no views exist until show() is called.
	 */
	public PaymentOptionDialog(Activity activity, CallbackPaymentOptionSelector paymentOptionSelector, Callback callback) {
		this.activity = activity;
		this.callback = callback;
        this.paymentOptionSelector = paymentOptionSelector;
    }




	/**
	 * Puts every given image in the unselected state. Any exception, such as a null view, is
	 * caught and printed, and the remaining images in the loop are skipped.
	 */
	private void deselectRadios(ImageView... imageViews){
		try {
			for (ImageView imageView :imageViews
				 ) {
				imageView.setImageResource(R.drawable.ic_radio_button_normal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Marks the first image as selected and all the others as normal, so callers must pass every
	 * other radio to keep exactly one marked.
	 */
	private void selectRadio(ImageView imageView,ImageView... imageViews) {
		try {
			imageView.setImageResource(R.drawable.ic_radio_button_selected);
			for (ImageView imageView1 :imageViews
					) {
				imageView1.setImageResource(R.drawable.ic_radio_button_normal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the selected option against the current region, swapping it for HomeUtil's alternate
	 * if the region restricts it, then marks the matching radio and dismisses the dialog. Regions
	 * are taken from Data.autoData: with more than one, the region chosen in the bottom panel's
	 * ride options is used; with exactly one, that one is used; with none, region is null. For
	 * example, with two regions and the chosen one restricting the selected option, the selector
	 * gets the alternate option instead. In every other path the same option is written back
	 * unchanged.
	 */
	private void applySelection() {
		try {
			int selectedOption = paymentOptionSelector.getSelectedPaymentOption();
			if(activity instanceof HomeActivity) {
				ArrayList<Region> regions = Data.autoData.getRegions();
				Region region = null;
				if(regions.size() > 1) {
					region = ((HomeActivity)activity).bottomPanel.getRequestRideOptionsFragment().getRegionSelected();
				} else if(regions.size() > 0) {
					region = regions.get(0);
				}
				if(region != null) {
					if (region.getRestrictedPaymentModes().size() > 0) {
						if(region.getRestrictedPaymentModes().contains(selectedOption)) {
							paymentOptionSelector.setSelectedPaymentOption(HomeUtil.getAlternatePaymentOption(paymentOptionSelector.getSelectedPaymentOption(), (HomeActivity) activity));
						} else {
							paymentOptionSelector.setSelectedPaymentOption(selectedOption);
						}
					} else {
						paymentOptionSelector.setSelectedPaymentOption(selectedOption);
					}
				} else {
					paymentOptionSelector.setSelectedPaymentOption(selectedOption);
				}
			} else {
				paymentOptionSelector.setSelectedPaymentOption(selectedOption);
			}

			// Both list adapters clear their highlight first, so only the branch below that
			// matches the option sets one again.
			if(corporatesAdapter != null) {
				corporatesAdapter.resetSelection();
			}
			if(stripeCardsAdapter != null) {
				stripeCardsAdapter.resetSelection();
			}

			// Each branch reads the selector again, so it compares against the value possibly
			// replaced above rather than selectedOption.
			if (PaymentOption.PAYTM.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
                selectRadio(paytmRadio, mobikwikRadio, cashRadio, radioFreeCharge,otherModesIcon,radioMpesa,radioStripeCard,radioAcceptCard,radioPayStack,corporateIcon,posIcon,radioPayFort);
            } else if (PaymentOption.MOBIKWIK.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
                selectRadio(mobikwikRadio, paytmRadio, cashRadio, radioFreeCharge,otherModesIcon,radioMpesa,radioStripeCard,radioAcceptCard,radioPayStack,corporateIcon,posIcon,radioPayFort);
            } else if (PaymentOption.FREECHARGE.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
                selectRadio(radioFreeCharge, mobikwikRadio, paytmRadio, cashRadio,otherModesIcon,radioMpesa,radioStripeCard,radioAcceptCard,radioPayStack,corporateIcon,posIcon,radioPayFort);
            } else if (PaymentOption.MPESA.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
                selectRadio(radioMpesa,otherModesIcon, radioFreeCharge, mobikwikRadio, paytmRadio, cashRadio,radioStripeCard,radioAcceptCard,radioPayStack,corporateIcon,posIcon,radioPayFort);
            } else if (PaymentOption.RAZOR_PAY.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
                selectRadio(otherModesIcon,radioFreeCharge, mobikwikRadio, paytmRadio, cashRadio,radioMpesa,radioStripeCard,radioAcceptCard,radioPayStack,corporateIcon,posIcon,radioPayFort);
            } else if (PaymentOption.STRIPE_CARDS.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
                // Stripe has no single radio to mark; every radio is cleared and the Stripe
                // adapter highlights the chosen card instead.
                deselectRadios(radioStripeCard,radioFreeCharge, mobikwikRadio, paytmRadio, cashRadio,radioMpesa,otherModesIcon,radioAcceptCard,radioPayStack,corporateIcon,posIcon,radioPayFort);
				if(stripeCardsAdapter != null) {
					stripeCardsAdapter.updateSelection();
				}
            }else if (PaymentOption.ACCEPT_CARD.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
                selectRadio(radioAcceptCard,radioFreeCharge, mobikwikRadio, paytmRadio, cashRadio,radioMpesa,otherModesIcon,radioStripeCard,radioPayStack,corporateIcon,posIcon,radioPayFort);
            }else if (PaymentOption.PAY_STACK_CARD.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
                selectRadio(radioPayStack,radioFreeCharge, mobikwikRadio, paytmRadio, cashRadio,radioMpesa,otherModesIcon,radioStripeCard,radioAcceptCard,corporateIcon,posIcon,radioPayFort);
            }else if (PaymentOption.PAYFORT.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
				selectRadio(radioPayFort,radioPayStack,radioFreeCharge, mobikwikRadio, paytmRadio, cashRadio,radioMpesa,otherModesIcon,radioStripeCard,radioAcceptCard,corporateIcon,posIcon);
            }else if (PaymentOption.POS.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
				selectRadio(posIcon,radioPayStack,radioFreeCharge, mobikwikRadio, paytmRadio, cashRadio,radioMpesa,otherModesIcon,radioStripeCard,radioAcceptCard,corporateIcon,radioPayFort);
            }else if (PaymentOption.CORPORATE.getOrdinal() == paymentOptionSelector.getSelectedPaymentOption()) {
				selectRadio(corporateIcon,radioPayStack,radioFreeCharge, mobikwikRadio, paytmRadio, cashRadio,radioMpesa,otherModesIcon,radioStripeCard,radioAcceptCard,posIcon,radioPayFort);
				if(corporatesAdapter != null) {
					corporatesAdapter.updateSelection();
				}
            } else {
                selectRadio(cashRadio,paytmRadio, mobikwikRadio, radioFreeCharge,otherModesIcon,radioMpesa,radioStripeCard,radioAcceptCard,radioPayStack,corporateIcon,posIcon,radioPayFort);
            }
            // Runs on every successful pass, so any caller of refreshWalletBalances() on a showing
            // dialog closes it.
            dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Null check lets this be called before show() has created a dialog.
	 */
	public void dismiss(){
		if(dialog != null) dialog.dismiss();
	}

	/**
	 * Returns null until show() has run.
	 */
	public Dialog getDialog(){
		return dialog;
	}

	/**
	 * Rebuilds walletContainer from the wallet config. A mode is shown only when its enabled flag
	 * is 1 and it is not in the region's restricted list. A filterPaymentMode of -1 shows every
	 * such mode; any other value shows only that mode. Nothing changes when the config list is
	 * null or empty. Any exception is caught and printed, which can leave the container half
	 * filled.
	 */
	public void populatePaymentModes(int filterPaymentMode){
		try {

			ArrayList<PaymentModeConfigData> paymentModeConfigDatas = MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas();
			if(paymentModeConfigDatas != null && paymentModeConfigDatas.size() > 0) {
				// Clearing first is needed because the row views are reused, and Android's addView
				// throws if a child still has a parent.
				walletContainer.removeAllViews();
				// Stays empty outside HomeActivity, when there are no regions or when no region is
				// selected, which allows every enabled mode.
				List<Integer> restrictPayments = new ArrayList<>();
				if(activity instanceof HomeActivity) {
					ArrayList<Region> regions = Data.autoData.getRegions();
					if(regions.size() > 1) {
						// Unlike applySelection(), this reads the selected region through
						// getSlidingPanel().
						Region regionSelected = ((HomeActivity) activity).getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected();
						if(regionSelected != null) {
							restrictPayments = regionSelected.getRestrictedPaymentModes();
						}
					} else if(regions.size() > 0) {
						restrictPayments = regions.get(0).getRestrictedPaymentModes();
					}
				}
				for(PaymentModeConfigData modeConfigData : paymentModeConfigDatas){
					// Passes when the mode is enabled and either the restricted list is empty or
					// it does not contain this mode.
					if(modeConfigData.getEnabled() == 1 && ((restrictPayments.size() > 0 && !restrictPayments.contains(modeConfigData.getPaymentOption()))
							|| (restrictPayments.size() == 0))) {
						if(filterPaymentMode == -1 || filterPaymentMode == modeConfigData.getPaymentOption()) {
							if (modeConfigData.getPaymentOption() == PaymentOption.PAYTM.getOrdinal()) {
								walletContainer.addView(paytmLayout);
							} else if (modeConfigData.getPaymentOption() == PaymentOption.MOBIKWIK.getOrdinal()) {
								walletContainer.addView(mobikwikLayout);
							} else if (modeConfigData.getPaymentOption() == PaymentOption.FREECHARGE.getOrdinal()) {
								walletContainer.addView(freeChargeLayout);
							} else if (modeConfigData.getPaymentOption() == PaymentOption.MPESA.getOrdinal()) {
								walletContainer.addView(mpesaLayout);
								// The M-Pesa label takes its text from the config entry's display
								// name.
								mpesaLabel.setText(modeConfigData.getDisplayName());
							} else if (modeConfigData.getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
								walletContainer.addView(cashLayout);
							} else if (modeConfigData.getPaymentOption() == PaymentOption.POS.getOrdinal()) {
								walletContainer.addView(posLayout);
							} else if (modeConfigData.getPaymentOption() == PaymentOption.CORPORATE.getOrdinal()) {
								walletContainer.addView(corporateLayout);
								// The corporates list is placed right under the corporate row and
								// is added even when there is no adapter yet.
								walletContainer.addView(corporatesRecycler);
								if(corporatesAdapter == null && modeConfigData.getCorporates() != null) {
									corporatesAdapter = new CorporatesAdapter(modeConfigData.getCorporates(), corporatesRecycler, Fonts.regularFont(activity),
											new CorporatesAdapter.OnSelectedCallback() {
												@Override
												public void onCorporateSelected(Corporate corporate) {
													// Choosing a corporate while pickup is not already
													// set to corporate goes through the normal corporate
													// row click; otherwise the dialog just closes.
													if(Data.autoData.getPickupPaymentOption() != PaymentOption.CORPORATE.getOrdinal()) {
														onClick(corporateLayout);
													} else {
														dismiss();
													}
												}
											});
								}
								corporatesRecycler.setAdapter(corporatesAdapter);
							} else if (modeConfigData.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal()) {
								// The Razorpay row is added only when the selector reports
								// Razorpay as enabled, even if the config enables it.
								if (paymentOptionSelector.isRazorpayEnabled()) {
									walletContainer.addView(otherModesLayout);
									otherModesText.setText(modeConfigData.getDisplayName());
								}
							} else if (modeConfigData.getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
								// The card list is added above the add-card row only when card
								// data exists; the add-card row with the default icon is always
								// added.
								if (modeConfigData.getCardsData() != null) {
									walletContainer.addView(stripeCardsRecycler);
									stripeCardsAdapter = new StripeCardAdapter(modeConfigData.getCardsData(), stripeCardsRecycler, Fonts.regularFont(activity), new StripeCardAdapter.OnSelectedCallback() {
										@Override
										public void onCardSelected(StripeCardData stripeCardData, int position) {
											// Work runs only while the dialog is showing, so a tap
											// on an already closed dialog saves nothing. The
											// chosen card id is saved under "selected_stripe_card"
											// before the selector and callback are notified.
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
												Prefs.with(activity).save("selected_stripe_card", stripeCardData.getCardId());
												paymentOptionSelector.onPaymentOptionSelected(PaymentOption.STRIPE_CARDS);
												callback.onPaymentModeUpdated();
											}
											Log.i("check", stripeCardData.getCardId());
										}
									}, activity);
									stripeCardsRecycler.setAdapter(stripeCardsAdapter);
									// Lets the new adapter highlight whichever card the adapter
									// treats as selected, right after it is attached.
									stripeCardsAdapter.updateSelection();
								}
								walletContainer.addView(stripeCardLayout);
								stripeCardIcon.setImageResource(R.drawable.ic_card_default);
								stripeCardLabel.setText(activity.getString(R.string.action_add_card_stripe));

							} else if (modeConfigData.getPaymentOption() == PaymentOption.ACCEPT_CARD.getOrdinal()) {
								walletContainer.addView(acceptCardLayout);

								// Shows the first stored card when there is at least one;
								// otherwise shows the default icon and an add-card prompt.
								if (modeConfigData.getCardsData() != null && modeConfigData.getCardsData().size() > 0) {
									WalletCore.showCardDetails(activity, modeConfigData.getCardsData().get(0), acceptCardLabel, acceptCardIcon);
								} else {
									acceptCardIcon.setImageResource(R.drawable.ic_card_default);
									acceptCardLabel.setText(activity.getString(R.string.action_add_card_accept_card));
								}
							} else if (modeConfigData.getPaymentOption() == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
								if (modeConfigData.getCardsData() != null) {
									walletContainer.addView(payStackRecycler);
									// Works like the Stripe list, and saves the card id under the
									// same "selected_stripe_card" key.
									payStackCardsAdapter = new StripeCardAdapter(modeConfigData.getCardsData(), payStackRecycler, Fonts.regularFont(activity), new StripeCardAdapter.OnSelectedCallback() {
										@Override
										public void onCardSelected(StripeCardData stripeCardData, int position) {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
												Prefs.with(activity).save("selected_stripe_card", stripeCardData.getCardId());
												paymentOptionSelector.onPaymentOptionSelected(PaymentOption.PAY_STACK_CARD);
												callback.onPaymentModeUpdated();
											}
											Log.i("check", stripeCardData.getCardId());
										}
									}, activity);
									payStackRecycler.setAdapter(payStackCardsAdapter);
									payStackCardsAdapter.updateSelection();
								}
								walletContainer.addView(payStackLayout);
								payStackIcon.setImageResource(R.drawable.ic_card_default);
								// The PayStack add-card row uses the same string resource as the
								// Stripe add-card row.
								payStackLabel.setText(activity.getString(R.string.action_add_card_stripe));
							} else if (modeConfigData.getPaymentOption() == PaymentOption.PAYFORT.getOrdinal()) {
								walletContainer.addView(payFortLayout);

								if (modeConfigData.getCardsData() != null && modeConfigData.getCardsData().size() > 0) {
									WalletCore.showCardDetails(activity, modeConfigData.getCardsData().get(0), payFortLabel, payFortIcon);
								} else {
									payFortIcon.setImageResource(R.drawable.ic_card_default);
									payFortLabel.setText(activity.getString(R.string.action_add_card_pay_fort));
								}
							}
							// With a filter set, the loop stops once the filtered mode has been
							// added. If that mode is disabled or restricted, it is never reached
							// and nothing is shown.
							if(filterPaymentMode == modeConfigData.getPaymentOption()){
								break;
							}
						}
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds and shows a new dialog. filterPaymentMode is passed to populatePaymentModes().
	 * payForRides replaces the heading only when it is not empty. Views are bound before
	 * populatePaymentModes() and refreshWalletBalances(), since both write to those fields. The
	 * method returns this even if setup failed and the exception was printed.
	 */
	public PaymentOptionDialog show(int filterPaymentMode, String payForRides) {
		try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_payment_option);
			RelativeLayout relative = (RelativeLayout) dialog.findViewById(R.id.relative);
			// Passes the root layout to ASSL with fixed reference dimensions before any child view
			// is used.
			new ASSL(activity, relative, 1134, 720, false);
			// Dims what is behind the translucent dialog to 0.6 of full dim; FLAG_DIM_BEHIND is
			// needed for dimAmount to take effect.
			dialog.getWindow().getAttributes().dimAmount = 0.6f;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			LinearLayout linearLayoutInner = (LinearLayout) dialog.findViewById(R.id.linearLayoutInner);

			payForRidesText = (TextView) dialog.findViewById(R.id.textViewPayForRides);
			payForRidesText.setTypeface(Fonts.headingFont(activity), Typeface.BOLD);
			if(!TextUtils.isEmpty(payForRides)) {
				payForRidesText.setText(payForRides);
			}

			walletContainer = (LinearLayout) dialog.findViewById(R.id.linearLayoutWalletContainer);


            paytmLayout = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutPaytm);
			stripeCardLayout = (LinearLayout) dialog.findViewById(R.id.relativeLayoutStripeCard);
			acceptCardLayout = (LinearLayout) dialog.findViewById(R.id.relativeLayoutAcceptCard);
			payStackLayout = (LinearLayout) dialog.findViewById(R.id.relativeLayoutPayStack);
			payFortLayout = (LinearLayout) dialog.findViewById(R.id.relativeLayoutPayFort);
            mobikwikLayout = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutMobikwik);
            freeChargeLayout = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutFreeCharge);
            cashLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutCash);
            mpesaLayout = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutMpesa);
            otherModesLayout = (LinearLayout) dialog.findViewById(R.id.llOtherModesToPay);
			corporateLayout = (LinearLayout) dialog.findViewById(R.id.llCorporate);
			posLayout = (LinearLayout) dialog.findViewById(R.id.llPos);

            paytmRadio = (ImageView) dialog.findViewById(R.id.radio_paytm);
			mobikwikRadio = (ImageView) dialog.findViewById(R.id.imageViewRadioMobikwik);
			radioFreeCharge = (ImageView) dialog.findViewById(R.id.imageViewRadioFreeCharge);
            cashRadio = (ImageView) dialog.findViewById(R.id.radio_cash);
            radioMpesa = (ImageView) dialog.findViewById(R.id.imageViewRadioMpesa);
			radioStripeCard = (ImageView) dialog.findViewById(R.id.imageViewRadioStripeCard);
			radioAcceptCard = (ImageView) dialog.findViewById(R.id.imageViewRadioAcceptCard);
			radioPayStack = (ImageView)dialog.findViewById(R.id.imageViewRadioPayStack);

			radioPayFort = (ImageView)dialog.findViewById(R.id.imageViewRadioPayFort);
			stripeCardIcon = (ImageView) dialog.findViewById(R.id.ivStripeCardIcon);
			acceptCardIcon = (ImageView) dialog.findViewById(R.id.ivAcceptCardIcon);
			payStackIcon = (ImageView)dialog.findViewById(R.id.ivPayStackIcon);
			payFortIcon = (ImageView)dialog.findViewById(R.id.ivPayFortIcon);
            otherModesIcon = (ImageView) dialog.findViewById(R.id.ivOtherModesToPay);
			corporateIcon = (ImageView) dialog.findViewById(R.id.ivCorporate);
			posIcon = (ImageView) dialog.findViewById(R.id.ivPos);



			corporatesRecycler = (RecyclerView) dialog.findViewById(R.id.rvCorporates);
			// Each RecyclerView needs a layout manager before its adapter can draw rows;
			// setHasFixedSize(false) lets the list grow with its cards.
			corporatesRecycler.setLayoutManager(new LinearLayoutManager(activity));
			corporatesRecycler.setHasFixedSize(false);

            stripeCardsRecycler = (RecyclerView) dialog.findViewById(R.id.rvStripeCards);
            payStackRecycler = (RecyclerView) dialog.findViewById(R.id.rvPayStack);
            stripeCardsRecycler.setLayoutManager(new LinearLayoutManager(activity));
            stripeCardsRecycler.setHasFixedSize(false);
            payStackRecycler.setLayoutManager(new LinearLayoutManager(activity));
            payStackRecycler.setHasFixedSize(false);

            paytmValue = (TextView) dialog.findViewById(R.id.textViewPaytmValue);
			paytmValue.setTypeface(Fonts.regularFont(activity));
            paytmLabel=(TextView) dialog.findViewById(R.id.textViewPaytm);
			paytmLabel.setTypeface(Fonts.regularFont(activity));
			stripeCardLabel=(TextView) dialog.findViewById(R.id.textViewStripeCard);
			acceptCardLabel=(TextView) dialog.findViewById(R.id.textViewAcceptCard);
			payStackLabel=(TextView) dialog.findViewById(R.id.textViewPayStack);
			payFortLabel=(TextView) dialog.findViewById(R.id.textViewPayFort);
			stripeCardLabel.setTypeface(Fonts.regularFont(activity));
			acceptCardLabel.setTypeface(Fonts.regularFont(activity));
			payStackLabel.setTypeface(Fonts.regularFont(activity));
			payFortLabel.setTypeface(Fonts.regularFont(activity));

			mobikwikValue = (TextView) dialog.findViewById(R.id.textViewMobikwikValue);
			mobikwikValue.setTypeface(Fonts.regularFont(activity));
			mobikwikLabel=(TextView) dialog.findViewById(R.id.textViewMobikwik);
			mobikwikLabel.setTypeface(Fonts.regularFont(activity));
            ((TextView) dialog.findViewById(R.id.textViewCash)).setTypeface(Fonts.regularFont(activity));

            freeChargeLabel=(TextView) dialog.findViewById(R.id.textViewFreeCharge);
            freeChargeLabel.setTypeface(Fonts.regularFont(activity));

			freeChargeValue = (TextView) dialog.findViewById(R.id.textViewFreeChargeValue);
			freeChargeValue.setTypeface(Fonts.regularFont(activity));

            mpesaLabel=(TextView) dialog.findViewById(R.id.textViewMpesa);
            mpesaLabel.setTypeface(Fonts.regularFont(activity));

            mpesaValue = (TextView) dialog.findViewById(R.id.textViewMpesaValue);
			mpesaValue.setTypeface(Fonts.regularFont(activity));

            otherModesText = (TextView) dialog.findViewById(R.id.tvOtherModesToPay);

            // Every row uses this class as its listener, and onClick() tells them apart by view
            // id.
            paytmLayout.setOnClickListener(this);
			stripeCardLayout.setOnClickListener(this);
			acceptCardLayout.setOnClickListener(this);
			payStackLayout.setOnClickListener(this);
            mobikwikLayout.setOnClickListener(this);
            freeChargeLayout.setOnClickListener(this);
			payFortLayout.setOnClickListener(this);
            cashLayout.setOnClickListener(this);
            mpesaLayout.setOnClickListener(this);
            otherModesLayout.setOnClickListener(this);
			corporateLayout.setOnClickListener(this);
			posLayout.setOnClickListener(this);

            // Populating before the balance refresh means the rows exist when applySelection()
            // marks the radios.
            populatePaymentModes(filterPaymentMode);
            refreshWalletBalances();


			((ImageView) dialog.findViewById(R.id.imageViewClose)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Consumes taps on the inner panel so they don't reach the outer layout's dismiss
			linearLayoutInner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			// Taps on the outer layout, outside the inner panel, close the dialog.
			relative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Set last, so it fires for every later dismissal, including card picks and the close
			// button.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					callback.onDismissed();
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

    /**
     * Replaces the selected option with WalletCore's valid option, fills the Paytm, Mobikwik and
     * FreeCharge balances with the rupee format and balance colours, then calls applySelection().
     * Must run after show(), because it writes to views that show() binds.
     */
    public void refreshWalletBalances() {
        try {
            paymentOptionSelector.setSelectedPaymentOption(MyApplication.getInstance().getWalletCore().getValidPaymentOption(paymentOptionSelector.getSelectedPaymentOption()));

            paytmValue.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getPaytmBalance()));
            paytmValue.setTextColor(Data.userData.getPaytmBalanceColor(activity));
            mobikwikValue.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getMobikwikBalance()));
            mobikwikValue.setTextColor(Data.userData.getMobikwikBalanceColor(activity));
            freeChargeValue.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getFreeChargeBalance()));
            freeChargeValue.setTextColor(Data.userData.getFreeChargeBalanceColor(activity));

			// An enabled flag of 1 shows the balance and the wallet name. Any other value hides
			// the balance and shows an add-wallet prompt instead.
			if(Data.userData.getPaytmEnabled() == 1){
				paytmValue.setVisibility(View.VISIBLE);
				paytmLabel.setText(activity.getResources().getString(R.string.paytm_wallet));
			} else {
				paytmValue.setVisibility(View.GONE);
				paytmLabel.setText(activity.getResources().getString(R.string.nl_add_paytm_wallet));
			}
			if(Data.userData.getMobikwikEnabled() == 1){
				mobikwikValue.setVisibility(View.VISIBLE);
				mobikwikLabel.setText(activity.getResources().getString(R.string.mobikwik_wallet));
			} else {
				mobikwikValue.setVisibility(View.GONE);
				mobikwikLabel.setText(activity.getResources().getString(R.string.add_mobikwik_wallet));
			}
			if(Data.userData.getFreeChargeEnabled() == 1) {
				freeChargeValue.setVisibility(View.VISIBLE);
				freeChargeLabel.setText(activity.getResources().getString(R.string.freecharge_wallet));
			} else {
				freeChargeValue.setVisibility(View.GONE);
				freeChargeLabel.setText(activity.getResources().getString(R.string.add_freecharge_wallet));
			}

			// Runs last so that the radios reflect the option already corrected above.
			applySelection();
        } catch (Exception e){
			e.printStackTrace();
        }
    }

	/**
	 * Maps the tapped row's id to a PaymentOption and hands it to
	 * WalletCore.selectPaymentOption(). The Stripe card row is the only mapped row that does not
	 * call onPaymentModeUpdated(). Every id, including unknown ones, ends with
	 * onPaymentModeClicked().
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
                case R.id.relativeLayoutMobikwik:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.MOBIKWIK, paymentOptionSelector);
                    callback.onPaymentModeUpdated();
                    break;
                case R.id.relativeLayoutFreeCharge:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.FREECHARGE, paymentOptionSelector);
                    callback.onPaymentModeUpdated();
                    break;
                case R.id.relativeLayoutPaytm:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.PAYTM, paymentOptionSelector);
                    callback.onPaymentModeUpdated();
                    break;
                case R.id.linearLayoutCash:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.CASH, paymentOptionSelector);
                    callback.onPaymentModeUpdated();
                    break;
                case R.id.relativeLayoutMpesa:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.MPESA, paymentOptionSelector);
                    callback.onPaymentModeUpdated();
                    break;
                case R.id.llOtherModesToPay:
                    MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.RAZOR_PAY, paymentOptionSelector);
                    callback.onPaymentModeUpdated();
                    break;
                case R.id.relativeLayoutStripeCard:
					// The Stripe row leaves the host callback to the card adapter's selection
					// callback.
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.STRIPE_CARDS, paymentOptionSelector);
					break;
				case R.id.relativeLayoutAcceptCard:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.ACCEPT_CARD, paymentOptionSelector);
					callback.onPaymentModeUpdated();
					break;
				case R.id.relativeLayoutPayStack:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.PAY_STACK_CARD, paymentOptionSelector);
					callback.onPaymentModeUpdated();
					break;
				case R.id.relativeLayoutPayFort:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.PAYFORT, paymentOptionSelector);
					callback.onPaymentModeUpdated();
					break;
				case R.id.llPos:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.POS, paymentOptionSelector);
					callback.onPaymentModeUpdated();
					break;
				case R.id.llCorporate:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(activity, PaymentOption.CORPORATE, paymentOptionSelector);
					callback.onPaymentModeUpdated();
					break;
				default:
					break;
			}
			paymentOptionSelector.onPaymentModeClicked();
		} catch (Exception e) {
			e.printStackTrace();
        }
	}


}
