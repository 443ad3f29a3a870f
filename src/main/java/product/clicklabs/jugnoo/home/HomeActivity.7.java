/*
 * Drives the passenger home screen: a Google map with bottom panels that change with the ride's
 * progress, plus bidding, package, coupon and deep-link handling. Nearly every method reads the
 * shared Data.autoData and Data.userData, so those must be loaded before the refresh methods run.
 * The static passengerScreenMode selects which panels, markers and trackers are active, and
 * updateUiForMode starts or stops the timers to match it. Several refreshers post a runnable to
 * measure a panel after layout and pass that height to updateMapPadding, so the map content stays
 * above whichever panel is showing.
 */
package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.catride.customer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.LatLngCoordinates;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.CouponType;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
        CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    public GoogleMap googleMap;
    TouchableMapFragment mapFragment;
    private RelativeLayout detailsLayout;
    private RelativeLayout addressLayout;
    LinearLayout searchLayout;
    private ConstraintLayout bottomLayout;
    TopBar topBar;

    private RelativeLayout couponLayout;
    TextView dropText;

    private Animation bounceAnimation;


    RelativeLayout ridePanelLayout;
    public SlidingBottomPanelV4 bottomPanel;
    Button actionButton;
    Button cancelButton;
    Button extraButton;
    Button cancelRideButton;
    private Button actionButton2;
    Button applyButton;
    RelativeLayout bottomLayout3;
    RelativeLayout etaLayout;
    ImageView markerIcon;
    private ImageView markerImageView;
    private TextView etaText;
    TextView etaLabelText;
    private TextView etaText6;
    TextView fareOfferText;
    Button applyFareButton;
    RelativeLayout assigningLayout;
    private TextView etaTextView;
    private LinearLayout driverInfoLayout;

    private RelativeLayout bidsAdapterHolder;
    private BidsPlacedAdapter bidsPlacedAdapter;
    TextView bidTimerText;
    private LinearLayout bidsLayout;
    LinearLayout bottomLayout5;
    LinearLayout bidFareLayout;
    public boolean isRideRequestPending;
    RelativeLayout assigningNormalLayout;
    RelativeLayout assigningBiddingLayout;
    TextView distanceText;
    TextView bottomText;
    RelativeLayout bidTimerLayout;
    RelativeLayout bottomSheetLayout;
    private View overlayView;
    RelativeLayout mainLayout2;
    RelativeLayout rootLayout;
    RelativeLayout mapLayout;
    LinearLayout bottomLayout2;

    private TextView endRideText;
    StringBuilder statusBuilder;

    /**
     * Starting camera zoom kept for the activity; no method shown here reads it.
     */
    private float defaultZoom = 2F;
    private ProgressWheel progressWheel2;
    Timer refreshTimer;
    String couponCode;
    String pendingText;
    boolean cameraMovePending;

    boolean bidMode;
    private int pendingCount;
    private int bidCount;
    /**
     * Milliseconds left before the bid window closes, recomputed from the stored request start
     * time on every refreshBidView call.
     */
    private double bidTimeRemaining;
    private Runnable pendingRunnable;
    private Runnable bidTimerTask;
    private PartnerWithJugnooDialog.Callback partnerDialogCallback;
    private HomeUtil homeUtil;
    private StreamClient.LocationStreamCallback locationStreamCallback;
    private boolean isCampaignCancelled;
    private LatLngBounds.Builder boundsBuilder;
    private boolean isLockPollActive;
    private Target campaignTarget;
    /**
     * Polylines currently on the map; redrawPolylines clears them through clearRoutePolylines
     * before adding new ones, so this list is the only handle for removing old routes.
     */
    ArrayList<Polyline> routePolylines;
    /**
     * Numbered destination markers, kept so refreshMultiDestMarkers can remove the previous set
     * before drawing again.
     */
    private ArrayList<Marker> multiDestMarkers;
    private Dialog activeDialog;

    /**
     * Static, so it is shared by every HomeActivity instance and readable from static helpers; the
     * mode checks in refreshMultiDestMarkers, updateRecenterButton and handleDeepLinkRide all read
     * it.
     */
    public static PassengerScreenMode passengerScreenMode;



    /**
     * Returns true only when Data.autoData exists and the coupon's id matches an entry in the
     * auto-apply coupon list. Drop-based coupons with a positive radius must also have at least
     * one drop location within that radius of the chosen drop. For example, radius 500 with
     * locations at distances 800 and 300 passes because of the second one. Any other coupon type,
     * a radius of zero or no drop point skips the distance test. A null coupon returns false.
     */
    public static boolean isCouponUsable(PromoCoupon promoCoupon) {
	    if (Data.autoData == null) {
            return false;
        }
        // A drop based coupon with a radius only counts when the drop lies near one of its locations
        boolean dropCouponEligible = true;
        // Only drop-based and pickup-plus-drop coupons are checked against the drop point; the
        // test is skipped entirely until a drop location is set.
        if (Data.autoData.getDropLatLng() != null && promoCoupon != null && (promoCoupon.getCouponType() == CouponType.DROP_BASED.getType() || promoCoupon.getCouponType() == CouponType.PICKUP_DROP_BASED.getType())) {
            if (promoCoupon.getDropRadius() > 0) {
                dropCouponEligible = false;
                for (LatLngCoordinates latLngCoordinates : promoCoupon.getDropLocations()) {
                    if (MapUtils.distance(latLngCoordinates.getLatLng(), Data.autoData.getDropLatLng()) <= promoCoupon.getDropRadius()) {
                        dropCouponEligible = true;
                    }
                }
            }
            // Clearing the local reference is what makes an out-of-range coupon fail the
            // auto-apply lookup below.
            if (!dropCouponEligible) {
                promoCoupon = null;
            }
        }

        boolean availableAutoDiscount = false;
        if(promoCoupon != null) {
            // The loop has no break, so duplicate ids in the list still give the same true result.
            for (PromoCoupon promoCoupon1 : Data.autoData.getAutoApplyCoupons()) {
                if (promoCoupon1.getId() == promoCoupon.getId()) {
                    availableAutoDiscount = true;
                }
            }
        }
        return availableAutoDiscount;
    }


    /**
     * Rebuilds the bidding screen from Data.autoData: the bid list for the selected region, the
     * status text, which assigning layout is shown, the fare offer and tip controls, the plus and
     * minus labels and the countdown. It finishes by sizing the map padding to the bids layout. It
     * expects the options fragment to have a selected region and the bid views to be bound.
     */
    final void refreshBidView() {
        bidsPlacedAdapter.setBids(Data.autoData.getBids(), Data.autoData.getBidSettings(),
                bottomPanel.getOptionsFragment().getSelectedRegion().getRegionId());

        if(bottomPanel.getOptionsFragment().getSelectedRegion().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
            // Bike rentals use their own waiting text; in every case the text switches to the
            // tap-a-bid prompt as soon as one bid arrives.
            dropText.setText(bidsPlacedAdapter.getItemCount() == 0 ? R.string.booking_a_bike : R.string.tap_a_bid);
        }
        else{
            dropText.setText(bidsPlacedAdapter.getItemCount() == 0 ? R.string.finding_a_driver : R.string.tap_a_bid);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) etaLayout.getLayoutParams();
        if (bidsPlacedAdapter.getItemCount() > 0) {
            assigningBiddingLayout.setVisibility(View.VISIBLE);
            bidTimerLayout.setVisibility(View.GONE);
            assigningNormalLayout.setVisibility(View.GONE);
            topBar.bidsHeaderView.setVisibility(View.VISIBLE);


            // Pushes the ETA layout down below the bids header; with ASSL.scaleY() at 1.5 this is
            // 144 px.
            int margin = (int) (96 * ASSL.scaleY());
            layoutParams.topMargin = margin;

        } else {
            assigningBiddingLayout.setVisibility(View.GONE);
            bidTimerLayout.setVisibility(View.GONE);
            assigningNormalLayout.setVisibility(View.VISIBLE);
            topBar.bidsHeaderView.setVisibility(View.GONE);
            // With no bids, the same offset is kept until ride data is loaded, then dropped to
            // zero.
            if (!isRideDataLoaded()) {
                int margin = (int) (96 * ASSL.scaleY());
                layoutParams.topMargin = margin;
            } else {
                layoutParams.topMargin = 0;
            }
        }
        etaLayout.setLayoutParams(layoutParams);
        refreshBidsPanel();

        double bidIncrement = getBidIncrement();
        // The fare offer controls appear only when the offer text is visible, bidding is enabled,
        // the stored increment is positive and an initial bid exists; an unparsable increment
        // reads as 0 and hides them.
        boolean showTipLayout = fareOfferText.getVisibility() == View.VISIBLE && Data.autoData.getBidsEnabled() == 1 && bidIncrement > 0.0 &&
                Data.autoData.getInitialBidValue() > 0;
        applyFareButton.setVisibility(showTipLayout ? View.VISIBLE : View.GONE);
        // Enabled only once the customer has changed the bid from its initial value, so an
        // unchanged offer cannot be resubmitted.
        applyFareButton.setEnabled(Data.autoData.getInitialBidValue() != Data.autoData.getBidValue());
        bidFareLayout.setVisibility(showTipLayout ? View.VISIBLE : View.GONE);
        etaLabelText.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getBidValue()));
        if(showTipLayout) {
            fareOfferText.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));
            fareOfferText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            fareOfferText.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_red_dark_aplha_selector));
            fareOfferText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        SpannableStringBuilder builderMinus = new SpannableStringBuilder( "-" + Utils.formatCurrencyAmount(Data.autoData.getCurrency(),
                bidIncrement));
        // The spans cover index 0 to 1, which styles only the leading minus sign and leaves the
        // amount in the normal style.
        builderMinus.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderMinus.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderMinus.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomText.setText(builderMinus);

        SpannableStringBuilder builderPlus = new SpannableStringBuilder("+" + Utils.formatCurrencyAmount(Data.autoData.getCurrency(),
                bidIncrement));
        builderPlus.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderPlus.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderPlus.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        distanceText.setText(builderPlus);
        updateTopBarLayout();


        // If no start time was stored, the default is now, so elapsed time is 0 and the full
        // timeout remains; for example, a 60000 ms timeout with a request made 45000 ms ago leaves
        // 15000 ms.
        long requestStartTime = Prefs.with(this).getLong("request_ride_start_time", System.currentTimeMillis());
        bidTimeRemaining = Data.autoData.getBidTimeout() - (System.currentTimeMillis() - requestStartTime);
        if (bidTimeRemaining <= 0) {
            // Once the window has passed, the pending timer task is removed so it stops updating
            // the hidden countdown.
            getHandler().removeCallbacks(bidTimerTask);
            findViewById(R.id.vBidTimer).setVisibility(View.GONE);
            progressWheel2.setVisibility(View.GONE);
            bidTimerText.setVisibility(View.GONE);
        } else {
            findViewById(R.id.vBidTimer).setVisibility(View.VISIBLE);
            progressWheel2.setVisibility(View.VISIBLE);
            bidTimerText.setVisibility(View.VISIBLE);
            // Removing before posting keeps a single copy of the timer task queued however often
            // this refresh runs.
            getHandler().removeCallbacks(bidTimerTask);
            getHandler().post(bidTimerTask);
        }

        // Posting waits for layout, because the measured height would be 0 before the new
        // visibility takes effect.
        bidsLayout.post(() -> {
            int bottomPadding = bidsLayout.getMeasuredHeight();
            updateMapPadding(bottomPadding, true);
        });
    }

    /**
     * Reads the bid step stored as a string in preferences, defaulting to "0.0"; any parse failure
     * returns 0, which keeps the tip controls hidden.
     */
    private double getBidIncrement() {
        try {
            return Double.parseDouble(Prefs.with(this).getString("customer_bid_increment", String.valueOf(0.0)));
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Moves the camera to a deep-linked pickup point, but only on the initial screen and only when
     * Data.deepLinkPickup is 1. The 500 ms delay gives the map time to become ready, and the
     * runnable still checks for a null map.
     */
    private void handleDeepLinkRide() {
        try{
            if(PassengerScreenMode.P_INITIAL == passengerScreenMode && 1 == Data.deepLinkPickup) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (googleMap != null) {
                            moveCameraToLocation(new LatLng(Data.deepLinkPickupLatitude, Data.deepLinkPickupLongitude));
                        }
                        // Cleared even when the map was null, so a pending camera move is not
                        // retried.
                        cameraMovePending = false;
                    }
                }, 500);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        // Reset to -1 on every call, including after an exception, so one deep-link pickup is
        // acted on at most once.
        Data.deepLinkPickup = -1;
    }

    /**
     * Sends the user back to splash whenever the stored token and the in-memory session disagree.
     * This happens when a token exists but no user data is loaded, when the token differs from
     * Data.userData.accessToken (ignoring case), or when no token exists but user data is still
     * loaded.
     */
    public static void validateSession(Activity activity) {
        Pair<String, String> tokenPair = AccessTokenGenerator.getAccessTokenPair(activity);

        if (!"".equalsIgnoreCase(tokenPair.first)) {
            if (Data.userData == null) {
                HomeActivity.restartToSplash(activity);
            } else {
                if (!tokenPair.first.equalsIgnoreCase(Data.userData.accessToken)) {
                    HomeActivity.restartToSplash(activity);
                }
            }
        } else if (Data.userData != null) {
            HomeActivity.restartToSplash(activity);
        }
    }

    /**
     * Loaded once on first use and cached in bounceAnimation, so later callers share the same
     * Animation object.
     */
    private Animation getBounceAnimation() {
        if (bounceAnimation == null) {
            bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_scale);
        }
        return bounceAnimation;
    }

    /**
     * When delivery is enabled and a client id arrived through a deep link, the delivery page
     * index is set first, because DeepLinkAction.openDeepLink reads Data.deepLinkIndex. The ride
     * pickup link is handled afterwards.
     */
    private void handleDeepLink() {
        if (Data.userData != null && Data.userData.isDeliveryEnabled()) {
            if (!Prefs.with(this).getString("sp_client_id_via_deep_link", "").equalsIgnoreCase("")) {
                Data.deepLinkIndex = AppLinkIndex.DELIVERY_CUSTOMER_PAGE.getOrdinal();
            }
        }
        DeepLinkAction.openDeepLink(this, getCurrentLatLng2());
        handleDeepLinkRide();
    }


    /**
     * Shows the added tip under the ETA only when it is positive; a zero tip or missing autoData
     * hides the label.
     */
    final void updateTipLabel() {
        if (Data.autoData != null && Data.autoData.getTipAmount() > 0) {
            etaText6.setVisibility(View.VISIBLE);
            etaText6.setText(getString(R.string.label_tip_added, Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getTipAmount())));
        } else {
            etaText6.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the background work to the screen mode. Only P_INITIAL starts the driver update
     * timer. Only P_REQUEST_FINAL and P_DRIVER_ARRIVED track the driver. Only P_IN_RIDE starts
     * ride tracking and leaves the polling timers running. Every mode except P_INITIAL removes the
     * pending runnable. Exceptions are printed and swallowed, so a failed step skips the rest of
     * that case.
     */
    private void updateUiForMode(PassengerScreenMode screenMode) {
        try {
            switch (screenMode) {
                case P_INITIAL:
                    startDriverUpdateTimer();
                    stopDriverLocationUpdates();
                    cancelPollingTimers();
                    break;
                case P_ASSIGNING:
                    removePendingRunnable();
                    stopDriverLocationUpdates();
                    cancelPollingTimers();
                    break;
                case P_REQUEST_FINAL:
                    removePendingRunnable();
                    startDriverTracking();
                    cancelPollingTimers();
                    break;
                case P_DRIVER_ARRIVED:
                    removePendingRunnable();
                    startDriverTracking();
                    cancelPollingTimers();
                    break;
                case P_IN_RIDE:
                    removePendingRunnable();
                    stopDriverLocationUpdates();
                    startRideTracking();
                    break;
                case P_RIDE_END:
                    removePendingRunnable();
                    stopDriverLocationUpdates();
                    cancelPollingTimers();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the bottom area between the package card and the normal ride panels, depending on
     * whether package data exists and is enabled. The package card hides search and the ride
     * panel, disables dragging of the bottom panel and shows the package image, description and an
     * optional starting price. The normal path shows either the bid bottom sheet or the ride
     * panel, depending on bidMode. Both paths end by sizing the map padding to the panel that is
     * visible.
     */
    private void refreshPackageCard() {
        if(Data.autoData.getPackageInfo().getPackageData() != null && Data.autoData.getPackageInfo().isEnabled()){
            bottomLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            ridePanelLayout.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(Data.autoData.getPackageInfo().getImageUrl())){
                Picasso.with(this).load(Data.autoData.getPackageInfo().getImageUrl()).into(markerImageView);
            }
            etaTextView.setText(Utils.trimSpans(Utils.fromHtml(Data.autoData.getPackageInfo().getDescription())));
            bottomPanel.getPanelLayout().setEnabled(false);

            // Cleared first so that no stale price remains when neither price flag is set or the
            // region list is empty.
            etaText.setText(null);
            ArrayList<Region> regions = Data.autoData.getRegions();

            if(Data.autoData.getPackageInfo().showPackagePrice()){
                if (Data.autoData != null && regions.size() > 0 && regions.get(0).getPackages() != null && regions.get(0).getPackages().size() > 0) {
                    Region region = regions.get(0);
                    etaText.setText(R.string.package_starting_at);
                    etaText.append(" ");
                    // The price comes from the first package of the first region; a missing
                    // package list, an empty list or a null fare shows 0.0.
                    double packagePrice = (region.getPackages()==null || region.getPackages().isEmpty()
                            || ((product.clicklabs.jugnoo.retrofit.model.Package) region.getPackages().get(0)).getFare()==null)
                            ? 0.0 : ((product.clicklabs.jugnoo.retrofit.model.Package) region.getPackages().get(0)).getFare();
                    etaText.append(makeThemeColorText(Utils.formatCurrencyAmount(region.getFareStructure().getCurrency(), packagePrice)));

                }
            }else if(Data.autoData.getPackageInfo().showRegionPrice()){
                // This branch requires a fare structure instead of packages, but it shows the same
                // first-package fare, falling back to 0.0.
                if (Data.autoData != null && regions.size() > 0 && regions.get(0).getFareStructure() != null) {
                    Region region = regions.get(0);
                    etaText.setText(R.string.package_starting_at);
                    etaText.append(" ");
                    double packagePrice = (region.getPackages()==null || region.getPackages().isEmpty()
                            || ((product.clicklabs.jugnoo.retrofit.model.Package) region.getPackages().get(0)).getFare()==null)
                            ? 0.0 : ((product.clicklabs.jugnoo.retrofit.model.Package) region.getPackages().get(0)).getFare();
                    etaText.append(makeThemeColorText(Utils.formatCurrencyAmount(region.getFareStructure().getCurrency(), packagePrice)));
                }
            }
            detailsLayout.setVisibility(View.GONE);
        } else {
            if(bidMode){
                bottomSheetLayout.setVisibility(View.VISIBLE);
                ridePanelLayout.setVisibility(View.GONE);
                bottomLayout5.setBackground(getResources().getDrawable(R.color.white));
            }
            else{
                bottomSheetLayout.setVisibility(View.GONE);
                ridePanelLayout.setVisibility(View.VISIBLE);
                bottomLayout5.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
            }
           detailsLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            bottomPanel.getPanelLayout().setEnabled(true);
            // The panel state is updated 200 ms later, after the visibility changes above have
            // gone through a layout pass.
            bottomLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePanelState(false);
                }
            }, 200);

        }

        // The padding source is picked in order: the details layout's height, the bottom layout's
        // height if details is gone, and the address layout's height if the bottom layout is gone
        // and the address is visible. For example, with details gone and the bottom layout at 320
        // px, the padding is 320.
        detailsLayout.post(new Runnable() {
            @Override
            public void run() {
                int bottomPadding = detailsLayout.getMeasuredHeight();
                if (detailsLayout.getVisibility() == View.GONE) {
                    bottomPadding = bottomLayout.getMeasuredHeight();
                }

                if (bottomLayout.getVisibility() == View.GONE && addressLayout.getVisibility() == View.VISIBLE) {
                    bottomPadding = addressLayout.getMeasuredHeight();
                }
                updateMapPadding(bottomPadding, true);
            }
        });
    }


    /**
     * Sets the map padding to the second bottom layout's measured height minus 125 *
     * ASSL.scaleY(). For example, 600 px with scaleY 1.2 gives 450. It does nothing until both the
     * layout and the map exist.
     */
    private void updateBottomSheetHeight() {
        try {
            if (bottomLayout2 == null || googleMap == null) return;
            bottomLayout2.post(new Runnable() {
                @Override
                public void run() {
                    int bottomPadding = bottomLayout2.getMeasuredHeight();
                    int margin = (int) (125 * ASSL.scaleY());
                    bottomPadding = bottomPadding - margin;
                    updateMapPadding(bottomPadding, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The extra tells ShareActivity whether it was opened from a deep link. The coupon layout is
     * hidden as this screen is left.
     */
    private void openShareActivity(boolean fromDeepLink) {

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("share_activity_from_deep_link", fromDeepLink);

        startActivity(intent);
        this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        couponLayout.setVisibility(View.GONE);
    }


    /**
     * Old polylines are cleared before the covered-path polylines are added back, and each added
     * line is recorded in routePolylines so the next redraw can remove it.
     */
    private void redrawPolylines() {
        if (googleMap != null) {
            clearRoutePolylines();
            for (PolylineOptions po : buildCoveredPathPolylines()) {
                routePolylines.add(googleMap.addPolyline(po));
            }
        }
    }

    /**
     * Draws numbered markers for each stop when a drop exists and a ride is being requested,
     * assigned or in progress, or on the initial screen while a request is pending or bidding is
     * active. Nothing is drawn unless multi-destination is enabled.
     */
    private void refreshMultiDestMarkers() {
        if (Data.autoData.getDropLatLng() != null && (PassengerScreenMode.P_ASSIGNING == passengerScreenMode ||
                PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
                PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode ||
                PassengerScreenMode.P_IN_RIDE == passengerScreenMode ||
                (PassengerScreenMode.P_INITIAL == passengerScreenMode && (isRideRequestPending || bidMode)))) {
            // Iterates over a copy, so later changes to the shared list do not affect this loop.
            ArrayList<AutoData.MultiDestData> multiDestDataList = new ArrayList<>(Data.autoData.getMultiDestList());
            if (Data.autoData.isMultiDestEnabled()) {
                if (!multiDestMarkers.isEmpty()) {
                    for (Marker marker : multiDestMarkers) {
                        marker.remove();
                    }
                }
                // Labels start at 1, so the first stop is shown as "1".
                int i = 1;
                for (AutoData.MultiDestData multiDestData : multiDestDataList) {
                    multiDestMarkers.add(googleMap.addMarker(createEndLocationMarkerOptions(multiDestData.getLatLng(), String.valueOf(i))));
                    i++;
                }
            }
        }
    }

    /**
     * Shows the action button on the initial screen only, and never while bottomLayout3 is
     * visible. The button appears when a pickup address is set and the address layout is shown, or
     * when the camera target is more than 50 from the user's location by MapUtils.distance.
     */
    private void updateRecenterButton() {
        if (PassengerScreenMode.P_INITIAL != passengerScreenMode) {
            return;
        }
        if (bottomLayout3.getVisibility() != View.GONE) {
            actionButton.setVisibility(View.GONE);
            return;
        }
        try {
            LatLng curLatLng = getMyLocationLatLng();
            if (!"".equalsIgnoreCase(Data.autoData.getPickupAddress()) && addressLayout.getVisibility() != View.GONE) {
                actionButton.setVisibility(View.VISIBLE);
            } else if (MapUtils.distance(curLatLng, googleMap.getCameraPosition().target) > 50) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // If the location or camera lookup throws, the button is shown whenever no pickup
            // address is set or the address layout is hidden; otherwise its visibility is left as
            // it was.
            if ("".equalsIgnoreCase(Data.autoData.getPickupAddress()) || addressLayout.getVisibility() == View.GONE) {
                actionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * After 500 ms, animates the camera to fit boundsBuilder, passing 100.0 to
     * MapLatLngBoundsCreator.createBoundsWithMinDiagonal. The padding is the smaller ASSL scale
     * times 100, so scales of 0.9 and 1.1 give 90 px. The animation length comes from
     * getRefreshIntervalForMode(), and a null builder skips the animation.
     */
    private void animateToBounds() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (boundsBuilder != null) {
                        float minDim = Math.min(ASSL.scaleX(), ASSL.scaleY());
                        googleMap.animateCamera(CameraUpdateFactory.
                                newLatLngBounds(MapLatLngBoundsCreator.createBoundsWithMinDiagonal(boundsBuilder, 100.0),
                                        (int) (minDim * 100.0F)), getRefreshIntervalForMode(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

}
