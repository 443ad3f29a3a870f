/*
 * Drives the passenger home screen around a Google map. When the map is ready it styles the map,
 * places the camera using intent extras or the global Data location, and wires marker taps and
 * camera-state callbacks; these redraw saved-place markers by zoom band and re-run location
 * handling when the map settles. The static userMode, passengerScreenMode and appInterruptHandler
 * are shared across the process and given defaults here before the mode-specific UI is applied.
 * Several UI steps are posted on the activity handler with a 500 ms delay, so they run after the
 * synchronous setup has finished. onNewIntent turns a custom action payload into a deep link,
 * onPause refreshes and saves ride state, and onDestroy releases receivers, helpers and the
 * location database.
 */
package product.clicklabs.jugnoo.home;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.mimevo.analytics.GAUtils;
import com.mimevo.datastructure.FuguCustomActionModel;
import com.mimevo.home.FreshActivity;

import io.branch.referral.Branch;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.DeleteCacheIntentService;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomInfoWindow;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.FacebookLoginHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Adapters, dialogs and fragments call back into this single activity instance through the many
 * listener interfaces it implements.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback,
		ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
		RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
		CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
        DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener,
		SafetyInfoDialog.Callback {


	/**
	 * Static, so the value outlives any one instance of the activity; onMapReady sets it to
	 * PASSENGER only while it is still null.
	 */
	public static UserMode userMode;
	/**
	 * Static screen state that picks the branch taken by camera placement, pickup address fill and
	 * marker taps; onMapReady defaults it to P_INITIAL when null.
	 */
	public static PassengerScreenMode passengerScreenMode;
	/**
	 * Static reference to a handler; onDestroy sets it to null.
	 */
	public static AppInterruptHandler appInterruptHandler;
	/**
	 * When set, the next onMapSettled uses getCurrentLatLng() instead of the camera target, then
	 * clears the flag.
	 */
	boolean hasPendingDrop;
	Marker pickupMarker;
	RelativeLayout destinationLayout;
	TextView bottomText;
	Marker dropMarker;
	private Button requestButton;
	private TextView titleRateCard;
	Button rideButton;
	private boolean cameraMoving;
	Button actionButton;
	Button cancelRideButton;
	Button confirmButton;
	TextView titleText;
	Button secondaryButton;
	PushDialog pushDialog;
	private Button actionButton2;
	RelativeLayout assigningNormalLayout;
	/**
	 * Set in onMapReady when an intent-supplied location replaced the stored global location.
	 */
	private boolean needsPickupRefresh;
	TextView etaText;
	public ASSL screenScaler;
	private TextView bidTimerTextView;
	Button callDriverButton2;
	private View overlayView2;
	Timer refreshTimer;
	private Button cancelButton3;
	RelativeLayout addedTipLayout;
	LinearLayout contentLayout;
	RelativeLayout bottomLayout3;
	private LatLng lastPickupLatLng;
	public SlidingBottomPanelV4 bottomPanel;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	TextView etaText4;
    private SearchLocationDB searchLocationDb;
	TopBar topBar;
	private PokestopHelper pokestopHelper;
	FABViewTest fabView;
	public GoogleMap googleMap;
	TouchableMapFragment mapFragment;
	public MapStateListener mapStateListener;
	private LinearLayout locationsLayout;
	ImageView animationView;
	/**
	 * Cleared whenever the map becomes unsettled.
	 */
	boolean cameraLocked;
	private float defaultZoom = 2f;
	private float minZoom = 0f;
	/**
	 * Passed to handleLocationChange; set when an intent location is applied or once the camera
	 * starts moving.
	 */
	boolean isInitialized;
	/**
	 * A driver-marker tap opens the driver info dialog only when this equals 1.
	 */
	private int driverInfoState;
	/**
	 * Despite its name, holds the last camera zoom seen, so saved-marker redraws happen only when
	 * the zoom changes.
	 */
	private float lastBearing;
	public Gson gson;
    private Runnable hideProgressRunnable;
	/**
	 * While true, settling the map skips location handling unless a drop is pending.
	 */
	boolean bidMode;
	Integer etaMinutes;
	View.OnClickListener clickListener;
	private boolean animatingDriver;
	Runnable mapInitRunnable;
	boolean addressPending;
	private Runnable backPressResetRunnable;
	private Runnable fallbackRunnable;
    private BroadcastReceiver broadcastReceiver;
	private HomeUtil homeUtil;
	/**
	 * Records which saved-marker style is drawn, so markers are redrawn only when the zoom crosses
	 * into another band.
	 */
	private HomeUtil.SavedAddressState savedAddressState;
	private Runnable delayedRunnable;


	@Override
	public void onDestroy() {
		// All cleanup shares one try, so an exception in any step skips the steps after it;
		// super.onDestroy runs in its own try below and is always reached.
		try {
			// Drops the pending hide-progress callback so it cannot run after the activity is
			// gone.
			getHandler().removeCallbacks(hideProgressRunnable);
            startService(new Intent(HomeActivity.this, DeleteCacheIntentService.class));
            GCMIntentService.clearNotifications(HomeActivity.this);
            ASSL.release(drawerLayout);
			removePendingRunnable();
            // Clears the static field so it no longer refers to this instance.
            appInterruptHandler = null;
            FacebookLoginHelper.release();
			LocalBroadcastManager.getInstance(HomeActivity.this).unregisterReceiver(broadcastReceiver);
           System.gc();
            searchLocationDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Called once the map fragment's map is available; the map setup below depends on it, and the
     * screen-mode setup after it follows either way.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;

		if (googleMap != null) {
			googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(HomeActivity.this, com.catride.customer.R.raw.map_style_json));
			// Zoom gestures and controls are disabled, so the zoom changes only through camera
			// moves made in code.
			googleMap.getUiSettings().setZoomGesturesEnabled(false);
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			enableMyLocation();
			googleMap.getUiSettings().setTiltGesturesEnabled(false);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// The traffic layer turns on only when the preference is exactly 1; the default of 0
			// leaves it off.
			if(Prefs.with(this).getInt("customer_google_traffic_enabled", 0) == 1){
				googleMap.setTrafficEnabled(true);
			}

			try {

				// Both extras must be present. The intent point replaces Data.latitude/longitude
				// only when MapUtils.distance puts it more than 200.0 from the stored point; a
				// distance of 150 keeps the stored point.
				if(getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")){
					double lat = getIntent().getDoubleExtra("latitude", Data.latitude);
					double lng = getIntent().getDoubleExtra("longitude", Data.longitude);
					LatLng target = new LatLng(lat, lng);
					LatLng defLatLng = new LatLng(Data.latitude, Data.longitude);
					if (MapUtils.distance(defLatLng, target) > 200.0) {
						Data.latitude = lat;
						Data.longitude = lng;
						Log.e("pickuplogging", "onMapReady" + Data.autoData.getPickupLatLng());
						isInitialized = true;
						needsPickupRefresh = true;
					}
				}

				LatLng currentLatLng;
				// Falls back to the default location at zoom 5 in initial mode when the
				// default-location flag is set, or whenever both coordinates compare equal to 0
				// (lat 0, lng 0 takes this branch); this branch also shows the service-unavailable
				// state.
				if ((passengerScreenMode == PassengerScreenMode.P_INITIAL && Data.useDefaultLocation)
						|| (Utils.compareDouble(Data.latitude, 0d) == 0 && Utils.compareDouble(Data.longitude, 0d) == 0)) {
					currentLatLng = Data.getDefaultLatLng();
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							currentLatLng, 5.0f));
					showServiceNotAvailable();
					Data.autoData.setLastRefreshLatLng(currentLatLng);
				} else {
					// With a real location the camera uses zoom 16, and the last refresh point is
					// set only if none exists, so an earlier one is kept.
					currentLatLng = new LatLng(Data.latitude, Data.longitude);
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							currentLatLng, 16.0f));
					if(Data.autoData.getLastRefreshLatLng() == null){
                        Data.autoData.setLastRefreshLatLng(currentLatLng);
                    }
				}
                Log.e("getAddressAsync", "onMapReady");
				// The pickup address is filled into the active text view only on the initial
				// screen.
				if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
					fillAddressFromLocation(currentLatLng, getActiveTextView(),
							null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

            // Shows info windows and save-location prompts for tapped markers
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {

					if (marker.getTitle().equalsIgnoreCase("pickup location")) {
						CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, "Your Pickup Location", "");
						googleMap.setInfoWindowAdapter(customInfoWindow);
						// The save-pickup prompt appears only in ride or driver-arrived mode, for
						// non-bike-rental rides, when the user has not opted to skip it and no
						// saved address already matches the pickup.
						if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE ||
								passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) {
							if (Data.autoData.getRideDetails() != null && Data.autoData.getRideDetails().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()
									&& shouldShowSaveLocationDialog()) {
								if (!Prefs.with(HomeActivity.this).getBoolean("skip_save_pickup_location", false)
										&& HomeUtil.findSavedAddress(HomeActivity.this, Data.autoData.getPickupLatLng(), false) == null) {
									showSaveLocationDialog(true);
									// The marker is removed and the camera is centred on the
									// pickup after the dialog opens.
									pickupMarker.remove();
									googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()));
								}
							}
						}

						return true;
					} else if (marker.getTitle().equalsIgnoreCase("customer_current_location")) {
						CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, marker.getSnippet(), "");
						googleMap.setInfoWindowAdapter(customInfoWindow);
						return true;
					} else if (marker.getTitle().equalsIgnoreCase("start ride location")) {
						CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, "Start Location", "");
						googleMap.setInfoWindowAdapter(customInfoWindow);
						return true;
					} else if (marker.getTitle().equalsIgnoreCase("driver position")) {
						CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, "Driver Location", "");
						googleMap.setInfoWindowAdapter(customInfoWindow);
						return true;
					} else if (marker.getTitle().equalsIgnoreCase("driver shown to customer")) {
						// driver info
						if (1 == driverInfoState) {

							// The snippet is wrapped in a DriverInfo and looked up with indexOf,
							// so matching depends on DriverInfo equality. If no match is found,
							// get(-1) throws, the catch swallows it, and no dialog appears.
							String length = marker.getSnippet();
							try {
								// Get driver details

								final DriverInfo driverInfo = Data.autoData
										.getDriverInfos().get(Data.autoData.getDriverInfos().indexOf(new DriverInfo(length)));

								DialogPopup.showTwoButtonAlert(HomeActivity.this, "Driver Info", ""
										+ driverInfo.toString(), "Call", "Cancel", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// ACTION_VIEW with a tel: URI opens the dialer with the
										// number filled in rather than placing the call.
										Intent callIntent = new Intent(
												Intent.ACTION_VIEW);
										callIntent.setData(Uri
												.parse("tel:"
														+ driverInfo.phoneNumber));
										startActivity(callIntent);
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}, true, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return true;
					}  else if (marker.getTitle().equalsIgnoreCase("End Location")) {

						// Same rules as the pickup prompt, but the drop prompt is also offered in
						// P_REQUEST_FINAL.
						if ((passengerScreenMode == PassengerScreenMode.P_IN_RIDE ||
								passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED ||
								passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL) && Data.autoData.getRideDetails() !=
								null && Data.autoData.getRideDetails().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()
								&& shouldShowSaveLocationDialog()) {
							if (!Prefs.with(HomeActivity.this).getBoolean("skip_save_drop_location", false)
									&& HomeUtil.findSavedAddress(HomeActivity.this, Data.autoData.getDropLatLng(), false) == null) {
								showSaveLocationDialog(false);
								dropMarker.remove();
								googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getDropLatLng()));
							}
						}

						return true;
					} else if (TextUtils.isEmpty(marker.getTitle()) && "recent".equalsIgnoreCase(marker.getTitle())) {

					}

                    return true;
                }
            });

			// userMoved and gestureStarted are per-gesture flags; onMapSettled resets both after
			// every settle.
			mapStateListener = new MapStateListener(googleMap, mapFragment, this) {

				boolean userMoved;



				boolean gestureStarted;

				@Override
				public void onMapReleased() {

				}

				@Override
				public void onCameraPositionChanged(CameraPosition cameraPosition) {
					Log.d("camera position is", "--> "+cameraPosition.zoom);
					// Zoom 18 with plain markers drawn redraws them with text. Zoom 14 redraws
					// plain markers, and zoom 8 clears both marker sets. A zoom of exactly 17, or
					// from 10 up to 12, leaves whatever is drawn.
					if (lastBearing != cameraPosition.zoom) {
						if(savedAddressState != HomeUtil.SavedAddressState.MARKER_WITH_TEXT && cameraPosition.zoom > 17f){
							homeUtil.drawSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, true, passengerScreenMode);
							savedAddressState = HomeUtil.SavedAddressState.MARKER_WITH_TEXT;
							homeUtil.drawSavedPlaceMarkers(HomeActivity.this, screenScaler, googleMap, passengerScreenMode);
						} else if (savedAddressState != HomeUtil.SavedAddressState.MARKER && cameraPosition.zoom < 17f && cameraPosition.zoom > 12f) {
							homeUtil.drawSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, false, passengerScreenMode);
							savedAddressState = HomeUtil.SavedAddressState.MARKER;
							homeUtil.drawSavedPlaceMarkers(HomeActivity.this, screenScaler, googleMap, passengerScreenMode);
						} else if (cameraPosition.zoom < 10f) {
							homeUtil.clearSavedAddressMarkers(googleMap);
							savedAddressState = HomeUtil.SavedAddressState.BLANK;
							homeUtil.clearSavedPlaceMarkers(googleMap);
						}

                    }
					lastBearing = cameraPosition.zoom;
                }

				@Override
				public void onMapTouched() {
					gestureStarted = true;
					// Any touch on the map reveals the confirm button.
					confirmButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onMapSettled() {
					FreshActivity.setShouldRefreshAddress(HomeActivity.this, false);
					boolean onMapSettled = false;
					try {
						updateRecenterButton();
						// Free roam defaults to allowed (1). Location handling runs when free roam
						// is allowed and bid mode is off, or whenever a drop is pending.
						if ((Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1
								&& !bidMode)
								|| hasPendingDrop) {
							Log.e("findADriverAndGeocode", "onMapSettled");

							LatLng refreshLatLng = hasPendingDrop ? getCurrentLatLng() : googleMap.getCameraPosition().target;
							// The result decides below whether pokestops are refreshed on the
							// initial screen.
							onMapSettled = handleLocationChange(refreshLatLng, isInitialized, userMoved, gestureStarted, false);
							hasPendingDrop = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// These resets happen even if location handling threw, so the next gesture
					// starts clean.
					cameraMoving = false;
					userMoved = false;
					gestureStarted = false;

					if (Data.userData != null && pokestopHelper != null
								&& (!(PassengerScreenMode.P_INITIAL == passengerScreenMode) || !onMapSettled)) {
						pokestopHelper.updatePokestops(googleMap.getCameraPosition().target, Data.userData.getPokestopConfig());
					}
				}

				@Override
				public void onMapUnsettled() {
					// Any camera movement counts as user movement and ends camera lock and driver
					// animation.
					userMoved = true;
					isInitialized = true;
					cameraLocked = false;
					animatingDriver = false;
				}

				@Override
				public void onCameraIdle() {

				}
			};

            rideButton.setOnClickListener(clickListener);

            cancelRideButton.setOnClickListener(clickListener);

            actionButton.setOnClickListener(clickListener);

            confirmButton.setOnClickListener(clickListener);

            requestButton.setOnClickListener(clickListener);
            cancelButton3.setOnClickListener(clickListener);
			// The helper is bound to this map instance, so it is created only inside the non-null
			// map branch.
			pokestopHelper = new PokestopHelper(this, googleMap, screenScaler);
        }
        try {
            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if (userMode == null) {
                userMode = UserMode.PASSENGER;
            }
            if(passengerScreenMode == null){
            	passengerScreenMode = PassengerScreenMode.P_INITIAL;
			}

            // Order matters: the map layout is shown and ride types are populated before
            // applyPassengerMode lays out the current mode.
            showMapLayout();

            populateRideTypes(true);

            applyPassengerMode();

            // After 500 ms, if no drop is set and no ride data is loaded, a simulated tap on the
            // destination layout opens destination entry.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(Data.autoData != null){
                        if(Data.autoData.getDropLatLng() == null && !isRideDataLoaded()){
                            destinationLayout.performClick();
                        }
                    }
                }
            }, 500);


            bidTimerTextView.setVisibility(View.GONE);


            showPushDialog();


			getUserAddressApi().fetch(false);


        } catch (Exception e) {

            e.printStackTrace();
        }

		try {
			// A set pending activity name is resolved as a class under the package name and
			// started with the hold animation. A name that fails to resolve throws, and the
			// failure is only logged.
			if (!"".equalsIgnoreCase(Data.pendingActivityName)) {

				Class<?> myclass = Class.forName(getPackageName() + "." + Data.pendingActivityName);
				Intent intent = new Intent(HomeActivity.this, myclass);
				startActivity(intent);
				this.overridePendingTransition(com.catride.customer.R.anim.hold, com.catride.customer.R.anim.hold);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Failures here, including a null userData, are only logged.
			Branch.f0(HomeActivity.this)
					.U0(Data.userData.userIdentifier);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clears any unverified login data left from sign-in.
		Prefs.with(this).putString("login_unverified_data_type", "");
		Prefs.with(this).putString("login_unverified_data", "");
		try {
			// Restore runs only for an internal app switch whose restore flag is 1. When the
			// bundle extra is absent, the chained call throws and the catch skips restore.
			if (getIntent().getBundleExtra("app_switch_bundle")
					.getBoolean("internal_app_switch", false)) {
				if(Prefs.with(this).getInt("state_restore_needed", 0) == 1){
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
                                checkRideStatus(false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Cleared in finally, so a set flag triggers at most one restore attempt whatever
			// happened above.
			Prefs.with(this).putInt("state_restore_needed", 0);
		}

		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Menu and panel refreshes sit in separate try blocks, so a failure in one does
				// not block the other.
				try {
                    menuBar.refreshMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
				try {
                    bottomPanel.getPanelFragment().refresh();
                    updateOfferBanner(false);
                } catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 500);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Records an analytics event when the activity is reopened from a ride-accepted push.
		if (intent.hasExtra("event") && intent.getStringExtra("event").equalsIgnoreCase("ride_accepted")){
			GAUtils.trackEvent("Rides ", "Home ", "Ride Accepted Push Clicked ");
		}
		try {
			if (null != intent.getExtras() &&
					intent.getExtras().containsKey("FUGU_CUSTOM_ACTION_PAYLOAD")) {

				Log.i("Home Screen", "onNewIntent: Fugu Broadcast received");
				String customActionPayload = intent.getStringExtra("FUGU_CUSTOM_ACTION_PAYLOAD");
				// The payload is parsed with Gson. A null or -1 deep index means no deep link, so
				// nothing else changes.
				FuguCustomActionModel fuguCustomActionModel = gson.fromJson(customActionPayload, FuguCustomActionModel.class);
				if(fuguCustomActionModel.getDeepIndex() != null && fuguCustomActionModel.getDeepIndex() != -1) {
					Data.deepLinkIndex = fuguCustomActionModel.getDeepIndex();
					// Only the ride-history link also carries link data and is tagged with the
					// FEED product type.
					if (fuguCustomActionModel.getDeepIndex() == AppLinkIndex.RIDE_HISTORY.getOrdinal()) {
						Data.deepLinkData = fuguCustomActionModel.getDeepLinkData();
						Data.deepLinkProductType = ProductType.FEED.getOrdinal();
					}
					// The global deep-link fields are set first because both handlers below act on
					// them, with the map centre passed as the location.
					MenuAdapter.handleDeepLink(this);
					DeepLinkAction.consumePendingDeepLink(this, getMapCenterLatLng());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		try {
			// Home refresh and driver bearing saving happen only in passenger mode; the push
			// dialog saves its video time in any mode, and super.onPause runs last.
			if (UserMode.PASSENGER == userMode) {
				refreshHomeScreen();
				saveDriverBearing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

    if(null != pushDialog) {
      pushDialog.saveVideoTime();
    }

		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
