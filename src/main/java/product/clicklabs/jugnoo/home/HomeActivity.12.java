/*
 * Drives the passenger's home screen for ride booking, tracking and post-ride flow. It builds
 * pickup and destination map markers, confirms a ride request against the device location, and
 * polls for driver info on a timer. It turns an accepted-driver JSON payload into shared ride
 * state and a new screen mode. Most state lives in the static Data.autoData object and the static
 * passengerScreenMode. Mode changes always reach onScreenModeChanged on the UI thread, even when
 * they start on timer or network threads.
 */
package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.catride.customer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Implements many adapter, dialog and fragment callback interfaces, so those components call back
 * into this activity rather than holding their own ride logic.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	/**
	 * Static, so it is shared across instances. showRideConfirmationDialog may set it to null or
	 * build it from the pickup point, and handleAcceptedDriverInfo falls back to it when the
	 * payload has no pickup coordinates.
	 */
	public static Location lastKnownLocation;
	public static UserMode userMode;
	/**
	 * Static current screen mode. It is set by handleAcceptedDriverInfo and resetScreenToInitial
	 * and then passed to onScreenModeChanged.
	 */
	public static PassengerScreenMode passengerScreenMode;

	RelativeLayout bottomContainer;
	private ImageView bannerImage;
	RelativeLayout topBarLayout;
	LinearLayout surgeContainerLayout;
	private ApiCampaignAvailRequest campaignAvailRequest;
	TextView pickupTextView;
	private ImageView markerImageView;
	private Target bannerTarget;
	TextView dropTextView;
	RelativeLayout searchLayout;
	private TextView etaLabelTextView;
	private ImageView ivAd;
	private String cachedCouponCode;
	TextView secondaryAddressText;
	private TextView pickupLabelTextView;
	private TextView dropLabelTextView;
	TextView etaTextView;
	TextView destinationText;
	TextView dropLabel;
	Button actionButton;
	TextView promoLabel;
	RelativeLayout searchLayout2;
	private Button immediateCancelBtn;
	RelativeLayout bottomSheetLayout2;
	TextView fareEstimateText;
	private DriverTipInteractor driverTipInteractor;
	TextView fareEstimateText2;
	TextView fareText2;
	public ASSL screenScaler;
	Dialog loadingDialog;
	private Target campaignTarget;
	RelativeLayout destinationLayout;
	private TextView bidValueTextView;
	/**
	 * Public flag for other classes; the code shown never reads or writes it.
	 */
	public boolean isRideRequestPending;
	public boolean isFreeRoamDisabled;
	RelativeLayout fareEstimateLayout;
	Timer fareTimer;
	LinearLayout etaLayout;
	/**
	 * Cleared when the user presses Cancel in the ride confirmation dialog.
	 */
	public boolean cancelPending;
	TimerTask pathFetchTask;
	TextView fareDetailThree;
	TextView carNumberTextView;
	ImageView backImageView;
	ImageView destinationEditImg;
	public SlidingBottomPanelV4 bottomPanel;
	Timer pollingTimer;
	TimerTask countdownTimerTask;
	TextView etaText3;
	ImageView locationIconView;
	private ImageView ivAdClose;
	private LatLngBounds.Builder boundsBuilder;
	/**
	 * Despite the name, startRideStatusPolling uses this as the refresh period in milliseconds:
	 * the tracking duration when tracking mode is 1, otherwise 180000.
	 */
	long lastUpdateTime;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	TopBar topBar;
	TextView etaText4;
	LinearLayout searchLayout3;
	RelativeLayout footerLayout;
	RelativeLayout mainLayout2;
	private LinearLayout bidLayout;
	ImageView myLocationImageView;
	private TextView distanceText;
	private ImageView ivFabRewards;
	private boolean isPending;
	public GoogleMap googleMap;
	public MapStateListener mapStateListener;
	private TextView titleText;
	RelativeLayout overlayLayout;
	ScrollView scrollView;
	LinearLayout bottomLayout5;
	ImageView animationView;
	private float defaultZoom = 2.0F;
	private float minZoom = 0.0F;
	Integer etaMinutes;
	private float bearingOffset;
	private ApiFindADriver findDriverApi;
	/**
	 * Start of the current refresh window; the polling task advances it by lastUpdateTime each
	 * time it triggers a refresh.
	 */
	long lastFetchTime;
	long lastUpdateTime2;
	long lastFetchTime2;
	/**
	 * How often the timer task checks the clock: 5000 ms in tracking mode 1, otherwise 20000 ms.
	 */
	long pollIntervalMs;
	/**
	 * Checked by the polling task, which skips refreshing while this is true;
	 * startRideStatusPolling resets it to false.
	 */
	boolean isLoadingFlag;
	private ApiFareEstimate fareEstimateApi;
	private CallbackPaymentOptionSelector paymentOptionSelector;

	/**
	 * One entry per destination, built by getMultiDestinationsJson with a 1-based index and then
	 * serialized to JSON.
	 */
	public class MultiDestResponse {

		public MultiDestResponse(String latitude, String longitude,
								 String address, int index) {
		}
	}

	/**
	 * Called from the polling timer thread, so it posts to the UI thread. Nothing is refreshed
	 * while the initial-mode flag is set or free roam is disabled. Any exception is printed and
	 * swallowed so the timer keeps running.
	 */
	@Override
	public void refreshDriverInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isInitialModeFlagSet()) {
						if (!isFreeRoamDisabled) {
							refreshFareEstimate(getFindDriverApi().getParams());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}



	/**
	 * Returns the 10 characters after "no=" when that marker is present at index 1 or later and 10
	 * characters follow it; otherwise returns text unchanged. Example: "tel:no=9876543210" has
	 * "no=" at index 4, and 4 + 13 = 17 equals the length, so it returns "9876543210". A marker at
	 * index 0 fails the > 0 test and the whole text comes back.
	 */
	public String extractPhoneNumber(String text) {
		return text.indexOf("no=") > 0 && text.indexOf("no=") + 13 <= text.length() ? text.substring(text.indexOf("no=") + 3, text.indexOf("no=") + 13) : text;
	}


	/**
	 * Any ride-state change re-runs validation and the ride request; the away argument is ignored.
	 */
	@Override
	public void onRideStateChanged(boolean away) {
		validateAndRequestRide();
	}


	/**
	 * A null service type is ignored. With no drivers nearby, it navigates back and shows a
	 * message without storing anything. Otherwise the service type is always stored, but pickup,
	 * package, region and the request start only happen for rental or outstation types that list
	 * supported ride types.
	 */
	@Override
	public void handleRentalOutstationRequest(ServiceType selectedServiceType, Region selectedRegion,
											  product.clicklabs.jugnoo.retrofit.model.Package selectedPackage, SearchResult pickup, SearchResult drop, String instruction) {
		if (selectedServiceType != null) {
			int driverCount = countAvailableDrivers();
			if (driverCount == 0) {
				handleBackNavigation();
				showMessage(getResources().getString(R.string.no_driver_nearby_try_again));
			} else {
				Data.autoData.setServiceTypeSelected(selectedServiceType);
				if (selectedServiceType.getSupportedRideTypes() != null && selectedServiceType.isRentalOrOutstation()) {
					Data.autoData.setPickupSearchResult(pickup);
					Log.e("pickuplogging", "callRentalOutstationRequestRide" + Data.autoData.getPickupLatLng());

					Data.autoData.setSelectedPackage(selectedPackage);
					bottomPanel.getRequestRideOptionsFragment().setRegionSelected(selectedRegion);
					startRideRequest(selectedRegion);
					handleBackNavigation();
				}
			}
		}
	}

	/**
	 * Builds the pickup marker at z-index 2. When saved is true it picks between a plain pickup
	 * icon and a save-this-place icon. When false it draws an ETA bubble from the selected region,
	 * so that branch expects getRegionSelected() to be non-null.
	 */
	public MarkerOptions createPickupMarkerOptions(LatLng latLng, boolean saved) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("pickup location");
		markerOptions.snippet("");
		markerOptions.position(latLng);
		markerOptions.zIndex(2);
		if (saved) {
			// Plain icon when any of these holds: the region is bike rental, the user chose to
			// skip saving, the save dialog should not show, or the pickup already matches a saved
			// place. Otherwise the icon invites saving the location.
			if((Data.autoData.getRegionSelected() != null && Data.autoData.getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal())
					|| Prefs.with(this).getBoolean("skip_save_pickup_location", false)
					|| !shouldShowSaveLocationDialog() || HomeUtil.findSavedPlace(this, Data.autoData.getPickupLatLng(), false) != null) {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getPickupMarker(HomeActivity.this)));
			} else {
				markerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(CustomMapMarkerCreator.getSavePickupMarker(this,true)));
			}
		} else {
			// With a drop point set, the combined pickup-drop ETA marker uses the larger
			// text_size_24 dimension; otherwise the pickup-only ETA marker uses
			// marker_eta_text_size.
			if (Data.autoData.getDropLatLng() != null) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(CustomMapMarkerCreator.getPickupDropEtaMarker(this,
								Data.autoData.getRegionSelected().getEta(), getResources().getDimensionPixelSize(R.dimen.text_size_24))));
			} else {
				markerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(CustomMapMarkerCreator.getPickupEtaMarker(this,
								Data.autoData.getRegionSelected().getEta(), getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
			}

		}
		return markerOptions;
	}


	/**
	 * Hides the keyboard for three text views, then switches to P_INITIAL 300 ms later on the
	 * activity handler instead of at once. Exceptions are printed and swallowed.
	 */
	public void resetScreenToInitial() {
		try {
			Utils.hideSoftKeyboard(this, pickupTextView);

			Utils.hideSoftKeyboard(this, carNumberTextView);
			Utils.hideSoftKeyboard(this, secondaryAddressText);
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					onScreenModeChanged(passengerScreenMode);
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Destination marker labelled "D" plus count, so count "2" gives a marker reading "D2". It
	 * sits at z-index 2 and uses screenScaler for sizing.
	 */
	public MarkerOptions createEndLocationMarkerOptions(LatLng latLng, String count) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("End Location");
		markerOptions.snippet("");
		markerOptions.position(latLng);
		markerOptions.zIndex(2);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDestinationMarker(this, screenScaler, "D" + count)));
		return markerOptions;
	}


	/**
	 * Stops any running poll first, so only one timer is ever active. It also resets both
	 * skip-save preferences so the save-location prompts can appear again.
	 */
	public void startRideStatusPolling() {
		stopPolling();
		Prefs.with(this).saveBoolean("skip_save_pickup_location", false);
		Prefs.with(this).saveBoolean("skip_save_drop_location", false);
		try {
			refreshLocationLabels();
			// Example with tracking mode 0: the period is 180000 ms and the timer ticks every
			// 20000 ms. The tick at time 0 sees a negative difference and does nothing. The first
			// refresh happens on the first tick past 180 s, and after it lastFetchTime moves
			// forward 180 s for the next window.
			lastUpdateTime = Data.autoData.getTrackingMode() == 1 ? Data.autoData.getTrackingDuration() : 180000L;
			lastFetchTime = System.currentTimeMillis();
			lastUpdateTime2 = lastFetchTime + lastUpdateTime;
			lastFetchTime2 = -10L;
			pollIntervalMs = Data.autoData.getTrackingMode() == 1 ? 5000L : 20000L;
			isLoadingFlag = false;
			pollingTimer = new Timer();
			countdownTimerTask = new TimerTask() {
				@Override
				public void run() {
					long currTime = System.currentTimeMillis();
					if (currTime - (lastUpdateTime + lastFetchTime) > 0 && !isLoadingFlag) {
						lastFetchTime += lastUpdateTime;
						refreshDriverInfo();
					}
				}
			};
			// The first run is immediate (delay 0), but as traced above it cannot trigger a
			// refresh until a full period has passed. refreshDriverInfo then hops to the UI
			// thread.
			pollingTimer.scheduleAtFixedRate(countdownTimerTask, 0, pollIntervalMs);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Acts only in passenger mode when rideId matches the current engagement id, ignoring case.
	 * Ride state is cleared off the UI thread first; then the UI thread dismisses both loading
	 * dialogs and any tip dialog and opens the ride summary. A null rideId throws and is caught.
	 */
	@Override
	public void onPromoReceived(String rideId, Promo promo) {
		try {
			if (userMode == UserMode.PASSENGER && rideId.equalsIgnoreCase(Data.autoData.getEngagementId())) {
				clearRideState();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogPopup.dismissLoadingDialog();
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						getRideSummary(HomeActivity.this,rideId,promo);
						if (driverTipInteractor != null) {
							driverTipInteractor.dismiss();
						}
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the ETA to 1 minute before validating and requesting the ride again.
	 */
	@Override
	public void onDriverUnavailable() {
		etaMinutes = 1;
		validateAndRequestRide();
	}

	/**
	 * Builds a non-cancelable dimmed two-button dialog, then shows it only when the location check
	 * finds a problem. Otherwise it retries the ride request directly and the dialog is never
	 * shown.
	 */
	void showRideConfirmationDialog(final Activity activity){
		try {
			Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			dialog.setContentView(R.layout.dialog_custom_two_buttons);

			RelativeLayout linearLayoutMain = (RelativeLayout) dialog.findViewById(R.id.rv);
			// Scales the dialog layout with ASSL against a 1134 by 720 reference size.
			new ASSL(activity, linearLayoutMain, 1134, 720, Boolean.TRUE);

			dialog.getWindow().getAttributes().dimAmount =  0.6f;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.regular(activity), Typeface.BOLD);
			TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
			textMessage.setTypeface(Fonts.regular(activity));

			textHead.setVisibility(View.VISIBLE);
			textHead.setText(R.string.confirm_ride_request);

			Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.regular(activity), Typeface.BOLD);
			Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
			btnCancel.setTypeface(Fonts.regular(activity));

			btnOk.setText(getString(R.string.ok));
			btnCancel.setText(getString(R.string.cancel));

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK dismisses the dialog only when retryRideRequest returns true, so a failed
					// retry leaves it open for another try.
					if(retryRideRequest()){
						dialog.dismiss();
					}
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					cancelPending = false;
				}
			});


			// The no-op listener on rl1 consumes taps there, while taps on rv, set just below,
			// dismiss the dialog.
			dialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			dialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});


			// A pickup exactly equal to either fixed coordinate pair, compared with
			// Utils.compareDouble, clears lastKnownLocation and only shows a waiting toast; no
			// dialog is shown.
			if ((Utils.compareDouble(Data.autoData.getPickupLatLng().latitude, 30.75) == 0 && Utils.compareDouble(Data.autoData.getPickupLatLng().longitude, 76.78) == 0) || (Utils.compareDouble(Data.autoData.getPickupLatLng().latitude, 22.971723) == 0 && Utils.compareDouble(Data.autoData.getPickupLatLng().longitude, 78.754263) == 0)) {
				lastKnownLocation = null;
				Utils.showToast(activity, getResources().getString(R.string.waiting_for_location));
				return;
			} else if (lastKnownLocation == null) {
				lastKnownLocation = new Location(LocationManager.GPS_PROVIDER);
				lastKnownLocation.setLatitude(Data.autoData.getPickupLatLng().latitude);
				lastKnownLocation.setLongitude(Data.autoData.getPickupLatLng().longitude);
				lastKnownLocation.setAccuracy(100);
				lastKnownLocation.setTime(System.currentTimeMillis());
				textMessage.setText(getString(R.string.we_could_not_detect_your_location));
				dialog.show();
				return;
			} else {
				boolean cacheLocation = false;
				// If getExtras() returns null the exception is swallowed and cacheLocation stays
				// false, so the location is treated as fresh.
				try {
					if (lastKnownLocation != null) {
						cacheLocation = lastKnownLocation.getExtras().getBoolean("cached");
					}
				} catch (Exception e) {

				}

				if (cacheLocation) {
					textMessage.setText(getString(R.string.location_accuracy_is_low));
					dialog.show();
					// Asks for confirmation when the pickup is more than 50 by MapUtils.distance
					// from the device location and no pickup distance is recorded. If either
					// condition fails, the request is retried without a dialog.
					return;
				} else if (MapUtils.distance(Data.autoData.getPickupLatLng(),
						new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())) > 50 && Data.autoData.getPickupDistance() == 0) {
					textMessage.setText(getString(R.string.the_pickup_location_you_have_set_is_different));
					dialog.show();
					return;
				} else {
					retryRideRequest();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Stops polling, then copies the payload into Data.autoData and picks a screen mode from flag.
	 * Required keys read with getString or getDouble throw when absent. That aborts the method
	 * after earlier fields such as the session id are already stored, and the screen mode never
	 * changes.
	 */
	public void handleAcceptedDriverInfo(JSONObject jsonObject, int flag) {
		try {
			stopPolling();
			ArrayList<String> myBidsList = new ArrayList<>();
			Data.autoData.setSessionId(jsonObject.getString("session_id"));
			resetRideEstimate(true);

			Data.autoData.setEngagementId(jsonObject.getString("engagement_id"));

			Data.autoData.setDriverId(jsonObject.getString("driver_id"));
			String userName = jsonObject.getString("user_name");
			String phoneNo = jsonObject.getString("phone_no");
			String userImage = jsonObject.getString("user_image");
			String carImage = jsonObject.getString("driver_car_image");
			String vehicleImage = jsonObject.optString("vehicle_image");
			double driverLatitude = jsonObject.getDouble("current_location_latitude");
			double driverLongitude = jsonObject.getDouble("current_location_longitude");
			int driverChatEnabled = jsonObject.optInt("chat_enabled", 0);
			double userLatitude = 0;
			double userLongitude = 0;
			// Pickup coordinates come from the payload first, then the last known device location,
			// and last the current map camera target.
			if (jsonObject.has("pickup_latitude")) {
				userLatitude = jsonObject.getDouble("pickup_latitude");
				userLongitude = jsonObject.getDouble("pickup_longitude");
			} else if (lastKnownLocation != null) {
				userLatitude = lastKnownLocation.getLatitude();
				userLongitude = lastKnownLocation.getLongitude();
			} else {
				userLatitude = googleMap.getCameraPosition().target.latitude;
				userLongitude = googleMap.getCameraPosition().target.longitude;
			}
			String carNumber = "";
			if (jsonObject.has("driver_car_no")) carNumber = jsonObject.getString("driver_car_no");

			// Joins whichever of color, brand and model are present, each but the last followed by
			// a space. For example, color "Red" and model "M1" with no brand give "Red M1".
			String vehicleBrand = (jsonObject.has("vehicle_color") ? jsonObject.optString("vehicle_color") + " " : "")
					+ (jsonObject.has("vehicle_brand") ? jsonObject.optString("vehicle_brand") + " " : "") +
					(jsonObject.has("vehicle_model") ? jsonObject.optString("vehicle_model") : "");

			int freeRide = 0;
			if (jsonObject.has("free_ride")) freeRide = jsonObject.getInt("free_ride");

			// Defaults to "5" when the payload has no eta.
			String eta = "5";
			if (jsonObject.has("eta")) eta = jsonObject.getString("eta");

			String rating = jsonObject.getString("rating");
			String promoName = JSONParser.getPromoName(this, jsonObject);
			LatLng pickupLatLng = new LatLng(userLatitude, userLongitude);
			Log.e("pickuplogging", "fetchAcceptedDriverInfoAndChangeState" + pickupLatLng);

			// Falls back to the address looked up for the pickup point when
			// pickup_location_address is missing.
			String address = jsonObject.optString("pickup_location_address", Data.autoData.getAddressForLatLng(pickupLatLng));
			Data.autoData.setPickupSearchResult(new SearchResult(address, address, "", userLatitude, userLongitude));
			JSONParser.parseRideFareData(jsonObject);

			double fareFactor = 1;

			if (jsonObject.has("fare_factor")) {
				fareFactor = jsonObject.getDouble("fare_factor");
			}
			Data.autoData.setFareFactor(fareFactor);

			double fixedFare = 0;
			String date = "";
			int cancelCharges = 0;
			double bearing = 0;
			// fare_details is read first, so if it is missing the null access throws. That skips
			// the threshold time, cancellation charge and bearing reads too, and all four values
			// keep their defaults.
			try {
				JSONObject fareDetailsObj = jsonObject.optJSONObject("fare_details");
				fixedFare = fareDetailsObj.optDouble("fare_fixed", 0);
				date = jsonObject.optString("cancel_ride_threshold_time", "");
				cancelCharges = jsonObject.optInt("cancellation_charge", 0);
				bearing = jsonObject.optDouble("bearing", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			int preferredPaymentMode = jsonObject.optInt("preferred_payment_mode", PaymentOption.CASH.getOrdinal());


			final int isPooled = jsonObject.optInt("is_pooled", 0);
			Schedule schedule = JSONParser.parseSchedule(jsonObject);

			int vehicleType = jsonObject.optInt("vehicle_type", 1);
			int operatorId = jsonObject.optInt("operator_id", 0);
			String iconSet = jsonObject.optString("icon_set", VehicleIconSet.ORANGE_AUTO.getName());
			String currency = jsonObject.optString("currency");
			Double tipAmount = jsonObject.optDouble("tip_amount");
			String markerIcon = jsonObject.optString("marker_icon");
			Prefs.with(this).saveString("emergency_no", jsonObject.optString("emergency_no", getString(R.string.police_number)));
			int isCorporateRide = jsonObject.optInt("is_corporate_ride", 0);
			String cardId = jsonObject.optString("card_id", "0");
			int rideType = jsonObject.optInt("ride_type", RideTypeValue.NORMAL.getOrdinal());
			int gpsLockStatus = jsonObject.optInt("gps_lock_status", GpsLockStatus.UNLOCK.getOrdinal());
			int fareMandatory = jsonObject.optInt("fare_mandatory", 0);
			double tipProvidedBeforeRequest = jsonObject.optDouble("tip_provided_before_ride_request", 0);
			String driverIdentifier = jsonObject.optString("driver_identifier", "");


			// Builds the assigned driver from everything parsed above; myBidsList is always empty
			// here.
			Data.autoData.setAssignedDriverInfo(new DriverInfo(this, Data.autoData.getDriverId(), driverLatitude, driverLongitude,
					userName, userImage, carImage, phoneNo, rating, carNumber, freeRide, promoName, eta, fixedFare,
					preferredPaymentMode, schedule, vehicleType, iconSet, date, cancelCharges, isPooled, "", myBidsList, bearing, driverChatEnabled,
					operatorId, currency, markerIcon, tipAmount, isCorporateRide, cardId, rideType, gpsLockStatus, fareMandatory, tipProvidedBeforeRequest, driverIdentifier,vehicleImage, vehicleBrand));

			JSONParser.FuguChannelData channelData = new JSONParser.FuguChannelData();
			JSONParser.parseFuguChannelDetails(jsonObject, channelData);
			Data.autoData.setFuguChannelId(channelData.getFuguChannelId());
			Data.autoData.setFuguChannelName(channelData.getFuguChannelName());
			Data.autoData.setFuguTags(channelData.getFuguTags());

			// Parses the engagement id as an int. A non-numeric id throws and is caught by the
			// outer catch, so the screen-mode update below is skipped.
			MyApplication.getInstance().getLiveTracker().updateDriverLocation(Integer.parseInt(Data.autoData.getEngagementId()), new LatLng(driverLatitude, driverLongitude));

			// Flags other than accepted, started or arrived leave passengerScreenMode unchanged,
			// but it is still re-applied below. Only the started case also refreshes the home
			// screen.
			if (ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == flag) {
				passengerScreenMode = PassengerScreenMode.P_REQUEST_FINAL;
			} else if (ApiResponseFlags.RIDE_STARTED.getOrdinal() == flag) {
				refreshHome();
				passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
			} else if (ApiResponseFlags.RIDE_ARRIVED.getOrdinal() == flag) {
				passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
			}
			// Bike rental rides always go to P_IN_RIDE, overriding the mode chosen from the flag.
			if(rideType==RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onScreenModeChanged(passengerScreenMode);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Numbers the destinations from 1 using pre-increment, converts coordinates with
	 * String.valueOf, and serializes the list with Gson. An empty destination list gives "[]".
	 */
	public String getMultiDestinationsJson() {
		MultiDestResponse multiDestResponse;
		ArrayList<MultiDestResponse> multiDestArrayList = new ArrayList<>();
		int i = 0;

		for (AutoData.MultiDestData multiDestData : Data.autoData.getMultiDestList()) {
			multiDestResponse = new MultiDestResponse(String.valueOf(multiDestData.getLatLng().latitude),
					String.valueOf(multiDestData.getLatLng().longitude),
					multiDestData.getAddress(), ++i);
			multiDestArrayList.add(multiDestResponse);
		}
		Gson gson = new Gson();
		return gson.toJson(multiDestArrayList);

	}

}
