/*
 * Drives the passenger home screen of a ride-booking flow. It places and clears map markers and
 * route polylines, keeps the pickup and drop views in step with booking state held in
 * Data.autoData, and swaps ride-end fragments in and out of the driver details container. Many
 * helpers read the static passengerScreenMode to decide what to show, so it must be set before
 * they run. Several helpers (the rate dialog, the bitmap loader, the covered-path polylines) are
 * created on first use, cached in fields and reused. Two static helpers end the session and
 * restart the app at the splash screen.
 */
package product.clicklabs.jugnoo.home;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.catride.customer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import io.branch.referral.Branch;
import java.util.ArrayList;
import java.util.HashMap;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.RidePath;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.fragments.RideSummaryFragment;
import product.clicklabs.jugnoo.fragments.StarSubscriptionCheckoutFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.FacebookLoginHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
        View.OnClickListener, BidsPlacedAdapter.Callback,
        ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
        RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
        RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
        DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    /**
     * Static, so every instance shares it. moveCameraToCurrentLocation treats null as "no fix yet"
     * and retries later.
     */
    public static Location lastKnownLocation;
    /**
     * Static screen state read by clearDialogForMode, adjustMapHeight, enableMyLocation,
     * isRequestOrArrivedState and refreshPlaceViews to choose what to show.
     */
    public static PassengerScreenMode passengerScreenMode;
    RelativeLayout rlPickupContainer;
    boolean isDropLocked;
    /**
     * Holds the request code from the most recent getSelectorBitmapLoader call. Each call
     * overwrites it, so the last caller wins.
     */
    private int pendingRequestCode;
    RelativeLayout rlDropContainer;
    TextView destinationText;
    ImageView destinationPin;
    private Fragment fragmentCurrent;
    Button actionButton;
    Dialog dialogSecondary;
    RelativeLayout layoutHistory;
    private RelativeLayout layoutCarousel;
    private LinearLayout bookingLayout;
    private View bidTimerView;
    private TextView textSuggestion;
    Dialog confirmDialog;
    RelativeLayout driverImageLayout;
    RelativeLayout freeRidesNoticeLayout;
    public boolean isRideRequested;
    LinearLayout llBottomSheet;
    TextView dropInfoText;
    private RelativeLayout layoutWallet;
    /**
     * Set to the final point of the covered ride path while buildCoveredPathPolylines walks the
     * stored segments.
     */
    private LatLng lastPickupLatLng;
    ImageView backIcon;
    private RateAppDialog rateAppDialog;
    public SlidingBottomPanelV4 slidingPanel;
    StringBuilder etaStringBuilder;
    ImageView imageCurrentLocation;
    private int countRideRequests;
    private ImageView imageSupport;
    TopBar topBar;
    LinearLayout chatLayout;
    RelativeLayout rlMapContainer;
    private TextView textCouponDesc;
    private Dialog dialogWait;
    private ImageView imageOutstandingInfo;
    private boolean isFetchingEstimate;
    public GoogleMap googleMap;
    ImageView imageBanner;
    String selectHandlePaymentName;
    private boolean isRefreshingEngagement;
    public MapStateListener mapStateListener;
    private TextView bidText;
    private TextView statusSubText;
    private TextView homeCardTitle;
    private LinearLayout layoutBottomBar;
    LinearLayout layoutDriverDetails;
    private PrefixedEditText inputPrefixedPhone;
    ImageView imageCenterPin;
    private CardView cardSafety;
    private Animation animationFade;
    boolean flagDriverAssigned;
    private double doubleDistance;
    private ConstraintLayout layoutSafetyCard;
    private SelectorBitmapLoader selectorBitmapLoader;
    /**
     * Used as the z-index of the covered-path polyline (2.0 by default), so that path draws above
     * map shapes with a lower z-index.
     */
    private float densityScale = 2.0F;
    private float defaultZoom = 0.0F;
    /**
     * Cache filled by buildCoveredPathPolylines. A null or empty list tells that method to build
     * it again.
     */
    ArrayList<PolylineOptions> polylineOptionsList;
    private String pendingNote;
    /**
     * Kept in step with markerOptionsList: addSpecialPickupMarkers appends to both together, so
     * index i refers to the same marker in each list.
     */
    private ArrayList<Marker> markerList;
    private ArrayList<MarkerOptions> markerOptionsList;
    private Integer integerRetry;
    /**
     * Scaled by ASSL.yScale() in adjustMapHeight to size the banner in the initial screen mode.
     */
    private float mapBottomPadding;
    private boolean flagDirections;
    /**
     * Reposted one second later by moveCameraToCurrentLocation while no location fix is available.
     */
    Runnable fareEstimateRunnable;
    boolean flagStreaming;
    private ApiFindADriver apiFindADriver;
    private StreamClient.LocationStreamCallback callbackLocationStream;
    private ApiFetchWalletBalance walletBalanceApi;
    private Runnable pendingRunnable;
    private boolean flagStopWalk;

    /**
     * Adds one centred custom-icon marker per hover info, but only while the map exists. Markers
     * added before an exception stay on the map and in both lists.
     */
    private void addSpecialPickupMarkers(ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos) {
        try {
            if (googleMap != null) {
                for (NearbyPickupRegions.HoverInfo hoverInfo : hoverInfos) {
                    // Coordinates arrive as strings. An unparsable value throws
                    // NumberFormatException, which ends the loop through the catch below.
                    LatLng specialPickupPoint = new LatLng(Double.parseDouble(hoverInfo.getLatitude()), Double.parseDouble(hoverInfo.getLongitude()));

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.title(hoverInfo.getText());
                    // The fixed snippet tags these markers, so they can be told apart from other
                    // markers on the same map.
                    markerOptions.snippet("special_pickup");
                    markerOptions.position(specialPickupPoint);
                    // Anchoring at (0.5, 0.5) puts the centre of the 37x37 icon on the pickup
                    // point instead of its bottom edge.
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.zIndex(0f);
                    markerOptions.icon(
                            BitmapDescriptorFactory.fromBitmap(
                                    CustomMapMarkerCreator.createCustomMarkerBitmap(
                                            this,
                                            R.drawable.ic_special_location_pin,
                                            37f,
                                            37f)));
                    // The map returns the Marker it created. Storing it alongside its options lets
                    // both be found at the same index later.
                    markerList.add(googleMap.addMarker(markerOptions));
                    markerOptionsList.add(markerOptions);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissPendingDialog() {
        if (dialogSecondary != null && dialogSecondary.isShowing()) {
            dialogSecondary.dismiss();
        }
    }

    /**
     * Builds the covered-path polyline from the ride path stored in the app database, but only
     * when the list is empty. When the preference is off, nothing is added, so each call checks
     * again. Once a polyline is added, later calls return the cached list unchanged. The same list
     * instance is always returned.
     */
    private ArrayList<PolylineOptions> buildCoveredPathPolylines() {
        if (polylineOptionsList == null) {
            polylineOptionsList = new ArrayList<>();
        }
        if (polylineOptionsList.size() == 0) {
            try {
                if (Prefs.with(this).getInt("show_ride_covered_path", 0) == 1) {

                    ArrayList<RidePath> rideNavigations = MyApplication.getInstance().getDatabase().getRidePathInfo();

                    int colorValue;
                    if (Prefs.with(this).getInt("show_ride_covered_path", 0) == 1) {
                        colorValue = Color.RED;
                    } else {
                        colorValue = Color.TRANSPARENT;
                    }


                    PolylineOptions confirmedRoutePath = new PolylineOptions();
                    // The line width is 5 units multiplied by the smaller screen scale factor, so
                    // the line looks the same thickness on different densities.
                    confirmedRoutePath.width(ASSL.minScale() * 5);
                    confirmedRoutePath.color(colorValue);
                    confirmedRoutePath.geodesic(false);
                    confirmedRoutePath.zIndex(densityScale);

                    for (RidePath ride : rideNavigations) {
                        // Only the first segment adds its source point. Each later segment adds
                        // just its destination, which assumes the segments chain end to end. For
                        // example, segments A→B and B→C give the points A, B, C, and
                        // lastPickupLatLng ends at C.
                        if (confirmedRoutePath.getPoints().size() == 0) {
                            confirmedRoutePath.add(new LatLng(ride.sourceLatitude, ride.sourceLongitude));
                        }
                        confirmedRoutePath.add(new LatLng(ride.destinationLatitude, ride.destinationLongitude));
                        lastPickupLatLng = ride.getDestinationLatLng();
                    }
                    // The polyline is added even when no path rows exist, which leaves a single
                    // empty polyline in the cache.
                    polylineOptionsList.add(confirmedRoutePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return polylineOptionsList;
    }

    /**
     * In every mode except P_IN_RIDE and P_INITIAL, the secondary dialog is dismissed and dropped.
     * In those two modes it is left as it is.
     */
    private void clearDialogForMode(PassengerScreenMode mode) {
        try {
            if (PassengerScreenMode.P_IN_RIDE != mode) {
                if (PassengerScreenMode.P_INITIAL != mode) {
                    dismissPendingDialog();
                    dialogSecondary = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RateAppDialog getRateAppDialog() {
        if (rateAppDialog == null) {
            rateAppDialog = new RateAppDialog(this);
        }
        return rateAppDialog;
    }

    /**
     * The tip row is shown only when ride data, an assigned driver, the tip feature and a tip
     * amount are all present. In every other case it is hidden.
     */
    private void updateTipView() {
        if (Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null && Data.autoData.isTipEnabled()
                && Data.autoData.getAssignedDriverInfo().getTipAmount() != null) {
            layoutHistory.setVisibility(View.VISIBLE);
            // The tip is formatted in the driver's currency before being placed into the localised
            // label.
            textSuggestion.setText(getString(R.string.label_tip_added, Utils.formatCurrencyAmount(Data.autoData.getAssignedDriverInfo().getCurrency(), Data.autoData.getAssignedDriverInfo().getTipAmount())));

        } else {
            layoutHistory.setVisibility(View.GONE);
        }
    }

    private void dismissAlertDialog() {
        if (dialogWait != null && dialogWait.isShowing()) {
            dialogWait.dismiss();
        }
    }

    /**
     * Builds the confirm-ride request from the region chosen in the sliding panel and the pickup
     * and drop in Data.autoData. Neither the region nor the booking data is null-checked here, so
     * the caller must make sure both exist.
     */
    private RequestRideConfirm buildRideConfirmRequest(boolean shouldAssign) {
        Region region = slidingPanel.getRequestRideOptionsFragment().getRegionSelected();
        boolean isPool;
        // A region counts as pool when its ride type is POOL or when it is marked shared. For
        // example, ride type POOL with isShared 0 gives isPool true.
        if (region.getRideType() == RideTypeValue.POOL.getOrdinal() || region.getIsShared() == 1) {
            isPool = true;
        } else {
            isPool = false;
        }

        // Replacement is requested only for a shared region whose destination is optional, and
        // only when the caller passes shouldAssign true. With isShared 0, the result is false
        // whatever the other values are.
        boolean shouldReplace = (region.getDestinationMandatory() == 0 && region.getIsShared() == 1 && shouldAssign);
        // Bike rentals always send an empty drop address. A fixed fare is sent only for pool
        // regions that have fare details, and missing fare details send 0 for the fare, the
        // minimum fare and the maximum fare.
        return new RequestRideConfirm(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()),
                (region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) ? "" : Data.autoData.getDropAddress(),
                region.getVehicleProperties().getVehicleType(), region.getRegionId(), region.getOperatorId(),
                region.getFareDetails() != null ? region.getFareDetails().getPoolFareId(0).toString() : "",
                isPool && region.getFareDetails() != null ? region.getFareDetails().getFare() : 0.0, region.getFareDetails() != null ? region.getFareDetails().getMinFare() : 0, region.getFareDetails() != null ? region.getFareDetails().getMaxFare() : 0,
                Data.autoData.getDropAddressId(), shouldReplace);
    }

    /**
     * Clears the pending request only when its status is 0, then restarts the frame animation. If
     * no pending request exists, the resulting exception is caught and nothing changes.
     */
    private void resetPendingEngagement() {
        try {
            if (Data.autoData.getPendingRequest().getRequestData().getStatus() == 0) {
                Data.autoData.setPendingRequest(null);
                startFrameAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the chosen nearby spot the pickup, moves the camera there without animation and
     * redraws the customer marker. The pickup must be set first, because the cached driver-search
     * response is checked against the new pickup position.
     */
    private void snapPickupToNearby(SearchResult searchResult) {
        try {
            Data.autoData.setPickupAddress(searchResult.getAddress(), searchResult.getLatLng());
            Log.e("pickuplogging", "snap pickup to nrearby" + Data.autoData.getPickupLatLng());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()));
            updateCustomerLocationMarker();
            // If a find-driver response is cached for this exact pickup, the search reruns with
            // the saved params. Otherwise the ride request is retried from scratch.
            if (getFindDriverApi().hasCachedResponse(Data.autoData.getPickupLatLng())) {
                requestDriverSearch(true, false, true, getFindDriverApi().getParams());
            } else {
                retryRideRequest();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only in P_REQUEST_FINAL or P_DRIVER_ARRIVED, and only when user data, an assigned
     * driver and a pickup position all exist.
     */
    private boolean isRequestOrArrivedState() {
        return (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) && Data.userData != null && Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getPickupLatLng() != null;
    }

    /**
     * With VISIBLE, it shows the receipt or the online payment fragment inside layoutDriverDetails
     * and sets the top bar title. With any other visibility, it hides the container, removes
     * fragmentCurrent, pops the back stack and restores the top bar.
     */
    private void showRideEndFragment(int visibility, RideEndFragmentMode mode) {
        Fragment fragment = null;
        String title = "";
        String stackName = "";
        if (visibility == View.VISIBLE) {
            layoutDriverDetails.setVisibility(View.VISIBLE);
            if (RideEndFragmentMode.INVOICE == mode) {
                fragment = findRideSummaryFragment();
                fragmentCurrent = RideSummaryFragment.newInstance(-1, null, false, EngagementStatus.ENDED.getOrdinal());
                // The tag is the fragment's class name, which is the same key
                // findRideSummaryFragment uses to look it up.
                stackName = RideSummaryFragment.class.getName();
                title = getResources().getString(R.string.receipt);
            } else if (RideEndFragmentMode.ONLINE_PAYMENT == mode) {
                fragment = findStarSubscriptionFragment();
                // The engagement id is stored as a string and parsed here. A non-numeric id throws
                // NumberFormatException, which this method does not catch.
                fragmentCurrent = StarSubscriptionCheckoutFragment.newInstance(Integer.parseInt(Data.autoData.getEndRideData().engagementId), Data.autoData.getEndRideData().toPay, Data.autoData.getEndRideData().currency, Data.autoData.getEndRideData().getPaymentModes());
                stackName = StarSubscriptionCheckoutFragment.class.getName();
                title = getResources().getString(R.string.pay_online);
            }

            // A fragment is added only when none is found under the tag or the found one is being
            // removed. This keeps a repeated call from stacking a second copy.
            if ((fragment == null || fragment.isRemoving()) && fragmentCurrent != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.a();
                fragmentTransaction.c(layoutDriverDetails.getId(), fragmentCurrent, stackName);
                fragmentTransaction.f(stackName);
                fragmentTransaction.i();
                topBar.setTopBarState(false, title);
            }
        } else {
            layoutDriverDetails.setVisibility(View.GONE);
            if (fragmentCurrent != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.a();
                fragmentTransaction.p(fragmentCurrent);
                fragmentTransaction.h();
                fragmentManager.m(null, 1);
            }
            topBar.setTopBarState(true, "");
        }
    }

    /**
     * Only in the initial mode, the banner height becomes mapBottomPadding times the vertical
     * scale, cut to an int. For example, a padding of 100 with a scale of 1.5 gives 150 px. A cast
     * failure on the layout params is caught.
     */
    private void adjustMapHeight() {
        try {
            if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageBanner
                        .getLayoutParams();
                layoutParams.height =
                        (int) (ASSL.yScale() * mapBottomPadding)
                ;
                imageBanner.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The blue my-location dot is turned on in every mode except P_IN_RIDE. Without the fine
     * location permission nothing is changed, because setMyLocationEnabled throws a
     * SecurityException when that permission is missing.
     */
    private void enableMyLocation() {
        if (googleMap != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled
                    (
                        passengerScreenMode != PassengerScreenMode.P_IN_RIDE
                    );
            }
        }
    }

    /**
     * Finds the {@link RideSummaryFragment} added under its class name, if any.
     */
    private RideSummaryFragment findRideSummaryFragment() {
        return (RideSummaryFragment) getSupportFragmentManager().findFragmentByTag(RideSummaryFragment.class.getName());
    }

    /**
     * Hides the driver image and refreshes the recenter button and the free-roam marker. The
     * centre pin reappears only when no ride has been requested and no ride data is loaded.
     */
    private void resetToInitialView() {
        driverImageLayout.setVisibility(View.GONE);
        updateRecenterButton();
        if (!isRideRequested && !isRideDataLoaded()) {
            imageCenterPin.setVisibility(View.VISIBLE);
        }
        updateFreeRoamMarker(true);
    }

    /** Logs out of Facebook and restarts from the {@link SplashNewActivity}. */
    public static void restartToSplash(final Activity activity) {
        try {
            FacebookLoginHelper.logoutFacebook();
            activity.startActivity(new Intent(activity, SplashNewActivity.class));
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            Branch.f0(activity).H0();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if the passed string is similar to saved address name set by customer
     * @param string : name input by user
     * @return boolean: true in case it is home, work, or the name or address of a saved place
     */
    private boolean isSavedLocationName(String string) {
        // The comparison ignores case. Data.userData must be loaded and the input must be
        // non-null, otherwise this throws.
        if (string.equalsIgnoreCase(getResources().getString(R.string.home))
                || string.equalsIgnoreCase(getResources().getString(R.string.work))) {
            return true;
        }
        for (SearchResult result : Data.userData.getSearchResults()) {
            if (string.equalsIgnoreCase(result.getName())
                    || string.equalsIgnoreCase(result.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the stored preferences, the shared data and the image cache, then shows a blocking
     * session-expired alert. OK is the only way out of that alert, and it restarts the app at the
     * splash screen.
     */
    public static void logoutWithSessionExpired(Activity activity) {
        try {
            SharedPreferences pref = activity.getSharedPreferences("myPref", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            // commit writes the cleared preferences synchronously, so they are empty before the
            // alert appears.
            editor.commit();
            Data.clearDataOnLogout(activity);
            PicassoTools.clearCache(Picasso.with(activity));
            // The alert is built on the UI thread, so this method may be called from a background
            // thread. The method itself returns without waiting for the alert.
            activity.runOnUiThread(() -> {
                FacebookLoginHelper.logoutFacebook();
                AlertDialog.Builder builder = new AlertDialog
                        .Builder(activity);
                builder
                        .setMessage(activity.getResources()
                                .getString(R.string.your_login_session_expired))
                        .setTitle(activity.getResources().getString(R.string.alert));
                // The alert cannot be cancelled, so the user can only leave it through OK, which
                // leads to the splash screen.
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                        (dialog, which) -> {
                            try {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, SplashNewActivity.class);
                                // The no_anim extra is set on the intent that opens the splash
                                // screen.
                                intent.putExtra("no_anim", "yes");
                                activity.startActivity(intent);
                                activity.finish();
                                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            } catch (Exception e) {
                                Log.error("excption logout", e.toString());
                            }
                        });
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });

            Branch.f0(activity).H0();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen drop in Data.autoData first, then updates the views only if a position was
     * set. When the drop field was empty or still showed a placeholder, the drop and pickup
     * containers are animated. After that, both drop labels and the pin are shown.
     */
    private void setDestinationFromResult(SearchResult searchResult) {
        Data.autoData.setDropLatLng(searchResult.getLatLng());
        Data.autoData.setDropAddress(searchResult.getAddress());
        Data.autoData.setDropAddressId(searchResult.getPlaceId());
        if (Data.autoData.getDropLatLng() != null) {
            // The animation runs only for the first destination choice, which is detected by the
            // field being empty or showing either placeholder text.
            if (destinationText.getText().toString().isEmpty()
                    || destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination))
                    || destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.destination_required))) {
                slideOutView((ViewGroup) rlDropContainer.getParent(), rlDropContainer, true, false);
                animateTopViewUp((ViewGroup) rlDropContainer.getParent(), rlPickupContainer, false, false);
            }
            destinationText.setText(searchResult.getNameForText(HomeActivity.this));
            destinationText.setTextColor(getResources().getColor(R.color.text_color));
            dropInfoText.setText(searchResult.getNameForText(HomeActivity.this));
            dropInfoText.setTextColor(getResources().getColor(R.color.text_color));
            rlDropContainer.setBackgroundResource(R.drawable.background_white_rounded_bordered);
            destinationPin.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.VISIBLE);
            updateFavouriteIcon();
        }
    }

    /**
     * Shows the notice layout and plays the thumbs-up image in imageCurrentLocation. The image is
     * cleared after 3 s, but the layout stays visible.
     */
    private void showThumbsUpAnimation() {
        freeRidesNoticeLayout.setVisibility(View.VISIBLE);
        RequestOptions requestOptions = new RequestOptions().
                placeholder(R.drawable.great_place_holder);
        Glide.with(this).load(R.drawable.android_thumbs_up).apply(requestOptions).into(imageCurrentLocation);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageCurrentLocation.setImageDrawable(null);
            }
        }, 3 * 1000);
    }

    /**
     * Creates the loader on the first call. Every call records its requestCode, so the result is
     * later tied to whichever caller asked last.
     */
    private SelectorBitmapLoader getSelectorBitmapLoader(int requestCode) {
        if (selectorBitmapLoader == null) {
            selectorBitmapLoader = new SelectorBitmapLoader(this);
        }
        this.pendingRequestCode = requestCode;
        return selectorBitmapLoader;
    }

    /**
     * Picks the first matching camera target. With no pickup place id and a pool selection, it
     * frames bounds. Outside the initial mode with a known driver position, it fits the route to
     * the driver. With a location fix, it zooms to the user. With none of these, it shows a toast
     * and retries in one second.
     */
    private void moveCameraToCurrentLocation() {
        if(TextUtils.isEmpty(Data.autoData.getPickupPlaceId()) && (isPoolRideSelected() || isPoolDestinationEligible())){
            animateToBounds();
            return;
        }
        if (passengerScreenMode != PassengerScreenMode.P_INITIAL &&  Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getAssignedDriverInfo().latLng != null)
        {
            flagDirections = true;
            fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
        }
        else if (null != lastKnownLocation) {
            try {
                isDropLocked = true;
                adjustMapHeight();
                mapStateListener.resetTouchState();
                flagDriverAssigned = true;
                LatLng currentLatLng = getCurrentLatLng2();
                // Zoom level 16 is used, and the animation lasts the refresh interval of the
                // current mode.
                googleMap.animateCamera(CameraUpdateFactory.
                        newLatLngZoom(currentLatLng, 16), getRefreshIntervalForMode(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.showToast(this, getString(R.string.waiting_for_location));

            getHandler().postDelayed(fareEstimateRunnable, 1000);

        }
    }


    private void updateDropEnabled() {
        try {
            if (slidingPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal()
                    || slidingPanel.getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory() == 1 || (Data.autoData != null && (Data.autoData.getIsPoolRequest() == 1))) {

                statusSubText.setEnabled(false);
            } else {
                statusSubText.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLocationUpdates() {
        // If the service is already running, startService hands this intent to that instance
        // instead of starting a second one.
        Intent intent = new Intent(this, LocationUpdateService.class);
        intent.putExtra("one_shot", false);
        startService(intent);
    }

    // Fetches the rental's lock status; falls back to the given status when the server sends none
    private void fetchGpsLockStatus(int status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("engagement_id", Data.autoData.getEngagementId());
        ApiCommon<GetLockStatusResponse> apiCommon = new ApiCommon<>(this);
        apiCommon.showLoader(true);
        apiCommon.putDefaultParams(false);
        // onError and onSuccess both update the assigned driver's lock status and then rebuild the
        // layout for the current mode. Because of that, Data.autoData must still hold an assigned
        // driver when the response arrives.
        apiCommon.execute(params, ApiName.RENTALS_GET_LOCK_STATUS, new APICommonCallback<GetLockStatusResponse>() {
            @Override
            public boolean onError(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // A failed action counts as unlocked unless the caller asked for LOCK. Returning
                // true marks the error as handled here, while any other error returns false.
                if (ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag && status != GpsLockStatus.LOCK.getOrdinal()) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(GpsLockStatus.UNLOCK.getOrdinal());
                    updateLayoutsForMode(passengerScreenMode);
                    // The lock dialog is posted 200 ms later so that it appears after the layout
                    // update.
                    layoutCarousel.postDelayed(() -> showLockDialog(HomeActivity.this), 200);
                    return true;
                }
                return false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                bookingLayout.setVisibility(View.GONE);
                // The server sends -1 when it has no lock status, and then the caller's status is
                // kept. For example, a request with UNLOCK and a reply of -1 stores UNLOCK.
                if (getLockStatusResponse.getLockStatus() != -1) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(getLockStatusResponse.getLockStatus());
                } else {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(status);
                }
                updateLayoutsForMode(passengerScreenMode);
            }
        });
    }

    /**
     * Shows the wallet overlay layout with the given drawable resource in imageSupport.
     */
    private void showOverlayImage(int image) {
        layoutWallet.setVisibility(View.VISIBLE);
        imageSupport.setImageResource(image);
    }


    /**
     * Refreshes the pickup text, drop row visibility, destination marker and drop state. Any
     * exception, such as no selected region, stops the remaining steps.
     */
    private void refreshPlaceViews() {
        try {
            fillAddressFromLocation(Data.autoData.getPickupLatLng(), bidText, null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
            // The drop row and its dashed-line and mark icons are hidden for bike rentals or when
            // the region settings hide the drop.
            if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal() || Data.autoData.getRegionSettings().isDropHidden()) {
                statusSubText.setVisibility(View.GONE);
                ((View) findViewById(R.id.iv2NewUIDropDashedLineAssigning)).setVisibility(View.GONE);
                ((View) findViewById(R.id.iv3NewUIDropMarkAssigning)).setVisibility(View.GONE);
            } else {
                statusSubText.setVisibility(View.VISIBLE);
                ((View) findViewById(R.id.iv2NewUIDropDashedLineAssigning)).setVisibility(View.VISIBLE);
                ((View) findViewById(R.id.iv3NewUIDropMarkAssigning)).setVisibility(View.VISIBLE);
            }

            updateDestinationMarker();
            updateDropEnabled();

            // The drop address is looked up only while assigning. With no drop position, the text
            // and pendingNote are cleared. With a drop position in any other mode, the text is
            // left as it is.
            if (Data.autoData.getDropLatLng() != null && passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                fillAddressFromLocation(Data.autoData.getDropLatLng(), statusSubText, null, PlaceSearchListFragment.PlaceSearchMode.DROP);
            } else if (Data.autoData.getDropLatLng() == null) {
                statusSubText.setText("");
                pendingNote = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
