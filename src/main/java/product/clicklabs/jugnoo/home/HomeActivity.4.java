/*
 * Runs the passenger home screen: it follows map and location changes, asks for nearby drivers and
 * fare estimates, starts ride requests and bidding, and shows campaign, payment and driver
 * dialogs. Most of the state lives in the static Data.autoData and Data.userData objects, which
 * these methods read and write together with the static passengerScreenMode and lastKnownLocation.
 * Most UI updates only run while passengerScreenMode is P_INITIAL and isRideRequestPending is
 * false. Helpers such as the campaign image target, the wallet balance API and the tracking log
 * helper are created on first use and then reused. Dialog fragments are shown through a
 * transaction that first removes any earlier instance with the same tag.
 */
package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.HashMap;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MultiStopsActivity;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignRequestCancel;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.InAppCampaignDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.t20.T20Dialog;
import product.clicklabs.jugnoo.t20.T20Ops;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
        RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
        DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback,
        BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    /**
     * Shared across instances; startRideRequest builds it from Data.latitude and Data.longitude
     * with 50 m accuracy when no fix has arrived yet.
     */
    public static Location lastKnownLocation;
    /**
     * Current stage of the passenger flow. Most UI methods here only act in P_INITIAL, and
     * updateFabVisibility hides the floating button in P_REQUEST_FINAL, P_DRIVER_ARRIVED and
     * P_IN_RIDE.
     */
    public static PassengerScreenMode passengerScreenMode;
    private ConstraintLayout constraintLayout;
    private ImageView pinImageView;
    /**
     * Created once by getCampaignTarget. It reads cachedCouponCode and campaignActionType when the
     * bitmap arrives, so it always uses the values from the latest call.
     */
    private Target campaignTarget;
    RelativeLayout bottomContainer;
    private String cachedCouponCode;
    LinearLayout paymentLayout;
    private int campaignActionType;
    private Button primaryButton;
    private TextView infoTextView;
    private ApiCampaignRequestCancel campaignCancelRequest;
    /**
     * While true, handleLocationChange skips both reverse geocoding and the fare refresh.
     */
    private boolean cameraMoving;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView detailTextView;
    private Fragment currentFragment;
    LinearLayout headerLayout;
    private TrackingLogHelper trackingLogHelper;
    TextView promoLabel;
    RelativeLayout bottomPanelLayout;
    RelativeLayout addedTipLayout;
    /**
     * Makes the next initial-screen handleLocationChange refresh the fare even when the point
     * moved too little to count as a change; it is cleared when used.
     */
    private boolean needsPickupRefresh;
    Button bookButton;
    public ASSL screenScaler;
    private BidsPlacedAdapter bidsPlacedAdapter;
    Dialog activeDialog;
    RelativeLayout bottomSheetContainer;
    RelativeLayout bottomLayout3;
    RelativeLayout requestOverlayLayout;
    public boolean isRideRequestPending;
    RelativeLayout dropFieldLayout;
    LinearLayout bidLayout;
    RelativeLayout pickupFieldLayout;
    TextView paymentLabel;
    TextView driverNameTextView;
    private LatLng lastCameraLatLng;
    TextView corporateLabel;
    ImageView paymentIcon;
    public SlidingBottomPanelV4 bottomPanel;
    ImageView iconImageView;
    LinearLayout confirmOption2Layout;
    private VehiclesTabAdapter vehiclesTabAdapter;
    LinearLayout amountLayout;
    public DrawerLayout drawerLayout;
    /**
     * Reset to 0 before the reverse-bid amount field is updated in updateInitialScreen.
     */
    private int lastRegionId;
    MenuBar menuBar;
    RelativeLayout ridePanelLayout;
    FABViewTest fabView;
    RelativeLayout rootLayout;
    RelativeLayout couponLayout2;
    public GoogleMap googleMap;
    String rideOfferText;
    private boolean configChanged;
    private View mapRootView;
    ImageView myLocationButton;
    private Button secondaryButton;
    /**
     * When set, updateInitialScreen moves the camera to the current location once and then clears
     * the flag.
     */
    boolean cameraLocked;
    private float scaleFactor = 2.0F;
    boolean isCameraAnimating;
    private int driverSearchFlag;
    private int driverSearchMode;
    public boolean isAwaitingDriver;
    /**
     * Cleared at the start of each ride request and passed to toggleRequestFinalSearch when the
     * ride info is hidden.
     */
    private String engagementId;
    private T20Ops t20Ops;
    /**
     * Mirrors Data.autoData.isBidModeEnabled(); updateInitialScreen applies P_INITIAL again
     * whenever the two differ.
     */
    boolean bidMode;
    /**
     * callFindADriver reports an offer only when both this and rideOfferText are non-null.
     */
    Integer rideOfferId;
    public boolean isScreenVisible;
    private float lastSlideOffset;
    View.OnClickListener clickListener;
    private boolean isLayoutReady;
    Runnable pendingRunnable;
    boolean popupShown;
    private LogUpiResponse.LogUpiCallback upiCallback;
    /**
     * Counts back presses for the two-press exit in handleBackPress.
     */
    private int backPressCount;
    private Runnable backPressResetRunnable;
    private ApiFindADriver findDriverApi;
    private StreamClient.LocationStreamCallback locationStreamCallback;
    private ApiFetchWalletBalance walletBalanceApi;
    /**
     * When true, a campaign image that finishes loading does not open the campaign dialog;
     * checkCampaignAvailability sets it back to false.
     */
    private boolean isCampaignCancelled;
    private BroadcastReceiver broadcastReceiver;
    private HomeUtil homeUtil;
    private Runnable delayedRunnable;

    /**
     * Every call overwrites the coupon code and action type that the shared target reads later.
     * With two quick calls, the image from the first load shows the second call's coupon.
     */
    private Target getCampaignTarget(int actionType, final String couponCode) {
        cachedCouponCode = couponCode;
        campaignActionType = actionType;
        if (campaignTarget == null) {
            campaignTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {

                        // The search layout is restored before the cancel check, so it comes back
                        // even when no dialog follows.
                        showSearchLayout();

                        if(!HomeActivity.this.isCampaignCancelled){
                            // An ACTION_COMPLETE campaign also clears the pending engagement
                            // before its dialog opens.
                            if(ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == campaignActionType) {
                                resetPendingEngagement();
                            }
                            new InAppCampaignDialog(HomeActivity.this, new InAppCampaignDialog.Callback() {
                                @Override
                                public void onDialogDismiss() {

                                }
                            }).show(HomeActivity.this.cachedCouponCode, bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed image load only restores the search layout; no dialog is shown.
                    showSearchLayout();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
        }
        return campaignTarget;
    }

    private void updateBottomPanelHeight(PassengerScreenMode mode) {
        // Adds each visible part to a base of 110. Example: book button and coupon row visible,
        // bottom container hidden gives 110 + 40 + 50 = 200, which becomes the floating button's
        // bottom margin.
        float height = 110;
        if (bookButton.getVisibility() == View.VISIBLE) height += 40;
        if (couponLayout2.getVisibility() == View.VISIBLE) height += 50;
        if (bottomContainer.getVisibility() == View.VISIBLE) height += 50;
        if (addedTipLayout.getVisibility() != View.VISIBLE) {
            addedTipLayout.getVisibility();
        }
        fabView.setBottomMargin(height);
    }

    private void cancelCampaign() {
        try {
            // Cancels by the map campaign's id. With no campaign it only shows a toast and returns
            // to the search layout, and any exception is printed and swallowed.
            if ((Data.autoData.getCampaigns() != null) && (Data.autoData.getCampaigns().getMapCampaign() != null)) {
                getCampaignCancelApi().cancel(Data.autoData.getCampaigns().getMapCampaign().getCampaignId());
            } else {
                Utils.showToast(this, getString(com.catride.customer.R.string.no_campaign_currently));
                showSearchLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshWalletBalance(Activity activity, boolean force) {
        try {
            // The API and its callbacks are built on the first call only; later calls reuse them.
            if (walletBalanceApi == null) {
                walletBalanceApi = new ApiFetchWalletBalance(this,
                        new ApiFetchWalletBalance.Callback() {
                            @Override
                            public void onSuccess() {
                                // Clears the stored last payment response before the UI is
                                // refreshed. Success and failure both end in refreshHomeUi.
                                MyApplication.getInstance().getPaymentManager().setLastPaymentResponse(null);
                                refreshHomeUi();
                            }

                            @Override
                            public void onRetry(View view) {

                            }

                            @Override
                            public void onNoRetry(View view) {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onFailure() {
                                try {
                                    refreshHomeUi();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }

            // With no saved time, the default is ten minutes ago, so the first check always passes
            // the five-minute threshold.
            long lastWalletCheckTimestamp = Prefs.with(activity).getLong("checkBalanceLastTime",
                    (System.currentTimeMillis() - 600000L));
            long minIntervalToCheckBalance = 300000L;
            long timeIntervalSinceLastCheck = System.currentTimeMillis() - lastWalletCheckTimestamp;
            // Example: a check four minutes ago gives 240000 ms, which is below 300000, so the
            // balance is fetched only if force is true.
            if (force || timeIntervalSinceLastCheck >= minIntervalToCheckBalance) {
                walletBalanceApi.getBalance(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SpannableStringBuilder makeThemeColorText(String text) {
        // The color span covers the whole text, from 0 to its length. Exclusive flags keep text
        // later inserted at either edge uncolored.
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, com.catride.customer.R.color.theme_color)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private void hideRideInfo(boolean regionServiceAvailable) {
        try {
            // Clears isAwaitingDriver first. It then hides the assigning search when the region
            // has no service, otherwise the request-final search for the current engagementId.
            isAwaitingDriver = false;
            if (!regionServiceAvailable) toggleAssigningSearch(View.GONE);
            else toggleRequestFinalSearch(View.GONE, engagementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkCampaignAvailability() {
        try {
            if ((Data.autoData.getCampaigns() != null) && (Data.autoData.getCampaigns().getMapCampaign() != null)) {
                // Resets the cancel flag so the loaded campaign image can show its dialog. It then
                // asks to avail the campaign at the map camera's center; a missing map throws, and
                // the exception is caught and printed.
                isCampaignCancelled = false;
                getCampaignAvailRequest().availCampaign(googleMap.getCameraPosition().target, Data.autoData.getCampaigns().getMapCampaign().getCampaignId());
            } else {
                Utils.showToast(this, getString(com.catride.customer.R.string.no_campaign_currently));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRideRequest(Region region) {
        try {
            // Clears the request note, the request data, the bid id and engagementId so nothing
            // from an earlier request leaks into this one.
            Data.autoData.setRequestNote("");
            Data.autoData.setRideRequestData(null);
            Prefs.with(this).saveLong("request_ride_start_time", System.currentTimeMillis());
            // The reverse-bid value from the chosen region is stored both in autoData and in prefs
            // under "reverse_bid".
            Data.autoData.setReverseBid(region.getReverseBid());
            Prefs.with(this).saveInt("reverse_bid", Data.autoData.getReverseBid());
            // The vehicle icons come from the region currently selected in the options fragment,
            // not from the region argument.
            bidsPlacedAdapter.setResults(Data.autoData.getBids(), Data.autoData.getBidData(),
                    bottomPanel.getRequestRideOptionsFragment().getSelectedRegion().getVehicleIconSet());
            Data.autoData.setBidId("");
            engagementId = "";
            // Without any fix, a synthetic "gps" location at Data.latitude/longitude is used so
            // later steps have a location.
            if (lastKnownLocation == null) {
                lastKnownLocation = new Location("gps");
                lastKnownLocation.setAccuracy(50f);
                lastKnownLocation.setLatitude(Data.latitude);
                lastKnownLocation.setLongitude(Data.longitude);
            }
            // Assigning mode is shown before polling for the ride status starts.
            showAssigningMode();
            startRideStatusPolling();
            // A state of 1 is reset to 0; any other value is kept.
            if (Data.rideRequestState == 1) Data.rideRequestState = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TrackingLogHelper getTrackingLogHelper() {
        // Created lazily on first request and kept for the activity's life.
        if (trackingLogHelper == null) {
            trackingLogHelper = new TrackingLogHelper(this);
        }
        return trackingLogHelper;
    }

    // Lays out the pickup/drop fields and the marker column; the dashed line shows only when a drop is set
    private void updateDropMarkLayout(int dropVisibility) {
        // All resizing below only happens when the dashed-line view exists in the current layout;
        // otherwise no view is changed.
        View dashedLine = findViewById(com.catride.customer.R.id.iv2NewUIDropDashedLine);
        ImageView dropMark = (ImageView) findViewById(com.catride.customer.R.id.iv3NewUIDropMark);
        LinearLayout markLayout = (LinearLayout) findViewById(com.catride.customer.R.id.rlMark);
        int fieldHeight = Utils.dpToPx(this, 55);
        // The mark size scales with ASSL.minRatio() rather than using dp like the other sizes.
        int markSize = (int) (ASSL.minRatio() * 16.0F);
        int sideMargin = Utils.dpToPx(this, 15);
        int topMarginShort = Utils.dpToPx(this, 22);
        int topMarginTall = Utils.dpToPx(this, 30);
        ViewGroup.LayoutParams pickupParams = pickupFieldLayout.getLayoutParams();
        pickupParams.height = fieldHeight;
        ViewGroup.LayoutParams dropParams = dropFieldLayout.getLayoutParams();
        ViewGroup.LayoutParams markParams = dropMark.getLayoutParams();
        RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (dashedLine != null) {
            // When dropVisibility is anything but VISIBLE, the dashed line is shown and the mark
            // column sits 30 dp down. Otherwise the line is hidden and the column sits 22 dp down.
            // Field and mark sizes are the same in both branches.
            if (dropVisibility != View.VISIBLE) {
                dashedLine.setVisibility(View.VISIBLE);
                dropParams.height = fieldHeight;
                markParams.height = markSize;
                markParams.width = markSize;
                markLayoutParams.setMargins(sideMargin, topMarginTall, sideMargin, 0);
            } else {
                dashedLine.setVisibility(View.GONE);
                dropParams.height = fieldHeight;
                markParams.height = markSize;
                markParams.width = markSize;
                markLayoutParams.setMargins(sideMargin, topMarginShort, sideMargin, 0);
            }
            markLayout.setLayoutParams(markLayoutParams);
            dropFieldLayout.setLayoutParams(dropParams);
            dropMark.setLayoutParams(markParams);
            pickupFieldLayout.setLayoutParams(pickupParams);
        }
    }

    private boolean handleLocationChange(LatLng latLng, boolean isForRegionChange, boolean isForMapRelatedEvent,
                                         boolean isMapIdled, boolean isCallAutoForFree) {
        boolean locationChanged;
        // A point counts as a change only when no refresh point exists yet or MapUtils.distance to
        // it is over 50. Example: moves of 30 and then 30 again are measured from the same old
        // point, so the second one (60 total) counts.
        if ((Data.autoData.getLastRefreshLatLng() != null) &&
                !(MapUtils.distance(Data.autoData.getLastRefreshLatLng(), latLng) > 50.0)) {
            locationChanged = false;
        } else {
            Data.autoData.setLastRefreshLatLng(latLng);
            locationChanged = true;
        }

        // Nothing beyond updating the refresh point happens unless the screen is P_INITIAL with no
        // pending request and the camera is still.
        if ((PassengerScreenMode.P_INITIAL == passengerScreenMode) && (!isRideRequestPending) && !cameraMoving) {
            if (locationChanged) {
                // Pickup reverse geocoding only runs for map events reported after the map has
                // gone idle.
                if(isForMapRelatedEvent && isMapIdled) {
                    Log.e("getAddressAsync", "findADriverAndGeocode");
                    fillAddressFromLocation(latLng, getActiveTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                }
            }
            // Evaluated as (locationChanged && isForRegionChange) || needsPickupRefresh, so a
            // pending pickup refresh forces this block even when the point has not moved.
            if (locationChanged && isForRegionChange || needsPickupRefresh) {
                needsPickupRefresh = false;
                // With a drop point set and ride data loaded or a request pending, the full fare
                // estimate is updated unless the call is for a free auto ride. In every other case
                // refreshFareEstimate(null) runs.
                if ((Data.autoData.getDropLatLng() != null) && (passengerScreenMode == PassengerScreenMode.P_INITIAL)
                        && (isRideRequestPending || isRideDataLoaded())) {
                    if(!isCallAutoForFree) updateFareEstimate();
                } else {
                    refreshFareEstimate(null);
                }
            }
        }
        // Returns whether the point counted as a change, whatever the screen mode was.
        return locationChanged;
    }

    private void showDriverCallDialog() {
        // Any earlier dialog with the same tag is removed in the same transaction. Adding to the
        // back stack lets a back press pop the new dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DriverCallDialog.class.getSimpleName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DriverCallDialog dialog = DriverCallDialog.newInstance(buildRideConfirmRequest(isRequestLevelOneSelected()));
        dialog.show(ft, DriverCallDialog.class.getSimpleName());
    }

    private void updateFabVisibility() {
        try {
            // Hidden when the feature flag is not 1 or when every listed service flag is 0.
            if (Data.userData.getFabEnabled() == 1) {
                if (Data.userData.getFreshEnabled() == 0 && Data.userData.getMealsEnabled() == 0
                        && Data.userData.getDeliveryEnabled() == 0 && Data.userData.getGroceryEnabled() == 0
                        && Data.userData.getMenusEnabled() == 0 && Data.userData.getPayEnabled() == 0
                        && Data.userData.getFeedEnabled() == 0 && Data.userData.getProsEnabled() == 0
                        && Data.userData.getDeliveryCustomerEnabled() == 0) {
                    fabView.setFabVisibility(View.GONE);
                } else {
                    // Shown closed in the idle initial screen or when bottomLayout3 is gone. The
                    // ride-stage check below runs afterwards, so it wins when both apply.
                    if (((PassengerScreenMode.P_INITIAL == passengerScreenMode) && (!isRideRequestPending))
                            || (bottomLayout3.getVisibility() == View.GONE)) {
                        fabView.setFabVisibility(View.VISIBLE);
                        fabView.setMenuOpen(false);
                    }
                    if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                            || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                            || PassengerScreenMode.P_IN_RIDE == passengerScreenMode
                    ) {
                        fabView.setFabVisibility(View.GONE);
                    }
                }
            } else {
                fabView.setFabVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    final void clearRegionsAndRefresh(int mode) {
        // The overlay is hidden first. A failure while clearing the drivers is printed and does
        // not stop onRegionsCleared from running.
        requestOverlayLayout.setVisibility(View.GONE);
        try {
            Data.autoData.getNearbyDrivers().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        onRegionsCleared(mode);
    }

    private void refreshLocationLabels() {
        // Entry 0 is saved only when the pickup address is not literally "Current Location" (case
        // is ignored); entry 1 is always saved.
        if (!Data.autoData.getAddressFor(Data.autoData.getPickupLatLng()).equalsIgnoreCase("Current Location")) {
            saveRecentLocation(0);
        }
        saveRecentLocation(1);
    }

    private void updateInitialScreen(boolean fromService, boolean isLoading) {
        // Does nothing outside P_INITIAL, so calls made during a ride leave the layout alone.
        if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {

            ArrayList<Region> regions = Data.autoData.getRegions();
            if (regions != null && regions.size() > 0) {
                // Re-applies P_INITIAL only when bid mode actually flips, which avoids rebuilding
                // the screen on every refresh.
                if (Data.autoData.isBidModeEnabled()) {
                    if (!bidMode) {
                        bidMode = true;
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        applyScreenMode(passengerScreenMode);
                    }
                } else {
                    if (bidMode) {
                        bidMode = false;
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        applyScreenMode(passengerScreenMode);
                    }
                }
                // Normal booking layout: ride panel, payment row and bottom panel shown, amount
                // field hidden. The bid row is shown unless autoData marks bids hidden.
                if (!bidMode) {
                    corporateLabel.setVisibility(View.GONE);
                    if (!isRideRequestPending) {
                        myLocationButton.setVisibility(View.VISIBLE);
                    }
                    ridePanelLayout.setVisibility(View.VISIBLE);
                    confirmOption2Layout.setBackground(getResources()
                            .getDrawable(com.catride.customer.R.color.menu_item_selector_color_F7));
                    amountLayout.setVisibility(View.GONE);
                    paymentLayout.setVisibility(View.VISIBLE);
                    if (!Data.autoData.isBidHidden())
                        bidLayout.setVisibility(View.VISIBLE);
                    bottomPanelLayout.setVisibility(View.VISIBLE);
                } else {
                    // Bid layout: the bid amount is shown as currency and the ride panel, promo
                    // label and location button are hidden. The corporate label appears only for
                    // corporate users.
                    driverNameTextView.setText(Utils.formatCurrency(Data.autoData.getBidAmount()));
                    if (Data.userData != null && Data.userData.getCorporateInfo().isCorporate()) {
                        corporateLabel.setVisibility(View.VISIBLE);
                    }
                    bidLayout.setVisibility(View.GONE);
                    paymentLayout.setVisibility(View.VISIBLE);
                    ridePanelLayout.setVisibility(View.GONE);
                    promoLabel.setVisibility(View.GONE);
                    myLocationButton.setVisibility(View.GONE);
                    confirmOption2Layout.setBackground(ContextCompat.getDrawable(this, com.catride.customer.R.color.white));
                    if (bottomPanel.getRequestRideOptionsFragment().getSelectedRegion().getReverseBid() == 1) {
                        lastRegionId = 0;
                        updateAmountField(bottomPanel.getRequestRideOptionsFragment().getSelectedRegion());
                        bottomPanelLayout.setVisibility(View.GONE);
                        // The payment layout is hidden when no enabled non-cash mode is left for this region
                        boolean hidePaymentLayout = true;
                        // Example: configs for CASH, plus one enabled wallet that this region
                        // restricts, leave hidePaymentLayout true, so the payment row is hidden.
                        // One enabled, unrestricted non-cash mode keeps the row visible.
                        if (MyApplication.getInstance().getPaymentManager().getPaymentModeConfigs().size() > 0) {
                            for (PaymentModeConfigData data : MyApplication.getInstance().getPaymentManager().getPaymentModeConfigs()) {
                                if ((data.getPaymentOption() != PaymentOption.CASH.getOrdinal() && data.getEnabled() == 1
                                        && !bottomPanel.getRequestRideOptionsFragment().getSelectedRegion().getRestrictedPaymentModes().contains(data.getPaymentOption()))
                                        && data.getPaymentOption() != 0) {
                                    hidePaymentLayout = false;
                                }
                            }
                        }
                        if (hidePaymentLayout) {
                            paymentLayout.setVisibility(View.GONE);
                        }
                    } else {
                        amountLayout.setVisibility(View.GONE);
                        bottomPanelLayout.setVisibility(View.VISIBLE);
                        paymentLayout.setVisibility(View.VISIBLE);
                        if (bottomPanel.getRequestRideOptionsFragment().getSelectedRegion().getFareStructure() != null) {
                            bottomPanel.getRequestRideOptionsFragment().getSelectedRegion().updateFareStructure();
                        }
                    }
                }
            }

            try {

                // Runs for every regions list, including null or empty, because the adapter and
                // panel must match the current data.
                if (vehiclesTabAdapter != null) {
                    vehiclesTabAdapter.setList(regions);
                }
                bottomPanel.update();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cameraLocked) {
                    cameraLocked = false;
                    moveCameraToLocation(getCurrentLatLng2());
                }
                // The map refresh only runs while the bottom sheet container is gone. Each pass
                // builds a new FABViewTest on mapRootView before its visibility is worked out
                // again.
                if (bottomSheetContainer.getVisibility() == View.GONE) {
                    populateRideTypes(true);
                    refreshPackageCard();
                    showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel.getRequestRideOptionsFragment().getSelectedRegion());
                    homeUtil.updateMapPadding(HomeActivity.this, screenScaler, googleMap, passengerScreenMode);
                    isCameraAnimating = false;
                    loadDriverIcon();
                    startFrameAnimation();
                    Log.info("Home Screen", "findADriverFinishing");
                    fabView = new FABViewTest(this, mapRootView);
                    updateFabVisibility();
                    updateOfferBanner(false);
                    loadPickupRegions();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showDriverNotFoundDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DriverNotFoundDialog.class.getSimpleName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DriverNotFoundDialog dialog = DriverNotFoundDialog.newInstance(buildRideConfirmRequest(isRequestLevelOneSelected()));
        dialog.show(ft, DriverNotFoundDialog.class.getSimpleName());
    }

    // Hands a pending home-switcher client id over to the app switcher once, then clears it
    public static void openHomeSwitcherClient(Activity activity, LatLng latLng) {
        String clientId = Prefs.with(activity).getString("home_switcher_client_id", "");
        // With an empty id the app switch is skipped.
        if (!TextUtils.isEmpty(clientId)) {
            MyApplication.getInstance().getAppSwitcher().switchToClient(activity, clientId, null, latLng, null);
        }
        Prefs.with(activity).saveString("home_switcher_client_id", "");
    }

    private void callFindADriver(boolean refreshMap, boolean showLoading, boolean forceRefresh, HashMap<String, String> params) {
        // Pickup, drop, search flag and mode, and the selected region are all read from shared
        // state at call time.
        boolean hasRideOffer = rideOfferText != null && rideOfferId != null;
        getFindDriverApi().findADriver(Data.userData.accessToken, Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(),
                driverSearchFlag, driverSearchMode, bottomPanel.getRequestRideOptionsFragment().getSelectedRegion(),
                refreshMap, showLoading, forceRefresh, params, hasRideOffer);
    }

    private void showT20Dialog(PassengerScreenMode mode) {
        // Opens the dialog for the current ride engagement id; both callbacks do nothing.
        t20Ops.openDialog(HomeActivity.this, Data.autoData.getRideEngagementId(), mode, new T20Dialog.T20DialogCallback() {
            @Override
            public void onAction() {

            }

            @Override
            public void onDismiss() {

            }
        });
    }

    // Quits on the second back press within two seconds
    private void handleBackPress() {
        // Removing and then reposting backPressResetRunnable keeps only one posting pending, due
        // two seconds after the latest press. The exit runs only when the count is exactly 2.
        backPressCount++;
        getHandler().removeCallbacks(backPressResetRunnable);
        getHandler().postDelayed(backPressResetRunnable, 2000L);
        if (backPressCount == 2) {
            ActivityCompat.m(this);
            Utils.onAppExit();
        } else {
            Utils.showToast(this, getString(com.catride.customer.R.string.press_back_again_to_quit));
        }
    }

    private void openMultiStops() {
        Intent intent = new Intent(this, MultiStopsActivity.class);
        intent.putExtra("passenger_screen_mode", passengerScreenMode);
        // Request code 6 marks this result when the stops screen returns.
        startActivityForResult(intent, 6);
    }

    private void updatePaymentOptionView() {
        try {
            // Icon and text color follow the payment option first; a corporate flag of 1 then
            // replaces both label and icon.
            paymentIcon.setImageResource(MyApplication.getInstance().getPaymentManager()
                    .getPaymentIconRes(Data.autoData.getPaymentData().getPaymentOption()));
            paymentLabel.setTextColor(MyApplication.getInstance().getPaymentManager()
                    .getPaymentTextColor(Data.autoData.getPaymentData().getPaymentOption()));
            if (Data.autoData.getPaymentData().getCorporateFlag() == 1) {
                paymentLabel.setText(getString(com.catride.customer.R.string.corporate));
                paymentIcon.setImageResource(com.catride.customer.R.drawable.ic_corporate);
            } else if (PaymentOption.CASH.getOrdinal() == Data.autoData.getPaymentData().getPaymentOption()) {
                paymentLabel.setText(getString(com.catride.customer.R.string.cash));
            } else {
                paymentLabel.setText(MyApplication.getInstance().getPaymentManager()
                        .getPaymentName(Data.autoData.getPaymentData().getPaymentOption(), this));
            }
            // Cash is hidden together with its divider only when the "show_in_ride_payment_option"
            // pref, which defaults to 1, is not 1. Any exception leaves the views partly updated.
            if (PaymentOption.CASH.getOrdinal() == Data.autoData.getPaymentData().getPaymentOption()
                    && Prefs.with(this).getInt("show_in_ride_payment_option", 1) != 1) {
                paymentIcon.setVisibility(View.GONE);
                paymentLabel.setVisibility(View.GONE);
                findViewById(com.catride.customer.R.id.ivDivBeforePaymentOps).setVisibility(View.GONE);
            } else {
                paymentIcon.setVisibility(View.VISIBLE);
                paymentLabel.setVisibility(View.VISIBLE);
                findViewById(com.catride.customer.R.id.ivDivBeforePaymentOps).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    // Stops of a multi-stop ride that have not been reached yet
    private ArrayList<LatLng> getMultiStopLatLngs() {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        // Keeps the stored order and skips stops with a reached value other than 0. The list is
        // empty when every stop has been reached.
        for (AutoData.MultiDestData destination : Data.autoData.getMultiDestinations()) {
            if (destination.getReached() == 0) {
                latLngs.add(destination.getLatLng());
            }
        }
        return latLngs;
    }
}
