/*
 * Builds and drives the ride-request options panel of the home screen: a horizontal vehicle list
 * for choosing a region, plus payment mode, base fare, fare estimate, priority tip and offers
 * entries that open dialogs or delegate to HomeActivity. Nearly all of its state is read from and
 * written back to the shared Data.autoData and Data.userData, so the activity calls
 * refreshSelectedRegionViews, updatePaymentOption and the coupon methods after that data changes.
 * The selected region is held per fragment, while the selected coupon is a static field shared by
 * every instance. Sibling pager fragments for cash, fare and offers are looked up by their
 * FragmentPagerAdapter tag and refreshed when wallet, fare or coupon data changes. Most methods
 * catch and swallow exceptions, so a failure leaves the views as they were.
 */
package product.clicklabs.jugnoo.home.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;
import com.mimevo.analytics.GAUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.FareDetailsDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponsDialog;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.promotion.ReferralActions;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Fragment holding the ride options; it must be hosted by a HomeActivity, since onCreateView casts
 * the host activity to it.
 */
@SuppressLint("ValidFragment")
public class RequestRideOptionsFragment extends Fragment {

	private View rootView;

	private HomeActivity homeActivity;
	/**
	 * Region currently highlighted in the vehicle list; null until set, and getRegionSelected
	 * replaces a null or invalid value with the first region.
	 */
	private Region selectedRegion = null;
	/**
	 * Placeholder coupon with id -1 meaning no coupon; the initializer uses an empty title because
	 * resource strings need an attached fragment, and onCreateView replaces it with the localized
	 * label.
	 */
	private PromoCoupon dontApplyCoupon = new CouponInfo(-1, "");

	private LinearLayout singleSupplyLayout, paymentModeLayout, fareLayout, fareEstimateLayout;
	private RelativeLayout priorityTipLayout, multipleSupplyLayout;

	private ImageView paymentModeImage;
	private TextView paymentModeValue, minFareValue;

	public PromoCouponsDialog promoCouponsDialog;
	public PaymentOptionDialog paymentOptionDialog;

	private FareDetailsDialog fareDetailsDialog;

	/**
	 * Static, so the chosen coupon outlives this fragment instance and is shared by any other
	 * instance; read it through getSelectedCoupon, which fills in a default first.
	 */
	private static PromoCoupon selectedCoupon;

	private LinearLayout slidingBottomLayout;

	private LinearLayout rideDetailsLayout;
	private LinearLayout starSavingsLayout;
	private TextView starSavingsText;
	private LinearLayout paymentModeLayoutMS, minFareLayoutMS;
	private TextView minFareLabelMS, paymentModeValueMS, minFareValueMS, priorityTipValue, fareEstimateButtonMS, maxPeopleText, priorityTipValueMS;
	private ImageView paymentModeImageMS;
	private RecyclerView vehiclesRecyclerView;
	private VehiclesTabAdapter vehiclesAdapter;
	private TextView offersText, offersModeText;
	private ImageView offerDivider, offerDividerOld;


	/**
	 * Inflates the layout, caches views, sets fonts, shows or hides the offers entries from the
	 * OFFERS menu tag, and wires every option to onOptionClickListener. The vehicles adapter gets
	 * the current region list; after 500 ms, if there were more than one region, the region index
	 * saved in preferences is reselected through HomeActivity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_request_ride_options, container, false);
        dontApplyCoupon = new CouponInfo(-1, getString(R.string.dont_apply_coupon_on_this_ride));
		homeActivity = (HomeActivity) getActivity();

		slidingBottomLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutSlidingBottom);
		if(slidingBottomLayout != null) {
			try {
				// Scales the sliding bottom layout with ASSL; any failure is ignored so the rest
				// of the views still load.
				new ASSL(getActivity(), slidingBottomLayout, 1134, 720, false);
			} catch (Exception e) {
			}
		}
		singleSupplyLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutOptionsSingleSupply);

		paymentModeLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutPaymentMode);
		paymentModeImage = (ImageView) rootView.findViewById(R.id.imageViewPaymentMode);
		paymentModeValue = (TextView) rootView.findViewById(R.id.textViewPaymentModeValue); paymentModeValue.setTypeface(Fonts.regularTypeface(homeActivity));

		fareLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutFare);
		((TextView) rootView.findViewById(R.id.textViewMinFare)).setTypeface(Fonts.regularTypeface(homeActivity));
		minFareValue = (TextView) rootView.findViewById(R.id.textViewMinFareValue); minFareValue.setTypeface(Fonts.regularTypeface(homeActivity));

		fareEstimateLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutFareEstimate);
		((TextView) rootView.findViewById(R.id.textViewFareEstimate)).setTypeface(Fonts.regularTypeface(homeActivity));

		multipleSupplyLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMultipleSupplyMain);
		paymentModeLayoutMS = (LinearLayout) rootView.findViewById(R.id.linearLayoutPaymentModeMS);
		paymentModeImageMS = (ImageView) rootView.findViewById(R.id.imageViewPaymentModeMS);
		paymentModeValueMS = (TextView) rootView.findViewById(R.id.textViewPaymentModeValueMS); paymentModeValueMS.setTypeface(Fonts.headingTypeface(homeActivity), Typeface.BOLD);
		offersModeText = (TextView) rootView.findViewById(R.id.textViewOffersMode);offerDividerOld= rootView.findViewById(R.id.ivOfferDivOld);offersModeText.setTypeface(Fonts.regularTypeface(homeActivity));
		minFareLayoutMS = (LinearLayout) rootView.findViewById(R.id.linearLayoutMinFareMS);
		minFareLabelMS = (TextView) rootView.findViewById(R.id.textViewMinFareMS); minFareLabelMS.setTypeface(Fonts.headingTypeface(homeActivity), Typeface.BOLD);
		minFareValueMS = (TextView) rootView.findViewById(R.id.textViewMinFareMSValue); minFareValueMS.setTypeface(Fonts.headingTypeface(homeActivity), Typeface.BOLD);
		maxPeopleText = rootView.findViewById(R.id.textViewMaxPeople); maxPeopleText.setTypeface(Fonts.headingTypeface(homeActivity), Typeface.BOLD);
		offersText = rootView.findViewById(R.id.textViewOffers); offerDivider= rootView.findViewById(R.id.ivOfferDiv); offersText.setTypeface(Fonts.headingTypeface(homeActivity), Typeface.BOLD);
		if(Data.isMenuTagEnabled(MenuInfoTags.OFFERS)){
			offersText.setVisibility(View.VISIBLE);
			offerDivider.setVisibility(View.VISIBLE);
			offersModeText.setVisibility(View.VISIBLE);
			offerDividerOld.setVisibility(View.VISIBLE);
		}else {
			offersText.setVisibility(View.GONE);
			offerDivider.setVisibility(View.GONE);
			offersModeText.setVisibility(View.GONE);
			offerDividerOld.setVisibility(View.GONE);
		}

		fareEstimateButtonMS = (TextView) rootView.findViewById(R.id.textVieGetFareEstimateMS); fareEstimateButtonMS.setTypeface(Fonts.headingTypeface(homeActivity), Typeface.BOLD);
		priorityTipValueMS = (TextView) rootView.findViewById(R.id.textViewPriorityTipValueMS); priorityTipValueMS.setTypeface(Fonts.secondaryTypeface(homeActivity));
		priorityTipValue = (TextView) rootView.findViewById(R.id.textViewPriorityTipValue); priorityTipValue.setTypeface(Fonts.regularTypeface(homeActivity));
		priorityTipLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPriorityTip);
		vehiclesRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewVehicles);
		vehiclesRecyclerView.setLayoutManager(new LinearLayoutManager(homeActivity, RecyclerView.HORIZONTAL, false));
		vehiclesRecyclerView.setItemAnimator(new DefaultItemAnimator());
		vehiclesRecyclerView.setHasFixedSize(false);
		// Final so the delayed runnable below can check how many regions existed at creation time.
		final ArrayList<Region> regions = Data.autoData.getRegions();
		try {
			vehiclesAdapter = new VehiclesTabAdapter(homeActivity, regions, false);
			vehiclesRecyclerView.setAdapter(vehiclesAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rideDetailsLayout = rootView.findViewById(R.id.llRideDetailsOptions);
		starSavingsLayout = rootView.findViewById(R.id.llStarSavings);starSavingsLayout.setVisibility(View.GONE);
		starSavingsText = rootView.findViewById(R.id.tvStarSavings);starSavingsText.setTypeface(Fonts.regularTypeface(homeActivity));

		paymentModeLayout.setOnClickListener(onOptionClickListener);
		fareLayout.setOnClickListener(onOptionClickListener);
		fareEstimateLayout.setOnClickListener(onOptionClickListener);

		paymentModeLayoutMS.setOnClickListener(onOptionClickListener);
		minFareLayoutMS.setOnClickListener(onOptionClickListener);
		fareEstimateButtonMS.setOnClickListener(onOptionClickListener);
		offersText.setOnClickListener(onOptionClickListener);
		offersModeText.setOnClickListener(onOptionClickListener);

		// consumes clicks so they don't reach the views below
		multipleSupplyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		// Posted to the view's queue so the offer count, and the offers pager fragment it
		// refreshes, are updated after this method returns.
		multipleSupplyLayout.post(new Runnable() {
			@Override
			public void run() {
				updateOffersCount();
			}
		});

		// Sets the pickup payment option and its icon and name before the first display.
		updatePaymentOption();


		try {
			// getRegionSelected falls back to the first region or an empty Region, so this line
			// runs even when the list is empty.
			maxPeopleText.setText(getResources().getString(R.string.max_people)+" "+getRegionSelected().getMaxPeople());

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {

						if (Data.autoData != null) {
							if (regions.size() > 1) {
								// getSavedRegionIndex also resets the stored id, so the saved
								// region is applied only once; with a single region no selection
								// is made here.
								homeActivity.selectRegion(getSavedRegionIndex(Data.autoData.getRegions()), false, true);
							}
						}
					} catch (Exception e) {
					}

				}
			},500);

		}catch (Exception e){
			e.printStackTrace();
		}

		return rootView;
	}


	/**
	 * Copies the fare structure of the region matching the selected one on vehicle type, operator
	 * id and ride type into Data.autoData, then refreshes base fare, max people, priority tip,
	 * ride type and fare views from it. If no region matches, the fare structure already stored is
	 * shown.
	 */
	public void refreshSelectedRegionViews(){
		try{
			ArrayList<Region> tempRegions = Data.autoData.getRegions();
			for(int i=0; i< tempRegions.size(); i++){
				if((tempRegions.get(i).getVehicleType() == getRegionSelected().getVehicleType()) &&
						(tempRegions.get(i).getOperatorId().equals(getRegionSelected().getOperatorId())) &&
						(tempRegions.get(i).getRideType().equals(getRegionSelected().getRideType()))){
					Data.autoData.setFareStructure(tempRegions.get(i).getFareStructure());
					break;
				}
			}
			// Both the single and multiple supply base fare texts show the same value from the
			// fare structure just stored.
			minFareValue.setText(Data.autoData.getFareStructure().getDisplayBaseFare(homeActivity));
			minFareValueMS.setText(Data.autoData.getFareStructure().getDisplayBaseFare(homeActivity));
			maxPeopleText.setText(getResources().getString(R.string.max_people)+" "+getRegionSelected().getMaxPeople());
			updatePriorityTip();
			updateRideTypeViews(getRegionSelected().getRideType());
			updateFareViews();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes the offers label with the number of active ride coupons on a second line, or a dash
	 * when there are none; three coupons gives the label, a newline and 3. The offers pager
	 * fragment is refreshed afterwards even when counting fails.
	 */
	public void updateOffersCount(){
		try {
			if (Data.userData.getCoupons(ProductType.AUTO, homeActivity, false).size() > 0) {
				offersText.setText(homeActivity.getResources().getString(R.string.nl_offers) + "\n" + Data.userData.getCoupons(ProductType.AUTO, homeActivity, false).size()+"");
				offersModeText.setText(homeActivity.getResources().getString(R.string.nl_offers) + "\n" + Data.userData.getCoupons(ProductType.AUTO, homeActivity, false).size()+"");
			} else {
				offersText.setText(homeActivity.getResources().getString(R.string.nl_offers) + "\n-");
				offersModeText.setText(homeActivity.getResources().getString(R.string.nl_offers) + "\n-");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		updateOffersFragment();
	}

	/**
	 * Refreshes balances in the payment dialog only while it is showing, then always refreshes the
	 * cash pager fragment.
	 */
	private void updateWalletBalances(){
		try{
			if(getPaymentOptionDialog().getDialog() != null && getPaymentOptionDialog().getDialog().isShowing()){
				getPaymentOptionDialog().refreshWalletBalances();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		updateCashFragmentWallet();
	}

	/**
	 * Resolves the pickup payment option through the wallet core, then checks it against the
	 * selected region's restricted modes: if the region lists it, HomeUtil supplies an alternate,
	 * otherwise the resolved option is stored. The stored result drives the icon and name on both
	 * option layouts and on the sliding panel. Any exception stops the update silently.
	 */
	public void updatePaymentOption(){
		try {
			int paymentOption = Data.autoData.getPickupPaymentOption();


			final ArrayList<Region> regions = Data.autoData.getRegions();
			// This resolved value, not the raw stored option, is what gets checked against the
			// region's restrictions.
			final int availablePayOption = MyApplication.getInstance().getWalletCore().getValidPaymentOption(paymentOption);
			Region region = null;
			if(regions.size()>1){
				// With several regions the selection comes from the fragment the bottom panel
				// holds; with one region it is that region, and with none no restriction applies.
				region = homeActivity.bottomPanel.getRequestRideOptionsFragment().getRegionSelected();
			}else if (regions.size() > 0){
				region = regions.get(0);
			}
			// the option is swapped for another one when the region's list contains it
			if(region != null && region.getRestrictedPaymentModes().size() > 0){
				if(region.getRestrictedPaymentModes().contains(availablePayOption)){
					Data.autoData.setPickupPaymentOption(HomeUtil.getAlternatePaymentOption(availablePayOption, homeActivity));
				} else{
					Data.autoData.setPickupPaymentOption(availablePayOption);
				}
			} else{
				Data.autoData.setPickupPaymentOption(availablePayOption);
			}


			paymentModeImage.setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIcon(Data.autoData.getPickupPaymentOption()));
			paymentModeImageMS.setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIcon(Data.autoData.getPickupPaymentOption()));
			paymentModeValue.setText(MyApplication.getInstance().getWalletCore().getPaymentOptionName(Data.autoData.getPickupPaymentOption(), homeActivity));
			paymentModeValueMS.setText(MyApplication.getInstance().getWalletCore().getPaymentOptionName(Data.autoData.getPickupPaymentOption(), homeActivity));
			homeActivity.getSlidingPanel().getImageViewPaymentMode().setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIcon(Data.autoData.getPickupPaymentOption()));
			homeActivity.getSlidingPanel().getTextViewPaymentModeValue().setText(MyApplication.getInstance().getWalletCore().getPaymentOptionName(Data.autoData.getPickupPaymentOption(), homeActivity));
			updateWalletBalances();

			homeActivity.updatePaymentModeDisplay();
		} catch (Exception e) {
		}
	}

	private void updateCashFragmentWallet(){
		try{
			// FragmentPagerAdapter tags its pages as android:switcher: plus the pager id and page
			// index; index 0 is expected to hold the cash fragment, and the instanceof check skips
			// any other page found there.
			Fragment fragment = homeActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + homeActivity.getSlidingPanel().getViewPager().getId() + ":" + 0);
			if(fragment != null && fragment instanceof SlidingBottomCashFragment){
				((SlidingBottomCashFragment) fragment).updateWalletViews();
			}
		} catch (Exception e){
		}
	}

	/**
	 * Keeps the previous selection when its region id is still among several regions, otherwise
	 * falls back to the first, and tells HomeActivity to select that index. A lone region is
	 * selected with the last flag false. With no regions the pickup address is refreshed when the
	 * pickup search result is valid, otherwise HomeActivity handles the empty case.
	 */
	public void initSelectedRegion(){

		try{
			ArrayList<Region> regions = Data.autoData.getRegions();
			boolean selectedDone = false;
			int selected = 0;
			if(regions.size()>1){

				for(int i=0; i < regions.size(); i++){
					if(regions.get(i).getRegionId().equals(getRegionSelected().getRegionId())){
						selected = i;
						selectedDone = true;
						selectedRegion = regions.get(i);
						break;
					}
				}
				if(!selectedDone){
					selectedRegion = regions.get(0);
					homeActivity.selectRegion(0, false, true);
				}else {
					homeActivity.selectRegion(selected, false, true);
				}
				// The adapter receives the fresh region list only in the several-regions case; a
				// single region keeps the list it had.
				vehiclesAdapter.setList(regions);
				homeActivity.updateFareEstimateButton();
				updateSupplyUI(regions.size());
			}
			else if(regions.size()>0) {
				homeActivity.selectRegion(0, false,false);
				selectedRegion = regions.get(0);
				updateSupplyUI(regions.size());
			}else{
				if(Data.autoData.getPickupSearchResult() != null && Data.autoData.getPickupSearchResult().isValid()){
					homeActivity.updatePickupAddress(Data.autoData.getPickupLatLng());
				}else {
					homeActivity.handleEmptyRegions();
				}
			}
			homeActivity.updateFareEstimateButton();
		}catch ( Exception e){

		}
	}

	/**
	 * Shows the star savings row when the user data asks for it and sets the ride details row and
	 * fare estimate button to 90 scaled units; otherwise hides the row and sets both to 100 scaled
	 * units. Heights are multiplied by ASSL's scale, so a scale of 1.5 gives 135 and 150 pixels.
	 */
	public void updateStarSavingsLayout(){
		UserData user = Data.userData;
		if(user != null && user.showStarSavings()){
			starSavingsLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rideDetailsLayout.getLayoutParams();
			layoutParams.height = (int)(ASSL.getScale()*90);
			rideDetailsLayout.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) fareEstimateButtonMS.getLayoutParams();
			layoutParams1.height = (int)(ASSL.getScale()*90);
			fareEstimateButtonMS.setLayoutParams(layoutParams1);
		}else {
			starSavingsLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rideDetailsLayout.getLayoutParams();
			layoutParams.height = (int)(ASSL.getScale()*100);
			rideDetailsLayout.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) fareEstimateButtonMS.getLayoutParams();
			layoutParams1.height = (int)(ASSL.getScale()*100);
			fareEstimateButtonMS.setLayoutParams(layoutParams1);
		}
	}

	/**
	 * Shows the multiple supply layout only when size is greater than 1; the single supply layout
	 * stays hidden in every case. It also passes the region count to the sliding panel and the
	 * selected region's ride type to HomeActivity, so selectedRegion must be set before calling.
	 */
	public void updateSupplyUI(int size){
		singleSupplyLayout.setVisibility(View.GONE);
		multipleSupplyLayout.setVisibility(View.GONE);

		if(size > 1){
			multipleSupplyLayout.setVisibility(View.VISIBLE);
		}
		homeActivity.getSlidingPanel().updateRegionCount(size);
		homeActivity.setRideType(selectedRegion.getRideType());
		if(size>0){
			// The stored pickup address is cleared before HomeActivity is asked to update it from
			// the pickup coordinates.
			Data.autoData.setPickupAddress("");
			homeActivity.updatePickupAddress(Data.autoData.getPickupLatLng());

		}
	}

	/**
	 * Returns the index of the region whose id matches the one saved under region_id, or 0 when
	 * nothing is saved or no id matches. With region ids 5, 7 and 9 and a saved id of 7 it returns
	 * 1; with 4 saved it returns 0. The saved id is reset to -1 on each call, so it is used at
	 * most once.
	 */
	private int getSavedRegionIndex(ArrayList<Region> regions){
		int id = Prefs.with(homeActivity).getInt("region_id", -1);
		int position = 0;
		if(id != -1) {
			for (int i = 0; i < regions.size(); i++) {
				if (regions.get(i).getRegionId().intValue() == id) {
					position = i;
					break;
				}
			}
		}

		Prefs.with(homeActivity).save("region_id", -1);
		return position;
	}

	public void dismissPaymentOptionDialog() {
		if (paymentOptionDialog != null) {
			paymentOptionDialog.dismiss();
		}
	}

	/**
	 * Handles clicks from both the single and multiple supply layouts: payment mode opens the
	 * payment dialog, fare opens fare details, fare estimate goes to HomeActivity, and offers open
	 * the coupons dialog. Each branch also logs an analytics event.
	 */
	View.OnClickListener onOptionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			 if (view.getId() == R.id.linearLayoutPaymentMode
					|| view.getId() == R.id.linearLayoutPaymentModeMS) {
                getPaymentOptionDialog().show(-1,null);
				 GAUtils.event("Rides ", "Home ", "Wallet Clicked ");
			 }
			 else if (view.getId() == R.id.linearLayoutFare
					 || view.getId() == R.id.linearLayoutMinFareMS) {
				 getFareDetailsDialog().show();
				 GAUtils.event("Rides ", "Home ", "Fare Details Clicked ");
			 }
			 else if (view.getId() == R.id.linearLayoutFareEstimate
					 || view.getId() == R.id.textVieGetFareEstimateMS) {
				 homeActivity.openFareEstimate();
				 GAUtils.event("Rides ", "Home ", "Fare Estimate Clicked ");
			 }
			 else if (view.getId() == R.id.textViewOffers
			 		|| view.getId() == R.id.textViewOffersMode) {

				 // The coupons dialog opens when there are active ride coupons or the user's
				 // dialog flag equals 1; the click is logged either way.
				 if (Data.userData.getCoupons(ProductType.AUTO, homeActivity, false).size() > 0
						 || Data.userData.getPromoCouponsDialogEnabled() == 1) {
					 getPromoCouponsDialog().show(Data.userData.getCoupons(ProductType.AUTO, homeActivity, false));
				 }
				 GAUtils.event("Rides ", "Home ", "Offer Clicked ");
			 }
		}
	};

	/**
	 * Applies a coupon stored in preferences for the current session id when that id is positive.
	 * It searches all ride coupons, inactive ones included, for a matching id whose kind matches
	 * the stored flag: CouponInfo when the flag is true, PromotionInfo otherwise. Returns true
	 * once such an entry is found, whether or not it was valid or accepted by selectCoupon.
	 */
	public boolean applyStoredCoupon(){
		String sessionId = Config.getSessionId();
		boolean couponApplied = false;

			try{
				int couponId = Prefs.with(homeActivity).getInt("sp_use_coupon_"+sessionId, -1);
				boolean isCouponCouponsType = Prefs.with(homeActivity).getBoolean("sp_use_coupon_is_coupon_"+sessionId, false);
				if(couponId > 0){
					ArrayList<PromoCoupon> promoCoupons = Data.userData.getCoupons(ProductType.AUTO, homeActivity, true);
					for(int i=0; i<promoCoupons.size(); i++){
						PromoCoupon promoCoupon = promoCoupons.get(i);
						if(((isCouponCouponsType && promoCoupon instanceof CouponInfo)
								|| (!isCouponCouponsType && promoCoupon instanceof PromotionInfo))
								&& promoCoupon.getId() == couponId){
							if(promoCoupon.getIsValid() == 1) {
                                // Passing true makes selectCoupon read the same list with inactive
                                // coupons included, so index i points at this same coupon.
                                if (selectCoupon(i, true)) {
                                    // switch to the coupon's region when the current one doesn't allow it
                                    if(promoCoupon.getOperatorIds() != null && promoCoupon.getOperatorIds().size() > 0
                                            && !promoCoupon.isValidFor(getRegionSelected().getOperatorId(), getRegionSelected().getVehicleType())){
                                        ArrayList<Region> regions = Data.autoData.getRegions();
                                        for(int r=0; r<regions.size(); r++){
                                            // Picks the first region whose operator id equals the
                                            // coupon's first operator id; if none matches, the
                                            // region is left unchanged.
                                            if(regions.get(r).getOperatorId().equals(promoCoupon.getOperatorIds().get(0))){
                                                homeActivity.selectRegion(r, false,false);
                                                break;
                                            }
                                        }
                                    }
                                    String message = homeActivity.getString(R.string.offer_auto_applied_message_format, getString(R.string.ride));
                                    Utils.showToast(homeActivity, message, Toast.LENGTH_LONG);
                                }
                            }
							couponApplied = true;
							break;
						}
					}
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		// Both stored keys are reset after every attempt, including one that threw, so the stored
		// coupon is tried only once.
		Prefs.with(homeActivity).save("sp_use_coupon_"+sessionId, -1);
		Prefs.with(homeActivity).save("sp_use_coupon_is_coupon_"+sessionId, false);
			return couponApplied;

	}


	/**
	 * Creates the payment dialog on first use and reuses it afterwards; its callback updates the
	 * activity's payment mode display and logs the chosen option's analytics name.
	 */
	public PaymentOptionDialog getPaymentOptionDialog() {
		if (paymentOptionDialog == null) {
			paymentOptionDialog = new PaymentOptionDialog(homeActivity, homeActivity.getPaymentOptionSelector(), new PaymentOptionDialog.Callback() {
				@Override
				public void onPaymentModeUpdated() {
					homeActivity.updatePaymentModeDisplay();
					try{
						GAUtils.event("Rides ", "Home Wallet Selected ", MyApplication.getInstance().getWalletCore().getPaymentOptionAnalyticsName(Data.autoData.getPickupPaymentOption(), homeActivity));

					} catch (Exception e){

					}
				}

				@Override
				public void onDismissed() {

				}
			});
		}
		return paymentOptionDialog;
	}

	/**
	 * Lazily creates one fare details dialog and keeps it for later clicks.
	 */
	private FareDetailsDialog getFareDetailsDialog() {
		if (fareDetailsDialog == null) {
			fareDetailsDialog = new FareDetailsDialog(homeActivity, new FareDetailsDialog.Callback() {
				@Override
				public void onCancelled() {

				}
			});
		}
		return fareDetailsDialog;
	}

	/**
	 * Lazily creates the coupons dialog; cancelling it makes HomeActivity update coupon
	 * visibility, and the invite action shares through ReferralActions with the checked package
	 * when it is installed, otherwise through a generic share intent.
	 */
	public PromoCouponsDialog getPromoCouponsDialog() {
		if (promoCouponsDialog == null) {
			promoCouponsDialog = new PromoCouponsDialog(homeActivity, new PromoCouponsDialog.Callback() {
				@Override
				public void onCancelled() {
					homeActivity.updateCouponVisibility();
				}

				@Override
				public void onInviteFriends() {
					if(Utils.isAppInstalled(homeActivity, "com.whatsapp")) {
						ReferralActions.shareViaWhatsapp(homeActivity);
					} else {
						ReferralActions.openGenericShareIntent(homeActivity, null);
					}
					GAUtils.event("Rides ", "No Offer Referral Dialog ", "Invite Friends Clicked ");
				}
			});
		}
		return promoCouponsDialog;
	}

	/**
	 * Returns the default from initSelectedCoupon when no coupon was chosen yet.
	 */
	public PromoCoupon getSelectedCoupon(){
		initSelectedCoupon();
		return selectedCoupon;
	}

	/**
	 * Reads selectedCoupon directly, without the default that getSelectedCoupon fills in.
	 */
	public boolean isSelectedCouponValid() {
		return MyApplication.getInstance().getWalletCore().isCouponValidForPaymentOption(homeActivity, Data.autoData.getPickupPaymentOption(), selectedCoupon);
	}

	/**
	 * Always returns a region: a null or invalid selection is replaced with the first region, or
	 * with an empty Region when the list is empty, and that replacement is stored.
	 */
	public Region getRegionSelected() {
		ArrayList<Region> regions = Data.autoData.getRegions();
		if(selectedRegion == null || selectedRegion.isInvalid()) {
			if(regions.size() > 0) {
				selectedRegion = regions.get(0);
			} else {
				selectedRegion = new Region();
			}
		}
		return selectedRegion;
	}

	/**
	 * Sets a default only when no coupon is chosen: the no-coupon placeholder with id -1 when the
	 * user has active ride coupons, otherwise a blank coupon with id 0.
	 */
	public void initSelectedCoupon() {
		try {
			if (selectedCoupon == null) {
				if (Data.userData.getCoupons(ProductType.AUTO, homeActivity, false).size() > 0) {
					selectedCoupon = dontApplyCoupon;
				} else {
					selectedCoupon = new CouponInfo(0, "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects the region at sPos when it lies within the list; the adapter refresh, scroll and
	 * view refresh run either way, so an out-of-range sPos keeps the old selection.
	 */
	public void setSelectedRegionPosition(int sPos) {
		ArrayList<Region> regions = Data.autoData.getRegions();
		if(sPos > -1 && sPos < regions.size()) {
			selectedRegion = regions.get(sPos);
		}
		vehiclesAdapter.setList(regions);
		vehiclesRecyclerView.getLayoutManager().scrollToPosition(sPos);
		refreshSelectedRegionViews();
	}

	public void setSelectedRegion( Region region) {
		selectedRegion = region;
	}

	/**
	 * Keeps the coupon only when it is non-null and valid for the activity's current operator and
	 * region; otherwise falls back to the no-coupon placeholder.
	 */
	public void setSelectedCoupon(PromoCoupon promoCoupon) {
		if(promoCoupon != null &&
				promoCoupon.isValidFor(homeActivity.getOperatorId(), homeActivity.getRegionValue())){
			selectedCoupon = promoCoupon;
		} else{
			selectedCoupon = dontApplyCoupon;
		}
	}


	/**
	 * Chooses the coupon at position from the ride coupon list, requiring validity for the current
	 * operator and region unless includeInactive is true; an out-of-range or invalid position
	 * gives the no-coupon placeholder. The choice is kept only if the wallet core accepts it for
	 * the current payment option, and the result says whether it was kept.
	 */
	public boolean selectCoupon(int position, boolean includeInactive){
		ArrayList<PromoCoupon> promoCoupons = Data.userData.getCoupons(ProductType.AUTO, homeActivity, includeInactive);
		PromoCoupon promoCoupon;
		if(position > -1 && position < promoCoupons.size() && (includeInactive
				|| promoCoupons.get(position).isValidFor(homeActivity.getOperatorId(), homeActivity.getRegionValue()))){
			promoCoupon = promoCoupons.get(position);
			GAUtils.event("Rides ", "Home Offer Selected ", promoCoupon.getTitle());

		} else{
			promoCoupon = dontApplyCoupon;
		}

		if(MyApplication.getInstance().getWalletCore().isCouponValidForPaymentOption(homeActivity, Data.autoData.getPickupPaymentOption(), promoCoupon)) {
			boolean rateCoupon = false;
			// HomeActivity is notified only when the id changes; choosing the coupon with id 12
			// while 12 is selected keeps it without a callback.
			if (selectedCoupon == null || selectedCoupon.getId() != promoCoupon.getId()) {
				rateCoupon = true;
			}
			selectedCoupon = promoCoupon;
			if(rateCoupon){
				homeActivity.onPromoCouponChanged();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The surge view shows only when surge icons are enabled, the sliding panel is collapsed, the
	 * fare factor is above 1, there is exactly one region, and the floating button view exists and
	 * is not expanded. A fare factor of 1.0 or two regions hides it, and so does any exception.
	 */
	public void updateSurgeIcon() {
		try {
			if(homeActivity.isSurgeIconEnabled() && homeActivity.getSlidingPanel().getSlidingUpPanelLayout().getPanelState()== SlidingUpPanelLayout.PanelState.COLLAPSED &&
					Data.autoData.getFareFactor() > 1d
					&& Data.autoData.getRegions().size()==1) {
				if(homeActivity.getFabView()!=null &&!homeActivity.getFabView().isExpanded()){
					homeActivity.getSlidingPanel().getSurgeView().setVisibility(View.VISIBLE);
				}else {
					homeActivity.getSlidingPanel().getSurgeView().setVisibility(View.GONE);
				}

			} else {
				homeActivity.getSlidingPanel().getSurgeView().setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			homeActivity.getSlidingPanel().getSurgeView().setVisibility(View.GONE);
		}
	}

	/**
	 * For the pool ride type the multiple supply fare estimate and payment entries are hidden and
	 * the base fare value is refreshed; other ride types show both. Priority tip and star savings
	 * layout are recomputed afterwards in both cases.
	 */
	public void updateRideTypeViews(int rideType){
		if(rideType == RideTypeValue.POOL.getOrdinal()){
			fareEstimateButtonMS.setVisibility(View.GONE);
			paymentModeLayoutMS.setVisibility(View.GONE);
			minFareLabelMS.setText(homeActivity.getResources().getString(R.string.base_fare));
			minFareValueMS.setText(Data.autoData.getFareStructure().getDisplayBaseFare(homeActivity));
		}else {
			fareEstimateButtonMS.setVisibility(View.VISIBLE);
			paymentModeLayoutMS.setVisibility(View.VISIBLE);
			minFareLabelMS.setText(homeActivity.getResources().getString(R.string.base_fare));
		}
		updatePriorityTip();
		updateStarSavingsLayout();
	}

	/**
	 * Refreshes the offers fragment at pager index 2 when present, with the same tag lookup as the
	 * cash fragment.
	 */
	public void updateOffersFragment() {
		try{
			Fragment fragment = homeActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + homeActivity.getSlidingPanel().getViewPager().getId() + ":" + 2);
			if(fragment != null && fragment instanceof SlidingBottomOffersFragment){
				((SlidingBottomOffersFragment) fragment).refreshOffers();
				((SlidingBottomOffersFragment) fragment).updateOffersView();
			}
		} catch (Exception e){
		}
	}

	/**
	 * Shows the priority tip when it is above 1 and surge icons are enabled, or when it is below 1
	 * whatever that setting; exactly 1 hides it. A tip of 1.5 with surge icons on is formatted
	 * with the money decimal format and shown; 0.8 is shown even with surge icons off.
	 */
	public void updatePriorityTip() {
		double priorityTip = getRegionSelected().getPriorityTip();
		if((homeActivity.isSurgeIconEnabled() && priorityTip > 1d) || priorityTip < 1d) {
			priorityTipLayout.setVisibility(View.VISIBLE);
			priorityTipValue.setText(String.format(homeActivity.getResources().getString((R.string.format_x_without_space)), Utils.getMoneyDecimalFormat().format(priorityTip)));
		}
		else {
			priorityTipLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Pushes the stored fare structure's base fare to this fragment and the sliding panel,
	 * refreshes the fare fragment at pager index 1, then re-evaluates the surge icon.
	 */
	public void updateFareViews(){
		try{
			minFareValue.setText(Data.autoData.getFareStructure().getDisplayBaseFare(homeActivity));
			Fragment fragment = homeActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + homeActivity.getSlidingPanel().getViewPager().getId() + ":" + 1);
			if(fragment != null && fragment instanceof SlidingBottomFareFragment){
				((SlidingBottomFareFragment) fragment).updateFareStructureUI();
			}
			homeActivity.getSlidingPanel().getTextViewMinFareValue().setText(Data.autoData.getFareStructure().getDisplayBaseFare(homeActivity));
			updateSurgeIcon();
		} catch (Exception e){
		}
	}
}
