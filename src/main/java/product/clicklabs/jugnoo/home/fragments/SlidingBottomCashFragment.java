/*
 * Builds and refreshes the payment-mode picker in the home screen's sliding bottom panel.
 * onCreateView inflates the layout, caches each row, radio and label, and routes row taps to
 * onClick. onResume then calls populatePaymentOptions, which rebuilds the wallet container from
 * the wallet core's config list filtered by region restrictions, and then updateWalletViews, which
 * fills in balances and marks the chosen mode. The chosen mode lives in Data.autoData's pickup
 * payment option, which HomeActivity shares. Taps hand the choice to the wallet core with the
 * activity's payment option selector, and refreshSelection redraws the radios from that shared
 * value.
 */
package product.clicklabs.jugnoo.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.analytics.GAUtils;

import java.util.ArrayList;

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
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.WalletCore;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

public class SlidingBottomCashFragment extends Fragment implements View.OnClickListener{

	/**
	 * Row views that populatePaymentOptions detaches and re-adds to walletContainer, in the order
	 * of the config list, on every resume.
	 */
	private RelativeLayout paytmLayout, mobikwikLayout, freeChargeLayout,
			stripeCardLayout, payFortLayout, mpesaLayout, acceptCardLayout, payStackLayout;
    /**
     * Lists placed directly after their header rows inside walletContainer, so they move with the
     * rows instead of keeping their layout position.
     */
    private RecyclerView corporatesList, stripeCardsList;
    /**
     * Built once, on the first resume that finds a CORPORATE config, and reused after that; the
     * Stripe adapter is instead rebuilt on each populate.
     */
    private CorporatesAdapter corporatesAdapter;
    private StripeCardAdapter stripeCardAdapter;
	/**
	 * corporateIcon and posIcon are not named as radios, but refreshSelection toggles them between
	 * the selected and normal radio drawables like the others.
	 */
	private ImageView paytmRadio, mobikwikRadio, cashRadio, freeChargeRadio, otherModesRadio, 
			corporateIcon, posIcon, stripeCardRadio, mpesaRadio, payFortIcon, payFortRadio, acceptCardRadio, acceptCardIcon, payStackRadio, payStackIcon;
	
	private TextView paytmLabel, mobikwikLabel, freeChargeLabel, otherModesLabel, stripeCardLabel,
			mpesaLabel, payFortLabel, acceptCardLabel, payStackLabel;

	private HomeActivity homeActivity;
	private Bundle args = new Bundle();

	private View rootView;

	private TextView paytmValue, mobikwikValue, freeChargeValue, mpesaValue;

	/**
	 * Root of the inflated layout, looked up by the id linearLayoutRoot; it is handed to ASSL and
	 * registered as the sliding panel's scrollable view.
	 */
	private ScrollView scrollRoot;
	private LinearLayout walletContainer, cashLayout, otherModesLayout, corporateLayout, posLayout;

	
	/**
	 * Public no-argument constructor, which the Fragment framework needs in order to recreate the
	 * fragment.
	 */
	public SlidingBottomCashFragment() {
	}

	/**
	 * Row visibility is decided only by the first region's restricted modes. For example, if that
	 * region lists CASH's ordinal, the cash row is left out even when its config has enabled == 1.
	 * Rows for modes missing from the config list, or disabled there, are never added.
	 */
	private void populatePaymentOptions() {
		try {
			ArrayList<Integer> restrictedPaymentOptions = new ArrayList<>();
			ArrayList<Region> regionList = Data.autoData.getRegions();
			// With no regions the restriction list stays empty, so the filter below lets every
			// enabled mode through.
			if(regionList.size() > 0){
				restrictedPaymentOptions = regionList.get(0).getRestrictedPaymentModes();
			}

			ArrayList<PaymentModeConfigData> paymentModeConfigDatas = MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas();
			// If the config list is null or empty the container is not cleared, and it keeps
			// whatever it already holds.
			if(paymentModeConfigDatas != null && paymentModeConfigDatas.size() > 0){
				// Clearing first detaches the rows added on the last resume. Adding a view that
				// still has a parent throws, and the outer catch would swallow that and stop the
				// loop.
				walletContainer.removeAllViews();
				for(PaymentModeConfigData paymentModeConfigData : paymentModeConfigDatas){
					// only enabled modes that are not restricted for the region
					if(paymentModeConfigData.getEnabled() == 1
						  && ((restrictedPaymentOptions.size() > 0 && !restrictedPaymentOptions.contains(paymentModeConfigData.getPaymentOption())) || restrictedPaymentOptions.size() == 0)) {

						// Each option ordinal maps to one row. An ordinal that matches no branch
						// adds nothing.
						if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAYTM.getOrdinal()) {
							walletContainer.addView(paytmLayout);
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.MPESA.getOrdinal()) {
							walletContainer.addView(mpesaLayout);
							mpesaLabel.setText(paymentModeConfigData.getDisplayName());
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.MOBIKWIK.getOrdinal()) {
							walletContainer.addView(mobikwikLayout);
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.FREECHARGE.getOrdinal()) {
							walletContainer.addView(freeChargeLayout);
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
							walletContainer.addView(cashLayout);
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal() && Data.autoData != null && Data.autoData.isRazorpayEnabled()) {
							walletContainer.addView(otherModesLayout);
							otherModesLabel.setText(paymentModeConfigData.getDisplayName());
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.POS.getOrdinal()) {
							walletContainer.addView(posLayout);
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.CORPORATE.getOrdinal()) {
							// CORPORATE adds two views, the header row and the corporates list
							// under it.
							walletContainer.addView(corporateLayout);
							walletContainer.addView(corporatesList);

							if (corporatesAdapter == null) {
								// The adapter keeps the corporates list of the config seen when it
								// was built, so later resumes do not hand it a new list. When a
								// corporate is picked while the pickup option is not CORPORATE,
								// the callback sends a tap on corporateLayout so the mode switches
								// as well; once CORPORATE is already chosen, picking another
								// corporate goes no further here.
								corporatesAdapter = new CorporatesAdapter(paymentModeConfigData.getCorporates(), corporatesList, null, new CorporatesAdapter.OnSelectedCallback() {
									@Override
									public void onCorporateSelected(Corporate corporate) {
										if(Data.autoData.getPickupPaymentOption() != PaymentOption.CORPORATE.getOrdinal()){
											onClick(corporateLayout);
										}
									}
								});
							}
							corporatesList.setAdapter(corporatesAdapter);
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
							// The card list is added only when the config carries card data. The
							// add-card row below is always added after it.
							if (paymentModeConfigData.getCardsData() != null) {
								walletContainer.addView(stripeCardsList);
								stripeCardAdapter = new StripeCardAdapter(paymentModeConfigData.getCardsData(), stripeCardsList,
										Fonts.cardTypeface(homeActivity), new StripeCardAdapter.OnSelectedCallback() {
									@Override
									public void onCardSelected(StripeCardData stripeCardData, int position) {
										// The chosen card id is saved under "selected_stripe_card"
										// before the selector is told that STRIPE_CARDS was
										// picked.
										Prefs.with(homeActivity).save("selected_stripe_card", stripeCardData.getCardId());
										homeActivity.getPaymentOptionSelector().onPaymentOptionSelected(PaymentOption.STRIPE_CARDS);
									}
								}, homeActivity);
								stripeCardsList.setAdapter(stripeCardAdapter);
								// Marks the saved card in the freshly built list so the new
								// adapter shows the current choice.
								stripeCardAdapter.updateSelection();
							}
							walletContainer.addView(stripeCardLayout);
							stripeCardLabel.setText(R.string.add_card_payments);
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.ACCEPT_CARD.getOrdinal()) {
							walletContainer.addView(acceptCardLayout);
							// Only the first card of the config is shown on the row. With no
							// cards, the row asks the user to add a card and shows the default
							// card icon.
							if (paymentModeConfigData.getCardsData() != null && paymentModeConfigData.getCardsData().size() > 0) {
								WalletCore.showCardDetails(getActivity(), paymentModeConfigData.getCardsData().get(0), acceptCardLabel, acceptCardIcon);
							} else {
								acceptCardLabel.setText(getString(R.string.add_card_payments));
								acceptCardIcon.setImageResource(R.drawable.ic_card_default);
							}
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
							walletContainer.addView(payStackLayout);
							// Pay Stack follows the same rule as the Accept row: first card if
							// any, otherwise the add-card prompt.
							if (paymentModeConfigData.getCardsData() != null && paymentModeConfigData.getCardsData().size() > 0) {
								WalletCore.showCardDetails(getActivity(), paymentModeConfigData.getCardsData().get(0), payStackLabel, payStackIcon);
							} else {
								payStackLabel.setText(getString(R.string.add_card_payments));
								payStackIcon.setImageResource(R.drawable.ic_card_default);
							}
						}

						else if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAYFORT.getOrdinal()) {
							walletContainer.addView(payFortLayout);
							// PayFort also follows the first-card-or-prompt rule.
							if (paymentModeConfigData.getCardsData() != null && paymentModeConfigData.getCardsData().size() > 0) {
								WalletCore.showCardDetails(getActivity(), paymentModeConfigData.getCardsData().get(0), payFortLabel, payFortIcon);
							} else {
								payFortLabel.setText(getString(R.string.add_card_payments));
								payFortIcon.setImageResource(R.drawable.ic_card_default);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the build early, and the rows added so far stay in the container.
			e.printStackTrace();
		}
	}

	/**
	 * The loop sits inside the try, so a null view stops it and leaves the remaining radios
	 * unchanged.
	 */
	private void deselectRadios(ImageView... imageViews){
		try{
			for(ImageView imageView : imageViews){
				imageView.setImageResource(R.drawable.ic_radio_button_normal);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * The chosen view is set first, so it shows as selected even if clearing the others fails
	 * partway.
	 */
	private void selectRadio(ImageView imageViewSelected, ImageView... imageViews){
		try {
			imageViewSelected.setImageResource(R.drawable.ic_radio_button_selected);
			deselectRadios(imageViews);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Settles the pickup option and then redraws the radios. The option is first checked with the
	 * wallet core, then against the region in force. With more than one region that is the ride
	 * options fragment's selected region, otherwise the only one. If that region restricts the
	 * mode, HomeUtil supplies an alternate, and the radios are drawn for whatever option results.
	 */
	private void refreshSelection() {
		try {

			int currentlySelectedPaymentMode = MyApplication.getInstance().getWalletCore().getValidPaymentOption(Data.autoData.getPickupPaymentOption());
			ArrayList<Region> regionList = Data.autoData.getRegions();
			Region region = null;
			// Two or more regions means the user has chosen one in the ride options, so that
			// region's restrictions apply instead of the first region's.
			if(regionList.size() > 1){
				region = homeActivity.bottomPanel.getRideOptionsFragment().getRegionSelected();
			} else if(regionList.size() > 0){
				region = regionList.get(0);
			}
			if(region != null && region.getRestrictedPaymentModes().size() > 0){
				if(region.getRestrictedPaymentModes().contains(currentlySelectedPaymentMode)){
					Data.autoData.setPickupPaymentOption(HomeUtil.getAlternatePaymentOption(currentlySelectedPaymentMode, homeActivity));

				} else{
					Data.autoData.setPickupPaymentOption(currentlySelectedPaymentMode);
				}
			} else{
				Data.autoData.setPickupPaymentOption(currentlySelectedPaymentMode);
			}

			// Both adapters are cleared first, so only the branch matching the current mode
			// highlights a list item again.
			if (corporatesAdapter != null) {
				corporatesAdapter.resetSelection();
			}

			if (stripeCardAdapter != null) {
				stripeCardAdapter.resetSelection();
			}


			// Exactly one branch runs. Each one selects the matching view and passes every other
			// radio, including corporateIcon and posIcon, to be cleared.
			if (PaymentOption.PAYTM.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				selectRadio(paytmRadio, mpesaRadio, mobikwikRadio, cashRadio, freeChargeRadio,
						otherModesRadio, stripeCardRadio, acceptCardRadio, payStackRadio,corporateIcon, posIcon, payFortRadio);

			} else if (PaymentOption.MOBIKWIK.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				selectRadio(mobikwikRadio, mpesaRadio, paytmRadio, cashRadio, freeChargeRadio,
						otherModesRadio, stripeCardRadio, acceptCardRadio, payStackRadio,corporateIcon, posIcon, payFortRadio);

			} else if (PaymentOption.MPESA.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				selectRadio(mpesaRadio, mobikwikRadio, paytmRadio, cashRadio, freeChargeRadio,
						otherModesRadio, stripeCardRadio, acceptCardRadio, payStackRadio,corporateIcon, posIcon, payFortRadio);

			} else if (PaymentOption.FREECHARGE.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				selectRadio(freeChargeRadio, mpesaRadio, mobikwikRadio, paytmRadio, cashRadio,
						otherModesRadio, stripeCardRadio, acceptCardRadio, payStackRadio,corporateIcon, posIcon, payFortRadio);

			} else if (PaymentOption.RAZOR_PAY.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				selectRadio(otherModesRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
						paytmRadio, cashRadio, stripeCardRadio, acceptCardRadio, payStackRadio,corporateIcon, posIcon, payFortRadio);

			} else if (PaymentOption.STRIPE_CARDS.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				// For Stripe no row radio is selected, not even the add-card row. The chosen card
				// is shown only by the card adapter.
				deselectRadios(stripeCardRadio, acceptCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
						paytmRadio, cashRadio, otherModesRadio, payStackRadio,corporateIcon, posIcon, payFortRadio);
				if (stripeCardAdapter != null) {
					stripeCardAdapter.updateSelection();
				}

			} else if (PaymentOption.ACCEPT_CARD.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				selectRadio(acceptCardRadio, stripeCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
						paytmRadio, cashRadio, otherModesRadio, payStackRadio, corporateIcon, posIcon, payFortRadio);

			} else if (PaymentOption.PAY_STACK_CARD.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				selectRadio(payStackRadio, stripeCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
						paytmRadio, cashRadio, otherModesRadio, acceptCardRadio, corporateIcon, posIcon, payFortRadio);

			} else if (PaymentOption.PAYFORT.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				selectRadio(payFortRadio, stripeCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
						paytmRadio, cashRadio, otherModesRadio, acceptCardRadio, corporateIcon, payStackRadio, posIcon);

			} else if (PaymentOption.CORPORATE.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
				// Corporate selects its header icon and also has the adapter mark the chosen
				// corporate.
				selectRadio(corporateIcon, payStackRadio, stripeCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
						paytmRadio, cashRadio, otherModesRadio, acceptCardRadio, posIcon, payFortRadio);
				if (corporatesAdapter != null) {
					corporatesAdapter.updateSelection();
				}

			} else if (PaymentOption.POS.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
					selectRadio(posIcon, corporateIcon, payStackRadio, stripeCardRadio, mpesaRadio, freeChargeRadio, mobikwikRadio,
					paytmRadio, cashRadio, otherModesRadio, acceptCardRadio, payFortRadio);

			} else {
				selectRadio(cashRadio, mpesaRadio, paytmRadio, mobikwikRadio, freeChargeRadio,
						otherModesRadio, stripeCardRadio, acceptCardRadio, payStackRadio,corporateIcon, posIcon, payFortRadio);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Public refresh of the wallet rows. It checks the pickup option with the wallet core, fills
	 * the Paytm, Mobikwik and FreeCharge balances using the rupees format and the colours from
	 * user data, and then calls refreshSelection so the radios match the checked option.
	 */
	public void updateWalletViews() {
		try {

			Data.autoData.setPickupPaymentOption(MyApplication.getInstance().getWalletCore().getValidPaymentOption(Data.autoData.getPickupPaymentOption()));

			paytmValue.setText(String.format(homeActivity.getResources().getString(R.string.rupees_value_format), Data.userData.getPaytmBalance()));
			paytmValue.setTextColor(Data.userData.getPaytmBalanceColor(homeActivity));
			mobikwikValue.setText(String.format(homeActivity.getResources().getString(R.string.rupees_value_format), Data.userData.getMobikwikBalance()));
			mobikwikValue.setTextColor(Data.userData.getMobikwikBalanceColor(homeActivity));
			freeChargeValue.setText(String.format(homeActivity.getResources().getString(R.string.rupees_value_format), Data.userData.getFreeChargeBalance()));
			freeChargeValue.setTextColor(Data.userData.getFreeChargeBalanceColor(homeActivity));

			// A flag of 1 shows the balance and the wallet's name. Any other value hides the
			// balance and turns the label into an add-wallet prompt.
			if (Data.userData.getPaytmEnabled() == 1) {
				paytmValue.setVisibility(View.VISIBLE);
				paytmLabel.setText(homeActivity.getResources().getString(R.string.paytm_wallet));
			} else {
				paytmValue.setVisibility(View.GONE);
				paytmLabel.setText(homeActivity.getResources().getString(R.string.nl_add_paytm_wallet));
			}

			if (Data.userData.getMobikwikEnabled() == 1) {
				mobikwikValue.setVisibility(View.VISIBLE);
				mobikwikLabel.setText(homeActivity.getResources().getString(R.string.mobikwik_wallet));
			} else {
				mobikwikValue.setVisibility(View.GONE);
				mobikwikLabel.setText(homeActivity.getResources().getString(R.string.add_mobikwik_wallet));
			}

			if (Data.userData.getFreeChargeEnabled() == 1) {
				freeChargeValue.setVisibility(View.VISIBLE);
				freeChargeLabel.setText(homeActivity.getResources().getString(R.string.freecharge_wallet));
			} else {
				freeChargeValue.setVisibility(View.GONE);
				freeChargeLabel.setText(homeActivity.getResources().getString(R.string.add_freecharge_wallet));
			}

			// Runs last so the radios reflect the option as checked above.
			refreshSelection();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Maps the tapped row's id to a PaymentOption and hands it to the wallet core with the
	 * activity's selector. The wallet core decides what happens next.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

				// corporateLayout is also sent here by the corporates adapter callback, not only
				// by direct taps.
				case R.id.relativeLayoutPaytm:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.PAYTM, homeActivity.getPaymentOptionSelector());
					break;

				case R.id.relativeLayoutMobikwik:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.MOBIKWIK, homeActivity.getPaymentOptionSelector());
					break;

				case R.id.relativeLayoutStripeCard:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.STRIPE_CARDS, homeActivity.getPaymentOptionSelector());
					break;

				case R.id.relativeLayoutPayFort:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.PAYFORT, homeActivity.getPaymentOptionSelector());
					break;

				case R.id.relativeLayoutAcceptCard:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.ACCEPT_CARD, homeActivity.getPaymentOptionSelector());
					break;

				case R.id.relativeLayoutPayStack:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.PAY_STACK_CARD, homeActivity.getPaymentOptionSelector());
					break;

				case R.id.relativeLayoutMpesa:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.MPESA, homeActivity.getPaymentOptionSelector());
					break;

				case R.id.relativeLayoutFreeCharge:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.FREECHARGE, homeActivity.getPaymentOptionSelector());
					break;

				case R.id.llOtherModesToPay:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.RAZOR_PAY, homeActivity.getPaymentOptionSelector());
					break;

				case R.id.linearLayoutCash:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.CASH, homeActivity.getPaymentOptionSelector());
					break;

				case R.id.llCorporate:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.CORPORATE, homeActivity.getPaymentOptionSelector());
					break;
				case R.id.llPos:
					MyApplication.getInstance().getWalletCore().selectPaymentOption(homeActivity, PaymentOption.POS, homeActivity.getPaymentOptionSelector());
					break;

			}

			// Runs after every tap, including ids matched by no case, and reloads nearby drivers
			// for the pickup location and the selected region.
			homeActivity.showNearbyDrivers(Data.autoData.getPickupLatLng(), homeActivity.getSlidingPanel().getRideOptionsFragment().getRegionSelected());

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the method returns, so no analytics event is sent for that tap.
			return;
		}
		// Kept in its own try so an analytics failure is silently ignored. The event records the
		// name of the pickup option as it stands after the tap.
		try {
			GAUtils.event("Rides ", "Home Wallet Selected ", MyApplication.getInstance().getWalletCore().getPaymentOptionName(Data.autoData.getPickupPaymentOption(), homeActivity));
		} catch(Exception e){}
	}


	/**
	 * The host activity must be a HomeActivity, because the cast below throws otherwise.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sliding_bottom_cash, container, false);
		homeActivity = (HomeActivity) getActivity();

		scrollRoot = (ScrollView) rootView.findViewById(R.id.linearLayoutRoot);
		// ASSL is applied only when the root is found, with the numbers 1134 and 720. Any
		// exception is printed and layout carries on.
		if(scrollRoot!=null){
			try {
				new ASSL(getActivity(), scrollRoot, 1134, 720, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Container that populatePaymentOptions empties and fills with the row views cached below.
		walletContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutWalletContainer);

		paytmRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioPaytm);
		stripeCardRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioStripeCard);
		acceptCardRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioAcceptCard);
		payStackRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioPayStack);
		payFortRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioPayFort);
		mpesaRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioMpesa);
		mobikwikRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioMobikwik);
		cashRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioCash);
		freeChargeRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioFreeCharge);
		otherModesRadio = (ImageView) rootView.findViewById(R.id.ivOtherModesToPay);
		corporateIcon = (ImageView) rootView.findViewById(R.id.ivCorporate);
		posIcon = (ImageView) rootView.findViewById(R.id.ivPos);

        corporatesList = (RecyclerView) rootView.findViewById(R.id.rvCorporates);
        // Both lists get a vertical linear layout manager now. Their adapters are attached later,
        // in populatePaymentOptions.
        corporatesList.setLayoutManager(new LinearLayoutManager(homeActivity));
        // Fixed size is off because the list contents come from the config and can change between
        // resumes.
        corporatesList.setHasFixedSize(false);

        stripeCardsList = (RecyclerView) rootView.findViewById(R.id.rvStripeCardsSlidingBottom);
        stripeCardsList.setLayoutManager(new LinearLayoutManager(homeActivity));
        stripeCardsList.setHasFixedSize(false);

		// Most labels and balance texts get the label typeface. The other-modes label is left with
		// the layout's own font.
		paytmValue = (TextView) rootView.findViewById(R.id.textViewPaytmValue); paytmValue.setTypeface(Fonts.labelTypeface(getActivity()));
		paytmLabel = (TextView) rootView.findViewById(R.id.textViewPaytm); paytmLabel.setTypeface(Fonts.labelTypeface(getActivity()));
		stripeCardLabel = (TextView) rootView.findViewById(R.id.textViewStripeCard);
		acceptCardLabel = (TextView) rootView.findViewById(R.id.textViewAcceptCard);
		payStackLabel = (TextView) rootView.findViewById(R.id.textViewPayStack);
		payFortLabel = (TextView) rootView.findViewById(R.id.textViewPayFort);
		ImageView stripeLabelIcon = (ImageView) rootView.findViewById(R.id.ivStripeCardIcon);
		acceptCardIcon = (ImageView) rootView.findViewById(R.id.ivAcceptCardIcon);
		payStackIcon = (ImageView) rootView.findViewById(R.id.ivPayStackIcon);
		payFortIcon = (ImageView) rootView.findViewById(R.id.ivPayFortIcon);
		stripeCardLabel.setTypeface(Fonts.labelTypeface(getActivity()));
		acceptCardLabel.setTypeface(Fonts.labelTypeface(getActivity()));
		payStackLabel.setTypeface(Fonts.labelTypeface(getActivity()));
		payFortLabel.setTypeface(Fonts.labelTypeface(getActivity()));
		mpesaValue = (TextView) rootView.findViewById(R.id.textViewMpesaValue); mpesaValue.setTypeface(Fonts.labelTypeface(getActivity()));
		mpesaLabel = (TextView) rootView.findViewById(R.id.textViewMpesa); mpesaLabel.setTypeface(Fonts.labelTypeface(getActivity()));
		mobikwikLabel = (TextView) rootView.findViewById(R.id.textViewMobikwik); mobikwikLabel.setTypeface(Fonts.labelTypeface(getActivity()));
		mobikwikValue = (TextView) rootView.findViewById(R.id.textViewMobikwikValue); mobikwikValue.setTypeface(Fonts.labelTypeface(getActivity()));
		freeChargeLabel = (TextView) rootView.findViewById(R.id.textViewFreeCharge); freeChargeLabel.setTypeface(Fonts.labelTypeface(getActivity()));
		freeChargeValue = (TextView) rootView.findViewById(R.id.textViewFreeChargeValue); freeChargeValue.setTypeface(Fonts.labelTypeface(getActivity()));
		otherModesLabel = (TextView) rootView.findViewById(R.id.tvOtherModesToPay);
	
		// The cash, other-modes, corporate and POS rows are LinearLayouts and the rest are
		// RelativeLayouts, so these casts must match the layout file.
		paytmLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPaytm);
		stripeCardLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutStripeCard);
		acceptCardLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAcceptCard);
		payStackLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPayStack);
		payFortLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPayFort);
		mpesaLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMpesa);
		mobikwikLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMobikwik);
		cashLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutCash);
		otherModesLayout = (LinearLayout) rootView.findViewById(R.id.llOtherModesToPay);
		corporateLayout = (LinearLayout) rootView.findViewById(R.id.llCorporate);
		posLayout = (LinearLayout) rootView.findViewById(R.id.llPos);
		
		TextView cashLabel = (TextView) rootView.findViewById(R.id.textViewCash); cashLabel.setTypeface(Fonts.labelTypeface(getActivity()));
		
		freeChargeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutFreeCharge);


		// Every row, the PayFort row included, sends its taps to onClick, which tells them apart
		// by id. Taps inside the two lists go through their adapter callbacks instead.
		paytmLayout.setOnClickListener(this);
		stripeCardLayout.setOnClickListener(this);
		acceptCardLayout.setOnClickListener(this);
		payStackLayout.setOnClickListener(this);
		mpesaLayout.setOnClickListener(this);
		mobikwikLayout.setOnClickListener(this);
		cashLayout.setOnClickListener(this);
		freeChargeLayout.setOnClickListener(this);
		otherModesLayout.setOnClickListener(this);
		corporateLayout.setOnClickListener(this);
		posLayout.setOnClickListener(this);
		payFortLayout.setOnClickListener(this);


		// Registers the scroll root with the sliding panel as its scrollable view, so scrolling
		// the options is told apart from dragging the panel.
		homeActivity.getSlidingPanel().getSlidingUpPanelLayout().setScrollableView(scrollRoot);

		
		return rootView;
	}
	

	
	
	/**
	 * Rows and adapters are rebuilt before updateWalletViews runs refreshSelection, so the reset
	 * and highlight calls act on the adapters that were just built, not on those from the previous
	 * resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		populatePaymentOptions();
		updateWalletViews();
	}



}
