/*
 * Builds the rider's home screen. onCreate applies the saved language, inflates the layout and
 * seeds shared ride state from the static Data holders. It then looks up every view and attaches
 * its listener. Nearly every listener reads or writes Data.autoData, Data.userData and the Region
 * selected in bottomPanel's request options, so that shared state must be loaded before the user
 * can tap. Static fields publish the last location, the screen mode and the interrupt handler to
 * other classes. Delayed posts to the handler run the menu refresh, new-user flow, campaign popup
 * and jeanie load after the views are wired.
 */
package product.clicklabs.jugnoo.home;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.catride.customer.R;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.hippo.HippoNotificationConfig;
import com.mimevo.analytics.GAUtils;
import com.mimevo.utils.RatingBarMenuFeedback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import java.util.Locale;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.Constants;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.fragments.ProfileVerificationFragment;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.dialogs.CancellationChargesDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.NotesDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.dialogs.TutorialInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.VehicleFareEstimateDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.damagereport.DamageReportActivity;
import product.clicklabs.jugnoo.room.DBObject;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.tutorials.NewUserFlow;
import product.clicklabs.jugnoo.tutorials.newtutorials.activities.TutorialActivites;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.utils.LocaleHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollGridView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.MySpinner;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {


    /**
     * Static, so one value is shared by every instance in the process. The tutorial banner click
     * uses it in place of LocationFetcher's saved latitude and longitude whenever it is non-null.
     */
    public static Location lastKnownLocation;
    /**
     * Static, so listeners in this class and other classes see the same current screen. The UPI
     * pay handler acts only when this equals P_RIDE_END. The skip-tip and pokemon handlers pass it
     * back into their view refreshes.
     */
    public static PassengerScreenMode screenMode;
    /**
     * onCreate assigns the activity itself to this field. The most recently created HomeActivity
     * is therefore the one reachable through it, and the static keeps that activity referenced.
     */
    public static AppInterruptHandler appInterruptHandler;
    RelativeLayout topBarLayout;
    TextView cashPaidValueText;
    private RelativeLayout specialPickupLayout;
    /**
     * Attached to tipOtherValueEditText, not to an address field. It turns each typed value into
     * tipAmount.
     */
    private TextWatcher addressTextWatcher;
    private ImageView bannerImage;
    RelativeLayout destinationLayout;
    TextView addComplimentText;
    private TextView specialPickupTitleText;
    private ConstraintLayout bottomLayout;
    private ImageView backIcon;
    TextView pickupTextView;
    RelativeLayout requestFinalLayout;
    LinearLayout viewInvoiceLayout;
    private TextView specialPickupDescText;
    private ImageView rideTypeImage;
    private ImageView bannerCardImage;
    TextView destinationText;
    RelativeLayout inRideInfoLayout;
    LinearLayout sendInvitesLayout;
    private Button specialPickupConfirmButton;
    private TextView rideTypeInfoText;
    private ImageView backImageView;
    TextView secondaryAddressText;
    TextView inRidePromoNameText;
    LinearLayout paymentModeLayout;
    private Button specialPickupLocationButton;
    private TextView rideTypeRateInfoText;
    ImageView clearDestinationIcon;
    TextView inRideFareFactorText;
    DiscreteScrollView badgesScrollView;
    private Button bookButton;
    ProgressWheel progressWheel;
    RelativeLayout finalDropLocationClickLayout;
    LinearLayout badgesNormalLayout;
    private MySpinner specialPickupSpinner;
    private TextView etaText2;
    Button initialMyLocationBtn;
    TextView finalDropLocationClickText;
    RelativeLayout plusBadgeLayout;
    /**
     * Set to true when a special pickup spinner item is chosen. onCreate never sets it back to
     * false.
     */
    private boolean isDropSet;
    private TextView fareDetailTwo;
    Button changeLocalityBtn;
    ImageView finalDropLocationEditIcon;
    RatingBarMenuFeedback feedbackRatingBar;
    private TextView fareDetailThree;
    Button locationButton;
    ProgressWheel finalDropProgressWheel;
    TextView whatImproveText;
    private TextView chatDriverButton;
    private TextView dropLabel;
    Button confirmMyLocationBtn;
    Button customerInRideLocationButton;
    TextView otherErrorText;
    private RelativeLayout chatDriverLayout;
    private TextView fareLabel;
    LinearLayout searchLayout;
    LinearLayout inRideDriverInfoLayout;
    NonScrollGridView driverGrid;
    private TextView chatCountText;
    private TextView advanceBookingsText;
    RelativeLayout inAppCampaignRequest;
    ImageView inRideDriverImage;
    /**
     * Created first from the flat Data.autoData.getFeedbackReasons() list. Every rating change
     * replaces it with the reasons for that score. The submit handler always reads the selected
     * reasons from whichever instance is current, so it must be swapped before driverGrid is
     * rebound.
     */
    FeedbackReasonsAdapter feedbackReasonsAdapter;
    TextView textInAppCampaignRequest;
    TextView inRideDriverNameText;
    /**
     * Rebuilt on every plus-badge tap from the image badges of the feedback entry for the current
     * score. It is therefore never reused across scores.
     */
    BadgesAdapter badgesAdapter;
    private TextView snackUserNotVerifiedText;
    TextView titleText;
    TextView inRideDriverCarNumberText;
    EditText searchEditText;
    private TrackingLogHelper trackingLogHelper;
    TextView priceText;
    TextView inRideStateText;
    Button submitButton;
    TextView etaLabel;
    TextView driverRatingText;
    Button skipFeedbackButton;
    public RelativeLayout containerLayout;
    Button buttonCancelInAppCampaign;
    TextView termsAndConditionsText;
    TextView rsScrollText;
    public RelativeLayout scheduleRideContainer;
    private Button cancelButton;
    RecyclerView rideTypesRecyclerView;
    RelativeLayout driverRatingLayout;
    TextView changeLocalityText;
    private FrameLayout coordinatorLayout;
    private Button cancelButton4;
    RideTypesAdapter rideTypesAdapter;
    RelativeLayout offerLayout;
    private TextView sendInvitesText;
    /**
     * The offer layout click copies this coupon into the request options when the selected coupon
     * has no positive id. It lets the coupons dialog reopen with the last choice.
     */
    PromoCoupon selectedPromoCoupon;
    private Button actionButton2;
    TextView distanceTextView;
    RelativeLayout addedTipLayout;
    private TextView sendInvitesText2;
    Button applyButton;
    TextView stopsBesidesDropAssigningText;
    RelativeLayout notesLayout;
    private TextView thumbsDownText;
    private RelativeLayout rentalInRideLayout;
    TextView stopsBesidesDropInRideText;
    Button cancelRideButton2;
    private TextView thumbsUpText;
    public ASSL screenScaler;
    private RecyclerView bidsRecyclerView;
    private LinearLayout rentalEndRideLayout;
    TextView stopsBesidesDropOldText;
    Button addMoneyButton;
    private TextView cancellationText;
    private BidsPlacedAdapter bidsPlacedAdapter;
    private TextView endRideText;
    RelativeLayout attributionsLayout;
    Button callDriverButton2;
    private TextView paymentModeTextView;
    private RelativeLayout thumbsTypeLayout;
    private View jugnooAnimationView;
    Timer timer;
    ImageView googleAttrCrossImage;
    Button tipButton;
    private TextView offersConfirmText;
    private LinearLayout ratingFeedbackTypeLayout;
    private Button customerLocationButton;
    ImageView confirmDropLocationEditIcon;
    Button addTipEndRideButton;
    private TextView fareEstimateTextView;
    private TextView tipAmountText;
    TextView googleAttrText;
    ImageView moreOptionsIcon;
    private TextView poolInfoText;
    private TextView editTipText;
    RelativeLayout locationErrorLayout;
    RelativeLayout bottomLayout3;
    private TextView couponAppliedText;
    private TextView removeTipText;
    RelativeLayout searchContainerNewLayout;
    RelativeLayout locationErrorSearchBarLayout;
    RelativeLayout freeRidesNoticeLayout;
    private TextView rideEndWithImageText;
    public boolean stateFlag;
    RelativeLayout destSearchBarNewLayout;
    Timer secondaryTimer;
    RelativeLayout assigningLayout;
    LinearLayout paymentBarLayout;
    private RelativeLayout addressLayout;
    RelativeLayout initialSearchBarNewLayout;
    RelativeLayout assigningNormalLayout;
    TextView paymentOptionValueText;
    private RelativeLayout poolInfoBarLayout;
    CallbackManager facebookCallbackManager;
    TextView destinationTextSecondary;
    RelativeLayout assigningBiddingLayout;
    TextView rupeeText;
    private RelativeLayout rideEndWithImageLayout;
    TextView carNumberTextView;
    RelativeLayout bidTimerLayout;
    TextView freeRidesForLifeText;
    private View poolInfoBarAnimView;
    /**
     * Read from the schedule_ride_enabled preference, defaulting to false. onCreate mirrors it as
     * 1 or 0 into the selected service type's schedule flag.
     */
    public boolean flagBookingActive;
    ImageView dropCrossNewImage;
    private RateAppDialog rateAppDialog;
    TextView dropText;
    ImageView paymentOptionIcon;
    private View findDriverAnimationView;
    public SlidingBottomPanelV4 bottomPanel;
    /**
     * Defaults to true when show_tut_schedule_ride has never been written, so a fresh install
     * starts with the tutorial flag set.
     */
    public boolean showScheduleRideTutorial;
    ImageView dropAddNewImage;
    StringBuilder stringBuilder;
    TextView bidTimerText;
    ImageView thumbsUpGifImage;
    private AnimationDrawable loadingAnimation;
    ImageView dropAddNewConfirmImage;
    private ProgressWheel bidTimerProgressWheel;
    ImageView offerConfirmIcon;
    private ImageView thumbsDownImage;
    private RecyclerView vehiclesRecyclerView;
    LinearLayout confirmOption2Layout;
    TextView initialCancelRideText;
    ImageView notesIcon;
    private ImageView thumbsUpImage;
    LinearLayout amountLayout;
    TextView raiseBidValueText;
    /**
     * In-ride overflow menu anchored to moreOptionsIcon and inflated from menu_in_ride. Only the
     * cancel item is acted on, by forwarding to cancelRideButton2's click.
     */
    PopupMenu popupMenu;
    private ImageView endRideTypeImage;
    EditText searchEditText2;
    public DrawerLayout drawerLayout;
    Button raiseOfferFareButton;
    TextView vehicleNameText;
    private ImageView paymentModeConfirmIcon;
    /**
     * Holds the wall-clock time of the last thumbs-up submitted while online. Offline thumbs-up
     * taps leave it unchanged.
     */
    private long lastRatingTime;
    MenuBar menuBar;
    TextView raiseFareMinusText;
    ImageView vehicleImage;
    private ImageView rideEndImage;
    private ImageView homeFavoriteIcon;
    /**
     * The room database instance from DBObject. onCreate hands it to DBCoroutine, so coroutine
     * work started from this screen uses the same instance.
     */
    private SearchLocationDB searchLocationDb;
    TopBar topBar;

    /**
     * Runs in a fixed order: database and locale, then the layout, then the shared ride state,
     * then view lookups and listeners, then the delayed jobs. Listeners registered early may touch
     * views looked up later, such as carNumberTextView and destinationTextSecondary. That works
     * only because listeners run after onCreate has returned. If inflating the layout throws, the
     * method stops right after showing an alert, and no view lookup runs.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is fetched and registered with DBCoroutine before anything else. Coroutine
        // calls made by later listeners or delayed posts then find it already set.
        searchLocationDb = DBObject.INSTANCE.getSearchLocationDB();
        DBCoroutine.INSTANCE.setSearchLocationDB(searchLocationDb);
        // Applies the stored language. The saved code becomes the default Locale and is pushed
        // into the base context's resources, so every getString and getResources().getString call
        // later in onCreate returns text in that language. It must run before setContentView so
        // inflated text uses the same locale.
        String lan = LocaleHelper.getLanguage(HomeActivity.this);
        Locale myLocale = new Locale(lan);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Sends the screen view to the analytics helper. The trailing space is part of the screen
        // name string and is kept as is.
        GAUtils.trackScreenView("Rides Home ");

        // Records this class's fully qualified name as the current activity in the shared Data
        // holder.
        Data.currentActivity = HomeActivity.class.getName();

        // If inflation fails, the insert_sd_card alert is shown and its button finishes the
        // activity. The return stops onCreate there, because every findViewById below would
        // otherwise return null and the first dereference would crash.
        try {
            setContentView(R.layout.activity_home);
        } catch (Exception e) {
            e.printStackTrace();
            DialogPopup.alertPopupWithListener(HomeActivity.this, "", getResources().getString(R.string.insert_sd_card), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }
        // The working latitude and longitude start from the values saved at login.
        Data.latitude = Data.loginLatitude;
        Data.longitude = Data.loginLongitude;
        // True only when autoData exists and bidding is enabled. Near the end of onCreate it picks
        // which set of search bars is visible, and it stops the destination bar from swapping
        // above the pickup bar.
        bidMode = Data.autoData != null && Data.autoData.isBiddingEnabled();

        // Creates the Facebook SDK callback manager kept for this activity.
        facebookCallbackManager = CallbackManager.Factory.create();

        // Publishes this activity as the static interrupt handler before any view is wired.
        appInterruptHandler = HomeActivity.this;

        // Both flags are read as ints and default to 0 when the preference is missing.
        showAllDrivers = Prefs.with(HomeActivity.this).getInt("showAllDrivers", 0);
        showDriverInfo = Prefs.with(HomeActivity.this).getInt("showDriverInfo", 0);
        // The schedule flag is written onto the selected service type as 1 or 0. The null checks
        // skip this when autoData or the selected service type is not loaded yet.
        flagBookingActive = Prefs.with(HomeActivity.this).getBoolean("schedule_ride_enabled", false);
        if (Data.autoData != null && Data.autoData.getServiceTypeSelected() != null) {
            Data.autoData.getServiceTypeSelected().setScheduleAvailable(flagBookingActive ? 1 : 0);
        }

        showScheduleRideTutorial = Prefs.with(HomeActivity.this).getBoolean("show_tut_schedule_ride", true);

        // Puts the route, drop, map movement, camera and assigning flags into a known false state
        // before the map callback arrives. The first map and request callbacks then start clean.
        flagRouteSet = false;
        dropLocationSet = false;
        isMapMoving = false;
        isCameraAnimating = false;
        hasCenteredMap = false;
        isAssigning = false;
        isDestinationCleared = false;
        cameraAnimating = false;
        coordinatorLayout = (FrameLayout) findViewById(R.id.coordinatorLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, 8388611);
        screenScaler = new ASSL(HomeActivity.this, coordinatorLayout, 1134, 720, false);

        // The menu bar, sliding bottom panel and top bar helpers all take the drawer layout, so
        // they are built right after it is found. Later listeners call bottomPanel and topBar
        // freely, assuming these exist.
        menuBar = new MenuBar(this, drawerLayout);
        bottomPanel = new SlidingBottomPanelV4(this, drawerLayout);
        topBar = new TopBar(this, drawerLayout);
        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // The same map fragment is also kept as a TouchableMapFragment. getMapAsync delivers the
        // map to onMapReady only later, so googleMap can still be null while listeners are wired.
        // The location button checks for that.
        touchableMapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Cleared here so initialisation logic that runs after the map is ready starts as not yet
        // done.
        isInitialized = false;

        // Screen density is read once and kept for later size conversions.
        density = getResources().getDisplayMetrics().density;
        passengerMainLayout = (RelativeLayout) findViewById(R.id.passengerMainLayout);
        initialLayout = (RelativeLayout) findViewById(R.id.initialLayout);

        // initial layout
        addressLayout = (RelativeLayout) findViewById(R.id.changeLocalityLayout);
        // Found but not stored in a field.
        LinearLayout linearLayoutChangeLocality = (LinearLayout) findViewById(R.id.linearlayoutChangeLocalityInner);
        changeLocalityText = (TextView) findViewById(R.id.textViewChangeLocality);
        changeLocalityText.setTypeface(Fonts.light(HomeActivity.this));
        locationButton = (Button) findViewById(R.id.buttonChangeLocalityMyLocation);
        distanceTextView = (TextView) findViewById(R.id.tvStopsBesidesDropNewUi);
        stopsBesidesDropOldText = (TextView) findViewById(R.id.tvStopsBesidesDropOldUi);
        initialMyLocationBtn = (Button) findViewById(R.id.initialMyLocationBtn);
        confirmMyLocationBtn = (Button) findViewById(R.id.confirmMyLocationBtn);
        changeLocalityBtn = (Button) findViewById(R.id.changeLocalityBtn);
        changeLocalityBtn.setTypeface(Fonts.semiBold(this));
        // The my-location button starts visible, while the change-locality panel starts hidden.
        initialMyLocationBtn.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.GONE);
        myLocationButton = (ImageView) findViewById(R.id.imageViewRideNow);


        // The in-app campaign image starts hidden. Its click opens the campaign and collapses the
        // bottom panel.
        imageViewInAppCampaign = (ImageView) findViewById(R.id.imageViewInAppCampaign);
        imageViewInAppCampaign.setVisibility(View.GONE);

        searchLayout = (LinearLayout) findViewById(R.id.linearLayoutRequestMain);
        searchLayout.setVisibility(View.VISIBLE);

        // The in-app campaign request panel starts hidden. Its cancel button calls
        // cancelInAppCampaign.
        inAppCampaignRequest = (RelativeLayout) findViewById(R.id.relativeLayoutInAppCampaignRequest);
        inAppCampaignRequest.setVisibility(View.GONE);
        textInAppCampaignRequest = (TextView) findViewById(R.id.textViewInAppCampaignRequest);
        textInAppCampaignRequest.setTypeface(Fonts.light(HomeActivity.this));
        buttonCancelInAppCampaign = (Button) findViewById(R.id.buttonCancelInAppCampaignRequest);
        buttonCancelInAppCampaign.setTypeface(Fonts.semiBold(this));

        rideTypesRecyclerView = (RecyclerView) findViewById(R.id.rvRideTypes);
        rideTypesRecyclerView.setLayoutManager(new LinearLayoutManagerForResizableRecyclerView(this, 0, false));
        pickupLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSearchContainer);
        topBarLayout = (RelativeLayout) findViewById(R.id.relativeLayoutInitialSearchBar);
        destinationLayout = (RelativeLayout) findViewById(R.id.relativeLayoutDestSearchBar);
        pickupTextView = (TextView) findViewById(R.id.textViewInitialSearch);
        secondaryAddressText = (TextView) findViewById(R.id.tvPickupRentalOutstation);
        pickupTextView.setTypeface(Fonts.semiBold(this));
        destinationText = (TextView) findViewById(R.id.textViewDestSearch);
        secondaryAddressText = (TextView) findViewById(R.id.tvPickupRentalOutstation);
        destinationText.setTypeface(Fonts.semiBold(this));
        secondaryAddressText.setTypeface(Fonts.semiBold(this));
        homeFavoriteIcon = (ImageView) findViewById(R.id.ivLikePickup);
        dropHeartIcon = (ImageView) findViewById(R.id.ivLikeDrop);
        // The pickup heart's visibility comes from getDropLikeVisibility, while the drop heart
        // always starts hidden. Both hearts get an empty tag further down, and any non-empty tag
        // makes their click do nothing.
        homeFavoriteIcon.setVisibility(getDropLikeVisibility());
        dropHeartIcon.setVisibility(View.GONE);
        // The search progress wheel and the destination clear cross both start hidden.
        progressWheel = (ProgressWheel) findViewById(R.id.progressBarInitialSearch);
        progressWheel.setVisibility(View.GONE);
        clearDestinationIcon = (ImageView) findViewById(R.id.imageViewDropCross);
        clearDestinationIcon.setVisibility(View.GONE);

        freeRidesNoticeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutGreat);
        thumbsUpGifImage = (ImageView) findViewById(R.id.imageViewThumbsUpGif);

        // confirm destination layout
        confirmDropLocationEditIcon = (ImageView) findViewById(R.id.imageViewConfirmDropLocationEdit);

        // ride end with image

        rideEndWithImageLayout = (RelativeLayout) findViewById(R.id.relativeLayoutRideEndWithImage);

        // Views for the ride-end screen that shows an image. Its done and invite buttons both
        // reset the ride state with 5.
        rideEndWithImageText = (TextView) findViewById(R.id.textViewRideEndWithImage);
        rideEndWithImageText.setTypeface(Fonts.regular(this));
        rideEndDoneButton = (Button) findViewById(R.id.buttonEndRideSkip);
        rideEndDoneButton.setTypeface(Fonts.medium(this), Typeface.BOLD);
        rideEndInviteButton = (Button) findViewById(R.id.buttonEndRideInviteFriends);
        rideEndInviteButton.setTypeface(Fonts.medium(this), Typeface.BOLD);
        rideEndImage = (ImageView) findViewById(R.id.imageViewRideEndWithImage);

        // google attributions
        attributionsLayout = (RelativeLayout) findViewById(R.id.relativeLayoutGoogleAttr);
        // Google attribution banner. It starts hidden, and its cross only hides it again.
        googleAttrCrossImage = (ImageView) findViewById(R.id.imageViewGoogleAttrCross);
        googleAttrText = (TextView) findViewById(R.id.textViewGoogleAttrText);
        googleAttrText.setTypeface(Fonts.regular(this));
        attributionsLayout.setVisibility(View.GONE);

        //pool info
        poolSharingLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPoolSharing);
        fellowRiderText = (TextView) findViewById(R.id.textViewFellowRider);
        fellowRiderText.setTypeface(Fonts.regular(this));

        //Confirm Bottom Layout
        confirmBottomLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConfirmBottom);
        confirmRequestLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConfirmRequest);
        confirmRequestLayout.setVisibility(View.GONE);
        paymentBarLayout = (LinearLayout) findViewById(R.id.relativeLayoutTotalFare);
        rupeeText = (TextView) findViewById(R.id.textViewRupee);
        rupeeText.setTypeface(Fonts.regular(this));
        freeRidesForLifeText = (TextView) findViewById(R.id.tvFreeRidesForLife);
        freeRidesForLifeText.setTypeface(Fonts.regular(this));

        confirmRequestButton = (Button) findViewById(R.id.buttonConfirmRequest);
        confirmRequestButton.setTypeface(Fonts.medium(this), Typeface.BOLD);

        // Payment, offers and fare estimate entries in the confirm panel. Each gets a click
        // listener later in onCreate.
        paymentModeLayout = (LinearLayout) findViewById(R.id.linearLayoutPaymentModeConfirm);
        paymentModeConfirmIcon = (ImageView) findViewById(R.id.imageViewPaymentModeConfirm);
        paymentModeTextView = (TextView) findViewById(R.id.textViewPaymentModeValueConfirm);
        paymentModeTextView.setTypeface(Fonts.medium(this), Typeface.BOLD);

        offersConfirmText = (TextView) findViewById(R.id.textViewOffersConfirm);
        offersConfirmText.setTypeface(Fonts.medium(this), Typeface.BOLD);

        fareEstimateTextView = (TextView) findViewById(R.id.textVieGetFareEstimateConfirm);
        fareEstimateTextView.setTypeface(Fonts.medium(this), Typeface.BOLD);

        // The offer and notes icons start hidden. The notes icon becomes visible only when a
        // non-empty note is entered.
        offerConfirmIcon = (ImageView) findViewById(R.id.imageViewOfferConfirm);
        notesIcon = (ImageView) findViewById(R.id.imageViewNotes);
        offerConfirmIcon.setVisibility(View.GONE);
        notesIcon.setVisibility(View.GONE);

        offerLayout = (RelativeLayout) findViewById(R.id.linearLayoutOfferConfirm);
        notesLayout = (RelativeLayout) findViewById(R.id.rlNotes);

        // The pool info bar opens offers, deep links or the jeanie popup, depending on the
        // selected region's offer deep index.
        poolInfoBarLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPoolInfoBar);
        poolInfoBarAnimView = findViewById(R.id.viewPoolInfoBarAnim);
        poolInfoBarAnimView.setVisibility(View.VISIBLE);
        poolInfoText = (TextView) findViewById(R.id.textViewPoolInfo1);
        couponAppliedText = (TextView) findViewById(R.id.tv_coupon_applied);

        poolInfoText.setTypeface(Fonts.regular(this));
        couponAppliedText.setTypeface(Fonts.regular(this), Typeface.BOLD);

        // The offers entry and its divider are shown or hidden together, keyed on the OFFERS menu
        // tag. The divider therefore never stands alone next to a missing entry.
        if (Data.isMenuTagEnabled(MenuInfoTags.OFFERS)) {
            offerLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ivOfferConfirmDiv).setVisibility(View.VISIBLE);
        } else {
            offerLayout.setVisibility(View.GONE);
            findViewById(R.id.ivOfferConfirmDiv).setVisibility(View.GONE);
        }

        // The location error banner starts hidden. Tapping it retries the last search, and tapping
        // its search bar opens pickup search.
        locationErrorLayout = (RelativeLayout) findViewById(R.id.relativeLayoutLocationError);
        locationErrorSearchBarLayout = (RelativeLayout) findViewById(R.id.relativeLayoutLocationErrorSearchBar);
        ((TextView) findViewById(R.id.textViewLocationErrorSearch)).setTypeface(Fonts.regular(this));
        locationErrorLayout.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.textViewThanks)).setTypeface(Fonts.medium(this), Typeface.BOLD);

        // Assigning screen views. Normal and bidding variants share the parent assigningLayout,
        // with a bid timer and fare raise controls.
        assigningLayout = (RelativeLayout) findViewById(R.id.assigningLayout);
        assigningNormalLayout = (RelativeLayout) findViewById(R.id.rlAssigningNormal);
        assigningBiddingLayout = (RelativeLayout) findViewById(R.id.rlAssigningBidding);
        stopsBesidesDropAssigningText = (TextView) findViewById(R.id.tvStopsBesidesDropNewUiAssigning);
        bidTimerLayout = (RelativeLayout) findViewById(R.id.rlBidTimer);
        dropText = (TextView) findViewById(R.id.textViewFindingDriver);
        dropText.setTypeface(Fonts.regular(this), Typeface.BOLD);
        bidTimerProgressWheel = (ProgressWheel) findViewById(R.id.pwBidTimer);
        bidTimerText = (TextView) findViewById(R.id.tvBidTimer);
        bidTimerText.setTypeface(Fonts.regular(this));
        initialCancelRideText = (TextView) findViewById(R.id.tvInitialCancelRide);
        initialCancelRideText.setTypeface(Fonts.semiBold(this));
        // The raise button starts hidden. The minus and plus texts change Data.autoData's bid
        // value within limits computed per region.
        raiseOfferFareButton = (Button) findViewById(R.id.bRaiseOfferFare);
        raiseOfferFareButton.setTypeface(Fonts.regular(this));
        raiseOfferFareButton.setVisibility(View.GONE);
        raiseBidLayout = (LinearLayout) findViewById(R.id.llRaiseBidButton);
        raiseFareMinusText = (TextView) findViewById(R.id.tvRaiseFareMinus);
        raiseFareMinusText.setTypeface(Fonts.regular(this));
        raiseFarePlusText = (TextView) findViewById(R.id.tvRaiseFarePlus);
        raiseFarePlusText.setTypeface(Fonts.regular(this));
        raiseBidValueText = (TextView) findViewById(R.id.tvRaiseBidValue);
        raiseBidValueText.setTypeface(Fonts.regular(this));

        // Only an ImageView is treated as carrying an AnimationDrawable background. For any other
        // view type, loadingAnimation stays null.
        findDriverAnimationView = (View) findViewById(R.id.findDriverJugnooAnimation);
        if(findDriverAnimationView instanceof ImageView){
            loadingAnimation = (AnimationDrawable) findDriverAnimationView.getBackground();
        }
        // The incoming bids list is vertical and not fixed-size, because its item count changes as
        // bids arrive. The adapter gets this activity as its callback. The list starts hidden.
        bidsRecyclerView = (RecyclerView) findViewById(R.id.rvBidsIncoming);
        bidsRecyclerView.setHasFixedSize(false);
        bidsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bidsPlacedAdapter = new BidsPlacedAdapter(this, bidsRecyclerView, this);
        bidsRecyclerView.setAdapter(bidsPlacedAdapter);
        bidsRecyclerView.setVisibility(View.GONE);
        findingDriverLayout = (LinearLayout) findViewById(R.id.llFindingADriver);
        assigningDropParentLayout = (RelativeLayout) findViewById(R.id.relativeLayoutAssigningDropLocationParent);
        pickupAssigningText = (TextView) findViewById(R.id.tvPickupAssigning);
        pickupAssigningText.setTypeface(Fonts.regular(this));
        // Pickup and drop texts on the assigning screen start empty. Tapping the drop text resets
        // to the initial view with false.
        pickupAssigningText.setText("");
        dropAssigningText = (TextView) findViewById(R.id.tvDropAssigning);
        dropAssigningText.setTypeface(Fonts.regular(this));
        dropAssigningText.setText("");

        // requestfinal layout
        requestFinalLayout = (RelativeLayout) findViewById(R.id.requestFinalLayout);
        stopsBesidesDropInRideText = (TextView) findViewById(R.id.tvStopsBesidesDropNewUiInRide);
        inRideInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutInRideInfo);
        inRidePromoNameText = (TextView) findViewById(R.id.textViewInRidePromoName);
        inRidePromoNameText.setTypeface(Fonts.semiBold(this));

        surgeContainerLayout = (LinearLayout) findViewById(R.id.linearLayoutSurgeContainer);
        inRideFareFactorText = (TextView) findViewById(R.id.textViewInRideFareFactor);
        inRideFareFactorText.setTypeface(Fonts.regular(this));
        finalDropLocationClickLayout = (RelativeLayout) findViewById(R.id.relativeLayoutFinalDropLocationClick);
        finalDropLocationClickText = (TextView) findViewById(R.id.textViewFinalDropLocationClick);
        finalDropLocationClickText.setTypeface(Fonts.regular(this));
        // The final drop text starts empty, and its edit icon and progress wheel start hidden.
        finalDropLocationClickText.setText("");
        finalDropLocationEditIcon = (ImageView) findViewById(R.id.imageViewFinalDropLocationEdit);
        finalDropLocationEditIcon.setVisibility(View.GONE);
        finalDropProgressWheel = (ProgressWheel) findViewById(R.id.progressBarFinalDropLocation);
        finalDropProgressWheel.setVisibility(View.GONE);

        customerInRideLocationButton = (Button) findViewById(R.id.customerInRideMyLocationBtn);
        inRideDriverInfoLayout = (LinearLayout) findViewById(R.id.linearLayoutInRideDriverInfo);
        inRideDriverImage = (ImageView) findViewById(R.id.imageViewInRideDriver);
        inRideDriverNameText = (TextView) findViewById(R.id.textViewInRideDriverName);
        inRideDriverNameText.setTypeface(Fonts.semiBold(this));
        inRideDriverCarNumberText = (TextView) findViewById(R.id.textViewInRideDriverCarNumber);
        inRideDriverCarNumberText.setTypeface(Fonts.semiBold(this), Typeface.BOLD);
        inRideStateText = (TextView) findViewById(R.id.textViewInRideState);
        inRideStateText.setTypeface(Fonts.regular(this));
        // Rating text and terms text for the in-ride panel. Tapping the terms text opens the fare
        // estimate dialog for the selected region.
        driverRatingText = (TextView) findViewById(R.id.textViewDriverRating);
        termsAndConditionsText = (TextView) findViewById(R.id.tvTermsAndConditions);
        driverRatingText.setTypeface(Fonts.regular(this));
        termsAndConditionsText.setTypeface(Fonts.regular(this), Typeface.BOLD);

        driverRatingLayout = (RelativeLayout) findViewById(R.id.relativeLayoutDriverRating);
        cancellationText = (TextView) findViewById(R.id.textViewCancellation);
        cancellationText.setTypeface(Fonts.semiBold(this));
        // Fare title and value texts.
        titleText = (TextView) findViewById(R.id.textViewTotalFare);
        titleText.setTypeface(Fonts.medium(this), Typeface.BOLD);
        priceText = (TextView) findViewById(R.id.textViewTotalFareValue);
        priceText.setTypeface(Fonts.medium(this), Typeface.BOLD);
        etaLabel = (TextView) findViewById(R.id.textViewIncludes);
        etaLabel.setTypeface(Fonts.regular(this));
        cancelRideButton2 = (Button) findViewById(R.id.buttonCancelRide);
        cancelRideButton2.setTypeface(Fonts.semiBold(this));
        // The more-options icon opens popupMenu. The added-tip texts offer edit and remove.
        moreOptionsIcon = (ImageView) findViewById(R.id.ivMoreOptions);
        addedTipLayout = (RelativeLayout) findViewById(R.id.layout_added_tip);
        tipAmountText = (TextView) findViewById(R.id.tvTipAmount);
        tipAmountText.setTypeface(Fonts.semiBold(this));
        editTipText = (TextView) findViewById(R.id.tvEditTip);
        editTipText.setTypeface(Fonts.semiBold(this));
        removeTipText = (TextView) findViewById(R.id.tvRemoveTip);
        removeTipText.setTypeface(Fonts.semiBold(this));
        // One listener serves both tip texts. tvEditTip calls updateDriverRoute, the same call the
        // tip buttons make. Any other id removes the tip, but only when it is tvRemoveTip.
        View.OnClickListener tipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id != R.id.tvEditTip) {
                    if (id == R.id.tvRemoveTip) {
                        getDriverTipInteractor().removeTip();
                    }
                } else {
                    updateDriverRoute();
                }
            }
        };
        editTipText.setOnClickListener(tipClickListener);
        removeTipText.setOnClickListener(tipClickListener);

        addMoneyButton = (Button) findViewById(R.id.buttonAddMoneyToWallet);
        addMoneyButton.setTypeface(Fonts.semiBold(this));

        callDriverButton2 = (Button) findViewById(R.id.buttonCallDriver);
        callDriverButton2.setTypeface(Fonts.semiBold(this));

        // The in-ride tip button and the end-ride add-tip button both call updateDriverRoute when
        // tapped.
        tipButton = (Button) findViewById(R.id.buttonTipDriver);
        addTipEndRideButton = (Button) findViewById(R.id.buttonAddTipEndRide);

        tipButton.setTypeface(Fonts.semiBold(this));
        addTipEndRideButton.setTypeface(Fonts.semiBold(this));

        // The container layouts are public, so other classes can add fragments or popups into
        // them. openCampaignPopup receives containerLayout below.
        bottomLayout3 = (RelativeLayout) findViewById(R.id.relativeLayoutFinalDropLocationParent);
        containerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutContainer);
        scheduleRideContainer = (RelativeLayout) findViewById(R.id.scheduleRideContainer);

        paymentOptionValueText = (TextView) findViewById(R.id.textViewIRPaymentOptionValue);
        paymentOptionValueText.setTypeface(Fonts.regular(this));
        paymentOptionIcon = (ImageView) findViewById(R.id.imageViewIRPaymentOption);

        // The send-invite texts are filled from autoData further down, and tapping the layout
        // opens the in-ride invite deep link.
        sendInvitesLayout = (LinearLayout) findViewById(R.id.linearLayoutSendInvites);
        sendInvitesText = (TextView) findViewById(R.id.textViewSendInvites);
        sendInvitesText.setTypeface(Fonts.semiBold(this), Typeface.BOLD);
        sendInvitesText2 = (TextView) findViewById(R.id.textViewSendInvites2);
        sendInvitesText2.setTypeface(Fonts.semiBold(this));

        // Views for the map centre pin and its ETA text, kept in fields for later map updates. The
        // pin view itself is only found, not stored.
        searchLayout2 = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
        centreLocationLayout = (RelativeLayout) findViewById(R.id.centreLocationRl);
        RelativeLayout pinEtaRl = (RelativeLayout) findViewById(R.id.relativeLayoutPinEtaRotate);
        ImageView centerPinView = (ImageView) findViewById(R.id.centreLocationPin);
        centerPinMarginImage = (ImageView) findViewById(R.id.imageViewCenterPinMargin);
        centrePinEtaText = (TextView) findViewById(R.id.textViewCentrePinETA);
        centrePinEtaText.setTypeface(Fonts.regular(this));
        ((TextView)findViewById(R.id.textViewCentrePinETAMin)).setTypeface(Fonts.regular(this));

        // Ride summary and review views. Rating, comments, invoice link and thumbs controls all
        // live inside endRideReviewLayout.
        endRideReviewLayout = (RelativeLayout) findViewById(R.id.endRideReviewRl);
        rideSummaryScroll = (ScrollView) findViewById(R.id.scrollViewRideSummary);
        rideSummaryContainer = (LinearLayout) findViewById(R.id.linearLayoutRideSummaryContainer);
        rideSummaryLayout = (LinearLayout) findViewById(R.id.linearLayoutRideSummary);
        rideSummaryTotalFareValueText = (TextView) findViewById(R.id.textViewRSTotalFareValue);
        rideSummaryTotalFareValueText.setTypeface(Fonts.medium(this), Typeface.BOLD);
        ((TextView) findViewById(R.id.textViewRSTotalFare)).setTypeface(Fonts.regular(this));
        cashPaidValueText = (TextView) findViewById(R.id.textViewRSCashPaidValue);
        addComplimentText = (TextView) findViewById(R.id.tvAddCompliment);
        cashPaidValueText.setTypeface(Fonts.medium(this), Typeface.BOLD);
        ((TextView) findViewById(R.id.textViewRSCashPaid)).setTypeface(Fonts.regular(this));
        viewInvoiceLayout = (LinearLayout) findViewById(R.id.linearLayoutRSViewInvoice);
        ((TextView) findViewById(R.id.textViewRSInvoice)).setTypeface(Fonts.medium(this), Typeface.BOLD);
        ((TextView) findViewById(R.id.textViewRSRateYourRide)).setTypeface(Fonts.medium(this), Typeface.BOLD);

        endRideTypeImage = (ImageView) findViewById(R.id.ivEndRideType);
        thumbsDownImage = (ImageView) findViewById(R.id.imageViewThumbsDown);
        thumbsUpImage = (ImageView) findViewById(R.id.imageViewThumbsUp);
        thumbsDownText = (TextView) findViewById(R.id.textViewThumbsDown);
        thumbsDownText.setTypeface(Fonts.medium(this), Typeface.BOLD);
        thumbsUpText = (TextView) findViewById(R.id.textViewThumbsUp);
        thumbsUpText.setTypeface(Fonts.medium(this), Typeface.BOLD);

        // Online payment entry on the ride end screen. Its click picks between direct payment and
        // the online payment fragment.
        payOnlineLayout = (LinearLayout) findViewById(R.id.llPayOnline);
        payCardView = (CardView) findViewById(R.id.cvPayOnline);
        payOnlineText = (TextView) findViewById(R.id.tvPayOnline);
        payOnlineText.setTypeface(payOnlineText.getTypeface(), Typeface.BOLD);
        payOnlineInText = (TextView) findViewById(R.id.tvPayOnlineIn);

        // End-ride tip views. Three preset chips, a skip text, a free-entry field and a pay button
        // all feed tipAmount.
        feedbackMainLayout = (LinearLayout) findViewById(R.id.llFeedbackMain);
        addTipLayout = (LinearLayout) findViewById(R.id.llAddTip);
        ((TextView) findViewById(R.id.tvTipDriver)).setTypeface(((TextView) findViewById(R.id.tvTipDriver)).getTypeface(), Typeface.BOLD);
        tipFirstText = (TextView) findViewById(R.id.tvTipFirst);
        tipTwoText = (TextView) findViewById(R.id.tvTipSecond);
        tipThirdText = (TextView) findViewById(R.id.tvTipThird);
        driverNameTextView = (TextView) findViewById(R.id.driverName);
        skipTipText = (TextView) findViewById(R.id.tvSkipTip);
        tipOtherValueEditText = (PrefixedEditText) findViewById(R.id.etTipOtherValue);
        payTipButton = (Button) findViewById(R.id.bPayTip);
        // Focus is dropped from the free tip field so the keyboard does not open by itself on this
        // screen.
        tipOtherValueEditText.clearFocus();
        payViaUpiLayout = (LinearLayout) findViewById(R.id.llPayViaUpi);

        vehicleNameText = (TextView) findViewById(R.id.textViewVehicleName);
        vehicleNameText.setTypeface(Fonts.semiBold(this));
        vehicleImage = (ImageView) findViewById(R.id.imageViewVehicle);

        // Each preset chip carries its amount in a Double tag. Tapping one copies that amount into
        // tipAmount and calls selectRideTimeTab(true); typed amounts call it with false. For
        // example, a chip tagged 20.0 sets tipAmount to 20.0.
        tipFirstText.setOnClickListener(view -> {
            tipAmount = (Double) view.getTag();
            selectRideTimeTab(true);
        });

        tipTwoText.setOnClickListener(view -> {
            tipAmount = (Double) view.getTag();
            selectRideTimeTab(true);
        });

        tipThirdText.setOnClickListener(view -> {
            tipAmount = (Double) view.getTag();
            selectRideTimeTab(true);
        });

        // Skipping sets skip tip to 1.0 on the end ride data, then redraws the views for the
        // current screenMode.
        skipTipText.setOnClickListener(view -> {
            Data.autoData.getEndRideData().setSkipTip(1.0);
            updateRideStateViews(screenMode);
        });

        // Needs end ride data and a tipAmount above 0, otherwise a toast asks for an amount. If
        // the ride's payment option is STRIPE_CARDS, a payment option dialog opens titled
        // pay_for_tip_using. Any other option pays at once through payTip with -1 as the second
        // argument. For example, tipAmount 30 on a non-card ride calls payTip(30.0, -1).
        payTipButton.setOnClickListener(view -> {
            if (Data.autoData != null && Data.autoData.getEndRideData() != null) {
                if (tipAmount > 0) {
                    if (Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
                        getPaymentOptionDialog().showDialog(Data.autoData.getEndRideData().getPaymentOption(), getString(R.string.pay_for_tip_using));
                    } else {
                        getDriverTipInteractor().payTip(tipAmount, -1);
                    }

                } else {
                    Utils.showToast(this, getString(R.string.please_select_some_amount));
                }
            }
        });
        // Parses the whole field into tipAmount after each change, then calls
        // selectRideTimeTab(false). Empty or non-numeric text throws NumberFormatException, which
        // is ignored, so tipAmount keeps its last value. Typing 2 then 5 sets 2.0 then 25.0, and
        // clearing the field leaves 25.0.
        addressTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    tipAmount = Double.parseDouble(s.toString());
                    selectRideTimeTab(false);
                } catch (Exception ignored) {

                }
            }
        };
        tipOtherValueEditText.addTextChangedListener(addressTextWatcher);

        // The chat button is handled by this activity's own onClick. The count text shows pending
        // chat messages.
        chatDriverLayout = (RelativeLayout) findViewById(R.id.rlChatDriver);
        chatDriverButton = (TextView) findViewById(R.id.bChatDriver);
        chatDriverButton.setOnClickListener(this);
        chatCountText = (TextView) findViewById(R.id.tvChatCount);
        chatCountText.setTypeface(Fonts.regular(this));

        // Badge carousel, two-badge row and plus badge for the rating screen. The rating bar
        // starts at score 0.
        feedbackRatingBar = (RatingBarMenuFeedback) findViewById(R.id.ratingBarRSFeedback);
        badgesScrollView = findViewById(R.id.badges);
        badgesNormalLayout = findViewById(R.id.badgesNormal);
        plusBadgeLayout = findViewById(R.id.plus_badge);
        feedbackRatingBar.setScore(0f, false);

        // The improvement heading and error text start empty or hidden. The rating listener
        // reveals them for low scores.
        whatImproveText = (TextView) findViewById(R.id.textViewRSWhatImprove);
        whatImproveText.setTypeface(Fonts.light(this));
        otherErrorText = (TextView) findViewById(R.id.textViewRSOtherError);
        otherErrorText.setTypeface(Fonts.light(this));
        driverGrid = (NonScrollGridView) findViewById(R.id.gridViewRSFeedbackReasons);



        // special pickup view
        specialPickupLayout = (RelativeLayout) findViewById(R.id.rlSpecialPickup);
        // Special pickup panel views. The selected-pickup row, text and arrow are found but not
        // stored.
        specialPickupLocationButton = (Button) findViewById(R.id.specialPickupLocationBtn);
        specialPickupSpinner = (MySpinner) findViewById(R.id.simpleSpinner);
        specialPickupTitleText = (TextView) findViewById(R.id.tvSpecialPicupTitle);
        specialPickupTitleText.setTypeface(Fonts.regular(this));
        specialPickupDescText = (TextView) findViewById(R.id.tvSpecialPicupDesc);
        specialPickupDescText.setTypeface(Fonts.semiBold(this));
        RelativeLayout specialPickupSelectedRl = (RelativeLayout) findViewById(R.id.rlSelectedPickup);
        TextView specialPickupSelectedText = (TextView) findViewById(R.id.tvSelectedPickup);
        ImageView specialPickupArrowIv = (ImageView) findViewById(R.id.ivSpecialPickupArrow);
        specialPickupConfirmButton = (Button) findViewById(R.id.bSpecialPicupConfirmRequest);
        specialPickupConfirmButton.setTypeface(Fonts.medium(this), Typeface.BOLD);

        // The adapter is built over hoverInfoList. The selection handler reads Data.autoData's
        // nearby pickup hover info at the same position, so both lists must hold the same points
        // in the same order.
        specialPickupAdapter = new SpecialPickupItemsAdapter(this, hoverInfoList);
        try {
            // The dropdown width 550 and offset 1 are multiplied by ASSL.getScale(). They are set
            // only above SDK level 16. Any exception is printed and the spinner keeps its default
            // dropdown.
            if (Build.VERSION.SDK_INT > 16) {
                specialPickupSpinner.setDropDownWidth((int) (550 * ASSL.getScale()));
                specialPickupSpinner.setDropDownVerticalOffset((int) (1 * ASSL.getScale()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            specialPickupSpinner.setAdapter(specialPickupAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty click listener makes the panel clickable. Taps on it are consumed instead of
        // reaching the map beneath.
        specialPickupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Fires even when the same item is picked again, so re-selecting re-centres the map. The
        // chosen point's latitude and longitude strings are parsed and written into the pickup
        // search result and the find-driver API. The map then animates to zoom 16 over
        // getRefreshIntervalForMode, and the customer marker is refreshed.
        specialPickupSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                final LatLng latLng = new LatLng(
                        Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(position).getLatitude()),
                        Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(position).getLongitude()));
                Data.autoData.getPickupSearchResult().setLatitude(latLng.latitude);
                Data.autoData.getPickupSearchResult().setLongitude(latLng.longitude);
                Log.e("pickuplogging", "special pickup spin itemsel" + Data.autoData.getPickupLatLng());
                getFindDriverApi().setPickupLatLng(latLng);
                isDropSet = true;

                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16), getRefreshIntervalForMode(), null);
                updateCustomerLocationMarker();
                // The label ends with a comma and space so it joins the address. Label Gate 2 and
                // address Main Road give Gate 2, Main Road in all three pickup texts.
                pickupLabel = Data.autoData.getNearbyPickupRegions().getHoverInfo().get(position).getText() + ", ";
                String pickupFullAddress = pickupLabel + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng());
                pickupTextView.setText(pickupFullAddress);
                carNumberTextView.setText(pickupFullAddress);
                secondaryAddressText.setText(pickupFullAddress);
                GAUtils.event("Rides ", "Home ", "Special Pickup Choosed ");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Confirming a special pickup replays the my-location button's click. The same
        // empty-address check, driver search and tap debounce therefore apply.
        specialPickupConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myLocationButton.performClick();
            }
        });

        // This first adapter uses the flat reasons list. If autoData is not loaded, the exception
        // is printed and driverGrid stays without an adapter until a rating change sets one. When
        // reasons hide the comment box, its text is cleared and the keyboard closed. Unticking a
        // reason clears a star_required error.
        try {
            feedbackReasonsAdapter = new FeedbackReasonsAdapter(HomeActivity.this, Data.autoData.getFeedbackReasons(), new FeedbackReasonsAdapter.FeedbackReasonsListEventHandler() {
                @Override
                public void setCommentVisibility(int visibility) {
                    if (visibility == View.GONE) {
                        searchEditText.setText("");
                        Utils.hideSoftKeyboard(HomeActivity.this);
                    }
                    findViewById(R.id.cvAdditionalComments).setVisibility(visibility);
                }

                @Override
                public void onItemToggled( boolean isChecked, String itemName) {
                    if(!isChecked) {
                        if(otherErrorText.getText().toString().equalsIgnoreCase(getString(R.string.star_required))){
                            otherErrorText.setText("");
                        }
                    }
                }
            });
            driverGrid.setAdapter(feedbackReasonsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchEditText = (EditText) findViewById(R.id.editTextRSFeedback);
        searchEditText.setTypeface(Fonts.light(this));
        submitButton = (Button) findViewById(R.id.buttonRSSubmitFeedback);
        submitButton.setTypeface(Fonts.semiBold(this));
        skipFeedbackButton = (Button) findViewById(R.id.buttonRSSkipFeedback);
        skipFeedbackButton.setTypeface(Fonts.semiBold(this));
        rsScrollText = (TextView) findViewById(R.id.textViewRSScroll);

        // The heading and reasons grid start hidden, and the error text starts empty. Only the
        // rating listener reveals them.
        whatImproveText.setVisibility(View.GONE);
        driverGrid.setVisibility(View.GONE);
        otherErrorText.setText("");

        fareEstimateButton = (TextView) findViewById(R.id.tvShowFareEstimate);
        fareEstimateButton.setTypeface(Fonts.semiBold(this));

        // Opens the sliding panel only from the collapsed state. With exactly one region it also
        // moves the view pager to page 1. Any other panel state is left alone.
        fareEstimateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        if(Data.autoData!=null && Data.autoData.getRegions().size() == 1){
                            getSlidingPanel().getViewPager().setCurrentItem(1);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The invite texts come from autoData. The fare estimate entry and its divider show only
        // when getFareEstimateEnabled equals 1 as a string, compared ignoring case. A null value
        // throws, is caught, and leaves both views at their layout visibility.
        try {
            if (Data.autoData != null) {
                sendInvitesText.setText(Data.autoData.getSendInvitesText());
                sendInvitesText2.setText(Data.autoData.getSendInvitesSubText());
                if (Data.autoData.getFareEstimateEnabled().equalsIgnoreCase("1")) {
                    fareEstimateTextView.setVisibility(View.VISIBLE);
                    findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);
                } else {
                    fareEstimateTextView.setVisibility(View.GONE);
                    findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The vehicle list for the confirm screen scrolls horizontally, animates item changes and
        // is not fixed-size.
        vehiclesRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewVehiclesConfirmRide);
        vehiclesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        vehiclesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        vehiclesRecyclerView.setHasFixedSize(false);

        // The three pokemon toggles start hidden. One shared listener below flips the user
        // preference for all of them.
        pokemonOnOffInitial = (ImageView) findViewById(R.id.imageViewPokemonOnOffInitial);
        pokemonOnOffInitial.setVisibility(View.GONE);
        pokemonOnOffConfirm = (ImageView) findViewById(R.id.imageViewPokemonOnOffConfirm);
        pokemonOnOffConfirm.setVisibility(View.GONE);
        pokemonOnOffEngaged = (ImageView) findViewById(R.id.imageViewPokemonOnOffEngaged);
        pokemonOnOffEngaged.setVisibility(View.GONE);

        fabViewInitial = findViewById(R.id.fabViewIntial);
        fabViewFinal = findViewById(R.id.fabViewFinal);

        RelativeLayout RLBottomParent = (RelativeLayout) findViewById(R.id.relativeLayoutSlidingBottomParent);
        viewSlidingExtra = findViewById(R.id.viewSlidingExtra);
        // The ride type confirm panel starts with its image hidden. Its texts describe the
        // selected service type.
        bottomLayout = (ConstraintLayout) findViewById(R.id.constraintLayoutRideTypeConfirm);
        rideTypeImage = (ImageView) findViewById(R.id.ivRideTypeImage);
        rideTypeImage.setVisibility(View.GONE);
        rideTypeInfoText = (TextView) findViewById(R.id.tvRideTypeInfo);
        rideTypeInfoText.setTypeface(Fonts.semiBold(this));
        rideTypeRateInfoText = (TextView) findViewById(R.id.tvRideTypeRateInfo);
        rideTypeRateInfoText.setTypeface(Fonts.regular(this), Typeface.BOLD);

        etaText2 = (TextView) findViewById(R.id.tvHourlyPackage);
        etaText2.setTypeface(Fonts.regular(this));
        fareDetailTwo = (TextView) findViewById(R.id.tvMultipleStops);
        fareDetailTwo.setTypeface(Fonts.regular(this));
        fareDetailThree = (TextView) findViewById(R.id.tvSafe);
        fareDetailThree.setTypeface(Fonts.regular(this));
        advanceBookingsText = (TextView) findViewById(R.id.tvAdvanceBookings);
        advanceBookingsText.setTypeface(Fonts.regular(this));
        fareLabel = (TextView) findViewById(R.id.tvRoundTrips);
        fareLabel.setTypeface(Fonts.regular(this));
        dropLabel = (TextView) findViewById(R.id.tvOneWayTrip);
        dropLabel.setTypeface(Fonts.regular(this));

        bookButton = (Button) findViewById(R.id.buttonConfirmRideType);
        bookButton.setTypeface(Fonts.regular(this));
        // Book re-selects the currently selected service type through the top bar, passing false
        // as the second argument.
        bookButton.setOnClickListener(view -> {
            topBar.selectServiceType(Data.autoData.getServiceTypeSelected(), false);
        });
        // Opening the drawer hides the keyboard from the three pickup text views. Slide, close and
        // state events are ignored.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Utils.hideKeyboardFromView(HomeActivity.this, pickupTextView);
                Utils.hideKeyboardFromView(HomeActivity.this, carNumberTextView);
                Utils.hideKeyboardFromView(HomeActivity.this, secondaryAddressText);

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Acts on the selected region's offer deep index. The jeanie index with a loaded
        // controller shows the jeanie popup. Index -1, the coupons-dialog index, or a chosen
        // coupon with a positive id opens offers: on the panel when there is one region, or as the
        // coupons dialog for NORMAL rides. Any other index on a NORMAL ride goes through
        // Data.deepLinkIndex to pendingDeepLink at the map centre. All other cases do nothing.
        poolInfoBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (bottomPanel.getRequestRideOptions().getRegionSelected().getOfferDeepIndex() == AppLinkIndex.OPEN_JEANIE.getOrdinal() && jeanieController != null) {
                        jeanieController.jeaniePopup.show(true);
                    } else if ((bottomPanel.getRequestRideOptions().getRegionSelected().getOfferDeepIndex() == -1 || bottomPanel.getRequestRideOptions().getRegionSelected().getOfferDeepIndex() == AppLinkIndex.OPEN_COUPONS_DIALOG.getOrdinal()) || getSlidingPanel().getRequestRideOptions().getSelectedCoupon().getId() > 0) {

                        if (Data.autoData.getRegions().size() == 1) {
                            bottomPanel.openOffers(findViewById(R.id.linearLayoutOffers));
                        } else if (bottomPanel.getRequestRideOptions().getRegionSelected().getRideType() == RideTypeValue.NORMAL.getOrdinal()) {
                            bottomPanel.getRequestRideOptions().getPromoCouponsDialog().show(Data.userData.getPromoCoupons(ProductType.AUTO,HomeActivity.this,false));
                        }
                        GAUtils.event("Rides ", "Home ", "Offers Bar Clicked ");

                    } else if (bottomPanel.getRequestRideOptions().getRegionSelected().getRideType() == RideTypeValue.NORMAL.getOrdinal()) {
                        Data.deepLinkIndex = bottomPanel.getRequestRideOptions().getRegionSelected().getOfferDeepIndex();
                        pendingDeepLink.openDeepLink(HomeActivity.this, getMapCenterLatLng());
                        GAUtils.event("Rides ", "Home ", "Offers Bar Clicked ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fareEstimateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFareEstimate();
            }
        });

        // If no coupon with a positive id is selected, the last selectedPromoCoupon is restored
        // first. The coupons dialog then opens with the user's AUTO coupons. Exceptions are
        // printed and the dialog is not shown.
        offerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (bottomPanel.getRequestRideOptions().getSelectedCoupon().getId() <= 0) {
                        bottomPanel.getRequestRideOptions().setSelectedCoupon(selectedPromoCoupon);
                    }
                    bottomPanel.getRequestRideOptions().getPromoCouponsDialog().show(Data.userData.getPromoCoupons(ProductType.AUTO, HomeActivity.this,false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The notes dialog starts from lastCouponCode and writes the entered text back into it.
        // The notes icon shows only for non-null, non-empty text.
        notesLayout.setOnClickListener(view -> {
            try {
                new NotesDialog(HomeActivity.this, lastCouponCode, s -> {
                    lastCouponCode = s;
                    if (s != null && !s.isEmpty()) {
                        notesIcon.setVisibility(View.VISIBLE);
                    } else
                        notesIcon.setVisibility(View.GONE);
                }).show(ProductType.AUTO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Opens the request options' payment selector, passing -1 and null.
        paymentModeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPanel.getRequestRideOptions().getPaymentOptionSelector().show(-1, null);
            }
        });
        // An empty listener makes the driver info area consume taps.
        inRideDriverInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The rental end, lock and unlock buttons are handled in this activity's own onClick.
        cancelButton = (Button) findViewById(R.id.buttonEndRide);
        cancelButton4 = (Button) findViewById(R.id.buttonLockRide);
        actionButton2 = (Button) findViewById(R.id.buttonUnlockRide);
        cancelButton.setOnClickListener(this);
        actionButton2.setOnClickListener(this);
        cancelButton4.setOnClickListener(this);
        rentalInRideLayout = findViewById(R.id.layout_rental_in_ride);
        rentalEndRideLayout = findViewById(R.id.layout_rental_end_ride);
        endRideText = findViewById(R.id.textViewEndRide);
        customerLocationButton = findViewById(R.id.customerLocation);
        jugnooAnimationView = findViewById(R.id.jugnoo_animation);
        applyButton = findViewById(R.id.damage_button);
        // Opens the damage report screen with no extras.
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(HomeActivity.this, DamageReportActivity.class);
                startActivity(i);
            }
        });

        // Cleared again right before the location button's listener, which is the code that sets
        // and clears this flag.
        cameraAnimating = false;

        // When customer_pickup_address_empty_check_enabled is 1, a missing pickup point or an
        // empty pickup address stops here with a toast. Otherwise, once the map exists and no
        // debounce is pending, it hides the top bar hint. It then starts a driver search if
        // getFindDriverApi asks for one for this pickup, or else only refreshes the ride screen.
        // Finally it closes the fab menu.
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Prefs.with(HomeActivity.this).getInt("customer_pickup_address_empty_check_enabled", 0) == 1
                            && (Data.autoData.getPickupLatLng() == null || TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng())))) {
                        Utils.showToast(HomeActivity.this, getString(R.string.please_confirm_you_have_selected_pickup_address));
                        return;
                    }
                    topBar.hintView.setVisibility(View.GONE);
                    if (googleMap != null && !cameraAnimating) {
                        if (getFindDriverApi().shouldFindDrivers(Data.autoData.getPickupLatLng())) {
                            requestDriverSearch(true, false, false, null);
                        } else {
                            updateRideScreen();
                        }

                        getFabView().closeMenu();

                        // debounce repeated taps for a short while
                        cameraAnimating = true;
                        // The flag is cleared 300 ms later on the handler. Taps within that window
                        // fail the cameraAnimating check above and are dropped.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cameraAnimating = false;
                            }
                        }, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Hides the keyboard, then applies the same empty-pickup check as the location button. The
        // request continues only if the region's destination is optional, or mandatory with a drop
        // point set. Otherwise a destination_required toast is shown.
        confirmRequestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.hideSoftKeyboard(HomeActivity.this);
                    if (Prefs.with(HomeActivity.this).getInt("customer_pickup_address_empty_check_enabled", 0) == 1
                            && (Data.autoData.getPickupLatLng() == null || TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng())))) {
                        Utils.showToast(HomeActivity.this, getString(R.string.please_confirm_you_have_selected_pickup_address));
                        return;
                    }

                    Region region = bottomPanel.getRequestRideOptions().getRegionSelected();
                    if ((region.getDestinationMandatory() == 1 && (Data.autoData.getDropLatLng() != null)) || (region.getDestinationMandatory() == 0)) {
                        // With the region fare check on, a reverse-bid or fare-mandatory region
                        // needs a total fare above 0. If it has none, a missing drop shows
                        // destination_required, while an existing drop triggers updateFareEstimate
                        // and a fares_updated toast. Either way the tap ends, and the user must
                        // tap again once fares arrive.
                        if (Prefs.with(HomeActivity.this).getInt("customer_region_fare_check_enabled", 0) == 1) {
                            if (region.getReverseBid() == 1 || region.getFareMandatory() == 1) {
                                if ((region.getRegionFare() == null) || (region.getRegionFare().getTotalFare() <= 0)) {
                                    if (Data.autoData.getDropLatLng() == null) {
                                        Utils.showToast(HomeActivity.this, getString(R.string.destination_required));
                                    } else {
                                        updateFareEstimate();
                                        Utils.showToast(HomeActivity.this, getString(R.string.fares_updated));
                                    }
                                    return;
                                }
                            }
                        }
                        // If the pickup bar is hidden, the first tap only reveals it, marks the
                        // drop selected and moves to request step 1. Once the bar is visible, the
                        // confirmation popup appears when its preference is 1 and the region is
                        // neither reverse bid nor bike rental. In every other case
                        // validateAndRequestRide runs directly.
                        if (initialSearchBarNewLayout.getVisibility() == View.GONE) {
                            initialSearchBarNewLayout.setVisibility(View.VISIBLE);
                            dropSelected = true;
                            updateRequestStep(1);
                            updateRideButtonsVisibility();
                        } else {
                            if (Prefs.with(HomeActivity.this).getInt("customer_request_ride_popup", 0) == 1
                                    && region.getReverseBid() != 1
                                    && region.getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                                showRideConfirmationDialog();
                            } else {
                                validateAndRequestRide();
                            }
                        }
                    } else {
                        Utils.showToast(HomeActivity.this, getString(R.string.destination_required));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // An empty listener makes the image overlay consume taps.
        rideEndWithImageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Hides the image screen and resets the ride state with 5. The invite button resets with
        // the same value after opening invite friends.
        rideEndDoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rideEndWithImageLayout.setVisibility(View.GONE);
                resetRideState(5);
            }
        });

        rideEndInviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openInviteFriends(false);
                resetRideState(5);
            }
        });

        // Shows the fare estimate dialog for the currently selected region.
        termsAndConditionsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VehicleFareEstimateDialog dialog = new VehicleFareEstimateDialog();
                dialog.show(HomeActivity.this, bottomPanel.getRequestRideOptions().getRegionSelected());
            }
        });

        imageViewInAppCampaign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openInAppCampaign();
                bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        buttonCancelInAppCampaign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelInAppCampaign();
            }
        });

        inAppCampaignRequest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Tags start empty. A non-empty tag makes the heart a no-op. The pickup search result must
        // already have an address, otherwise please_wait is shown. The result goes to
        // AddPlaceActivity as JSON with direct_confirm, using its own place request code both as
        // an extra and as the request code. likedLocationType 1 records that the pickup heart
        // started it.
        homeFavoriteIcon.setTag("");
        homeFavoriteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(homeFavoriteIcon.getTag().toString())) return;
                SearchResult searchResult = Data.autoData.getPickupSearchResult();
                if (TextUtils.isEmpty(searchResult.getAddress())) {
                    Utils.showToast(HomeActivity.this, getString(R.string.please_wait));
                    return;
                }
                Intent addPlaceIntent = new Intent(HomeActivity.this, AddPlaceActivity.class);
                addPlaceIntent.putExtra("request_code", searchResult.getPlaceRequestCode());
                addPlaceIntent.putExtra("address", new Gson().toJson(searchResult, SearchResult.class));
                addPlaceIntent.putExtra("direct_confirm", true);
                startActivityForResult(addPlaceIntent, searchResult.getPlaceRequestCode());
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                likedLocationType = 1;
            }
        });

        // The short name is empty when the destination text equals the full drop address, and is
        // the shown text otherwise. Text Home with address 12 Park St gives the short name Home,
        // while identical text gives an empty one. likedLocationType 2 marks the drop heart.
        dropHeartIcon.setTag("");
        dropHeartIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(dropHeartIcon.getTag().toString())) return;
                String dropAddress = Data.autoData.getDropAddress();
                String shortAddress;
                if (dropAddress.equalsIgnoreCase(destinationText.getText().toString())) shortAddress = "";
                else shortAddress = destinationText.getText().toString();
                SearchResult searchResult = new SearchResult(shortAddress, dropAddress, "", Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude);
                if (TextUtils.isEmpty(searchResult.getAddress())) {
                    Utils.showToast(HomeActivity.this, getString(R.string.please_wait));
                    return;
                }
                Intent addPlaceIntent = new Intent(HomeActivity.this, AddPlaceActivity.class);
                addPlaceIntent.putExtra("request_code", searchResult.getPlaceRequestCode());
                addPlaceIntent.putExtra("address", new Gson().toJson(searchResult, SearchResult.class));
                addPlaceIntent.putExtra("direct_confirm", true);
                startActivityForResult(addPlaceIntent, searchResult.getPlaceRequestCode());
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                likedLocationType = 2;
            }
        });

        // When the destination bar is the parent's second child and no drop is set, the bars swap:
        // pickup slides out and destination moves up. The destination hint becomes
        // destination_required for POOL or destination-mandatory regions and enter_destination
        // otherwise, in the light text colour. Any other arrangement opens pickup search.
        topBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewGroup parent = (ViewGroup) topBarLayout.getParent();
                    if ((parent.indexOfChild(destinationLayout) == 1) && (Data.autoData.getDropLatLng() == null)) {
                        slideOutView(parent, topBarLayout, true, true);
                        animateTopViewUp(parent, destinationLayout, false, true);
                        if (bottomPanel.getRequestRideOptions().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal() || bottomPanel.getRequestRideOptions().getRegionSelected().getDestinationMandatory() == 1) {
                            destinationText.setText(getResources().getString(R.string.destination_required));
                            destinationTextSecondary.setText(getResources().getString(R.string.destination_required));
                        } else {
                            destinationText.setText(getResources().getString(R.string.enter_destination));
                            destinationTextSecondary.setText(getResources().getString(R.string.enter_destination));
                        }
                        destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
                        destinationTextSecondary.setTextColor(getResources().getColor(R.color.text_color_light));

                    } else {
                        openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Mirrors the pickup bar. With pickup second, no drop and bid mode off, destination moves
        // up and pickup slides out. Otherwise BIKE_RENTAL regions get the rental stations dialog
        // and clear isBidFlowActive, and every other ride type opens drop search.
        destinationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewGroup parent = (ViewGroup) destinationLayout.getParent();
                    if ((parent.indexOfChild(topBarLayout) == 1) && (Data.autoData.getDropLatLng() == null) && !bidMode) {
                        animateTopViewUp(parent, destinationLayout, true, true);
                        slideOutView(parent, topBarLayout, false, true);
                    } else {
                        if (getSlidingPanel().getRequestRideOptions().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            showRentalStationsDialog();
                            isBidFlowActive = false;
                        } else {
                            openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.DROP);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The rental or outstation pickup text always opens pickup search.
        secondaryAddressText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
            }
        });

        // Clears the drop point, address and id in autoData. It restores the placeholder using the
        // same POOL or destination-mandatory rule as the bar swap and hides the cross and drop
        // heart. It then brings the pickup bar to the front and animates the bars back. Finally it
        // wipes the saved entered_destination, empties the stops list, recomputes region fares and
        // clears the ride state.
        clearDestinationIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Data.autoData.setDropLatLng(null);
                    Data.autoData.setDropAddress("");
                    Data.autoData.setDropAddressId(0);

                    dropLocationSet = false;
                    if (bottomPanel.getRequestRideOptions().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal() || bottomPanel.getRequestRideOptions().getRegionSelected().getDestinationMandatory() == 1) {
                        destinationText.setText(R.string.destination_required);
                        destinationTextSecondary.setText(R.string.destination_required);
                    } else {
                        destinationText.setText(R.string.enter_destination);
                        destinationTextSecondary.setText(R.string.enter_destination);
                    }
                    clearDestinationIcon.setVisibility(View.GONE);
                    dropHeartIcon.setVisibility(View.GONE);


                    ((ViewGroup) topBarLayout.getParent()).bringChildToFront(topBarLayout);

                    animateMenuItemUp(destinationLayout, false);
                    animateMenuItemDown(topBarLayout, true);
                    Prefs.with(HomeActivity.this).putString("entered_destination", "");
                    Data.autoData.getStops().clear();
                    bottomPanel.getRequestRideOptions().refreshRegionFares();
                    clearRideState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The cross only hides the attribution banner, with no saved preference, so the banner can
        // return later.
        googleAttrCrossImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attributionsLayout.setVisibility(View.GONE);
            }
        });

        // Opens pickup search.
        changeLocalityBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
            }
        });

        // Retries the last search result as the pickup and refreshes the fare estimate, passing
        // null.
        locationErrorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismissLocationError();
                    onPlaceSearched(Data.autoData.getLastSearchResult());
                    refreshFareEstimate(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens pickup search first, then dismisses the error.
        locationErrorSearchBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                dismissLocationError();
            }
        });

        // Opens the FREE_RIDES_NEW menu item at the map centre, passing 0 and 0.
        freeRidesForLifeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuAdapter.openMenuItem(MenuInfoTags.FREE_RIDES_NEW.getTag(), 0, 0, HomeActivity.this, getMapCenterLatLng());
            }
        });

        // An empty listener makes the cancellation text consume taps.
        cancellationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Raises the bid only when autoData's bid raise flag is 1.
        raiseOfferFareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Data.autoData.getBidRaiseEnabled() == 1) {
                    raiseBidFare();
                }

            }
        });

        // The floor is min_region_fare (default 20). For a reverse-bid region with a fare, it
        // becomes ceil(fare × 0.8). With fare 50 the floor is 40. If getBidIncrement is 5, a bid
        // of 45 drops to 40, while a bid of 44 would reach 39, so a toast is shown instead. After
        // a change, the raise button is enabled only while the bid differs from the initial bid.
        raiseFareMinusText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                double fareLimit = Prefs.with(HomeActivity.this).getFloat("min_region_fare", 20.0F);
                Region region = bottomPanel.getRequestRideOptions().getRegionSelected();
                if (region.getReverseBid() == 1 &&
                        region.getRegionFare() != null) {
                    fareLimit = Math.ceil(region.getRegionFare().getFare() * 0.8);
                }

                double offerFare = getBidIncrement();

                if ((Data.autoData.getBidValue() - offerFare) >= fareLimit) {

                    Data.autoData.setBidValue(Data.autoData.getBidValue() - offerFare);
                    raiseBidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getBidValue()));
                    raiseOfferFareButton.setEnabled(!(Data.autoData.getInitialBidValue() == Data.autoData.getBidValue()));
                } else {
                    Utils.showToast(HomeActivity.this, getString(R.string.offer_cannot_be_less_than_min_value));
                }
            }
        });

        // The ceiling is max_region_fare (default 5000). For a reverse-bid region with a fare, it
        // becomes ceil(fare × 10). With fare 50 the ceiling is 500. If getBidIncrement is 5, a bid
        // of 495 rises to 500, while 498 would reach 503 and shows the max toast.
        raiseFarePlusText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                double fareLimit = Prefs.with(HomeActivity.this).getFloat("max_region_fare", 5000f);
                Region region = bottomPanel.getRequestRideOptions().getRegionSelected();
                if (region.getReverseBid() == 1 &&
                        region.getRegionFare() != null) {
                    fareLimit = Math.ceil(region.getRegionFare().getFare() * 10.00);
                }

                double offerFare = getBidIncrement();

                if ((Data.autoData.getBidValue() + offerFare) <= fareLimit) {
                    Data.autoData.setBidValue(Data.autoData.getBidValue() + offerFare);
                    raiseBidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getBidValue()));
                    raiseOfferFareButton.setEnabled(!(Data.autoData.getInitialBidValue() == Data.autoData.getBidValue()));
                } else {
                    Utils.showToast(HomeActivity.this, getString(R.string.offer_cannot_be_more_than_max_value));
                }
            }
        });

        // Cancels the pending request unless the bid id is exactly the empty string. Exceptions
        // are printed.
        initialCancelRideText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!"".equalsIgnoreCase(Data.autoData.getBidId())) {
                        cancelRideRequestFrom(HomeActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Goes back to the initial view, passing false.
        dropAssigningText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToInitialView(false);
            }
        });

        // An empty listener makes the search panel consume taps.
        searchLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Stores autoData's in-ride send-invite index as the pending deep link and opens it at the
        // map centre.
        sendInvitesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Data.deepLinkIndex = (Data.autoData.getInRideSendInviteDeepIndex());
                    pendingDeepLink.openDeepLink(HomeActivity.this, getMapCenterLatLng());
                    GAUtils.event("Rides ", "Ride In Progress ", "ReferralClicked ");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // If the driver has a cancel fee start time and now is past it (converted from UTC to
        // local milliseconds), the cancellation charges dialog appears, and only its confirm opens
        // the cancellation screen. With no start time, or before it, the screen opens at once. Any
        // exception also opens it directly, so a parsing error does not stop the rider reaching
        // cancellation.
        cancelRideButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!Data.autoData.getAssignedDriverInfo().getCancelFeeStartTime().equalsIgnoreCase("")
                            && System.currentTimeMillis() > DateOperations.getMilliseconds(DateOperations.utcToLocal(Data.autoData.getAssignedDriverInfo().getCancelFeeStartTime()))) {
                        new CancellationChargesDialog(HomeActivity.this, new CancellationChargesDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                startActivity(new Intent(HomeActivity.this, RideCancellationActivity.class));
                                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show(Data.autoData.getCancellationCharges(), Data.autoData.getCancellationChargesMessage());
                    } else {
                        startActivity(new Intent(HomeActivity.this, RideCancellationActivity.class));
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(HomeActivity.this, RideCancellationActivity.class));
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            }
        });
        // The menu's cancel item forwards to cancelRideButton2, so both routes share the fee
        // check. Returning true marks every item as handled.
        popupMenu = new PopupMenu(HomeActivity.this, moreOptionsIcon);
        popupMenu.getMenuInflater().inflate(R.menu.menu_in_ride, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.cancel) {
                    cancelRideButton2.performClick();
                }
                return true;
            }
        });
        moreOptionsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        // Opens the wallet's add-money flow with the assigned driver's preferred payment mode.
        addMoneyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyApplication.getInstance().getWalletCore().openAddMoney(HomeActivity.this, Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        callDriverButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.callDriver(HomeActivity.this);
            }
        });
        tipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDriverRoute();
            }
        });
        addTipEndRideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDriverRoute();
            }
        });

        // When multi-stop is enabled both globally and for the selected region, tapping the final
        // drop opens multi stops. Otherwise the drop is edited by resetting to the initial view,
        // but only when the driver info does not lock drop editing and the reverse_bid preference
        // is not 1.
        finalDropLocationClickLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(Data.autoData.isMultiStopEnabled() && bottomPanel.getRequestRideOptions().getRegionSelected().getMultipleStopsEnabled() == 1) {
                        openMultiStops();
                        return;
                    }
                    if (Data.autoData.getAssignedDriverInfo().getEditDropLocked() != 1
                            && Prefs.with(HomeActivity.this).getInt("reverse_bid", 0) != 1) {
                        resetToInitialView(true);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // An empty listener makes the review panel consume taps.
        endRideReviewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Once the comment has any text, a star_required error is cleared. Other errors stay.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0){
                    if(otherErrorText.getText().toString().equalsIgnoreCase(getString(R.string.star_required))){
                        otherErrorText.setText("");
                    }
                }
            }
        });



        // Turns the score into a zero-based index, so score 4 gives 3 and score 4.5 also gives 3.
        // Each change shows submit, clears and hides the comment box, resets the selection for
        // that index and rebinds the plus badge to that index. Without per-score feedback info,
        // the flat reasons grid shows for scores from above 0 up to 3, while higher scores call
        // resetDriverPanel.
        feedbackRatingBar.setOnScoreChanged(new RatingBarMenuFeedback.IRatingBarCallbacks() {
            @Override
            public void scoreChanged(float score) {
                try {
                    int scoreInt = (int) Math.abs(score) - 1;
                    submitButton.setVisibility(View.VISIBLE);
                    searchEditText.setText("");
                    findViewById(R.id.cvAdditionalComments).setVisibility(View.GONE);
                    clearFeedbackSelection(scoreInt);
                    feedbackReasonsAdapter.notifyDataSetChanged();
                    plusBadgeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            badgesNormalLayout.setVisibility(View.GONE);
                            badgesScrollView.setVisibility(View.VISIBLE);
                            // The carousel is rebuilt from the current score's badges. Items scale
                            // between 0.8 and 1.5 around the centre, 3 are kept off screen, and
                            // transitions take 300 ms.
                            badgesAdapter = new BadgesAdapter(HomeActivity.this, Data.autoData.getFeedbackInfoList().get(scoreInt).getImageBadges());
                            badgesScrollView.setAdapter(badgesAdapter);
                            ScaleTransformer.Builder builder = new ScaleTransformer.Builder();
                            builder.setMaxScale(1.5F);
                            builder.setMinScale(0.8F);
                            builder.setPivotX(Pivot.X.CENTER);
                            builder.setPivotY(Pivot.Y.CENTER);
                            badgesScrollView.setItemTransformer(builder.build());
                            badgesScrollView.setOffscreenItems(3);
                            badgesScrollView.setItemTransitionTimeMillis(300);

                        }
                    });
                    badgesScrollView.setVisibility(View.GONE);
                    // With per-score info, the title of that score's entry is shown. The first two
                    // badge images are loaded as circles only when there are at least two badges.
                    // That entry's reasons replace the adapter, and the grid is shown when it has
                    // reasons.
                    if (!Data.autoData.getFeedbackInfoList().isEmpty()) {
                        addComplimentText.setVisibility(View.VISIBLE);
                        addComplimentText.setText(Data.autoData.getFeedbackInfoList().get(scoreInt).getTitle());

                        try {
                            if (Data.autoData.getFeedbackInfoList().get(scoreInt).getImageBadges().size() > 1) {
                                Picasso.with(HomeActivity.this).load(Data.autoData.getFeedbackInfoList().get(scoreInt).getImageBadges().get(0).getImage()).transform(new CircleTransform())
                                        .into((ImageView) findViewById(R.id.badge1));
                                Picasso.with(HomeActivity.this).load(Data.autoData.getFeedbackInfoList().get(scoreInt).getImageBadges().get(1).getImage()).transform(new CircleTransform())
                                        .into((ImageView) findViewById(R.id.badge2));
                                badgesNormalLayout.setVisibility(View.VISIBLE);
                            } else {
                                badgesNormalLayout.setVisibility(View.GONE);
                            }
                            feedbackReasonsAdapter = new FeedbackReasonsAdapter(HomeActivity.this, Data.autoData.getFeedbackInfoList().get(scoreInt).getReasons(), new FeedbackReasonsAdapter.FeedbackReasonsListEventHandler() {
                                @Override
                                public void setCommentVisibility(int visibility) {
                                    if (visibility == View.GONE) {
                                        searchEditText.setText("");
                                        Utils.hideSoftKeyboard(HomeActivity.this);
                                    }
                                    findViewById(R.id.cvAdditionalComments).setVisibility(visibility);
                                }

                                @Override
                                public void onItemToggled(boolean isChecked, String itemName) {
                                    if(!isChecked) {
                                        if(otherErrorText.getText().toString().equalsIgnoreCase(getString(R.string.star_required))){
                                            otherErrorText.setText("");
                                        }
                                    }
                                }
                            });
                            if (Data.autoData.getFeedbackInfoList().get(scoreInt).getReasons().size() > 0) {
                                driverGrid.setVisibility(View.VISIBLE);
                            }
                            driverGrid.setAdapter(feedbackReasonsAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        addComplimentText.setVisibility(View.GONE);

                        badgesNormalLayout.setVisibility(View.GONE);
                        if (Data.autoData.getFeedbackReasons().size() > 0) {
                            if (score > 0 && score <= 3) {
                                whatImproveText.setVisibility(View.VISIBLE);
                                driverGrid.setVisibility(View.VISIBLE);
                            } else {
                                resetDriverPanel();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        addressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // When the keyboard opens, the summary scrolls to the submit button's bottom edge so the
        // button stays reachable. When it closes, the comment hint is restored.
        final KeyboardLayoutListener keyboardLayoutListener = new KeyboardLayoutListener(rideSummaryLayout, rsScrollText,
                new KeyboardLayoutListener.KeyBoardStateHandler() {
                    @Override
                    public void keyboardOpened() {
                        rideSummaryScroll.smoothScrollTo(0, submitButton.getBottom());
                    }

                    @Override
                    public void keyBoardClosed() {
                        searchEditText.setHint(getString(R.string.leave_a_comment));
                    }
                });
        rideSummaryLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardLayoutListener.setResizeTextView(false);

        // Rounds the absolute score into etaRetryCount, which carries the star rating here; 3.6
        // becomes 4. Reason codes are sent when feedback info exists, otherwise reason names.
        // Rating 0 shows an alert, and a trimmed comment over 150 characters shows an error.
        // Otherwise the rating is submitted, the ride-end feedback updated and cancelRideRequest
        // called.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String feedbackStr = searchEditText.getText().toString().trim();
                    etaRetryCount = Math.abs(Math.round(feedbackRatingBar.getScore()));
                    Log.i("rating screen =", "= feedbackStr = " + feedbackStr + " , rating = " + etaRetryCount);
                    String reason = feedbackReasonsAdapter.getSelectedReasons();
                    String selectedFeedbackType = Data.autoData.getFeedbackInfoList() != null
                            ? feedbackReasonsAdapter.getSelectedReasonCodes() : reason;
                    feedbackReasonsAdapter.resetSelection();
                    if(etaRetryCount == 0){
                        DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.we_take_your_feedback_seriously));
                    }else if(feedbackStr.length() > 150){
                        searchEditText.requestFocus();
                        searchEditText.setError(getString(R.string.review_must_be_in_150));
                    }else{
                        submitRating(HomeActivity.this, Data.autoData.getEngagementId(), Data.autoData.getDriverId(), etaRetryCount, feedbackStr,
                                selectedFeedbackType);
                        updateRideEndFeedback();
                        cancelRideRequest();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Skipping reports the skip for the current engagement, then calls cancelRideRequest, just
        // as a submit does.
        skipFeedbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    skipRatingByCustomer(HomeActivity.this, Data.autoData.getEngagementId());
                    cancelRideRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the ride end fragment in INVOICE mode, only when end ride data exists.
        viewInvoiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Data.autoData.getEndRideData() != null) {
                        showRideEndFragment(0, RideEndFragmentMode.INVOICE);
                        GAUtils.event("Rides ", "Feedback ", "View Invoice Clicked ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Submits 5 stars with an empty comment and empty reasons, only while online. Offline taps
        // have no visible effect.
        thumbsUpImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    etaRetryCount = 5;
                    if(MyApplication.getInstance().isOnline()) {
                        lastRatingTime = System.currentTimeMillis();
                        etaRetryCount = 5;
                        submitRating(HomeActivity.this, Data.autoData.getEngagementId(), Data.autoData.getDriverId(), etaRetryCount, "",
                                "");
                        updateRideEndFeedback();
                        GAUtils.event("Rides ", "Ride Finished ", "Thumbs Up Clicked ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Submits 1 star at once, even offline. If chat support is enabled or available, the ride
        // status is checked without a flag. Otherwise email support opens when its menu tag is on,
        // or the support screen marked FromBad with the engagement id parsed as an int.
        thumbsDownImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    etaRetryCount = 1;
                    submitRating(HomeActivity.this, Data.autoData.getEngagementId(), Data.autoData.getDriverId(), etaRetryCount, "",
                            "");
                    if (Data.isChatSupportEnabled() || Data.isChatSupportAvailable(HomeActivity.this)) {
                        checkRideStatus(false);
                    }else {
                        if(Data.isMenuTagEnabled(MenuInfoTags.EMAIL_SUPPORT)){
                            startActivity(new Intent(HomeActivity.this, SupportMailActivity.class));
                        } else {
                            Intent intent = new Intent(HomeActivity.this, SupportActivity.class);
                            intent.putExtra("FromBad", 1);
                            intent.putExtra("engagement_id", Integer.parseInt(Data.autoData.getEngagementId()));
                            intent.putExtra("product_type", ProductType.AUTO.getOrdinal());
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            GAUtils.event("Rides ", "Ride Finished ", "Thumbs Down Clicked ");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Goes straight to initiateRideEndPayment when there is an amount to pay, online payment
        // is enabled, and either force_mpesa_payment is 1 or the option is PAYFORT or MPESA. Every
        // other case opens the ride end fragment in ONLINE_PAYMENT mode.
        payOnlineLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Data.autoData.getEndRideData() != null) {
                        if ((Prefs.with(HomeActivity.this).getInt("force_mpesa_payment", 0) == 1
                                || Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.PAYFORT.getOrdinal()
                                || Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.MPESA.getOrdinal())
                                && Data.autoData.getEndRideData().toPay > 0
                                && Data.autoData.getEndRideData().getOnlinePaymentEnabled() == 1) {
                            initiateRideEndPayment(Data.autoData.getEndRideData().engagementId, Data.autoData.getEndRideData().getPaymentOption());
                        } else {
                            showRideEndFragment(0, RideEndFragmentMode.ONLINE_PAYMENT);
                        }

                        GAUtils.event("Rides ", "Ride End ", "Online Payment ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        payViaUpiLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only on the ride end screen with a positive amount due. The pay URI carries
                // the driver's UPI id, driver name, engagement id as reference, amount and INR.
                if (Data.autoData != null && Data.autoData.getEndRideData() != null && Data.autoData.getEndRideData().toPay > 0 && HomeActivity.screenMode == PassengerScreenMode.P_RIDE_END) {


                    try {
                        // outside production, a nominal amount is charged
                        Uri uri = new Uri.Builder()
                                .scheme("upi")
                                .authority("pay")
                                .appendQueryParameter("pa", Data.autoData.getEndRideData().getDriverUpiId())
                                .appendQueryParameter("pn", Data.autoData.getEndRideData().driverName)
                                .appendQueryParameter("tr", "" + Data.autoData.getEndRideData().engagementId)
                                .appendQueryParameter("tn", "Payment for Ridely Ride")
                                .appendQueryParameter("am", "" + (Config.getAutosServerUrl().equalsIgnoreCase("https://prod-autos-api.ridely.example") ? Data.autoData.getEndRideData().toPay : 1.0))
                                .appendQueryParameter("cu", "INR")
                                .build();

                        // Any installed UPI app can answer this view intent. With none,
                        // startActivityForResult throws and the upi_supported_app_not_installed
                        // toast is shown instead.
                        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
                        upiPayIntent.setData(uri);

                        // The payment result returns to this activity's result handler under
                        // request code 1026.
                        startActivityForResult(upiPayIntent, 1026);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showToast(HomeActivity.this, getString(R.string.upi_supported_app_not_installed));
                    }
                }
            }
        });

        // Works only when show_pokemon_data is 1. It flips sp_pokestop_enabled_by_user between 0
        // and 1, then refreshes pokestop visibility for the current screen.
        View.OnClickListener pokemonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(Prefs.with(HomeActivity.this).getInt("show_pokemon_data", 0) == 1) {
                        if (Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
                            Prefs.with(HomeActivity.this).putInt("sp_pokestop_enabled_by_user", 0);
                        } else {
                            Prefs.with(HomeActivity.this).putInt("sp_pokestop_enabled_by_user", 1);
                        }
                        updatePokestopVisibility(screenMode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pokemonOnOffInitial.setOnClickListener(pokemonClickListener);
        pokemonOnOffConfirm.setOnClickListener(pokemonClickListener);
        pokemonOnOffEngaged.setOnClickListener(pokemonClickListener);
        // Registers for the fatafat-cart-broadcast action on the local broadcast manager.
        // Registration errors are ignored silently.
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("fatafat-cart-broadcast"));
        } catch(Exception e) {}

        thumbsTypeLayout = (RelativeLayout) findViewById(R.id.rlThumbsType);
        ratingFeedbackTypeLayout = (LinearLayout) findViewById(R.id.llRatingFeedbackType);
        tutorialBannerCard = (CardView) findViewById(R.id.cvTutorialBanner);
        tutorialBannerText = (TextView) findViewById(R.id.tvTutorialBanner);
        addedTipText = (TextView) findViewById(R.id.tvAddedTip);
        addedTipText.setVisibility(View.GONE);
        tutorialBannerCloseIcon = (ImageView) findViewById(R.id.ivCrossTutorialBanner);

        // Closing the tutorial banner hides it and saves tutorial_skipped as true.
        tutorialBannerCloseIcon.setOnClickListener((view) -> {
            tutorialBannerCard.setVisibility(View.GONE);
            Prefs.with(this).putBoolean("tutorial_skipped", true);
        });

        // Uses the last known location when present, else the saved latitude and longitude, as the
        // point passed to the tutorial dialog.
        tutorialBannerText.setOnClickListener((view) -> {
            LatLng latLng = new LatLng(LocationFetcher.getSavedLatitude(this), LocationFetcher.getSavedLongitude(this));
            if (lastKnownLocation != null) {
                latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            }
            TutorialInfoDialog.Companion.show(this, latLng);
        });

        // ride_feedback_rating_bar set to 1 shows the star rating layout. Any other value shows
        // the thumbs layout. Exactly one of the two is visible.
        if (Prefs.with(this).getInt("ride_feedback_rating_bar", 0) == 1) {
            thumbsTypeLayout.setVisibility(View.GONE);
            ratingFeedbackTypeLayout.setVisibility(View.VISIBLE);
        } else {
            thumbsTypeLayout.setVisibility(View.VISIBLE);
            ratingFeedbackTypeLayout.setVisibility(View.GONE);
        }

        // The menu items refresh 500 ms after onCreate. Failures are printed.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    menuBar.updateMenuItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

        // An empty listener makes the extra sliding view consume taps.
        viewSlidingExtra.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Posted with 0 delay, so the new-user flow opens only after onCreate has returned, and
        // only when the signup tutorial asks for it.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Data.userData.getSignupTutorial() != null && Data.userData.getSignupTutorial().getShowNewUserFlow() == 1) {
                        startActivity(new Intent(HomeActivity.this, NewUserFlow.class));
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0l);


        // The campaign popup opens into containerLayout after 4 s, passing 2, when either campaign
        // flag in the signup tutorial is 1.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Data.userData.getSignupTutorial() != null && (Data.userData.getSignupTutorial().getShowCampaignPopup() == 1 || Data.userData.getSignupTutorial().getShowCampaignPopupRepeat() == 1)) {
                        getTransactionUtils().openCampaignPopup(HomeActivity.this, containerLayout, 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 4000l);

        // Loads the jeanie controller after 500 ms. An exception, such as a null controller, is
        // only printed.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    jeanieController.load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);


        // The pending notification is passed on once and then cleared, so a later onCreate does
        // not handle it again.
        try {
            if (Data.getPendingNotification() != null){
                HippoNotificationConfig.f(HomeActivity.this, Data.getPendingNotification());
                Data.setPendingNotification(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        snackUserNotVerifiedText = (TextView) findViewById(R.id.tvSnackUserNotVerified);
        snackUserNotVerifiedText.setTypeface(Fonts.regular(this));

        // The verification banner shows only when show_cust_verification is 1 and the document
        // status is REJECTED or NOT_UPLOADED. Tapping it opens the account screen with the
        // verification fragment flag.
        if(Prefs.with(HomeActivity.this).getInt("show_cust_verification", 0) == 1
                && Data.userData != null &&
                (Data.autoData.getDocStatus() == Constants.DocStatuses.REJECTED.getStatus() ||
                        Data.autoData.getDocStatus() == Constants.DocStatuses.NOT_UPLOADED.getStatus())) {
            snackUserNotVerifiedText.setVisibility(View.VISIBLE);
            snackUserNotVerifiedText.setOnClickListener(v -> {
                Intent intent = new Intent(HomeActivity.this, AccountActivity.class);
                intent.putExtra(ProfileVerificationFragment.class.getSimpleName(), true);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            });
        } else {
            snackUserNotVerifiedText.setVisibility(View.GONE);
        }

        // bid mode
        searchContainerNewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSearchContainerNew);
        // Bid-mode search bars. Their clicks replay the older bars' clicks, so both layouts share
        // one set of swap and search logic.
        destSearchBarNewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutDestSearchBarNew);
        initialSearchBarNewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutInitialSearchBarNew);
        confirmOption2Layout = (LinearLayout) findViewById(R.id.linearLayoutConfirmOption2);
        amountLayout = (LinearLayout) findViewById(R.id.linearLayoutBidValue);
        searchEditText2 = (EditText) findViewById(R.id.editTextBidValue);
        searchEditText2.setTypeface(Fonts.semiBold(this));
        destinationTextSecondary = (TextView) findViewById(R.id.textViewDestSearchNew);
        destinationTextSecondary.setTypeface(Fonts.semiBold(this));


        initialSearchBarNewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                topBarLayout.performClick();
            }
        });

        destSearchBarNewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                destinationLayout.performClick();
            }
        });

        dropCrossNewImage = (ImageView) findViewById(R.id.imageViewDropCrossNew);
        dropAddNewImage = (ImageView) findViewById(R.id.imageViewDropAddNew);
        dropAddNewConfirmImage = (ImageView) findViewById(R.id.imageViewDropAddNewConfirm);
        // The new-layout cross replays the old cross, so clearing behaves the same in both
        // layouts. Both add icons open multi stops.
        dropCrossNewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDestinationIcon.performClick();
            }
        });
        dropAddNewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMultiStops();
            }
        });
        dropAddNewConfirmImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMultiStops();
            }
        });
        carNumberTextView = (TextView) findViewById(R.id.textViewInitialSearchNew);
        carNumberTextView.setTypeface(Fonts.semiBold(this));

        // Bid mode shows the new search container and hides the old pickup layout, on a white
        // option background. Otherwise the reverse applies, with the F7 selector colour.
        if (bidMode) {
            searchContainerNewLayout.setVisibility(View.VISIBLE);
            pickupLayout.setVisibility(View.GONE);
            confirmOption2Layout.setBackground(getResources().getDrawable(R.color.white));
        } else {
            searchContainerNewLayout.setVisibility(View.GONE);
            pickupLayout.setVisibility(View.VISIBLE);
            confirmOption2Layout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
        }

        // Two safety banner variants. Either picture opens the safety dialog. Each close icon
        // hides only its own banner and sets safetyInfoDismissed.
        bannerLayout = (ConstraintLayout) findViewById(R.id.constraintLayoutSafetyInfo);
        bannerImage = (ImageView) findViewById(R.id.ivSafetyInfoPicture);
        backIcon = (ImageView) findViewById(R.id.ivSafetyInfoClose);
        bannerCard = (CardView) findViewById(R.id.cardViewSafetyInfo);
        bannerCardImage = (ImageView) findViewById(R.id.ivSafetyInfoPictureOld);
        backImageView = (ImageView) findViewById(R.id.ivSafetyInfoCloseOld);

        bannerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSafetyInfoDialog();
            }
        });

        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerLayout.setVisibility(View.GONE);
                safetyInfoDismissed = true;
            }
        });

        bannerCardImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSafetyInfoDialog();
            }
        });

        backImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerCard.setVisibility(View.GONE);
                safetyInfoDismissed = true;
            }
        });

        // Called after the banners are wired, so it can work with their views.
        showOverlayImage();

        // A non-empty customer_tutorial_banner_text opens the tutorial screen at FIRST_LOGIN on
        // every onCreate in which the preference is still non-empty.
        if (!Prefs.with(this).getString("customer_tutorial_banner_text", "").isEmpty()) {
            Intent intent = new Intent(HomeActivity.this, TutorialActivites.class);
            intent.putExtra(TutorialActivites.class.getSimpleName() + "position", "FIRST_LOGIN");
            startActivity(intent);
        }
    }
}
