/*
 * Home screen activity that drives ride booking on a map: it switches the selected region and
 * rebuilds the booking panel, shows or hides payment options, filters nearby drivers onto the map,
 * animates the assigned driver's marker and shows the fare and pay-online options when a ride
 * ends. Most methods read and write the shared Data.rideData and Data.userData objects and the
 * static userMode and passengerScreenMode, which decide which branches run. selectRegion takes a
 * snapshot of the old selection, switches regions, sets layout visibility, works out whether the
 * map must move and then refreshes the coupon. consumeDriverLocationUpdates parses streamed JSON
 * and sends marker animation to the UI thread.
 */
package product.clicklabs.jugnoo.home;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.catride.customer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

/**
 * Implements many adapter, dialog and map callback interfaces, so those components call back into
 * this activity rather than holding their own state.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
		OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
		RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
		CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback,
		BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	/**
	 * Hiding also empties searchEditText and closes the keyboard, so old text is gone when the
	 * card is shown again. Any other visibility only changes the card.
	 */
	@Override
	public void setAdditionalCommentsVisibility(int visibility) {
		if (visibility == View.GONE) {
			searchEditText.setText("");
			Utils.hideSoftKeyboard(HomeActivity.this);
		}
		findViewById(R.id.cvAdditionalComments).setVisibility(visibility);
	}


	/**
	 * Static, so it is shared by all instances. showNearbyDrivers draws drivers only when this is
	 * PASSENGER.
	 */
	public static UserMode userMode;

	/**
	 * Static screen state that decides branches in selectRegion, handleLocationSaved,
	 * consumeDriverLocationUpdates and showNearbyDrivers.
	 */
	public static PassengerScreenMode passengerScreenMode;

	public GoogleMap googleMap;
	public DrawerLayout drawerLayout;
	public MapStateListener mapStateListener;
	private SelectorBitmapLoader selectorBitmapLoader;
	/**
	 * Cleared together with driverMarkerOptions in clearMarkers. Each marker is also removed from
	 * the map there.
	 */
	private ArrayList<Marker> driverMarkers;
	private ArrayList<MarkerOptions> driverMarkerOptions;

	TextView pickupTextView;
	Marker pickupMarker;
	ImageView myLocationButton;
	TextView destinationText, destinationTextSecondary, secondaryAddressText;
	RelativeLayout mainLayout;
	RelativeLayout assigningNormalLayout;
	Button applyButton;
	ImageView markerIcon;
	TextView etaText;
	TextView fareText;
	private TextView etaText4;
	Marker driverMarker;
	Polyline routePolyline2;
	/**
	 * Both this and pendingPolyline are reset by removePolyline.
	 */
	private PolylineOptions routePolylineOptions;
	private Polyline pendingPolyline;
	private float defaultZoom = 2f;
	private Runnable pendingRunnable;
	private ApiFindADriver findDriverApi;
	private boolean dropSelected;
	public boolean isRideRequestPending;
	/**
	 * Switches selectRegion between the bid layout (amount or payment, bottom sheet) and the
	 * normal layout (bid button, destination row).
	 */
	boolean bidMode;
	/**
	 * Lets showNearbyDrivers centre the camera only the first time; later refreshes leave the
	 * camera where it is.
	 */
	boolean hasCenteredMap;
	LinearLayout bidLayout;
	LinearLayout paymentLayout;
	private TextView payOnlineText;
	private LinearLayout contentLayout;
	private CardView payCardView;
	private LinearLayout searchLayout3;
	public SlidingBottomPanelV4 bottomPanel;
	LinearLayout amountLayout;
	RelativeLayout bottomSheetLayout2;
	ImageView backImageView;
	RelativeLayout pickupLayout;
	RelativeLayout destinationLayout;
	ImageView dropAddNewImage;
	RelativeLayout footerLayout;
	EditText searchEditText;
	RelativeLayout notesLayout;
	TextView dropText;
	/**
	 * One-shot flag. When set, selectRegion skips the default-coupon refresh, and it is reset to
	 * false at the end of every selectRegion call.
	 */
	private boolean couponApplied;
	/**
	 * Set to the empty string by selectRegion whenever the region id changes.
	 */
	String lastCouponCode;
	TextView carNumberTextView;
	private TextView promoLabel;
	private TextView fareDetailTwo;
	private TextView rideTimeText;
	LinearLayout confirmOption2Layout;
	RelativeLayout ridePanelLayout;
	private TextView statusText2;
	TextView driverCountText2;
	private VehiclesTabAdapter vehiclesTabAdapter;
	private ApiCampaignAvailRequest campaignAvailRequest;

	TextView cashOptionText;

	LinearLayout bottomLayout5;
	RelativeLayout bottomPanelLayout;
	private LatLng lastPickupLatLng;
	/**
	 * Markers added by showNearbyDrivers for drivers that pass its filter.
	 */
	private ArrayList<Marker> driverMarkers2;
	private StreamClient.LocationStreamCallback locationStreamCallback;
	long lastUpdateTime2;
	Timer timer;
	TimerTask timerTask;


	/**
	 * Selects the region at the passed position and updates the ride request UI accordingly.
	 *
	 * @param position:               Position of the region to be selected.
	 * @param isMainTabSelected:      If true, the default coupon is only refreshed when the service id changed
	 * @param isPendingAssignedState: Passed on when refreshing the ride layout; also keeps the panel state unchanged
	 * @return True if the vehicle type, service id or region id changed, false otherwise.
	 */
	public boolean selectRegion(final int position, boolean isMainTabSelected,
								boolean isPendingAssignedState) {


		// These four values are read before setSelectedRegion replaces the selection. They are
		// later compared with the new region to decide on mapChanged, the coupon refresh and the
		// clearing of lastCouponCode.
		final int previousSelectedRegion = bottomPanel.getRideOptions()
				.getRegionSelected().getServiceId();

		int previousSelectedVehicle = bottomPanel.getRideOptions()
				.getRegionSelected().getVehicleType();

		int previousSelectedVehicle2 = bottomPanel.getRideOptions()
				.getRegionSelected().getRegionId();

		int oldSelectedProductId = bottomPanel.getRideOptions()
				.getRegionSelected().getRideType();


		// From here on, getRegionSelected returns the region at position.
		bottomPanel.getRideOptions().setSelectedRegion(position);

		final Region region = bottomPanel.getRideOptions().getRegionSelected();
		final int currentSelectedRegion = region.getServiceId();

		bottomPanel.getRideOptions().updateRegionViews();
		if (bidMode) {
			bidLayout.setVisibility(View.GONE);
			paymentLayout.setVisibility(View.VISIBLE);
			cashOptionText.setVisibility(View.GONE);

			// A value of 1 means the customer enters the fare, so the amount field is filled for
			// this region and the bottom panel is hidden.
			if (region.getCustomerFareEnabled() == 1) {
				updateAmountField(region);
				bottomPanelLayout.setVisibility(View.GONE);

				// Payment selection is hidden unless an enabled online mode is usable in this region
				boolean isOnlyCashAvailable = true;
				if (MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().size() > 0) {
					for (PaymentModeConfigData paymentModeConfigData : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
						// Example: CASH is enabled, plus one online mode that is enabled but
						// listed in the region's restricted modes. No entry passes all four
						// checks, so isOnlyCashAvailable stays true and the payment layout is
						// hidden. Option 0 never counts either.
						if (paymentModeConfigData.getPaymentOption() != PaymentOption.CASH.getOrdinal()
								&& paymentModeConfigData.getEnabled() == 1
								&& !region.getRestrictedPaymentModes().contains(paymentModeConfigData.getPaymentOption())
								&& paymentModeConfigData.getPaymentOption() != 0) {
							isOnlyCashAvailable = false;
						}
					}
				}
				if (isOnlyCashAvailable) {
					paymentLayout.setVisibility(View.GONE);
				}

			} else {
				amountLayout.setVisibility(View.GONE);
				bottomPanelLayout.setVisibility(View.VISIBLE);

				paymentLayout.setVisibility(View.VISIBLE);

				// The default payment option is applied only when the region has a payment options
				// list.
				if (region.getPaymentOptions() != null) {
					region.applyDefaultPaymentOption();
				}

			}
			updatePickupVisibility();
		} else {
			amountLayout.setVisibility(View.GONE);
			paymentLayout.setVisibility(View.VISIBLE);
			// The bid button is shown only when ride data does not mark bidding as hidden.
			// Otherwise it keeps its current visibility.
			if (!Data.rideData.isBidHidden()) {
				bidLayout.setVisibility(View.VISIBLE);
			}
			bottomPanelLayout.setVisibility(View.VISIBLE);
		}



		// Bike rentals need no destination, so the destination row, the bottom sheet and both drop
		// marks are hidden.
		if (region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			destinationLayout.setVisibility(View.GONE);
			bottomSheetLayout2.setVisibility(View.GONE);

			View iv2 = findViewById(R.id.iv2NewUIDropDashedLine);
			if (iv2 != null) {
				iv2.setVisibility(View.GONE);
			}

			View iv3 = findViewById(R.id.iv3NewUIDropMark);
			if (iv3 != null) {
				iv3.setVisibility(View.GONE);
			}
		} else {
			if (Data.rideData.getLayoutConfig().isCompact()) {
				ridePanelLayout.setVisibility(View.GONE);
			}
			if (bidMode) {
				bottomSheetLayout2.setVisibility(View.VISIBLE);
			} else {
				destinationLayout.setVisibility(View.VISIBLE);
			}


			View iv2 = findViewById(R.id.iv2NewUIDropDashedLine);
			if (iv2 != null) {
				// The drop mark layout uses mode 0 only when no drop address and location are set,
				// the customer_remove_pickup_address_hit preference is 1 and no drop has been
				// selected. Every other case uses mode 1.
				if (Data.rideData.getDropAddress() != null
						&& Data.rideData.getDropLatLng() != null) {

					updateDropMarkLayout(1);
				} else if (Prefs.with(HomeActivity.this).getInt("customer_remove_pickup_address_hit", 0) == 1
						&& !dropSelected) {
					updateDropMarkLayout(0);
				} else {
					updateDropMarkLayout(1);
				}

			}

			View iv3 = findViewById(R.id.iv3NewUIDropMark);
			if (iv3 != null) {
				iv3.setVisibility(View.VISIBLE);
			}

		}

		// The start marker is drawn only on the initial screen, while a request is pending or
		// bidding is on, and once a pickup location is known.
		if (passengerScreenMode == PassengerScreenMode.P_INITIAL
				&& (isRideRequestPending || bidMode) && (Data.rideData.getPickupLatLng()) != null) {
			showStartMarker();
		}

		boolean mapChanged;


		int newSelectedVehicle = region.getRegionId();
		int newOldSelectedVehicle = previousSelectedVehicle2;
		final ArrayList<Region> regions = Data.rideData.getRegions();
		// A change of region id makes any remembered coupon code invalid.
		if (newOldSelectedVehicle !=  newSelectedVehicle)
			lastCouponCode = "";

		if (isRideRequestPending || bidMode) {
			if (this.vehiclesTabAdapter != null) {
				this.vehiclesTabAdapter.setList(regions);
			}
		}

		// With a single region only the marker icon is refreshed, and mapChanged stays false even
		// if the ids differ. So this method returns false whenever there is one region.
		if (regions.size() == 1) {
			markerIcon.setImageDrawable(region.getVehicleIconSet().getRequestSelector(HomeActivity.this));
			mapChanged = false;
		} else if (region.getVehicleType() != previousSelectedVehicle
				|| !region.getServiceId().equals(previousSelectedRegion) || !region.getRegionId().equals(previousSelectedVehicle2)) {
			// When the previous region was a pool ride and a destination field still shows the
			// placeholder text, both fields are set to empty with the normal text colour before
			// the new layout is built.
			if (oldSelectedProductId == RideTypeValue.POOL.getOrdinal() &&
					(destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)) ||
							destinationTextSecondary.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)))) {
				destinationText.setText("");
				destinationText.setTextColor(getResources().getColor(R.color.text_color));
				destinationTextSecondary.setText("");
				destinationTextSecondary.setTextColor(getResources().getColor(R.color.text_color));
			}
			refreshRideLayout(isPendingAssignedState);
			mapChanged = true;


		} else {
			// Choosing the region that is already selected toggles the sliding panel between
			// collapsed and expanded. This happens only with no pending request, no
			// pending-assigned state and no bidding.
			if (!isRideRequestPending) {
				if (!isPendingAssignedState && !bidMode) {
					if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
						getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
					} else {
						getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					}
				}
			}
			mapChanged = false;
		}
		populateRideTypes(true);
		updateCustomerLocationMarker();
		updateFareEstimateButton();



		// The camera moves to the pickup location when one is known, and to the current location
		// otherwise.
		if (mapChanged) {
			moveCameraToLocation(Data.rideData.getPickupLatLng()  != null? Data.rideData.getPickupLatLng(): getCurrentLatLng2());
		}



		PromoCoupon coupon = bottomPanel.getRideOptions().getSelectedCoupon();

		// The coupon is refreshed only when no coupon was just applied, and either the main tab is
		// not selected or the service id changed. Example: main tab selected with the same service
		// id skips the block.
		if (!couponApplied && (!isMainTabSelected || currentSelectedRegion != previousSelectedRegion)) {
			if (coupon != null && coupon.getId() > 0 && coupon.isApplicable(getSelectedRideTypeId(), getRegionValue()) && isCouponUsable(coupon)) {
				// the selected coupon still applies
			} else {
				// A default coupon is chosen for the new ride type and region. The fare is
				// requested again only if its id differs from the coupon_to_apply parameter, or
				// from promo_to_apply when coupon_to_apply is empty. Example: coupon_to_apply "42"
				// and coupon id 42 send no request.
				PromoCoupon coupon2 = Data.userData.getDefaultCoupon(getSelectedRideTypeId(), getRegionValue(), this);
				if (coupon2 != null) {
					bottomPanel.getRideOptions().setSelectedCoupon(
							coupon2);
					String promoCode = "";
					if (getFindDriverApi().getParams() != null) {
						if (!((String) getFindDriverApi().getParams().getOrDefault("coupon_to_apply", "")).
								equalsIgnoreCase("")) {
							promoCode = (String) getFindDriverApi().getParams().get("coupon_to_apply");
						} else if (!((String) getFindDriverApi().getParams().getOrDefault("promo_to_apply", "")).
								equalsIgnoreCase("")) {

							promoCode = (String) getFindDriverApi().getParams().get("promo_to_apply");
						}
					}

					if (!String.valueOf(coupon2.getId()).equalsIgnoreCase(promoCode)) {
						requestRideFare();
					}

				} else {
					// An index of -1 clears the selected coupon when no default coupon applies.
					bottomPanel.getRideOptions().setSelectedCouponIndex(-1,
							false);
				}
				updateCouponVisibility();
			}

		}
		couponApplied = false;

		updateOfferBanner(false);

		bottomPanel.getRideOptions().refreshViews();

		if (region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			applyButton.setVisibility(View.GONE);
		} else {
			applyButton.setVisibility(View.GONE);
		}


		// Notes are hidden only when the region's showNotes is not 1 and the show_add_notes
		// resource is false.
		if (bottomPanel.getRideOptions().getRegionSelected().getShowNotes() != 1 && !getResources().getBoolean(R.bool.show_add_notes)) {
			notesLayout.setVisibility(View.GONE);
			findViewById(R.id.ivNotes).setVisibility(View.GONE);
		} else {
			notesLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);

		}
		return (mapChanged);

	}

	@Override
	public void onUiRefresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void clearSessionData() {
		MyApplication.getInstance().getSessionCache().clear();
	}

	/**
	 * The null check lets this be called again after the polyline is already gone. Clearing the
	 * options stops that route from being drawn again.
	 */
	public void removePolyline() {
		routePolylineOptions = null;
		if (this.pendingPolyline != null)
			this.pendingPolyline.remove();
		this.pendingPolyline = null;
	}

	/**
	 * Shows the amount due and returns the visibility chosen for the pay-online section, or GONE
	 * if any step throws.
	 */
	public int updateFareDisplay() {
		try {
			fareText.setText(Utils.formatAmount(Data.rideData.getEndRideData().getCurrency(),
					Data.rideData.getEndRideData().toPay));
			int text10 = View.GONE, text13 = View.GONE;


			// Because && binds tighter than ||, cash counts only together with the
			// show_pay_online_ride_end_if_cash resource, while RAZOR_PAY, MPESA and PAYFORT count
			// on their own. All of them need toPay above zero and getPayOnlineEnabled equal to 1.
			if (Data.rideData.getEndRideData().toPay > 0 &&
					(Data.rideData.getEndRideData().getPaymentOption() == PaymentOption.CASH.getOrdinal() &&
							getResources().getBoolean(R.bool.show_pay_online_ride_end_if_cash) ||
							Data.rideData.getEndRideData().getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal() ||
							Data.rideData.getEndRideData().getPaymentOption() == PaymentOption.MPESA.getOrdinal() || Data.rideData.getEndRideData().getPaymentOption() == PaymentOption.PAYFORT.getOrdinal())) {
				if (Data.rideData.getEndRideData().getPayOnlineEnabled() == 1)
					text10 = text13 = View.VISIBLE;

			}

			searchLayout3.setVisibility(text10);
			payCardView.setVisibility(text10);
			payOnlineText.setVisibility(text13);
			// UPI is offered for a cash ride that still has an amount due and a non-empty UPI
			// link. It shows the pay card even when the check above hid it. The 12dp start margin
			// is added only when searchLayout3 is visible.
			if (Prefs.with(this).getInt("pay_via_upi_enabled", 0) == 1 &&
					Data.rideData.getEndRideData().getPaymentOption() == PaymentOption.CASH.getOrdinal()
					&& Data.rideData.getEndRideData().toPay > 0 && !TextUtils.isEmpty(Data.rideData.getEndRideData().getUpiLink())) {
				payCardView.setVisibility(View.VISIBLE);
				payOnlineText.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
				layoutParams.setMarginStart(searchLayout3.getVisibility() == View.VISIBLE ? Utils.dpToPx(this, 12) : 0);
				contentLayout.setLayoutParams(layoutParams);
			} else {
				contentLayout.setVisibility(View.GONE);
			}
			// The returned value reflects only the first check; the UPI override has no effect on
			// it.
			return (text10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (View.GONE);
	}


	@Override
	public void refreshPanelState() {
		resetRideEstimate(true);
	}

	public void clearSessionCache() {
		MyApplication.getInstance().getSessionCache().clear();
	}

	/**
	 * Compact layouts use the secondary address text. Otherwise the car number is used once ride
	 * data is loaded, and the pickup text before that.
	 */
	public TextView getActiveTextView() {
		return (Data.rideData.getLayoutConfig().isCompact() ? secondaryAddressText :
				(isRideDataLoaded() ? carNumberTextView : pickupTextView));
	}

	public void closeCancellationScreen() {
		try {
			// The close is sent to the UI thread so this method can be called from any thread. It
			// does nothing when no cancellation screen instance exists.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (RideCancellationActivity.instance != null) {
							RideCancellationActivity.instance.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearMarkers() {
		try {

			driverMarkerOptions.clear();
			// Each marker is removed from the map before the list is cleared; clearing the list
			// alone would leave them drawn.
			for (Marker marker : driverMarkers) {
				marker.remove();
			}

			driverMarkers.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postRefresh() {
		// The refresh callback may arrive off the UI thread, so refreshHomeUi is sent to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshHomeUi();
			}
		});
	}

	@Override
	public void handleLocationSaved(boolean saved) {
		// The true branch deals with pickup: it stops the save-pickup prompt and re-adds the
		// pickup marker, whose second argument is true only while the driver has arrived or the
		// ride is in progress. The false branch stops the save-drop prompt and redraws the
		// destination marker.
		if (saved) {
			Prefs.with(this).save("skip_save_pickup_location", true);
			pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.rideData.getPickupLatLng(),
					(passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
							|| passengerScreenMode == PassengerScreenMode.P_IN_RIDE)));
		} else {
			Prefs.with(this).save("skip_save_drop_location", true);
			updateDestinationMarker();
		}
	}

	public void consumeDriverLocationUpdates(String result) {

		try {
			Log.d("Home Screen", "consumeDriverLocationUpdates result=" + result);
			// This status message is not JSON and is ignored before parsing.
			if (result.equalsIgnoreCase("streaming real time data")) {
				return;
			}

			JSONObject jsonObject = new JSONObject(result);
			// A missing flag is treated as a driver location update.
			int flag =
					jsonObject.optInt("flag",
							ApiResponseFlags.DRIVER_LOCATION.getOrdinal());

			if (ApiResponseFlags.DRIVER_LOCATION.getOrdinal() == flag) {
				Log.d("Home Screen", "consumeDriverLocationUpdates DRIVER_LOCATION");
				LatLng driverCurrentLatLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
				String eta = jsonObject.optString("eta", "5");

				// Only react when the driver moved more than 5 units from the last known position
				if (Data.rideData != null && Data.rideData.getAssignedDriverInfo() != null &&
						MapUtils.distance(Data.rideData.getAssignedDriverInfo().latLng, driverCurrentLatLng) > 5) {
					Log.d("Home Screen", "consumeDriverLocationUpdates driverCurrentLatLng");

					// The path is drawn from the new driver position before the stored location is
					// replaced, and the stored value becomes the reference for the next distance
					// check.
					DriverToPickupPath.Companion.showPath(HomeActivity.this, passengerScreenMode, googleMap,
							driverCurrentLatLng, Data.rideData.getPickupLatLng());

					Data.rideData.getAssignedDriverInfo().latLng = driverCurrentLatLng;
					Data.rideData.getAssignedDriverInfo().setEta(eta);

					// Integer.parseInt throws for a non-numeric engagement id. The outer catch
					// then ends the update after the stored driver location was already changed.
					MyApplication.getInstance().getDriverLocationStore().updateDriverLocation(Integer.parseInt(Data.rideData.getEngagementId()), driverCurrentLatLng);


					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The marker is animated only while the ride is requested or the
								// driver has arrived, and only when a driver marker exists.
								// Earlier animations are cleared first so two animations do not
								// move the same marker.
								if (Data.rideData != null && ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
										PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) &&
										driverMarker != null)) {
									Log.d("Home Screen", "consumeDriverLocationUpdates runOnUiThread");

									MarkerAnimation.clearAnimations();
									MarkerAnimation.animateMarker(Data.rideData.getEngagementId(),
											driverMarker, driverCurrentLatLng, new LatLngInterpolator.LinearFixed(),
											getMarkerAnimCallback(), false, getDriverMarkerAnimDuration()
									);
									updateRideStatusView(passengerScreenMode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNearbyDrivers(final LatLng latLng, Region region) {
		try {

			// Drivers are drawn only when there is no active ride id, the user is a passenger, the
			// screen is initial, search or assigning, and the map is ready.
			if ("".equalsIgnoreCase(Data.rideData.getActiveRideId())
					&& userMode == UserMode.PASSENGER
					&& (PassengerScreenMode.P_INITIAL == passengerScreenMode
					|| PassengerScreenMode.P_SEARCH == passengerScreenMode
					|| PassengerScreenMode.P_ASSIGNING == passengerScreenMode)
					&& googleMap != null) {

				updateDestinationMarker();


				clearDriverMarkers();

				int count = 0;
				for (int i = 0; i < Data.rideData.getDriverInfos().size(); i++) {
					DriverInfo driverInfo = (DriverInfo) Data.rideData.getDriverInfos().get(i);
					// A driver is shown when the vehicle type matches, the region id is among the
					// driver's regions, and the driver accepts both payment methods or has method
					// 0, or the pickup payment is cash. Example: a matching driver with another
					// payment method appears only for cash pickups.
					if (driverInfo.getVehicleType() == region.getVehicleType()
							&& driverInfo.getRegionIds().contains(region.getRegionId())
							&& (driverInfo.getPaymentMethod() == DriverInfo.PaymentMethod.BOTH.getOrdinal()
							|| driverInfo.getPaymentMethod() == 0
							|| Data.rideData.getPickupPaymentOption() == PaymentOption.CASH.getOrdinal())) {
						driverInfo.setVehicleName(region.getVehicleIconSet().getName());
						driverMarkers2.add(this.addDriverMarker((DriverInfo) Data.rideData.getDriverInfos().get(i), region.getImages().getMarkerIcon()));
						++count;
					}
				}

				if (!hasCenteredMap) {
					moveCameraToLocation(latLng);
					hasCenteredMap = true;
				}
				// With no matching drivers the count text shows "-"; otherwise it shows the
				// region's ETA.
				if (count == 0) {
					driverCountText2.setText("-");
				} else {
					driverCountText2.setText(region.getEta());
				}


			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancelRide() {
		try {
			// The cancellation screen is closed before the ride status is checked again.
			closeCancellationScreen();
			checkRideStatus(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void resetRideViews() {
		// Stops, multi-destination markers and ride buttons are refreshed only for rides with
		// multiple stops.
		if (Data.rideData.hasMultipleStops()) {
			updateStopsCount();
			refreshMultiDestMarkers();
			updateRideButtonsVisibility();
		}
	}

	@Override
	public void onPanelRefresh() {
		// A panel refresh clears the current ride state.
		clearRideState();
	}
}
