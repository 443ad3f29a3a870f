/*
 * Drives the rider's home screen: a map, a bottom panel and the views for each ride stage, all
 * kept in step with the shared ride state in Data.autoData and the static passengerScreenMode.
 * onResume does most of the syncing: it rereads ride-type and saved-place data, may reset the
 * pickup to the device location, reapplies the UI for the current mode, and runs one-shot pending
 * actions such as feedback thanks, deep links and a stored contacts error. Several boolean flags
 * carry intent from one lifecycle step to the next; for example, startActivity sets
 * isFareEstimateShown so the next onResume does not reset the pickup. Server calls (select bid,
 * add drop) post form parameters and update Data.autoData and the views when the call completes.
 */
package product.clicklabs.jugnoo.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.catride.customer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mimevo.feed.models.FeedCommonResponse;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback,
        View.OnClickListener, BidsPlacedAdapter.Callback,
        ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
        DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener,
        EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    public GoogleMap googleMap;
    private RelativeLayout detailsLayout;

    /**
     * Static, so it outlives the activity; onResume copies it into the current and pickup LatLng
     * when it resets the pickup to the device position.
     */
    public static Location lastKnownLocation;
    /**
     * Static ride stage that decides which views onResume and switchPassengerScreen show;
     * onDriverAssignFailed moves it from P_ASSIGNING back to P_INITIAL.
     */
    public static PassengerScreenMode passengerScreenMode;
    /**
     * When true, the next onResume reapplies the UI for the current mode instead of calling
     * checkRideStatus; onResume always clears it at the end.
     */
    public static boolean isRideRequested;
    public MapStateListener mapStateListener;
    RelativeLayout bottomSheetLayout;
    RelativeLayout bottomContainer;
    public RelativeLayout mainLayout;
    public DrawerLayout drawerLayout;
    ImageView backImageView, dropIcon, clearDestinationIcon, markerIcon, centerPinView, driverProfileImage, driverImage;
    Button cancelRideButton;
    TopBar topBar;

    MenuBar menuBar;
    public SlidingBottomPanelV4 slidingBottomPanel;
    TextView driverCarText, fareText2, carNumberTextView, distanceText, driverRatingText, driverRatingText2, cancelTextView,
             inRideStateText, etaText, pickupTextView, inRidePromoNameText, secondaryAddressText, inRideFareFactorText,
             driverDescriptionText;
    TextView stopsCountText, stopsCountText2, stopsCountText3, stopsBesidesDropOldText;
    private TextView priceText;
    LinearLayout surgeContainerLayout;
    private LinearLayout contentLayout;
    DiscreteScrollView badgesScrollView;
    EditText searchEditText;

    Button actionButton, callDriverButton2, cancelButton3;
    private Button actionButton2;
    private Button etaOk, callDriverButton;
    PushDialog pushDialog;
    RelativeLayout driverRatingLayout;
    LinearLayout bottomLayout5;
    private DeepLinkAction pendingDeepLink;
    /**
     * Set by onAppInterrupt and read by the next onResume in the same way as isRideRequested;
     * onResume clears it at the end.
     */
    boolean isAppInterrupted;
    public boolean isRideRequestPending;
    /**
     * Set whenever this activity starts another one, so the onResume that follows the return skips
     * resetting the pickup and refreshes the pickup labels instead. Cleared at the end of every
     * onResume.
     */
    public boolean isFareEstimateShown;
    boolean locationChanged;
    private PokestopHelper pokestopHelper;
    public boolean isCustomRideType;
    private PaymentOptionDialog paymentOptionDialog;

    public boolean isFreeRoamDisabled;
    private LatLng lastPickupLatLng;
    LinearLayout bidLayout;
    private LinearLayout bidsLayout;
    TextView titleText;
    RelativeLayout footerLayout;
    String dropAddress;
    TextView bottomText;
    RelativeLayout confirmedRideLayout;
    RelativeLayout searchLayout;
    boolean bidMode;
    private float defaultZoom = 2.0f, minZoom;
    /**
     * Passed as the distance argument when a tip is submitted after the user confirms a card
     * payment.
     */
    private double pendingDistance;
    Integer etaMinutes;
    RelativeLayout rideLayout;
    RelativeLayout rentalsLayout;
    private AnimationDrawable loadingAnimation;
    private String savedAddress;
    Timer updateTimer;
    Dialog dialog;
    Runnable driverInfoRunnable;
    private Target picassoTarget;
    private ProgressWheel addressProgressWheel;
    boolean isInitialized;
    DecimalFormat decimalFormat;
    DecimalFormat distanceFormat;
    /**
     * Checked when window focus comes back; if set, the activity restarts through
     * SplashNewActivity.
     */
    boolean isMapMoving;
    boolean isAssigning;
    /**
     * Gates the map part of onResume. Every onResume sets it to true after that part has been
     * checked.
     */
    public boolean isMapReady;
    public boolean refreshPending;
    /**
     * Passed to refreshWalletBalance on the next onResume and then reset, so it applies to one
     * refresh only.
     */
    boolean isPolling;
    Runnable mapInitRunnable;
    /**
     * One-shot flag: it forces onResume to reapply the mode UI, and onResume clears it right
     * after.
     */
    boolean addressPending;
    private ArrayList<Marker> driverMarkers;
    private MarkerAnimation.CallbackAnim markerAnimCallback;
    long lastRefreshTime;
    /**
     * Listens on the local action "fatafat-cart-broadcast" and is registered only between onStart
     * and onStop.
     */
    private BroadcastReceiver cartBroadcastReceiver;
    private ArrayList<Integer> selectedPositions;
    private int currentPosition;
    private boolean markersVisible;

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh the offers once a promo scratch card has been revealed
        new Handler().postDelayed(() -> {
            if (Prefs.with(this).getBoolean("sp_promo_scratched", false)) {
                slidingBottomPanel.getOptionsFragment().refreshPromos();
                Prefs.with(this).putBoolean("sp_promo_scratched", false);
            }
        }, 400);
        try {
            if (null != pushDialog)
                pushDialog.resumeVideo();
            dismissDialogFragment();
            processNoDriverFoundHelp();
            // Prefers the selected service type; if none is selected, the first listed type
            // decides. If neither exists, isCustomRideType keeps its previous value.
            if (Data.autoData != null && null != Data.autoData.getServiceTypeSelected())
                isCustomRideType = Data.autoData.getServiceTypeSelected().getIsCustom() == 1;
            else if (Data.autoData != null && null != Data.autoData.getServiceTypes() && Data.autoData.getServiceTypes().size() > 0 && null != Data.autoData.getServiceTypes().get(0))
                isCustomRideType = Data.autoData.getServiceTypes().get(0).getIsCustom() == 1;

            updateTopBarHelpVisibility();
            enableMyLocation();
            Data.setLastActivity(this);
            processHomeSwitcherClient(this, getMapCenterLatLng());

            Utils.hideSoftKeyboard(this, searchEditText);
            // Everything below reads Data.autoData and Data.userData, so it runs only when the
            // redirect check reports that this data is present.
            if (!redirectToSplashIfDataMissing(this)) {
                refreshHomeUi();

                try {
                    if (isMapReady) {
                        saveDriverBearing();

                        // Resets the pickup to the device location only in a fresh initial state:
                        // the user is not back from another screen, no request is pending, the map
                        // and a location exist, fine location is granted, free roam is allowed
                        // (the preference defaults to 1) and bid mode is off.
                        if (!isFareEstimateShown
                                && PassengerScreenMode.P_INITIAL == passengerScreenMode
                                && !isRideRequestPending
                                && null != googleMap
                                && null != lastKnownLocation
                                && !isInitialModeFlagSet()
                                && PermissionCommon.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, HomeActivity.this)
                                && Prefs.with(this).getInt("customer_pickup_free_roam_allowed", 1) == 1
                                && !bidMode) {
                            // Address-lookup errors are swallowed so the simulated cancel tap and
                            // isInitialized below still run.
                            try {
                                LatLng latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                                Data.setCurrentLatLng(latLng);
                                Data.autoData.setPickupLatLng(latLng);
                                Log.e("getAddressAsync", "onResume");
                                fillAddressFromLocation(latLng, getActiveTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);

                            } catch (Exception ignored) {

                            }
                            // Runs cancelRideButton's click handler as if the user had tapped it.
                            cancelRideButton.performClick();
                            isInitialized = true;
                        }

                        // If any one-shot reason or a special pool or search state applies, the UI
                        // for the stored mode is reapplied as is. Otherwise checkRideStatus(false)
                        // is called.
                        if (isRideRequested || isAppInterrupted || PassengerScreenMode.P_RIDE_END == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode || isPoolRideSelected() || isPoolDestinationEligible() || isInitialModeFlagSet() || addressPending) {
                            updateUiForMode(passengerScreenMode);
                        } else {
                            checkRideStatus(false);
                        }
                        // mapInitRunnable runs 200 ms later on the activity handler, not inline.
                        getHandler().postDelayed(mapInitRunnable, 200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared only after the condition above has used it.
                addressPending = false;
                try {
                    refreshWalletBalance(this, isPolling);
                    isPolling = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The thank-you message shows 300 ms later. The flag is reset just below, so
                    // it appears once per feedback submission.
                    if (Data.autoData.isFeedbackGiven()) {
                        drawerLayout.d(GravityCompat.START);
                        getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                DialogPopup.showMessage(HomeActivity.this, getString(R.string.thank_you_for_valuable_feedback));

                            }
                        }, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Data.autoData.setFeedbackGiven(false);
                handleDeepLink();

                // An empty string means no error. The stored error is cleared before the popup so
                // it is shown only once.
                String uploadContactsError = Prefs.with(this).getString("upload_contacts_error", "");
                if (!"".equalsIgnoreCase(uploadContactsError)) {
                    Prefs.with(this).putString("upload_contacts_error", "");
                    DialogPopup.alertPopup(this, "", uploadContactsError);
                }

                updateTitle();
                try {
                    // Uses the map camera's current target. Any exception, such as a null
                    // googleMap, is ignored so the rest of onResume continues.
                    pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
                } catch (Exception ignored) {

                }
                // When a drop that came from a saved address (id > 0) no longer matches any saved
                // place, the taps on clear-destination and back remove it from the screen.
                if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                    if (Data.autoData != null && null != Data.autoData.getDropLatLng()) {
                        SearchResult selectedAddress = HomeUtil.getSavedPlaceFromLatLng(this, Data.autoData.getDropLatLng(), false);
                        if (null == selectedAddress && Data.autoData.getDropAddressId() > 0) {
                            clearDestinationIcon.performClick();
                            backImageView.performClick();
                        }
                    }
                    // On returning from another screen, the saved place name is shown if the
                    // pickup matches one, and otherwise the stored pickup address. The same text
                    // goes to all three pickup labels.
                    if (isFareEstimateShown && null != Data.autoData.getPickupLatLng()) {
                        SearchResult result = HomeUtil.getSavedPlaceFromLatLng(this, Data.autoData.getPickupLatLng(), false);
                        if (null != result) {
                            pickupTextView.setText(result.getName());
                            carNumberTextView.setText(result.getName());
                            secondaryAddressText.setText(result.getName());
                        } else {
                            String address = Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng());
                            pickupTextView.setText(address);
                            carNumberTextView.setText(address);
                            secondaryAddressText.setText(address);

                        }
                    }
                }
            }


            // These flags are reset on every resume, including the paths that skip the block
            // above, so their effect lasts only one resume.
            isMapReady = true;
            isFareEstimateShown = false;
            isRideRequested = false;
            isAppInterrupted = false;
            startDelayedTask();

            // Devices below API level 19 get an OS update alert on every resume.
            if (android.os.Build.VERSION.SDK_INT < 19) {
                DialogPopup.showOsUpdateAlert(this);
            }

            Utils.hideSoftKeyboard(this, searchEditText);

            // profileUpdated is a static flag shared with AccountActivity; it is cleared after the
            // menu is refreshed so the refresh happens once per update.
            if (AccountActivity.profileUpdated) {
                menuBar.setUserData();
                AccountActivity.profileUpdated = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so cart broadcasts reach this screen only while it
        // is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(cartBroadcastReceiver , new IntentFilter("fatafat-cart-broadcast"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartBroadcastReceiver);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus while isMapMoving is set makes the activity clear the flag, cancel
        // pending runnables and restart through SplashNewActivity without animation.
        // overridePendingTransition runs after finish and sets the slide animation for that
        // switch.
        if (hasFocus) {
            if (isMapMoving) {
                isMapMoving = false;
                removePendingRunnable();
                Intent intent = new Intent(this, SplashNewActivity.class);
                intent.putExtra("no_anim", "yes");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        }
    }

    @Override
    public void onAppInterrupt() {
        // && binds tighter than ||, so the flag is set when the mode is neither P_INITIAL nor
        // P_SEARCH, or whenever free roam is not disabled. For example, P_INITIAL with
        // isFreeRoamDisabled true leaves it unset, while P_INITIAL with it false sets it.
        if (PassengerScreenMode.P_INITIAL != passengerScreenMode
                && PassengerScreenMode.P_SEARCH != passengerScreenMode
                || !isFreeRoamDisabled) {
            isAppInterrupted = true;
        }

    }

    public PaymentOptionDialog getPaymentOptionDialog() {
        // Created lazily on the first call and reused afterwards, so every caller shares one
        // dialog and its callback.
        if (paymentOptionDialog == null) {
            paymentOptionDialog = new PaymentOptionDialog(this, getPaymentOptionSelector(), new PaymentOptionDialog.Callback() {
                @Override
                public void onPaymentModeUpdated() {
                    // After a payment-mode change, the user confirms the card ending; only then is
                    // the tip submitted with pendingDistance and the engagement id of the ended
                    // ride.
                    DialogPopup.alertPopupWithListener(HomeActivity.this, getString(R.string.confirm_payment_via_card_ending_format, MyApplication.getInstance().getPaymentHelper().getCardEnding(HomeActivity.this, Data.autoData.getPaymentOption())),
                            view -> getDriverTipInteractor().submitTip(pendingDistance, Data.autoData.getEndRideData().getEngagementId()));
                }

                @Override
                public void onDismissed() {
                }
            });
        }
        return paymentOptionDialog;
    }

    @Override
    public void permissionGranted(int requestCode) {
        super.permissionGranted(requestCode);
        // Request code 1011 recenters the camera on the user; request code 1024 starts location
        // updates.
        if (requestCode == 1011) {
            moveCameraToCurrentLocation();
        } else if (requestCode == 1024) {
            startLocationUpdates();
        }
    }

    @Override
    public void onDriverAssignFailed(final String message, final int code) {
        // Polling stops on every failure, even when the mode is no longer P_ASSIGNING.
        stopPolling();
        if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
            isAssigning = false;
            // The mode is reset at once on the calling thread, so later checks see P_INITIAL
            // before the UI runnable runs. The runnable sets it again before switching screens.
            passengerScreenMode = PassengerScreenMode.P_INITIAL;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // In bid mode, codes 0 and 1 show no failure dialog; the message and code
                        // are kept in dropAddress and etaMinutes instead.
                        if ((code == 0 || code == 1) && bidMode) {
                            dropAddress = message;
                            etaMinutes = code;
                        } else {
                            showDriverSearchFailure(HomeActivity.this, false, message, code);
                        }
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        switchPassengerScreen(passengerScreenMode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Sends the chosen engagement id to the select-bid endpoint with a loader shown. A completed
     * response shows nothing here; any other flag shows the server message.
     */
    public void selectBid(String engagementId) {
        HashMap<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("engagement_id", engagementId);
        ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(this);
        apiCommon.showLoader(true);
        apiCommon.execute(nameValuePairs, ApiName.SELECT_BID, new APICommonCallback<FeedCommonResponse>() {
            @Override
            public boolean onError(FeedCommonResponse feedCommonResponse, String message, int flag) {
                return false;
            }

            @Override
            public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
                try {
                    if (flag != ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        DialogPopup.alertPopup(HomeActivity.this, "", message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.connection_lost_please_try_again));
                }
            }

        });
    }

    /**
     * Sends the new drop to the server and, on success, stores it in Data.autoData and refreshes
     * the views that fit the current ride stage. The progress wheel is hidden on every exit path:
     * after a parsed response, on network failure and when offline.
     */
    public void addDropLocation(final Activity context, final LatLng dropLatLng, final ProgressWheel progressWheel,
                                final boolean gMapTask, final String address, final int fareId) {
        if (MyApplication.getInstance().isOnline()) {
            progressWheel.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", Data.userData.accessToken);
            params.put("session_id", Data.autoData.getSessionId());
            params.put("op_drop_latitude", "" + dropLatLng.latitude);
            params.put("op_drop_longitude", "" + dropLatLng.longitude);
            params.put("multiple_destinations", getMultiDestinationsJson());
            // The placeholder "Unnamed" (in any letter case) is sent as an empty address.
            if (!address.equalsIgnoreCase("Unnamed")) {
                params.put("drop_location_address", address);
            } else {
                params.put("drop_location_address", "");
            }
            // The engagement id is sent only during a ride; the pool fare id is sent only when it
            // is positive.
            if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                params.put("engagement_id", Data.autoData.getEngagementId());
            }
            if (fareId > 0) {
                params.put("pool_fare_id", String.valueOf(fareId));
            }
            Log.i("params", "=" + params);

            new HomeUtil().addCommonParams(params);

            RestClient.getApiService().addDropLocation(params, new Callback<SettleUserDebt>() {
                @Override
                public void success(SettleUserDebt settleUserDebt, Response response) {
                    // The raw response body is parsed as JSON, so the flag and message come from
                    // the text rather than from the SettleUserDebt object.
                    String result = new String(((TypedByteArray) response.getBody()).getBytes());
                    Log.i("Home Screen", "addDropLocation response = " + result);
                    try {
                        JSONObject jObj = new JSONObject(result);
                        String message = JSONParser.getServerMessage(jObj);
                        // An expired session is handled inside isSessionExpired, and then none of
                        // the flag handling below runs.
                        if (!SplashNewActivity.isSessionExpired(context, jObj)) {
                            int flag = jObj.getInt("flag");

                            if (ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag) {
                                DialogPopup.alertPopup(context, "", message);
                            } else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                // The local drop is updated only after the server accepts it.
                                saveRecentLocation(1);
                                Data.autoData.setDropLatLng(dropLatLng);
                                Data.autoData.setDropAddress(address);
                                // While assigning, only the ride info and place views change. Once
                                // a driver is assigned, the drop address UI is refreshed and the
                                // route is redrawn from the driver's position when it is known.
                                if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
                                    hideRideInfo(false);
                                    refreshPlaceViews();
                                } else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                                        || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                                        || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                                    hideRideInfo(true);
                                    refreshDropAddressUi();
                                    if (null != Data.autoData.getAssignedDriverInfo()) {
                                        drawRoutePolyline(Data.autoData.getAssignedDriverInfo().latLng, gMapTask, null);
                                    }
                                }

                            } else {
                                DialogPopup.alertPopup(context, "", message);
                            }
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                        DialogPopup.alertPopup(context, "", context.getString(R.string.connection_lost_please_try_again));

                    }

                    progressWheel.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.w("Home Screen", "addDropLocation error=" + error.toString());
                    progressWheel.setVisibility(View.GONE);
                    DialogPopup.alertPopup(context, "", context.getString(R.string.connection_lost_please_try_again));
                }
            });
        } else {
            DialogPopup.alertPopup(context, "", context.getString(R.string.connection_lost_desc));
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the same "N stops to" text in four views, using the stops count. For example, 2 stops
     * gives "2 " followed by the stops_to string. With no stops, all four views are hidden.
     */
    public void updateStopsCount() {
        if (!Data.autoData.getStops().isEmpty()) {
            stopsCountText.setVisibility(View.VISIBLE);
            stopsBesidesDropOldText.setVisibility(View.VISIBLE);
            stopsCountText2.setVisibility(View.VISIBLE);
            stopsCountText3.setVisibility(View.VISIBLE);
            stopsCountText.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
            stopsCountText2.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
            stopsCountText3.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
            stopsBesidesDropOldText.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
        } else {
            stopsCountText.setVisibility(View.GONE);
            stopsBesidesDropOldText.setVisibility(View.GONE);
            stopsCountText2.setVisibility(View.GONE);
            stopsCountText3.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCurrentItemChanged(int itemID, int position) {
        badgesScrollView.r1(position);
    }

    public boolean isSurgeIconEnabled() {
        // The preference defaults to 1, so the surge icon is on unless another value is stored.
        return Prefs.with(this).getInt("customer_show_surge_icon", 1) == 1;
    }

    @Override
    public void startActivity(Intent intent) {
        // Marks that the user is leaving for another screen, so the next onResume keeps the chosen
        // pickup.
        isFareEstimateShown = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        isFareEstimateShown = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    public RelativeLayout getMainLayout() {
        return mainLayout;
    }

    /**
     * The whole body is wrapped in one try, so if no driver is assigned the first access throws
     * and none of the views change. A failure partway through leaves the views already updated in
     * place.
     */
    public void updateDriverInfo(PassengerScreenMode passengerScreenMode) {
        try {

            cancelTextView.setText(Data.autoData.getAssignedDriverInfo().name);

            if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().description)) {
                driverDescriptionText.setText(Data.autoData.getAssignedDriverInfo().description);
            } else {
                driverDescriptionText.setText("");
            }
            // A null or empty vehicle image URL hides the image. Otherwise it is loaded as a
            // circle sized 110 px times the smaller ASSL scale; for example, a scale of 0.5 gives
            // 55 by 55.
            if (Data.autoData.getAssignedDriverInfo().getVehicleImageUrl() == null || "".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getVehicleImageUrl())) {
                driverImage.setVisibility(View.GONE);
            } else {
                try {
                    driverImage.setVisibility(View.VISIBLE);
                    float scale = Math.min(ASSL.getScaleX(), ASSL.getScaleY());
                    Picasso.with(HomeActivity.this).load(Data.autoData.getAssignedDriverInfo().getVehicleImageUrl())
                            .placeholder(R.drawable.ic_driver_placeholder)
                            .transform(new CircleTransform()).resize((int) (110 * scale), (int) (110 * scale))
                            .centerCrop()
                            .into(driverImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty vehicle number hides the text view; nothing in this method shows it again.
            if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getVehicleNumber())) {
                driverCarText.setText(Data.autoData.getAssignedDriverInfo().getVehicleNumber());
            } else {
                driverCarText.setVisibility(View.GONE);
            }
            final String defaultOffer = getString(R.string.no_promo_code_applied);
            // The promo row is hidden when the driver's promo name equals the localized "no promo"
            // text, compared without regard to letter case.
            if (!defaultOffer.equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().promoName)) {
                bottomContainer.setVisibility(View.VISIBLE);
                inRidePromoNameText.setText(Data.autoData.getAssignedDriverInfo().promoName);
            } else {
                bottomContainer.setVisibility(View.GONE);
                inRidePromoNameText.setText("");
            }
            // Any fare factor other than exactly 1 shows the surge row, both above 1 (surge) and
            // below 1, formatted with decimalFormat and followed by "x".
            final boolean isSurgeActivated = Data.autoData.getFareFactor() > 1;
            final boolean isSurgeDeactivated = Data.autoData.getFareFactor() < 1;
            if (isSurgeActivated || isSurgeDeactivated) {
                surgeContainerLayout.setVisibility(View.VISIBLE);
                inRideFareFactorText.setText(decimalFormat.format(Data.autoData.getFareFactor()) + "x");
            } else {
                surgeContainerLayout.setVisibility(View.GONE);
                inRideFareFactorText.setText("");
            }
            // The two pre-pickup stages get their own status text; every other mode shows "ride in
            // progress".
            if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                    || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
                updateRideStatusView(passengerScreenMode);
            } else {
                inRideStateText.setText(R.string.ride_in_progress);
            }

            try {
                // A rating that is not numeric, zero or negative hides the rating row.
                double rating = Double.parseDouble(Data.autoData.getAssignedDriverInfo().rating);
                if (rating > 0) {
                    driverRatingLayout.setVisibility(View.VISIBLE);
                    driverRatingText2.setText(distanceFormat.format(rating));
                } else {
                    driverRatingLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                driverRatingLayout.setVisibility(View.GONE);
            }

            // Rewrites http graph.facebook image URLs to https. The result is stored back into the
            // shared driver info, not just used for this load.
            Data.autoData.getAssignedDriverInfo().image = Data.autoData.getAssignedDriverInfo().image.replace("http://graph.facebook", "https://graph.facebook");
            try {

                if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().image)) {
                    float scale = Math.min(ASSL.getScaleX(), ASSL.getScaleY());
                    Picasso.with(HomeActivity.this).load(Data.autoData.getAssignedDriverInfo().image)
                            .placeholder(R.drawable.ic_driver_placeholder)
                            .transform(new CircleTransform()).resize((int) (110 * scale), (int) (110 * scale))
                            .centerCrop()
                            .into(driverProfileImage);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
