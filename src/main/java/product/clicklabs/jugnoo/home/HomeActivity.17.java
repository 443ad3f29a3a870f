/*
 * Drives the passenger home screen: it works out the current position and the map centre, and
 * switches marker icons and status text as the ride moves through PassengerScreenMode states. It
 * also shows or hides the top bar, fare estimate and GPS lock buttons from shared flags. Route
 * drawing fetches directions on a background thread and posts every map change back to the UI
 * thread: first the route polyline, then the driver marker animation or a camera fit. Most methods
 * read the shared Data.l object and the static passengerScreenMode, so these must be set before
 * views are refreshed. Many steps catch and print exceptions, so one failure leaves the screen as
 * it was instead of crashing.
 */
package product.clicklabs.jugnoo.home;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.catride.customer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.directions.JungleApisImpl;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.PaymentActivity;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
        RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
        DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback,
        BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {
    /**
     * Codes that isInterruptHandled reports as handled. The list is read without a null check, so
     * it must be filled before the first interrupt arrives.
     */
    private ArrayList<Integer> interruptCodes;
    private Runnable pendingRunnable, fallbackRunnable;
    Runnable delayedRunnable;
    private BroadcastReceiver cartBroadcastReceiver;
    /**
     * While any of these three flags is true, updateTopBarLayout keeps the opaque top bar.
     * onMenuRequested sets isFreeRoamDisabled.
     */
    public boolean isRideRequestPending, cancelPending, isFreeRoamDisabled;
    /**
     * Returned as-is by isRideDataLoaded. It must be true for updateAddressLabels to do anything
     * and for the top bar to turn transparent.
     */
    boolean bidMode;
    boolean mapLoaded;
    /**
     * dropLocationSet becomes true once drawRoutePolyline gets a non-null directions result, even
     * if that result's path is empty.
     */
    private boolean isFirstStateLoad, dropLocationSet;
    /**
     * minZoom doubles as the z-index of the route polyline. At 0 the route draws beneath end
     * markers, which use z-index 2.
     */
    private float defaultZoom = 2.0f, minZoom = 0.0f;

    public MapStateListener mapStateListener;
    public GoogleMap googleMap;
    public DrawerLayout drawerLayout;

    Timer updateTimer, scheduleTimer, pollTimer;
    TimerTask updateTimerTask, pollTimerTask;

    RelativeLayout mainLayout2;
    RelativeLayout footerLayout;
    TopBar topBar;
    public SlidingBottomPanelV4 bottomPanel;
    FABViewTest fabView;
    MenuBar menuBar;
    private ApiFetchUserAddress userAddressApi;
    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    private String pendingDropAddress, engagementId;

    /**
     * Static, so it is shared by every instance of this screen. getCurrentLatLng prefers it over
     * the Data values.
     */
    public static Location lastKnownLocation;
    /**
     * Static screen state read by onLocationPicked and updateTopBarLayout to decide what they may
     * change.
     */
    public static PassengerScreenMode passengerScreenMode;

    /* Sub layouts */
    public RelativeLayout assigningLayout2;
    RelativeLayout pickupLayout2, etaLayout;

    /* Fare fields */
    private TextView fareEstimateButton;
    private RelativeLayout bannerView;

    /* assigning Layout fields */
    LinearLayout bidLayout;
    ImageView googleAttrCrossImage;
    TextView etaLabel, captionText;
    ImageView markerIcon;
    TextView carNumberTextView, destinationTextSecondary;
    ImageView backIcon2;
    Button callDriverButton2, cancelButton2;
    TextView inRideStateText;
    private Button rideNowButton, actionButton2, callDriverButton;
    Marker pickupMarker, driverMarker2;
    RecyclerView rideTypesRecyclerView;
    Polyline routePolyline;
    PolylineOptions routeOptions;
    RideTypesAdapter rideTypesAdapter;
    private TextView bookingTitleText;
    ImageView confirmDropLocationEditIcon;
    private TextView dropLabelText;
    RelativeLayout bottomLayout3;

    /**
     * Picks a candidate point, lastKnownLocation if present and otherwise Data.g/Data.h. That
     * candidate is returned only when MapUtils.c of it and (0,0) is above 10. Otherwise the
     * LocationFetcher.j/k pair for this context is returned with no further check.
     */
    public LatLng getCurrentLatLng() {
        LatLng latLng;
        if (HomeActivity.lastKnownLocation != null) {
            latLng = new LatLng(HomeActivity.lastKnownLocation.getLatitude(), HomeActivity.lastKnownLocation.getLongitude());
        } else {
            latLng = new LatLng(Data.g, Data.h);
        }

        if (MapUtils.c(latLng, new LatLng(0, 0)) > 10) {
            return latLng;
        }

        return new LatLng(LocationFetcher.j(this), LocationFetcher.k(this));
    }

    /**
     * Only two modes change anything here; every other mode leaves the marker and text as they
     * are. In P_REQUEST_FINAL the update happens only when Data.l.e().g() is non-empty. The icon
     * is built by creator i at text_size_24 when Data.l.w() is set, otherwise by creator j at
     * marker_eta_text_size.
     */
    public void updateRideStatusView(PassengerScreenMode mode) {
        if (PassengerScreenMode.P_REQUEST_FINAL == mode) {
            if (!"".equalsIgnoreCase(Data.l.e().g())) {
                // An icon failure, including a null pickupMarker, is caught here, so the
                // driver-enroute text below is still set.
                try {
                    if (Data.l.w() != null) {
                        pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.i(HomeActivity.this, Data.l.e().g(),
                                getResources().getDimensionPixelSize(R.dimen.text_size_24))));
                    } else {
                        pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.j(HomeActivity.this, Data.l.e().g(),
                                getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                inRideStateText.setText(R.string.driver_enroute);
            }
        } else if (PassengerScreenMode.P_DRIVER_ARRIVED == mode) {
            inRideStateText.setText(R.string.arrived_at_pickup);
        }
    }

    /**
     * The int is boxed to an Integer for the lookup, so the match is by value.
     */
    @Override
    public boolean isInterruptHandled(int code) {
        return interruptCodes.contains(code);
    }

    /**
     * May be called from any thread, because all work is posted to the UI thread. The balance is
     * credited through Data.k.d1 and the UI refreshed only when Data.k exists.
     */
    @Override
    public void showJugnooCashAdded(final double amount, final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (Data.k != null) {
                        Data.k.d1(amount);
                        refreshHomeUi();

                    }
                    // The dialog is shown even when Data.k is null, so the message still reaches
                    // the user without a balance update. The first button opens PaymentActivity
                    // with a slide transition. The second passes Config.T's value to Utils.a0.
                    DialogPopup.e(HomeActivity.this,
                            getString(R.string.jugnoo_cash_added, getString(com.razorpay.R.string.app_name)),
                            message,
                            getString(R.string.check_balance),
                            getString(R.string.call_support),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(HomeActivity.this, PaymentActivity.class));
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.a0(HomeActivity.this, Config.T(HomeActivity.this));
                                }
                            }, true, true
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Precedence is Data.w(), then the camera target, then Data.g/Data.h. Unlike getCurrentLatLng,
     * no candidate is checked against (0,0).
     */
    public LatLng getMapCenterLatLng() {
        if (Data.w() != null) {
            return Data.w();
        }
        if (this.googleMap != null) {
            return this.googleMap.getCameraPosition().target;
        } else {
            return new LatLng(Data.g, Data.h);
        }
    }

    /**
     * Returns the bidMode flag directly; no ride data is inspected.
     */
    public boolean isRideDataLoaded() {
        return bidMode;
    }

    /**
     * Does nothing unless isRideDataLoaded is true. Each label is updated on its own and prefers
     * the text of the SearchResult from HomeUtil.i, falling back to the raw address string. A
     * label is never cleared, so missing data leaves its earlier text.
     */
    public void updateAddressLabels() {
        if (isRideDataLoaded()) {
            if (Data.l.W() != null && !TextUtils.isEmpty(Data.l.V(Data.l.W()))) {
                SearchResult searchResult = HomeUtil.i(HomeActivity.this, Data.l.W(), true);
                if (searchResult == null) {
                    carNumberTextView.setText(Data.l.V(Data.l.W()));
                } else {
                    carNumberTextView.setText(searchResult.i(HomeActivity.this));
                }
            }

            if (Data.l.w() != null && !TextUtils.isEmpty(Data.l.u())) {
                SearchResult searchResult = HomeUtil.i(HomeActivity.this, Data.l.w(), true);
                if (searchResult == null) {
                    destinationTextSecondary.setText(Data.l.u());
                } else {
                    destinationTextSecondary.setText(searchResult.i(HomeActivity.this));
                }

            }
        }

    }

    /**
     * Stores the name in engagementId only while a ride is assigning, confirmed, arrived or in
     * progress, or in P_INITIAL while searching for a drop. An empty name is ignored and the
     * previous value kept. A null name passes the check, because equalsIgnoreCase(null) returns
     * false.
     */
    @Override
    public void onLocationPicked(String name) {
        if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode || PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_IN_RIDE == passengerScreenMode
                || (PassengerScreenMode.P_INITIAL == passengerScreenMode && placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP)) {
            if (!"".equalsIgnoreCase(name)) {
                this.engagementId = name;
            }
        }
    }

    /**
     * z-index 2 keeps this marker above the route polyline. addName picks the
     * CustomMapMarkerCreator.a icon, otherwise d. The caller must add the options to the map
     * itself.
     */
    public MarkerOptions createEndMarkerOptions(LatLng endLatLng, boolean addName) {
        MarkerOptions markerOptionsEnd = new MarkerOptions();
        markerOptionsEnd.title("End Location");
        markerOptionsEnd.snippet("");
        markerOptionsEnd.position(endLatLng);
        markerOptionsEnd.zIndex(2);
        markerOptionsEnd.icon(addName ? BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.a(HomeActivity.this, false)) : BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.d(HomeActivity.this)));
        return markerOptionsEnd;
    }


    /**
     * Always writes the key. It is empty when Data.l is null or its address is "Unnamed" in any
     * letter case, so requests always carry the field.
     */
    public void putDropAddress(HashMap<String, String> params) {
        // updating dropAddress
        if (Data.l != null && !(Data.l.u().equalsIgnoreCase("Unnamed"))) {
            params.put("drop_location_address", Data.l.u());
        } else {
            params.put("drop_location_address", "");
        }
    }

    /**
     * isFreeRoamDisabled must be set before updateTopBarLayout runs, so the bar is computed as
     * opaque. The drawer is then locked closed on the start edge, so it cannot be swiped open.
     */
    @Override
    public void onMenuRequested() {
        isFreeRoamDisabled = true;
        updateTopBarLayout();
        topBar.h.setVisibility(View.GONE);
        drawerLayout.T(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
    }

    /**
     * Builds pendingDropAddress followed by the pickup name, leaving the name out when it is
     * "Current Location". Unlike putDropAddress, the key is omitted when the result is empty or
     * "Unnamed". Example: an empty prefix with the name "Current Location" gives "", so no pickup
     * key is added.
     */
    public void putPickupAddress(HashMap<String, String> params) {
        if (Data.l != null) {
            String pickupAddress = pendingDropAddress + (Data.l.V(Data.l.W()).equalsIgnoreCase("Current Location") ?
                    "" : Data.l.V(Data.l.W()));
            if (!TextUtils.isEmpty(pickupAddress) && !(pickupAddress.equalsIgnoreCase("Unnamed"))) {
                params.put("pickup_location_address", pickupAddress);
            }
        }
    }

    /**
     * Pool rides always hide the button. Any other service shows it only when the stored
     * preference equals 1; the default 0 hides it.
     */
    public void updateFareEstimateButton() {
        int selectedServiceId = bottomPanel.h().m0().A();
        if(selectedServiceId != RideTypeValue.POOL.getOrdinal()){
            fareEstimateButton.setVisibility(Prefs.o(this).d("show_fare_estimate_hover_button", 0) == 1
                    ? View.VISIBLE : View.GONE);
        }else{
            fareEstimateButton.setVisibility(View.GONE);
        }

    }

    /**
     * Null content is ignored. A failure while showing the dialog is printed and the screen
     * carries on.
     */
    public void showRateAppDialog(RateAppDialogContent content) {
        if (content != null) {
            try {
                getRateAppDialog().f(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early without touching the layout when Data.l is null. The bar turns transparent
     * only when every condition holds. Example: P_INITIAL with ride types and drop label hidden,
     * an empty Data.l.g() list, bidMode true and no pending, cancel or menu flags gives
     * transparent. Any one pending request makes it opaque.
     */
    public void updateTopBarLayout(){
        if(Data.l == null){
            return;
        }
        RelativeLayout.LayoutParams pickupLayoutParams = (RelativeLayout.LayoutParams) pickupLayout2.getLayoutParams();
        boolean isTransparent = ((passengerScreenMode == PassengerScreenMode.P_INITIAL && rideTypesRecyclerView.getVisibility() == View.GONE && dropLabelText.getVisibility() == View.GONE) ||
                (passengerScreenMode == PassengerScreenMode.P_ASSIGNING && assigningLayout2.getVisibility() == View.GONE))
                && (Data.l.g() == null || Data.l.g().size() == 0)
                && bidMode
                && !isRideRequestPending
                && !isFreeRoamDisabled && !cancelPending;
        if(isTransparent){
            topBar.c.setBackground(ContextCompat.f(this, R.color.transparent));
            topBar.l.setBackground(ContextCompat.f(this, R.color.transparent));
            topBar.e.setVisibility(View.GONE);
            pickupLayoutParams.topMargin = 0;
        }else{
            topBar.c.setBackground(ContextCompat.f(this, R.color.white));
            topBar.l.setBackground(ContextCompat.f(this, R.drawable.shadow_down));
            topBar.e.setVisibility(View.VISIBLE);
            // The opaque bar pushes the pickup layout down by 96 scaled by ASSL.c(). At a factor
            // of 1.0 that is 96 pixels.
            pickupLayoutParams.topMargin = (int) (96.0f * ASSL.c());
        }
        // The params object was changed in place, and setting it back makes the view apply the new
        // margin.
        pickupLayout2.setLayoutParams(pickupLayoutParams);
    }

    /**
     * rideNowButton is always shown. Exactly one of the other two buttons is visible: the action
     * button for an active ride whose status is LOCK, REQ_UNLOCK or UNLOCK_FAILED, and the call
     * button for any other status or when no ride is active.
     */
    public void updateGpsLockButtons(int gpsLockStatus){
        rideNowButton.setVisibility(View.VISIBLE);

        if(isRideActive() && (gpsLockStatus == GpsLockStatus.LOCK.getOrdinal() || gpsLockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal() || gpsLockStatus == GpsLockStatus.UNLOCK_FAILED.getOrdinal())){
            actionButton2.setVisibility(View.VISIBLE);
            callDriverButton.setVisibility(View.GONE);
        }else{
            callDriverButton.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBidInfoReceived(BidInfo bidInfo) {
        // The bid value from g() is turned into text before selection, so selectBid always
        // receives a string.
        selectBid(String.valueOf(bidInfo.g()));
    }

    /**
     * Runs in two stages on a new thread. Directions are fetched only when MyApplication.n().w()
     * holds, a drop is set, from is non-null and a ride is in progress; a non-empty path is posted
     * to redraw the polyline. A second task is always posted afterwards. Both are queued from one
     * thread, so the polyline is redrawn before the marker animation or camera fit.
     */
    public void drawRoutePolyline(final LatLng from, final boolean fitCamera, final List<LatLng> driverTraveledPoints) {
        try {
            // directions are fetched off the UI thread, map updates are posted back to it
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<LatLng> path = null;
                    try {
                        if (MyApplication.n().w() &&
                                Data.l.w() != null &&
                                from != null
                                && isInRide()) {
                            JungleApisImpl.DirectionsResult result;
                            // When Data.l.Q() holds extra stops, the request is routed through
                            // getMultiDestLatLngs; otherwise a single-drop request is made with
                            // metric units.
                            if(!Data.l.Q().isEmpty()) {
                                result = JungleApisImpl.d.i(from, Data.l.w(), getMultiDestLatLngs(), "c_dr2d", false, false);
                            } else {
                                result = JungleApisImpl.d.g(from, Data.l.w(), "metric", "c_dr2d", false, false);
                            }

                            if (result != null) {
                                path = result.a();
                                dropLocationSet = true;
                                if (path.size() > 0) {
                                    List<LatLng> finalPath = path;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Ride state is checked again on the UI thread,
                                                // because the ride may end while directions are
                                                // being fetched; in that case nothing is drawn.
                                                if (isInRide()) {
                                                    routeOptions = new PolylineOptions();
                                                    routeOptions.width(5f * ASSL.b()).color(ContextCompat.d(HomeActivity.this, R.color.google_path_polyline_color)).geodesic(true).zIndex(minZoom);

                                                    // Puts the driver's latest traveled point in front
                                                    // of the route so the line starts at the driver.
                                                    // This needs at least two points, so a single point
                                                    // is ignored.
                                                    if(driverTraveledPoints != null && driverTraveledPoints.size() > 1) {
                                                        routeOptions.add(driverTraveledPoints.get(driverTraveledPoints.size() - 1));
                                                    }

                                                    for (int z = 0; z < finalPath.size(); z++) {
                                                        routeOptions.add(finalPath.get(z));
                                                    }

                                                    // The old route is removed before the new one is
                                                    // added, so two routes are never drawn together.
                                                    if (routePolyline != null) {
                                                        routePolyline.remove();
                                                    }
                                                    // The show_path_anim resource picks an animated draw
                                                    // or an immediate add to the map.
                                                    if(getResources().getBoolean(R.bool.show_path_anim)) {
                                                        animateRoutePolyline(finalPath, routeOptions);
                                                    } else {
                                                        routePolyline = googleMap.addPolyline(routeOptions);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        // Reached even when no directions were fetched, in which case finalPath is
                        // null and only the traveled points are used.
                        List<LatLng> finalPath = path;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    if (driverMarker2 != null && driverTraveledPoints != null && driverTraveledPoints.size() > 1) {
                                        // With no drop set, the fill colour is transparent, so no
                                        // route-coloured trail is drawn behind the marker.
                                        int fillColor = Data.l.w() != null ? getResources().getColor(R.color.google_path_polyline_color) :
                                                Color.TRANSPARENT;
                                        MarkerAnimation.v();

                                        // The covered path is drawn only when this preference is
                                        // 1; the default 0 leaves it off.
                                        boolean showRideCoveredPath = Prefs.o(HomeActivity.this)
                                                .d("show_ride_covered_path", 0) == 1;
                                        MarkerAnimation.m(driverMarker2, driverTraveledPoints, new LatLngInterpolator.LinearFixed(), showRideCoveredPath,
                                                googleMap, Color.RED, fillColor, 5f * ASSL.b(), getMarkerAnimCallback(), false, getDriverMarkerAnimDuration());
                                    } else {
                                        MarkerAnimation.w();
                                        // The camera fit runs only when no marker animation
                                        // starts. Example: with driverMarker2 null, 4 traveled
                                        // points and a 10-point route, the camera is fitted to all
                                        // 14 points.
                                        if(fitCamera) {
                                            List<LatLng> coveredPathToFit = new ArrayList<LatLng>();
                                            if(driverTraveledPoints != null) {
                                                coveredPathToFit.addAll(driverTraveledPoints);
                                            }
                                            if(finalPath != null) {
                                                coveredPathToFit.addAll(finalPath);
                                            }
                                            fitCameraToRoute(Data.l.e().h, coveredPathToFit, 0);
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
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All steps share one try block, so the first failure skips the rest. For example, a null
     * Data.l throws at the title step, and bottomPanel.s() never runs.
     */
    public void refreshHomeUi() {
        try {
            menuBar.i();
            refreshLocationStream();
            updatePaymentOption();
            bookingTitleText.setText(Data.l.f0());
            bottomPanel.s();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FABViewTest getFabView() {
        return fabView;
    }
}
