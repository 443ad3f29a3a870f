/*
 * Shows the passenger's home map and turns pickup, destination, ride type and bid input into fare
 * estimates, route drawing and ride or driver-search requests. updateFareEstimate builds a single
 * ApiFareEstimate whose callback fills the price and charge labels, draws the route and drop
 * marker, and can go straight on to a driver search. validateAndRequestRide checks any reverse-bid
 * value before it picks between a driver search, a rental request and the normal pickup check. The
 * static passengerScreenMode decides which markers and location-service state apply, and saved
 * places and a recently entered destination are read back from Prefs as Gson JSON.
 */
package product.clicklabs.jugnoo.home;
import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.catride.customer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.EnterBidDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
		RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
		RideConfirmationDialog.RideRequestConfirmListener,
		DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener,
		EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {


	/**
	 * Static, so it is shared by every instance of this activity; marker and location-service
	 * logic branch on it.
	 */
	public static PassengerScreenMode passengerScreenMode;
	RelativeLayout topBarLayout;
	private TextWatcher addressTextWatcher;
	RelativeLayout destinationLayout;
	private ImageView dropPinImageView;
	private ImageView pickupPinImageView;
	TextView destinationText;
	Marker dropMarker;
	PolylineOptions animatedPathOptions;
	private TextView rideTypeText;
	TextView priceText;
	TextView etaLabel;
	Button requestRideButton;
	TextView titleText;
	TimerTask timerTask;
	RelativeLayout passengerMainLayout;
	RelativeLayout requestLayout;
	private TextView driverNameText;
	RelativeLayout bidLayout;
	TextView destinationTextSecondary;
	ImageView centerPinImageView;
	public SlidingBottomPanelV4 slidingBottomPanel;
	/**
	 * Collects every route point in onDirectionsSuccess so animateToBounds can frame the whole
	 * path; it is rebuilt for each route.
	 */
	private LatLngBounds.Builder boundsBuilder;
	private VehiclesTabAdapter vehiclesTabAdapter;
	TextView etaText;
	/**
	 * Route line currently on the map; it is removed before a new route is drawn so only one is
	 * ever shown.
	 */
	private Polyline pendingPolyline;
	EditText fareEstimateEditText1;
	private PolylineOptions routePolylineOptions;
	MenuBar menuBar;
	private Button confirmRequestButton;
	FABViewTest fabView;
	RelativeLayout rootLayout;
	RelativeLayout mainLayout;
	RelativeLayout assigningLayout;
	private LinearLayout bidValuesLayout;
	ImageView menuImageView;
	private TextView etaText4;
	public GoogleMap googleMap;
	private TextView tipTwoText;
	private TextView rideTimeText;
	private PrefixedEditText fareEditText;
	LinearLayout searchLayout;
	ImageView myLocationImageView;
	/**
	 * Compared with the Double tags of the three tab views in selectRideTimeTab to decide which
	 * one is highlighted.
	 */
	private double pendingDistance;
	private SelectorBitmapLoader selectorBitmapLoader;
	private float defaultZoom = 2f, minZoom = 0;
	boolean isInitialized;
	/**
	 * Reset to 0 at the start of every estimate and on failure; only a pool success sets it to the
	 * fare index the server returned.
	 */
	int selectedRideTypeIndex;
	boolean bidMode;
	private boolean destinationUpdated;
	Runnable pendingRunnable;
	private ApiFindADriver findDriverApi;
	/**
	 * Built lazily on the first updateFareEstimate call and reused afterwards, so its callback
	 * keeps whatever it captured on that first call.
	 */
	private ApiFareEstimate fareEstimateApi;


	private void updateDestinationMarker() {
		// A drop marker is drawn only when a drop point exists and a ride is being assigned,
		// confirmed or under way; in any other mode the existing marker is left untouched.
		if (Data.autoData.getDropLatLng() != null &&
				(PassengerScreenMode.P_ASSIGNING == passengerScreenMode
						|| PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
						|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
						|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode)) {
			// Removed first so that calling this again replaces the marker instead of stacking a
			// second one.
			if (dropMarker != null) {
				dropMarker.remove();
			}

			boolean showSaveLocationMarker = false;

			if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode
					|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
					|| PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode) {
				// Only once the ride is confirmed or started, and only if no saved address lies
				// near the drop point, does the marker offer a save-location prompt.
				showSaveLocationMarker = shouldShowSaveLocationDialog()
						&& HomeUtil.getNearbySavedAddress(this, Data.autoData.getDropLatLng(), false) == null;
			}


			// With an assigned driver, the driver's ride type decides; bike rentals never get a
			// drop marker.
			if ((Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal())) {
				dropMarker = googleMap.addMarker(createEndMarkerOptions(Data.autoData.getDropLatLng(), showSaveLocationMarker && !Prefs.with(this).getBoolean("skip_save_drop_location", false)));

			} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode
					&& slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()){
				// Before a driver is assigned, the ride type of the region selected in the bottom
				// panel decides instead.
				dropMarker = googleMap.addMarker(createEndMarkerOptions(Data.autoData.getDropLatLng(), showSaveLocationMarker && !Prefs.with(this).getBoolean("skip_save_drop_location", false)));

			}
		}
	}


	private void updateLocationService(PassengerScreenMode passengerScreenMode){

		// Stored on every call, so the service can read the current engagement whatever the mode.
		Prefs.with(this).save("current_engagement_id", Data.autoData.getEngagementId());

		// An update interval of 0 or less in Prefs turns the service off even during a ride; the
		// default is 60000.
		if(((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
				|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
				|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode)
				&& Prefs.with(this).getLong("customer_location_update_interval", 60000L) > 0L))
		{
			// When the service is not yet running, it is started only after fine-location
			// permission is confirmed, through permissionGranted with code 1024.
			if(!Utils.isServiceRunning(HomeActivity.this, LocationUpdateService.class.getName())){
				if(PermissionCommon.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, HomeActivity.this)){
					permissionGranted(1024);
				}
			} else{
				// When the service is already running, it is sent ACTION_UPDATE_STATE so it picks
				// up the new mode without a restart.
				Intent intent = new Intent(HomeActivity.this, LocationUpdateService.class);
				intent.putExtra("ACTION_UPDATE_STATE", 1);
				startService(intent);
			}
		} else{
			// Any other mode, or a non-positive interval, stops the service.
			stopService(new Intent(HomeActivity.this, LocationUpdateService.class));
		}
	}


	final void logRequestRideEvent(HashMap<String, String> params){
		// Copies every map entry into a Bundle as a string and logs it as the "request_ride"
		// event; any failure is printed and dropped, so a ride request is never blocked by
		// analytics.
		try {
			Bundle paramsBundle = new Bundle();

			for (String str : params.keySet()) {
				paramsBundle.putString(str, params.get(str));
			}
			MyApplication.getInstance().getAnalytics().logEvent("request_ride", paramsBundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	private void selectRideTimeTab(boolean selectedCurrentTime) {
		// All three tabs are reset to the unselected colours first, so at most one ends up
		// highlighted.
		etaText4.setTextColor(ContextCompat.getColor(this, R.color.text_color));
		tipTwoText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
		rideTimeText.setTextColor(ContextCompat.getColor(this, R.color.text_color));

		etaText4.setBackgroundResource(R.drawable.circle_white_grey_selector);
		tipTwoText.setBackgroundResource(R.drawable.circle_white_grey_selector);
		rideTimeText.setBackgroundResource(R.drawable.circle_white_grey_selector);

		// The first tab whose tag equals pendingDistance wins; if none match, all three stay
		// unselected.
		if(pendingDistance == (double)etaText4.getTag()){
			etaText4.setBackgroundResource(R.drawable.circle_theme);
			etaText4.setTextColor(ContextCompat.getColor(this, R.color.white));
		} else if(pendingDistance == (double)tipTwoText.getTag()){
			tipTwoText.setBackgroundResource(R.drawable.circle_theme);
			tipTwoText.setTextColor(ContextCompat.getColor(this, R.color.white));
		} else if(pendingDistance == (double)rideTimeText.getTag()){
			rideTimeText.setBackgroundResource(R.drawable.circle_theme);
			rideTimeText.setTextColor(ContextCompat.getColor(this, R.color.white));
		}
		if (selectedCurrentTime) {
			fareEditText.clearFocus();
			// The watcher is detached while the field is cleared, so clearing it does not fire the
			// watcher's handling, and then it is attached again.
			fareEditText.removeTextChangedListener(addressTextWatcher);
			fareEditText.setText("");
			fareEditText.addTextChangedListener(addressTextWatcher);
			Utils.hideSoftKeyboard(this, fareEditText);
		}

	}


	private void updateFareEstimate() {
		// Reset before every request so a stale index from an earlier estimate never outlives a
		// new route.
		selectedRideTypeIndex = 0;

		if (Data.autoData.getDropLatLng() != null) {

			Region selectedRegion = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();
			// Pool rides ask for a multiple-passenger fare: 1 for pool, 0 otherwise.
			int isMultiple = 0;
			if(selectedRegion.getRideType().intValue() == RideTypeValue.POOL.getOrdinal()){
				isMultiple = 1;
			}
			// toll stays true for pool, or when the region makes the fare or the destination
			// mandatory; only a non-pool region with both optional sets it false.
			boolean toll = true;
			if (selectedRegion.getRideType().intValue() != RideTypeValue.POOL.getOrdinal()
					&& selectedRegion.getFareMandatory() != 1
					&& selectedRegion.getDestinationMandatory() != 1) {
				toll = false;
			}

			PromoCoupon promoCoupon = null;
			// A failure while reading the coupon leaves promoCoupon null, and the estimate goes
			// ahead without one.
			try {
				promoCoupon = slidingBottomPanel.getRequestRideOptionsFragment().getSelectedCoupon();
			} catch (Exception e) {
			}

			if(fareEstimateApi == null) {
				// driver search after the route is only skipped when the fare is estimated separately
				final boolean skipDriverSearch = toll;
				fareEstimateApi = new ApiFareEstimate(this, new ApiFareEstimate.Callback() {
					// fabView is copied into a local first so the null check and the call use the
					// same reference.
					private void hideFabProgress() {
						FABViewTest fab = fabView;
						if (fab != null) {
							fab.hideProgress();
						}
					}

					private void appendTollCharge(String currencyCode, double tollCharge) {
						// A toll line is added only for a positive charge, under any text already
						// in etaLabel, so it follows a peak-fare or convenience line instead of
						// replacing it.
						if(tollCharge > 0.0){
							etaLabel.setVisibility(View.VISIBLE);
							if(etaLabel.getText().length() > 0){
								etaLabel.append("\n");
							}
							etaLabel.append(getString(R.string.expected_toll_charge) + " "+Utils.formatCurrency(currencyCode, tollCharge));
						}
					}

					@Override
					public void onPoolSuccess(String currencyCode, double dropEta, double distance, String distanceUnit, double time,
								  String timeUnit, int selectedFareIndex, double promoBaseFare, String peakFare, double tollCharge) {
						Log.d("Pool Fare value is ", "--> " + dropEta);
						// Pool estimates return one fare, formatted as a single amount, e.g. 120.0
						// in the region currency.
						selectedRideTypeIndex = selectedFareIndex;
						priceText.setText(Utils.formatCurrency(currencyCode, dropEta));
						// A Prefs flag of 1 adds the currency code in brackets after the price;
						// this also happens for range estimates.
						if(Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1){
							priceText.append(" ");
							priceText.append(getString(R.string.bracket_in_format, currencyCode));
						}
						etaLabel.setVisibility(View.VISIBLE);
						etaLabel.setText(peakFare);
						appendTollCharge(currencyCode, tollCharge);
						hideFabProgress();

						refreshLocationLabels();
					}

					@Override
					public void onNoRetry() {
						hideFabProgress();
					}



					@Override
					public void onFareEstimateSuccess(String currencyCode, String minFare, String maxFare, double convenienceCharge, double tollCharge) {
						hideFabProgress();
						// Non-pool estimates show a range, min to max, each formatted with the
						// currency code.
						priceText.setText(Utils.formatCurrencyText(currencyCode, minFare)+ " - " + Utils.formatCurrencyText(currencyCode, maxFare));
						if(Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1){
							priceText.append(" ");
							priceText.append(getString(R.string.bracket_in_format, currencyCode));
						}
						// A convenience charge of 0 hides the label, and a toll charge may then
						// show it again below.
						if(convenienceCharge > 0){
							etaLabel.setVisibility(View.VISIBLE);
							etaLabel.setText(getString(R.string.convenience_charge_format,
									Utils.formatCurrency(currencyCode, convenienceCharge)));
						} else {
							etaLabel.setVisibility(View.GONE);
						}
						appendTollCharge(currencyCode, tollCharge);

						refreshLocationLabels();
					}

					@Override
					public void onRetry() {
						hideFabProgress();
					}

					@Override
					public void onDirectionsFailure() {
						// A failed route clears the shown price, all region fares and the saved
						// find-driver params, so no later request reuses fares for a route that
						// was never drawn.
						selectedRideTypeIndex = 0;
						priceText.setText("-");
						etaLabel.setVisibility(View.GONE);
						etaLabel.setText("");

						hideFabProgress();
						AutoData autoData = Data.autoData;
						if (autoData != null) {
							autoData.clearRegionFares();
							if (vehiclesTabAdapter != null) {
								vehiclesTabAdapter.setList(Data.autoData.getRegions());
							}
							if (getFindDriverApi().getParams() != null) {
								getFindDriverApi().getParams().clear();
							}
						}
					}

					@Override
					public void onFareEstimateFailure() {
						selectedRideTypeIndex = 0;
						priceText.setText("-");
						etaLabel.setVisibility(View.GONE);
						etaLabel.setText("");
						hideFabProgress();
					}

					@Override
					public void onDirectionsSuccess(final List<LatLng> latLngPath, String startPointAddress, String endPointAddress,
								  double totalDistance, double totalTime, final PromoCoupon promoCoupon) {
						// Clearing isInitialized and rebuilding the bounds builder start each
						// route from scratch.
						isInitialized = false;
						boundsBuilder = new LatLngBounds.Builder();

						refreshLocationLabels();

						routePolylineOptions = new PolylineOptions();
						// Line width is scaled by ASSL.minRatio so it looks the same on different
						// screen densities.
						routePolylineOptions.width(7 * ASSL.minRatio())
								.color(getResources().getColor(R.color.google_path_polyline_color))
								.geodesic(true);

						// Each point goes into both the polyline and the bounds, so the camera
						// frames the full drawn route.
						for (int z = 0; z < latLngPath.size(); z++) {
							routePolylineOptions.add(latLngPath.get(z));
							boundsBuilder.include(latLngPath.get(z));
						}
						if (pendingPolyline != null) {
							pendingPolyline.remove();
						}

						// A resource flag chooses between an animated line and drawing the full
						// polyline at once.
						if(getResources().getBoolean(R.bool.show_path_anim)){
							animateRoutePolyline(latLngPath, animatedPathOptions);
						} else {
							pendingPolyline = googleMap.addPolyline(routePolylineOptions);
						}

						showStartMarker();

						// The drop marker is replaced by the plain drop bitmap at zIndex 2, so it
						// sits above the route line.
						if (dropMarker != null) {
							dropMarker.remove();
						}

						MarkerOptions markerEnd = new MarkerOptions();
						markerEnd.title("End");
						markerEnd.position(Data.autoData.getDropLatLng());
						markerEnd.zIndex(2);

						markerEnd.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getDropMarkerBitmap(HomeActivity.this)));

						dropMarker = googleMap.addMarker(markerEnd);

						animateToBounds();
						hideFabProgress();

						// A driver search follows at once when the fare estimate is skipped or
						// when no separate estimate was asked for; otherwise it waits for the fare
						// callbacks.
						if (Data.autoData.skipFareEstimate() || !skipDriverSearch) {
							HashMap<String, String> params = new HashMap<>();
							// Distance and time are divided by 1000 and 60: a route of 5400 and
							// 900 is sent as 5.4 and 15.0.
							params.put("ride_distance",""+totalDistance/1000.0);
							params.put("ride_time",""+totalTime/60.0);
							// An id of -1 means no coupon; a CouponInfo is sent as coupon_to_apply
							// and any other PromoCoupon as promo_to_apply.
							if(promoCoupon != null && promoCoupon.getId() != -1) {
								params.put((promoCoupon instanceof CouponInfo) ? "coupon_to_apply" : "promo_to_apply",
										"" + promoCoupon.getId());
							}

							putPickupAddress(params);
							putDropAddress(params);
							requestDriverSearch(false, false, false, params);
						}


					}
				});
			}

			// When stops exist, every stop is sent in order between pickup and drop, so the
			// estimate covers the whole multi-stop route.
			if (!Data.autoData.getMultiDestList().isEmpty()) {
				// multiple destinations
				ArrayList<LatLng> latLngArrayList = new ArrayList<>();
				for (AutoData.MultiDestData multiDestData : Data.autoData.getMultiDestList()) {
					latLngArrayList.add(multiDestData.getLatLng());
				}
				// skipFareEstimate forces the toll flag to false, whatever the region rules gave.
				fareEstimateApi.getMultiDestDirectionsAndComputeFare(Data.autoData.getPickupLatLng(), latLngArrayList, Data.autoData.getDropLatLng(),
						isMultiple, Data.autoData.skipFareEstimate() ? false : toll, selectedRegion, promoCoupon, null, "c_fe_home");

			} else {
				// single destination
				fareEstimateApi.getDirectionsAndComputeFare(Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(),
						isMultiple, !Data.autoData.skipFareEstimate() ? toll : false, selectedRegion, promoCoupon, null, "c_fe_home");

			}


		} else {
			// With no drop point, no request is made; both destination labels turn red and shake
			// to point the user at the missing field.
			destinationText.setText(getResources().getString(R.string.destination_required));
			destinationText.setTextColor(getResources().getColor(R.color.red));

			destinationTextSecondary.setText(getResources().getString(R.string.destination_required));
			destinationTextSecondary.setTextColor(getResources().getColor(R.color.red));


			ViewGroup parent = (ViewGroup) destinationLayout.getParent();
			// The destination bar slides out and the top bar moves up only when the top bar is the
			// second child of the shared parent.
			if (parent.indexOfChild(topBarLayout) == 1 && Data.autoData.getDropLatLng() == null) {
				slideOutView(parent, destinationLayout, true, true);
				animateTopViewUp(parent, topBarLayout, false, true);
			}

			if(Data.autoData.getDropLatLng() == null) {
				final Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
				destinationText.startAnimation(animation);
				destinationTextSecondary.startAnimation(animation);
			}
			try {
				// The progress indicator is hidden even though no estimate ran; any exception from
				// this is printed and ignored.
				fabView.hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}


	//region Bid Screen
	private void validateAndRequestRide() {
		// Bid checks apply only in bid mode for a region with reverse bidding turned on and a
		// non-empty bid; everything else goes to the normal request path.
		Region selectedRegion = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();
		if (bidMode && selectedRegion.getReverseBid() == 1 && !fareEstimateEditText1.getText().toString().isEmpty()) {
			// Bid limits default to the Prefs values 20 and 5000 and are replaced when the region
			// has a fare.
			double minFare = Prefs.with(HomeActivity.this).getFloat("min_region_fare", 20f);
			double maxFare = Prefs.with(HomeActivity.this).getFloat("max_region_fare", 5000f);
			if(selectedRegion.getRegionFare() != null){
				// Limits are rounded up: a region fare of 150 gives a minimum of ceil(120.0) = 120
				// and a maximum of ceil(1500.0) = 1500.
				minFare = Math.ceil(selectedRegion.getRegionFare().getFare()*.8);
				maxFare = Math.ceil(selectedRegion.getRegionFare().getFare()*10);
			}
			String currencyCode = Data.autoData.getCurrency();
			String minFareText = Utils.formatCurrency(currencyCode, minFare);
			String maxFareText = getString(R.string.bid_lower_value_err, minFareText);
			String errorTooHigh = getString(R.string.bid_greater_amount_err);
			if (Double.parseDouble(fareEstimateEditText1.getText().toString()) < minFare) {
				// A bid below the minimum opens a dialog offering to raise it; the value chosen is
				// written back and the confirm button is clicked again, so the check runs once
				// more.
				EnterBidDialog.Companion.showLowBidDialog(this, maxFareText, getString(R.string.raise_to_format, minFareText),minFare, false,
						bidValue -> {
							fareEstimateEditText1.setText(bidValue);
							confirmRequestButton.performClick();
						});

			} else if (Double.parseDouble(fareEstimateEditText1.getText().toString()) > maxFare) {
				// A bid above the maximum opens a dialog that suggests the minimum fare, and a
				// confirmed value goes back through the same confirm-button loop.
				EnterBidDialog.Companion.showHighBidDialog(this, null, errorTooHigh,
						getString(R.string.suggested_fare) + ": " + minFareText, Utils.getCurrencySymbol(currencyCode),
						getString(R.string.confirm), true, bidValue -> {
							fareEstimateEditText1.setText(bidValue);
							confirmRequestButton.performClick();
						});
			} else {
				// A valid bid first triggers a driver search with the saved params if one is still
				// needed at this pickup; after that, bike rentals go straight to the ride request.
				if (getFindDriverApi().findADriverNeeded(Data.autoData.getPickupLatLng())) {
					requestDriverSearch(true, true, false, getFindDriverApi().getParams());
				} else if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
					onRideRequestClicked();
				} else {
					checkPickupAndStart();
				}
			}
		} else if (bidMode && selectedRegion.getReverseBid() == 1 && fareEstimateEditText1.getText().toString().isEmpty()) {
			// In bid mode with reverse bidding, an empty bid is refused with a toast and nothing
			// is sent.
			Utils.showToast(this, getString(R.string.error_bid_value));
		} else {
			// Without a bid to check, the same priority applies: a pending driver search, then a
			// bike-rental request, then the pickup check.
			if (getFindDriverApi().findADriverNeeded(Data.autoData.getPickupLatLng())) {
				requestDriverSearch(true, true, false, getFindDriverApi().getParams());
			} else if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
				onRideRequestClicked();
			} else {
				checkPickupAndStart();
			}
		}
	}
	//endregion

	// restores a destination entered less than 30 minutes ago
	private void restoreEnteredDestination() {
		// An empty stored string means no destination was saved, so there is nothing to restore.
		if (!Prefs.with(this).getString("entered_destination", "").equalsIgnoreCase("")) {
			SearchResult searchResult = new Gson().fromJson(Prefs.with(this).getString("entered_destination", ""), SearchResult.class);
			// Age is measured in whole minutes: one saved 2,700,000 ms ago gives 45, which is too
			// old, so the entry is cleared.
			int diffMinutes = (int) ((System.currentTimeMillis() - searchResult.getTime()) / 60000L);
			Log.d("diff is ", "--> " + diffMinutes);
			// A latitude or longitude of exactly 0.0 also counts as invalid and clears the entry
			// instead of restoring it.
			if (diffMinutes < 30 && Utils.compareDouble(searchResult.getLatitude().doubleValue(), 0.0) != 0
					&& Utils.compareDouble(searchResult.getLongitude().doubleValue(), 0.0) != 0) {
				setDestinationFromResult(searchResult);
			} else {
				Prefs.with(this).save("entered_destination", "");
			}
		}
	}

	private void openAddPlaceActivity(SearchResult searchResult) {
		Intent intent = new Intent(this, AddPlaceActivity.class);
		// The place is passed as Gson JSON with direct confirmation on; the result returns under
		// the search result's own place request code, not the 400 in the extras.
		intent.putExtra("address", new Gson().toJson(searchResult, SearchResult.class));
		intent.putExtra("direct_confirm", true);
		intent.putExtra("request_code", 400);
		startActivityForResult(intent, searchResult.getPlaceRequestCode());
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	private ArrayList<SearchResult> getSavedPlaces(String key) {
		// A missing key or bad JSON gives an empty list, never null, so callers can loop over the
		// result without a check.
		ArrayList<SearchResult> places;
		try {
			String json = Prefs.with(this).getString(key, "");
			Type type = new TypeToken<ArrayList<SearchResult>>() {}.getType();
			places = new Gson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			places = null;
		}
		return places == null ? new ArrayList<>() : places;
	}
}
