/*
 * Declares HomeActivity's fields and the contracts the activity takes on. It extends
 * RazorpayBaseActivity and implements a long list of listener and callback interfaces, so one
 * instance answers map, click, adapter, dialog and coroutine callbacks. The state falls into a few
 * groups: static fields shared process-wide, view references, Google Maps marker and polyline
 * handles next to the option objects that describe them, java.util timers with their tasks,
 * dialogs, API helper objects, and flags and counters. Apart from the few fields with
 * initializers, every field holds Java's default of null, false or zero until code assigns it.
 */
package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.hippo.HippoNotificationConfig;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.mimevo.home.TransactionUtils;
import com.mimevo.utils.RatingBarMenuFeedback;
import com.squareup.picasso.Target;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiCampaignRequestCancel;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.t20.T20Ops;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.NonScrollGridView;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.widgets.MySpinner;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;

/**
 * Because the class implements these interfaces itself, the activity instance can be passed
 * directly as the map fragment's OnMapReadyCallback, as a view's View.OnClickListener, and as the
 * listener for the listed adapters and dialogs. Implementing kotlinx CoroutineScope from Java
 * means providing getCoroutineContext(), the context that every coroutine launched on this scope
 * inherits.
 */
public class HomeActivity extends RazorpayBaseActivity
		implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	/**
	 * Static fields are shared by every HomeActivity instance and by any code that reads them, and
	 * they outlive any single instance. An object stored here stays reachable until the field is
	 * reassigned or cleared. lastKnownLocation starts as null, so readers must handle the case
	 * where nothing has been stored yet.
	 */
	public static Location lastKnownLocation;
	public static UserMode userMode;
	public static PassengerScreenMode passengerScreenMode;
	/**
	 * The field is typed as an interface this class implements, so a HomeActivity instance can be
	 * stored here and reached by code that holds no reference to the activity. It is null until
	 * assigned.
	 */
	public static AppInterruptHandler appInterruptHandler;
	public static boolean isRideRequested;
	/**
	 * The field starts at -1 rather than the default 0, so a stored 0 stays distinguishable from
	 * the untouched starting state.
	 */
	public static int pendingRequestCode = -1;

	RelativeLayout topContainerLayout;
	boolean mapLoaded;
	TextView driverRatingText;
	/**
	 * Marker fields hold handles to markers already placed on the GoogleMap. A marker leaves the
	 * map only when remove() is called on its handle, so overwriting or nulling the field without
	 * that call leaves the old marker drawn.
	 */
	Marker pickupMarker;
	private RelativeLayout specialPickupLayout;
	private TextWatcher addressTextWatcher;
	private ImageView safetyIconImage;
	private int bidRetryCount;
	RelativeLayout requestLayout;
	LinearLayout fareInfoLayout;
	TextView driverVehicleText;
	Marker dropMarker;
	private TextView specialPickupTitleText;
	private ConstraintLayout bottomLayout;
	private ImageView emergencyIcon;
	private ApiCampaignAvailRequest campaignAvailRequest;
	TextView pickupAddressText;
	RelativeLayout fareEstimateLayout;
	LinearLayout driverDetailsLayout;
	Marker driverMarker;
	private TextView specialPickupDescText;
	private ImageView scheduleRideIcon;
	private ImageView shareRideIcon;
	/**
	 * Picasso keeps only a weak reference to a Target. Holding it in this field keeps it reachable
	 * until the load finishes; a Target kept only in a local variable can be collected before its
	 * callback runs.
	 */
	private Target campaignTarget;
	TextView dropAddressText;
	RelativeLayout promoLayout;
	LinearLayout driverRatingLayout;
	Marker currentLocationMarker;
	private Button specialPickupConfirmButton;
	private TextView bidFareText;
	private ImageView chatIcon;
	private String couponCode;
	TextView pickupLabelText;
	TextView fareEstimateText;
	LinearLayout vehicleDetailsLayout;
	Marker stopMarker;
	private Button specialPickupCancelButton;
	private TextView bidTitleText;
	private int campaignActionType;
	ImageView pickupIcon;
	TextView promoText;
	DiscreteScrollView bannerScrollView;
	/**
	 * A Polyline is the handle for a line already on the map, as returned by
	 * GoogleMap.addPolyline. Calling remove() on it erases the line, and setPoints() redraws it in
	 * place.
	 */
	Polyline routePolyline;
	private Button raiseBidButton;
	ProgressWheel pickupProgressWheel;
	RelativeLayout paymentLayout;
	LinearLayout feedbackLayout;
	/**
	 * A PolylineOptions is only a description of a line; nothing is drawn until it is passed to
	 * GoogleMap.addPolyline. That lets the options be kept and re-added after the map or its lines
	 * are cleared.
	 */
	PolylineOptions routePolylineOptions;
	private MySpinner specialPickupSpinner;
	private TextView bidTimerText;
	private ApiCampaignRequestCancel campaignCancelRequest;
	Button confirmPickupButton;
	TextView paymentModeText;
	RelativeLayout feedbackHeaderLayout;
	private boolean specialPickupShown;
	private TextView bidOfferText;
	Button requestRideButton;
	ImageView paymentModeIcon;
	RatingBarMenuFeedback feedbackRatingBar;
	private TextView bidInfoText;
	Polyline pickupWalkPolyline;
	Button cancelRequestButton;
	ProgressWheel fareProgressWheel;
	TextView feedbackTitleText;
	public boolean feedbackPending;
	private TextView poolSeatsText;
	private TextView bidsCountText;
	Polyline dropWalkPolyline;
	Button retryButton;
	Button applyPromoButton;
	TextView feedbackSubtitleText;
	private RelativeLayout poolSeatsLayout;
	private TextView bidsHeaderText;
	private Fragment activeFragment;
	LinearLayout noDriversLayout;
	LinearLayout rideTypeLayout;
	NonScrollGridView feedbackReasonsGrid;
	private TextView poolSeatsLabel;
	private TextView bidExpiryText;
	RelativeLayout requestingLayout;
	ImageView vehicleImage;
	FeedbackReasonsAdapter feedbackReasonsAdapter;
	TextView requestingText;
	TextView vehicleNameText;
	BadgesAdapter badgesAdapter;
	private TextView bidStatusText;
	TextView assigningText;
	TextView vehicleEtaText;
	EditText feedbackCommentEdit;
	boolean feedbackSubmitted;
	private TrackingLogHelper trackingLogHelper;
	TextView assigningSubText;
	TextView vehicleFareText;
	Button submitFeedbackButton;
	private TransactionUtils transactionUtils;
	private ApiFetchUserAddress apiFetchUserAddress;
	TextView cancelTimerText;
	TextView driverNameText;
	Button skipFeedbackButton;
	Dialog cancelDialog;
	public RelativeLayout rootLayout;
	Button tryAgainButton;
	TextView driverCarNumberText;
	TextView rideEndFareText;
	Dialog noDriversDialog;
	public RelativeLayout mapLayout;
	private Button placeBidButton;
	RecyclerView rideTypesRecycler;
	RelativeLayout callDriverLayout;
	TextView rideEndDistanceText;
	PushDialog pushDialog;
	private FrameLayout fragmentContainer;
	private Button increaseBidButton;
	RideTypesAdapter rideTypesAdapter;
	RelativeLayout cancelRideLayout;
	private TextView rideEndTimeText;
	PromoCoupon selectedPromoCoupon;
	private Button decreaseBidButton;
	TextView etaText;
	RelativeLayout shareLayout;
	private TextView rideEndWaitText;
	private DriverTipInteractor driverTipInteractor;
	Button cancelBidButton;
	private PaymentOptionDialog paymentOptionDialog;
	TextView etaLabelText;
	RelativeLayout emergencyLayout;
	private TextView rideEndPaidText;
	private boolean bidsShown;
	private RelativeLayout bidLayout;
	TextView fareFactorText;
	Button callDriverButton;
	private TextView rideEndDiscountText;
	public ASSL screenScaler;
	private RecyclerView bidsRecyclerView;
	private LinearLayout bidAmountLayout;
	TextView surgeText;
	Button cancelRideButton;
	private TextView rideEndWalletText;
	private BidsPlacedAdapter bidsPlacedAdapter;
	private TextView bidAmountText;
	RelativeLayout surgeLayout;
	Button shareRideButton;
	private TextView rideEndCashText;
	private RelativeLayout bidsLayout;
	private View bidDivider;
	/**
	 * A java.util.Timer runs its tasks on its own background thread, so any task touching views
	 * must hand that work to the UI thread. Once a Timer is cancelled it cannot schedule again,
	 * and a new Timer is needed.
	 */
	Timer bidTimer;
	ImageView surgeIcon;
	Button emergencyButton;
	private TextView rideEndTipText;
	private LinearLayout bidTimerLayout;
	private Button skipBidButton;
	/**
	 * A TimerTask can be scheduled only once. Scheduling the same instance again throws
	 * IllegalStateException, so each restart needs a fresh task object. The same holds for
	 * driverLocationTimerTask and pollingTimerTask.
	 */
	TimerTask bidTimerTask;
	Dialog safetyDialog;
	ImageView promoIcon;
	Button chatButton;
	private TextView rideEndTaxText;
	private TextView bidsTitleText;
	Dialog bidDialog;
	Dialog ratingDialog;
	TextView minFareText;
	ImageView driverImage;
	private TextView rideEndTotalText;
	private TextView bidsTimerText;
	RelativeLayout initialLayout;
	RelativeLayout driverImageLayout;
	private TextView rideEndPromoText;
	private TextView bidsSubtitleText;
	RelativeLayout scheduleRideLayout;
	/**
	 * Keeping a Runnable in a field means a pending post of it can be cancelled later, since
	 * Handler.removeCallbacks matches by instance. A new Runnable object built at cancel time
	 * would not match.
	 */
	Runnable driverLocationRunnable;
	private Target bannerTarget;
	RelativeLayout searchLayout;
	RelativeLayout driverInfoLayout;
	private TextView rideEndDriverText;
	public boolean searchOpened;
	public boolean bidsActive;
	RelativeLayout scheduleInfoLayout;
	Timer driverLocationTimer;
	RelativeLayout pickupSearchLayout;
	LinearLayout driverInfoContainer;
	private RelativeLayout rideEndLayout;
	public boolean dropSearchOpened;
	public int bidIncrement;
	RelativeLayout scheduleTimeLayout;
	TimerTask driverLocationTimerTask;
	RelativeLayout dropSearchLayout;
	TextView driverInfoTitleText;
	private RelativeLayout rideEndContainer;
	/**
	 * Facebook SDK results reach their callbacks only if the activity forwards onActivityResult to
	 * this CallbackManager. Without that forwarding, registered login or share callbacks never
	 * fire.
	 */
	CallbackManager callbackManager;
	public int bidTimeout;
	TextView scheduleDateText;
	RelativeLayout centerPinLayout;
	TextView driverInfoSubtitleText;
	private RelativeLayout rideEndDoneLayout;
	TextView scheduleTimeText;
	private LatLng lastMapCenter;
	RelativeLayout centerPinEtaLayout;
	TextView driverInfoStatusText;
	private View rideEndDivider;
	public boolean confirmScreenOpen;
	ImageView scheduleIcon;
	private RateAppDialog rateAppDialog;
	TextView centerPinEtaText;
	ImageView driverCallIcon;
	private View rideEndShadow;
	public SlidingBottomPanelV4 slidingBottomPanel;
	public boolean vehiclesTabShown;
	ImageView scheduleCloseIcon;
	StringBuilder statusBuilder;
	TextView centerPinEtaUnitText;
	ImageView driverChatIcon;
	private AnimationDrawable loadingAnimation;
	ImageView scheduleArrowIcon;
	/**
	 * pollingTimer, pollingTimerTask and pollingStartTime are declared together. The start time
	 * and the other long time fields hold 0 until assigned. Subtracting an unassigned 0 from a
	 * clock reading yields the whole clock value, not an elapsed span; for example, now − 0 gives
	 * the raw millisecond count.
	 */
	Timer pollingTimer;
	private ProgressWheel centerPinProgressWheel;
	ImageView driverShareIcon;
	private ImageView rideEndDriverImage;
	private RecyclerView vehiclesRecyclerView;
	LinearLayout scheduleDetailsLayout;
	TimerTask pollingTimerTask;
	TextView destinationHintText;
	ImageView driverEmergencyIcon;
	private ImageView rideEndThumbsUp;
	/**
	 * LatLngBounds.Builder.build() throws IllegalStateException when no point has been included.
	 * At least one include() call must come before build(), and the builder keeps adding to the
	 * same bounds until it is replaced.
	 */
	private LatLngBounds.Builder boundsBuilder;
	private VehiclesTabAdapter vehiclesTabAdapter;
	LinearLayout scheduleOptionsLayout;
	long pollingStartTime;
	TextView destinationText;
	PopupMenu popupMenu;
	private ImageView rideEndThumbsDown;
	private Polyline vehiclePathPolyline;
	EditText bidAmountEdit;
	public DrawerLayout drawerLayout;
	Button setDestinationButton;
	TextView inRideStatusText;
	private ImageView rideEndCloseIcon;
	private long lastFareEstimateTime;
	private PolylineOptions vehiclePathOptions;
	private int bidAmount;
	MenuBar menuBar;
	TextView destinationLabelText;
	ImageView inRideStatusIcon;
	private ImageView rideEndShareIcon;
	private ImageView myLocationIcon;
	private SearchLocationDB searchLocationDb;
	TopBar topBar;
	TextView destinationSubText;
	RelativeLayout inRideLayout;
	private Button rideEndOkButton;
	private PokestopHelper pokestopHelper;
	private ImageView centerPinIcon;
	private CardView bidCard;
	FABViewTest fabView;
	LinearLayout destinationLayout;
	RelativeLayout inRideDetailsLayout;
	private Button rideEndRateButton;
	ImageView pokestopIcon;
	private LinearLayout vehiclesLayout;
	private TextView bidCardTitleText;
	RelativeLayout homeLayout;
	private LinearLayout destinationOptionsLayout;
	RelativeLayout inRideFareLayout;
	private Button rideEndTipButton;
	ImageView pokestopToggleIcon;
	private LinearLayout vehicleInfoLayout;
	private TextView bidCardSubtitleText;
	private Dialog rechargeDialog;
	RelativeLayout mapContainerLayout;
	public RelativeLayout confirmLayout;
	RelativeLayout inRidePromoLayout;
	private LinearLayout rideEndButtonsLayout;
	ImageView pokestopInfoIcon;
	private TextView vehicleInfoText;
	private ImageView bidCardIcon;
	private boolean walletRefreshed;
	/**
	 * The GoogleMap is null until assigned. The map object is delivered through the
	 * OnMapReadyCallback contract this class implements, so map calls made before that delivery
	 * have nothing to act on.
	 */
	public GoogleMap map;
	private RelativeLayout confirmDetailsLayout;
	ImageView inRidePromoIcon;
	private TextView rideEndTitleText;
	private TextView vehicleSeatsText;
	String bidCurrency;
	TouchableMapFragment mapFragment;
	private RelativeLayout confirmPaymentLayout;
	TextView inRidePromoText;
	private TextView rideEndSubtitleText;
	private TextView vehicleFareInfoText;
	private boolean fareEstimateInProgress;
	public MapStateListener mapStateListener;
	private TextView confirmPaymentText;
	RelativeLayout inRideFeedbackLayout;
	private TextView rideEndMessageText;
	private TextView vehicleEtaInfoText;
	private TextView confirmPromoText;
	ScrollView inRideScrollView;
	private boolean rideEndShown;
	private View pokestopView;
	private TextView vehicleCapacityText;
	private LinearLayout bidOptionsLayout;
	RelativeLayout mapOverlayLayout;
	private TextView confirmFareText;
	LinearLayout inRideButtonsLayout;
	private CardView rideEndCard;
	private View pokestopOverlay;
	private PrefixedEditText fareEditText;
	private PaytmRechargeDialog paytmRechargeDialog;
	ImageView myLocationButton;
	boolean confirmedPickup;
	LinearLayout inRideInfoLayout;
	private View pokestopDivider;
	private Button applyFareButton;
	private CardView campaignCard;
	private Animation bounceAnimation;
	ImageView recenterButton;
	boolean promoApplied;
	TextView inRideDriverText;
	private SpecialPickupItemsAdapter specialPickupAdapter;
	private double enteredFare;
	private ConstraintLayout campaignLayout;
	private SelectorBitmapLoader selectorBitmapLoader;
	/**
	 * zoomPadding starts at 2.0F and mapBearing at 0.0F. mapZoom and specialPickupZoom have no
	 * initializer and start at 0.0F.
	 */
	private float zoomPadding = 2.0F;
	private float mapBearing = 0.0F;
	boolean mapTouched;
	/**
	 * Two separate formatters are kept, so changing the pattern or digit settings of one never
	 * alters text produced by the other.
	 */
	DecimalFormat decimalFormat;
	DecimalFormat decimalFormatNoDecimal;
	/**
	 * The two list fields are declared in step with routePolyline and routePolylineOptions: drawn
	 * handles in one list, their descriptions in the other. Both lists stay null until created, so
	 * adding to either before that throws NullPointerException.
	 */
	ArrayList<Polyline> routePolylines;
	ArrayList<PolylineOptions> routePolylineOptionsList;
	boolean zoomedToDriver;
	boolean routeDrawn;
	boolean dropMarkerAdded;
	boolean cameraLocked;
	boolean feedbackShown;
	public boolean activityPaused;
	private int retryCount;
	private int etaRetryCount;
	private int pickupRetryCount;
	int requestRetryCount;
	public boolean locationFetched;
	public boolean intentHandled;
	/**
	 * mapBottomPadding is a blank final field. Java requires it to be assigned exactly once during
	 * construction, and it cannot change for the life of the instance.
	 */
	public final int mapBottomPadding;
	private String lastSearchText;
	private T20Ops t20Ops;
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	private ArrayList<SearchResult> searchResults;
	private int selectedRideTypeIndex;
	public float mapZoom;
	private boolean zoomedOnce;
	private String lastAddress;
	public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;
	private String specialPickupId;
	/**
	 * These lists pair marker handles with the MarkerOptions that describe them, like the polyline
	 * pairs above. Removing markers from the map through their handles does not clear either list;
	 * code must do that separately.
	 */
	private ArrayList<Marker> specialPickupMarkers;
	private ArrayList<MarkerOptions> specialPickupMarkerOptions;
	private float specialPickupZoom;
	private HippoNotificationConfig hippoNotificationConfig;
	/**
	 * A single Gson instance holds no per-call state and can be reused for every conversion,
	 * rather than being built anew each time.
	 */
	public Gson gson;
	public Region selectedRegion;
	private Runnable vehiclesRunnable;
	String bidId;
	private boolean bidPlaced;
	String bidMessage;
	String bidTitle;
	boolean bidDialogShown;
	/**
	 * bidMinAmount and bidMaxAmount are boxed Integers, so null is a possible value distinct from
	 * 0. Unboxing a null, for example comparing it with an int, throws NullPointerException, so a
	 * null check must come first.
	 */
	Integer bidMinAmount;
	private Integer bidMaxAmount;
	String campaignMessage;
	private boolean campaignShown;
	public boolean campaignAvailed;
	private float bottomPanelOffset;
	View.OnClickListener campaignClickListener;
	private boolean dropLocationSet;
	/**
	 * dropUpdateRunnable, hideMapProgressRunnable and the later Runnable fields follow the same
	 * rule as driverLocationRunnable. Only the stored instance can cancel its own pending post.
	 */
	Runnable dropUpdateRunnable;
	boolean fragmentOpened;
	Runnable hideMapProgressRunnable;
	private StreamClient streamClient;
	boolean streamConnected;
	private LogUpiResponse.LogUpiCallback logUpiCallback;
	private int upiPollCount;
	private Runnable upiPollRunnable;
	private ApiFindADriver apiFindADriver;
	private PartnerWithJugnooDialog partnerWithJugnooDialog;
	private PartnerWithJugnooDialog.Callback partnerWithJugnooCallback;
	private int driversCount;
	private ArrayList<Marker> driverMarkers;
	private Runnable driverMarkersRunnable;
	private StreamClient.LocationStreamCallback locationStreamCallback;
	private MarkerAnimation.CallbackAnim markerAnimationCallback;
	private boolean driverLocationUpdating;
	long requestStartTime;
	long assigningStartTime;
	long rideStartTime;
	long lastPollTime;
	boolean pollingActive;
	private DeepLinkAction deepLinkAction;
	private ApiFareEstimate apiFareEstimate;
	private ApiFetchWalletBalance apiFetchWalletBalance;
	private boolean campaignRequested;
	private ArrayList<Marker> pickupRegionMarkers;
	/**
	 * A receiver registered with registerReceiver can be unregistered only with that same
	 * instance. Keeping both receivers in fields is what lets them be unregistered later.
	 * Unregistering one that was never registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver broadcastReceiver;
	private BroadcastReceiver notificationReceiver;
	private double tipAmount;
	private Runnable tipRunnable;
	private HomeUtil homeUtil;
	private HomeUtil.SavedAddressState savedAddressState;
	private ArrayList<Integer> selectedReasonIds;
	private CallbackPaymentOptionSelector callbackPaymentOptionSelector;
	/**
	 * selectedPaymentOption is a boxed Integer, so null can mean "nothing chosen" separately from
	 * any real option value. Reading it as an int without a null check throws
	 * NullPointerException.
	 */
	private Integer selectedPaymentOption;
	private int paymentRetryCount;
	private boolean paymentInProgress;
	private Runnable paymentRunnable;
	/**
	 * safetyDialogShown, like the other shown, opened and active flags in this class, starts
	 * false. The declaration never resets it, so once set to true it stays true until code assigns
	 * false again.
	 */
	private boolean safetyDialogShown;
}
