/*
 * Passenger home screen that runs the ride lifecycle on a map: it tears down a finished ride,
 * handles a failed driver search and polls the live path of an ongoing ride. resetRideState clears
 * the shared Data.rideData, the UI and the camera, and 500 ms later returns the screen to its
 * initial mode. showDriverSearchFailure picks the next request level and shows one of three
 * dialogs. startRideTracking replaces any running poll with a Timer task that fetches new path
 * points off the UI thread, then draws and stores them on the UI thread. The static location and
 * screen mode are shared across these steps, as are the timer, marker and flag fields.
 */
package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.location.Location;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.catride.customer.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.adapters.AddressAdapter;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.RidePath;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.promotion.ReferralActions;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Besides being the map and screen host, the activity receives callbacks from its adapters,
 * dialogs and fragments through the interfaces it implements; many of those callbacks have empty
 * bodies here.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
		View.OnClickListener, BidsPlacedAdapter.Callback,
		ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener
		, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {
	/**
	 * Static, so it outlives any one instance; the delayed step in resetRideState reads it, and if
	 * it is null the camera reset and the return to P_INITIAL are both skipped.
	 */
	public static Location lastKnownLocation;
	public static UserMode userMode;
	/**
	 * Static screen state; resetRideState sets it to P_INITIAL and passes it to
	 * switchPassengerScreen.
	 */
	public static PassengerScreenMode passengerScreenMode;
	boolean rideRequestAccepted;
	/**
	 * Created only when null in startRideTracking, so repeated calls keep the existing marker and
	 * its rotation.
	 */
	Marker driverMarker2;
	ImageView dropIcon;
	ProgressWheel dropProgressWheel;
	Button confirmButton;
	LinearLayout searchLayout;
	TextView inRideStateText;
	EditText searchEditText;
	TextView tvNeedHelpForDriver;
	Dialog noDriversDialog;
	Button callDriverButton2;
	RecyclerView rideTypesRecyclerView;
	TextView bottomText;
	TextView titleText;
	Button rideActionButton;
	Runnable pendingRunnable2;
	RelativeLayout bottomLayout4;
	public boolean isRideRequestPending;
	/**
	 * Timer that runs pathFetchTask; startRideTracking builds a new one each time, after
	 * cancelPollingTimers has been called.
	 */
	Timer fareTimer;
	RelativeLayout assigningLayout;
	LinearLayout bottomLayout5;
	private RelativeLayout addressLayout;
	public boolean cancelPending;
	TimerTask pathFetchTask;
	TextView driverNameTextView;
	/**
	 * When set, it seeds the assigned driver's position before the driver marker is first created.
	 */
	private LatLng lastPickupLatLng;
	public SlidingBottomPanelV4 bottomPanel;
	StringBuilder statusBuilder;
	TextView fareText2;
	EditText searchEditText2;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	TextView etaText3;
	private CardView campaignCard;
	LinearLayout bidLayout;
	RelativeLayout mainLayout;
	private LinearLayout bidsLayout;
	RelativeLayout mainLayout2;
	public GoogleMap googleMap;
	private RelativeLayout detailsLayout;
	public MapStateListener mapStateListener;
	RelativeLayout bottomLayout;
	ImageView myLocationButton;
	private Button cancelButton4;
	boolean isInitialized;
	private SelectorBitmapLoader selectorBitmapLoader;
	private float defaultZoom = 2.0F;
	boolean cameraLocked;
	/**
	 * Set to null after new path points are stored, just before redrawPolylines runs.
	 */
	ArrayList<PolylineOptions> routePolylines2;
	boolean isCameraAnimating;
	boolean isAssigning;
	private String engagementId;
	private boolean dropSelected;
	String dropLabel2;
	/**
	 * When true, resetRideState moves the pickup to the current location even if free roam is
	 * allowed.
	 */
	boolean bidMode;
	/**
	 * Holds the type of the chosen request level, not a time: 1 selects the not-found dialog, 2
	 * selects the call dialog, and any other value, including 0 when no level is found, selects
	 * the generic dialog.
	 */
	Integer etaMinutes;
	/**
	 * Index of the request level that was found, or -1 when there is none.
	 */
	private Integer driverIndex;
	View.OnClickListener clickListener;
	private boolean animatingDriver;
	private ApiFindADriver findDriverApi;
	private PartnerWithJugnooDialog partnerWithJugnooDialog;
	/**
	 * When false, an empty path poll still redraws the route at the driver's current position.
	 */
	private boolean dropLocationSet;
	long lastFetchTime;

	/**
	 * Returns the activity to its pre-ride state once a ride is over. Removing the engagement has
	 * its own try block, so a failure there does not skip the rest of the reset. The second block
	 * runs in order: user mode, rate dialog, ride and pickup fields, caches and flags, UI refresh,
	 * then a delayed camera reset.
	 */
	public void resetRideState(int status) {
		try {
			removeEngagement(Data.rideData.getEngagementId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ReferralActions.resetState(this);
			userMode = UserMode.PASSENGER;
			
			updateUserModeUi();
			// The rate dialog needs both conditions; for example, status 4 with rate flag 1 shows
			// it, while status 3 or flag 0 does not.
			if (status >= 4 && Data.userData.getRateAppFlag() == 1) {
				showRateAppDialog(Data.userData.getRateAppDialogContent());
			}
			isAssigning = false;
			engagementId = "";
			dropSelected = false;
			bottomPanel.getRideOptionsFragment().setSelectedCoupon(null);
			Data.rideData.setDropLatLng(null);
			Data.rideData.setDropAddress(null);
			Log.e("pickuplogging", "afterRideFeedbackSubmitted" + Data.rideData.getPickupLatLng());
			Data.rideData.setPickupLatLng(null);
			Data.rideData.setPickupAddress("");
			Data.rideData.setPickupAddressType(0);

			Data.setRideActive(false);
			Data.rideData.clear();


			// The cache may be null, hence the check; when present it is emptied in place.
			if (getFindDriverApi().getCachedResults() != null) {
				getFindDriverApi().getCachedResults().clear();
			}
			if (!searchEditText2.getText().toString().isEmpty()) {
				searchEditText2.setText("");
			}
			isRideRequestPending = false;
			cancelPending = false;
			MyApplication.getInstance().getRideSession().setActiveRide(null);
			refreshHomeUi();
			resetPickupUi();
			removePolyline();
			// Runs 500 ms after the UI refresh calls above. It needs a known location, a map and a
			// listener; if any of them is missing, the screen mode is left unchanged.
			getHandler().postDelayed(new Runnable() {
				public void run() {
					isCameraAnimating = false;
					if (lastKnownLocation != null) {
						if (mapStateListener != null && googleMap != null) {
							mapStateListener.reset();
							googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), 16.0F), getRefreshIntervalForMode(), null);
							// The pref defaults to 1, meaning free roam is allowed. A value of 0,
							// or bid mode, snaps the pickup to the device location through
							// handleLocationChange.
							if (Prefs.get(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 0 || bidMode) {
								LatLng lng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
								Log.e("pickuplogging", "afterRideFeedbackSubmitted delayed runnable" + lng);
								Log.e("findADriverAndGeocode", "afterRideFeedback");
								handleLocationChange(lng, true, true, true,true);
							}
							passengerScreenMode = PassengerScreenMode.P_INITIAL;
							switchPassengerScreen(passengerScreenMode);
						}
					}
				}
			}, 500);
			Utils.hideKeyboard(this, searchEditText);
			try {
				// Logs a purchase using the final fare and its currency code. It has its own
				// catch, so a missing end-ride value or an invalid code for Currency.getInstance
				// stays inside this block.
				AppEventsLogger.newLogger(this).logPurchase(BigDecimal.valueOf(Data.rideData.getEndRideData().finalFare), Currency.getInstance(Data.rideData.getEndRideData().getCurrency()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAppInterrupt2() {
		// An app interrupt resets the ride estimate and passes true, whereas a driver search
		// failure passes false.
		resetRideEstimate(true);
	}

	public SlidingBottomPanelV4 getSlidingPanel() {
		return bottomPanel;
	}

	@Override
	public void onSlidingPanelStateChanged(int panelState) {

	}

	@Override
	public void onCameraIdle() {

	}

	/**
	 * Called after a driver search fails. It resets the estimate and then picks a follow-up based
	 * on the next request level after requestLevel.
	 */
	void showDriverSearchFailure(Activity activity, boolean noDriversAvailable, String errorMessage, int requestLevel) {
		try {
			resetRideEstimate(false);
			ArrayList<FindADriverResponse.RequestLevels> requestLevels = Data.rideData.getRequestLevels();
			// The code treats a result of -1 as "no further level".
			int index = findNextRequestLevel(requestLevel, requestLevels);
			// Example: if the result is index 1 and that level's type is 2, etaMinutes becomes 2,
			// driverIndex becomes 1 and the call dialog opens. If the result is -1, etaMinutes
			// becomes 0 and the generic dialog is built.
			etaMinutes = index != -1 ? requestLevels.get(index).getType() : 0;
			driverIndex = index;
			if (etaMinutes == 1) {
				showDriverNotFoundDialog();
			} else if (etaMinutes == 2) {
				showDriverCallDialog();
			} else {
				// Any dialog that is still showing is dismissed first, so only one no-drivers
				// dialog is ever on screen.
				if (noDriversDialog != null && noDriversDialog.isShowing()) {
					noDriversDialog.dismiss();
				}
				noDriversDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
				noDriversDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
				noDriversDialog.setContentView(R.layout.dialog_custom_one_button);

				final RelativeLayout rvMain = (RelativeLayout) noDriversDialog.findViewById(R.id.rv);
				new ASSL(activity, rvMain, 1134, 720, Boolean.TRUE);

				noDriversDialog.getWindow().getAttributes().dimAmount = 0.6f;
				noDriversDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				noDriversDialog.setCancelable(true);
				noDriversDialog.setCanceledOnTouchOutside(true);
				TextView textHead = (TextView) noDriversDialog.findViewById(R.id.textHead);
				textHead.setTypeface(Fonts.regular(activity), Typeface.BOLD);
				textHead.setVisibility(View.GONE);

				TextView textMessage = (TextView) noDriversDialog.findViewById(R.id.textMessage);
				textMessage.setTypeface(Fonts.regular(activity));
				textMessage.setMovementMethod(LinkMovementMethod.getInstance());
				textMessage.setMaxHeight((int) (800 * ASSL.getScale()));
				if (noDriversAvailable) {
					textMessage.setText(R.string.sorry_no_drivers_available_nearby);
				} else {
					// Only an exactly empty message falls back to the busy text; a null message is
					// not equal to "", so it goes to setText as is.
					if ("".equalsIgnoreCase(errorMessage)) {
						textMessage.setText(R.string.sorry_all_drivers_busy);
					} else {
						textMessage.setText(errorMessage);
					}
				}

				Button btnOk = (Button) noDriversDialog.findViewById(R.id.btnOk);
				btnOk.setTypeface(Fonts.regular(activity), Typeface.BOLD);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both dismiss paths also null the field, so the next failure always
						// builds a fresh dialog.
						if (noDriversDialog != null) {
							noDriversDialog.dismiss();
						}
						noDriversDialog = null;
					}
				});

				rvMain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (noDriversDialog != null) {
							noDriversDialog.dismiss();
						}
						noDriversDialog = null;
					}
				});

				View rlInside = noDriversDialog.findViewById(R.id.rl1);
				// This empty listener consumes taps inside the content area, so only taps on the
				// outer layout reach rvMain and dismiss the dialog.
				rlInside.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

				// The selected offer is cleared whenever the generic dialog is shown.
				bottomPanel.getRideOptionsFragment().setSelectedOffer(null);
				noDriversDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRideTypeSelected(int pos) {
	}

	/**
	 * Starts in-ride path polling. Any earlier timers are cancelled first, so only one poll runs
	 * at a time; the driver marker is created if needed before the schedule starts.
	 */
	public void startRideTracking() {
		cancelPollingTimers();
		try {
			fareTimer = new Timer();
			pathFetchTask = new TimerTask() {
				@Override
				public void run() {
					try {
						HashMap<String, String> params = new HashMap<>();
						// Sends the highest path id already stored in the local database, together
						// with the engagement and access token.
						params.put("last_sent_max_id", "" + MyApplication.getInstance().getDatabase().getLastRidePathId());
						params.put("engagement_id", Data.rideData.getEngagementId());
						params.put("access_token", Data.userData.accessToken);
						new HomeUtil().addCommonParams(params);
						// A blocking network call on the Timer thread. Parsing also happens here,
						// and only map and database work is posted to the UI thread.
						Response response = RestClient.getApiService().getRidePath(params);
						final String result = new String(((TypedByteArray) response.getBody()).getBytes());
						try {
							final JSONObject jObj = new JSONObject(result);
							final int flag = jObj.getInt("flag");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (ApiResponseFlags.RIDE_PATH_INFO_SUCCESS.getOrdinal() == flag) {
											ArrayList<RidePath> ridePaths = new ArrayList<>();
											JSONArray jLocationList = jObj.getJSONArray("locations");
											List<LatLng> points = new ArrayList<>();
											LatLng p = null;
											// Builds one continuous line: the first segment adds
											// its source, and every segment adds its destination.
											// For example, segments A→B and B→C give [A, B, C].
											for (int i = 0; i < jLocationList.length(); i++) {
												JSONObject jLocationObj = jLocationList.getJSONObject(i);
												RidePath ridePath = new RidePath(jLocationObj.getLong("id"),
														jLocationObj.getDouble("source_latitude"), jLocationObj.getDouble("source_longitude"),
														jLocationObj.getDouble("destination_latitude"), jLocationObj.getDouble("destination_longitude"));
												ridePaths.add(ridePath);
												p = new LatLng(ridePath.destinationLatitude, ridePath.destinationLongitude);
												if (points.size() == 0) {
													points.add(new LatLng(ridePath.sourceLatitude, ridePath.sourceLongitude));
												}
												points.add(p);
											}
											// A non-null p means at least one location arrived, so
											// the driver moves to the last destination received.
											if (p != null) {
												Data.rideData.getAssignedDriverInfo().latLng = p;
												drawRoutePolyline(Data.rideData.getAssignedDriverInfo().latLng, animatingDriver, points);
											} else if(!dropLocationSet){
												drawRoutePolyline(Data.rideData.getAssignedDriverInfo().latLng, animatingDriver, points);
											}
											try {
												// New segments are stored first; then the cached
												// polylines are nulled so that redrawPolylines
												// builds them again.
												MyApplication.getInstance().getDatabase().insertRidePaths(ridePaths);
												routePolylines2 = null;
												HomeActivity.this.redrawPolylines();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			clearRoutePolylines2();
			if (driverMarker2 == null) {
				// A known last pickup overrides the driver's stored position before the marker is
				// created there.
				if (lastPickupLatLng != null) {
					Data.rideData.getAssignedDriverInfo().latLng = lastPickupLatLng;
				}
				driverMarker2 = createDriverMarker(Data.rideData.getAssignedDriverInfo());
				// A pref value of 0 keeps the marker but gives it a transparent icon.
				if (Prefs.get(this).getInt("show_driver_marker_in_ride", 1) == 0) {
					driverMarker2.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getMarkerBitmap(this, R.drawable.ic_marker_transparent)));
				}
				// Sets a rotation only when the marker has none. A saved non-zero bearing pref
				// takes priority over the driver info's bearing.
				if (driverMarker2.getRotation() == 0) {
					if (Utils.compareFloat(Prefs.get(this).getFloat("driver_bearing", 0f), 0f) != 0) {
						driverMarker2.setRotation(Prefs.get(this).getFloat("driver_bearing", 0f));
					} else {
						driverMarker2.setRotation((float) Data.rideData.getAssignedDriverInfo().getBearing());
					}
				}
			}
			MarkerAnimation.clearAnimations();
			// The first fetch runs after 100 ms, then repeats at a fixed rate every
			// "customer_fetch_inride_path_interval" ms, which defaults to 30000.
			fareTimer.scheduleAtFixedRate(pathFetchTask, 100, Prefs.get(this).getInt("customer_fetch_inride_path_interval", 30000));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onComingFromNotification() {

	}

	@Override
	public void onMapStateChanged() {

	}

	@Override
	public void onScheduleCancelled() {

	}

	@Override
	public void onSearchCleared() {

	}

	@Override
	public void onSearchResultSelected(SearchResult searchResult, int position) {
		// Search result selection is handled entirely by AddressAdapter.handleSearchResult.
		AddressAdapter.handleSearchResult(this, searchResult, position);

	}

	@Override
	public CoroutineContext getCoroutineContext() {
		return null;
	}

	@Override
	public void onBidCancelled() {

	}


	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing HomeActivity
	 * and can only be created through one.
	 */
	public class MultiDestResponse {
		public MultiDestResponse(String flag, String legs, String routes, int b) {

		}

	}

}
