/*
 * Switches the passenger home screen between ride states. updateScreenForMode first removes map
 * markers that the new mode does not keep, then runs one switch branch per PassengerScreenMode
 * that toggles layouts, builds markers and moves the camera from the shared ride data in
 * Data.autoData. After the branch it runs a common tail: panel refreshes, an optional status
 * sound, saving the mode in Prefs under "current_state", and informing the tracking log helper.
 * Static fields (userMode, passengerScreenMode, lastKnownLocation) and instance flags such as
 * cancelPending, isRideRequestPending, bidMode and isAwaitingDriver steer which sub-layout each
 * branch shows. The whole body sits in one try block, so an exception ends the transition wherever
 * it happens.
 */
package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.catride.customer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.mimevo.utils.RatingBarMenuFeedback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.util.ArrayList;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiCampaignRequestCancel;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogModeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SoundMediaPlayer;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * The activity is the callback target for every adapter, dialog and fragment listener in the
 * implements clause and for the map-ready callback. All of those callbacks therefore read and
 * change the same fields that updateScreenForMode uses to decide what is visible.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
        RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
        DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener,
        SafetyInfoDialog.Callback {
    /**
     * Static, so every instance of the activity shares it. In P_INITIAL it is the second choice
     * for pickup coordinates when Data.latitude or Data.longitude is zero. It is also the camera
     * target when no pickup LatLng is set.
     */
    public static Location lastKnownLocation;
    /**
     * updateScreenForMode does nothing at all unless this equals UserMode.PASSENGER.
     */
    public static UserMode userMode;
    /**
     * Read by the P_INITIAL branch to decide whether to draw the start marker. The ride-end
     * fallback assigns P_INITIAL to it before re-entering updateScreenForMode, so that check sees
     * the new mode.
     */
    public static PassengerScreenMode passengerScreenMode;
    RelativeLayout topBarLayout;
    /**
     * Kept only when the new mode is P_INITIAL. Every other mode removes it, and P_ASSIGNING,
     * P_REQUEST_FINAL, P_DRIVER_ARRIVED and P_IN_RIDE add a new marker and assign it here.
     */
    Marker pickupMarker;
    private RelativeLayout noDriversLayout;
    RelativeLayout destinationLayout;
    TextView reviewsTitleText;
    /**
     * Survives only the moves between P_REQUEST_FINAL and P_DRIVER_ARRIVED. While it exists, those
     * modes animate it to the driver's new position instead of resetting the map and creating a
     * new marker.
     */
    Marker driverMarker;
    private ConstraintLayout bottomLayout;
    private ImageView offerImageView;
    private ApiCampaignAvailRequest apiCampaignAvailRequest;
    TextView pickupText;
    RelativeLayout cancelLayout;
    /**
     * Removed and nulled at the start of every passenger transition, whatever the target mode.
     */
    Marker currentMarker;
    TextView destinationText;
    LinearLayout freeRidesLayout;
    /**
     * Kept only while the mode is P_IN_RIDE. A null value there makes P_IN_RIDE reset the map and
     * redraw the destination marker and route.
     */
    Marker driverMarker2;
    ImageView clearDestinationIcon;
    DiscreteScrollView badgesScrollView;
    LinearLayout badgesNormalLayout;
    /**
     * Set to null on entering P_INITIAL or P_RIDE_END, together with clearing the stored tracking
     * logs and dropLocationSet.
     */
    PolylineOptions routeOptions;
    private ApiCampaignRequestCancel apiCampaignRequestCancel;
    Button cancelRideButton;
    TextView selectedAddressSubText;
    Button requestButton;
    ImageView dropIcon;
    RatingBarMenuFeedback feedbackRatingBar;
    Button scheduleButton;
    private RelativeLayout chatDriverLayout;
    private TextView surgeText;
    LinearLayout searchLayout;
    FeedbackReasonsAdapter feedbackReasonsAdapter;
    /**
     * Dropped on ride end and again at the end of every passenger transition, so a badge list is
     * never carried from one mode into the next.
     */
    BadgesAdapter badgesAdapter;
    EditText searchEditText;
    Button submitButton;
    private ApiFetchUserAddress apiFetchUserAddress;
    TextView titleText;
    Button retryButton;
    public RelativeLayout rideHistoryLayout;
    private Button skipButton;
    private Button continueButton;
    Button applyButton;
    TextView valueText;
    RelativeLayout notesLayout;
    private RelativeLayout bidsAdapterHolder;
    TextView subtitleText;
    Button cancelRideButton2;
    private RecyclerView bidsRecyclerView;
    private LinearLayout driverInfoLayout;
    Button addMoneyButton;
    private TextView bidTimerTextView;
    private TextView rideStatusText;
    private View dividerView;
    private Button doneButton;
    ImageView backIcon2;
    private TextView fareEstimateTextView;
    Dialog dialog;
    TextView bottomText;
    ImageView cancelButton;
    RelativeLayout bottomSheetContainer;
    RelativeLayout bottomSheetLayout;
    RelativeLayout etaLayout;
    /**
     * In P_INITIAL this is checked before bidMode. When true, the confirm panel is shown with the
     * compact request button, and the camera move to the pickup is skipped.
     */
    public boolean isRideRequestPending;
    /**
     * When true, P_INITIAL shows rideHistoryLayout and replaces the menu icon with the back arrow.
     */
    public boolean isFreeRoamDisabled;
    RelativeLayout driverDetailsLayout;
    RelativeLayout assigningLayout;
    LinearLayout bidLayout;
    private RelativeLayout addressLayout;
    /**
     * When true, P_INITIAL shows noDriversLayout with the nearby special pickup list and hover
     * info, and skips the camera move to the pickup.
     */
    public boolean cancelPending;
    TextView destinationTextSecondary;
    private RelativeLayout couponLayout;
    TextView carNumberTextView;
    /**
     * Reset to null by every transition whose target is not P_IN_RIDE.
     */
    private LatLng lastPickupLatLng;
    ImageView backImageView;
    TextView assigningTextView;
    /**
     * loadingAnimation is started in P_ASSIGNING only when this view is an ImageView.
     */
    private View findDriverAnimationView;
    /**
     * Supplies the selected region through getRequestRideOptionsFragment().getRegionSelected().
     * That region provides the ride type, the notes flag and the ETA used for the assigning pickup
     * marker.
     */
    public SlidingBottomPanelV4 bottomPanel;
    StringBuilder logBuilder;
    TextView bidTimerText;
    private AnimationDrawable loadingAnimation;
    Timer timer;
    private ProgressWheel progressWheel2;
    private RecyclerView vehiclesRecyclerView;
    LinearLayout confirmOption2Layout;
    TextView cancelTimerText;
    ImageView moreOptionsIcon;
    private VehiclesTabAdapter vehiclesTabAdapter;
    LinearLayout amountLayout;
    TextView messageText;
    private ImageView endRideTypeImage;
    public DrawerLayout drawerLayout;
    MenuBar menuBar;
    TopBar topBar;
    RelativeLayout ridePanelLayout;
    private Button confirmRequestButton;
    private ImageView dropHeartIcon;
    private CardView campaignCard;
    /**
     * Rebuilt by every mode branch except P_SEARCH. It is anchored to mapRootView in P_INITIAL and
     * to assigningView in the other modes. P_SEARCH uses whatever instance the previous mode
     * created.
     */
    FABViewTest fabView;
    LinearLayout contentLayout;
    private TextView statusText;
    RelativeLayout rootLayout;
    RelativeLayout couponLayout2;
    RelativeLayout mainLayout2;
    private LinearLayout searchLayout3;
    private ImageView bannerImageView;
    /**
     * Passed negated as the second argument of updateInitialScreen in P_INITIAL.
     */
    private boolean isFirstStateLoad;
    public GoogleMap googleMap;
    private RelativeLayout detailsLayout;
    TouchableMapFragment mapFragment;
    private RelativeLayout confirmPanelLayout;
    private TextView paymentTextView;
    public MapStateListener mapStateListener;
    private TextView pickupSubText;
    RelativeLayout overlayLayout;
    private TextView selectedAddressText;
    ScrollView scrollView;
    private TextView statusText2;
    private LinearLayout optionsLayout;
    RelativeLayout pickupLayout2;
    private View mapRootView;
    ImageView myLocationButton;
    LinearLayout feedbackLayout;
    private View assigningView;
    TextView captionText;
    private SpecialPickupItemsAdapter specialPickupItemsAdapter;
    /**
     * In every mode except P_RIDE_END, a non-zero value is set back to zero and triggers
     * selectRideTimeTab(true) exactly once.
     */
    private double pendingDistance;
    private float mapPaddingFactor = 2.0F;
    private float mapPaddingOffset = 0.0F;
    boolean mapTouched;
    /**
     * Checked before the P_INITIAL camera move, which is skipped while it is true. P_INITIAL
     * itself sets it to true right after that check.
     */
    boolean isAssigning;
    /**
     * While false, P_INITIAL clears searchText when no cancel is pending and the map exists. It is
     * set back to false at the end of every P_INITIAL transition.
     */
    boolean isDestinationCleared;
    /**
     * When true, P_REQUEST_FINAL, P_DRIVER_ARRIVED and P_IN_RIDE call restartFindDriver(true)
     * instead of hideRideInfo(true).
     */
    public boolean isAwaitingDriver;
    private String searchText;
    /**
     * Given to showSpecialPickupHoverInfo when P_INITIAL is entered with cancelPending set.
     */
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfoList;
    /**
     * A non-null, non-empty code makes moreOptionsIcon visible in both confirm-panel layouts of
     * P_INITIAL.
     */
    String lastCouponCode;
    /**
     * Chooses the full-width confirm-ride layout in P_INITIAL, but only when isRideRequestPending
     * is false.
     */
    boolean bidMode;
    /**
     * Set to true in each of the three driver-tracking modes once the driver marker has been
     * placed or animated.
     */
    private boolean animatingDriver;
    boolean searchOpened;
    private PartnerWithJugnooDialog partnerWithJugnooDialog;
    /**
     * Set to false on entering P_INITIAL or P_RIDE_END.
     */
    private boolean dropLocationSet;
    /**
     * Removed from the handler on every transition except to P_ASSIGNING, and the top bar timer is
     * hidden at the same time. The task can therefore only keep running while the mode stays
     * P_ASSIGNING.
     */
    private Runnable bidTimerTask;
    private HomeUtil homeUtil;
    private HomeUtil.SavedAddressState savedAddressState;
    private int selectedTabIndex;
    private Runnable delayedRunnable;
    private boolean tutorialShown;

    /**
     * Rebuilds the passenger screen for the given mode. It expects Data.autoData to be set, the
     * view fields to be bound and bottomPanel to have a selected region; anything that throws is
     * caught by the outer catch. The order is fixed: marker cleanup, the ride-end or overlay
     * preamble, shared panel resets, the per-mode branch, then the common tail. The tail must
     * finish by saving "current_state", because the status sound compares the new mode against the
     * previously saved value.
     */
    public void updateScreenForMode(PassengerScreenMode mode) {
        try {
            if (userMode == UserMode.PASSENGER) {
                // The current-position marker is never carried into another mode. Branches that
                // need it bring it back through their own helper calls.
                if (currentMarker != null) {
                    currentMarker.remove();
                    currentMarker = null;
                }
                // P_INITIAL keeps its existing pickup marker. Every other mode removes it, and the
                // branches below add a fresh one where needed.
                if (mode != PassengerScreenMode.P_INITIAL && pickupMarker != null) {
                    pickupMarker.remove();
                }
                // The driver marker is kept only for P_DRIVER_ARRIVED and P_REQUEST_FINAL, so its
                // position can be animated across that step. The try block absorbs the exception
                // thrown when no marker exists yet.
                if (mode != PassengerScreenMode.P_DRIVER_ARRIVED &&
                        mode != PassengerScreenMode.P_REQUEST_FINAL) {
                    try {
                        driverMarker.remove();
                        driverMarker = null;
                    } catch (Exception e) {

                    }

                }
                // Leaving or skipping P_IN_RIDE drops the in-ride marker and clears
                // lastPickupLatLng. Both are kept only while the mode stays P_IN_RIDE.
                if (mode != PassengerScreenMode.P_IN_RIDE) {
                    try {
                        driverMarker2.remove();
                        driverMarker2 = null;

                    } catch (Exception e) {

                    }
                    lastPickupLatLng = null;
                }
                
                // Any open dialog fragment is closed before the layout is rebuilt, so it cannot
                // stay on top of a screen that no longer matches it.
                dismissDialogFragment();

                // The ride-end screen can only be built from end-ride data. When that data is
                // missing, the code falls through to the P_INITIAL transition instead.
                if (mode == PassengerScreenMode.P_RIDE_END) {
                    if (Data.autoData.getEndRideData() != null) {
                        // Resets the feedback area left over from a previous ride: badges and the
                        // comment card are hidden, the invoice and overlay are shown, and the
                        // rating is set back to zero.
                        badgesAdapter = null;
                        badgesNormalLayout.setVisibility(View.GONE);
                        badgesScrollView.setVisibility(View.GONE);
                        findViewById(R.id.cvAdditionalComments).setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                        mainLayout2.setVisibility(View.VISIBLE);
             

                        overlayLayout.setVisibility(View.VISIBLE);
                        // A pooled ride with no icon URL uses the built-in pool drawable. Anything
                        // else goes through HomeUtil.loadVehicleIcon, which receives the invoice
                        // icon from the assigned driver's vehicle icon set. For example, isPooled
                        // 1 with an empty URL gives ic_history_pool, while isPooled 0 always uses
                        // the loader.
                        if (Data.autoData.getEndRideData().getIsPooled() == 1 && TextUtils.isEmpty(Data.autoData.getEndRideData().getIconUrl())) {
                            endRideTypeImage.setImageResource(R.drawable.ic_history_pool);
                        } else {
                            HomeUtil.loadVehicleIcon(this, endRideTypeImage, Data.autoData.getEndRideData().getIconUrl(), Data.autoData.getAssignedDriverInfo().getVehicleIconSet().getIconInvoice(), true, null);
                        }
                        // The feedback page always opens scrolled to the top with an empty rating.
                        scrollView.scrollTo(0, 0);
                        feedbackRatingBar.setScore(0, false);


                        resetDriverPanel();
                        couponLayout.setVisibility(View.GONE);
                        etaLayout.setVisibility(View.GONE);

                        // Every feedback reason is unchecked before the adapter is notified, so
                        // reasons picked after an earlier ride do not appear preselected.
                        searchEditText.setText("");
                        for (int i = 0; i < Data.autoData.getFeedbackReasons().size(); i++) {
                            Data.autoData.getFeedbackReasons().get(i).checked = false;
                        }
                        feedbackReasonsAdapter.notifyDataSetChanged();
                        // Shows the end-ride fare as the caption, formatted with the end-ride
                        // data's own currency.
                        captionText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), Data.autoData.getEndRideData().fare));

                        // Copies the driver's name and car number into the end-ride data. It also
                        // resets the stored "driver_bearing" to 0, because the driver-tracking
                        // modes use the stored bearing only when it is non-zero; the next ride
                        // then starts from the driver's reported bearing.
                        Data.autoData.getEndRideData().setDriverInfo(Data.autoData.getAssignedDriverInfo().name, Data.autoData.getAssignedDriverInfo().carNumber);
                        Prefs.with(this).putFloat("driver_bearing", 0f);

                        // The driver photo is loaded through Picasso with a circular crop, and the
                        // name is filled in, only when the end-ride image view exists and assigned
                        // driver info is present.
                        if (findViewById(R.id.ivDriverImageEndRide) != null && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null) {
                            Picasso.with(this).load(Data.autoData.getAssignedDriverInfo().image).transform(new CircleTransform()).into(((ImageView) findViewById(R.id.ivDriverImageEndRide)));
                            statusText2.setText(Data.autoData.getAssignedDriverInfo().name);
                        }


                        // Performs the same reset as P_INITIAL: stored tracking logs, the cached
                        // route and the drop flag are cleared, so the next ride starts with no old
                        // path.
                        MyApplication.getInstance().getDatabase().clearTrackingLogs();
                        routeOptions = null;
                        dropLocationSet = false;

            
                        // Both preference flags default to 1, so the fare details and the
                        // take-cash row are shown unless the stored value is something else. The
                        // take-cash divider follows the row.
                        findViewById(R.id.llRideEndTotalFareTakeCash).setVisibility(
                                (Prefs.with(this).getInt("show_fare_details_at_ride_end", 1) == 1) ?
                                        View.VISIBLE : View.GONE);
                        if (Prefs.with(this).getInt("show_take_cash_at_ride_end", 1) == 1) {
                            findViewById(R.id.llRideEndTakeCash).setVisibility(View.VISIBLE);
                            findViewById(R.id.ivDivRideEndTakeCash).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.llRideEndTakeCash).setVisibility(View.GONE);
                            findViewById(R.id.ivDivRideEndTakeCash).setVisibility(View.GONE);
                        }

                        // Opens the payment flow automatically once: only when no payment attempt
                        // has been made and the end-ride payment mode is one of the two online
                        // PaymentOption ordinals. The click is posted so it runs after the current
                        // layout pass has attached the view.
                        if (getPaymentAttemptCount() == 0 && (Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.RAZOR_PAY.getOrdinal() || Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.MPESA.getOrdinal())) {
                            searchLayout3.post(new Runnable() {
                                @Override
                                public void run() {
                                    searchLayout3.performClick();
                                }
                            });
                        }
                        // When "force_mpesa_payment" is 1, the payment label is rewritten with the
                        // wallet name returned by the wallet core.
                        if (Prefs.with(this).getInt("force_mpesa_payment", 0) == 1) {
                            paymentTextView.setText(getString(R.string.pay_via_format, MyApplication.getInstance().getWalletCore().getMpesaName(this)));
                        }

            

                    } else {
                        // Without ride end data the initial screen is shown instead
                        this.updateScreenForMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
                        // The recursive call has already run the full P_INITIAL transition,
                        // including the common tail. Returning here keeps that tail from running a
                        // second time for P_RIDE_END.
                        return;
                    }
                } else {
                    // For every mode other than P_RIDE_END, the invoice overlay is hidden while
                    // the main layout stays visible.
                    mainLayout2.setVisibility(View.VISIBLE);
      
                    overlayLayout.setVisibility(View.GONE);
                    // A pending distance is consumed here exactly once: it is zeroed before
                    // selectRideTimeTab(true) runs, so later transitions do not select the tab
                    // again.
                    if (pendingDistance != 0) {
        
                        pendingDistance = 0;
                        selectRideTimeTab(true);
      
                    }
                }

                // Shared reset: every mode starts with the menu icon, no back arrow, and the
                // confirm, no-drivers, chat, history and bottom layouts hidden. Each branch below
                // turns back on only what it needs.
                topBar.imageViewMenu.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.GONE);
                confirmPanelLayout.setVisibility(View.GONE);
                noDriversLayout.setVisibility(View.GONE);
                chatDriverLayout.setVisibility(View.GONE);
                rideHistoryLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);

                // An active ride whose assigned driver has the bike-rental ride type gets
                // lock-status polling. In every other case cancelPendingOverlay runs instead.
                if(isRideActive() && Data.autoData!=null && Data.autoData.getAssignedDriverInfo()!=null &&  Data.autoData.getAssignedDriverInfo().getRideType()==RideTypeValue.BIKE_RENTAL.getOrdinal()){
                    scheduleLockStatusPoll();
                }else {
                    cancelPendingOverlay();
                }

                // The bid timer belongs only to P_ASSIGNING. Any other mode stops its callback and
                // hides the timer in the top bar.
                if (mode != PassengerScreenMode.P_ASSIGNING) {
                    getHandler().removeCallbacks(bidTimerTask);
                    topBar.bidTimerLayout.setVisibility(View.GONE);
                }
                campaignCard.setVisibility(View.GONE);
                // DriverToPickupPath is told about the new mode before the branches below call its
                // showPath.
                DriverToPickupPath.Companion.onModeChanged(mode);
                switch (mode) {
                    // The start screen. It resets ride data and the map, restores or fills the
                    // destination and pickup, then shows one of three bottom layouts: pending
                    // request, bid mode, or plain search.
                    case P_INITIAL:
                        
                        Log.d("HomeActivityResult"," P_INITIAL");
                        // The FAB is anchored to the map root and animated in one second later.
                        // The delayed task reads the field when it fires, so if a newer transition
                        // has replaced fabView within that second, the newer instance is the one
                        // animated.
                        fabView = new FABViewTest(this, mapRootView);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fabView != null) {
                                    fabView.animateIn();
                                }
                            }
                        }, 1000);
               
                        // Clears notifications and the chat counter, and drops the current ride
                        // data, because the start screen has no ride in progress.
                        GCMIntentService.clearNotifications(this);
                        Prefs.with(this).putInt("chat_count", 0);
                        Data.autoData.setCurrentRideData(null);

                 
                        MyApplication.getInstance().getDatabase().clearTrackingLogs();
                        routeOptions = null;
                        dropLocationSet = false;

                
                        // The map is reset before any P_INITIAL marker or camera call below.
                        resetMap();

                        // Posted so the layout params are read and changed after the current
                        // layout pass. Without loaded ride data, the pickup bar is pushed down to
                        // make room for the destination bar. Otherwise it sits at the top.
                        pickupLayout2.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                        pickupLayout2.getLayoutParams();
                                if (!isRideDataLoaded()) {
                                    // An empty drop list means a previously entered destination is
                                    // restored. Otherwise a known drop LatLng fills both
                                    // destination text views and shows the clear, back and
                                    // favourite controls.
                                    if (Data.autoData.getDropLocations().isEmpty()) {
                      
                                        restoreEnteredDestination();
         
                                    } else if(Data.autoData.getDropLatLng() != null) {

                                        // The two layout animations run only when destinationText
                                        // is still empty or shows one of the two placeholder
                                        // strings. A bar that already shows an address is not
                                        // animated again.
                                        if (destinationText.getText().toString().isEmpty() ||
                                                destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)) ||
                                                destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.destination_required))) {
                                            slideOutView((ViewGroup) destinationLayout.getParent(), destinationLayout, true, false);
                                            animateTopViewUp((ViewGroup) destinationLayout.getParent(), topBarLayout, false, false);
                                        }


                                        destinationText.setText(Data.autoData.getDropAddress());
                                        destinationText.setTextColor(getResources().getColor(R.color.text_color));

                                        destinationTextSecondary.setText(Data.autoData.getDropAddress());
                                        destinationTextSecondary.setTextColor(getResources().getColor(R.color.text_color));

                                        destinationLayout.setBackgroundResource(R.drawable.background_white_rounded_bordered);
                                        clearDestinationIcon.setVisibility(View.VISIBLE);
                                        backImageView.setVisibility(View.VISIBLE);
                                        updateFavouriteIcon();
                                    }
                                    // The top margin scales with ASSL.xScale(). For example, a
                                    // scale of 1.5 gives 96 × 1.5 = 144 pixels.
                                    params.topMargin = (int) (96f * ASSL.xScale());
                                } else {
                                    params.topMargin = 0;
                                }
                                pickupLayout2.setLayoutParams(params);
                            }
                        });
                        // The pickup bar is made visible at once. Its margin is corrected when the
                        // posted runnable above runs.
                        pickupLayout2.setVisibility(View.VISIBLE);
               
                        assigningLayout.setVisibility(View.GONE);
      
                        toggleSearchFragment(View.GONE);
                        cancelLayout.setVisibility(View.GONE);
                        ridePanelLayout.setVisibility(View.VISIBLE);
                        topBarLayout.setVisibility(View.VISIBLE);
                        myLocationButton.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                        bidsAdapterHolder.setVisibility(View.GONE);
                        driverInfoLayout.setVisibility(View.GONE);
                        
                        // Polling stops because no ride is being tracked from the start screen.
                        stopPolling();
                        Log.i("Data.latitude", "=" + Data.latitude);
                        Log.i("myLocation", "=" + lastKnownLocation);
                        // The pickup address is looked up only when no pickup LatLng is stored.
                        // Data.latitude/longitude are used only if both are non-zero; otherwise
                        // lastKnownLocation is used, and failing both, null is passed. For
                        // example, latitude 0 with a valid longitude falls back to
                        // lastKnownLocation.
                        if (Data.autoData.getPickupLatLng() == null) {
                            LatLng latLng;
                            if (Data.latitude != 0 && Data.longitude != 0) {
                                latLng = new LatLng(Data.latitude, Data.longitude);
                                Log.e("pickuplogging", "case P_INITIAL Data.latitude" + Data.autoData.getPickupLatLng());
                            } else if (lastKnownLocation != null) {
                                latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                                Log.e("pickuplogging", "case P_INITIAL mylocation" + Data.autoData.getPickupLatLng());
                            } else {
                                latLng = null;
                            }
                            fillAddressFromLocation(latLng,
                                    getActiveTextView(),
                                    null,
                                    PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                        }
                        // The start marker is drawn only when the mode field is still P_INITIAL,
                        // ride data is loaded and a pickup exists.
                        if (passengerScreenMode == PassengerScreenMode.P_INITIAL
                                && isRideDataLoaded() && Data.autoData.getPickupLatLng() != null) {
                            showStartMarker();
                        }

                        topBar.imageViewHelp.setVisibility(View.GONE);

                        // The camera stays where it is while a cancel, an assignment or a request
                        // is pending. Otherwise it moves to the stored pickup, or failing that to
                        // the last known location.
                        if (!cancelPending && !isAssigning && !isRideRequestPending) {
                            if (Data.autoData.getPickupLatLng() != null) {
                                moveCameraToLocation(Data.autoData.getPickupLatLng());
                            } else if (lastKnownLocation != null) {
                                moveCameraToLocation(new LatLng(lastKnownLocation.getLatitude(),
                                        lastKnownLocation.getLongitude()));
                            }
                        }
                        isAssigning = true;

                        // The intro overlay shows once. The flag is cleared right after the first
                        // display, so later P_INITIAL transitions take the normal branch with the
                        // recenter button and free-roam marker.
                        if (Data.showIntroOverlay) {
                            bottomSheetContainer.setVisibility(View.VISIBLE);
                            cancelRideButton.setVisibility(View.GONE);
                            myLocationButton.setVisibility(View.GONE);
                            hideCurrentMarker();
                            addressLayout.setVisibility(View.GONE);
                            Data.showIntroOverlay = false;
                        } else {
                            bottomSheetContainer.setVisibility(View.GONE);
          
                            updateRecenterButton();
                            myLocationButton.setVisibility(View.VISIBLE);
                            updateFreeRoamMarker(true);
                        }

                        detailsLayout.getMeasuredHeight();
                        bottomLayout.getMeasuredHeight();
                        // The second argument is true until isFirstStateLoad becomes true.
                        updateInitialScreen(false, !isFirstStateLoad);
                        searchLayout.setVisibility(View.VISIBLE);

                        topBarLayout.setEnabled(true);
                        backIcon2.setVisibility(View.GONE);

                        // With a cancel pending, the no-drivers layout replaces the normal search:
                        // the menu icon becomes a back arrow and the nearby special pickup list is
                        // loaded. Without one, the special pickup markers are refreshed instead.
                        if (cancelPending) {
                            noDriversLayout.setVisibility(View.VISIBLE);
                            topBar.imageViewMenu.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.VISIBLE);
                            specialPickupItemsAdapter.setList(Data.autoData.getNearbyPickupRegions().getPickupLocations());
                            showSpecialPickupHoverInfo(hoverInfoList);
                        } else {
                            noDriversLayout.setVisibility(View.GONE);
                            updateSpecialPickupMarkers(false);
                        }


                        // Pending request: the confirm panel is shown with the panel collapsed,
                        // and search and the location button are hidden. This branch runs before
                        // the bid-mode branch, so it wins when both flags are set.
                        if (isRideRequestPending) {
                            confirmRequestButton.setText(R.string.confirm_request);
                            myLocationButton.setVisibility(View.GONE);
                            bottomSheetLayout.setVisibility(View.GONE);
                            bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            confirmPanelLayout.setVisibility(View.VISIBLE);
                            confirmRequestButton.setBackground(ContextCompat.getDrawable(this,
                                    R.drawable.capsule_theme_login_selector));
                            // The favourite heart is hidden unless a pool ride is selected or the
                            // destination is pool-eligible. In that case the current marker is
                            // hidden and the back icon, favourite state and tutorial are set up
                            // instead.
                            if (!isPoolRideSelected() && !isPoolDestinationEligible()) {
                                dropHeartIcon.setVisibility(View.GONE);
                            } else {
                                hideCurrentMarker();
                                backIcon2.setVisibility(View.VISIBLE);
                                updateFavouriteIcon();
                                playYoutubeTutorial();
                            }
                            searchLayout.setVisibility(View.GONE);
                            topBar.imageViewMenu.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.VISIBLE);


                            // The more-options icon appears only when a coupon code was used last
                            // time.
                            if (lastCouponCode != null && !lastCouponCode.isEmpty()) {
                                moreOptionsIcon.setVisibility(View.VISIBLE);
                            } else {
                                moreOptionsIcon.setVisibility(View.GONE);
                            }

                            clearDestinationIcon.setVisibility(View.GONE);
                            backImageView.setVisibility(View.GONE);
                            updatePaymentModeDisplay();
                            updateCouponVisibility();


                            // Compact request button: 500 × 96 scaled units with no margins,
                            // placed below confirmOption2Layout and centered horizontally. The
                            // value -1 passed to addRule is RelativeLayout.TRUE.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (500f * ASSL.xScale()), (int) (96f * ASSL.yScale()));
                            params.setMargins(0, 0, 0, 0);
                            params.addRule(RelativeLayout.BELOW, confirmOption2Layout.getId());
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                            confirmRequestButton.setLayoutParams(params);



                            amountLayout.setVisibility(View.GONE);
                            bidLayout.setVisibility(View.VISIBLE);

                            // With vehicle tabs enabled, the tab list replaces the bid layout and
                            // the fare estimate. The adapter is created once and only notified
                            // afterwards. Exceptions here are printed and the transition
                            // continues.
                            if (Data.autoData.isVehicleTabsEnabled()) {
                                vehiclesRecyclerView.setVisibility(View.VISIBLE);
                                bidLayout.setVisibility(View.GONE);
                                fareEstimateTextView.setVisibility(View.GONE);
                                findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                                try {
                                    if (vehiclesRecyclerView.getAdapter() == null) {
                                        vehiclesTabAdapter = new VehiclesTabAdapter(this, Data.autoData.getRegions(), true);
                                        vehiclesRecyclerView.setAdapter(vehiclesTabAdapter);
                                    } else {
                                        vehiclesRecyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                vehiclesRecyclerView.setVisibility(View.GONE);
                                updateFareEstimateVisibility();
                            }

                            // The notes row is shown when the selected region enables notes or
                            // when the show_add_notes resource flag is true.
                            if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getNotesEnabled() == 1 ||
                                    getResources().getBoolean(R.bool.show_add_notes)) {
                                notesLayout.setVisibility(View.VISIBLE);
                                findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                            } else {
                                notesLayout.setVisibility(View.GONE);
                                findViewById(R.id.ivNotes).setVisibility(View.GONE);
                            }
                        } else if (bidMode) {
                            confirmRequestButton.setText(R.string.confirm_ride);
                            myLocationButton.setVisibility(View.GONE);
                            bottomSheetLayout.setVisibility(View.VISIBLE);
                            bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            confirmPanelLayout.setVisibility(View.VISIBLE);
                            dropHeartIcon.setVisibility(View.GONE);
                            searchLayout.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.GONE);
                            topBar.imageViewMenu.setVisibility(View.VISIBLE);
                            confirmRequestButton.setBackground(ContextCompat.getDrawable(this,
                                    R.drawable.background_theme_gradient_selector));
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (80f * ASSL.yScale()));
                            confirmRequestButton.setTextSize(19f);
                            params.setMargins(30, 0, 30, 20);
                            params.addRule(RelativeLayout.BELOW, confirmOption2Layout.getId());
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                            confirmRequestButton.setLayoutParams(params);


                            // Once a drop location exists, the current marker is removed and the
                            // tutorial is started.
                            if (Data.autoData.getDropLatLng() != null) {
                                if (currentMarker != null) {
                                    currentMarker.remove();
                                }
                                playYoutubeTutorial();
                            }

                

                            if (lastCouponCode != null && !lastCouponCode.isEmpty()) {
                                moreOptionsIcon.setVisibility(View.VISIBLE);
                            } else {
                                moreOptionsIcon.setVisibility(View.GONE);
                            }
                            clearDestinationIcon.setVisibility(View.GONE);
                            backImageView.setVisibility(View.GONE);
                            updatePaymentModeDisplay();
                            updateCouponVisibility();
                            // The vehicle tab list is always shown in bid mode, whether or not
                            // vehicle tabs are enabled, and its adapter is reused in the same way.
                            vehiclesRecyclerView.setVisibility(View.VISIBLE);
                            bidLayout.setVisibility(View.GONE);
                            fareEstimateTextView.setVisibility(View.GONE);
                            findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                            
                            try {
                                if (vehiclesRecyclerView.getAdapter() == null) {
                                    vehiclesTabAdapter = new VehiclesTabAdapter(this, Data.autoData.getRegions(), true);
                                    vehiclesRecyclerView.setAdapter(vehiclesTabAdapter);
                                } else {
                                    vehiclesRecyclerView.getAdapter().notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            
                            if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getNotesEnabled() == 1 ||
                                    getResources().getBoolean(R.bool.show_add_notes)) {
                                notesLayout.setVisibility(View.VISIBLE);
                                findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                            } else {
                                notesLayout.setVisibility(View.GONE);
                                findViewById(R.id.ivNotes).setVisibility(View.GONE);
                            }
                            // The ride panel is hidden so the confirm panel is the only bottom
                            // content.
                            ridePanelLayout.setVisibility(View.GONE);

                            hideCurrentMarker();
                            updatePickupVisibility();

                            // The pickup and drop addresses are copied into the confirm panel only
                            // when non-empty. An empty address leaves the previous text in place.
                            if (Data.autoData != null) {
                                if (!TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()))) {
                                    carNumberTextView.setText(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
                                }
                                if (!TextUtils.isEmpty(Data.autoData.getDropAddress())) {
                                    destinationTextSecondary.setText(Data.autoData.getDropAddress());
                                }
                            }
                            processNoDriverFoundHelp();
                        } else {
                            // Plain search state: searchText is reset only when no cancel is
                            // pending, the map exists and the destination was not just cleared.
                            // The selected-address texts are always emptied.
                            if (!cancelPending && googleMap != null && !isDestinationCleared) {
              
                                searchText = "";
                            }
                            selectedAddressText.setText("");
                            selectedAddressSubText.setText("");
                        }

                        // With free roam disabled, the ride history layout and the back arrow take
                        // the place of the menu.
                        if (isFreeRoamDisabled) {
                            rideHistoryLayout.setVisibility(View.VISIBLE);
                            topBar.imageViewMenu.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.VISIBLE);
                        } else {
                            rideHistoryLayout.setVisibility(View.GONE);
                        }
                        // isDestinationCleared lasts for only one P_INITIAL transition.
                        isDestinationCleared = false;
                        updateSearchBarState(false, false);
                        refreshPickupViews();
                        getTrackingLogHelper().syncState();

                        // The apply button is hidden when the selected region's ride type is bike
                        // rental.
                        if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType()==RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            applyButton.setVisibility(View.GONE);
                            Log.d("HomeActivityResult"," Rental");
                        }

                        // The campaign card is shown only when the stored banner text is non-empty
                        // and the tutorial has not been skipped. For example, an empty
                        // "customer_tutorial_banner_text" hides the card even when
                        // "tutorial_skipped" is false.
                        String tutorialText = Prefs.with(this).getString("customer_tutorial_banner_text", "");
                        campaignCard.setVisibility(TextUtils.isEmpty(tutorialText) ||
                                Prefs.with(this).getBoolean("tutorial_skipped", false) ? View.GONE : View.VISIBLE);
                        statusText.setText(tutorialText);
                        loadBannerImage();
                        break;
                    // Search mode shows only the search fragment and a back arrow. It hides the
                    // FAB of the instance left by the previous mode, since this branch creates
                    // none.
                    case P_SEARCH:
                    
                        Log.d("HomeActivityResult"," P_SEARCH");
                        pickupLayout2.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        toggleSearchFragment(View.VISIBLE);
                        cancelLayout.setVisibility(View.GONE);
                        bidsAdapterHolder.setVisibility(View.GONE);
                        driverInfoLayout.setVisibility(View.GONE);
                        applyButton.setVisibility(View.GONE);

                        hideCurrentMarker();

                        topBar.imageViewHelp.setVisibility(View.GONE);
                        topBar.imageViewBack.setVisibility(View.VISIBLE);
                        topBar.imageViewMenu.setVisibility(View.GONE);
                        fabView.setFabVisibility(View.GONE);
                        break;
                    // Assigning mode: the map root is replaced by assigningView, the find-driver
                    // animation runs, and the bid views and timers are hidden.
                    case P_ASSIGNING:
                        
                        Log.d("HomeActivityResult"," P_ASSIGNING");
                        Log.i("Home Screen", "P_ASSIGNING");

                        mapRootView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.VISIBLE);


                        fabView = new FABViewTest(this, assigningView);
     
                        findDriverAnimationView.setVisibility(View.VISIBLE);
                        if (findDriverAnimationView instanceof ImageView) {
                            loadingAnimation.start();
                        }

                        pickupLayout2.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.VISIBLE);
                        bidsRecyclerView.setVisibility(View.GONE);
                        toggleSearchFragment(View.GONE);
                        cancelLayout.setVisibility(View.GONE);
                        bidsAdapterHolder.setVisibility(View.GONE);
                        driverInfoLayout.setVisibility(View.GONE);
                        applyButton.setVisibility(View.GONE);
                        hideCurrentMarker();

                        bidTimerTextView.setVisibility(View.GONE);
                        assigningTextView.setText(R.string.finding_a_driver);
                        findViewById(R.id.vBidTimer).setVisibility(View.GONE);

                        // The status line reads as a bike booking for the bike-rental ride type
                        // and as a driver search for every other type.
                        if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType()==RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            assigningTextView.setText(R.string.booking_a_bike);
                        }else{
                            assigningTextView.setText(R.string.finding_a_driver);
                        }
                        progressWheel2.setVisibility(View.GONE);
                        bidTimerText.setVisibility(View.GONE);
                        cancelTimerText.setVisibility(View.GONE);
                        // The panel is collapsed now and again after 600 ms. Each attempt has its
                        // own try block, so a failure is only printed.
                        try {
                            bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateFareEstimate();
                        showAssigningState();
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 600);



                        // The pickup marker is built only when the map is ready. It uses the text
                        // variant when a pooled request is pending or a drop is set, and the ETA
                        // variant otherwise. Both take the selected region's ETA, and zIndex 2
                        // draws it above lower markers.
                        if (googleMap != null) {

                            MarkerOptions markerOption = new MarkerOptions();
                            markerOption.title("pickup location");
                            markerOption.snippet("");
                            markerOption.position(Data.autoData.getPickupLatLng());
                            markerOption.zIndex(2);

                            if ((isRideRequestPending &&
                                    bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal())
                                    || Data.autoData.getDropLatLng() != null) {
                                markerOption.icon(BitmapDescriptorFactory.
                                        fromBitmap(CustomMapMarkerCreator.createPickupMarkerWithText
                                                (this, bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getEta(),
                                                        getResources().
                                                                getDimensionPixelSize(R.dimen.text_size_22))));
                            } else {
                                markerOption.icon(BitmapDescriptorFactory.
                                        fromBitmap(CustomMapMarkerCreator.createPickupMarkerWithEta
                                                (this, bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getEta(),
                                                        getResources().
                                                                getDimensionPixelSize(R.dimen.marker_eta_text_size))));
                            }

                            pickupMarker = googleMap.addMarker(markerOption);
                            // After one second the camera pans to the pickup, animated over
                            // getRefreshIntervalForMode(). The map and pickup are checked again
                            // because either may be gone by then.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (googleMap != null && Data.autoData.getPickupLatLng() != null) {
                                        googleMap.
                                                animateCamera(
                                                        CameraUpdateFactory.
                                                                newLatLng(Data.autoData.getPickupLatLng())
                                                        , getRefreshIntervalForMode(), null);
                                    }
                                }
                            }, 1000);

                        }
                        hideRideInfo(false);
                        refreshPlaceViews();
                        toggleAssigningSearch(View.GONE);
                        topBar.imageViewHelp.setVisibility(View.GONE);
                        // The FAB's bottom margin is set to 160 and visibility is updated before
                        // the FAB is hidden for this mode.
                        fabView.setBottomMargin(160f);
                        updateFabVisibility();
                        fabView.setFabVisibility(View.GONE);
                        break;
                    // Driver assigned: the map root and assigning view are hidden, and the driver
                    // marker, driver-to-pickup path and pickup marker are drawn on the map.
                    case P_REQUEST_FINAL:
                        Log.d("HomeActivityResult"," P_REQUEST_FINAL");
                        mapRootView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.GONE);


                        fabView = new FABViewTest(this, assigningView);

                        
                        if (googleMap != null) {
                            Log.i("Data.autoData.getAssignedDriverInfo().latLng", "=" + Data.autoData.getAssignedDriverInfo().latLng);

                            // A new driver marker follows a map reset. Its rotation comes from the
                            // stored "driver_bearing" when that is non-zero, and from the driver's
                            // reported bearing otherwise. An existing marker instead has pending
                            // animations cleared and is animated linearly to the new position.
                            if (driverMarker == null) {
                                resetMap();
                                driverMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());
        
                                if (Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0f), 0f) != 0) {
                                    driverMarker.setRotation(Prefs.with(this).getFloat("driver_bearing", 0f));
                                } else {        
                                    driverMarker.setRotation((float) Data.autoData.getAssignedDriverInfo().getBearing());
                                }
                            } else {
                                MarkerAnimation.clearAnimations();
                                MarkerAnimation.animateMarkerToPosition(Data.autoData.getEngagementId(), driverMarker, Data.autoData.getAssignedDriverInfo().latLng,
                                        new LatLngInterpolator.LinearFixed(),
                                        null, true, getDriverMarkerAnimDuration());
                            }

                            animatingDriver = true;

                            // The driver-to-pickup path is drawn before the pickup marker is
                            // added. The pickup marker option here passes false, while
                            // P_DRIVER_ARRIVED passes true.
                            DriverToPickupPath.Companion.showPath(this, mode, googleMap, Data.autoData.getAssignedDriverInfo().latLng, Data.autoData.getPickupLatLng());
                            pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(), false));
                        }

                        pickupLayout2.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
            
                        toggleSearchFragment(View.GONE);
                        applyButton.setVisibility(View.GONE);
                        updateLayoutsForMode(mode);
                        hideCurrentMarker();
                        updateDriverInfo(mode);

                        if (isAwaitingDriver) {
                            restartFindDriver(true);
                        } else {
        
                            hideRideInfo(true);
        
                        }
                        refreshDropAddressUi();
        
                        // Camera fitting starts from the assigned driver's position, with null and
                        // 0 passed for the remaining arguments.
                        fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
                        cancelRideButton2.setVisibility(View.GONE);

                        // Customers can cancel unless "customer_cancel_ride_enabled" is set to
                        // something other than its default of 1.
                        cancelButton.setVisibility(
                                (Prefs.with(this).getInt("customer_cancel_ride_enabled", 1) == 1) ?
                                        View.VISIBLE : View.GONE
                        );
                        addMoneyButton.setVisibility(View.GONE);
                        freeRidesLayout.setVisibility(View.GONE);
                        freeRidesLayout.clearAnimation();
                        updatePaymentOption();


                        topBar.imageViewHelp.setVisibility(View.VISIBLE);
              
                        // Pooled rides show the pool coupon layout and hide the drop icon. Sharing
                        // text is refreshed for every ride, and exceptions in this block are
                        // printed only.
                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                couponLayout2.setVisibility(View.VISIBLE);
                                dropIcon.setVisibility(View.GONE);
                            } else {
                                couponLayout2.setVisibility(View.GONE);
                            }
                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingText(),
                                    Data.autoData.getAssignedDriverInfo().getSharingUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
               
                        // The drop icon is also hidden when "reverse_bid" is 1, whether or not the
                        // ride is pooled.
                        if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1 ||
                                Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            dropIcon.setVisibility(View.GONE);
                        }

                        updateBottomSheetHeight();
                        updateBottomPanelHeight(mode);
                        fabView.setFabVisibility(View.GONE);
                        updateChatBadge();

                        break;
                    // Driver arrived: handled like P_REQUEST_FINAL, with three differences when a
                    // new driver marker is created. The rotation comes only from a non-zero stored
                    // bearing, a RESET tracking log entry is written, and the destination marker
                    // is drawn when a drop exists.
                    case P_DRIVER_ARRIVED:
                        mapRootView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.GONE);


                        fabView = new FABViewTest(this, assigningView);

                        
                        if (googleMap != null) {
                            Log.i("Data.autoData.getAssignedDriverInfo().latLng", "=" + Data.autoData.getAssignedDriverInfo().latLng);

                            if (driverMarker == null) {
                                resetMap();
                                driverMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());
        
                                if (Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0f), 0f) != 0) {
                                    driverMarker.setRotation(Prefs.with(this).getFloat("driver_bearing", 0f));
                                }
                                // The engagement id is parsed as an int, so a non-numeric id
                                // throws. The outer catch then ends the transition.
                                MyApplication.getInstance().getDatabase().insertTrackingLog(Integer.parseInt(Data.autoData.getEngagementId()),
                                        Data.autoData.getAssignedDriverInfo().latLng, driverMarker.getRotation(),
                                        TrackingLogModeValue.RESET.getOrdinal(), Data.autoData.getAssignedDriverInfo().latLng, 0L);
                                if (Data.autoData.getDropLatLng() != null) {
                                    updateDestinationMarker();
                                }
                            } else {
                                MarkerAnimation.clearAnimations();
                                MarkerAnimation.animateMarkerToPosition(Data.autoData.getEngagementId(), driverMarker, Data.autoData.getAssignedDriverInfo().latLng,
                                        new LatLngInterpolator.LinearFixed(),
                                        null, true, getDriverMarkerAnimDuration());
                            }

                            animatingDriver = true;

                            DriverToPickupPath.Companion.showPath(this, mode, googleMap, Data.autoData.getAssignedDriverInfo().latLng, Data.autoData.getPickupLatLng());
                            pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(), true));
                        }

                        pickupLayout2.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
            
                        toggleSearchFragment(View.GONE);
                        applyButton.setVisibility(View.GONE);
                        updateLayoutsForMode(mode);
                        hideCurrentMarker();

                        if (isAwaitingDriver) {
                            restartFindDriver(true);
                        } else {
        
                            hideRideInfo(true);
        
                        }
                        refreshDropAddressUi();
                        updateDriverInfo(mode);
        
                        fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
                        cancelRideButton2.setVisibility(View.GONE);

                        cancelButton.setVisibility(
                                (Prefs.with(this).getInt("customer_cancel_ride_enabled", 1) == 1) ?
                                        View.VISIBLE : View.GONE
                        );
                        addMoneyButton.setVisibility(View.GONE);
                        freeRidesLayout.setVisibility(View.GONE);
                        freeRidesLayout.clearAnimation();
                        updatePaymentOption();


                        topBar.imageViewHelp.setVisibility(View.VISIBLE);
              
                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                couponLayout2.setVisibility(View.VISIBLE);
                                dropIcon.setVisibility(View.GONE);
                            } else {
                                couponLayout2.setVisibility(View.GONE);
                            }
                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingText(),
                                    Data.autoData.getAssignedDriverInfo().getSharingUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
               
                        if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1 ||
                                Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            dropIcon.setVisibility(View.GONE);
                        }

                        updateBottomSheetHeight();
                        updateBottomPanelHeight(mode);
                        fabView.setFabVisibility(View.GONE);
                        updateChatBadge();

                        break;
                    // In-ride mode: updateLayoutsForMode runs first. The driver-info block follows
                    // the same order as the earlier driver modes.
                    case P_IN_RIDE:
                        updateLayoutsForMode(mode);
                        mapRootView.setVisibility(View.GONE);
                        assigningView.setVisibility(View.GONE);
                        fabView = new FABViewTest(this, assigningView);
  
                        if (googleMap != null) {
                            // With no in-ride marker, the map is reset and the destination marker
                            // and route are redrawn when a drop exists. The pickup marker is
                            // re-added whenever a pickup is known.
                            if (driverMarker2 == null) {
                                resetMap();
                      
                                if (Data.autoData.getDropLatLng() != null) {
              
                                    updateDestinationMarker();
                                    redrawRoutePolyline();
                                }

                            }
                            if (Data.autoData.getPickupLatLng() != null) {
                                pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(), true));
                            }
                        }
                        pickupLayout2.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);

                        toggleSearchFragment(View.GONE);
                        applyButton.setVisibility(View.GONE);
                        hideCurrentMarker();

                        if (isAwaitingDriver) {
                            restartFindDriver(true);
                        } else {

                            hideRideInfo(true);

                        }
                        refreshDropAddressUi();
                        updateDriverInfo(mode);
                        animatingDriver = true;

                        fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
                        cancelRideButton2.setVisibility(View.GONE);
                        addMoneyButton.setVisibility(View.GONE);

                        // The free-rides layout is hidden when both referral text and title are
                        // empty. It is shown when the FREE_RIDES menu tag is enabled. Otherwise
                        // its visibility is left as it was.
                        if (TextUtils.isEmpty(Data.autoData.getReferralText()) && TextUtils.isEmpty(Data.autoData.getReferralTitle())) {
                            freeRidesLayout.setVisibility(View.GONE);
                        } else if (Data.isMenuTagEnabled(MenuInfoTags.FREE_RIDES)) {
                            freeRidesLayout.setVisibility(View.VISIBLE);
                        }


                        refreshLocationStream();
                        updatePaymentOption();
                        topBar.imageViewHelp.setVisibility(View.VISIBLE);
              
                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                couponLayout2.setVisibility(View.VISIBLE);
                                dropIcon.setVisibility(View.GONE);
                            } else {
                                couponLayout2.setVisibility(View.GONE);
                            }
                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingText(),
                                    Data.autoData.getAssignedDriverInfo().getSharingUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                
                        if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1 ||
                                Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            dropIcon.setVisibility(View.GONE);
                        }

                        updateBottomSheetHeight();
                        updateBottomPanelHeight(mode);
                        fabView.setFabVisibility(View.GONE);
                        // Tracking-state sync has its own try block, so a failure here does not
                        // skip the chat badge or the referral popup.
                        try {
                            getTrackingLogHelper().syncState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateChatBadge();


                          // The referral popup is shown at most once per popup content.
                          // dialogShown moves from 0 to 1 after show, so returning to P_IN_RIDE
                          // later does not show it again. The engagement id is parsed as an int
                          // here as well.
                          if (Data.autoData != null && Data.autoData.getReferralPopupContent() != null) {
                        if (Data.autoData.getReferralPopupContent().getDialogShown() == 0) {
                                new OrderCompleteReferralDialog(this, new OrderCompleteReferralDialog.Callback() {
                                    @Override
                                    public void onDismiss() {

                                    }

                                    @Override
                                    public void onConfirm() {

                                    }
                                }).show(false, "", "", "", Data.autoData.getReferralPopupContent(),
                                        Integer.parseInt(Data.autoData.getEngagementId()), -1, ProductType.AUTO.getOrdinal());
                                Data.autoData.getReferralPopupContent().setDialogShown(1);

                            }
                          }

                        break;

                    // Ride end: the map padding is set to zero, the invoice-mode ride-end fragment
                    // is requested, the push dialog is dismissed and the saved destination is
                    // cleared.
                    case P_RIDE_END:
                        Log.d("HomeActivityResult"," P_RIDE_END");
                        fabView = new FABViewTest(this, assigningView);

                        pickupLayout2.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
            
                        toggleSearchFragment(View.GONE);
                        cancelLayout.setVisibility(View.GONE);
                        bidsAdapterHolder.setVisibility(View.GONE);
                        driverInfoLayout.setVisibility(View.GONE);
                        applyButton.setVisibility(View.GONE);
                        reviewsTitleText.setText(getResources().getString(R.string.add_your_reviews));
                        hideCurrentMarker();
                        topBar.imageViewHelp.setVisibility(View.VISIBLE);
                        updateMapPadding(0f, false);
                        showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
                        fabView.setFabVisibility(View.GONE);
                        dismissPushDialog(true);
                        Prefs.with(this).putString("entered_destination", "");  //clear saved destination on ride end
                        getTrackingLogHelper().syncState();
                        break;
                    default:
                        break;
                }
    
                // Common tail, run for every mode that reaches it. It refreshes mode UI, dialogs,
                // panels and ride views, and re-enables the location layer.
                updateUiForMode(mode);
    
                clearDialogForMode(mode);
                refreshPanelState();
                updateRideStateViews(mode);
                showPaytmRechargeDialog();
                showT20Dialog(mode);
                enableMyLocation();
    
                // The sound plays only when the saved "current_state" differs from the new mode,
                // and only if that mode's own flag (default 0) is 1. For example, saved
                // P_DRIVER_ARRIVED with new P_IN_RIDE and "customer_play_sound_ride_start" 1 plays
                // once; a second P_IN_RIDE call finds the states equal and stays silent.
                if (Prefs.with(this).getInt("current_state", PassengerScreenMode.P_INITIAL.getOrdinal()) != mode.getOrdinal()) {
                    if ((mode.getOrdinal() == PassengerScreenMode.P_REQUEST_FINAL.getOrdinal() && Prefs.with(this).getInt("customer_play_sound_ride_accept", 0) == 1)
                            || (mode.getOrdinal() == PassengerScreenMode.P_DRIVER_ARRIVED.getOrdinal() && Prefs.with(this).getInt("customer_play_sound_ride_arrived", 0) == 1)
                            || (mode.getOrdinal() == PassengerScreenMode.P_IN_RIDE.getOrdinal() && Prefs.with(this).getInt("customer_play_sound_ride_start", 0) == 1)
                            || (mode.getOrdinal() == PassengerScreenMode.P_RIDE_END.getOrdinal() && Prefs.with(this).getInt("customer_play_sound_ride_end", 0) == 1)) {
                        SoundMediaPlayer.Companion.startSound(this, R.raw.ride_status_update, 1, false);
                    }
                }
                // Must come after the comparison above. Saving first would make every transition
                // look like a repeat and silence the sound.
                Prefs.with(this).putInt("current_state", mode.getOrdinal());
                updateLocationService(mode);
                updatePokestopVisibility(mode);
                updateTutorialVisibility(mode);
                badgesAdapter = null;

                postRefresh();


                // The tracking log helper gets the final mode and the user's id. A failure is
                // printed and, as the last step, affects nothing after it.
                try {
                    getTrackingLogHelper().updateMode(mode, Data.userData.userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (
                Exception e) {
            // Any exception from the passenger transition ends up here and is only printed. The
            // steps after the failing one, including saving "current_state", do not run.
            e.printStackTrace();
        }
            }
}
