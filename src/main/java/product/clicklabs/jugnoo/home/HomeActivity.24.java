/*
 * Runs the customer home screen for booking rides and for following a ride on a Google map. Screen
 * state lives in the static passengerScreenMode and in the global Data.autoData and Data.userData
 * holders, which every method here reads and writes. When a ride ends, getRideSummary fetches the
 * end-of-ride data, parses it into those holders and switches the screen to the ride-end mode. If
 * that fetch fails, showRetryDialog calls getRideSummary again until it succeeds. While a driver
 * is coming or has arrived, startDriverTracking streams or polls the driver's position, and
 * addDriverMarker and updateCurrentLocationMarker keep the map markers current.
 */
package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.catride.customer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mimevo.analytics.GAUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PendingCall;
import product.clicklabs.jugnoo.emergency.EmergencyActivity;
import product.clicklabs.jugnoo.emergency.EmergencyDialog;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The activity itself is the listener for many adapters, dialogs and fragments, so their callbacks
 * land on this instance and act on the fields below.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
	View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
	SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
	CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
	DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener , SafetyInfoDialog.Callback{

	/**
	 * Static, so it is shared by every instance and also read from the polling TimerTask thread.
	 * getRideSummary sets it to P_RIDE_END before calling switchPassengerScreen.
	 */
	public static PassengerScreenMode passengerScreenMode;
	/**
	 * Static flag that skipRatingByCustomer sets to true right before resetRideState(0).
	 */
	public static boolean isRideRequested;
	RelativeLayout headerLayout;
	TextView pickupTextView;
	Marker currentLocationMarker;
	TextView destinationText;
	TextView etaText4;
	ImageView iconImage;
	public ProgressWheel progressWheel;
	Button actionButton;
	LinearLayout bottomLayout;
	TextView titleText;
	Button confirmButton;
	TextView statusText;
	/**
	 * Created only in the polling branch of startDriverTracking, and scheduled there at a fixed
	 * rate.
	 */
	Timer refreshTimer;
	TimerTask locationTimerTask;
	RelativeLayout panelLayout;
	/**
	 * While this is true, updateCurrentLocationMarker skips the P_INITIAL branch, so the pickup
	 * marker is not redrawn from that condition.
	 */
	public boolean isRideRequestPending;
	/**
	 * When true, onPlaceSearchPre returns before it starts the pickup progress wheel.
	 */
	public boolean isFreeRoamDisabled;
	LinearLayout optionsLayout;
	TextView destinationTextSecondary;
	RelativeLayout footerLayout;
	TextView secondaryAddressText;
	ImageView backImage;
	public SlidingBottomPanelV4 bottomPanel;
	public ImageView dropAddNewImage;
	private AnimationDrawable searchAnimation;
	public ImageView centerPinView;
	ImageView menuImage;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	private SearchLocationDB searchLocationDb;
	FABViewTest fabViewTest;
	LinearLayout detailsLayout;
	RelativeLayout contentLayout;
	private Dialog alertDialog;
	RelativeLayout containerLayout;
	public GoogleMap googleMap;
	TouchableMapFragment mapFragment;
	private TextView infoText;
	private TextView labelText;
	private TextView messageText;
	private TextView subtitleText;
	RelativeLayout overlayLayout;
	private PaytmRechargeDialog paytmRechargeDialog;
	ImageView logoImage;
	boolean isAppInterrupted;
	LinearLayout summaryLayout;
	private Button cancelButton;
	boolean isInitialized;
	private float scaleFactor = 2.0F;
	boolean cameraLocked;
	/**
	 * Set to null by clearRoutePolylines2 just before redrawPolylines runs.
	 */
	public ArrayList<PolylineOptions> routePolylines2;
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	String cachedAddress;
	/**
	 * When true, updateCurrentLocationMarker redraws the pickup marker whatever the screen mode,
	 * and updateDestinationHint may pick a different secondary hint.
	 */
	boolean pickupAddressRemoved;
	Integer etaMinutes;
	private Integer selectedRegionId;
	String cachedMessage;
	/**
	 * Used only when stream tracking is enabled: connect is called with the driver request params
	 * and locationStreamCallback, and disconnect is called otherwise.
	 */
	private StreamClient streamClient;
	private StreamClient.LocationStreamCallback locationStreamCallback;
	long lastFetchTime;
	private ApiFareEstimate apiFareEstimate;
	private Runnable pendingRunnable;

	/**
	 * Sends the skip-rating request without waiting for the reply; both callbacks only log. The
	 * same params are also stored as a pending API call, then local feedback state is cleared and
	 * the ride state is reset. Any exception is printed and the rest of the steps are skipped.
	 */
	public void skipRatingByCustomer(final Activity activity, String engagementId2) {
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", Data.userData.accessToken);
			params.put("engagement_id", engagementId2);
			new HomeUtil().putDefaultParams(params);

			RestClient.getApiService().skipRatingByCustomer(params, new retrofit.Callback<SettleUserDebt>() {
				@Override
				public void success(SettleUserDebt feedbackCommonResponse, Response response) {
					Log.i("Home Screen", "skipRatingByCustomer response = " + response);
				}

				@Override
				public void failure(RetrofitError error) {
					Log.e("Home Screen", "skipRatingByCustomer error=" + error.toString());
				}
			});

			// Stored as soon as the request is enqueued, whatever the network callback later
			// reports.
			MyApplication.getInstance().getDatabase().insertPendingApiCall(activity,
					PendingCall.SKIP_RATING_BY_CUSTOMER.getPath(), params);

			// A separate try, so that a failure while clearing feedback reasons does not stop the
			// ride state from being reset below.
			try {
				Data.autoData.getFeedbackReasons().clear();
			} catch (Exception e) {
				e.printStackTrace();
			}

			isRideRequested =true;
			resetRideState(0);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the marker options and hands them to driverInfo.addMarker together with the ETA text,
	 * which creates the marker on googleMap. The anchor (0.5, 0.5) centres the icon on the
	 * position, so the bearing rotation turns it about its middle. zIndex 2 keeps it above the
	 * pickup marker, which uses zIndex 1. The snippet carries the driver id as a string.
	 */
	public Marker addDriverMarker(DriverInfo driverInfo, String eta) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("driver shown to customer");
		markerOptions.snippet("" + driverInfo.driverId);
		markerOptions.position(driverInfo.latLng);
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.zIndex(2.0f);
		markerOptions.rotation((float) driverInfo.getBearing());
		return driverInfo.addMarker(eta, this, googleMap, markerOptions);
	}
	/**
	 * Dropping the list and redrawing removes these routes from the map; any exception is only
	 * printed.
	 */
	public void clearRoutePolylines2() {
		try {
			this.routePolylines2 = null;
			redrawPolylines();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Both views are shown only when a drop location is set and the selected region's ride type is
	 * 1. In every other case both are hidden.
	 */
	public void updateRideButtonsVisibility() {
		if (Data.autoData.getDropLatLng() != null && bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == 1) {
			dropAddNewImage.setVisibility(View.VISIBLE);
			centerPinView.setVisibility(View.VISIBLE);
		} else {
			dropAddNewImage.setVisibility(View.GONE);
			centerPinView.setVisibility(View.GONE);
		}

	}
	/**
	 * Does nothing when redirectToSplashIfDataMissing returns true. When offline, it shows the
	 * retry dialog with connection_lost_desc. When online, it shows a loading dialog and requests
	 * the summary with show_ride_menu set to 0. Every failure path dismisses the loading dialog
	 * and ends in showRetryDialog.
	 */
	public void getRideSummary(final Activity activity, final String engagementId, final Promo promo) {
		if (!redirectToSplashIfDataMissing(activity)) {
			if (MyApplication.getInstance().isOnline()) {
				Log.d("HomeActivityRental", "GetRideSummmary online");
				DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));

				HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);
				params.put("engagement_id", engagementId);
				params.put("show_ride_menu", "0");
				new HomeUtil().putDefaultParams(params);

				RestClient.getApiService().getRideSummary(params, new retrofit.Callback<ShowPanelResponse>() {
					@Override
					public void success(final ShowPanelResponse showPanelResponse, final Response response) {
						// The raw body is read back into a string because the handling below
						// parses it as a JSONObject rather than using the typed showPanelResponse.
						String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
						Log.i("Home Screen", "getRideSummary response = " + responseStr);
						DialogPopup.dismissLoadingDialog();
						try {
							JSONObject jObj = new JSONObject(responseStr);
							// When the common error handler deals with the response, this callback
							// does nothing more and shows no retry dialog.
							if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
								int flag = jObj.getInt("flag");
								// Only the RIDE_ENDED flag moves on to the ride-end screen; any
								// other flag shows the retry dialog.
								if (ApiResponseFlags.RIDE_ENDED.getOrdinal() == flag) {
									try {
										// optInt falls back to the value already stored, so a
										// response without this key leaves the setting unchanged.
										int goodFeedBackViewType = jObj.optInt("ride_end_good_feedback_view_type", Data.autoData.getRideEndGoodFeedbackViewType());
										Data.autoData.setRideEndGoodFeedbackViewType(goodFeedBackViewType);
									} catch (Exception e) {
										e.printStackTrace();
									}

									JSONParser.parseRideEndResponse(activity, jObj);
									Data.userData.updateWalletBalance(jObj, false);
									MyApplication.getInstance().getWalletCore().parsePaymentModes(jObj);
									// The end-ride data is parsed with the ride type of the region
									// that is current now.
									Data.autoData.setEndRideData(JSONParser.parseEndRideData(jObj, engagementId, Data.autoData.getCurrentRegion().getRideType()));

									clearSessionCache();


									if (jObj.has("feedback_info")) {
										JSONParser.parseFeedbackReasons(jObj.getJSONArray("feedback_info"));
									}
									// The mode is set before switchPassengerScreen so that code
									// reading the static field during the switch sees P_RIDE_END.
									passengerScreenMode = PassengerScreenMode.P_RIDE_END;
									switchPassengerScreen(passengerScreenMode);

									Utils.hideSoftKeyboard(activity, pickupTextView);
									Utils.hideSoftKeyboard(activity, secondaryAddressText);
									Utils.hideSoftKeyboard(activity, etaText4);
									refreshHomeUi();
									// The scratch card is shown last, after the ride-end screen
									// and the home UI have been refreshed.
									showScratchCard(promo);
								} else {
									Log.d("HomeActivityRental", "GetRideSummmary Offline 1");
									showRetryDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again),promo);
								}
							}
						} catch (Exception exception) {
							// A JSON or parsing failure is handled like a lost connection and
							// offers a retry.
							exception.printStackTrace();
							Log.d("HomeActivityRental", "GetRideSummmary offline 2");
							showRetryDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again),promo);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.d("HomeActivityRental", "GetRideSummmary offline 3");
						Log.e("Home Screen", "getRideSummary error=" + error);
						DialogPopup.dismissLoadingDialog();
						showRetryDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again),promo);
					}
				});
			} else {
				showRetryDialog(activity, engagementId, activity.getString(R.string.connection_lost_desc),promo);
			}
		}
	}

	/**
	 * Does nothing while the emergency contacts list is null. The dialog is kept in alertDialog
	 * and opened with the stored emergency-mode pref, which defaults to 0.
	 */
	public void showEmergencyDialog(Activity activity) {
		if (Data.userData.getEmergencyContactsList() != null) {
			this.alertDialog = new EmergencyDialog(activity, Data.autoData.getEngagementId(), new EmergencyDialog.CallBack() {
				@Override
				public void onEnableEmergencyModeClick(View view) {
					// Opens EmergencyActivity in activate mode with the current engagement id and
					// the id of the assigned driver.
					Intent emergencyIntent = new Intent(HomeActivity.this, EmergencyActivity.class);
					emergencyIntent.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal());
					emergencyIntent.putExtra("engagement_id", Data.autoData.getEngagementId());
					emergencyIntent.putExtra("driver_id", Data.autoData.getAssignedDriverInfo().driverId);
					HomeActivity.this.startActivity(emergencyIntent);
					HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
					GAUtils.event("Rides ", "Help Popup ", "Enable Emergency Mode Clicked ");
				}


				@Override
				public void onCloseClick(View view) {
				}

				@Override
				public void onInAppSupportClick(View view) {
					// Support is chosen in order: chat when it is enabled, then the email screen
					// when its menu tag is on, otherwise SupportActivity. That last path needs a
					// numeric engagement id for Integer.parseInt.
					if (Data.isChatSupportEnabled()) {
						openSupportChat(true);
					} else {
						if (Data.isMenuTagEnabled(MenuInfoTags.EMAIL_SUPPORT)) {
							activity.startActivity(new Intent(activity, SupportMailActivity.class));
						} else {
							Intent supportIntent = new Intent(HomeActivity.this, SupportActivity.class);
							supportIntent.putExtra("engagement_id", Integer.parseInt(Data.autoData.getEngagementId()));
							HomeActivity.this.startActivity(supportIntent);
							HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);

						}
					}
					GAUtils.event("Rides ", "Help Popup ","In App Support Clicked ");
				}

				@Override
				public void onEmergencyModeDisabled(String emergencyStatusCode) {
					disableEmergency(emergencyStatusCode);
				}

				@Override
				public void onDismiss() {
				}

				@Override
				public void onSendRideStatusClick(View view) {
					// Same activity in send-ride-status mode; unlike the activate path, no driver
					// id is passed.
					Intent emergencyIntent = new Intent(HomeActivity.this, EmergencyActivity.class);
					emergencyIntent.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal());
					emergencyIntent.putExtra("engagement_id", Data.autoData.getEngagementId());
					HomeActivity.this.startActivity(emergencyIntent);
					HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
					GAUtils.event("Rides ", "Help Popup ", "Send Ride Status Clicked ");
				}
			}).show(Prefs.with(this).getInt("sp_emergency_mode_enabled", 0));
		}
	}

	@Override
	public void onPlaceSearchPre() {
		// The spinner starts only for a pickup search on the initial or search screen, and only
		// when free roam is not disabled. The log line below runs in every case.
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode) {
			if (isFreeRoamDisabled) {
				return;
			}
			if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.spin();
			}
		}

	     Log.e("onPlaceSearchPre", "=");
	}

	/**
	 * && binds tighter than ||, so this runs when (initial mode, no pending request, and free-roam
	 * pref 0) or when pickupAddressRemoved is true. The pref defaults to 1, so the first part
	 * needs that pref to be set to 0. Exceptions are swallowed.
	 */
	public void updateCurrentLocationMarker() {
		try {
			if (passengerScreenMode == PassengerScreenMode.P_INITIAL && !isRideRequestPending
					&& Prefs.with(this).getInt("customer_pickup_free_roam_allowed", 1) == 0 || pickupAddressRemoved) {
				LatLng pickupLatLng = Data.autoData.getPickupLatLng();
				// The icon shows the ETA of the region selected in the bottom panel.
				BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createPickupMarkerBitmap(this,
						bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getEta(),
						getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size)));
				// An existing marker is moved and given the new icon. A new one is created only
				// when shouldHideCurrentLocationMarker returns false.
				if (currentLocationMarker != null) {
					currentLocationMarker.setPosition(pickupLatLng);
					currentLocationMarker.setIcon(markerIcon);
				} else if (!shouldHideCurrentLocationMarker()) {
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.title("customer_current_location");
					markerOptions.snippet("");
					markerOptions.position(pickupLatLng);
					markerOptions.icon(markerIcon);
					// zIndex 1 keeps this marker below driver markers, which use 2.
					markerOptions.zIndex(1.0f);
					currentLocationMarker = googleMap.addMarker(markerOptions);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Changes the hints only while no drop location is set. A pool ride shows destination_required
	 * in both fields. Other rides show enter_destination, except in the secondary field, which
	 * shows text_where_to_go when the pickup address was removed and
	 * customer_remove_pickup_address_hit is 1.
	 */
	public void updateDestinationHint(int rideType) {
		if (rideType == RideTypeValue.POOL.getOrdinal()) {
			if (Data.autoData.getDropLatLng() == null) {
				destinationText.setText(getResources().getString(R.string.destination_required));
				destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
				destinationTextSecondary.setText(getResources().getString(R.string.destination_required));
				destinationTextSecondary.setTextColor(getResources().getColor(R.color.text_color_light));
			}
		} else if (Data.autoData.getDropLatLng() == null) {
			destinationText.setText(getResources().getString(R.string.enter_destination));
			destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
			// a different hint when the pickup address is not shown
			int hintRes = R.string.enter_destination;
			if (pickupAddressRemoved && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) {
				hintRes = R.string.text_where_to_go;
			}
			destinationTextSecondary.setText(getResources().getString(hintRes));
			destinationTextSecondary.setTextColor(getResources().getColor(R.color.text_color_light));
		}
	}

	/**
	 * The dialog's button calls getRideSummary again with the same engagement id and promo, so
	 * retries can repeat until one succeeds.
	 */
	public void showRetryDialog(final Activity activity, final String engagementId, final String message, final Promo promo){
		DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRideSummary(activity, engagementId, promo);
			}
		});

	}

	/**
	 * Looks the fragment up by its class-name tag; the result is null when it has not been added.
	 */
	public ScheduleRideFragment findScheduleRideFragment() {
		return (ScheduleRideFragment) getSupportFragmentManager().findFragmentByTag(ScheduleRideFragment.class.getName());
	}

	/**
	 * Earlier updates are stopped first, so repeated calls do not leave a second stream or timer
	 * running. The stream path is used unless driver_tracking_using_stream_enabled is 0. It
	 * connects only when online and in the request or arrived state. When offline in one of those
	 * states it disconnects and offers a tap-to-retry popup that calls this method again; online
	 * in any other state it just disconnects.
	 */
	public void startDriverTracking() {
		stopDriverLocationUpdates();
		if(Prefs.with(this).getInt("driver_tracking_using_stream_enabled", 1) == 1){
			if(MyApplication.getInstance().isOnline() && isRequestOrArrivedState()){
				streamClient.connect(buildDriverRequestParams(), locationStreamCallback);
			}else{
				streamClient.disconnect();
				if(isRequestOrArrivedState() && !MyApplication.getInstance().isOnline()) {
					DialogPopup.alertPopupWithButtonListener(HomeActivity.this,
							"",
							getString(R.string.no_internet_connection),
							getString(R.string.tap_to_retry),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									startDriverTracking();
								}},
							false);
				}
			}
		}else{
			// polls the assigned driver's location at a fixed rate
			refreshTimer = new Timer();
			// Runs on the Timer's background thread, so the blocking getDriverCurrentLocation call
			// does not run on the UI thread.
			locationTimerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						// The mode, network and data checks are repeated on every tick, because
						// the ride can move to another screen between ticks; when they fail, the
						// tick does nothing.
						if (MyApplication.getInstance().isOnline()
								&& (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
								|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)
								&& Data.userData != null && Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getPickupLatLng() != null) {
							final long startTs = System.currentTimeMillis();
							Response response = RestClient.getApiService().getDriverCurrentLocation(buildDriverRequestParams());
							String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
							consumeDriverLocationUpdates(responseStr);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// The interval pref is in milliseconds and defaults to 30000, with a first delay of
			// 5000. With the default, polls run at about 5 s, 35 s, 65 s and so on.
			int timing = Prefs.with(this).getInt("customer_fetch_driver_location_interval", 30000);
			refreshTimer.scheduleAtFixedRate(locationTimerTask, 5000, timing);
		}

	}

	/**
	 * Reads the confirmation message, falling back to sharing_your_ride_with, and a user_names
	 * array of objects with user_name. A missing array gives an empty list. The text is updated
	 * first, then both values are stored on the assigned driver info; if that is missing, the
	 * exception is caught after the text has changed.
	 */
	@Override
	public void onSharingUsersReceived(JSONObject jsonObject) {
		try {
			String sharedConfirmationString = jsonObject.optString("message",
					getResources().getString(R.string.sharing_your_ride_with));
			ArrayList<String> sharedUsersNames = new ArrayList<>();
			JSONArray jSharedUsersArray = jsonObject.optJSONArray("user_names");
			if (jSharedUsersArray != null) {
				for (int i = 0; i < jSharedUsersArray.length(); i++) {
					// optString gives an empty string when an entry has no user_name, so such an
					// entry is still added to the list.
					sharedUsersNames.add(jSharedUsersArray.getJSONObject(i).optString("user_name"));
				}
			}
			updateSharingText(sharedConfirmationString, sharedUsersNames);
			Data.autoData.getAssignedDriverInfo().setSharingMessage(sharedConfirmationString);
			Data.autoData.getAssignedDriverInfo().setSharedUserNames(sharedUsersNames);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
