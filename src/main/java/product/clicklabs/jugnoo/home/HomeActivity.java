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
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import java.util.HashMap;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.fragments.StarSubscriptionCheckoutFragment;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import android.Manifest;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import androidx.core.content.ContextCompat;
import com.catride.customer.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.List;
import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.home.dialogs.EnterBidDialog;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import com.squareup.picasso.Picasso;
import product.clicklabs.jugnoo.MultiStopsActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.dialogs.InAppCampaignDialog;
import product.clicklabs.jugnoo.t20.T20Dialog;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import androidx.recyclerview.widget.LinearLayoutManager;
import java.util.Objects;
import product.clicklabs.jugnoo.apis.GoogleJungleCaching;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.home.models.RideEndGoodFeedbackViewType;
import android.text.Html;
import com.google.android.gms.maps.CameraUpdateFactory;
import java.util.Iterator;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.datastructure.LatLngCoordinates;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.retrofit.model.CouponType;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import com.mimevo.analytics.GAUtils;
import com.mimevo.feed.models.FeedCommonResponse;
import org.json.JSONException;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.retrofit.model.MediaInfo;
import product.clicklabs.jugnoo.youtube.YoutubeVideoActivity;
import android.widget.Spinner;
import androidx.fragment.app.DialogFragment;
import product.clicklabs.jugnoo.emergency.EmergencyDisableDialog;
import product.clicklabs.jugnoo.home.dialogs.SavedAddressPickupDialog;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.model.SearchLocation;
import product.clicklabs.jugnoo.utils.FrameAnimDrawable;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.SquareCap;
import com.hippo.ChatByUniqueIdAttributes;
import com.hippo.HippoConfig;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import org.json.JSONArray;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import androidx.fragment.app.FragmentManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.PicassoTools;
import io.branch.referral.Branch;
import product.clicklabs.jugnoo.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.datastructure.RidePath;
import product.clicklabs.jugnoo.fragments.RideSummaryFragment;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.utils.FacebookLoginHelper;
import android.location.LocationManager;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.ChatActivity;
import product.clicklabs.jugnoo.FareEstimateActivity;
import product.clicklabs.jugnoo.rentals.InstructionDialog;
import product.clicklabs.jugnoo.retrofit.RestClient;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.squareup.picasso.CircleTransform;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogModeValue;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.SoundMediaPlayer;
import android.content.res.Resources;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import product.clicklabs.jugnoo.apis.ApiCancelRequest;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import android.os.Handler;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import product.clicklabs.jugnoo.home.dialogs.PriorityTipDialog;
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse;
import product.clicklabs.jugnoo.wallet.WalletRechargeWebViewActivity;
import androidx.core.view.GravityCompat;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.directions.JungleApisImpl;
import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.RideCancellationActivity;
import android.text.Spanned;
import product.clicklabs.jugnoo.apis.ApiEmergencyDisable;
import product.clicklabs.jugnoo.datastructure.FeedBackInfo;
import product.clicklabs.jugnoo.datastructure.FeedbackReason;
import product.clicklabs.jugnoo.home.dialogs.EditDropConfirmation;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.google.android.gms.maps.SupportMapFragment;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import java.util.Locale;
import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.Constants;
import product.clicklabs.jugnoo.fragments.ProfileVerificationFragment;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.home.dialogs.CancellationChargesDialog;
import product.clicklabs.jugnoo.home.dialogs.NotesDialog;
import product.clicklabs.jugnoo.home.dialogs.TutorialInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.VehicleFareEstimateDialog;
import product.clicklabs.jugnoo.rentals.damagereport.DamageReportActivity;
import product.clicklabs.jugnoo.room.DBObject;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.tutorials.NewUserFlow;
import product.clicklabs.jugnoo.tutorials.newtutorials.activities.TutorialActivites;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.utils.LocaleHelper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.mimevo.datastructure.FuguCustomActionModel;
import com.mimevo.home.FreshActivity;
import product.clicklabs.jugnoo.DeleteCacheIntentService;
import product.clicklabs.jugnoo.utils.CustomInfoWindow;
import androidx.annotation.Nullable;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import com.google.android.gms.maps.model.BitmapDescriptor;
import product.clicklabs.jugnoo.datastructure.PendingCall;
import product.clicklabs.jugnoo.emergency.EmergencyActivity;
import product.clicklabs.jugnoo.emergency.EmergencyDialog;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;
import android.text.method.LinkMovementMethod;
import com.facebook.appevents.AppEventsLogger;
import java.math.BigDecimal;
import java.util.Currency;
import kotlin.coroutines.CoroutineContext;
import product.clicklabs.jugnoo.adapters.AddressAdapter;
import product.clicklabs.jugnoo.promotion.ReferralActions;
/**
 * Because the class implements these interfaces itself, the activity instance can be passed
 * directly as the map fragment's OnMapReadyCallback, as a view's View.OnClickListener, and as the
 * listener for the listed adapters and dialogs. Implementing kotlinx CoroutineScope from Java
 * means providing getCoroutineContext(), the context that every coroutine launched on this scope
 * inherits.
 * Runs the passenger home screen of a ride-booking flow. It keeps the map overlays (route
 * polylines, driver markers), the pickup and drop entry views and a sliding bottom panel in step
 * with the static passengerScreenMode and the shared ride state in Data.autoData. The helpers read
 * that mode to decide what to draw or save: the camera is fitted only while a driver is assigned
 * or the ride is under way, and the bearing of whichever driver marker the mode uses is saved.
 * Several helpers write to Prefs (recent destinations, driver bearing, one-shot help flags) so
 * that later screens and launches can restore that state. Most UI helpers catch and print any
 * exception rather than pass it on.
 * Implements many adapter, dialog and map callback interfaces so this one activity receives the
 * events of the whole home flow. Because it is a CoroutineScope, it must also supply a coroutine
 * context.
 * Drives the passenger home screen of a ride-booking flow. It places and clears map markers and
 * route polylines, keeps the pickup and drop views in step with booking state held in
 * Data.autoData, and swaps ride-end fragments in and out of the driver details container. Many
 * helpers read the static passengerScreenMode to decide what to show, so it must be set before
 * they run. Several helpers (the rate dialog, the bitmap loader, the covered-path polylines) are
 * created on first use, cached in fields and reused. Two static helpers end the session and
 * restart the app at the splash screen.
 * Drives the passenger's home screen for ride booking, tracking and post-ride flow. It builds
 * pickup and destination map markers, confirms a ride request against the device location, and
 * polls for driver info on a timer. It turns an accepted-driver JSON payload into shared ride
 * state and a new screen mode. Most state lives in the static Data.autoData object and the static
 * passengerScreenMode. Mode changes always reach onScreenModeChanged on the UI thread, even when
 * they start on timer or network threads.
 * Implements many adapter, dialog and fragment callback interfaces, so those components call back
 * into this activity rather than holding their own ride logic.
 * Drives the passenger home screen: the map, the bottom ride panel, the fare and ride-request
 * flows, and the rating submission. Static fields `userMode`, `passengerScreenMode` and
 * `appInterruptHandler` hold the screen state. Animators, posted runnables and network callbacks
 * re-read that state when they run, not when they are created. `checkRideStatus` fetches the user
 * status on a worker thread and then calls `applyPassengerMode` on the UI thread, which switches
 * the visible screen. Flags such as `isRideRequestPending` and `bidMode` are shared by the
 * padding, fare and request methods, so changing one changes map layout and fare requests
 * together.
 * The activity registers itself as the listener for many adapters and dialogs, so their callbacks
 * arrive here and act on the shared screen fields below.
 * Switches the passenger home screen between ride states. updateScreenForMode first removes map
 * markers that the new mode does not keep, then runs one switch branch per PassengerScreenMode
 * that toggles layouts, builds markers and moves the camera from the shared ride data in
 * Data.autoData. After the branch it runs a common tail: panel refreshes, an optional status
 * sound, saving the mode in Prefs under "current_state", and informing the tracking log helper.
 * Static fields (userMode, passengerScreenMode, lastKnownLocation) and instance flags such as
 * cancelPending, isRideRequestPending, bidMode and isAwaitingDriver steer which sub-layout each
 * branch shows. The whole body sits in one try block, so an exception ends the transition wherever
 * it happens.
 * The activity is the callback target for every adapter, dialog and fragment listener in the
 * implements clause and for the map-ready callback. All of those callbacks therefore read and
 * change the same fields that updateScreenForMode uses to decide what is visible.
 * Runs the passenger home screen of a ride-booking app. The static passengerScreenMode decides
 * which layouts are shown, and methods change it by assigning the field and passing it to
 * setScreenMode in the same expression. Ride state lives in the shared Data.autoData object: place
 * clicks, ride-type selection, GPS-lock updates and bid cancels change it and then refresh views
 * from it. Background work runs on java.util.Timer instances and Runnables posted to getHandler();
 * the stop and cancel methods cancel them and set them to null so they can be created again.
 * Cancelling a request or a bid goes through callback objects, whose branches clear state,
 * re-check ride status or refresh the bid list.
 * Implements many listener interfaces, so dialogs, adapters and fragments all call back into this
 * one activity, and each callback reads or changes passengerScreenMode and Data.autoData.
 * Runs the passenger home screen: a map with a pickup marker, a sliding bottom panel of ride
 * options, and many views whose visibility depends on the static passengerScreenMode. Most
 * handlers first set passengerScreenMode and then call setScreenMode, which redraws the views for
 * that mode. Back presses, place search errors, driver arrival and ride start results all follow
 * that order. Shared ride state is read from Data.autoData on almost every path, so it must be
 * loaded before these methods run. Events from outside the UI thread are posted through
 * runOnUiThread before they touch any view.
 * Implements many listener interfaces so that dialogs, adapters and fragments can call back into
 * this activity directly, without extra wrapper objects.
 * Drives the passenger home screen: it works out the current position and the map centre, and
 * switches marker icons and status text as the ride moves through PassengerScreenMode states. It
 * also shows or hides the top bar, fare estimate and GPS lock buttons from shared flags. Route
 * drawing fetches directions on a background thread and posts every map change back to the UI
 * thread: first the route polyline, then the driver marker animation or a camera fit. Most methods
 * read the shared Data.autoData and the static passengerScreenMode, so these must be set before
 * views are refreshed. Many steps catch and print exceptions, so one failure leaves the screen as
 * it was instead of crashing.
 * Home screen activity that drives ride booking on a map: it switches the selected region and
 * rebuilds the booking panel, shows or hides payment options, filters nearby drivers onto the map,
 * animates the assigned driver's marker and shows the fare and pay-online options when a ride
 * ends. Most methods read and write the shared Data.rideData and Data.userData objects and the
 * static userMode and passengerScreenMode, which decide which branches run. selectRegion takes a
 * snapshot of the old selection, switches regions, sets layout visibility, works out whether the
 * map must move and then refreshes the coupon. consumeDriverLocationUpdates parses streamed JSON
 * and sends marker animation to the UI thread.
 * Implements many adapter, dialog and map callback interfaces, so those components call back into
 * this activity rather than holding their own state.
 * Drives the passenger home screen around a shared static screen mode that decides how each event
 * is handled. A chosen place becomes the pickup, the drop, or an edit to a live ride's drop,
 * depending on that mode. After a change it switches the screen and then either fetches a fare
 * estimate or starts the request flow. Camera framing, the offer banner and map padding read the
 * region currently selected in the bottom panel. Ride state lives in Data.autoData, and most
 * methods catch and print their own exceptions so the UI keeps running.
 * Builds the passenger home screen's non-view state: map bookkeeping, search, pickup and drop, bid
 * countdown, rental lock polling and payment selection. The constructor wires every callback
 * object up front, so receivers, runnables and listeners exist before any lifecycle method can
 * register or post them. Those callbacks route into activity methods such as refreshScreen,
 * startRideRequest and switchPassengerScreen. Ride data is shared through the static Data.autoData
 * and the static passengerScreenMode, which several callbacks read to decide whether to act at
 * all. Timed work (bid countdown, fare refresh, lock polling) is posted on getHandler() and stops
 * by not reposting itself.
 * Routes results that other screens send back to the home screen, handles the back button, and
 * starts actions for the ride buttons. onActivityResult branches on the request code and, for the
 * saved-address codes, on pendingCount, a counter that must be set before the other screen is
 * launched and is cleared once the result has been handled. The branches read and update the
 * static passengerScreenMode, the map markers, the address text views and the shared Data.autoData
 * ride state. onBackPressed closes overlays first and only then hands off to handleBackNavigation,
 * which the schedule-ride result also uses.
 * Builds the rider's home screen. onCreate applies the saved language, inflates the layout and
 * seeds shared ride state from the static Data holders. It then looks up every view and attaches
 * its listener. Nearly every listener reads or writes Data.autoData, Data.userData and the Region
 * selected in bottomPanel's request options, so that shared state must be loaded before the user
 * can tap. Static fields publish the last location, the screen mode and the interrupt handler to
 * other classes. Delayed posts to the handler run the menu refresh, new-user flow, campaign popup
 * and jeanie load after the views are wired.
 * Drives the passenger home screen around a Google map. When the map is ready it styles the map,
 * places the camera using intent extras or the global Data location, and wires marker taps and
 * camera-state callbacks; these redraw saved-place markers by zoom band and re-run location
 * handling when the map settles. The static userMode, passengerScreenMode and appInterruptHandler
 * are shared across the process and given defaults here before the mode-specific UI is applied.
 * Several UI steps are posted on the activity handler with a 500 ms delay, so they run after the
 * synchronous setup has finished. onNewIntent turns a custom action payload into a deep link,
 * onPause refreshes and saves ride state, and onDestroy releases receivers, helpers and the
 * location database.
 * Adapters, dialogs and fragments call back into this single activity instance through the many
 * listener interfaces it implements.
 * Drives the rider's home screen: a map, a bottom panel and the views for each ride stage, all
 * kept in step with the shared ride state in Data.autoData and the static passengerScreenMode.
 * onResume does most of the syncing: it rereads ride-type and saved-place data, may reset the
 * pickup to the device location, reapplies the UI for the current mode, and runs one-shot pending
 * actions such as feedback thanks, deep links and a stored contacts error. Several boolean flags
 * carry intent from one lifecycle step to the next; for example, startActivity sets
 * isFareEstimateShown so the next onResume does not reset the pickup. Server calls (select bid,
 * add drop) post form parameters and update Data.autoData and the views when the call completes.
 * Runs the customer home screen for booking rides and for following a ride on a Google map. Screen
 * state lives in the static passengerScreenMode and in the global Data.autoData and Data.userData
 * holders, which every method here reads and writes. When a ride ends, getRideSummary fetches the
 * end-of-ride data, parses it into those holders and switches the screen to the ride-end mode. If
 * that fetch fails, showRetryDialog calls getRideSummary again until it succeeds. While a driver
 * is coming or has arrived, startDriverTracking streams or polls the driver's position, and
 * addDriverMarker and updateCurrentLocationMarker keep the map markers current.
 * The activity itself is the listener for many adapters, dialogs and fragments, so their callbacks
 * land on this instance and act on the fields below.
 * Passenger home screen that runs the ride lifecycle on a map: it tears down a finished ride,
 * handles a failed driver search and polls the live path of an ongoing ride. resetRideState clears
 * the shared Data.rideData, the UI and the camera, and 500 ms later returns the screen to its
 * initial mode. showDriverSearchFailure picks the next request level and shows one of three
 * dialogs. startRideTracking replaces any running poll with a Timer task that fetches new path
 * points off the UI thread, then draws and stores them on the UI thread. The static location and
 * screen mode are shared across these steps, as are the timer, marker and flag fields.
 * Besides being the map and screen host, the activity receives callbacks from its adapters,
 * dialogs and fragments through the interfaces it implements; many of those callbacks have empty
 * bodies here.
 * Shows the passenger's home map and turns pickup, destination, ride type and bid input into fare
 * estimates, route drawing and ride or driver-search requests. updateFareEstimate builds a single
 * ApiFareEstimate whose callback fills the price and charge labels, draws the route and drop
 * marker, and can go straight on to a driver search. validateAndRequestRide checks any reverse-bid
 * value before it picks between a driver search, a rental request and the normal pickup check. The
 * static passengerScreenMode decides which markers and location-service state apply, and saved
 * places and a recently entered destination are read back from Prefs as Gson JSON.
 * Runs the passenger home screen: it follows map and location changes, asks for nearby drivers and
 * fare estimates, starts ride requests and bidding, and shows campaign, payment and driver
 * dialogs. Most of the state lives in the static Data.autoData and Data.userData objects, which
 * these methods read and write together with the static passengerScreenMode and lastKnownLocation.
 * Most UI updates only run while passengerScreenMode is P_INITIAL and isRideRequestPending is
 * false. Helpers such as the campaign image target, the wallet balance API and the tracking log
 * helper are created on first use and then reused. Dialog fragments are shown through a
 * transaction that first removes any earlier instance with the same tag.
 * Drives the passenger home screen: it fills pickup and drop address views, toggles layouts,
 * redraws the in-ride route and opens dialogs for recharges, push messages, rental stations and
 * ride confirmation. Most decisions read the static passengerScreenMode together with the shared
 * Data.rideData and Data.userData objects and flags stored through Prefs. Address text comes first
 * from a nearby saved place, then from rideData's cached address, and only then from an
 * asynchronous reverse geocode whose callback writes the result back into rideData. Campaign and
 * banner images load through Picasso into Target objects that switch the visible layouts once a
 * bitmap arrives.
 * The activity implements every adapter, dialog and fragment callback itself, so it can hand
 * itself to them directly, as the RentalStationAdapter built in showRentalStationsDialog does with
 * HomeActivity.this.
 * Runs the passenger home screen: it holds the map, the pickup and drop text views, the bottom
 * panel and a set of flags that track screen mode and pending requests. API helpers for finding a
 * driver, fetching saved addresses and cancelling a campaign are each created once on first use,
 * and their callbacks come back into this activity, which updates views, markers and the shared
 * Data.autoData and Data.userData state. A find-driver call runs onPreExecute first, which clears
 * markers, spins the progress wheel and disables the location button. The fetch, proceed and menu
 * callbacks follow, and onFinish then restores those views. Small helpers move menu and top-bar
 * views by 20 scaled pixels and then set a new top margin, so the end position stays after the
 * animation clears.
 * Implements many listener interfaces so that dialogs, adapters and fragments can call straight
 * back into this activity.
 * Drives the passenger home screen: a Google map with bottom panels that change with the ride's
 * progress, plus bidding, package, coupon and deep-link handling. Nearly every method reads the
 * shared Data.autoData and Data.userData, so those must be loaded before the refresh methods run.
 * The static passengerScreenMode selects which panels, markers and trackers are active, and
 * updateUiForMode starts or stops the timers to match it. Several refreshers post a runnable to
 * measure a panel after layout and pass that height to updateMapPadding, so the map content stays
 * above whichever panel is showing.
 * Runs the passenger home screen of a ride-booking flow and switches its views by the shared
 * static passengerScreenMode, reading ride state from the global Data.autoData and user settings
 * from Prefs. Place search is shown by adding a PlaceSearchListFragment into one of three
 * containers, each under its own tag, and is removed again when hidden. After a clear, resetMap
 * redraws the map overlays (pokestops, saved places, points of interest). Tipping, rental lock
 * updates and tutorial playback hand off to interactors, ApiCommon or other activities, and their
 * callbacks then refresh this screen's views.
 * Implements many listener and callback interfaces, so dialogs, adapters and fragments all report
 * back to this one activity instead of to separate handlers.
 * Drives the passenger home screen: it reads ride state held in Data.autoData and the static
 * screenMode and turns it into map markers, view visibility, title text and saved preferences.
 * Helpers such as updateTitle, updateLayoutsForMode and updateChatBadge rebuild parts of the UI
 * from that state and can be called again whenever it changes. loadPickupRegions must fill
 * hoverInfoList before selectPickupRegion reads from it. A ride request starts in
 * checkPickupAndStart, which checks the map, the connection, the ride options and the payment
 * option, may move the pickup to a nearby saved address, and otherwise opens the confirmation
 * dialog; retryRideRequest sends the request again. Many helpers catch and print exceptions, so
 * missing state leaves the screen as it was instead of crashing.
 */
// This part of the home screen activity handles results returned from other
// screens, the back button, and taps on the ride action buttons.
public class HomeActivity extends RazorpayBaseActivity
		implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	/**
	 * Static fields are shared by every HomeActivity instance and by any code that reads them, and
	 * they outlive any single instance. An object stored here stays reachable until the field is
	 * reassigned or cleared. lastKnownLocation starts as null, so readers must handle the case
	 * where nothing has been stored yet.
	 * Static, so every instance shares it. moveCameraToCurrentLocation treats null as "no fix yet"
	 * and retries later.
	 * Static, so it is shared across instances. showRideConfirmationDialog may set it to null or
	 * build it from the pickup point, and handleAcceptedDriverInfo falls back to it when the
	 * payload has no pickup coordinates.
	 * Static, so every instance of the activity shares it. In P_INITIAL it is the second choice
	 * for pickup coordinates when Data.latitude or Data.longitude is zero. It is also the camera
	 * target when no pickup LatLng is set.
	 * Static, so it is shared by every instance of this screen. getCurrentLatLng prefers it over
	 * the Data values.
	 * Static, so one value is shared by every instance in the process. The tutorial banner click
	 * uses it in place of LocationFetcher's saved latitude and longitude whenever it is non-null.
	 * Static, so it outlives the activity; onResume copies it into the current and pickup LatLng
	 * when it resets the pickup to the device position.
	 * Static, so it outlives any one instance; the delayed step in resetRideState reads it, and if
	 * it is null the camera reset and the return to P_INITIAL are both skipped.
	 * Shared across instances; startRideRequest builds it from Data.latitude and Data.longitude
	 * with 50 m accuracy when no fix has arrived yet.
	 * Preferred source for the current position in getCurrentLatLng2, which falls back to
	 * Data.latitude and Data.longitude while this is null.
	 */
	public static Location lastKnownLocation;
	/**
	 * These are static, so every instance sees the same value, and runnables posted earlier see
	 * whatever value is current when they fire.
	 * updateScreenForMode does nothing at all unless this equals UserMode.PASSENGER.
	 * Static, so every instance shares it; onRideStartResult acts only when this is PASSENGER.
	 * Static, so it is shared by all instances. showNearbyDrivers draws drivers only when this is
	 * PASSENGER.
	 * Static, so every instance and caller shares one mode; onRideAccepted acts only when it is
	 * Static, so the value outlives any one instance of the activity; onMapReady sets it to
	 * PASSENGER only while it is still null.
	 * Static, so the value is shared by every instance; onPreExecute of the find-driver callback
	 * resets cameraAnimating only when this is PASSENGER.
	 */
	public static UserMode userMode;
	/**
	 * Static, so it is shared by every instance and read by the helpers below. While it is null
	 * every mode comparison fails, so camera fitting and bearing saving do nothing.
	 * Static screen state read by clearDialogForMode, adjustMapHeight, enableMyLocation,
	 * isRequestOrArrivedState and refreshPlaceViews to choose what to show.
	 * Static current screen mode. It is set by handleAcceptedDriverInfo and resetScreenToInitial
	 * and then passed to onScreenModeChanged.
	 * Read by the P_INITIAL branch to decide whether to draw the start marker. The ride-end
	 * fallback assigns P_INITIAL to it before re-entering updateScreenForMode, so that check sees
	 * the new mode.
	 * Static, so every instance of this class reads the same mode, and it outlives any single
	 * activity instance within the process. Mode checks throughout compare against it by identity.
	 * Static state key for the whole screen; nearly every method branches on it. Assigning it has
	 * no visible effect until setScreenMode is called with the new value.
	 * Static screen state read by onLocationPicked and updateTopBarLayout to decide what they may
	 * change.
	 * Static screen state that decides branches in selectRegion, handleLocationSaved,
	 * consumeDriverLocationUpdates and showNearbyDrivers.
	 * Static screen state that onPlaceSearchPost, moveCameraToLocation and updateOfferBanner
	 * branch on; switchPassengerScreen is called after it changes.
	 * Static, so the current screen mode is shared across instances; the fare runnable, the bid
	 * push branch and the payment refresh all read it to gate their work.
	 * Static, so every instance of the activity shares one mode; several result branches act only
	 * in P_INITIAL, P_DRIVER_ARRIVED or P_IN_RIDE.
	 * Static screen state that picks the branch taken by camera placement, pickup address fill and
	 * marker taps; onMapReady defaults it to P_INITIAL when null.
	 * Static ride stage that decides which views onResume and switchPassengerScreen show;
	 * onDriverAssignFailed moves it from P_ASSIGNING back to P_INITIAL.
	 * Static, so it is shared by every instance and also read from the polling TimerTask thread.
	 * getRideSummary sets it to P_RIDE_END before calling switchPassengerScreen.
	 * Static screen state; resetRideState sets it to P_INITIAL and passes it to
	 * switchPassengerScreen.
	 * Static, so it is shared by every instance of this activity; marker and location-service
	 * logic branch on it.
	 * Current stage of the passenger flow. Most UI methods here only act in P_INITIAL, and
	 * updateFabVisibility hides the floating button in P_REQUEST_FINAL, P_DRIVER_ARRIVED and
	 * P_IN_RIDE.
	 * Static, so one value is shared by every instance; redrawRoutePolyline,
	 * fillAddressFromLocation and isRideActive all branch on it.
	 * Static screen mode; P_INITIAL decides whether the schedule-ride button and tutorial show,
	 * whether pickup is refilled after saved addresses load, and whether the pokestop check runs
	 * after drivers are fetched.
	 * Static, so it is shared by every HomeActivity instance and readable from static helpers; the
	 * mode checks in refreshMultiDestMarkers, updateRecenterButton and handleDeepLinkRide all read
	 * it.
	 * Static, so every instance and every static helper sees the same screen mode; most checks
	 * below compare against it rather than against a mode parameter.
	 */
	public static PassengerScreenMode passengerScreenMode;
	/**
	 * The field is typed as an interface this class implements, so a HomeActivity instance can be
	 * stored here and reached by code that holds no reference to the activity. It is null until
	 * assigned.
	 * onCreate assigns the activity itself to this field. The most recently created HomeActivity
	 * is therefore the one reachable through it, and the static keeps that activity referenced.
	 * Static reference to a handler; onDestroy sets it to null.
	 */
	public static AppInterruptHandler appInterruptHandler;
	/**
	 * When true, the next onResume reapplies the UI for the current mode instead of calling
	 * checkRideStatus; onResume always clears it at the end.
	 * Static flag that skipRatingByCustomer sets to true right before resetRideState(0).
	 */
	public static boolean isRideRequested;
	/**
	 * The field starts at -1 rather than the default 0, so a stored 0 stays distinguishable from
	 * the untouched starting state.
	 * Starts at -1, which is neither 0 nor 1, so the first updateTitle call never shows the
	 * disable dialog; updateTitle then keeps it at 0 or 1 to detect a switch from emergency mode
	 * back to normal.
	 */
	public static int emergencyState = -1;

	RelativeLayout topContainerLayout;
	boolean mapLoaded;
	TextView driverRatingText;
	/**
	 * Marker fields hold handles to markers already placed on the GoogleMap. A marker leaves the
	 * map only when remove() is called on its handle, so overwriting or nulling the field without
	 * that call leaves the old marker drawn.
	 * Kept only when the new mode is P_INITIAL. Every other mode removes it, and P_ASSIGNING,
	 * P_REQUEST_FINAL, P_DRIVER_ARRIVED and P_IN_RIDE add a new marker and assign it here.
	 * Replaced on each showStartMarker call; it is null until the first marker is added, and that
	 * case is absorbed by the try block there.
	 * Held so the old marker can be removed before a new one is added, which keeps the map to a
	 * single pickup marker.
	 */
	Marker pickupMarker;
	private RelativeLayout specialPickupLayout;
	/**
	 * Attached to tipOtherValueEditText, not to an address field. It turns each typed value into
	 * tipAmount.
	 */
	private TextWatcher addressTextWatcher;
	private ImageView safetyIconImage;
	private int bidRetryCount;
	RelativeLayout requestLayout;
	LinearLayout fareInfoLayout;
	TextView driverVehicleText;
	Marker dropMarker;
	private TextView specialPickupTitleText;
	private ViewGroup bottomLayout;
	private ImageView emergencyIcon;
	private ApiCampaignAvailRequest campaignAvailRequest;
	TextView pickupAddressText;
	RelativeLayout fareEstimateLayout;
	ViewGroup driverDetailsLayout;
	/**
	 * Survives only the moves between P_REQUEST_FINAL and P_DRIVER_ARRIVED. While it exists, those
	 * modes animate it to the driver's new position instead of resetting the map and creating a
	 * new marker.
	 */
	Marker driverMarker;
	private TextView specialPickupDescText;
	private ImageView scheduleRideIcon;
	private ImageView shareRideIcon;
	/**
	 * Picasso keeps only a weak reference to a Target. Holding it in this field keeps it reachable
	 * until the load finishes; a Target kept only in a local variable can be collected before its
	 * callback runs.
	 * Created once by getCampaignTarget. It reads cachedCouponCode and campaignActionType when the
	 * bitmap arrives, so it always uses the values from the latest call.
	 */
	private Target campaignTarget;
	TextView dropAddressText;
	RelativeLayout promoLayout;
	ViewGroup driverRatingLayout;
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
	 * The line currently on the map; redrawRoutePolyline removes it before drawing a fresh one
	 * from routeOptions, so repeated redraws do not stack lines.
	 */
	Polyline routePolyline;
	private Button raiseBidButton;
	ProgressWheel pickupProgressWheel;
	ViewGroup paymentLayout;
	LinearLayout feedbackLayout;
	/**
	 * A PolylineOptions is only a description of a line; nothing is drawn until it is passed to
	 * GoogleMap.addPolyline. That lets the options be kept and re-added after the map or its lines
	 * are cleared.
	 * Both this and pendingPolyline are reset by removePolyline.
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
	ViewGroup noDriversLayout;
	LinearLayout rideTypeLayout;
	NonScrollGridView feedbackReasonsGrid;
	private TextView poolSeatsLabel;
	private TextView bidExpiryText;
	RelativeLayout requestingLayout;
	ImageView vehicleImage;
	/**
	 * Created first from the flat Data.autoData.getFeedbackReasons() list. Every rating change
	 * replaces it with the reasons for that score. The submit handler always reads the selected
	 * reasons from whichever instance is current, so it must be swapped before driverGrid is
	 * rebound.
	 */
	FeedbackReasonsAdapter feedbackReasonsAdapter;
	TextView requestingText;
	TextView vehicleNameText;
	/**
	 * Dropped on ride end and again at the end of every passenger transition, so a badge list is
	 * never carried from one mode into the next.
	 * Rebuilt on every plus-badge tap from the image badges of the feedback entry for the current
	 * score. It is therefore never reused across scores.
	 */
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
	/**
	 * Cleared by onRideTypeSelected when the chosen service type has promos disabled.
	 * The offer layout click copies this coupon into the request options when the selected coupon
	 * has no positive id. It lets the coupons dialog reopen with the last choice.
	 */
	PromoCoupon selectedPromoCoupon;
	private Button decreaseBidButton;
	TextView etaText;
	RelativeLayout shareLayout;
	private TextView rideEndWaitText;
	/**
	 * Created lazily by getDriverTipInteractor and nulled when tipping is not offered, so the next
	 * use is bound to the current engagement id.
	 */
	private DriverTipInteractor driverTipInteractor;
	Button cancelBidButton;
	private PaymentOptionDialog paymentOptionDialog;
	TextView etaLabelText;
	RelativeLayout emergencyLayout;
	private TextView rideEndPaidText;
	private boolean bidsShown;
	/* assigning Layout fields */
	private ViewGroup bidLayout;
	TextView fareFactorText;
	Button callDriverButton;
	private TextView rideEndDiscountText;
	public ASSL screenScaler;
	private RecyclerView bidsRecyclerView;
	private LinearLayout bidAmountLayout;
	TextView surgeText;
	TextView cancelRideButton;
	private TextView rideEndWalletText;
	private BidsPlacedAdapter bidsPlacedAdapter;
	private TextView bidAmountText;
	RelativeLayout surgeLayout;
	Button shareRideButton;
	private TextView rideEndCashText;
	private ViewGroup bidsLayout;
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
	private ViewGroup bidTimerLayout;
	private Button skipBidButton;
	/**
	 * A TimerTask can be scheduled only once. Scheduling the same instance again throws
	 * IllegalStateException, so each restart needs a fresh task object. The same holds for
	 * driverLocationTimerTask and pollingTimerTask.
	 * Removed from the handler on every transition except to P_ASSIGNING, and the top bar timer is
	 * hidden at the same time. The task can therefore only keep running while the mode stays
	 * P_ASSIGNING.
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
	/**
	 * Kept in a field because Picasso holds Targets only weakly; a local Target could be collected
	 * before the banner bitmap arrives.
	 */
	private Target bannerTarget;
	ViewGroup searchLayout;
	ViewGroup driverInfoLayout;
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
	/**
	 * Supplies the selected region through getRequestRideOptionsFragment().getRegionSelected().
	 * That region provides the ride type, the notes flag and the ETA used for the assigning pickup
	 * marker.
	 */
	public SlidingBottomPanelV4 bottomPanel;
	public boolean vehiclesTabShown;
	ImageView scheduleCloseIcon;
	StringBuilder statusBuilder;
	TextView centerPinEtaUnitText;
	ImageView driverChatIcon;
	/**
	 * Started and stopped only when findDriverAnimationView is an ImageView, so for any other view
	 * type it is never touched.
	 */
	private AnimationDrawable loadingAnimation;
	ImageView scheduleArrowIcon;
	/**
	 * pollingTimer, pollingTimerTask and pollingStartTime are declared together. The start time
	 * and the other long time fields hold 0 until assigned. Subtracting an unassigned 0 from a
	 * clock reading yields the whole clock value, not an elapsed span; for example, now − 0 gives
	 * the raw millisecond count.
	 * pollingTimer and countdownTimerTask are both torn down by stopPolling.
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
	 * Collects every route point in onDirectionsSuccess so animateToBounds can frame the whole
	 * path; it is rebuilt for each route.
	 */
	private LatLngBounds.Builder boundsBuilder;
	private VehiclesTabAdapter vehiclesTabAdapter;
	LinearLayout scheduleOptionsLayout;
	long pollingStartTime;
	TextView destinationText;
	/**
	 * In-ride overflow menu anchored to moreOptionsIcon and inflated from menu_in_ride. Only the
	 * cancel item is acted on, by forwarding to cancelRideButton2's click.
	 */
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
	/**
	 * The room database instance from DBObject. onCreate hands it to DBCoroutine, so coroutine
	 * work started from this screen uses the same instance.
	 */
	private SearchLocationDB searchLocationDb;
	TopBar topBar;
	TextView destinationSubText;
	RelativeLayout inRideLayout;
	private Button rideEndOkButton;
	private PokestopHelper pokestopHelper;
	private ImageView centerPinIcon;
	private CardView bidCard;
	/**
	 * Rebuilt by every mode branch except P_SEARCH. It is anchored to mapRootView in P_INITIAL and
	 * to assigningView in the other modes. P_SEARCH uses whatever instance the previous mode
	 * created.
	 */
	FABViewTest fabView;
	ViewGroup destinationLayout;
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
	public GoogleMap googleMap;
	private RelativeLayout confirmDetailsLayout;
	ImageView inRidePromoIcon;
	private TextView rideEndTitleText;
	private TextView vehicleSeatsText;
	String bidCurrency;
	TouchableMapFragment touchableMapFragment;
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
	ViewGroup inRideInfoLayout;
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
	 * minZoom doubles as the z-index of the route polyline. At 0 the route draws beneath end
	 * markers, which use z-index 2.
	 * The zoom values start at 2.0 and 0.0 here; nothing in this constructor changes them.
	 * Starting camera zoom kept for the activity; no method shown here reads it.
	 * Starting zoom level for the map camera, kept as a float because the map API takes float zoom
	 * values.
	 */
	private float defaultZoom = 2.0F;
	private float minZoom = 0.0F;
	boolean mapTouched;
	/**
	 * Two separate formatters are kept, so changing the pattern or digit settings of one never
	 * alters text produced by the other.
	 */
	DecimalFormat decimalFormat;
	DecimalFormat decimalFormatOneDigit;
	/**
	 * The two list fields are declared in step with routePolyline and routePolylineOptions: drawn
	 * handles in one list, their descriptions in the other. Both lists stay null until created, so
	 * adding to either before that throws NullPointerException.
	 * Created on demand in clearRoutePolylines, and only when the map exists.
	 * Polylines currently on the map; redrawPolylines clears them through clearRoutePolylines
	 * before adding new ones, so this list is the only handle for removing old routes.
	 */
	ArrayList<Polyline> routePolylines;
	/**
	 * Cache filled by buildCoveredPathPolylines. A null or empty list tells that method to build
	 * it again.
	 * Set to null by clearRoutePolylines2 just before redrawPolylines runs.
	 * Set to null after new path points are stored, just before redrawPolylines runs.
	 */
	ArrayList<PolylineOptions> polylineOptionsList;
	boolean zoomedToMyLocation;
	boolean dropLocationSearched;
	boolean intentFired;
	boolean rideRequested;
	boolean feedbackSkipped;
	/**
	 * Set to true when a special pickup spinner item is chosen. onCreate never sets it back to
	 */
	public boolean isDropSet;
	private int previousHeight;
	private int etaRetryCount;
	private int likedLocationType;
	private boolean safetyInfoDismissed;
	private JeanieController jeanieController;
	private int panelHeight;
	int dropCounter;
	/**
	 * Set to false on entering P_INITIAL or P_RIDE_END.
	 * dropLocationSet becomes true once drawRoutePolyline gets a non-null directions result, even
	 * if that result's path is empty.
	 * When false, an empty path poll still redraws the route at the driver's current position.
	 */
	public boolean dropLocationSet;
	public boolean confirmedScreenOpened;
	/**
	 * mapBottomPadding is a blank final field. Java requires it to be assigned exactly once during
	 * construction, and it cannot change for the life of the instance.
	 * Final and fixed at 4 in the constructor, since a final instance field must be assigned
	 * exactly once there.
	 */
	public final int maxCount;
	private String lastAddress;
	private T20Ops t20Ops;
	/**
	 * Tells onPlaceClick whether a picked place fills the pickup views or the drop views.
	 * openPlaceSearch sets it; onRentalStationClick forces DROP.
	 * Used by onPlaceSearchPost when the caller passes a null search mode.
	 */
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	private ArrayList<SearchResult> searchResults;
	private int searchResultCount;
	public float previousZoomLevel;
	private boolean addressFetched;
	/**
	 * Read together with etaMinutes after drivers are fetched; when this holds a failure message
	 * and etaMinutes is set, a driver-search failure is shown once and this is set back to null,
	 * while etaMinutes keeps its value.
	 */
	String dropAddress;
	public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;
	private String lastPickupAddress;
	/**
	 * These lists pair marker handles with the MarkerOptions that describe them, like the polyline
	 * pairs above. Removing markers from the map through their handles does not clear either list;
	 * code must do that separately.
	 */
	private ArrayList<Marker> regionMarkers;
	private ArrayList<MarkerOptions> regionMarkerOptions;
	private float lastZoom;
	private HippoNotificationConfig hippoNotificationConfig;
	/**
	 * A single Gson instance holds no per-call state and can be reused for every conversion,
	 * rather than being built anew each time.
	 */
	public Gson gson;
	public Region selectedRegion;
	private Runnable hideTopBarInfoRunnable;
	String lastMessage;
	private boolean pendingRefresh;
	String pickupLabel;
	String bidTitle;
	boolean suggestionsShown;
	/**
	 * bidMinAmount and bidMaxAmount are boxed Integers, so null is a possible value distinct from
	 * 0. Unboxing a null, for example comparing it with an int, throws NullPointerException, so a
	 * null check must come first.
	 */
	Integer selectedServiceType;
	private Integer previousServiceType;
	String scheduledTime;
	private boolean mpesaHandled;
	public boolean locationChanged;
	private float panelSlideOffset;
	View.OnClickListener clickListener;
	private boolean isMapDragged;
	/**
	 * dropUpdateRunnable, hideMapProgressRunnable and the later Runnable fields follow the same
	 * rule as driverLocationRunnable. Only the stored instance can cancel its own pending post.
	 */
	Runnable refreshScreenRunnable;
	boolean firstLaunch;
	/**
	 * Reposted one second later by moveCameraToCurrentLocation while no location fix is available.
	 */
	Runnable fareEstimateRunnable;
	/**
	 * Used only when stream tracking is enabled: connect is called with the driver request params
	 * and locationStreamCallback, and disconnect is called otherwise.
	 */
	private StreamClient streamClient;
	boolean streamStarted;
	private LogUpiResponse.LogUpiCallback logUpiCallback;
	private int clickCount;
	private Runnable resetClickCountRunnable;
	private ApiFindADriver apiFindADriver;
	private PartnerWithJugnooDialog partnerWithJugnooDialog;
	private PartnerWithJugnooDialog.Callback partnerDialogCallback;
	private int bottomPadding;
	/**
	 * Cleared together with driverMarkerOptions in clearMarkers. Each marker is also removed from
	 * the map there.
	 */
	private ArrayList<Marker> driverMarkers;
	private Runnable fillAmountRunnable;
	private StreamClient.LocationStreamCallback locationStreamCallback;
	private MarkerAnimation.CallbackAnim markerAnimationCallback;
	private boolean markerAnimating;
	/**
	 * Despite the name, startRideStatusPolling uses this as the refresh period in milliseconds:
	 * the tracking duration when tracking mode is 1, otherwise 180000.
	 */
	long lastUpdateTime;
	/**
	 * Start of the current refresh window; the polling task advances it by lastUpdateTime each
	 * time it triggers a refresh.
	 */
	long lastFetchTime;
	long lastRefreshTime;
	long refreshInterval;
	boolean refreshRunning;
	private DeepLinkAction deepLinkAction;
	private ApiFareEstimate apiFareEstimate;
	/** The flag of the latest fare estimate, read by its callback, which is made once. */
	private boolean skipDriverSearch;
	private ApiFetchWalletBalance apiFetchWalletBalance;
	private boolean driversShown;
	private ArrayList<Marker> extraMarkers;
	/**
	 * A receiver registered with registerReceiver can be unregistered only with that same
	 * instance. Keeping both receivers in fields is what lets them be unregistered later.
	 * Unregistering one that was never registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver pushReceiver;
	private BroadcastReceiver walletReceiver;
	/**
	 * Milliseconds left on the bid countdown; -1.0 until a countdown is set, so a tick run from
	 * that state ends at once without reposting.
	 * Milliseconds left before the bid window closes, recomputed from the stored request start
	 * time on every refreshBidView call.
	 */
	private double bidTimeRemaining;
	private Runnable bidTimerRunnable;
	private HomeUtil homeUtil;
	/**
	 * Records which saved-marker style is drawn, so markers are redrawn only when the zoom crosses
	 * into another band.
	 */
	private HomeUtil.SavedAddressState savedAddressState;
	private ArrayList<Integer> idList;
	private CallbackPaymentOptionSelector paymentOptionSelector;
	/**
	 * selectedPaymentOption is a boxed Integer, so null can mean "nothing chosen" separately from
	 * any real option value. Reading it as an int without a null check throws
	 * NullPointerException.
	 */
	private Integer lastPaymentOption;
	private int pollCount;
	/**
	 * Gate for the lock-status poll chain: onFinish reposts the poll only while this is true, so
	 * clearing it ends polling after the in-flight request.
	 */
	private boolean pollLockStatus;
	private Runnable lockStatusRunnable;
	/**
	 * safetyDialogShown, like the other shown, opened and active flags in this class, starts
	 * false. The declaration never resets it, so once set to true it stays true until code assigns
	 * false again.
	 */
	private boolean flagHandled;
    private TextWatcher textWatcher;
    private int currentIndex;
    private ConstraintLayout constraintLayout;
    TextView textViewHeader;
    TextView textViewSubHeader;
    RelativeLayout relativeLayoutDrop;
    TextView textViewLocation;
    ImageView imageViewLocation;
    ProgressWheel progressWheelLocation;
    TextView textViewDropAddress;
    ImageView imageViewDrop;
    ProgressWheel progressWheelDrop;
    private TextView textViewStatus;
    LinearLayout linearLayoutPrimary;
    private TextView textViewChatCount;
    RelativeLayout relativeLayoutSecondary;
    TextView textViewMessage;
    Button buttonAction;
    Timer timer;
    RelativeLayout relativeLayoutBottom;
    private TextView textViewInfo;
    LinearLayout linearLayoutOptions;
    RelativeLayout relativeLayoutTop;
    ImageView imageViewIcon;
    TextView textViewBidTimer;
    private ProgressWheel progressWheelBidTimer;
    ImageView imageViewHeader;
    TextView textViewTitle;
    EditText editTextAmount;
    LinearLayout linearLayoutContainer;
    RelativeLayout relativeLayoutMain;
    RelativeLayout relativeLayoutOverlay;
    public RelativeLayout relativeLayoutPanel;
    private TextView textViewNotice;
    RelativeLayout relativeLayoutHeader;
    ImageView imageViewCenterPin;
	RelativeLayout topBarLayout;
	private ImageView dropPinImageView;
	private ImageView pickupPinImageView;
	PolylineOptions animatedPathOptions;
	private TextView rideTypeText;
	TextView priceText;
	TextView etaLabel;
	TextView titleText;
	TimerTask timerTask;
	RelativeLayout passengerMainLayout;
	TextView destinationTextSecondary;
	ImageView centerPinImageView;
	/**
	 * Route line currently on the map; it is removed before a new route is drawn so only one is
	 * ever shown.
	 * Removed when the animated route is drawn, so it must be set before animateRoutePolyline
	 * runs.
	 */
	private Polyline pendingPolyline;
	EditText fareEstimateEditText1;
	private Button confirmRequestButton;
	RelativeLayout mainLayout;
	RelativeLayout assigningLayout;
	private LinearLayout bidValuesLayout;
	ImageView menuImageView;
	private TextView tipFirstText;
	private TextView tipTwoText;
	private TextView tipThirdText;
	ImageView myLocationImageView;
	/**
	 * Compared with the Double tags of the three tab views in selectRideTimeTab to decide which
	 * one is highlighted.
	 */
	private double tipAmount;
	/**
	 * Passed to handleLocationChange; set when an intent location is applied or once the camera
	 * starts moving.
	 */
	boolean isInitialized;
	/**
	 * Reset to 0 at the start of every estimate and on failure; only a pool success sets it to the
	 * fare index the server returned.
	 */
	int selectedRideTypeIndex;
	/**
	 * Gates findNextRequestLevel: while false, no next request level is ever returned.
	 * Chooses the full-width confirm-ride layout in P_INITIAL, but only when isRideRequestPending
	 * is false.
	 * In updateRideScreen a pool ride goes through checkPickupAndStart instead of
	 * showInitialScreen, and a non-pool ride with a drop or an optional destination does nothing
	 * at all. It also changes the placeholder text in refreshRideLayout.
	 * Returned as-is by isRideDataLoaded. It must be true for updateAddressLabels to do anything
	 * and for the top bar to turn transparent.
	 * Switches selectRegion between the bid layout (amount or payment, bottom sheet) and the
	 * normal layout (bid button, destination row).
	 * While true, settling the map skips location handling unless a drop is pending.
	 * When true, resetRideState moves the pickup to the current location even if free roam is
	 * allowed.
	 * Mirrors Data.autoData.isBidModeEnabled(); updateInitialScreen applies P_INITIAL again
	 * whenever the two differ.
	 * Together with isRideRequestPending, decides whether shouldShowRideOption and
	 * isPoolDestinationEligible hold in P_INITIAL.
	 */
	boolean bidMode;
	private boolean destinationUpdated;
	Runnable pendingRunnable;
    private ImageView pinImageView;
    RelativeLayout bottomContainer;
    private String cachedCouponCode;
    private Button primaryButton;
    private TextView infoTextView;
    /**
     * While true, handleLocationChange skips both reverse geocoding and the fare refresh.
     */
    private boolean cameraMoving;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView detailTextView;
    ViewGroup headerLayout;
    TextView promoLabel;
    RelativeLayout bottomPanelLayout;
    RelativeLayout addedTipLayout;
    /**
     * Makes the next initial-screen handleLocationChange refresh the fare even when the point
     * moved too little to count as a change; it is cleared when used.
     * Set in onMapReady when an intent-supplied location replaced the stored global location.
     */
    private boolean needsPickupRefresh;
    Button bookButton;
    Dialog activeDialog;
    RelativeLayout bottomSheetContainer;
    RelativeLayout bottomLayout3;
    RelativeLayout requestOverlayLayout;
    /**
     * Public flag for other classes; the code shown never reads or writes it.
     * `isRideRequestPending` raises the top margin to 300 units and lets `requestRideFare` run
     * even when no ride data is loaded.
     * In P_INITIAL this is checked before bidMode. When true, the confirm panel is shown with the
     * compact request button, and the camera move to the pickup is skipped.
     * Read and reset once by onRideTypeSelected, which then sets rideTypeSelectionPending and
     * returns to P_INITIAL.
     * Set while a request is being prepared; a back press clears it and returns to P_INITIAL, and
     * updatePickupAddress uses it to choose between the centre pin and bottomLayout5.
     * Together with cancelPending and isRideDataLoaded(), blocks new fare estimates and map
     * padding changes while a request is in flight.
     * While this is true, updateCurrentLocationMarker skips the P_INITIAL branch, so the pickup
     * marker is not redrawn from that condition.
     */
    public boolean isRideRequestPending;
    RelativeLayout dropFieldLayout;
    RelativeLayout pickupFieldLayout;
    TextView paymentLabel;
    TextView driverNameTextView;
    private LatLng lastCameraLatLng;
    TextView corporateLabel;
    ImageView paymentIcon;
    ImageView iconImageView;
    LinearLayout confirmOption2Layout;
    LinearLayout amountLayout;
    /**
     * Reset to 0 before the reverse-bid amount field is updated in updateInitialScreen.
     * Last region whose fare was prefilled into searchEditText2, so the amount is written only
     * once per region change.
     */
    private int lastRegionId;
    RelativeLayout ridePanelLayout;
    RelativeLayout couponLayout2;
    String rideOfferText;
    private boolean configChanged;
    private View mapRootView;
    private Button secondaryButton;
    /**
     * When set, updateInitialScreen moves the camera to the current location once and then clears
     * the flag.
     * Set false by onPlaceClick whenever a place is accepted in initial or search mode.
     * Cleared whenever the map becomes unsettled.
     */
    boolean cameraLocked;
    private float scaleFactor = 2.0F;
    boolean isCameraAnimating;
    private int driverSearchFlag;
    private int driverSearchMode;
    /**
     * When true, P_REQUEST_FINAL, P_DRIVER_ARRIVED and P_IN_RIDE call restartFindDriver(true)
     * instead of hideRideInfo(true).
     */
    public boolean isAwaitingDriver;
    /**
     * Cleared at the start of each ride request and passed to toggleRequestFinalSearch when the
     * ride info is hidden.
     */
    private String engagementId;
    /**
     * callFindADriver reports an offer only when both this and rideOfferText are non-null.
     */
    Integer rideOfferId;
    public boolean isScreenVisible;
    private float lastSlideOffset;
    private boolean isLayoutReady;
    boolean popupShown;
    /**
     * Counts back presses for the two-press exit in handleBackPress.
     */
    private int backPressCount;
    private Runnable backPressResetRunnable;
    /**
     * When true, a campaign image that finishes loading does not open the campaign dialog;
     * checkCampaignAvailability sets it back to false.
     * While set, onShowCampaignImage loads no campaign image and falls back to the search layout.
     * Set to true only when the campaign cancel API reports success.
     */
    private boolean isCampaignCancelled;
    private BroadcastReceiver broadcastReceiver;
    private Runnable delayedRunnable;
    private ImageView bannerImage;
	TextView pickupTextView;
    /**
     * Removed and nulled at the start of every passenger transition, whatever the target mode.
     */
    Marker currentMarker;
    private ImageView bannerCardImage;
    TextView secondaryAddressText;
	/**
	 * Set to null on entering P_INITIAL or P_RIDE_END, together with clearing the stored tracking
	 * logs and dropLocationSet.
	 */
	PolylineOptions routeOptions;
	RelativeLayout bottomInfoLayout;
    TextView campaignTitle;
    Button actionButton;
	Dialog confirmDialog;
	RelativeLayout pickupLayout;
	TextView carNumberTextView;
	TextView dropText;
	ImageView markerIcon;
	private View currentSelectedVehicleView;
	private ImageView homeFavoriteIcon;
	private TextView statusText;
	RelativeLayout footerLayout;
	/**
	 * One-shot flag. When set, selectRegion skips the default-coupon refresh, and it is reset to
	 * false at the end of every selectRegion call.
	 */
	private boolean couponApplied;
	private TextView sharingTextView;
	private CardView bannerCard;
	private ConstraintLayout bannerLayout;
    /**
     * Persists between calls: once a saved place has set it, the drop view keeps showing it even
     * on later calls that find no saved place.
     * Last drop text picked through onPlaceClick, written in both search mode and assigning mode.
     */
    private String dropAddress2;
    /** The stops of the ride being requested as JSON, stored by confirmRideRequest. */
    private String multiDestinationsJson;
    /**
     * When true, updatePickupVisibility always shows the pickup row and uses drop mark layout 1.
     */
    private boolean dropSelected;
    public boolean isBidFlowActive;
    /**
     * One-shot flag: it forces onResume to reapply the mode UI, and onResume clears it right
     * after.
     */
    boolean addressPending;
    /**
     * loadBannerImage starts no banner load while this is true.
     */
    private boolean cameraAnimating;

	private ImageView bottomIcon;

	ProgressWheel progressWheel;
    Button rideButton;

	private Button cancelButton2;

	RecyclerView rideTypesRecyclerView;

	private Button actionButton2;

	Button addMoneyButton;

	RelativeLayout attributionsLayout;
	ImageView googleAttrCrossImage;
	Dialog loadingDialog;

    TextView addressTextView;

	/**
	 * When true, P_INITIAL shows rideHistoryLayout and replaces the menu icon with the back arrow.
	 * While true, onPlaceClick ignores picked places in initial and search modes; onMenuOpened
	 * sets it back to false.
	 * When true, onPlaceSearchError leaves the fields as they are, and a back press restores the
	 * rides top bar instead of leaving the screen.
	 * While any of these three flags is true, updateTopBarLayout keeps the opaque top bar.
	 * onMenuRequested sets isFreeRoamDisabled.
	 * When true, onPlaceSearchPre returns before it starts the pickup progress wheel.
	 */
	public boolean isFreeRoamDisabled;

	/**
	 * Set true when updateRideScreen opens the special pickup screen, and false when that branch
	 * is skipped.
	 * Reset to false at the start of every find-driver call.
	 * Cleared when the user presses Cancel in the ride confirmation dialog.
	 * When true, P_INITIAL shows noDriversLayout with the nearby special pickup list and hover
	 * info, and skips the camera move to the pickup.
	 * Cleared both by a back press, which then re-clicks buttonBook, and by cancelling the
	 * priority tip dialog.
	 */
	public boolean cancelPending;

	TextView fareTextView;
    TextView pickupAddressTV;

	private LatLng selectedLatLng;

	public boolean isCustomRideType;

	/**
	 * Defaults to true when show_tut_schedule_ride has never been written, so a fresh install
	 * starts with the tutorial flag set.
	 */
	public boolean showScheduleRideTutorial;

	private ProgressWheel progressWheel2;
    TextView fareText2;

    TextView driverCountText2;
    private TextView statusText2;

	ImageView searchListImage;

	TextView pickUpIndicatorText;
	/**
	 * Set to an empty string before every find-driver call.
	 * Holds the chosen region name followed by ", ", which is put in front of the geocoded pickup
	 * address in the address labels; loadPickupRegions resets it to empty when there are no
	 * regions.
	 */
	private String pendingDropAddress;
	/**
	 * Posted 5000 ms after the schedule-ride tutorial is shown.
	 */
	private Runnable hideProgressRunnable;
	String pendingMessage;
	String pendingTitle;
	/**
	 * `etaMinutes` is forced to 2 by `onBookingStageSelected` just before a ride request is
	 * validated.
	 * Holds the type of the chosen request level, not a time: 1 selects the not-found dialog, 2
	 * selects the call dialog, and any other value, including 0 when no level is found, selects
	 * the generic dialog.
	 */
	Integer etaMinutes;
	/**
	 * Passed to SaveLocationDialog with 10 subtracted, so an offset of 30 becomes 20.
	 * `bearingOffset` keeps the bottom map padding after the 125-unit adjustment but before the
	 * optional scaling in `updateMapPadding`.
	 */
	private float bearingOffset;
	private boolean uiLocked;
	private boolean isRequestPending;
    private ViewGroup detailsLayout;
    private RelativeLayout addressLayout;

    private RelativeLayout couponLayout;
    View cancelButton;
    Button extraButton;
    Button applyButton;
    ViewGroup etaLayout;
    private ImageView markerImageView;
    private TextView etaText6;
    TextView fareOfferText;
    private TextView etaTextView;

    private RelativeLayout bidsAdapterHolder;
    ViewGroup bottomLayout5;
    LinearLayout bidFareLayout;
    RelativeLayout assigningNormalLayout;
    RelativeLayout assigningBiddingLayout;
    TextView distanceText;
    TextView bottomText;
    RelativeLayout bottomSheetLayout;
    private View overlayView;
    RelativeLayout mainLayout2;
    LinearLayout bottomLayout2;

    private TextView endRideText;
    /**
     * Cancelled, purged and set to null together with locationTimerTask in
     * stopDriverLocationUpdates.
     * Created only in the polling branch of startDriverTracking, and scheduled there at a fixed
     * rate.
     */
    Timer refreshTimer;
    String pendingText;
    boolean cameraMovePending;
    /**
     * Chooses the branch for request codes 200, 300 and 400 (0, 1 or 2); it must be set before
     * launching the screen and is reset when the result comes back.
     */
    private int pendingCount;
    /**
     * Incremented by the partner dialog callback and compared against a preference limit, so it
     * caps how many times that dialog is shown.
     */
    private int bidCount;
    /**
     * Cleared by cancelPendingOverlay together with the removal of pendingRunnable.
     */
    private boolean isLockPollActive;
    /**
     * Numbered destination markers, kept so refreshMultiDestMarkers can remove the previous set
     * before drawing again.
     */
    private ArrayList<Marker> multiDestMarkers;
	/* Sub layouts */
	public RelativeLayout assigningLayout2;
	Marker markerExtra;
	RelativeLayout bottomSheetLayout2, pickupLayout2, searchLayout2;
	TextView infoText, driverCountText, inRideFareFactorText;
	Button confirmButton, addTipEndRideButton, tipButton;
	NonScrollGridView driverGrid;
	/**
	 * Kept so that a new no-driver payload first dismisses the dialog already showing before
	 * building another.
	 */
	Dialog noDriverDialog;
	TimerTask pathFetchTask;

	private Button cancelButton3;
	private TextView bookingTitleText, dropLabelText;
	private TextView cashOptionText;
	private LinearLayout paymentLayout2, cashLayout;
	/**
	 * Holds the driver markers placed on the map, so clearDriverMarkers can remove each one before
	 * emptying the list.
	 * Markers added by showNearbyDrivers for drivers that pass its filter.
	 */
	private ArrayList<Marker> driverMarkers2;
	/**
	 * Region id the driver icon is meant to show; loadDriverIcon's callback compares against it so
	 * that a late load for an earlier region is ignored.
	 */
	private int driverIconTypeId;
	/**
	 * Checked by the polling task, which skips refreshing while this is true;
	 * startRideStatusPolling resets it to false.
	 */
	boolean isLoadingFlag;
	/**
	 * Index into Data.autoData.getRequestLevels(); -1 means no level is selected, and
	 * resetRideEstimate sets it back to 0.
	 * Index of the request level that was found, or -1 when there is none.
	 */
	private Integer driverIndex;
	RelativeLayout cancelLayout;
	TextView chatDriverButton;
	private RelativeLayout chatDriverLayout;
	private TextView chatCountText;
	Button rideActionButton;
	TimerTask countdownTimerTask;
	ImageView backIcon;
	TimerTask refreshTimerTask;
	ImageView secondaryDriverImage;
	private ImageView imageViewOther;
	TextView noBidsText;
	private ImageView dropHeartIcon;
	ImageView locationPickUpView;
	ImageView animationView;
	boolean mapReady;
	/**
	 * Set to true in each of the three driver-tracking modes once the driver marker has been
	 * placed or animated.
	 */
	private boolean animatingDriver;
	/**
	 * Cached visibility for the drop heart icon; null until getDropLikeVisibility first reads the
	 * preference.
	 */
	private Integer dropLikeVisibility;

	TextView destinationAddress;
	/**
	 * Driver marker whose rotation is saved during the ride; driverMarker is the one used before
	 * the ride starts.
	 * Kept only while the mode is P_IN_RIDE. A null value there makes P_IN_RIDE reset the map and
	 * redraw the destination marker and route.
	 * Created only when null in startRideTracking, so repeated calls keep the existing marker and
	 * its rotation.
	 */
	Marker driverMarker2;
	ImageView goBack;
	/**
	 * Gray base line drawn by animateRoutePolyline; its points are the source for every frame of
	 * the animated overlay.
	 */
	Polyline routePolyline2;
	/**
	 * Theme-colored line drawn over routePolyline2, reset on each frame to a growing prefix of the
	 * route.
	 */
	Polyline animatedRoutePolyline;
	Button rentalsConfirmButton;
	TextView etaValue3;

	RelativeLayout rentalDialogEtaLayout;
	/**
	 * In the initial mode, true makes the alternate map icon the active button in
	 * updatePokestopVisibility.
	 */
	public boolean isRentalRidePending = false;
	TextView destinationAddress2;
	ImageView destinationIcon;
	ImageView markerPin;
	/**
	 * loadingAnimation is started in P_ASSIGNING only when this view is an ImageView.
	 */
	private View findDriverAnimationView;



	StringBuilder strBuilder;
	LinearLayout optionsLayout;
	EditText pickupEt2;
	Button requestButton;
	private ImageView destinationClearIcon;
	private CardView bottomCard;
	ImageView pokestopIconPrimary;
	private TextView pickupLoc;
	ImageView pokestopIconAlternate;
	RelativeLayout topLayout;
	private LinearLayout actionsLayout;
	private PrefixedEditText prefixedEditText;
	private int poolSeatCount;



	/**
	 * Set just before the payment web view is launched from initiateRideEndPayment.
	 * Cleared when the result for request code 9999 arrives.
	 */
	private boolean awaitingPaymentResult;


	long lastFetchTime2 = 0;
    RelativeLayout rlPickupContainer;
    boolean isDropLocked;
    /**
     * Holds the request code from the most recent getSelectorBitmapLoader call. Each call
     * overwrites it, so the last caller wins.
     */
    private int pendingRequestCode;
    RelativeLayout rlDropContainer;
    ImageView clearDestinationIcon;
    Dialog dialogSecondary;
    RelativeLayout layoutHistory;
    private RelativeLayout layoutCarousel;
    private LinearLayout bookingLayout;
    private View bidTimerView;
    private TextView textSuggestion;
    RelativeLayout freeRidesNoticeLayout;
    LinearLayout llBottomSheet;
    TextView dropInfoText;
    private RelativeLayout layoutWallet;
    /**
     * Set to the final point of the covered ride path while buildCoveredPathPolylines walks the
     * stored segments.
     * Reset to null by every transition whose target is not P_IN_RIDE.
     * When set, it seeds the assigned driver's position before the driver marker is first created.
     */
    private LatLng lastPickupLatLng;
    StringBuilder etaStringBuilder;
    ImageView imageCurrentLocation;
    private int countRideRequests;
    private ImageView imageSupport;
    LinearLayout chatLayout;
    RelativeLayout rlMapContainer;
    private TextView textCouponDesc;
    private Dialog dialogWait;
    private ImageView imageOutstandingInfo;
    private boolean isFetchingEstimate;
    ImageView imageBanner;
    String selectHandlePaymentName;
    private boolean isRefreshingEngagement;
    private TextView bidText;
    private TextView statusSubText;
    private TextView homeCardTitle;
    private LinearLayout layoutBottomBar;
    LinearLayout layoutDriverDetails;
    private PrefixedEditText inputPrefixedPhone;
    ImageView imageCenterPin;
    private CardView cardSafety;
    boolean flagDriverAssigned;
    private double doubleDistance;
    private ConstraintLayout layoutSafetyCard;
    /**
     * Used as the z-index of the covered-path polyline (2.0 by default), so that path draws above
     * map shapes with a lower z-index.
     */
    private float densityScale = 2.0F;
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
    boolean flagStreaming;
    private StreamClient.LocationStreamCallback callbackLocationStream;
    private boolean flagStopWalk;
	LinearLayout surgeContainerLayout;
	TextView dropTextView;
	private TextView etaLabelTextView;
	private ImageView ivAd;
	private TextView pickupLabelTextView;
	private TextView dropLabelTextView;
	TextView dropLabel;
	private Button immediateCancelBtn;
	TextView fareEstimateText2;
	private TextView bidValueTextView;
	/**
	 * fareTimer and pathFetchTask are both torn down by cancelPollingTimers.
	 * Timer that runs pathFetchTask; startRideTracking builds a new one each time, after
	 * cancelPollingTimers has been called.
	 */
	Timer fareTimer;
	TextView fareDetailThree;
	ImageView backImageView;
	ImageView destinationEditImg;
	TextView etaText3;
	ImageView locationIconView;
	private ImageView ivAdClose;
	TextView etaText4;
	LinearLayout searchLayout3;
	private ImageView ivFabRewards;
	private boolean isPending;
	RelativeLayout overlayLayout;
	ScrollView scrollView;
	long lastUpdateTime2;
	/**
	 * How often the timer task checks the clock: 5000 ms in tracking mode 1, otherwise 20000 ms.
	 */
	long pollIntervalMs;

	/**
	 * A non-null, non-empty code makes moreOptionsIcon visible in both confirm-panel layouts of
	 * P_INITIAL.
	 * Set to the empty string by selectRegion whenever the region id changes.
	 */
	String lastCouponCode;
	RelativeLayout centerLayout;
	private ImageView backIcon2;
	ImageView dropIcon;
	TextView etaText5;
	private TextView fareDetailTwo, inRidePromoNameText;
	private View assigningView;
	EditText searchEditText2;
	private View poolInfoBarAnimView;

	/**
	 * `isFirstStateLoad` is true only during the `applyPassengerMode` call made from
	 * `checkRideStatus`, so code reached from there can tell a fresh status load apart from a
	 * normal switch.
	 * Passed negated as the second argument of updateInitialScreen in P_INITIAL.
	 */
	private boolean isFirstStateLoad;
	/**
	 * `pendingRunnable2` is the self-rescheduling driver refresh; it reposts itself only while
	 * this field still points to a runnable.
	 */
	Runnable fetchStateRunnable, pendingRunnable2;

	/**
	 * Set by onAppInterrupt and read by the next onResume in the same way as isRideRequested;
	 * onResume clears it at the end.
	 */
	boolean isAppInterrupted;
	/**
	 * `mapPadding` is a per-unit multiplier for the FAB bottom padding; with `mapPadding` = 2, a
	 * target of 62 units gives (int)(124 + 0.5) = 124 px.
	 */
	public float mapPadding;
    TextView reviewsTitleText;
    private ImageView offerImageView;
    private ApiCampaignAvailRequest apiCampaignAvailRequest;
    TextView pickupText;
    LinearLayout freeRidesLayout;
    DiscreteScrollView badgesScrollView;
    LinearLayout badgesNormalLayout;
    private ApiCampaignRequestCancel apiCampaignRequestCancel;
    TextView selectedAddressSubText;
    Button scheduleButton;
    EditText searchEditText;
    Button submitButton;
    public RelativeLayout rideHistoryLayout;
    private Button skipButton;
    private Button continueButton;
    TextView valueText;
    RelativeLayout notesLayout;
    TextView subtitleText;
    Button cancelRideButton2;
    private TextView bidTimerTextView;
    private TextView rideStatusText;
    private View dividerView;
    private Button doneButton;
    private TextView fareEstimateTextView;
    Dialog dialog;
    TextView assigningTextView;
    StringBuilder logBuilder;
    ImageView moreOptionsIcon;
    TextView messageText;
    private ImageView endRideTypeImage;
    ViewGroup contentLayout;
    private ImageView bannerImageView;
    private RelativeLayout confirmPanelLayout;
    private TextView paymentTextView;
    private TextView pickupSubText;
    private TextView selectedAddressText;
    TextView captionText;
    private float mapPaddingFactor = 2.0F;
    private float mapPaddingOffset = 0.0F;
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
    private String searchText;
    private int selectedTabIndex;
    private boolean tutorialShown;
	private ImageView pickupIconImg;
	LinearLayout poolMessageLayout;
	TextView inRideStateText;
	TextView towardsText;
	TextView towardsRequestText;
	Button confirmOption21Btn;
	TextView requestDestinationText;
	RelativeLayout topBarAddressLayout;
	TextView requestEtaText;
	TimerTask locationTimerTask;
	Dialog addFirstFavoriteDialog;
	LinearLayout clearPickupIcon;
	TextView dropText3;
	private TextView fareText1;
	private boolean rideTypeSelectionPending;
	private View contentView;
	String lastPromoCode;
	Runnable mapInitRunnable;
	/**
	 * Built lazily on first use and kept, so the same dialog and callback are reused on every
	 * later address update.
	 */
	private PartnerWithJugnooDialog partnerDialog;
	/**
	 * Posted 5000 ms after a successful cancelRideRequest.
	 */
	private Runnable fallbackRunnable;
	private boolean isPoolRideInitialModeFlagSet;
	/**
	 * Holds engagement ids as Integer objects, so removal has to go by value (see cancelBid).
	 * Receives the engagement id of each placed bid in onBidPlaced.
	 * Codes that isInterruptHandled reports as handled. The list is read without a null check, so
	 * it must be filled before the first interrupt arrives.
	 */
	private ArrayList<Integer> interruptCodes;
	private boolean specialPickupSet;
	private TextView fareLabel;
    private TextView textPaymentLabel;
	Button buttonBook;
    private TextView requestRideEstimate;
    private TextView driverPhoneText;
    private TextView refreshEstimate;
    private TextView textDriverRating;
    private Fragment activeRideFragment;
    private TextView textInvoice;
	public RelativeLayout layoutMapControls;
	TextView changeLocalityText;
    private TextView paymentModeTextView;
	TextView pickupTextViewSecondary;
	TextView fareText3;
	ImageView couponIconImageView;
	private ImageView paymentModeConfirmIcon;
    private Button rideEndDoneButton;
    private LinearLayout rightPanelLayout;
    String engagementId2;
	private TextView etaText2;
	/**
	 * One-shot flag that populateRideTypes reads once and then clears.
	 */
	private boolean isRideTypeSelectionPending;
	LinearLayout cardLayout;
    private float mapZoom;
	private Integer pendingScreenMode;
    /**
     * Listens on the local action "fatafat-cart-broadcast" and is registered only between onStart
     * and onStop.
     */
    private BroadcastReceiver cartBroadcastReceiver;

    Timer updateTimer, scheduleTimer, pollTimer;
    TimerTask updateTimerTask, pollTimerTask;

    /* Fare fields */
    private TextView fareEstimateButton;
    private RelativeLayout bannerView;
    Button callDriverButton2;
    ImageView confirmDropLocationEditIcon;
	private ArrayList<MarkerOptions> driverMarkerOptions;
	TextView fareText;
	/**
	 * Lets showNearbyDrivers centre the camera only the first time; later refreshes leave the
	 * camera where it is.
	 */
	boolean hasCenteredMap;
	private TextView payOnlineText;
	private CardView payCardView;
	ImageView dropAddNewImage;
	private TextView rideTimeText;
	RelativeLayout destinationHintLayout;
	private TextView offerText;
	private TextView couponAppliedText;
	public boolean isScheduleRideShown;
	LinearLayout confirmOptionLayout;
	private RelativeLayout offerLayout;
	ImageView requestRideIcon;
	private boolean placeSelected;
	boolean isMapLoaded;
	private boolean isMapTouched;
    TextView statusTextView;
    CallbackManager facebookCallbackManager;
    ViewGroup containerLayout;
    ImageView centerImageView;
    boolean isActive;
    /**
     * Gates the map part of onResume. Every onResume sets it to true after that part has been
     * checked.
     */
    public boolean isMapReady;
    String dropLabel2;
    TextView cashPaidValueText;
    TextView addComplimentText;
    RelativeLayout requestFinalLayout;
    LinearLayout viewInvoiceLayout;
    private ImageView rideTypeImage;
    LinearLayout sendInvitesLayout;
    private TextView rideTypeInfoText;
    LinearLayout paymentModeLayout;
    private Button specialPickupLocationButton;
    private TextView rideTypeRateInfoText;
    RelativeLayout finalDropLocationClickLayout;
    Button initialMyLocationBtn;
    TextView finalDropLocationClickText;
    RelativeLayout plusBadgeLayout;
    Button changeLocalityBtn;
    ImageView finalDropLocationEditIcon;
    Button locationButton;
    ProgressWheel finalDropProgressWheel;
    TextView whatImproveText;
    Button confirmMyLocationBtn;
    Button customerInRideLocationButton;
    TextView otherErrorText;
    LinearLayout inRideDriverInfoLayout;
    private TextView advanceBookingsText;
    RelativeLayout inAppCampaignRequest;
    ImageView inRideDriverImage;
    TextView textInAppCampaignRequest;
    TextView inRideDriverNameText;
    private TextView snackUserNotVerifiedText;
    TextView inRideDriverCarNumberText;
    Button buttonCancelInAppCampaign;
    TextView termsAndConditionsText;
    TextView rsScrollText;
    public RelativeLayout scheduleRideContainer;
    private FrameLayout coordinatorLayout;
    private Button cancelButton4;
    private TextView sendInvitesText;
    TextView distanceTextView;
    private TextView sendInvitesText2;
    TextView stopsBesidesDropAssigningText;
    private TextView thumbsDownText;
    private RelativeLayout rentalInRideLayout;
    TextView stopsBesidesDropInRideText;
    private TextView thumbsUpText;
    private LinearLayout rentalEndRideLayout;
    TextView stopsBesidesDropOldText;
    private TextView cancellationText;
    private RelativeLayout thumbsTypeLayout;
    private ImageView jugnooAnimationView;
    private TextView offersConfirmText;
    private LinearLayout ratingFeedbackTypeLayout;
    private Button customerLocationButton;
    private TextView tipAmountText;
    TextView googleAttrText;
    private TextView poolInfoText;
    private TextView editTipText;
    RelativeLayout locationErrorLayout;
    private TextView removeTipText;
    RelativeLayout searchContainerNewLayout;
    RelativeLayout locationErrorSearchBarLayout;
    private TextView rideEndWithImageText;
    public boolean stateFlag;
    RelativeLayout destSearchBarNewLayout;
    Timer secondaryTimer;
    LinearLayout paymentBarLayout;
    RelativeLayout initialSearchBarNewLayout;
    TextView paymentOptionValueText;
    private RelativeLayout poolInfoBarLayout;
    TextView rupeeText;
    private RelativeLayout rideEndWithImageLayout;
    TextView freeRidesForLifeText;
    /**
     * Read from the schedule_ride_enabled preference, defaulting to false. onCreate mirrors it as
     * 1 or 0 into the selected service type's schedule flag.
     */
    public boolean flagBookingActive;
    ImageView dropCrossNewImage;
    ImageView paymentOptionIcon;
    StringBuilder stringBuilder;
    ImageView thumbsUpGifImage;
    ImageView dropAddNewConfirmImage;
    private ProgressWheel bidTimerProgressWheel;
    ImageView offerConfirmIcon;
    private ImageView thumbsDownImage;
    TextView initialCancelRideText;
    ImageView notesIcon;
    private ImageView thumbsUpImage;
    TextView raiseBidValueText;
    Button raiseOfferFareButton;
    /**
     * Holds the wall-clock time of the last thumbs-up submitted while online. Offline thumbs-up
     * taps leave it unchanged.
     */
    private long lastRatingTime;
    TextView raiseFareMinusText;
    private ImageView rideEndImage;
	/**
	 * When set, the next onMapSettled uses getCurrentLatLng() instead of the camera target, then
	 * clears the flag.
	 */
	boolean hasPendingDrop;
	private TextView titleRateCard;
	private View overlayView2;
	private LinearLayout locationsLayout;
	/**
	 * A driver-marker tap opens the driver info dialog only when this equals 1.
	 */
	private int driverInfoState;
	/**
	 * Despite its name, holds the last camera zoom seen, so saved-marker redraws happen only when
	 * the zoom changes.
	 */
	private float lastBearing;
    ImageView centerPinView, driverProfileImage;
    TextView driverDescriptionText;
    TextView stopsCountText, stopsCountText2, stopsCountText3;
    private Button etaOk;
    /**
     * Set whenever this activity starts another one, so the onResume that follows the return skips
     * resetting the pickup and refreshes the pickup labels instead. Cleared at the end of every
     * onResume.
     */
    public boolean isFareEstimateShown;
    RelativeLayout confirmedRideLayout;
    RelativeLayout rideLayout;
    RelativeLayout rentalsLayout;
    private String savedAddress;
    Runnable driverInfoRunnable;
    private Target picassoTarget;
    private ProgressWheel addressProgressWheel;
    DecimalFormat distanceFormat;
    /**
     * Checked when window focus comes back; if set, the activity restarts through
     * SplashNewActivity.
     */
    boolean isMapMoving;
    public boolean refreshPending;
    /**
     * Passed to refreshWalletBalance on the next onResume and then reset, so it applies to one
     * refresh only.
     */
    boolean isPolling;
    private ArrayList<Integer> selectedPositions;
    private int currentPosition;
    private boolean markersVisible;
	ImageView iconImage;
	RelativeLayout panelLayout;
	ImageView backImage;
	private AnimationDrawable searchAnimation;
	ImageView menuImage;
	FABViewTest fabViewTest;
	private Dialog alertDialog;
	private TextView labelText;
	ImageView logoImage;
	LinearLayout summaryLayout;
	String cachedAddress;
	/**
	 * When true, updateCurrentLocationMarker redraws the pickup marker whatever the screen mode,
	 * and updateDestinationHint may pick a different secondary hint.
	 */
	boolean pickupAddressRemoved;
	private Integer selectedRegionId;
	String cachedMessage;
	boolean rideRequestAccepted;
	ProgressWheel dropProgressWheel;
	TextView tvNeedHelpForDriver;
	RelativeLayout bottomLayout4;
	LinearLayout addTipLayout, feedbackMainLayout, findingDriverLayout, payViaUpiLayout, raiseBidLayout, rideSummaryContainer, rideSummaryLayout;
	TextView dropAssigningText, fellowRiderText, payOnlineInText, pickupAssigningText, raiseFarePlusText, rideSummaryTotalFareValueText, skipTipText, tutorialBannerText;
	RelativeLayout centreLocationLayout, confirmBottomLayout, endRideReviewLayout, poolSharingLayout;
	ImageView centerPinMarginImage, imageViewInAppCampaign, pokemonOnOffConfirm, pokemonOnOffEngaged, tutorialBannerCloseIcon;
	View fabViewFinal, fabViewInitial, viewSlidingExtra;
	Button payTipButton, rideEndInviteButton;
	ScrollView rideSummaryScroll;
	CardView tutorialBannerCard;
	float density;
	boolean flagRouteSet;
	int showAllDrivers, showDriverInfo;


    /**
     * Every field default and callback is assigned here instead of at declaration, so later
     * methods can assume these lists, formatters and runnables are non-null.
     */
    public HomeActivity() {
        // One boxed zero feeds both service-type fields below, so both start out equal.
        Integer integer = 0;
        mapTouched = false;
        // Formats with at most two decimals and drops trailing zeros, e.g. 3.456 becomes "3.46"
        // and 2.0 becomes "2"; the one-digit format gives "3.5" for 3.456.
        decimalFormat = new DecimalFormat("#.##");
        decimalFormatOneDigit = new DecimalFormat("#.#");
        routePolylines = new ArrayList<>();
        polylineOptionsList = new ArrayList<>();
        zoomedToMyLocation = false;
        dropLocationSearched = false;
        intentFired = false;
        rideRequested = false;
        feedbackSkipped = false;
        isDropSet = false;
        previousHeight = 0;
        etaRetryCount = 0;
        panelHeight = 0;
        dropCounter = 0;
        dropLocationSet = false;
        confirmedScreenOpened = false;
        // The final field must get its value in every constructor path, which is why it is set
        // here.
        maxCount = 4;
        lastAddress = "";
        t20Ops = new T20Ops();
        placeSearchMode = PlaceSearchListFragment.PlaceSearchMode.PICKUP;
        searchResults = new ArrayList<>();
        searchResultCount = 0;
        previousZoomLevel = 0.0F;
        addressFetched = false;
        dropAddress = "";
        hoverInfos = new ArrayList<>();
        lastPickupAddress = "";
        regionMarkers = new ArrayList<>();
        regionMarkerOptions = new ArrayList<>();
        // -1.0 sits outside any real zoom level, so the first real zoom compares as a change.
        lastZoom = -1.0F;
        hippoNotificationConfig = new HippoNotificationConfig();
        gson = new Gson();
        selectedRegion = null;
        hideProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // The info strip is removed from the layout rather than just hidden.
                HomeActivity.this.topBar.infoView.setVisibility(View.GONE);
            }
        };
        lastMessage = "";
        pendingRefresh = false;
        pickupLabel = "";
        bidTitle = "";
        suggestionsShown = false;
        // Both service-type fields take the same zero, so no change is seen before a type is
        // chosen.
        selectedServiceType = integer;
        previousServiceType = integer;
        scheduledTime = "";
        mpesaHandled = false;
        locationChanged = false;
        panelSlideOffset = 0.0F;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every view using this shared listener is a my-location button: a click asks for
                // fine location (1011), and once it is granted permissionGranted moves the camera
                // back to the current location.
                getPermissionCommon().requestPermissions(1011, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        };
        isMapDragged = false;
        refreshScreenRunnable = new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.refreshHomeScreen();
            }
        };
        firstLaunch = true;
        fareEstimateRunnable = new Runnable() {
            @Override
            public void run() {
                // Refreshes the fare estimate only on the initial screen, using the same params
                // the find-driver request builds, so a delayed post that fires after the mode
                // changed does nothing.
                if (PassengerScreenMode.P_INITIAL == HomeActivity.passengerScreenMode) {
                    HomeActivity activity = HomeActivity.this;
                    activity.refreshFareEstimate(activity.getFindDriverApi().getParams());
                }
            }
        };
        streamClient = new StreamClient();
        streamStarted = false;
        logUpiCallback = new LogUpiResponse.LogUpiCallback() {
            @Override
            public void onComplete(String s) {
                HomeActivity activity = HomeActivity.this;
                // Hands the UPI log result string straight to processPayment with this activity as
                // context and no third argument.
                activity.processPayment(activity, s, null);
            }
        };
        clickCount = 0;
        backPressResetRunnable = new Runnable() {
            @Override
            public void run() {
                // Posted with a delay after clicks so that clicks are only counted together within
                // that window; when it runs the count starts again from zero.
                HomeActivity.this.clickCount = 0;
            }
        };
        apiFindADriver = null;
        partnerWithJugnooDialog = null;
        partnerDialogCallback = null;
        bottomPadding = 0;
        driverMarkers = new ArrayList<>();
        driverMarkerOptions = new ArrayList<>();
        fillAmountRunnable = new Runnable() {
            @Override
            public void run() {
                DialogPopup.dismissLoadingDialog();
                // Writes the ride's amount to pay in money format and moves the cursor to the end,
                // so any further typing appends after the prefilled amount.
                HomeActivity.this.searchEditText2.setText(Utils.getMoneyDecimalFormat().format(Data.autoData.getAmountToPay()));
                EditText editTextAmount = HomeActivity.this.searchEditText2;
                editTextAmount.setSelection(editTextAmount.getText().length());
                HomeActivity activity = HomeActivity.this;
                // The ride request starts only after the amount is filled, using the region chosen
                // in the request-options fragment of the sliding panel.
                activity.startRideRequest(activity.bottomPanel.getRequestRideOptionsFragment().getRegionSelected());
            }
        };
        locationStreamCallback = new StreamClient.LocationStreamCallback() {
            @Override
            public void onLocationUpdate(String s) {
                // The stream client calls back with raw update text and asks for its request
                // params, so both sides of the stream go through activity methods.
                HomeActivity.this.consumeDriverLocationUpdates(s);
            }

            @Override
            public HashMap<String, String> getParams() {
                return HomeActivity.this.buildDriverRequestParams();
            }
        };
        markerAnimationCallback = null;
        markerAnimating = false;
        lastUpdateTime = 0L;
        lastFetchTime = 0L;
        // lastRefreshTime starts at -10 and refreshInterval at 20000; refreshRunning false means
        // no refresh cycle is in progress yet.
        lastRefreshTime = -10L;
        refreshInterval = 20000L;
        refreshRunning = false;
        deepLinkAction = new DeepLinkAction();
        apiFareEstimate = null;
        apiFetchWalletBalance = null;
        driversShown = false;
        multiDestMarkers = new ArrayList<>();
        // Handles push broadcasts: app switching, recharge, chat, bids and M-Pesa results
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The body is posted to the UI thread because every branch touches views or
                // dialogs.
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing "flag" extra reads as -1, and that case is handled by the
                            // "open_type" extra instead.
                            int intExtra = intent.getIntExtra("flag", -1);
                            if (intExtra == -1) {
                                String stringExtra = intent.getStringExtra("message");
                                int intExtra1 = intent.getIntExtra("open_type", 0);
                                // open_type 0, 2, 3 and 4 switch to the fresh, meals, grocery and
                                // menus clients; any other value does nothing.
                                if (intExtra1 == 0) {
                                    Log.i("receiver", "Got message: " + stringExtra);
                                    // The side drawer is closed before the app switch.
                                    if (HomeActivity.this.drawerLayout.isDrawerOpen(Gravity.START)) {
                                        HomeActivity.this.drawerLayout.closeDrawer(Gravity.START);
                                    }
                                    // The switch happens only when the last opened client,
                                    // defaulting to autos when none is stored, is the autos
                                    // client; the map centre and a bundle flagged
                                    // app_cart_switch_bundle go with it.
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
                                            .equals(Config.getAutosClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getFreshClientId(), null, HomeActivity.this.getMapCenterLatLng(), bundle);
                                    }
                                } else if (intExtra1 == 2) {
                                    if (HomeActivity.this.drawerLayout.isDrawerOpen(Gravity.START)) {
                                        HomeActivity.this.drawerLayout.closeDrawer(Gravity.START);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
                                            .equals(Config.getAutosClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getMealsClientId(), null, HomeActivity.this.getMapCenterLatLng(), bundle);
                                    }
                                } else if (intExtra1 == 3) {
                                    if (HomeActivity.this.drawerLayout.isDrawerOpen(Gravity.START)) {
                                        HomeActivity.this.drawerLayout.closeDrawer(Gravity.START);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
                                            .equals(Config.getAutosClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getGroceryClientId(), null, HomeActivity.this.getMapCenterLatLng(), bundle);
                                    }
                                } else if (intExtra1 == 4) {
                                    if (HomeActivity.this.drawerLayout.isDrawerOpen(Gravity.START)) {
                                        HomeActivity.this.drawerLayout.closeDrawer(Gravity.START);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
                                            .equals(Config.getAutosClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getMenusClientId(), null, HomeActivity.this.getMapCenterLatLng(), bundle);
                                    }
                                }
                            } else if (PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal() == intExtra) {
                                // The message extra is JSON; a parse failure drops into the catch
                                // below and no dialog is shown.
                                String stringExtra = intent.getStringExtra("message");
                                Data.userData.setPaytmRechargeInfo(JSONParser.parsePaytmRechargeInfo(new JSONObject(stringExtra)));
                                HomeActivity.this.showPaytmRechargeDialog();
                            } else if (PushFlags.CHAT_MESSAGE.getOrdinal() == intExtra) {
                                HomeActivity.this.chatCountText.setVisibility(View.VISIBLE);
                                // Shows the stored chat count, or 1 when no count has been stored.
                                HomeActivity.this.chatCountText.setText(String.valueOf(Prefs.with(HomeActivity.this)
                                        .getInt("chat_count", 1)));
                            } else if (122112 == intExtra) {
                                DeepLinkAction action = HomeActivity.this.deepLinkAction;
                                // This flag opens the pending deep link at the current map centre
                                // through the static helper.
                                DeepLinkAction.consumePendingDeepLink(HomeActivity.this, HomeActivity.this.getMapCenterLatLng());
                            } else if (PushFlags.BID_RECEIVED.getOrdinal() == intExtra) {
                                // Bids are parsed and shown only while a driver is being assigned;
                                // in any other mode the push is ignored.
                                if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                                    String stringExtra = intent.getStringExtra("message");
                                    JSONObject object = new JSONObject(stringExtra);
                                    Data.autoData.setBidInfos(JSONParser.parseBids(HomeActivity.this, "bids", object));
                                    HomeActivity.this.refreshBidView();
                                }
                            } else if (PushFlags.MPESA_PAYMENT_SUCCESS.getOrdinal() == intExtra) {
                                // Success is shown once: it is skipped after mpesaHandled is set
                                // or when the ended ride was paid by PAYFORT; a missing or
                                // non-numeric to_pay ends in the catch.
                                if (!HomeActivity.this.mpesaHandled && Data.autoData.getEndRideData().getPaymentOption() != PaymentOption.PAYFORT.getOrdinal()) {
                                    HomeActivity.this.showMpesaPaymentResult(intent.getStringExtra("message"),
                                            Double.parseDouble(intent.getStringExtra("to_pay")));
                                }
                            } else if (PushFlags.MPESA_PAYMENT_FAILURE.getOrdinal() == intExtra && !HomeActivity.this.mpesaHandled
                                    && Data.autoData.getEndRideData().getPaymentOption() != PaymentOption.PAYFORT.getOrdinal()) {
                                // A failure result is passed with a null amount, under the same
                                // once-only and PAYFORT checks as success.
                                HomeActivity.this.showMpesaPaymentResult(intent.getStringExtra("message"), null);
                            }
                        } catch (Exception e) {
                            // Any exception from a bad extra or missing ride data is only printed,
                            // so one bad push cannot crash the screen.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        cartBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int intExtra = intent.getIntExtra("flag", -1);
                Log.i("Home Screen",
                        "onReceive: flag" + intExtra + "\tpayment_preference"
                        + intent.getIntExtra("payment_preference", -1));
                // Only the wallet-refresh flag acts; every other flag is logged and dropped.
                if (intExtra == PushFlags.FETCH_WALLET_API_HIT.getOrdinal()) {
                    HomeActivity activity = HomeActivity.this;
                    activity.refreshWalletBalance(activity, true);
                }
            }
        };
        bidTimeRemaining = -1.0;
        // Counts the bid timer down every 75 ms and updates the progress wheel
        bidTimerRunnable = new Runnable() {
            @Override
            public void run() {
                ProgressWheel wheel;
                double d1;
                long totalTime;
                Exception e;
                try {
                    // Each tick takes 75 ms off; the label shows whole seconds by truncation, e.g.
                    // 12480 ms shows "12".
                    HomeActivity.this.bidTimeRemaining = HomeActivity.this.bidTimeRemaining - 75.0;
                    HomeActivity.this.bidTimerText.setText(String.valueOf((int) (HomeActivity.this.bidTimeRemaining / 1000.0)));
                    wheel = HomeActivity.this.progressWheel2;
                    d1 = HomeActivity.this.bidTimeRemaining;
                    totalTime = Data.autoData.getBidTimeout();
                } catch (Exception e1) {
                    e = e1;
                    e.printStackTrace();
                    // If reading views or ride data throws, the tick returns without reposting,
                    // which ends the countdown.
                    return;
                }
                double d2 = totalTime;
                Double.isNaN(d2);
                // Progress is the remaining share of the full timeout, e.g. 7500 ms left of a
                // 15000 ms timeout gives 0.5.
                float f = (float) (d1 / d2);
                try {
                    wheel.setInstantProgress(f);
                    // The adapter is refreshed every tick so bid rows redraw in step with the
                    // countdown.
                    HomeActivity.this.bidsPlacedAdapter.notifyDataSetChanged();
                    // Reposts only while time is left; once it reaches zero or below, any pending
                    // copy is removed and the wheel stays at its last progress.
                    if (HomeActivity.this.bidTimeRemaining > 0.0) {
                        HomeActivity.this.getHandler().postDelayed(this, 75L);
                        return;
                    }
                    HomeActivity.this.getHandler().removeCallbacks(this);
                    return;
                } catch (Exception e1) {
                    e = e1;
                }
                e.printStackTrace();
            }
        };
        homeUtil = new HomeUtil();
        savedAddressState = HomeUtil.SavedAddressState.BLANK;
        interruptCodes = new ArrayList<>();
        paymentOptionSelector = new CallbackPaymentOptionSelector() {
            @Override
            public int getSelectedPaymentOption() {
                // Reads and writes of the chosen option all go to the pickup payment option in
                // Data.autoData, shared by the panel and the schedule fragment.
                return Data.autoData.getPickupPaymentOption();
            }

            @Override
            public void onPaymentRefresh(PaymentOption option) {
                HomeActivity.this.getSlidingPanel().getRequestRideOptionsFragment().updatePaymentOption();
                // The schedule fragment may not be added, so it is looked up by the helper and
                // updated only when found.
                if (HomeActivity.this.findScheduleRideFragment() != null) {
                    HomeActivity.this.findScheduleRideFragment().updatePaymentOption();
                }
                // The payment dialog is refreshed only on the ride-end screen.
                if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                    HomeActivity.this.getPaymentOptionDialog().refreshWalletBalances();
                }
            }

            @Override
            public void refreshDrivers() {
                HomeActivity.this.showNearbyDrivers(Data.autoData.getPickupLatLng(), HomeActivity.this.getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected());
            }

            @Override
            public boolean isPaymentRestricted() {
                AutoData autoData = Data.autoData;
                // A null Data.autoData counts as no restriction.
                return autoData != null && autoData.hasPaymentRestriction();
            }

            @Override
            public void setSelectedPaymentOption(int i) {
                Data.autoData.setPickupPaymentOption(i);
            }

            @Override
            public void onPaymentOptionSelected(PaymentOption option) {
                // The ordinal is stored before the views refresh, because they read the option
                // back from Data.autoData.
                Data.autoData.setPickupPaymentOption(option.getOrdinal());
                HomeActivity.this.getSlidingPanel().getRequestRideOptionsFragment().updatePaymentOption();
                if (HomeActivity.this.findScheduleRideFragment() != null) {
                    // The schedule fragment's fare estimate is recomputed as well, since the
                    // chosen payment option can change the fare.
                    HomeActivity.this.findScheduleRideFragment().updateFareEstimate();
                    HomeActivity.this.findScheduleRideFragment().updatePaymentOption();
                }
            }

            @Override
            public String getAmountToPrefill() {
                return "";
            }
        };
        lastPaymentOption = null;
        pollCount = 0;
        pollLockStatus = false;
        lockStatusRunnable = new Runnable() {
            @Override
            public void run() {
                // Polls only during an active ride with rental info; when either check fails
                // nothing is fetched, so no onFinish runs and the poll chain stops.
                if (HomeActivity.this.isRideActive()) {
                    AutoData autoData = Data.autoData;
                    if (autoData != null && autoData.getAssignedDriverInfo() != null) {
                        // The stored status is passed in so the request can fall back to it.
                        HomeActivity.this.fetchLockStatus(Data.autoData.getAssignedDriverInfo().getGpsLockStatus());
                    }
                }
            }
        };
        flagHandled = false;
    }

    // Fetches the rental lock status and schedules the next poll while polling is on
    private void fetchLockStatus(int currentLockStatus) {
        HashMap<String, String> map = new HashMap<>();
        // Only the engagement id is sent; default params are added with putDefaultParams(false)
        // and a loader is shown while the request runs.
        map.put("engagement_id", Data.autoData.getEngagementId());
        ApiCommon common = new ApiCommon<>(this);
        common.showLoader(true);
        common.putDefaultParams(false);
        common.execute(map, ApiName.RENTALS_GET_LOCK_STATUS, new APICommonCallback<GetLockStatusResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The next poll is scheduled here rather than in the runnable, so polls never
                // overlap; the interval comes from prefs, 30000 ms by default.
                if (HomeActivity.this.pollLockStatus) {
                    HomeActivity.this.getHandler()
                            .postDelayed(HomeActivity.this.lockStatusRunnable,
                            Prefs.with(HomeActivity.this).getLong("customer_gps_lock_status_polling_interval", 30000L));
                }
            }

            @Override
            public void onSuccess(GetLockStatusResponse response, String s, int i) {
                // An answer after the poll was stopped (another mode, or the screen gone) is
                // dropped, as re-applying the mode below would start the poll again.
                if (!HomeActivity.this.pollLockStatus) return;
                // A status other than -1 is stored; on -1 the status read before the call is
                // written back, subject to the END_RIDE_LOCK comparison.
                if (response.getLockStatus() != -1) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(response.getLockStatus());
                } else if (response.getLockStatus() != GpsLockStatus.END_RIDE_LOCK.getOrdinal()) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(currentLockStatus);
                }
                // Re-applies the current screen mode so views reflect the updated lock status.
                HomeActivity.this.updateScreenForMode(HomeActivity.passengerScreenMode);
            }

            @Override
            public boolean onError(GetLockStatusResponse response, String s, int i) {
                // Returns true for every error without changing the stored status.
                return true;
            }
        });
    }

    private StarSubscriptionCheckoutFragment getStarSubscriptionCheckoutFragment() {
        // Found by its class-name tag; returns null when that fragment has not been added.
        return (StarSubscriptionCheckoutFragment) getSupportFragmentManager()
                .findFragmentByTag(StarSubscriptionCheckoutFragment.class.getName());
    }

    private void showCenteredToast(String s) {
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
        View toastView = toast.getView();
        // getView() can return null for plain text toasts on newer Android releases; the toast is
        // then shown without re-centring.
        if (toastView != null) {
            TextView view = (TextView) toastView.findViewById(android.R.id.message);
            if (view != null) {
                // The message text is centred inside the toast.
                view.setGravity(Gravity.CENTER);
            }
        }
        toast.show();
    }

    private void setDropEngagedUi() {
        // With no drop point, the label, the cached dropAddress, the drop icon and its spinner are
        // all cleared so no earlier drop address stays on screen.
        if (Data.autoData.getDropLatLng() == null) {
            finalDropLocationClickText.setText("");
            dropAddress = "";
            finalDropLocationEditIcon.setVisibility(View.GONE);
            finalDropProgressWheel.setVisibility(View.GONE);
        } else {
            prepareDropAddressView();
            finalDropLocationEditIcon.setVisibility(View.VISIBLE);
            Log.e("getAddressAsync", "setDropEngagedUI");
            // Otherwise the drop address is resolved from its LatLng and written into the drop
            // label, with the drop spinner and DROP search mode.
            fillAddressFromLocation(Data.autoData.getDropLatLng(), finalDropLocationClickText, finalDropProgressWheel, PlaceSearchListFragment.PlaceSearchMode.DROP);
        }
    }

    private void startLockStatusPolling() {
        // Removing any pending poll first keeps a second call from starting a parallel chain.
        getHandler().removeCallbacks(lockStatusRunnable);
        pollLockStatus = true;
        // The first poll runs after 200 ms; later polls follow the interval from prefs set in
        // onFinish.
        getHandler().postDelayed(lockStatusRunnable, 200L);
    }

    private void showPrimaryLayout() {
        // Primary and secondary layouts are shown one at a time: showing one hides the other.
        linearLayoutPrimary.setVisibility(View.VISIBLE);
        relativeLayoutSecondary.setVisibility(View.GONE);
    }


	private void updateDestinationMarker() {
		// A drop marker is drawn only when a drop point exists and a ride is being assigned,
		// confirmed or under way; in any other mode the existing marker is left untouched.
		if (Data.autoData.getDropLatLng() != null &&
				(PassengerScreenMode.P_ASSIGNING == passengerScreenMode
						|| PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
						|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
						|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode)) {
			// Removed first so that calling this again replaces the marker instead of stacking a
			// second one.
			if (dropMarker != null) {
				dropMarker.remove();
			}

			boolean showSaveLocationMarker = false;

			if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode
					|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
					|| PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode) {
				// Only once the ride is confirmed or started, and only if no saved address lies
				// near the drop point, does the marker offer a save-location prompt.
				showSaveLocationMarker = shouldShowSaveLocationDialog()
						&& HomeUtil.getNearbySavedAddress(this, Data.autoData.getDropLatLng(), false) == null;
			}


			// With an assigned driver, the driver's ride type decides; bike rentals never get a
			// drop marker.
			if ((Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal())) {
				dropMarker = googleMap.addMarker(createEndMarkerOptions(Data.autoData.getDropLatLng(), showSaveLocationMarker && !Prefs.with(this).getBoolean("skip_save_drop_location", false)));

			} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode
					&& bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()){
				// Before a driver is assigned, the ride type of the region selected in the bottom
				// panel decides instead.
				dropMarker = googleMap.addMarker(createEndMarkerOptions(Data.autoData.getDropLatLng(), showSaveLocationMarker && !Prefs.with(this).getBoolean("skip_save_drop_location", false)));

			}
		}
	}


	private void updateLocationService(PassengerScreenMode passengerScreenMode){

		// Stored on every call, so the service can read the current engagement whatever the mode.
		Prefs.with(this).save("current_engagement_id", Data.autoData.getEngagementId());

		// An update interval of 0 or less in Prefs turns the service off even during a ride; the
		// default is 60000.
		if(((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
				|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
				|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode)
				&& Prefs.with(this).getLong("customer_location_update_interval", 60000L) > 0L))
		{
			// When the service is not yet running, it is started only after fine-location
			// permission is confirmed, through permissionGranted with code 1024.
			if(!Utils.isServiceRunning(HomeActivity.this, LocationUpdateService.class.getName())){
				if(PermissionCommon.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, HomeActivity.this)){
					permissionGranted(1024);
				} else {
					// Not granted yet: PermissionCommon asks for it and calls permissionGranted(1024) on a grant.
					getPermissionCommon().requestPermissions(1024, Manifest.permission.ACCESS_FINE_LOCATION);
				}
			} else{
				// When the service is already running, it is sent ACTION_UPDATE_STATE so it picks
				// up the new mode without a restart.
				Intent intent = new Intent(HomeActivity.this, LocationUpdateService.class);
				intent.putExtra("ACTION_UPDATE_STATE", 1);
				startService(intent);
			}
		} else{
			// Any other mode, or a non-positive interval, stops the service.
			stopService(new Intent(HomeActivity.this, LocationUpdateService.class));
		}
	}


	final void logRequestRideEvent(HashMap<String, String> params){
		// Copies every map entry into a Bundle as a string and logs it as the "request_ride"
		// event; any failure is printed and dropped, so a ride request is never blocked by
		// analytics.
		try {
			Bundle paramsBundle = new Bundle();

			for (String str : params.keySet()) {
				paramsBundle.putString(str, params.get(str));
			}
			MyApplication.getInstance().getAnalytics().logEvent("request_ride", paramsBundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	private void selectRideTimeTab(boolean selectedCurrentTime) {
		// All three tabs are reset to the unselected colours first, so at most one ends up
		// highlighted.
		tipFirstText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
		tipTwoText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
		tipThirdText.setTextColor(ContextCompat.getColor(this, R.color.text_color));

		tipFirstText.setBackgroundResource(R.drawable.circle_white_grey_selector);
		tipTwoText.setBackgroundResource(R.drawable.circle_white_grey_selector);
		tipThirdText.setBackgroundResource(R.drawable.circle_white_grey_selector);

		// The first tab whose tag equals pendingDistance wins; if none match, all three stay
		// unselected.
		if(tipAmount == (double)tipFirstText.getTag()){
			tipFirstText.setBackgroundResource(R.drawable.circle_theme);
			tipFirstText.setTextColor(ContextCompat.getColor(this, R.color.white));
		} else if(tipAmount == (double)tipTwoText.getTag()){
			tipTwoText.setBackgroundResource(R.drawable.circle_theme);
			tipTwoText.setTextColor(ContextCompat.getColor(this, R.color.white));
		} else if(tipAmount == (double)tipThirdText.getTag()){
			tipThirdText.setBackgroundResource(R.drawable.circle_theme);
			tipThirdText.setTextColor(ContextCompat.getColor(this, R.color.white));
		}
		if (selectedCurrentTime) {
			fareEditText.clearFocus();
			// The watcher is detached while the field is cleared, so clearing it does not fire the
			// watcher's handling, and then it is attached again.
			fareEditText.removeTextChangedListener(addressTextWatcher);
			fareEditText.setText("");
			fareEditText.addTextChangedListener(addressTextWatcher);
			Utils.hideSoftKeyboard(this, fareEditText);
		}

	}


	private void updateFareEstimate() {
		// Reset before every request so a stale index from an earlier estimate never outlives a
		// new route.
		selectedRideTypeIndex = 0;

		if (Data.autoData.getDropLatLng() != null) {

			Region selectedRegion = bottomPanel.getRequestRideOptionsFragment().getRegionSelected();
			// Pool rides ask for a multiple-passenger fare: 1 for pool, 0 otherwise.
			int isMultiple = 0;
			if(selectedRegion.getRideType().intValue() == RideTypeValue.POOL.getOrdinal()){
				isMultiple = 1;
			}
			// toll stays true for pool, or when the region makes the fare or the destination
			// mandatory; only a non-pool region with both optional sets it false.
			boolean toll = true;
			if (selectedRegion.getRideType().intValue() != RideTypeValue.POOL.getOrdinal()
					&& selectedRegion.getFareMandatory() != 1
					&& selectedRegion.getDestinationMandatory() != 1) {
				toll = false;
			}

			PromoCoupon promoCoupon = null;
			// A failure while reading the coupon leaves promoCoupon null, and the estimate goes
			// ahead without one.
			try {
				promoCoupon = bottomPanel.getRequestRideOptionsFragment().getSelectedCoupon();
			} catch (Exception e) {
			}

			// driver search after the route is only skipped when the fare is estimated separately
			skipDriverSearch = toll;
			if(apiFareEstimate == null) {
				apiFareEstimate = new ApiFareEstimate(this, new ApiFareEstimate.Callback() {
					// fabView is copied into a local first so the null check and the call use the
					// same reference.
					private void hideFabProgress() {
						FABViewTest fab = fabView;
						if (fab != null) {
							fab.hideProgress();
						}
					}

					private void appendTollCharge(String currencyCode, double tollCharge) {
						// A toll line is added only for a positive charge, under any text already
						// in etaLabel, so it follows a peak-fare or convenience line instead of
						// replacing it.
						if(tollCharge > 0.0){
							etaLabel.setVisibility(View.VISIBLE);
							if(etaLabel.getText().length() > 0){
								etaLabel.append("\n");
							}
							etaLabel.append(getString(R.string.expected_toll_charge) + " "+Utils.formatCurrencyAmount(currencyCode, tollCharge));
						}
					}

					@Override
					public void onPoolSuccess(String currencyCode, double dropEta, double distance, String distanceUnit, double time,
								  String timeUnit, int selectedFareIndex, double promoBaseFare, String peakFare, double tollCharge) {
						Log.d("Pool Fare value is ", "--> " + dropEta);
						// Pool estimates return one fare, formatted as a single amount, e.g. 120.0
						// in the region currency.
						selectedRideTypeIndex = selectedFareIndex;
						priceText.setText(Utils.formatCurrencyAmount(currencyCode, dropEta));
						// A Prefs flag of 1 adds the currency code in brackets after the price;
						// this also happens for range estimates.
						if(Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1){
							priceText.append(" ");
							priceText.append(getString(R.string.bracket_in_format, currencyCode));
						}
						etaLabel.setVisibility(View.VISIBLE);
						etaLabel.setText(peakFare);
						appendTollCharge(currencyCode, tollCharge);
						hideFabProgress();

						refreshLocationLabels();
					}

					@Override
					public void onNoRetry() {
						hideFabProgress();
					}



					@Override
					public void onFareEstimateSuccess(String currencyCode, String minFare, String maxFare, double convenienceCharge, double tollCharge) {
						hideFabProgress();
						// Non-pool estimates show a range, min to max, each formatted with the
						// currency code.
						priceText.setText(Utils.getCurrencySymbol(currencyCode) + minFare+ " - " + Utils.getCurrencySymbol(currencyCode) + maxFare);
						if(Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1){
							priceText.append(" ");
							priceText.append(getString(R.string.bracket_in_format, currencyCode));
						}
						// A convenience charge of 0 hides the label, and a toll charge may then
						// show it again below.
						if(convenienceCharge > 0){
							etaLabel.setVisibility(View.VISIBLE);
							etaLabel.setText(getString(R.string.convenience_charge_format,
									Utils.formatCurrencyAmount(currencyCode, convenienceCharge)));
						} else {
							etaLabel.setVisibility(View.GONE);
						}
						appendTollCharge(currencyCode, tollCharge);

						refreshLocationLabels();
					}

					@Override
					public void onRetry() {
						hideFabProgress();
					}

					@Override
					public void onDirectionsFailure() {
						// A failed route clears the shown price, all region fares and the saved
						// find-driver params, so no later request reuses fares for a route that
						// was never drawn.
						selectedRideTypeIndex = 0;
						priceText.setText("-");
						etaLabel.setVisibility(View.GONE);
						etaLabel.setText("");

						hideFabProgress();
						AutoData autoData = Data.autoData;
						if (autoData != null) {
							autoData.clearRegionFares();
							if (vehiclesTabAdapter != null) {
								vehiclesTabAdapter.setList(Data.autoData.getRegions());
							}
							if (getFindDriverApi().getParams() != null) {
								getFindDriverApi().getParams().clear();
							}
						}
					}

					@Override
					public void onFareEstimateFailure() {
						selectedRideTypeIndex = 0;
						priceText.setText("-");
						etaLabel.setVisibility(View.GONE);
						etaLabel.setText("");
						hideFabProgress();
					}

					@Override
					public void onDirectionsSuccess(final List<LatLng> latLngPath, String startPointAddress, String endPointAddress,
								  double totalDistance, double totalTime, final PromoCoupon promoCoupon) {
						// Clearing isInitialized and rebuilding the bounds builder start each
						// route from scratch.
						isInitialized = false;
						boundsBuilder = new LatLngBounds.Builder();

						refreshLocationLabels();

						routePolylineOptions = new PolylineOptions();
						// Line width is scaled by ASSL.minRatio so it looks the same on different
						// screen densities.
						routePolylineOptions.width(7 * ASSL.getScale())
								.color(getResources().getColor(R.color.google_path_polyline_color))
								.geodesic(true);

						// Each point goes into both the polyline and the bounds, so the camera
						// frames the full drawn route.
						for (int z = 0; z < latLngPath.size(); z++) {
							routePolylineOptions.add(latLngPath.get(z));
							boundsBuilder.include(latLngPath.get(z));
						}
						if (pendingPolyline != null) {
							pendingPolyline.remove();
						}

						// A resource flag chooses between an animated line and drawing the full
						// polyline at once.
						if(getResources().getBoolean(R.bool.show_path_anim)){
							animateRoutePolyline(latLngPath, routePolylineOptions);
						} else {
							pendingPolyline = googleMap.addPolyline(routePolylineOptions);
						}

						showStartMarker();

						// The drop marker is replaced by the plain drop bitmap at zIndex 2, so it
						// sits above the route line.
						if (dropMarker != null) {
							dropMarker.remove();
						}

						MarkerOptions markerEnd = new MarkerOptions();
						markerEnd.title("End");
						markerEnd.position(Data.autoData.getDropLatLng());
						markerEnd.zIndex(2);

						markerEnd.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getDropMarkerBitmap(HomeActivity.this)));

						dropMarker = googleMap.addMarker(markerEnd);

						animateToBounds();
						hideFabProgress();

						// A driver search follows at once when the fare estimate is skipped or
						// when no separate estimate was asked for; otherwise it waits for the fare
						// callbacks.
						if (Data.autoData.skipFareEstimate() || !skipDriverSearch) {
							HashMap<String, String> params = new HashMap<>();
							// Distance and time are divided by 1000 and 60: a route of 5400 and
							// 900 is sent as 5.4 and 15.0.
							params.put("ride_distance",""+totalDistance/1000.0);
							params.put("ride_time",""+totalTime/60.0);
							// An id of -1 means no coupon; a CouponInfo is sent as coupon_to_apply
							// and any other PromoCoupon as promo_to_apply.
							if(promoCoupon != null && promoCoupon.getId() != -1) {
								params.put((promoCoupon instanceof CouponInfo) ? "coupon_to_apply" : "promo_to_apply",
										"" + promoCoupon.getId());
							}

							putPickupAddress(params);
							putDropAddress(params);
							callFindADriver(false, false, false, params);
						}


					}
				});
			}

			// When stops exist, every stop is sent in order between pickup and drop, so the
			// estimate covers the whole multi-stop route.
			if (!Data.autoData.getMultiDestList().isEmpty()) {
				// multiple destinations
				ArrayList<LatLng> latLngArrayList = new ArrayList<>();
				for (AutoData.MultiDestData multiDestData : Data.autoData.getMultiDestList()) {
					latLngArrayList.add(multiDestData.getLatLng());
				}
				// skipFareEstimate forces the toll flag to false, whatever the region rules gave.
				apiFareEstimate.getMultiDestDirectionsAndComputeFare(Data.autoData.getPickupLatLng(), latLngArrayList, Data.autoData.getDropLatLng(),
						isMultiple, Data.autoData.skipFareEstimate() ? false : toll, selectedRegion, promoCoupon, null, "c_fe_home");

			} else {
				// single destination
				apiFareEstimate.getDirectionsAndComputeFare(Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(),
						isMultiple, !Data.autoData.skipFareEstimate() ? toll : false, selectedRegion, promoCoupon, null, "c_fe_home");

			}


		} else {
			// With no drop point, no request is made; both destination labels turn red and shake
			// to point the user at the missing field.
			destinationText.setText(getResources().getString(R.string.destination_required));
			destinationText.setTextColor(getResources().getColor(R.color.red));

			destinationTextSecondary.setText(getResources().getString(R.string.destination_required));
			destinationTextSecondary.setTextColor(getResources().getColor(R.color.red));


			ViewGroup parent = (ViewGroup) destinationLayout.getParent();
			// The destination bar slides out and the top bar moves up only when the top bar is the
			// second child of the shared parent.
			if (parent.indexOfChild(topBarLayout) == 1 && Data.autoData.getDropLatLng() == null) {
				animateMenuItemDown(parent, destinationLayout, true, true);
				animateTopViewUp(parent, topBarLayout, false, true);
			}

			if(Data.autoData.getDropLatLng() == null) {
				final Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
				destinationText.startAnimation(animation);
				destinationTextSecondary.startAnimation(animation);
			}
			try {
				// The progress indicator is hidden even though no estimate ran; any exception from
				// this is printed and ignored.
				fabView.hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}


	//region Bid Screen
	private void validateAndRequestRide() {
		// Bid checks apply only in bid mode for a region with reverse bidding turned on and a
		// non-empty bid; everything else goes to the normal request path.
		Region selectedRegion = bottomPanel.getRequestRideOptionsFragment().getRegionSelected();
		if (bidMode && selectedRegion.getReverseBid() == 1 && !searchEditText2.getText().toString().isEmpty()) {
			// Bid limits default to the Prefs values 20 and 5000 and are replaced when the region
			// has a fare.
			double minFare = Prefs.with(HomeActivity.this).getFloat("min_region_fare", 20f);
			double maxFare = Prefs.with(HomeActivity.this).getFloat("max_region_fare", 5000f);
			if(selectedRegion.getRegionFare() != null){
				// Limits are rounded up: a region fare of 150 gives a minimum of ceil(120.0) = 120
				// and a maximum of ceil(1500.0) = 1500.
				minFare = Math.ceil(selectedRegion.getRegionFare().getFare()*.8);
				maxFare = Math.ceil(selectedRegion.getRegionFare().getFare()*10);
			}
			String currencyCode = Data.autoData.getCurrency();
			String minFareText = Utils.formatCurrencyAmount(currencyCode, minFare);
			String maxFareText = getString(R.string.bid_lower_value_err, minFareText);
			String errorTooHigh = getString(R.string.bid_greater_amount_err);
			if (Double.parseDouble(searchEditText2.getText().toString()) < minFare) {
				// A bid below the minimum opens a dialog offering to raise it; the value chosen is
				// written back and the confirm button is clicked again, so the check runs once
				// more.
				EnterBidDialog.Companion.showLowBidDialog(this, maxFareText, getString(R.string.raise_to_format, minFareText),minFare, false,
						bidValue -> {
							searchEditText2.setText(bidValue);
							confirmRequestButton.performClick();
						});

			} else if (Double.parseDouble(searchEditText2.getText().toString()) > maxFare) {
				// A bid above the maximum opens a dialog that suggests the minimum fare, and a
				// confirmed value goes back through the same confirm-button loop.
				EnterBidDialog.Companion.showHighBidDialog(this, null, errorTooHigh,
						getString(R.string.suggested_fare) + ": " + minFareText, Utils.getCurrencySymbol(currencyCode),
						getString(R.string.confirm), true, bidValue -> {
							searchEditText2.setText(bidValue);
							confirmRequestButton.performClick();
						});
			} else {
				// A valid bid first triggers a driver search with the saved params if one is still
				// needed at this pickup; after that, bike rentals go straight to the ride request.
				Data.autoData.setBidValue(Double.parseDouble(searchEditText2.getText().toString()));
				// The offered fare is the initial bid that the raise buttons step from.
				Data.autoData.setInitialBidValue(Data.autoData.getBidValue());
				if (getFindDriverApi().findADriverNeeded(Data.autoData.getPickupLatLng())) {
					callFindADriver(true, true, false, getFindDriverApi().getParams());
				} else if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
					onRideRequestClicked();
				} else {
					checkPickupAndStart();
				}
			}
		} else if (bidMode && selectedRegion.getReverseBid() == 1 && searchEditText2.getText().toString().isEmpty()) {
			// In bid mode with reverse bidding, an empty bid is refused with a toast and nothing
			// is sent.
			Utils.showToast(this, getString(R.string.error_bid_value));
		} else {
			// Without a bid to check, the same priority applies: a pending driver search, then a
			// bike-rental request, then the pickup check.
			if (getFindDriverApi().findADriverNeeded(Data.autoData.getPickupLatLng())) {
				callFindADriver(true, true, false, getFindDriverApi().getParams());
			} else if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
				onRideRequestClicked();
			} else {
				checkPickupAndStart();
			}
		}
	}
	//endregion

	// restores a destination entered less than 30 minutes ago
	private void restoreEnteredDestination() {
		// An empty stored string means no destination was saved, so there is nothing to restore.
		if (!Prefs.with(this).getString("entered_destination", "").equalsIgnoreCase("")) {
			SearchResult searchResult = new Gson().fromJson(Prefs.with(this).getString("entered_destination", ""), SearchResult.class);
			// Age is measured in whole minutes: one saved 2,700,000 ms ago gives 45, which is too
			// old, so the entry is cleared.
			int diffMinutes = (int) ((System.currentTimeMillis() - searchResult.getTime()) / 60000L);
			Log.d("diff is ", "--> " + diffMinutes);
			// A latitude or longitude of exactly 0.0 also counts as invalid and clears the entry
			// instead of restoring it.
			if (diffMinutes < 30 && Utils.compareDouble(searchResult.getLatitude().doubleValue(), 0.0) != 0
					&& Utils.compareDouble(searchResult.getLongitude().doubleValue(), 0.0) != 0) {
				setDestinationFromResult(searchResult);
			} else {
				Prefs.with(this).save("entered_destination", "");
			}
		}
	}

	private void openAddPlaceActivity(SearchResult searchResult) {
		Intent intent = new Intent(this, AddPlaceActivity.class);
		// The place is passed as Gson JSON with direct confirmation on; the result returns under
		// the search result's own place request code, not the 400 in the extras.
		intent.putExtra("address", new Gson().toJson(searchResult, SearchResult.class));
		intent.putExtra("direct_confirm", true);
		intent.putExtra("request_code", 400);
		startActivityForResult(intent, searchResult.getPlaceRequestCode());
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	private ArrayList<SearchResult> getSavedPlaces(String key) {
		// A missing key or bad JSON gives an empty list, never null, so callers can loop over the
		// result without a check.
		ArrayList<SearchResult> places;
		try {
			String json = Prefs.with(this).getString(key, "");
			Type type = new TypeToken<ArrayList<SearchResult>>() {}.getType();
			places = new Gson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			places = null;
		}
		return places == null ? new ArrayList<>() : places;
	}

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
                        showPrimaryLayout();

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
                    showPrimaryLayout();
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
                showPrimaryLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshWalletBalance(Activity activity, boolean force) {
        try {
            // The API and its callbacks are built on the first call only; later calls reuse them.
            if (apiFetchWalletBalance == null) {
                apiFetchWalletBalance = new ApiFetchWalletBalance(this,
                        new ApiFetchWalletBalance.Callback() {
                            @Override
                            public void onSuccess() {
                                // Clears the stored last payment response before the UI is
                                // refreshed. Success and failure both end in refreshHomeUi.
                                MyApplication.getInstance().getWalletCore().setLastPaymentResponse(null);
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
                apiFetchWalletBalance.fetchBalance(false);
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
            // Clears the request note, the request data, the session id and engagementId so nothing
            // from an earlier request leaks into this one.
            Data.autoData.setRequestNote("");
            Data.autoData.setPendingRequest(null);
            Prefs.with(this).save("request_ride_start_time", System.currentTimeMillis());
            // The reverse-bid value from the chosen region is stored both in autoData and in prefs
            // under "reverse_bid".
            Data.autoData.setReverseBid(region.getReverseBid());
            Prefs.with(this).save("reverse_bid", Data.autoData.getReverseBid());
            // The vehicle icons come from the region currently selected in the options fragment,
            // not from the region argument.
            bidsPlacedAdapter.setResults(Data.autoData.getBidInfos(),
                    bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleIconSet());
            Data.autoData.setSessionId("");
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
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", Data.userData.accessToken);
            params.put("latitude", "" + Data.autoData.getPickupLatLng().latitude);
            params.put("longitude", "" + Data.autoData.getPickupLatLng().longitude);
            params.put("region_id", "" + region.getRegionId());
            if (Data.autoData.getScheduleData().getSelectedPackage() != null) params.put("package_id", "" + Data.autoData.getScheduleData().getSelectedPackage().getPackageId());
            if (Data.autoData.getBidValue() > 0) params.put("bid_value", "" + Data.autoData.getBidValue());
            if (region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal() && couponCode != null) params.put("qr_code", couponCode);
            if (Data.autoData.getDropLatLng() != null) {
                params.put("op_drop_latitude", "" + Data.autoData.getDropLatLng().latitude);
                params.put("op_drop_longitude", "" + Data.autoData.getDropLatLng().longitude);
                params.put("drop_location_address", Data.autoData.getDropAddress());
                params.put("multiple_destinations", getMultiDestinationsJson());
            }
            params.put("preferred_payment_mode", "" + Data.autoData.getPickupPaymentOption());
            // The note for the driver, typed in the notes dialog, is kept in lastCouponCode.
            if (!TextUtils.isEmpty(lastCouponCode)) params.put("customer_note", lastCouponCode);
            if (selectedPromoCoupon != null && selectedPromoCoupon.getId() > 0) params.put((selectedPromoCoupon instanceof CouponInfo) ? "coupon_to_apply" : "promo_to_apply", "" + selectedPromoCoupon.getId());
            putPickupAddress(params); // with a special pickup point's label before the address
            HomeUtil.putDefaultParams(params);
            new Thread(new RequestRideTask(this, params)).start();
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
        int markSize = (int) (ASSL.getScale() * 16.0F);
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
            Data.autoData.getDriverInfos().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetRideState(mode);
    }

    private void refreshLocationLabels() {
        // Entry 0 is saved only when the pickup address is not literally "Current Location" (case
        // is ignored); entry 1 is always saved.
        if (!Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()).equalsIgnoreCase("Current Location")) {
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
                if (Data.autoData.getBidsEnabled() == 1) {
                    if (!bidMode) {
                        bidMode = true;
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        updateScreenForMode(passengerScreenMode);
                    }
                } else {
                    if (bidMode) {
                        bidMode = false;
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        updateScreenForMode(passengerScreenMode);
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
                    driverNameTextView.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getBidValue()));
                    if (Data.userData != null && Data.userData.getCorporateInfo().isCorporate()) {
                        corporateLabel.setVisibility(View.VISIBLE);
                    }
                    bidLayout.setVisibility(View.GONE);
                    paymentLayout.setVisibility(View.VISIBLE);
                    ridePanelLayout.setVisibility(View.GONE);
                    promoLabel.setVisibility(View.GONE);
                    myLocationButton.setVisibility(View.GONE);
                    confirmOption2Layout.setBackground(ContextCompat.getDrawable(this, com.catride.customer.R.color.white));
                    if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getReverseBid() == 1) {
                        lastRegionId = 0;
                        updateAmountField(bottomPanel.getRequestRideOptionsFragment().getRegionSelected());
                        bottomPanelLayout.setVisibility(View.GONE);
                        // The payment layout is hidden when no enabled non-cash mode is left for this region
                        boolean hidePaymentLayout = true;
                        // Example: configs for CASH, plus one enabled wallet that this region
                        // restricts, leave hidePaymentLayout true, so the payment row is hidden.
                        // One enabled, unrestricted non-cash mode keeps the row visible.
                        if (MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().size() > 0) {
                            for (PaymentModeConfigData data : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
                                if ((data.getPaymentOption() != PaymentOption.CASH.getOrdinal() && data.getEnabled() == 1
                                        && !bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRestrictedPaymentModes().contains(data.getPaymentOption()))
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
                        if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getFareStructure() != null) {
                            bottomPanel.getRequestRideOptionsFragment().getRegionSelected().updateFareStructure();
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
                    moveCameraToLocation(getCurrentLatLng());
                }
                // The map refresh only runs while the bottom sheet container is gone. Each pass
                // builds a new FABViewTest on mapRootView before its visibility is worked out
                // again.
                if (bottomSheetContainer.getVisibility() == View.GONE) {
                    populateRideTypes(true);
                    refreshPackageCard();
                    showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel.getRequestRideOptionsFragment().getRegionSelected());
                    homeUtil.updateMapPadding(HomeActivity.this, screenScaler, googleMap, passengerScreenMode);
                    isCameraAnimating = false;
                    loadDriverIcon();
                    startFrameAnimation();
                    Log.i("Home Screen", "findADriverFinishing");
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
            MyApplication.getInstance().getAppSwitcher().switchApp(activity, clientId, null, latLng, null);
        }
        Prefs.with(activity).save("home_switcher_client_id", "");
    }

    private void callFindADriver(boolean refreshMap, boolean showLoading, boolean forceRefresh, HashMap<String, String> params) {
        // Pickup, drop, search flag and mode, and the selected region are all read from shared
        // state at call time.
        boolean hasRideOffer = rideOfferText != null && rideOfferId != null;
        getFindDriverApi().findADriver(Data.userData.accessToken, Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(),
                driverSearchFlag, driverSearchMode, bottomPanel.getRequestRideOptionsFragment().getRegionSelected(),
                refreshMap, showLoading, forceRefresh, params, hasRideOffer);
    }

    private void showT20Dialog(PassengerScreenMode mode) {
        // Opens the dialog for the current ride engagement id; both callbacks do nothing.
        t20Ops.openDialog(HomeActivity.this, Data.autoData.getEngagementId(), mode, new T20Dialog.T20DialogCallback() {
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
            ActivityCompat.finishAffinity(this);
            Utils.exitApp();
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
            paymentIcon.setImageResource(MyApplication.getInstance().getWalletCore()
                    .getPaymentOptionIcon(Data.autoData.getPickupPaymentOption()));
            paymentLabel.setTextColor(MyApplication.getInstance().getWalletCore()
                    .getPaymentTextColor(Data.autoData.getPickupPaymentOption()));
            if (Data.userData.getCorporateInfo().isCorporate()) {
                paymentLabel.setText(getString(com.catride.customer.R.string.corporate));
                paymentIcon.setImageResource(com.catride.customer.R.drawable.ic_corporate);
            } else if (PaymentOption.CASH.getOrdinal() == Data.autoData.getPickupPaymentOption()) {
                paymentLabel.setText(getString(com.catride.customer.R.string.cash));
            } else {
                paymentLabel.setText(MyApplication.getInstance().getWalletCore()
                        .getPaymentOptionName(Data.autoData.getPickupPaymentOption(), this));
            }
            // Cash is hidden together with its divider only when the "show_in_ride_payment_option"
            // pref, which defaults to 1, is not 1. Any exception leaves the views partly updated.
            if (PaymentOption.CASH.getOrdinal() == Data.autoData.getPickupPaymentOption()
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
        for (AutoData.MultiDestData destination : Data.autoData.getMultiDestList()) {
            if (destination.getReached() == 0) {
                latLngs.add(destination.getLatLng());
            }
        }
        return latLngs;
    }

    private void showPaytmRechargeDialog() {
		try {
			if (Data.userData.getPaytmRechargeInfo() != null) {
				// An open dialog is updated in place so that a second recharge notice never stacks
				// a new dialog on top of it.
				if(paytmRechargeDialog != null && paytmRechargeDialog.getDialog() != null
						&& paytmRechargeDialog.getDialog().isShowing()) {
					paytmRechargeDialog.updateValues(Data.userData.getPaytmRechargeInfo().getTransferId(),
							Data.userData.getPaytmRechargeInfo().getTransferSenderName(), Data.userData.getPaytmRechargeInfo().getTransferPhone(), Data.userData.getPaytmRechargeInfo().getTransferAmount());
				} else {
					paytmRechargeDialog = new PaytmRechargeDialog(HomeActivity.this,
							Data.userData.getPaytmRechargeInfo().getTransferId(), Data.userData.getPaytmRechargeInfo().getTransferSenderName(), Data.userData.getPaytmRechargeInfo().getTransferPhone(), Data.userData.getPaytmRechargeInfo().getTransferAmount(), new PaytmRechargeDialog.Callback() {
						@Override
						public void onOk() {
							// Both callbacks clear the recharge info so the same notice is not
							// shown again, and each checks for null first because userData is read
							// when the user taps, not when the dialog was built.
							if (Data.userData != null) {
								Data.userData.setPaytmRechargeInfo(null);
								// Stores a timestamp 600000 ms earlier than now under
								// checkBalanceLastTime, then asks for a forced wallet refresh.
								Prefs.with(HomeActivity.this).save("checkBalanceLastTime", System.currentTimeMillis() - 600000);
								refreshWalletBalance(HomeActivity.this, true);
							}
						}

						@Override
						public void onCancel() {
							if (Data.userData != null) {
								Data.userData.setPaytmRechargeInfo(null);
							}
						}
					});
					paytmRechargeDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The pickup row is hidden only when all five hold: the selected region is not BIKE_RENTAL,
     * ride settings do not require pickup, the drop lacks a LatLng or an address, the
     * customer_remove_pickup_address_hit flag is 1, and dropSelected is false. The drop mark
     * choice skips the ride type test, so a BIKE_RENTAL region with flag 1, no drop and
     * dropSelected false keeps pickup visible yet gets updateDropMarkLayout(0).
     */
    private void updatePickupVisibility() {
        try {
            // Any null along the sliding panel chain throws here and is caught below, which leaves
            // every visibility as it was.
            if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() != RideTypeValue.BIKE_RENTAL.getOrdinal()
					&& !Data.autoData.getRideSettings().isPickupRequired()
					&& (Data.autoData.getDropLatLng() == null || Data.autoData.getDropAddress() == null)
					&& Prefs.with(HomeActivity.this).getInt("customer_remove_pickup_address_hit", 0) == 1 && !dropSelected) {
                pickupLayout.setVisibility(View.GONE);
                findViewById(R.id.iv1).setVisibility(View.GONE);
				findViewById(R.id.iv2NewUIDropDashedLine).setVisibility(View.GONE);
            } else {
                pickupLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.iv1).setVisibility(View.VISIBLE);
				findViewById(R.id.iv2NewUIDropDashedLine).setVisibility(View.VISIBLE);
			}

			// A complete drop (LatLng and address both set) always gives layout 1, whatever the
			// flag says.
			if (Data.autoData.getDropLatLng() != null && Data.autoData.getDropAddress() != null) {
                updateDropMarkLayout(1);
            } else {
                if (Prefs.with(HomeActivity.this).getInt("customer_remove_pickup_address_hit", 0) == 1 && !dropSelected) {
                    updateDropMarkLayout(0);
                } else {
                    updateDropMarkLayout(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Runs only when userData exists, though every value it reads comes from rideData. The stored
	 * view type is compared with each enum ordinal; an unmatched value shows no overlay, but
	 * emergency mode, the title and the hidden right icon are still applied.
	 */
	private void updateRideEndFeedback() {
		if (null != Data.userData) {
			if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_1.getOrdinal()) {
				showOverlayImage(R.drawable.ride_end_image_1);
			} else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_2.getOrdinal()) {
				showOverlayImage(R.drawable.ride_end_image_2);
			} else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_3.getOrdinal()) {
				showOverlayImage(R.drawable.ride_end_image_3);
			} else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_4.getOrdinal()) {
				showOverlayImage(R.drawable.ride_end_image_4);
			} else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_GIF.getOrdinal()) {
				showThumbsUpAnimation();
			}
			handleEmergencyMode(Data.autoData.getEmergencyMode());
			updateTitle();
			topBar.rightIcon.setVisibility(View.GONE);
		}
	}

    /**
     * Acts only in P_IN_RIDE. When routeOptions is null the existing line is left on the map,
     * because removal needs both fields to be non-null; redrawPolylines runs in either case.
     */
    private void redrawRoutePolyline() {
        if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
            if (routeOptions != null && routePolyline != null) {
                routePolyline.remove();
            }
            if (routeOptions != null) {
                routePolyline = googleMap.addPolyline(routeOptions);
            }
            redrawPolylines();
        }
    }

    /**
     * Clearing the reference after removing the marker makes repeated calls harmless and lets
     * later code see that no marker is on the map.
     */
    private void hideCurrentMarker() {
        footerLayout.setVisibility(View.GONE);
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
    }

    private void showPushDialog() {
        try {
            // Any earlier push dialog is dismissed first, so at most one is tracked in pushDialog.
            dismissPushDialog(false);
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			}
            // The stored content defaults to "{}", so a missing entry parses to an empty object
            // and deepindex falls back to -1; malformed JSON throws and is caught below.
            String pushDialogContent = Prefs.with(HomeActivity.this).getString("push_dialog_content", "{}");
            JSONObject jsonObject = new JSONObject(pushDialogContent);

			int deepIndex = jsonObject.optInt("deepindex", -1);

			// For REINVITE_USERS no dialog is shown: the tracked dialog is dropped and the stored
			// content is reset to "{}" so it is not handled again.
			if (deepIndex == AppLinkIndex.REINVITE_USERS.getOrdinal()) {
				pushDialog = null;
				jsonObject.optString("image", jsonObject.optString("picture", ""));
                Prefs.with(HomeActivity.this).save("push_dialog_content", "{}");
			} else {
				PushDialog dialog = new PushDialog(HomeActivity.this, new PushDialog.Callback() {
					@Override
					public void onButtonClicked(int deepindex, String link, int restaurantId) {
						// An empty link means an in-app target: the deep link index and restaurant
						// id are stored, then the pending deep link is consumed against the
						// current map center. Any other link opens as a URL.
						if ("".equalsIgnoreCase(link)) {
							Data.deepLinkIndex = deepindex;
							Prefs.with(HomeActivity.this).save("sp_restaurant_id_to_deep_link", "" + restaurantId);
							DeepLinkAction.consumePendingDeepLink(HomeActivity.this, getMapCenterLatLng());
						} else {
							Utils.openUrl(HomeActivity.this, link);
						}
					}
				});
				dialog.show(pushDialogContent);
				// Assigned only after show, so pushDialog refers to a dialog that has already been
				// displayed.
				pushDialog = dialog;
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Builds text plus the first name plus a count of the others. With passNames ["A","B","C"] the
	 * text ends "A and 2 others."; with two names it ends "A and 1 other."; with null or an empty
	 * list only the text is shown.
	 */
	private void updateSharingText(String sharingText, ArrayList<String> passNames) {

		if (sharingText.equalsIgnoreCase("")) {
			sharingText = getResources().getString(R.string.sharing_your_ride_with);
		}

		// A new builder is made on each call, and the UI runnable reads this field when it runs,
		// not a copy.
		statusBuilder = new StringBuilder();

		statusBuilder.append(sharingText);
		if (passNames != null) {
			if (passNames.size() > 0) {
				statusBuilder.append(passNames.get(0));
			}

			if (passNames.size() > 1) {
				if (passNames.size() == 2) {
					statusBuilder.append(" and " + (passNames.size() - 1) + " other.");
				} else {
					statusBuilder.append(" and " + (passNames.size() - 1) + " others.");
				}
			}
		}
		// Posting to the UI thread lets callers invoke this from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				fellowRiderText.setText(statusBuilder);
			}
		});
	}

	// Fills the address text from saved or cached data, or else reverse geocodes the location.
	private void fillAddressFromLocation(final LatLng latLng, final TextView view,
										 ProgressWheel pbarLoading, final PlaceSearchListFragment.PlaceSearchMode addressType) {
		try {
			boolean isfetchAddress = true;
			// When this is true no branch below ever sets isfetchAddress back to true, so no
			// reverse geocode starts.
			boolean dontFetchPickup = bidMode && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1;
			if (dontFetchPickup) {
				isfetchAddress = false;
			}
			final SearchResult savedAddress = HomeUtil.getNearbySavedPlace(this, latLng, true);

			if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
				if (savedAddress != null) {
					isfetchAddress = false;
					view.setText(savedAddress.getName(HomeActivity.this));
					if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
						secondaryAddressText.setText(savedAddress.getName(HomeActivity.this));
						carNumberTextView.setText(savedAddress.getName(HomeActivity.this));
						Data.autoData.setPickupSearchResult(savedAddress);
					}
					// The heart icon tracks only the pickup view: filled and tagged "liked" for a
					// saved place, plain with an empty tag otherwise.
					if (view == pickupTextView) {
						homeFavoriteIcon.setImageResource(R.drawable.ic_heart_filled);
						homeFavoriteIcon.setTag("liked");
					}
				} else {

					String myAddressOfCurrentLatLng = Data.autoData.getPickupAddress(latLng);

					if (TextUtils.isEmpty(myAddressOfCurrentLatLng)) {
						if (view == pickupTextView) {
							homeFavoriteIcon.setImageResource(R.drawable.ic_heart);
							homeFavoriteIcon.setTag("");
						}
						// With nothing cached, a pickup address is recorded at once, "Current
						// Location" when fetching is suppressed in bid mode and empty otherwise,
						// so getPickupSearchResult has a value to show.
						Data.autoData.setPickupAddress(dontFetchPickup ? "Current Location" : "", latLng);
						// The customer_hit_geocode_free_roam flag defaults to 1; a nonzero value
						// leaves the network fetch enabled, while 0 blanks the pickup copies in
						// secondaryAddressText and carNumberTextView and turns the fetch off.
						if (Prefs.with(HomeActivity.this).getInt("customer_hit_geocode_free_roam", 1) != 0) {
							view.setText(Data.autoData.getPickupSearchResult().getAddress());
							view.setHint(getString(R.string.enter_pickup));
						} else {
							view.setHint(getString(R.string.enter_pickup));
							view.setText(Data.autoData.getPickupSearchResult().getAddress());
							if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
								secondaryAddressText.setHint(getString(R.string.enter_pickup));
								secondaryAddressText.setText("");
								carNumberTextView.setHint(getString(R.string.enter_pickup));
								carNumberTextView.setText("");
							}
							isfetchAddress = false;
						}
					} else {
						isfetchAddress = false;
						view.setText(myAddressOfCurrentLatLng);
						if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
							// A point whose address is known becomes the pickup too, as one looked up does.
							if (!latLng.equals(Data.autoData.getPickupLatLng())) Data.autoData.setPickupAddress(myAddressOfCurrentLatLng, latLng);
							secondaryAddressText.setText(myAddressOfCurrentLatLng);
							carNumberTextView.setText(myAddressOfCurrentLatLng);
						}
					}
				}
			} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode
					|| PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
					|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
					|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {

				// During an active request or ride a saved place fills rideData only where it is
				// missing: a drop lacking a LatLng or address, or a pickup with no cached address.
				if (addressType == PlaceSearchListFragment.PlaceSearchMode.DROP) {
					if (savedAddress != null
							&& (Data.autoData.getDropLatLng() == null || TextUtils.isEmpty(Data.autoData.getDropAddress()))) {
						Data.autoData.setDropLatLng(savedAddress.getLatLng());
						Data.autoData.setDropPlaceId(savedAddress.getPlaceId());
						Data.autoData.setDropAddress(savedAddress.getAddress());
					}
				} else if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
					if (savedAddress != null
							&& TextUtils.isEmpty(Data.autoData.getPickupAddress(savedAddress.getLatLng()))) {
						Data.autoData.setPickupSearchResult(savedAddress);
					}
				}

				// The drop view prefers dropAddress2, the saved place's display text, over the raw
				// stored drop address.
				if (addressType == PlaceSearchListFragment.PlaceSearchMode.DROP
						&& Data.autoData.getDropLatLng() != null
						&& !TextUtils.isEmpty(Data.autoData.getDropAddress())) {
					isfetchAddress = false;
					if (savedAddress != null) dropAddress2 = savedAddress.getName(HomeActivity.this);
					if (TextUtils.isEmpty(dropAddress2)) {
						view.setText(Data.autoData.getDropAddress());
					} else {
						view.setText(dropAddress2);
					}
				} else if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP
						&& !TextUtils.isEmpty(Data.autoData.getPickupAddress(latLng))) {
					isfetchAddress = false;
					if (savedAddress != null) {
						view.setText(savedAddress.getName(HomeActivity.this));
					} else {
						view.setText(Data.autoData.getPickupAddress(latLng));
					}
				}
			}

			// A supplied spinner is shown in place; with none, a global loading dialog is used.
			if (isfetchAddress) {
				if (pbarLoading != null) {
					pbarLoading.setVisibility(View.VISIBLE);
				} else {
					DialogPopup.showLoadingDialog(HomeActivity.this, getString(R.string.loading));
				}
				// The text is cleared so the getting_address hint shows while the request runs.
				view.setText("");
				view.setHint(R.string.getting_address);
				// A non-null response is parsed and replaces the address argument; the result goes
				// into the view and, for pickup or drop, into rideData and the matching hint.
				GoogleJungleCaching.INSTANCE.reverseGeocode(latLng, (response, address) -> {
					try {
						if (response != null) {
							address = MapUtils.parseAddress(response).getAddress();
						} else if (address == null) {
							address = null;
						}
						// A special pickup point chosen while the address was fetched (the one the points open at) keeps
						// its label before the address, as a chosen one does: "Gate 1, Main Road".
						String label = addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP && !TextUtils.isEmpty(pendingDropAddress)
								&& view.getText().toString().startsWith(pendingDropAddress) ? pendingDropAddress : null;
						view.setText(address);
						if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
							view.setHint(getResources().getString(R.string.enter_pickup));
							secondaryAddressText.setHint(getResources().getString(R.string.enter_pickup));
							secondaryAddressText.setText(address);
							carNumberTextView.setHint(getResources().getString(R.string.enter_pickup));
							carNumberTextView.setText(address);
							Data.autoData.setPickupAddress(address, latLng);
							if (label != null) {
								view.setText(label + address);
								secondaryAddressText.setText(label + address);
								carNumberTextView.setText(label + address);
							}
						} else if (addressType == PlaceSearchListFragment.PlaceSearchMode.DROP) {
							view.setHint(getResources().getString(R.string.enter_destination));
							Data.autoData.setDropAddress(address);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cleanup follows the try block, so the spinner hides even when parsing
					// throws; the global loading dialog is dismissed even when a spinner was used.
					if (pbarLoading != null) {
						pbarLoading.setVisibility(View.GONE);
					}
					DialogPopup.dismissLoadingDialog();
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRentalStationsDialog() {
		confirmDialog = new Dialog(this
		);

    	confirmDialog.setTitle(R.string.drop_stations);
        confirmDialog.setContentView(R.layout.layout_rental_destination);

		RecyclerView recyclerView = (RecyclerView) confirmDialog.findViewById(R.id.recycler_view_rental_station);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		List<Region> regions = Data.autoData.getRegions();
		List<Region.Stations> stationsList = new ArrayList<>();
		// Every region is scanned, so if several are BIKE_RENTAL the stations of the last one are
		// used.
		for (int i = 0; i < regions.size(); i++) {
			if(regions.get(i).getRideType().intValue()==RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				stationsList=regions.get(i).getStations();
			}
		}

		// With no stations only a toast appears; the dialog is built but never shown.
		if (stationsList.size()<=0) {
			Utils.showToast(HomeActivity.this, getString(R.string.no_nearby_drop_off_stations));
		} else {
			recyclerView.setAdapter(new RentalStationAdapter(HomeActivity.this, stationsList));

			// requireNonNull throws right away if the dialog has no window, before layout is
			// applied.
			Objects.requireNonNull(confirmDialog.getWindow()).setGravity(Gravity.CENTER);
			Objects.requireNonNull(confirmDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			confirmDialog.show();
		}
    }

	// Nudges the view down, then fixes its top margin and optionally animates it back up.
	private void animateMenuItemDown(final ViewGroup parentView, final View itemView,
									 final boolean bringFirstChildToFront, final boolean animateUpAfter) {
		// Moves the view down by 20 scaled pixels over 200 ms. With scaleY 1.5 it moves 30 px, and
		// the end handler then sets a top margin of 147 px.
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (int) (ASSL.yScale() * 20.0F));
		animation.setDuration(200L);
		// fillAfter is false, so the view snaps back when the animation ends; the new top margin
		// is what keeps the lower position through layout.
		animation.setFillAfter(false);
		itemView.clearAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation endedAnimation) {
				if (bringFirstChildToFront) {
					parentView.bringChildToFront(parentView.getChildAt(0));
				}
				itemView.clearAnimation();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
				layoutParams.topMargin = (int) (ASSL.yScale() * 98.0F);
				itemView.setLayoutParams(layoutParams);
				// The upward animation starts only from the end callback, so the two movements
				// never overlap.
				if (animateUpAfter) {
					animateMenuItemUp(itemView, bringFirstChildToFront);
				}
			}

			@Override
			public void onAnimationRepeat(Animation repeatedAnimation) {
			}

			@Override
			public void onAnimationStart(Animation startedAnimation) {
			}
		});
		itemView.startAnimation(animation);
	}

    /**
     * Built lazily once and reused. Callbacks for no campaign, a dismissed dialog, a failed image
     * or an empty image URL all fall back to showSearchLayout; an availed campaign triggers a
     * fresh availability check.
     */
    private ApiCampaignAvailRequest getCampaignAvailRequest(){
        if(campaignAvailRequest == null){
            campaignAvailRequest = new ApiCampaignAvailRequest(this, new ApiCampaignAvailRequest.Callback() {
                @Override
                public void onNoCampaign() {
                    showPrimaryLayout();
                }

                @Override
                public void onDialogDismissed(View view) {
                    showPrimaryLayout();
                }

                @Override
                public void onCampaignAvailed(View view) {
                    checkCampaignAvailability();
                }

                @Override
                public void onShowCampaign() {
                    try {
                        searchLayout.setVisibility(View.GONE);
						inAppCampaignRequest.setVisibility(View.VISIBLE);
                        if(Data.autoData.getCampaigns().getMapCampaign() != null) {
                            textInAppCampaignRequest.setText(Data.autoData.getCampaigns().getMapCampaign().getText());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onShowCampaignImage(int position, String campaignId, String imageUrl, int w, int h) {
                    try {
                        if(!isCampaignCancelled && !"".equalsIgnoreCase(imageUrl)){
                            // The image fits within 90% of the given size at the smaller scale
                            // factor. With scales 1.5 and 2.0, w 600 and h 300, it is resized to
                            // 810 by 405 and center cropped.
                            float screenWidth = Math.min(ASSL.xScale(), ASSL.yScale());
                            Picasso.with(HomeActivity.this).load(imageUrl)
									.resize((int)(screenWidth * 0.9F * w), (int)(screenWidth * 0.9F * h))
									.centerCrop().into(getCampaignTarget(position, campaignId));
                        } else {
                            showPrimaryLayout();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showPrimaryLayout();
                    }
                }
            });
        }
        return campaignAvailRequest;
    }

    /**
     * P_ASSIGNING does not count as active here, although fillAddressFromLocation groups it with
     * these three modes.
     */
    private boolean isRideActive(){
		return passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
				|| passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
				|| passengerScreenMode == PassengerScreenMode.P_IN_RIDE;
	}

	private void showRideConfirmationDialog() {
		// The ride estimate is reset before the confirmation request is built.
		resetRideEstimate(true);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Looks for a confirmation dialog already shown under this tag before showing a new one
		// under the same tag.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(RideConfirmationDialog.class.getSimpleName());
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		RideConfirmationDialog rideConfirmationDialog =
				RideConfirmationDialog.newInstance(buildRideConfirmRequest(
						isRequestLevelOneSelected()
				));
		rideConfirmationDialog.show(ft, RideConfirmationDialog.class.getSimpleName());
	}

    private void loadBannerImage(){
        if(Data.autoData == null){
            return;
        }
        // Both banner containers are hidden first, so an old banner disappears even when no new
        // load starts; a failed load leaves both hidden.
        bannerLayout.setVisibility(View.GONE);
		bannerCard.setVisibility(View.GONE);
        if(Data.autoData.getBanner() != null && !cameraAnimating) {
            bannerTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					// Which container shows the bitmap is decided when it arrives, by
					// isRideDataLoaded at that moment, not when the load starts.
					if(isRideDataLoaded()) {
                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerImage.setImageBitmap(bitmap);
                    } else {
						bannerCard.setVisibility(View.VISIBLE);
                        bannerCardImage.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            };
            // The image is resized to 337.5 by 76.5 dp, converted to pixels, and center cropped to
            // fill that box.
            Picasso.with(HomeActivity.this).load(Data.autoData.getBanner().getImageUrl())
					.resize(Utils.dpToPx(HomeActivity.this,337.5f),
							Utils.dpToPx(HomeActivity.this,76.5f))
					.centerCrop().into(bannerTarget);
        }
    }

	/**
	 * Moves the view up by 20 scaled pixels over 200 ms with no fill-after, so when it ends the
	 * listener sets the background and a top margin of 80 scaled pixels. For example, with scale
	 * 1.5 the view travels 30 px and ends with a 120 px margin.
	 */
	private void animateMenuItemUp(final View view, final boolean selected) {
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0,
				0, (int) (-ASSL.getScale()*20));
		transAnimation.setDuration(200);
		transAnimation.setFillAfter(false);
		view.clearAnimation();
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// selected picks the white bordered background; otherwise the selector background
				// is used.
				if(selected)
					view.setBackgroundResource(com.catride.customer.R.drawable.background_white_rounded_bordered);
				else
					view.setBackgroundResource(com.catride.customer.R.drawable.bg_menu_item_selector_color_rb);
				view.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.topMargin = (int) (80 * ASSL.getScale());
				view.setLayoutParams(params);
			}
		});
		view.startAnimation(transAnimation);
	}

	/**
	 * Builds the cancel helper once and reuses it. Dismiss and back both return to the search
	 * layout, the cancel button calls cancelCampaign, and success sets isCampaignCancelled before
	 * returning to the search layout.
	 */
	private ApiCampaignRequestCancel getCampaignCancelApi() {
		if (campaignCancelRequest == null)
			campaignCancelRequest = new ApiCampaignRequestCancel(this, new ApiCampaignRequestCancel.Callback() {
				@Override
				public void onDismissed() {
					showPrimaryLayout();
				}

				@Override
				public void onBackClicked(View view) {
					showPrimaryLayout();
				}

				@Override
				public void onCancelClicked(View view) {
					cancelCampaign();
				}

				@Override
				public void onSuccess() {
					isCampaignCancelled = true;
					showPrimaryLayout();
				}
			});
		return campaignCancelRequest;
	}

	/**
	 * Takes every drawn route line off the map, then empties the list so a later call does not
	 * remove them again. When googleMap is null nothing happens, and the list is not even created.
	 */
	private void clearRoutePolylines() {
		if (this.googleMap != null) {
			if (this.routePolylines == null) {
				this.routePolylines = new ArrayList<>();
			}
			if (this.routePolylines.size() > 0) {
				Iterator<Polyline> it = this.routePolylines.iterator();
				while (it.hasNext()) {
					// remove() takes the polyline off the map; the list is cleared after the loop
					// instead of through the iterator.
					it.next().remove();
				}
				this.routePolylines.clear();
			}
		}
	}


	private void showSafetyInfoDialog() {

		SafetyInfoDialog dialog = SafetyInfoDialog.Companion.newInstance();
		// A new transaction is begun for each show, with the class name as the fragment tag.
		dialog.show(getSupportFragmentManager().beginTransaction(), SafetyInfoDialog.class.getName());

	}

	/**
	 * The schedule-ride button shows only when all three hold: initial screen mode, a custom ride
	 * type, and free roam not disabled.
	 */
	private void updateTopBarHelpVisibility() {
		if (passengerScreenMode == PassengerScreenMode.P_INITIAL
				&& isCustomRideType && !isFreeRoamDisabled) {
			topBar.scheduleRideButton.setVisibility(View.VISIBLE);;
		} else {
			topBar.scheduleRideButton.setVisibility(View.GONE);;
		}
	}

	/**
	 * Moves the view up by 20 scaled pixels, and at the end sets its top margin to 0. When
	 * animateDown is true it then chains animateMenuItemDown, passing pinToFront as the selected
	 * flag.
	 */
	private void animateTopViewUp(final ViewGroup parentView, final View view, final boolean pinToFront, final boolean animateDown) {
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0,
				0, (int) (-ASSL.getScale()*20));
		transAnimation.setDuration(200);
		transAnimation.setFillAfter(false);
		view.clearAnimation();
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(pinToFront) {
					// Brings the parent's current first child to the front, which is not
					// necessarily the animated view.
					parentView.bringChildToFront(parentView.getChildAt(0));
				}
				view.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.topMargin = (int) (0 * ASSL.getScale());
				view.setLayoutParams(params);
				if(animateDown)
					animateMenuItemDown(view, pinToFront);
			}
		});
		view.startAnimation(transAnimation);
	}

	/**
	 * Stops the lock poll: the flag is cleared and the runnable is removed from the handler, so
	 * nothing queued runs later.
	 */
	private void cancelPendingOverlay() {
		this.pollLockStatus = false;
		getHandler().removeCallbacks(lockStatusRunnable);
	}

	/**
	 * Builds the saved-address fetcher once. Only onSuccess acts: it redraws saved places on the
	 * map and, on the initial screen, refills the active address view from Data.latitude and
	 * Data.longitude. The exception is caught so a drawing failure does not reach the API layer.
	 */
	private ApiFetchUserAddress getUserAddressApi() {
		if (apiFetchUserAddress == null)
			apiFetchUserAddress = new ApiFetchUserAddress(this, new ApiFetchUserAddress.Callback() {
				@Override
				public void onSuccess() {
					try {
						homeUtil.showSavedPlacesOnMap(
								HomeActivity.this, screenScaler,
								googleMap,
								true, passengerScreenMode
						);
						if(passengerScreenMode == PassengerScreenMode.P_INITIAL){
							fillAddressFromLocation(
									new LatLng(Data.latitude, Data.longitude),
									getActiveTextView(),
									null, PlaceSearchListFragment.PlaceSearchMode.PICKUP
							);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError() {

				}

				@Override
				public void onRetry(View view) {

				}

				@Override
				public void onCancel(View view) {

				}

				@Override
				public void onFinish() {

				}
			});
		return apiFetchUserAddress;
	}

	/**
	 * Marks the activity as awaiting a driver, then restarts either the assigning search or, when
	 * the ride was accepted, the final-request search for the stored engagementId; both are passed
	 * 0.
	 */
	private void restartFindDriver(boolean isRideAccepted) {

		try {
			isAwaitingDriver = true;
			if (!isRideAccepted) {
				this.toggleAssigningSearch(0);
			} else {
				this.toggleRequestFinalSearch(0, this.engagementId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void showSaveLocationDialog(boolean isMarkerPickup) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Any earlier fragment tagged "dialog" is removed in the same transaction, so only one
		// save dialog is shown at a time.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		// Added to the back stack so that the back key closes the dialog.
		fragmentTransaction.addToBackStack(null);
		LatLng latLngForSaving;
		// The marker flag chooses pickup or drop for both the coordinates and the address; the
		// pickup address is looked up by those coordinates.
		if(isMarkerPickup){
			latLngForSaving = Data.autoData.getPickupLatLng();
		} else{
			latLngForSaving = Data.autoData.getDropLatLng();
		}
		String address;
		if(isMarkerPickup){
			address = Data.autoData.getPickupAddress(latLngForSaving);
		} else {
			address = Data.autoData.getDropAddress();
		}
		SaveLocationDialog dialog = SaveLocationDialog.newInstance(latLngForSaving.latitude, latLngForSaving.longitude, address, isMarkerPickup, bearingOffset - 10f);
		dialog.show(fragmentTransaction, "dialog");
	}

	/**
	 * Uses the same three-part condition as updateTopBarHelpVisibility and also handles the
	 * schedule-ride tutorial. It is shown at most once: the flag is cleared and the preference
	 * saved as false before it appears, and it is hidden after 5000 ms.
	 */
	private void updateTutorialVisibility(PassengerScreenMode mode) {
		if (mode == PassengerScreenMode.P_INITIAL
				&& isCustomRideType && !isFreeRoamDisabled) {
			topBar.scheduleRideButton.setVisibility(View.VISIBLE);

				if(showScheduleRideTutorial) {
					showScheduleRideTutorial = false;
					Prefs.with(this).save("show_tut_schedule_ride", false);
					topBar.scheduleRideTutorial.setVisibility(View.VISIBLE);
					HomeActivity.this.getHandler().postDelayed(hideProgressRunnable, 5000);
				} else {
					topBar.scheduleRideTutorial.setVisibility(View.GONE);
				}
		} else {
			topBar.scheduleRideTutorial.setVisibility(View.GONE);;
			topBar.scheduleRideButton.setVisibility(View.GONE);;
		}

	}

	/**
	 * Mirrors animateMenuItemUp but moves the view down by 20 scaled pixels and ends with a top
	 * margin of 20 scaled pixels.
	 */
	private void animateMenuItemDown(final View view, final boolean selected) {
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0,
				0, (int) (ASSL.getScale()*20));
		transAnimation.setDuration(200);
		transAnimation.setFillAfter(false);
		view.clearAnimation();
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(selected)
					view.setBackgroundResource(com.catride.customer.R.drawable.background_white_rounded_bordered);
				else
					view.setBackgroundResource(com.catride.customer.R.drawable.bg_menu_item_selector_color_rb);
				view.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.topMargin = (int) (20 * ASSL.getScale());
				view.setLayoutParams(params);
			}
		});
		view.startAnimation(transAnimation);
	}

	/**
	 * Builds the find-driver helper once and reuses it, connecting each stage of the driver fetch
	 * to screen updates.
	 */
	private ApiFindADriver getFindDriverApi() {
		if (apiFindADriver == null)
			apiFindADriver = new ApiFindADriver(this, bottomPanel.getRequestRideOptionsFragment().getRegionSelected(), new ApiFindADriver.Callback() {
				@Override
				public void onNoDriversFound() {
					/**
					 * If no drivers are found, reset the driver count and notify the user
					 */
					try {if (Data.autoData.getDriverInfos().size() == 0) {
							// A dash replaces the count only when the shared driver list is empty.
							driverCountText2.setText("-");
							showCenteredToast(getResources().getString(com.catride.customer.R.string.couldnt_find_drivers_nearby));
						}} catch (Exception e) {e.printStackTrace();}
				}

				@Override
				public void onFaresUpdated(boolean isMapMovedOrResumed) {
					Utils.showToast(HomeActivity.this, getResources().getString(com.catride.customer.R.string.fares_updated));
					// The location button shakes only for refreshes that did not come from a map
					// move or resume. For those, a pool ride selection or pool destination
					// eligibility plays the tutorial.
					if (!isMapMovedOrResumed) {
						Animation shake = AnimationUtils.loadAnimation(HomeActivity.this, com.catride.customer.R.anim.rotate_shake);
						myLocationButton.startAnimation(shake);
					}
					if (isMapMovedOrResumed) {

						if(isPoolRideSelected() || isPoolDestinationEligible()){
							playYoutubeTutorial();
						}

					}


				}

				@Override
				public void onDriversFetched() {
					/**
					 * Called every time after every getAllDriver hit, reset vars which needs it and proceed
					 */
					updateInitialScreen(true, false);



					updateCurrentLocationMarker();

					// Shows the search failure once with the stored failure message, then clears it
					// so later fetches do not repeat it.
					if(!TextUtils.isEmpty(dropAddress) && etaMinutes != null){
						showDriverSearchFailure(HomeActivity.this, false, dropAddress, etaMinutes);
						dropAddress = null;
					}
					try {
						ScheduleRideFragment fragment = findScheduleRideFragment();
						if(fragment != null) {

							// Read before the availability check, but used only in the branch
							// where the service is available.
							ServiceType st = Data.autoData.getServiceTypeSelected();

							// When the service is unavailable, the user is alerted, the custom
							// ride type is turned off and the screen navigates back.
							if(Data.autoData != null && !Data.autoData.isServiceAvailable()){
								DialogPopup.alertPopup(HomeActivity.this, "", getString(com.catride.customer.R.string.this_service_not_available, Data.autoData.getServiceName()));
								// disable ride type
								isCustomRideType = false;
								handleBackNavigation();
							} else {
								fragment.updateServiceType();

								if(Data.autoData != null && st != null){
									// The custom ride type is on only when the service reports
									// schedule availability of 1.
									isCustomRideType = st.getScheduleAvailable() == 1;
								}

							// Even for an available service, a non-empty service message is shown
							// and the screen navigates back.
							if(!TextUtils.isEmpty(Data.autoData.getServiceMessage())) {
								DialogPopup.alertPopup(HomeActivity.this, "", Data.autoData.getServiceMessage());

								handleBackNavigation();

							}
							}

						}

						if(PassengerScreenMode.P_INITIAL == passengerScreenMode){
							// Uses the current camera target and the user's city, and runs only on
							// the initial screen.
							pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}





				@Override
				public void onPreExecute() {
					/**
					 * Common operations to do before hitting find drivers API
					 */
					// A refresh while a special pickup point is chosen keeps it chosen.
					if (!isInitialModeFlagSet()) {
					cancelPending = false;

                    pendingDropAddress = "";

					noDriversLayout.setVisibility(View.GONE);
					}

					updateTitle();
					progressWheel.setVisibility(View.VISIBLE);
					progressWheel.spin();
					myLocationButton.setEnabled(false);


					// Old markers are cleared before the new fetch so they do not mix with fresh
					// results.
					clearMarkers();
					try {
						if (userMode == UserMode.PASSENGER) {
							cameraAnimating = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onProceed(boolean isMapMovedOrResumed, boolean isTransparentDialog) {
					// A transparent dialog retries the ride request. A map move or resume either
					// goes straight to the ride request for bike rental or checks pickup first.
					// Any other case just refreshes the ride screen.
					if (isTransparentDialog) {
						retryRideRequest();
					} else if (isMapMovedOrResumed) {
								if (
										getSlidingPanel().getRequestRideOptionsFragment()
												.getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
							onRideRequestClicked();
						} else {
							checkPickupAndStart();
						}
					} else {
						updateRideScreen();
					}
				}

				@Override
				public void onRefreshPanel() {
					// Skips the panel refresh while there is no user data.
					if(Data.userData != null){
					bottomPanel.update();
					}
				}

				@Override
				public void onMenuInfoUpdated(ArrayList<MenuInfo> menuInfoList) {
					if(Data.userData != null){
					if (menuInfoList != null && menuInfoList.size() > 0) {
						// The server list replaces the menu, but a JUGNOO_STAR entry from the old
						// list is put back at its old index when the new list lacks it. For
						// example, old [A, STAR, B] gives index 1; new [A, C] becomes [A, STAR,
						// C]. An old index larger than the new size is not restored.
						MenuInfo jugnooStarMenuInfo = null;
						int index = Data.userData.getMenuInfoList().indexOf(new MenuInfo(MenuInfoTags.JUGNOO_STAR.getTag()));
						if (index > -1) {
							jugnooStarMenuInfo = Data.userData.getMenuInfoList().get(index);
						}
						Data.userData.setMenuInfoList(menuInfoList);
						if (Data.userData.getMenuInfoList().indexOf(new MenuInfo(MenuInfoTags.JUGNOO_STAR.getTag())) < 0) {
							if (jugnooStarMenuInfo != null && Data.userData.getMenuInfoList().size() >= index) {
								Data.userData.getMenuInfoList().add(index, jugnooStarMenuInfo);
							}
						}
						menuBar.updateMenuItems();
					}
					}
				}

				// Undoes what onPreExecute set: stops and hides the wheel, enables the location
				// button and refreshes the panel.
				@Override
				public void onFinish() {
					progressWheel.stopSpinning();
					progressWheel.setVisibility(View.GONE);
					myLocationButton.setEnabled(true);
					bottomPanel.update();
				}
			});
		return apiFindADriver;
	}

	/**
	 * Stops pending work, driver location updates and polling timers in that order; an exception
	 * stops the later steps and is only logged.
	 */
	private void refreshHomeScreen() {
		try {
			removePendingRunnable();
			stopDriverLocationUpdates();
			cancelPollingTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores a null result or one with an empty address. Otherwise it writes the display text to
	 * three views, zooms the camera to 16 over 400 ms, marks the screen initialized and stores the
	 * result as pickup.
	 */
	private void setPickupFromSearchResult(SearchResult searchResult, boolean setPickup) {
		try {
			if (searchResult == null || TextUtils.isEmpty(searchResult.getAddress())) {
				return;
			}
			pickupTextView.setText(searchResult.getName(this));
			pickupAddressTV.setText(searchResult.getName(this));
			secondaryAddressText.setText(searchResult.getName(this));
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(searchResult.getLatLng(), 16), 400, null);
			isInitialized = true;
			updateFavoriteIcon(searchResult.getLatLng(), true);

			Data.autoData.setPickupSearchResult(searchResult);

			Log.e("pickuplogging", "setSearchResultToPickupCase"+Data.autoData.getPickupLatLng());

			try {
				Log.d("searchResult.getThirdPartyAttributions()", "="+searchResult.getThirdPartyAttributions());
				// The attribution layout shows only when the result carries attributions, rendered
				// as HTML.
				if (TextUtils.isEmpty(searchResult.getThirdPartyAttributions())) {
					attributionsLayout.setVisibility(View.GONE);
				} else {
					attributionsLayout.setVisibility(View.VISIBLE);
					googleAttrText.setText(Html.fromHtml(searchResult.getThirdPartyAttributions().toString()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateCurrentLocationMarker();
			// The preference defaults to 1, so the location change is handled here only when free
			// roam has been saved as 0 or bid mode is on.
			if (Prefs.with(this).getInt("customer_pickup_free_roam_allowed", 1) == 0 || bidMode == true) {
				Log.e("findADriverAndGeocode", "setSearchResultToPickupCase");
				this.handleLocationChange(Data.autoData.getPickupLatLng(), true, true, true, setPickup);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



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
    public final void refreshBidView() {
        bidsPlacedAdapter.setResults(Data.autoData.getBidInfos(),
                bottomPanel.getOptionsFragment().getRegionSelected().getVehicleIconSet());

        if(bottomPanel.getOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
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
            int margin = (int) (96 * ASSL.yScale());
            layoutParams.topMargin = margin;

        } else {
            assigningBiddingLayout.setVisibility(View.GONE);
            bidTimerLayout.setVisibility(View.GONE);
            assigningNormalLayout.setVisibility(View.VISIBLE);
            topBar.bidsHeaderView.setVisibility(View.GONE);
            // With no bids, the same offset is kept until ride data is loaded, then dropped to
            // zero.
            if (!isRideDataLoaded()) {
                int margin = (int) (96 * ASSL.yScale());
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
        raiseOfferFareButton.setVisibility(showTipLayout ? View.VISIBLE : View.GONE);
        // Enabled only once the customer has changed the bid from its initial value, so an
        // unchanged offer cannot be resubmitted.
        raiseOfferFareButton.setEnabled(Data.autoData.getInitialBidValue() != Data.autoData.getBidValue());
        raiseBidLayout.setVisibility(showTipLayout ? View.VISIBLE : View.GONE);
        raiseBidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getBidValue()));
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
        raiseFareMinusText.setText(builderMinus);

        SpannableStringBuilder builderPlus = new SpannableStringBuilder("+" + Utils.formatCurrencyAmount(Data.autoData.getCurrency(),
                bidIncrement));
        builderPlus.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderPlus.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderPlus.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        raiseFarePlusText.setText(builderPlus);
        updateTopBarLayout();


        // If no start time was stored, the default is now, so elapsed time is 0 and the full
        // timeout remains; for example, a 60000 ms timeout with a request made 45000 ms ago leaves
        // 15000 ms.
        long requestStartTime = Prefs.with(this).getLong("request_ride_start_time", System.currentTimeMillis());
        bidTimeRemaining = Data.autoData.getBidTimeout() - (System.currentTimeMillis() - requestStartTime);
        if (bidTimeRemaining <= 0) {
            // Once the window has passed, the pending timer task is removed so it stops updating
            // the hidden countdown.
            getHandler().removeCallbacks(bidTimerRunnable);
            findViewById(R.id.vBidTimer).setVisibility(View.GONE);
            progressWheel2.setVisibility(View.GONE);
            bidTimerText.setVisibility(View.GONE);
        } else {
            findViewById(R.id.vBidTimer).setVisibility(View.VISIBLE);
            progressWheel2.setVisibility(View.VISIBLE);
            bidTimerText.setVisibility(View.VISIBLE);
            // Removing before posting keeps a single copy of the timer task queued however often
            // this refresh runs.
            getHandler().removeCallbacks(bidTimerRunnable);
            getHandler().post(bidTimerRunnable);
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
        DeepLinkAction.consumePendingDeepLink(this, getCurrentLatLng());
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
    private void updateUiForMode(PassengerScreenMode passengerScreenMode) {
        try {
            switch (passengerScreenMode) {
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
                Picasso.with(this).load(Data.autoData.getPackageInfo().getImageUrl()).into(rideTypeImage);
            }
            rideTypeInfoText.setText(Utils.trimHtml(Utils.fromHtml(Data.autoData.getPackageInfo().getDescription())));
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
                            || ((product.clicklabs.jugnoo.retrofit.model.Package) region.getPackages().get(0)).getFareFixed()==null)
                            ? 0.0 : ((product.clicklabs.jugnoo.retrofit.model.Package) region.getPackages().get(0)).getFareFixed();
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
                            || ((product.clicklabs.jugnoo.retrofit.model.Package) region.getPackages().get(0)).getFareFixed()==null)
                            ? 0.0 : ((product.clicklabs.jugnoo.retrofit.model.Package) region.getPackages().get(0)).getFareFixed();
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
                    updateBottomSheetHeight();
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
                    int margin = (int) (125 * ASSL.yScale());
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
            LatLng curLatLng = getCurrentLatLng();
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
                        float minDim = Math.min(ASSL.xScale(), ASSL.yScale());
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

	/**
	 * Shows one of three tip states. During a ride, the tip button appears only while rating is
	 * pending and no tip has been given. At ride end with tipping enabled, the preset tip chooser
	 * is filled in. In every other mode, all tip views are hidden and the payment layout returns.
	 */
	private void updateRideStateViews(PassengerScreenMode passengerScreenMode) {
		if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE && Data.autoData != null
				&& Data.autoData.getAssignedDriverInfo() != null && Data.autoData.isRatingPending()
				&& Data.autoData.getAssignedDriverInfo().getTipAdded() == 0
				&& Data.autoData.getAssignedDriverInfo().getTipAmount() <= 0) {
			tipButton.setVisibility(View.VISIBLE);
			updateTipView();
		} else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END
				&& Data.autoData != null
				&& Data.autoData.isRatingPending()
				&& Data.autoData.getEndRideData() != null
				&& Data.autoData.getEndRideData().getTipAdded() == 0
				&& Data.autoData.getEndRideData().getTipAmount() <= 0
				&& Data.autoData.getEndRideData().getTipEnabled() == 1) {
			addTipEndRideButton.setVisibility(View.GONE);
			paymentLayout2.setVisibility(View.GONE);
			// For a cash ride the cash layout is hidden and the cash option is clicked in code, so
			// the cash choice is selected without the user tapping it.
			if (Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
				cashLayout.setVisibility(View.GONE);
				cashOptionText.performClick();
			} else {
				cashLayout.setVisibility(View.VISIBLE);
			}
			// Resets the pending value and restyles all three preset views as unselected, so no
			// tip amount is highlighted when the chooser opens.
			tipAmount = 0;
			tipFirstText.setBackgroundResource(com.catride.customer.R.drawable.circle_white_grey_selector);
			tipTwoText.setBackgroundResource(com.catride.customer.R.drawable.circle_white_grey_selector);
			tipThirdText.setBackgroundResource(com.catride.customer.R.drawable.circle_white_grey_selector);
			tipFirstText.setTextColor(ContextCompat.getColor(this, com.catride.customer.R.color.text_color));
			tipTwoText.setTextColor(ContextCompat.getColor(this, com.catride.customer.R.color.text_color));
			tipThirdText.setTextColor(ContextCompat.getColor(this, com.catride.customer.R.color.text_color));

			// Preset tip amounts. Each preference entry that parses replaces a default: "5,15"
			// gives 5, 15 and 30, and "25" has no comma so all defaults stay. With "5,x,40" the
			// parse of "x" throws after val1 is set, giving 5, 20 and 30.
			double val1 = 10, val2 = 20, val3 = 30;
			try {
				String tipVal = Prefs.with(this).getString("customer_tip_values", "10,20,30");
				if (tipVal.contains(",")) {
					String[] arr = tipVal.split(",");
					if (arr.length > 0) {
						val1 = Double.parseDouble(arr[0]);
					}
					if (arr.length > 1) {
						val2 = Double.parseDouble(arr[1]);
					}
					if (arr.length > 2) {
						val3 = Double.parseDouble(arr[2]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tipFirstText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), val1));
			// Each preset view carries its numeric amount as a Double tag alongside the formatted
			// currency text, so the amount can be read back without parsing the display string.
			tipFirstText.setTag(val1);
			tipTwoText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), val2));
			tipTwoText.setTag(val2);
			tipThirdText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), val3));
			tipThirdText.setTag(val3);
			fareEditText.setPrefixTextColor(ContextCompat.getColor(this, com.catride.customer.R.color.theme_color));
			fareEditText.setCurrencyPrefix(Data.autoData.getEndRideData().getCurrency());
		} else {
			// Dropping the interactor here means a later tip flow builds a new one with the
			// engagement id current at that time.
			driverTipInteractor = null;
			addTipEndRideButton.setVisibility(View.GONE);
			addedTipLayout.setVisibility(View.GONE);
			tipButton.setVisibility(View.GONE);
			paymentLayout2.setVisibility(View.VISIBLE);
			cashLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Replays a saved no-driver-found payload once through onRideStatusUpdate, then clears it so
	 * it is not replayed. Invalid JSON is logged, and the preference is still cleared.
	 */
	private void processNoDriverFoundHelp() {
		String noDriverHelp = Prefs.with(this).getString("no_driver_found_help", "");
		if (noDriverHelp != null && !noDriverHelp.isEmpty()) {
			try {
				onRideStatusUpdate(new JSONObject(noDriverHelp));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Prefs.with(this).save("no_driver_found_help", "");
		}
	}

	/**
	 * True only on the initial screen in bid mode, with a drop location set and a non-pool ride
	 * type selected.
	 */
	private boolean shouldShowRideOption() {
		return PassengerScreenMode.P_INITIAL == passengerScreenMode &&
				bidMode &&
				bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal()
				&& Data.autoData.getDropLatLng() != null;
	}

	/**
	 * Zeroes the estimated fare when ride data exists and sets driverIndex back to 0. The ETA is
	 * cleared only when asked, so callers can keep a known ETA while re-estimating.
	 */
	private void resetRideEstimate(boolean resetEta) {
		if (Data.autoData != null) {
			Data.autoData.setEstimatedFare(0);
		}
		if (resetEta) {
			etaMinutes = 0;
		}
		driverIndex = 0;
	}

	/**
	 * Records the place in history, shows its name, and sets it as the drop through
	 * addDropLocation, which uses the request-final search fragment's progress wheel. The
	 * analytics event fires only when the drop is changed during a ride.
	 */
	private void updateDestination(SearchResult searchResult, int type) {
		saveDestinationHistory(searchResult);
		finalDropLocationClickText.setText(searchResult.getName(this));
		dropAddress2 = searchResult.getName(this);
		addDropLocation(this, searchResult.getLatLng(), findPlaceSearchFragment(PassengerScreenMode.P_REQUEST_FINAL).getProgressWheel(), true, searchResult.getName(), type);
		if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
			GAUtils.event("Rides ", "Ride In Progress ", "Destination Updated ");
		}
	}

	/**
	 * A level counts as selected when driverIndex is in range, the level at that index is enabled
	 * (1), and a drop location exists. For example, with two levels and driverIndex 2 the range
	 * check fails.
	 */
	private boolean isRequestLevelOneSelected() {
		return driverIndex != -1 && driverIndex < Data.autoData.getRequestLevels().size()
				&& Data.autoData.getRequestLevels().get(driverIndex).getEnabled() == 1 && Data.autoData.getDropLatLng() != null;
	}

	/**
	 * Like shouldShowRideOption, but a pending ride request can stand in for bid mode, and a
	 * pickup location is also required.
	 */
	private boolean isPoolDestinationEligible() {
		return PassengerScreenMode.P_INITIAL == passengerScreenMode &&
				(isRideRequestPending || bidMode) &&
				bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal()
				&& Data.autoData.getDropLatLng() != null && Data.autoData.getPickupLatLng() != null;
	}

	/**
	 * Uses the home-style menu icon only when the ride types list, the booking title and the top
	 * bar title are all not visible; otherwise the standard menu selector is used.
	 */
	private void updateMenuIcon() {
		topBar.imageViewMenu.setImageResource(rideTypesRecyclerView.getVisibility() != View.VISIBLE
				&& bookingTitleText.getVisibility() != View.VISIBLE && topBar.titleLayout.getVisibility() != View.VISIBLE ?
				com.catride.customer.R.drawable.ic_menu_home_new_selector : com.catride.customer.R.drawable.ic_menu_selector);
	}

	/**
	 * Opens the tutorial unless it was skipped or tutorials are off. The loop keeps overwriting
	 * videoUrl, so the last active video in the list is played; with no active video nothing
	 * starts.
	 */
	private void playYoutubeTutorial() {
		if (!Prefs.with(this).getBoolean("sp_youtube_tutorial_skipped", false)
				&& Data.userData != null
				&& Data.userData.getTutorialVideos().isEnabled() && Data.userData.getTutorialVideos().getVideos() != null) {
			String videoUrl = "";
			for (MediaInfo mediaInfo : Data.userData.getTutorialVideos().getVideos()) {
				if (mediaInfo.isActive()) {
					videoUrl = mediaInfo.getVideoId();
				}
			}
			if (!TextUtils.isEmpty(videoUrl)) {
				startActivity(YoutubeVideoActivity.createIntent(this, videoUrl));
			}
		}
	}

	/**
	 * Built once per engagement. On a successful tip at ride end, the ride summary is fetched
	 * again so it shows the tip; in any other mode only the tip views are refreshed.
	 */
	private DriverTipInteractor getDriverTipInteractor() {
		if (driverTipInteractor == null) {
			driverTipInteractor = new DriverTipInteractor(this, new DriverTipInteractor.Callback() {
				@Override
				public void onFailure() {

				}

				@Override
				public void onSuccess(Double amount, String tip) {
					if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
						getRideSummary(HomeActivity.this, Data.autoData.getEngagementId(), null);
					} else {
						updateRideStateViews(passengerScreenMode);
					}
				}
			}, Data.autoData.getEngagementId());
		}

		return driverTipInteractor;
	}

	/**
	 * True only for a pending request on the initial screen when the selected region's ride type
	 * is POOL.
	 */
	private boolean isPoolRideSelected() {
		return PassengerScreenMode.P_INITIAL == passengerScreenMode && isRideRequestPending
				&& bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal();
	}

	/**
	 * Sends the user back to the splash screen and finishes this activity when data needed to
	 * rebuild the screen is gone. The client id falls back to the autos client when none was
	 * saved. Returns true if it redirected, so the caller can stop its own setup.
	 */
	public static boolean redirectToSplashIfDataMissing(Activity activity) {
		Log.e("checkIfUserDataNull", "Data.userData = " + Data.userData);
		String lastClientId = Prefs.with(activity).getString("last_opened_client_id", Config.getAutosClientId());
		// Redirects only when user data is missing and the data of the last opened client is missing too
		if (Data.userData == null &&
				((lastClientId.equalsIgnoreCase(Config.getAutosClientId()) && Data.autoData == null)
				|| (lastClientId.equalsIgnoreCase(Config.getFreshClientId()) && Data.getFreshData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getMealsClientId()) && Data.getMealsData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getGroceryClientId()) && Data.getGroceryData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getMenusClientId()) && Data.getMenusData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getDeliveryCustomerClientId()) && Data.getDeliveryCustomerData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getPayClientId()) && Data.getPayData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getFeedClientId()) && Data.getFeedData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getProsClientId()) && Data.getProsData() == null))) {
			activity.startActivity(new Intent(activity, SplashNewActivity.class));
			activity.finish();
			activity.overridePendingTransition(com.catride.customer.R.anim.fade_in, com.catride.customer.R.anim.fade_out);
			return true;
		} else {
			return false;
		}
	}

	private boolean isInitialModeFlagSet() {
		return PassengerScreenMode.P_INITIAL == passengerScreenMode &&
				cancelPending;
	}

	/**
	 * Shows or hides the drop search over the assigning state. An existing fragment is reused
	 * unless it is being removed, and the search field starts with the current drop text.
	 */
	private void toggleAssigningSearch(int visibility) {
		if (visibility == View.VISIBLE) {
			fabView.setFabVisibility(View.GONE);
			assigningLayout2.setVisibility(View.VISIBLE);
			Fragment fragment = findPlaceSearchFragment(PassengerScreenMode.P_ASSIGNING);
			if (fragment == null || fragment.isRemoving()) {
				Bundle args = new Bundle();
				if (dropAssigningText.getText().length() > 0) {
					args.putString("search_field_text", dropAssigningText.getText().toString());
				} else {
					args.putString("search_field_text", "");
				}
				args.putString("search_field_hint", getString(com.catride.customer.R.string.assigning_state_edit_text_hint));
				args.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(assigningLayout2.getId(), PlaceSearchListFragment.newInstance(args), PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_ASSIGNING);
				fragmentTransaction.commit();
			}
		} else {
			assigningLayout2.setVisibility(View.GONE);
			PlaceSearchListFragment placeSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_ASSIGNING);
			if (placeSearchListFragment != null) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.remove(placeSearchListFragment);
				fragmentTransaction.commitAllowingStateLoss();
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			updateFabVisibility();
		}

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) assigningLayout.getLayoutParams();
		// The assigning layout is pushed down by 96 scaled units while search is visible or ride
		// data has not loaded, and sits at the top otherwise. For example, with ASSL.scaleY() at
		// 1.5 the margin is 144 pixels.
		rlp.topMargin = visibility == View.VISIBLE || !isRideDataLoaded() ? (int) (96f * ASSL.yScale()) : 0;
		assigningLayout.setLayoutParams(rlp);
		updateTopBarLayout();
	}

	/**
	 * Sets the region's vehicle icon at once, then loads the normal and selected selector images.
	 * The loaded drawable is applied only if driverIconTypeId still matches the selected region,
	 * so a slow load for a region the user already left cannot overwrite the icon.
	 */
	private void loadDriverIcon() {
		try {
			myLocationButton.setImageDrawable(bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleIcon(this));
			getSelectorBitmapLoader(bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId()).loadSelector(myLocationButton,
					bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getImages().getNormalIcon(),
					bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getImages().getSelectedIcon(),
					new SelectorBitmapLoader.Callback() {
						@Override
						public void onLoaded(Drawable drawable) {
							if (driverIconTypeId == bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId()) {
								myLocationButton.setImageDrawable(drawable);
							}
						}
					}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * googleMap.clear() removes every overlay, so pokestops, saved places and points of interest
	 * are drawn again afterwards. markerExtra and pendingPolyline are nulled because the map no
	 * longer holds them.
	 */
	private void resetMap() {
		try {
			googleMap.clear();
			pokestopHelper.removeMarkers();
			pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
			homeUtil.showSavedPlaces(this, screenScaler, googleMap, true, passengerScreenMode);
			homeUtil.showPointsOfInterest(this, screenScaler, googleMap, passengerScreenMode);
			if (markerExtra != null) {
				markerExtra.remove();
			}
			markerExtra = null;
			pendingPolyline = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like the assigning search, but the field falls back to the given type text when no
	 * destination is shown. The confirm button stays hidden while the search list is open.
	 */
	private void toggleRequestFinalSearch(int visibility, String type) {
		if (visibility == View.VISIBLE) {
			fabView.setFabVisibility(View.GONE);
			bottomLayout3.setVisibility(View.VISIBLE);
			Fragment fragment = findPlaceSearchFragment(PassengerScreenMode.P_REQUEST_FINAL);

			if (fragment == null || fragment.isRemoving()) {
				Bundle args = new Bundle();
				if (finalDropLocationClickText.getText().length() > 0) {
					args.putString("search_field_text", finalDropLocationClickText.getText().toString());
				} else {
					args.putString("search_field_text", type);
				}
				args.putString("search_field_hint", getString(com.catride.customer.R.string.assigning_state_edit_text_hint));
				args.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(bottomLayout3.getId(), PlaceSearchListFragment.newInstance(args), PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_REQUEST_FINAL);
				fragmentTransaction.commit();
			}
			confirmButton.setVisibility(View.GONE);
		} else {
			bottomLayout3.setVisibility(View.GONE);
			PlaceSearchListFragment placeSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_REQUEST_FINAL);
			if (placeSearchListFragment != null) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.remove(placeSearchListFragment);
				fragmentTransaction.commitAllowingStateLoss();
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			updateFabVisibility();
			confirmButton.setVisibility(View.VISIBLE);
		}
	}

	private void refreshLocationStream() {
		try {
			streamClient.refreshStream(Data.autoData.getAssignedDriverInfo().getDriverId());
		} catch (Exception e) {
		}
	}

	/**
	 * Removes each marker from the map before emptying the list; clearing the list alone would
	 * leave the markers drawn.
	 */
	private void clearDriverMarkers() {
		for (Marker driverMarker : driverMarkers) {
			driverMarker.remove();
		}
		driverMarkers.clear();
	}

	/**
	 * Bike rentals always count as one available driver. Otherwise a driver is counted when their
	 * vehicle type matches, their region ids include the selected region, and they take both
	 * payment methods, report method 0, or the pickup is paid in cash.
	 */
	private int countAvailableDrivers() {
		if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			return 1;
		} else {
			int availableDriverCount = 0;

			final ArrayList<DriverInfo> driverInfos = Data.autoData.getDriverInfos();
			for (DriverInfo driverInfo : driverInfos) {
				if (driverInfo.getVehicleType() == bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleType()
						&& driverInfo.getRegionIds() != null
						&& driverInfo.getRegionIds().contains(bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId())) {
					if (driverInfo.getPaymentMethod() == DriverInfo.PaymentMethod.BOTH.getOrdinal()
							|| driverInfo.getPaymentMethod() == 0 || Data.autoData.getPickupPaymentOption() == PaymentOption.CASH.getOrdinal()) {
						availableDriverCount++;
					}
				}
			}

			return availableDriverCount;
		}
	}

	/**
	 * The initial search panel. The hint and search_mode_clicked follow placeSearchMode: DROP
	 * keeps DROP, and every other mode is treated as PICKUP. search_mode carries the raw mode
	 * ordinal.
	 */
	private void toggleSearchFragment(int visibility) {
		if (visibility == View.VISIBLE) {
			searchLayout2.setVisibility(View.VISIBLE);
			Fragment fragment = findPlaceSearchFragment(PassengerScreenMode.P_SEARCH);
			if (fragment == null || fragment.isRemoving()) {
				Bundle args = new Bundle();
				args.putString("search_field_text", "");
				int mode;
				if (placeSearchMode.getOrdinal() == PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()) {
					args.putString("search_field_hint", getString(com.catride.customer.R.string.enter_destination));
					mode = PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal();
				} else {
					args.putString("search_field_hint", getString(com.catride.customer.R.string.enter_pickup));
					mode = PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal();
				}
				args.putInt("search_mode", placeSearchMode.getOrdinal());
				args.putInt("search_mode_clicked", mode);
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(searchLayout2.getId(), PlaceSearchListFragment.newInstance(args), PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_SEARCH);
				fragmentTransaction.commit();
			}
		} else {
			searchLayout2.setVisibility(View.GONE);
			PlaceSearchListFragment placeSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_SEARCH);
			if (placeSearchListFragment != null) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.remove(placeSearchListFragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Hides the driver info text and grid and empties the driver count.
	 */
	private void resetDriverPanel() {
		infoText.setVisibility(View.GONE);
		driverGrid.setVisibility(View.GONE);
		driverCountText.setText("");
	}

	/**
	 * Sends the new lock status for the current engagement. driverInfoLayout stays visible while
	 * the request runs and is hidden on both success and error.
	 */
	private void updateRentalLockStatus(final GpsLockStatus status) {
		HashMap<String, String> params = new HashMap<>();
		params.put("lock_status", String.valueOf(status.getOrdinal()));
		params.put("engagement_id", Data.autoData.getEngagementId());
		driverInfoLayout.setVisibility(View.VISIBLE);
		Log.d("Home Screen", String.valueOf(params));
		ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(HomeActivity.this);
		apiCommon.showLoader(false);
		apiCommon.putDefaultParams(true);
		apiCommon.execute(params, ApiName.RENTALS_UPDATE_LOCK_STATUS, new APICommonCallback<FeedCommonResponse>() {
			@Override
			public boolean onError(FeedCommonResponse object, String message, int flag) {
				Log.i("HomeActivityRental", " Flag Update Lock Status Error " + String.valueOf(flag));
				driverInfoLayout.setVisibility(View.GONE);
				return false;
			}

			@Override
			public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
				driverInfoLayout.setVisibility(View.GONE);
				Log.i("HomeActivityRental", " Flag Update Lock Status Success " + String.valueOf(flag));
				// The local status is updated first. Two seconds later the status is fetched
				// again; the null check skips that fetch if the assigned driver was cleared in the
				// meantime.
				updateGpsLockStatus(status);

				//Fetch latest locks status
				bidsAdapterHolder.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (Data.autoData.getAssignedDriverInfo() != null) {
							fetchGpsLockStatus(Data.autoData.getAssignedDriverInfo().getGpsLockStatus());
						}
					}
				}, 2000);
			}
		});
	}

    /**
     * Finds the region whose text equals pickupRegion, moves the pickup point to that region's
     * coordinates and updates the marker and both address labels. Returns the index of the match,
     * or 0 when nothing matches, so a missing region can't be told apart from the first one.
     */
    private int selectPickupRegion(Spinner pickupList, String pickupRegion){
        int idxLoc = 0;
        for(int i = 0; i < pickupList.getCount(); i++){

            // Equality is exact and case-sensitive; the first match wins because of the break
            // below.
            if(hoverInfos.get(i).getText().equals(pickupRegion)){

                // The coordinates are stored as strings and parsed here; a value that is not a
                // number throws NumberFormatException out of this method.
                LatLng latLng = new LatLng(Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLatitude()),
                        Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLongitude()));
				Data.autoData.setPickupLatLng(latLng);
                Log.e("pickuplogging", "getIndex" + Data.autoData.getPickupLatLng());
                // The pickup point is updated before the marker is redrawn so the marker appears
                // at the region's coordinates.
                updateCurrentLocationMarker();
                dropLocationSet = true;
                pendingDropAddress = Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getText() + ", ";
				// For example, a region "Gate 2" and address "Main St" produce "Gate 2, Main St"
				// in both labels.
				carNumberTextView.setText(pendingDropAddress + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
				secondaryAddressText.setText(pendingDropAddress + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
                idxLoc = i;
                break;
            }
        }
        return idxLoc;
    }

    /**
     * Shows animationView and starts the frame animation one second later when the home animation
     * data has frames; otherwise hides the view. The view becomes visible right away, so it is on
     * screen during the 1000 ms delay before the frames start.
     */
    private void startFrameAnimation(){
        try {
		if(Data.autoData.getHomeAnimation() !=null && Data.autoData.getHomeAnimation().getFrameAnimation() !=null) {
				jugnooAnimationView.clearAnimation();
				jugnooAnimationView.setVisibility(View.VISIBLE);
                // The delayed Runnable reads Data.autoData again when it runs, so it uses whatever
                // animation data exists after the delay; its own try/catch keeps a failure there
                // from reaching the handler.
                getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
                        try {
                        new FrameAnimDrawable(HomeActivity.this,
                                (ArrayList) Data.autoData.getHomeAnimation().getFrameAnimation().getFrames(), jugnooAnimationView);
                        } catch (Exception e) {
		                    e.printStackTrace();
	                    }
					}
                }, 1000L);
            } else {
				jugnooAnimationView.clearAnimation();
				jugnooAnimationView.setVisibility(View.GONE);
		    }
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
    }

    /**
     * Dismisses the dialog fragment registered under the tag "dialog" if one is attached; does
     * nothing when none is found.
     */
    private void dismissDialogFragment() {
		DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
	}

	/**
	 * When free roam is allowed (the preference defaults to 1) and bid mode is off, shows the
	 * footer and removes the fixed customer marker. Otherwise the footer is hidden and the marker
	 * is redrawn only if updatePinOnMap is true.
	 */
	private void updateFreeRoamMarker(boolean updatePinOnMap) {
		if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1 && !bidMode) {
			footerLayout.setVisibility(View.VISIBLE);
			if (currentMarker != null) {
				currentMarker.remove();
				// Setting the field to null after remove() lets later code tell that no marker is
				// on the map.
				currentMarker = null;
			}
		} else {
			if (updatePinOnMap) {
				updateCurrentLocationMarker();
			}
			footerLayout.setVisibility(View.GONE);
		}
	}

    /**
     * Shows a filled heart on the pickup or drop icon when the point lies near a saved address,
     * and an empty heart otherwise. The view tag is set to "liked" or "" so the current state can
     * be read back from the view.
     */
    private void updateFavoriteIcon(LatLng latLng, boolean isPickup) {
		SearchResult searchResult = HomeUtil.getNearbySavedAddress(HomeActivity.this, latLng, false);
		ImageView imageView;
		if (isPickup) {
			imageView = homeFavoriteIcon;
		} else {
			imageView = dropHeartIcon;
		}

		if (searchResult != null) {
			imageView.setImageResource(R.drawable.ic_heart_filled);
			imageView.setTag("liked");
		} else {
			imageView.setImageResource(R.drawable.ic_heart);
			imageView.setTag("");
		}
	}

	/**
	 * Reads the preference only once; later changes to customer_pickup_drop_like_enabled are not
	 * seen until the activity is recreated. A value of 1 gives VISIBLE, anything else gives GONE.
	 */
	private Integer getDropLikeVisibility() {
		if (dropLikeVisibility == null) {
			dropLikeVisibility = Prefs.with(this).getInt("customer_pickup_drop_like_enabled", 0) == 1 ? View.VISIBLE : View.GONE;
		}
		return dropLikeVisibility;
	}

    /**
     * Shows the chat button and unread count while a driver is assigned and chat is enabled,
     * except during the ride itself. If the assigned driver info is missing, the exception is
     * caught and printed and the views keep their old state.
     */
    private void updateChatBadge(){
		try {
			if(passengerScreenMode != PassengerScreenMode.P_IN_RIDE && Data.autoData.getAssignedDriverInfo().getChatEnabled() == 1) {
                chatDriverLayout.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
                // A stored count of 0 or less hides the badge; the save below also turns a
                // negative count back into 0.
                if(Prefs.with(HomeActivity.this).getInt("chat_count", 0) > 0){
					chatCountText.setVisibility(View.VISIBLE);
                    chatCountText.setText(String.valueOf(Prefs.with(HomeActivity.this).getInt("chat_count", 0)));
                }else{
					chatCountText.setVisibility(View.GONE);
                    Prefs.with(HomeActivity.this).save("chat_count", 0);
                }
			} else{
                chatDriverLayout.setVisibility(View.GONE);
				// The action button is made visible in both branches, so this method never hides
				// it.
				actionButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns true and fills hoverInfoList when nearby pickup regions exist. The list is cleared
     * first so regions from an earlier load never remain.
     */
    private boolean loadPickupRegions(){
        hoverInfos.clear();
        if(Data.autoData.getNearbyPickupRegions()!=null
                && Data.autoData.getNearbyPickupRegions().getHoverInfo()!=null
                && Data.autoData.getNearbyPickupRegions().getHoverInfo().size()>0){
            hoverInfos.addAll(Data.autoData.getNearbyPickupRegions().getHoverInfo());
            specialPickupAdapter.setList(hoverInfos);
            return true;
        }else {
			// These resets come before updateTitle because updateTitle reads cancelPending; if it
			// were still true the title would stay on "choose pickup".
			cancelPending = false;
			pendingDropAddress = "";
		    noDriversLayout.setVisibility(View.GONE);
            updateTitle();
            return false;
        }
    }

    /**
     * Returns 400 in every mode except P_REQUEST_FINAL, P_DRIVER_ARRIVED and P_IN_RIDE, which get
     * 1000; a mode with a driver assigned is refreshed less often.
     */
    private int getRefreshIntervalForMode(){
        int interval = 400;
        if(PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
		        || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
		        || PassengerScreenMode.P_IN_RIDE == passengerScreenMode){
            interval = 1000;
        }
        return interval;
    }

	/**
	 * Chooses which of the bids panel, cancel layout and driver info layout is shown, based on the
	 * mode passed in and on whether the assigned ride is a bike rental. Other modes change
	 * nothing. The assigned driver info must not be null in the handled modes.
	 */
	private void updateLayoutsForMode(PassengerScreenMode screenModeL) {
        if (screenModeL == PassengerScreenMode.P_REQUEST_FINAL || screenModeL == PassengerScreenMode.P_DRIVER_ARRIVED) {
			if (Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				bidsAdapterHolder.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.GONE);
            } else {
                bidsAdapterHolder.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
            }
                driverInfoLayout.setVisibility(View.GONE);
        } else if (screenModeL == PassengerScreenMode.P_IN_RIDE) {
                if(Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {

                    int gpsLockStatus = Data.autoData.getAssignedDriverInfo().getGpsLockStatus();
                    cancelLayout.setVisibility(View.GONE);
                    // A pending lock, unlock or end-ride-lock request shows the info layout with a
                    // progress message and an overlay that covers the screen; any other GPS lock
                    // status brings back the bids panel with buttons matching that status.
                    if(gpsLockStatus == GpsLockStatus.REQ_LOCK.getOrdinal()
                            || gpsLockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal()
                            || gpsLockStatus == GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal()) {
                        driverInfoLayout.setVisibility(View.VISIBLE);
                        bidsAdapterHolder.setVisibility(View.GONE);
						overlayView.setVisibility(View.VISIBLE);
                        if(gpsLockStatus == GpsLockStatus.REQ_LOCK.getOrdinal()) {
                            endRideText.setText(R.string.locking_ride);
                        } else if(gpsLockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal()) {
                            endRideText.setText(R.string.unlocking_ride);
                        } else if(gpsLockStatus == GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal()) {
                            endRideText.setText(R.string.ending_ride);
                        }
                    } else {
                        driverInfoLayout.setVisibility(View.GONE);
                        bidsAdapterHolder.setVisibility(View.VISIBLE);
						updateGpsLockButtons(gpsLockStatus);
                    }
                } else {
                    driverInfoLayout.setVisibility(View.GONE);
                    bidsAdapterHolder.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Sets the top bar title from the current mode and flags. In modes with a driver assigned, or
     * on the rating screen once its coupon and ETA layouts are hidden, the emergency preference
     * comes first: if it is enabled, the title turns red and the method returns early, skipping
     * updateMenuIcon and the color reset at the end.
     */
    private void updateTitle() {
        try {
		updateTopBarLayout();
		if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
				PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode ||
				PassengerScreenMode.P_IN_RIDE == passengerScreenMode ||
				PassengerScreenMode.P_ASSIGNING == passengerScreenMode ||
				(PassengerScreenMode.P_RIDE_END == passengerScreenMode &&
                        couponLayout.getVisibility() == View.GONE && etaLayout.getVisibility() == View.GONE)) {
                int mode = Prefs.with(this).getInt("sp_emergency_mode_enabled", 0);
                if (mode == 1) {
			            topBar.title.setText(getResources().getString(R.string.emergency_mode_enabled));
			            topBar.title.setTextColor(getResources().getColor(R.color.red));
			topBar.menuIcon.setImageResource(R.drawable.menu_icon_selector_emergency);
		emergencyState = mode;
					return;
				}
				// emergencyState still holds 1 from the last call, so this spots the switch from
				// emergency to normal mode and shows the disable dialog once before the state is
				// set to 0.
				if (emergencyState == 1) {
					new EmergencyDisableDialog(this).show();
				}

				if(getStarSubscriptionCheckoutFragment() != null){
                    topBar.title.setText(getResources().getString(R.string.pay_online));
                }else {

						topBar.title.setText(PassengerScreenMode.P_RIDE_END == passengerScreenMode ?
                            R.string.rating_summary : R.string.rides);

			}
				emergencyState = mode;

        } else {
                // In bid mode with the pickup address hit removed, the search screen names which
                // point is being picked.
                if(bidMode && PassengerScreenMode.P_SEARCH == passengerScreenMode &&
                        Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) {
					if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
						topBar.title.setText(getResources().getString(R.string.drop_location));
                } else {
					topBar.title.setText(getResources().getString(R.string.pickup_location));
                }
            } else {
				// Outside the ride modes the emergency preference is cleared, so a later ride
				// starts out of emergency mode.
				Prefs.with(this).save("sp_emergency_mode_enabled", 0);
                if(isRideRequestPending) {
					topBar.title.setText(getResources().getString(R.string.confirmation));
			} else if (cancelPending) {
				topBar.title.setText(getResources().getString(R.string.choose_pickup));
			} else if(getStarSubscriptionCheckoutFragment() != null){
                    topBar.title.setText(getResources().getString(R.string.pay_online));
                } else{
                // Free roam is off here, so the title names the scheduled package type: rental,
                // outstation, or a plain scheduled ride when neither applies.
                if (isFreeRoamDisabled) {
                    if(Data.autoData.getScheduleData().getSelectedPackage() != null && Data.autoData.getScheduleData().isRental()){
						topBar.title.setText(R.string.rentals);
                    } else if (Data.autoData.getScheduleData() != null && Data.autoData.getScheduleData().getSelectedPackage() != null
                            && Data.autoData.getScheduleData().isOutstation()){
						topBar.title.setText(R.string.out_station);
                    } else {
						topBar.title.setText(R.string.schedule_a_ride);
                }
                        } else {
						topBar.title.setText(R.string.rides);
                }
                }
				emergencyState = 0;
            }
        }

			updateMenuIcon();

			// Undoes the red color set in emergency mode; only reached when the early return above
			// did not happen.
			topBar.title.setTextColor(getResources().getColor(R.color.text_color));
        }catch (Exception e) {e.printStackTrace();}
    }

	/**
	 * Stores the pickup (type 0) or drop (any other type) point as a recent search with the
	 * current time in milliseconds. Points near a saved address are skipped, as are pickups with
	 * an empty address and drops with no coordinates.
	 */
	private void saveRecentLocation(int locationType){

	    LatLng latLng;
	    if(locationType == 0)
            latLng = Data.autoData.getPickupLatLng();
	    else
            latLng = Data.autoData.getDropLatLng();
        if(HomeUtil.getNearbySavedAddress(HomeActivity.this, latLng, true) != null){
            return;
        }

        SearchLocation recentLocation;
        if(locationType == 0) {
            if(TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng())))
                return;
            // The pickup entry always gets the id "0", while a drop entry gets the drop address id
            // turned into a string.
            recentLocation = new SearchLocation(Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude,
                    "", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "0", System.currentTimeMillis(), locationType);
        }else {
            if(Data.autoData.getDropLatLng() == null)
                return;
            recentLocation = new SearchLocation(Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude,
                    "", Data.autoData.getDropAddress(), ""+Data.autoData.getDropAddressId(), System.currentTimeMillis(), locationType);
        }

		// The insert is handed to a coroutine helper, so the row may not be written yet when this
		// method returns.
		DBCoroutine.INSTANCE.insertSearchLocation(searchLocationDb, recentLocation);
	}

    /**
     * Reads the driver marker animation length from a different preference once the ride is in
     * progress, defaulting to 9000 in both cases.
     */
    private long getDriverMarkerAnimDuration() {
        boolean rideStarted = HomeActivity.passengerScreenMode == PassengerScreenMode.P_IN_RIDE;
        return Prefs.with(HomeActivity.this).getLong(rideStarted ? "driver_marker_anim_duration_inride" : "driver_marker_anim_duration_accept", 9000L);
    }

    /**
     * Starts the ride request. It needs a map, a connection, ride options that allow a request,
     * and a payment option that passes the check. Offline, it shows a two-button alert whose
     * positive button clicks the pickup view again.
     */
    private void checkPickupAndStart() {
        try {
            if(googleMap != null) {
				if (MyApplication.getInstance().isOnline()) {
				if(bottomPanel.getRideOptions().isSelectedCouponValid()){
                                boolean scheduleRide = MyApplication.getInstance().getWalletCore().checkPaymentOption(this, Data.autoData.getPickupPaymentOption());
                                MyApplication.getInstance().getWalletCore().logPaymentOption(Data.autoData.getPickupPaymentOption(), "Home Screen");
                                if (scheduleRide) {
                                    selectedPromoCoupon = bottomPanel.getRideOptions().getSelectedCoupon();
								// When the saved-pickup check is on and no cancel is pending, a
								// saved address within the configured radius replaces the pickup
								// directly. One farther away asks the user first: OK moves the
								// pickup there, Cancel sends the request with the current pickup.
								if(!cancelPending && Data.autoData.getCheckSavedPickupAddress() == 1){
									SearchResult searchResult = HomeUtil.getNearbySavedAddress(HomeActivity.this, Data.autoData.getPickupLatLng(), true);
									if(searchResult != null){
										if(MapUtils.distance(Data.autoData.getPickupLatLng(), searchResult.getLatLng()) <= Data.autoData.getSavedPickupAddressRadius()){
                                                snapPickupToNearby(searchResult);
                                            }else{
                                                new SavedAddressPickupDialog(this, searchResult, new SavedAddressPickupDialog.Callback() {
                                                    @Override
                                                    public void onCancel() {
												    retryRideRequest();
												    GAUtils.event("Rides ", "Pickup location different from current location Popup ", "Cancel Clicked ");
                                            }

                                                    @Override
											public void onConfirm(SearchResult searchResult) {
												    snapPickupToNearby(searchResult);
                                                        GAUtils.event("Rides ", "Pickup location different from current location Popup ", "OK Clicked ");
                                            }
										}).show();
									}
								} else{
												showRideConfirmationDialog(this);
                                        }
                                    } else {
												showRideConfirmationDialog(this);
									}
                                    // Both trip dialog flags are cleared only when the payment
                                    // check passed, so a new request starts with neither dialog
                                    // marked as crossed.
                                    Prefs.with(this).save("sp_t20_dialog_before_start_crossed", 0);
                                    Prefs.with(this).save("sp_t20_dialog_in_ride_crossed", 0);
                                }
                                Prefs.with(this).save("upload_contact_no_thanks", 0);
                        }
                    } else{
					DialogPopup.alertPopupTwoButtons(this,
							getString(R.string.connection_lost_title),
							getString(R.string.connection_lost_desc),
							new Utils.AlertCallBackWithButtonsInterface() {
								@Override
								public void positiveClick(View v) {
									myLocationButton.performClick();
								}

								@Override
								public void negativeClick(View v) {

								}
							});
						}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Updates the tip shown to the user: during the ride it uses the assigned driver's tip and
     * currency, and after the ride it uses the end-ride data. In any other mode, or if reading
     * that data throws, it returns without changing the tip.
     */
    private void updateDriverRoute() {
        Double amount;
        String currency;
        try {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {
                amount = Data.autoData.getAssignedDriverInfo().getTipAmount();
                currency = Data.autoData.getAssignedDriverInfo().getCurrency();
            } else if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                amount = Data.autoData.getEndRideData().getTipAmount();
                currency = Data.autoData.getEndRideData().getCurrency();
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The tip interactor is called only when tip data exists and tips are enabled, so a
        // disabled tip keeps its last shown value.
        if (Data.autoData != null &&  Data.autoData.isTipEnabled()) {
            getDriverTipInteractor().updateTip(amount, currency);
        }
    }

	/**
	 * Creates the marker animation callback once and reuses it. During a driver animation each
	 * progress step refits the camera around the moving point; the other callbacks do nothing.
	 */
	private MarkerAnimation.CallbackAnim getMarkerAnimCallback() {
	    if (markerAnimationCallback == null) {
		    markerAnimationCallback = new MarkerAnimation.CallbackAnim() {
			    @Override
			    public void onAnimationProgress(LatLng point, double completedRatio) {
				    if (point != null && animatingDriver) {
					    fitCameraToRoute(point, null, (int) (completedRatio * 0.9));
				    }
			    }

			    @Override
			    public void onAnimationStart() {
			    }

			    @Override
			    public void onAnimationEnd() {
			    }

			    @Override
			    public void onPathFinished(List<LatLng> finalLatLngList) {
			    }
		    };
	    }
	    return markerAnimationCallback;
	}

    /**
     * Sends the ride request again when online. With no drivers available it shows a toast, clears
     * cancelPending and returns to the initial screen. Both online paths return true; offline it
     * shows a retry alert and returns false.
     */
    private boolean retryRideRequest() {
        if (MyApplication.getInstance().isOnline()) {
		if (countAvailableDrivers() == 0) {
                showCenteredToast(getResources().getString(R.string.no_driver_nearby_try_again));
			cancelPending = false;

                // screenMode is assigned inside the call, so the static field already holds
                // P_INITIAL while switchPassengerScreen runs.
                updateScreenForMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
                return true;
            }
            confirmRideRequest(true);
            return true;
        } else{
            DialogPopup.alertPopupTwoButtons(this,
                    getString(R.string.connection_lost_title),
                    getString(R.string.connection_lost_desc),
			new Utils.AlertCallBackWithButtonsInterface() {
				@Override
				public void positiveClick(View v) {
				// The positive button calls this method again, so the user can keep retrying until
				// the device is back online.
				retryRideRequest();
			}

				@Override
				public void negativeClick(View v) {

				}
			});
            return false;
        }
    }

	/**
	 * Draws the route twice, a gray base line and a theme-colored line on top, then runs a 1800 ms
	 * linear animation that reveals the top line from the first point onward. Everything runs
	 * inside runOnUiThread because map overlays may only be changed on the UI thread.
	 */
	private void animateRoutePolyline(final List<LatLng> points,
									  final PolylineOptions animatedRouteOptions) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both old lines are removed only when both exist, so a redraw does not stack a
				// second pair on the map.
				if (routePolyline2 != null && animatedRoutePolyline != null) {
					routePolyline2.remove();
					animatedRoutePolyline.remove();
				}
				LatLngBounds.Builder bounds = new LatLngBounds.Builder();
				for (LatLng point : points) {
					bounds.include(point);
				}
				PolylineOptions plOptions = new PolylineOptions();
				plOptions.color(Color.GRAY);
				plOptions.width(8f);
				plOptions.startCap(new SquareCap());
				plOptions.endCap(new SquareCap());
				plOptions.jointType(JointType.ROUND);
				plOptions.addAll(points);
				routePolyline2 = googleMap.addPolyline(plOptions);
				animatedRouteOptions.color(getResources().getColor(com.catride.customer.R.color.theme_color));
				if (pendingPolyline != null) pendingPolyline.remove();
				animatedRoutePolyline = googleMap
						.addPolyline(animatedRouteOptions);

				// Animates a percentage from 0 to 100; each frame maps that value to a prefix of
				// the base route.
				final ValueAnimator polylineAnimator = ValueAnimator.ofInt(0,
						100);
				polylineAnimator.setDuration(1800);
				polylineAnimator.setInterpolator(new LinearInterpolator());
				polylineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {

						List<LatLng> points = routePolyline2.getPoints();
						int percentValue = (int) valueAnimator
								.getAnimatedValue();
						int size = points.size();
						// Example: a 250-point route at 40 percent gives (int)(250 * 0.4) = 100,
						// so the first 100 points are shown. At 100 percent the whole list is
						// shown, and at 0 subList(0, 0) gives an empty line, which is valid.
						int newPoints = (int) (size * (percentValue / 100.0f));
						List<LatLng> p = points.subList(0, newPoints);
						animatedRoutePolyline.setPoints(p);
					}
				});
				polylineAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						List<LatLng> points = routePolyline2.getPoints();
						if (points != null) {
							points.clear();
						}
						// The animator is started again when it ends, so the reveal keeps
						// repeating from the start.
						polylineAnimator.start();
					}

					@Override
					public void onAnimationCancel(Animator animator) {
						polylineAnimator.cancel();
					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				polylineAnimator.start();
			}
		});
	}

	/**
	 * Runs when a ride is asked for. It collapses the bottom panel if it is expanded and shows the
	 * destination-required message in red in both destination fields. When no drop point is set,
	 * it also moves the containers back and shakes both fields.
	 */
	private void assignDriver() {
		Log.i("action", "assiging driver");
		if (bottomPanel.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
		destinationText.setText(getResources().getString(com.catride.customer.R.string.destination_required)
		);
		destinationText.setTextColor(getResources().getColor(com.catride.customer.R.color.red));

		destinationTextSecondary.setText(getResources().getString(com.catride.customer.R.string.destination_required)
		);
		destinationTextSecondary.setTextColor(getResources().getColor(com.catride.customer.R.color.red));

		ViewGroup parent = (ViewGroup) destinationLayout.getParent();
		// Pickup at child index 1 means the pickup and drop containers are in swapped order. With
		// no drop point, drop slides out and pickup moves up.
		if(parent.indexOfChild(topBarLayout) == 1){
			if(Data.autoData.getDropLatLng()==null) {
				animateMenuItemDown(parent, destinationLayout, true, true);
				animateTopViewUp(parent, topBarLayout, false, true);
			}
		}
		if(Data.autoData.getDropLatLng()==null) {
			Animation shake = AnimationUtils.loadAnimation(HomeActivity.this, com.catride.customer.R.anim.shake);
			destinationText.startAnimation(shake);
			destinationTextSecondary.startAnimation(shake);
			// Counts each call made while no drop point is set.
			poolSeatCount++;
		}
	}

	/**
	 * Shows one map overlay button only when the given package is installed, the address layout is
	 * gone and the server pref is 1; otherwise all three buttons are hidden. The active button
	 * depends on the mode. It is dimmed to 0.3 alpha unless the user enabled the feature, and data
	 * is then checked for the camera center and the user's current city.
	 */
	private void updatePokestopVisibility(PassengerScreenMode mode) {
		try {
			boolean showPokestops = Utils.isAppInstalled(this, "com.nianticlabs.pokemongo")
					&& addressLayout.getVisibility() == View.GONE
					&& Prefs.with(this).getInt("show_pokemon_data", 0) == 1;
			if (!showPokestops) {
				pokestopIconPrimary.setVisibility(View.GONE);
				pokemonOnOffConfirm.setVisibility(View.GONE);
				pokemonOnOffEngaged.setVisibility(View.GONE);
				return;
			}

			// Stays null in modes other than those listed, so no button is changed and no data
			// check runs.
			ImageView activeButton = null;
			if (mode == PassengerScreenMode.P_INITIAL) {
				if (isRentalRidePending) {
					activeButton = pokemonOnOffConfirm;
				} else {
					activeButton = pokestopIconPrimary;
				}
			} else if (mode == PassengerScreenMode.P_REQUEST_FINAL ||
					mode == PassengerScreenMode.P_DRIVER_ARRIVED ||
					mode == PassengerScreenMode.P_IN_RIDE) {
				activeButton = pokemonOnOffEngaged;
			}

			if (activeButton != null) {
				if (Prefs.with(this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
					activeButton.setAlpha(1.0f);
				} else {
					activeButton.setAlpha(0.3f);
				}

				pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zooms the map to cover the driver, the relevant endpoint and the route points: the pickup
	 * before the ride and the drop during it. This happens only in the three driver-assigned modes
	 * and only when both the pickup and the driver location are known.
	 */
	private void fitCameraToRoute(LatLng driverLatLng, List<LatLng> routePoints, int cameraZoomAnimationTime) {
		try {
			if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_IN_RIDE == passengerScreenMode)
					&& Data.autoData.getPickupLatLng() != null && driverLatLng != null) {

				// compute distance and include
				LatLngBounds.Builder bounds = new LatLngBounds.Builder();
				// Stays 0 during a ride with no drop point, so the check below passes and the
				// bounds hold only the driver and the route.
				double distance = 0.0;

				if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)) {
					bounds.include(Data.autoData.getPickupLatLng());
					distance = MapUtils.distance(Data.autoData.getPickupLatLng(), driverLatLng);
				} else {
					if (Data.autoData.getDropLatLng() != null && PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
						bounds.include(Data.autoData.getDropLatLng());
						distance = MapUtils.distance(Data.autoData.getDropLatLng(), driverLatLng);
					}
				}

				// Skips the camera move when the driver is more than 100000 MapUtils.distance
				// units from the endpoint.
				if (distance <= 100000d) {
					bounds.include(driverLatLng);

					if (routePoints != null) {
						for (LatLng latLng : routePoints) {
							bounds.include(latLng);
						}
					}
					// Widened to a minimum diagonal of 100 so that a driver standing on the pickup
					// does not make the camera zoom in to an extreme.
					LatLngBounds bd = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(bounds, 100d);

					// Zero means the mode's refresh interval is used as the animation length; any
					// other value, for example 500, animates over that many milliseconds.
					final int refreshInterval = (cameraZoomAnimationTime == 0) ? getRefreshIntervalForMode() : cameraZoomAnimationTime;

					final LatLngBounds bounds2 = bd;
					// Posted 200 ms later, so the mode and map are checked again inside the
					// Runnable because either may have changed by then.
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
										|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
										|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) && bounds2 != null && googleMap != null) {
									// Padding of 100 is scaled by ASSL.xScale() to keep the
									// markers away from the map edges.
									googleMap.animateCamera(
											CameraUpdateFactory.newLatLngBounds(bounds2, (int) (100f * ASSL.xScale())),
											refreshInterval,
											null
									);
									confirmButton.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 200);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a dimmed dialog from a server payload that offers a chat about booking from the
	 * pickup address. Back press cannot close it, but the close icon, the backdrop and the button
	 * all dismiss it. After it is shown, the stored help pref is cleared so it is not shown again
	 * from saved data.
	 */
	private void showNoDriverFoundHelpDialog(JSONObject jsonObject) {
		try {
			if (noDriverDialog != null && noDriverDialog.isShowing())
				noDriverDialog.dismiss();
			String message = jsonObject.optString("message", "");
			String title = jsonObject.optString("title", "");
			String fuguChannelId = jsonObject.optString("fugu_channel_id", "");
			String fuguChannelName = jsonObject.optString("fugu_channel_name", "");
			String pickupName = jsonObject.optString("pickup_address", "");
			// Unlike the optString calls above, getString throws when fugu_tags is missing, and so
			// does new JSONArray when the value is not a JSON array string. Either way the dialog
			// is never shown and the catch prints the error.
			String fuguTags = jsonObject.getString("fugu_tags");
			JSONArray jsonArray = new JSONArray(fuguTags);
			ArrayList<String> tags = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				tags.add(jsonArray.get(i).toString());
			}
			// Formatted message with the pickup address inserted, passed along with the chat
			// request.
			String tvNoDriver = getString(com.catride.customer.R.string.text_help_me_to_book_a_ride, pickupName);

			noDriverDialog = new Dialog(HomeActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
			noDriverDialog.getWindow().getAttributes().windowAnimations = com.catride.customer.R.style.Animations_LoadingDialogFade;
			noDriverDialog.setContentView(com.catride.customer.R.layout.dialog_rentals_lock);
			RelativeLayout relative = (RelativeLayout) noDriverDialog.findViewById(com.catride.customer.R.id.relative);
			noDriverDialog.getWindow().getAttributes().dimAmount = 0.6f;
			noDriverDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			noDriverDialog.setCancelable(false);
			noDriverDialog.setCanceledOnTouchOutside(false);
			Button bOk = (Button) noDriverDialog.findViewById(com.catride.customer.R.id.bOk);
			TextView tvTitle = (TextView) noDriverDialog.findViewById(com.catride.customer.R.id.tvTitle);
			TextView tvMessage = (TextView) noDriverDialog.findViewById(com.catride.customer.R.id.tvMessage);
			TextView tvTitleHelp = (TextView) noDriverDialog.findViewById(com.catride.customer.R.id.tvTitleHelp);
			tvTitleHelp.setVisibility(View.VISIBLE);
			ImageView imageViewLock = (ImageView) noDriverDialog.findViewById(com.catride.customer.R.id.image_view_lock);
			tvMessage.setText(message);
			tvTitle.setText(title);
			imageViewLock.setBackgroundResource(com.catride.customer.R.drawable.ic_support);

			// The icon is sized 260 by 260 and given top and left margins of 40, all scaled by
			// ASSL.minRatio().
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (260 * ASSL.getScale()), (int) (260 * ASSL.getScale()));
			layoutParams.setMargins((int) (40 * ASSL.getScale()), (int) (40 * ASSL.getScale()), 0, 0);
			imageViewLock.setLayoutParams(layoutParams);
			bOk.setText(getString(com.catride.customer.R.string.chat_with_us));
			ImageView ivClose = (ImageView) noDriverDialog.findViewById(com.catride.customer.R.id.ivClose);
			ivClose.setOnClickListener(view -> {
				HomeActivity.this.noDriverDialog.dismiss();

			});
			// Builds the chat request from the payload fields, the current user's id, the tags and
			// the formatted message, then dismisses the dialog.
			bOk.setOnClickListener(view -> {
				ChatByUniqueIdAttributes.Builder chatByUniqueIdAttributesBuilder = new ChatByUniqueIdAttributes.Builder();
				chatByUniqueIdAttributesBuilder.p(fuguChannelId);
				chatByUniqueIdAttributesBuilder.q(String.valueOf(Data.userData.userId));
				chatByUniqueIdAttributesBuilder.k(fuguChannelName);
				chatByUniqueIdAttributesBuilder.o(tags);
				chatByUniqueIdAttributesBuilder.m(new String[]{tvNoDriver});
				ChatByUniqueIdAttributes chatByUniqueIdAttributes = chatByUniqueIdAttributesBuilder.j();
				HippoConfig.R().q0(chatByUniqueIdAttributes);
				HomeActivity.this.noDriverDialog.dismiss();
			});
			relative.setOnClickListener(view -> {
				HomeActivity.this.noDriverDialog.dismiss();
			});

			noDriverDialog.show();

			Prefs.with(HomeActivity.this).save("no_driver_found_help", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns the index of the next enabled request level after the current one, or -1
	private int findNextRequestLevel(int currentRequestLevel, ArrayList<FindADriverResponse.RequestLevels> requestLevels) {
		// Only applies when the selected region's ride type is not 1, request levels are enabled
		// for it and a drop point is set; otherwise the result is -1.
		Region region = bottomPanel.getRequestRideOptionsFragment().getRegionSelected();
		if (region.getRideType() != 1 && region.getRequestLevelsEnabled() != 0 && Data.autoData.getDropLatLng() != null) {
			int nextRequestLevel = -1;
			for (int i = 0; i < requestLevels.size(); i++) {
				if (requestLevels.get(i).getRequestLevel() == currentRequestLevel) {
					// The candidate is the list position after the entry whose level equals
					// currentRequestLevel, so the result is an index into the list, not a level
					// value.
					nextRequestLevel = i + 1;
					break;
				}
			}

			// Example: entries [A enabled, B disabled, C enabled] with the current level matching
			// A give index 1; B is disabled, so the scan finds 2. If the current level matches C,
			// the index is 3, which is above size - 1 = 2, so the result is -1. No match leaves
			// -1, which the inner check also keeps.
			if (nextRequestLevel <= requestLevels.size() - 1 && bidMode) {
				if (nextRequestLevel != -1 && requestLevels.get(nextRequestLevel).getEnabled() == 0) {
					int enabledRequestLevel = -1;
					for (int j = nextRequestLevel + 1; j < requestLevels.size(); j++) {
						if (requestLevels.get(j).getEnabled() == 1) {
							enabledRequestLevel = j;
							break;
						}
					}
					// Becomes -1 when no later entry is enabled.
					nextRequestLevel = enabledRequestLevel;
				}
			} else {
				nextRequestLevel = -1;
			}

			return nextRequestLevel;
		} else {
			return -1;
		}
	}


	/**
	 * Clears the drop point from the shared ride data and from both destination fields. It then
	 * puts the pickup and drop containers back to their default backgrounds and margins, with
	 * pickup drawn on top.
	 */
	private void resetPickupUi() {
		try {
			// Clear the specific destination data
			Data.autoData.setDropLatLng(null);
			Data.autoData.setDropAddress("");
			Data.autoData.setDropAddressId(0);
			isAwaitingDriver = false;


			destinationText.setText("");
			destinationTextSecondary.setText("");

			goBack.setVisibility(View.GONE);
			dropHeartIcon.setVisibility(View.GONE);
			clearDestinationIcon.setVisibility(View.GONE);

			// Reset Drop Container UI

			destinationLayout.setBackgroundResource(com.catride.customer.R.drawable.bg_menu_item_selector_color_rb);
			// Cancels any view animation left over from the container swap, so that the margins
			// set next are what shows.
			destinationLayout.clearAnimation();
			RelativeLayout.LayoutParams dropParams = (RelativeLayout.LayoutParams) destinationLayout.getLayoutParams();
			// Default offsets are 80 for drop and 20 for pickup, scaled by ASSL.yScale().
			dropParams.topMargin = (int) (80 * ASSL.yScale());
			destinationLayout.setLayoutParams(dropParams);


			// Reset Pickup Container UI
			topBarLayout.setBackgroundResource(com.catride.customer.R.drawable.background_white_rounded_bordered);
			topBarLayout.clearAnimation();
			RelativeLayout.LayoutParams pickParams = (RelativeLayout.LayoutParams) topBarLayout.getLayoutParams();
			pickParams.topMargin = (int) (20 * ASSL.yScale());
			topBarLayout.setLayoutParams(pickParams);
			ViewGroup parent = (ViewGroup) topBarLayout.getParent();
			// bringChildToFront moves pickup to the last child index, so it draws over the drop
			// container.
			parent.bringChildToFront(topBarLayout);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a cancelable dimmed dialog that uses the same layout as the no-driver dialog but keeps
	 * the layout's own text. The close icon, the button, the backdrop, back press and outside
	 * touches all close it.
	 */
	private void showLockDialog(Activity mActivity) {
		try {
			loadingDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
			loadingDialog.getWindow().getAttributes().windowAnimations = com.catride.customer.R.style.Animations_LoadingDialogFade;
			loadingDialog.setContentView(com.catride.customer.R.layout.dialog_rentals_lock);

			RelativeLayout relative = (RelativeLayout) loadingDialog.findViewById(com.catride.customer.R.id.relative);

			loadingDialog.getWindow().getAttributes().dimAmount = 0.6f;
			loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			Button bOk = (Button) loadingDialog.findViewById(com.catride.customer.R.id.bOk);
			ImageView ivClose = (ImageView) loadingDialog.findViewById(com.catride.customer.R.id.ivClose);

			ivClose.setOnClickListener(view -> {
				loadingDialog.dismiss();
			});

			bOk.setOnClickListener(view -> {
				loadingDialog.dismiss();
			});
			relative.setOnClickListener(view -> {
				loadingDialog.dismiss();
			});

			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Helper method to show a service error dialog with OK button
	 *
	 * @param errorMessage The error message to display
	 */
	private void showRideErrorDialog(String errorMessage, Double estimatedFare) {
		// Sets the fare state to 0 and stores the estimated fare when one is given, before the
		// alert, so the redraw after OK shows it. Both steps are skipped when there is no ride
		// data or fare structure.
		AutoData autoData = Data.autoData;
		if (autoData != null && autoData.getFareStructure() != null) {
			Data.autoData.getFareStructure().setFareState(0);
			// Set the estimated fare if provided
			if (estimatedFare != null) {
				Data.autoData.getFareStructure().estimatedFare = estimatedFare;
			}
		}

		// Show error dialog with OK button
		DialogPopup.alertPopupWithListener(HomeActivity.this,
				"", errorMessage, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The fare display and the home UI are redrawn only after the user taps
						// OK.
						updateFareDisplay();
						refreshHomeUi();
					}
				});
	}

	/**
	 * Returns the access token, assigned driver id and pickup coordinates only when the user, ride
	 * data, driver and pickup are all present. Otherwise the map holds just what
	 * HomeUtil.putDefaultParams adds.
	 */
	private HashMap<String, String> buildDriverRequestParams() {

		HashMap<String, String> params = new HashMap<>();
		if (Data.userData != null && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getPickupLatLng() != null) {
			params.put("access_token", Data.userData.accessToken);
			params.put("driver_id", Data.autoData.getAssignedDriverInfo().driverId);
			// Coordinates are turned into strings by joining them to an empty string.
			params.put("pickup_latitude", "" + Data.autoData.getPickupLatLng().latitude);
			params.put("pickup_longitude", "" + Data.autoData.getPickupLatLng().longitude);
		}
		HomeUtil.putDefaultParams(params);
		return params;
	}

	/**
	 * Saves the rotation of the driver marker used in the current mode: driverMarker before the
	 * ride and driverMarker2 during it. Nothing is saved in other modes or when that marker is
	 * null.
	 */
	private void saveDriverBearing (){
		try{
			if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
					PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) && driverMarker != null) {
				Prefs.with(this).save("driver_bearing", driverMarker.getRotation());
			} else if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
				if (driverMarker2 != null) {
					Prefs.with(this).save("driver_bearing", driverMarker2.getRotation());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean shouldShowSaveLocationDialog(){
		// True only when the pref is exactly 1; a missing pref reads as 0.
		return (Prefs.with(this).getInt("customer_show_save_location_dialog", 0) == 1);
	}

	private void handleEmergencyMode(String emergencyMessage){
		// Calls disableEmergency only when the emergency pref is 1, so calls made while it is off
		// do nothing.
		int emergencyModeState = Prefs.with(this).getInt("sp_emergency_mode_enabled",0);
		if(emergencyModeState == 1){
			disableEmergency(emergencyMessage);
		}
	}


	/**
	 * Keeps a newest-first list of up to three destinations in Prefs. It skips a result whose name
	 * and address (compared ignoring case) are already in the list, and one whose name is a saved
	 * location. It also stores the chosen result as the entered destination and restores it to the
	 * UI.
	 */
	private void saveDestinationHistory(SearchResult searchResult){
		try{
			searchResults.clear();
			searchResults.addAll(getSavedPlaces("last_destination"));
			if (searchResults.size() != 0) {
				boolean destinationFound = false;
				for (int i = 0; i < searchResults.size(); i++) {
					if(searchResult.getName().equalsIgnoreCase(searchResults.get(i).getName())
							&& searchResult.getAddress().equalsIgnoreCase(searchResults.get(i).getAddress())){
						destinationFound = true;
						break;
					}
				}

				if(!destinationFound){
					if(!isSavedLocationName(searchResult.getName())) {
						searchResults.add(0, new SearchResult(searchResult.getName(), searchResult.getAddress(),
								searchResult.getPlaceId(), searchResult.getLatLng().latitude, searchResult.getLatLng().longitude));
					}
				}

				// Example: three stored entries plus a new one at index 0 make four, and removing
				// index 3 drops the oldest. At most one entry is added per call, so a single
				// removal keeps the cap.
				if(searchResults.size() > 3){
					searchResults.remove(3);
				}

				Log.d("size of last Destination", "---> "+searchResults.size());
			} else {
				// With an empty history no duplicate check is needed; only saved-location names
				// are skipped.
				if(!isSavedLocationName(searchResult.getName())) {
					searchResults.add(0, new SearchResult(searchResult.getName(), searchResult.getAddress(),
							searchResult.getPlaceId(), searchResult.getLatLng().latitude, searchResult.getLatLng().longitude));
				}
			}
			// Gson serializes the whole list, and the next call reads it back through
			// loadSearchResultList under the same key.
			String u = new Gson().toJson(searchResults);
			Prefs.with(this).save("last_destination", u);

			String enteredDestination = new Gson().toJson(searchResult, SearchResult.class);
			Prefs.with(this).save("entered_destination", enteredDestination);
			restoreEnteredDestination();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void showScratchCard(final Promo promo) {
		if(promo != null) {
			// Does nothing for a null promo; otherwise the rewards dialog is shown in a handler
			// post 10 ms later, after the current UI work finishes.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RewardsDialog scratchDialog = RewardsDialog.newInstance(promo, true, true);
					scratchDialog.show(getSupportFragmentManager(), "scratchDialog");
				}
			}, 10);
		}
	}

	private void dismissPushDialog(boolean snapUp) {
		if (pushDialog != null) {
			pushDialog.dismiss(snapUp);
			// Nulling the field after dismissing makes a second call a no-op.
			pushDialog = null;
		}
	}

	private PlaceSearchListFragment findPlaceSearchFragment(PassengerScreenMode mode){
		// Fragments are tagged with the class's simple name plus the mode, so each mode has its
		// own search list. Returns null when no fragment was added with that tag.
		return (PlaceSearchListFragment) getSupportFragmentManager().findFragmentByTag(PlaceSearchListFragment.class.getSimpleName() + mode);
	}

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
                    regionMarkers.add(googleMap.addMarker(markerOptions));
                    regionMarkerOptions.add(markerOptions);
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
                    confirmedRoutePath.width(ASSL.getScale() * 5);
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
            addedTipLayout.setVisibility(View.VISIBLE);
            // The tip is formatted in the driver's currency before being placed into the localised
            // label.
            etaText6.setText(getString(R.string.label_tip_added, Utils.formatCurrencyAmount(Data.autoData.getAssignedDriverInfo().getCurrency(), Data.autoData.getAssignedDriverInfo().getTipAmount())));

        } else {
            addedTipLayout.setVisibility(View.GONE);
        }
    }

    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Builds the confirm-ride request from the region chosen in the sliding panel and the pickup
     * and drop in Data.autoData. Neither the region nor the booking data is null-checked here, so
     * the caller must make sure both exist.
     */
    private RequestRideConfirm buildRideConfirmRequest(boolean shouldAssign) {
        Region region = bottomPanel.getRequestRideOptionsFragment().getRegionSelected();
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
                region.getVehicleType(), region.getRegionId(), region.getOperatorId(),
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
            updateCurrentLocationMarker();
            // If a find-driver response is cached for this exact pickup, the search reruns with
            // the saved params. Otherwise the ride request is retried from scratch.
            if (getFindDriverApi().hasCachedResponse(Data.autoData.getPickupLatLng())) {
                callFindADriver(true, false, true, getFindDriverApi().getParams());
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
                activeFragment = RideSummaryFragment.newInstance(-1, null, false, EngagementStatus.ENDED.getOrdinal());
                // The tag is the fragment's class name, which is the same key
                // findRideSummaryFragment uses to look it up.
                stackName = RideSummaryFragment.class.getName();
                title = getResources().getString(R.string.receipt);
            } else if (RideEndFragmentMode.ONLINE_PAYMENT == mode) {
                fragment = getStarSubscriptionCheckoutFragment();
                // The engagement id is stored as a string and parsed here. A non-numeric id throws
                // NumberFormatException, which this method does not catch.
                activeFragment = StarSubscriptionCheckoutFragment.newInstance(Integer.parseInt(Data.autoData.getEndRideData().engagementId), Data.autoData.getEndRideData().toPay, Data.autoData.getEndRideData().currency, Data.autoData.getEndRideData().getPaymentModes());
                stackName = StarSubscriptionCheckoutFragment.class.getName();
                title = getResources().getString(R.string.pay_online);
            }

            // A fragment is added only when none is found under the tag or the found one is being
            // removed. This keeps a repeated call from stacking a second copy.
            if ((fragment == null || fragment.isRemoving()) && activeFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(layoutDriverDetails.getId(), activeFragment, stackName);
                fragmentTransaction.addToBackStack(stackName);
                fragmentTransaction.commit();
                topBar.setTopBarState(false, title);
            }
        } else {
            layoutDriverDetails.setVisibility(View.GONE);
            if (activeFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(activeFragment);
                fragmentTransaction.commitAllowingStateLoss();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
            centerPinView.setVisibility(View.VISIBLE);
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
            Branch.getInstance(activity).logout();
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
                                Log.e("excption logout", e.toString());
                            }
                        });
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });

            Branch.getInstance(activity).logout();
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
        Data.autoData.setDropPlaceId(searchResult.getPlaceId());
        if (Data.autoData.getDropLatLng() != null) {
            // The animation runs only for the first destination choice, which is detected by the
            // field being empty or showing either placeholder text.
            if (destinationText.getText().toString().isEmpty()
                    || destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination))
                    || destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.destination_required))) {
                animateMenuItemDown((ViewGroup) destinationLayout.getParent(), destinationLayout, true, false);
                animateTopViewUp((ViewGroup) destinationLayout.getParent(), topBarLayout, false, false);
            }
            destinationText.setText(searchResult.getName(HomeActivity.this));
            destinationText.setTextColor(getResources().getColor(R.color.text_color));
            destinationText.setText(searchResult.getName(HomeActivity.this));
            destinationText.setTextColor(getResources().getColor(R.color.text_color));
            destinationLayout.setBackgroundResource(R.drawable.background_white_rounded_bordered);
            clearDestinationIcon.setVisibility(View.VISIBLE);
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
                mapStateListener.reset();
                flagDriverAssigned = true;
                LatLng currentLatLng = getCurrentLatLng();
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
            if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal()
                    || bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory() == 1 || (Data.autoData != null && (Data.autoData.getIsPoolRequest() == 1))) {

                dropAssigningText.setEnabled(false);
            } else {
                dropAssigningText.setEnabled(true);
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
        rideEndWithImageLayout.setVisibility(View.VISIBLE);
        rideEndImage.setImageResource(image);
    }


    /**
     * Refreshes the pickup text, drop row visibility, destination marker and drop state. Any
     * exception, such as no selected region, stops the remaining steps.
     */
    private void refreshPlaceViews() {
        try {
            fillAddressFromLocation(Data.autoData.getPickupLatLng(), pickupAssigningText, null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
            // The drop row and its dashed-line and mark icons are hidden for bike rentals or when
            // the region settings hide the drop.
            if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal() || Data.autoData.getRegionSettings().isDropHidden()) {
                dropAssigningText.setVisibility(View.GONE);
                ((View) findViewById(R.id.iv2NewUIDropDashedLineAssigning)).setVisibility(View.GONE);
                ((View) findViewById(R.id.iv3NewUIDropMarkAssigning)).setVisibility(View.GONE);
            } else {
                dropAssigningText.setVisibility(View.VISIBLE);
                ((View) findViewById(R.id.iv2NewUIDropDashedLineAssigning)).setVisibility(View.VISIBLE);
                ((View) findViewById(R.id.iv3NewUIDropMarkAssigning)).setVisibility(View.VISIBLE);
            }

            updateDestinationMarker();
            updateDropEnabled();

            // The drop address is looked up only while assigning. With no drop position, the text
            // and pendingNote are cleared. With a drop position in any other mode, the text is
            // left as it is.
            if (Data.autoData.getDropLatLng() != null && passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                fillAddressFromLocation(Data.autoData.getDropLatLng(), dropAssigningText, null, PlaceSearchListFragment.PlaceSearchMode.DROP);
            } else if (Data.autoData.getDropLatLng() == null) {
                dropAssigningText.setText("");
                pendingNote = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * One entry per destination, built by getMultiDestinationsJson with a 1-based index and then
	 * serialized to JSON.
	 */
	public class MultiDestResponse {

		String latitude, longitude, address;
		int index;

		public MultiDestResponse(String latitude, String longitude,
								 String address, int index) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.address = address;
			this.index = index;
		}
	}

	/**
	 * Called from the polling timer thread, so it posts to the UI thread. Nothing is refreshed
	 * while the initial-mode flag is set or free roam is disabled. Any exception is printed and
	 * swallowed so the timer keeps running.
	 */
	@Override
	public void refreshDriverInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// While a driver is searched for, the poll asks the ride's status instead.
					if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
						checkRideStatus(false);
					} else if (!isInitialModeFlagSet()) {
						if (!isFreeRoamDisabled) {
							refreshFareEstimate(getFindDriverApi().getParams());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}



	/**
	 * Returns the 10 characters after "no=" when that marker is present at index 1 or later and 10
	 * characters follow it; otherwise returns text unchanged. Example: "tel:no=9876543210" has
	 * "no=" at index 4, and 4 + 13 = 17 equals the length, so it returns "9876543210". A marker at
	 * index 0 fails the > 0 test and the whole text comes back.
	 */
	public String extractPhoneNumber(String text) {
		return text.indexOf("no=") > 0 && text.indexOf("no=") + 13 <= text.length() ? text.substring(text.indexOf("no=") + 3, text.indexOf("no=") + 13) : text;
	}


	/**
	 * Any ride-state change re-runs validation and the ride request; the away argument is ignored.
	 */
	@Override
	public void onRideStateChanged(boolean away) {
		validateAndRequestRide();
	}


	/**
	 * A null service type is ignored. With no drivers nearby, it navigates back and shows a
	 * message without storing anything. Otherwise the service type is always stored, but pickup,
	 * package, region and the request start only happen for rental or outstation types that list
	 * supported ride types.
	 */
	@Override
	public void handleRentalOutstationRequest(ServiceType selectedServiceType, Region selectedRegion,
											  product.clicklabs.jugnoo.retrofit.model.Package selectedPackage, SearchResult pickup, SearchResult drop, String instruction) {
		if (selectedServiceType != null) {
			int driverCount = countAvailableDrivers();
			if (driverCount == 0) {
				handleBackNavigation();
				showCenteredToast(getResources().getString(R.string.no_driver_nearby_try_again));
			} else {
				Data.autoData.setServiceTypeSelected(selectedServiceType);
				if (selectedServiceType.getSupportedRideTypes() != null && selectedServiceType.isRentalOrOutstation()) {
					Data.autoData.setPickupSearchResult(pickup);
					Log.e("pickuplogging", "callRentalOutstationRequestRide" + Data.autoData.getPickupLatLng());

					Data.autoData.setSelectedPackage(selectedPackage);
					bottomPanel.getRequestRideOptionsFragment().setSelectedRegion(selectedRegion);
					startRideRequest(selectedRegion);
					handleBackNavigation();
				}
			}
		}
	}

	/**
	 * Builds the pickup marker at z-index 2. When saved is true it picks between a plain pickup
	 * icon and a save-this-place icon. When false it draws an ETA bubble from the selected region,
	 * so that branch expects getRegionSelected() to be non-null.
	 */
	public MarkerOptions createPickupMarkerOptions(LatLng latLng, boolean saved) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("pickup location");
		markerOptions.snippet("");
		markerOptions.position(latLng);
		markerOptions.zIndex(2);
		if (saved) {
			// Plain icon when any of these holds: the region is bike rental, the user chose to
			// skip saving, the save dialog should not show, or the pickup already matches a saved
			// place. Otherwise the icon invites saving the location.
			if((Data.autoData.getRegionSelected() != null && Data.autoData.getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal())
					|| Prefs.with(this).getBoolean("skip_save_pickup_location", false)
					|| !shouldShowSaveLocationDialog() || HomeUtil.findSavedPlace(this, Data.autoData.getPickupLatLng(), false) != null) {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getPickupMarker(HomeActivity.this)));
			} else {
				markerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(CustomMapMarkerCreator.getSavePickupMarker(this,true)));
			}
		} else {
			// With a drop point set, the combined pickup-drop ETA marker uses the larger
			// text_size_24 dimension; otherwise the pickup-only ETA marker uses
			// marker_eta_text_size.
			if (Data.autoData.getDropLatLng() != null) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(CustomMapMarkerCreator.getPickupDropEtaMarker(this,
								Data.autoData.getRegionSelected().getEta(), getResources().getDimensionPixelSize(R.dimen.text_size_24))));
			} else {
				markerOptions.icon(BitmapDescriptorFactory
						.fromBitmap(CustomMapMarkerCreator.getPickupEtaMarker(this,
								Data.autoData.getRegionSelected().getEta(), getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
			}

		}
		return markerOptions;
	}


	/**
	 * Hides the keyboard for three text views, then switches to P_INITIAL 300 ms later on the
	 * activity handler instead of at once. Exceptions are printed and swallowed.
	 */
	public void resetScreenToInitial() {
		try {
			Utils.hideSoftKeyboard(this, pickupTextView);

			Utils.hideSoftKeyboard(this, carNumberTextView);
			Utils.hideSoftKeyboard(this, secondaryAddressText);
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					updateScreenForMode(passengerScreenMode);
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Destination marker labelled "D" plus count, so count "2" gives a marker reading "D2". It
	 * sits at z-index 2 and uses screenScaler for sizing.
	 */
	public MarkerOptions createEndLocationMarkerOptions(LatLng latLng, String count) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("End Location");
		markerOptions.snippet("");
		markerOptions.position(latLng);
		markerOptions.zIndex(2);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDestinationMarker(this, screenScaler, "D" + count)));
		return markerOptions;
	}


	/**
	 * Stops any running poll first, so only one timer is ever active. It also resets both
	 * skip-save preferences so the save-location prompts can appear again.
	 */
	public void startRideStatusPolling() {
		stopPolling();
		Prefs.with(this).save("skip_save_pickup_location", false);
		Prefs.with(this).save("skip_save_drop_location", false);
		try {
			refreshLocationLabels();
			// Example with tracking mode 0: the period is 180000 ms and the timer ticks every
			// 20000 ms. The tick at time 0 sees a negative difference and does nothing. The first
			// refresh happens on the first tick past 180 s, and after it lastFetchTime moves
			// forward 180 s for the next window.
			lastUpdateTime = Data.autoData.getTrackingMode() == 1 ? Data.autoData.getTrackingDuration() : 180000L;
			lastFetchTime = System.currentTimeMillis();
			lastUpdateTime2 = lastFetchTime + lastUpdateTime;
			lastFetchTime2 = -10L;
			pollIntervalMs = Data.autoData.getTrackingMode() == 1 ? 5000L : 20000L;
			isLoadingFlag = false;
			pollingTimer = new Timer();
			countdownTimerTask = new TimerTask() {
				@Override
				public void run() {
					long currTime = System.currentTimeMillis();
					if (currTime - (lastUpdateTime + lastFetchTime) > 0 && !isLoadingFlag) {
						lastFetchTime += lastUpdateTime;
						refreshDriverInfo();
					}
				}
			};
			// The first run is immediate (delay 0), but as traced above it cannot trigger a
			// refresh until a full period has passed. refreshDriverInfo then hops to the UI
			// thread.
			pollingTimer.scheduleAtFixedRate(countdownTimerTask, 0, pollIntervalMs);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Acts only in passenger mode when rideId matches the current engagement id, ignoring case.
	 * Ride state is cleared off the UI thread first; then the UI thread dismisses both loading
	 * dialogs and any tip dialog and opens the ride summary. A null rideId throws and is caught.
	 */
	@Override
	public void onPromoReceived(String rideId, Promo promo) {
		try {
			if (userMode == UserMode.PASSENGER && rideId.equalsIgnoreCase(Data.autoData.getEngagementId())) {
				clearRideState();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogPopup.dismissLoadingDialog();
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						getRideSummary(HomeActivity.this,rideId,promo);
						if (driverTipInteractor != null) {
							driverTipInteractor.dismiss();
						}
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the ETA to 1 minute before validating and requesting the ride again.
	 */
	@Override
	public void onDriverUnavailable() {
		etaMinutes = 1;
		validateAndRequestRide();
	}

	/**
	 * Builds a non-cancelable dimmed two-button dialog, then shows it only when the location check
	 * finds a problem. Otherwise it retries the ride request directly and the dialog is never
	 * shown.
	 */
	void showRideConfirmationDialog(final Activity activity){
		try {
			Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			dialog.setContentView(R.layout.dialog_custom_two_buttons);

			RelativeLayout linearLayoutMain = (RelativeLayout) dialog.findViewById(R.id.rv);
			// Scales the dialog layout with ASSL against a 1134 by 720 reference size.
			new ASSL(activity, linearLayoutMain, 1134, 720, Boolean.TRUE);

			dialog.getWindow().getAttributes().dimAmount =  0.6f;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
			textHead.setTypeface(Fonts.regular(activity), Typeface.BOLD);
			TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
			textMessage.setTypeface(Fonts.regular(activity));

			textHead.setVisibility(View.VISIBLE);
			textHead.setText(R.string.confirm_ride_request);

			Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
			btnOk.setTypeface(Fonts.regular(activity), Typeface.BOLD);
			Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
			btnCancel.setTypeface(Fonts.regular(activity));

			btnOk.setText(getString(R.string.ok));
			btnCancel.setText(getString(R.string.cancel));

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK dismisses the dialog only when retryRideRequest returns true, so a failed
					// retry leaves it open for another try.
					if(retryRideRequest()){
						dialog.dismiss();
					}
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					cancelPending = false;
				}
			});


			// The no-op listener on rl1 consumes taps there, while taps on rv, set just below,
			// dismiss the dialog.
			dialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			dialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});


			// A pickup exactly equal to either fixed coordinate pair, compared with
			// Utils.compareDouble, clears lastKnownLocation and only shows a waiting toast; no
			// dialog is shown.
			if ((Utils.compareDouble(Data.autoData.getPickupLatLng().latitude, 30.75) == 0 && Utils.compareDouble(Data.autoData.getPickupLatLng().longitude, 76.78) == 0) || (Utils.compareDouble(Data.autoData.getPickupLatLng().latitude, 22.971723) == 0 && Utils.compareDouble(Data.autoData.getPickupLatLng().longitude, 78.754263) == 0)) {
				lastKnownLocation = null;
				Utils.showToast(activity, getResources().getString(R.string.waiting_for_location));
				return;
			} else if (lastKnownLocation == null) {
				lastKnownLocation = new Location(LocationManager.GPS_PROVIDER);
				lastKnownLocation.setLatitude(Data.autoData.getPickupLatLng().latitude);
				lastKnownLocation.setLongitude(Data.autoData.getPickupLatLng().longitude);
				lastKnownLocation.setAccuracy(100);
				lastKnownLocation.setTime(System.currentTimeMillis());
				textMessage.setText(getString(R.string.we_could_not_detect_your_location));
				dialog.show();
				return;
			} else {
				boolean cacheLocation = false;
				// If getExtras() returns null the exception is swallowed and cacheLocation stays
				// false, so the location is treated as fresh.
				try {
					if (lastKnownLocation != null) {
						cacheLocation = lastKnownLocation.getExtras().getBoolean("cached");
					}
				} catch (Exception e) {

				}

				if (cacheLocation) {
					textMessage.setText(getString(R.string.location_accuracy_is_low));
					dialog.show();
					// Asks for confirmation when the pickup is more than 50 by MapUtils.distance
					// from the device location and no pickup distance is recorded. If either
					// condition fails, the request is retried without a dialog.
					return;
				} else if (MapUtils.distance(Data.autoData.getPickupLatLng(),
						new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())) > 50 && Data.autoData.getPickupDistance() == 0) {
					textMessage.setText(getString(R.string.the_pickup_location_you_have_set_is_different));
					dialog.show();
					return;
				} else {
					retryRideRequest();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Stops polling, then copies the payload into Data.autoData and picks a screen mode from flag.
	 * Required keys read with getString or getDouble throw when absent. That aborts the method
	 * after earlier fields such as the session id are already stored, and the screen mode never
	 * changes.
	 */
	public void handleAcceptedDriverInfo(JSONObject jsonObject, int flag) {
		try {
			stopPolling();
			ArrayList<String> myBidsList = new ArrayList<>();
			Data.autoData.setSessionId(jsonObject.getString("session_id"));
			resetRideEstimate(true);

			Data.autoData.setEngagementId(jsonObject.getString("engagement_id"));

			Data.autoData.setDriverId(jsonObject.getString("driver_id"));
			String userName = jsonObject.getString("user_name");
			String phoneNo = jsonObject.getString("phone_no");
			String userImage = jsonObject.getString("user_image");
			String carImage = jsonObject.getString("driver_car_image");
			String vehicleImage = jsonObject.optString("vehicle_image");
			double driverLatitude = jsonObject.getDouble("current_location_latitude");
			double driverLongitude = jsonObject.getDouble("current_location_longitude");
			int driverChatEnabled = jsonObject.optInt("chat_enabled", 0);
			double userLatitude = 0;
			double userLongitude = 0;
			// Pickup coordinates come from the payload first, then the last known device location,
			// and last the current map camera target.
			if (jsonObject.has("pickup_latitude")) {
				userLatitude = jsonObject.getDouble("pickup_latitude");
				userLongitude = jsonObject.getDouble("pickup_longitude");
			} else if (lastKnownLocation != null) {
				userLatitude = lastKnownLocation.getLatitude();
				userLongitude = lastKnownLocation.getLongitude();
			} else {
				userLatitude = googleMap.getCameraPosition().target.latitude;
				userLongitude = googleMap.getCameraPosition().target.longitude;
			}
			String carNumber = "";
			if (jsonObject.has("driver_car_no")) carNumber = jsonObject.getString("driver_car_no");

			// Joins whichever of color, brand and model are present, each but the last followed by
			// a space. For example, color "Red" and model "M1" with no brand give "Red M1".
			String vehicleBrand = (jsonObject.has("vehicle_color") ? jsonObject.optString("vehicle_color") + " " : "")
					+ (jsonObject.has("vehicle_brand") ? jsonObject.optString("vehicle_brand") + " " : "") +
					(jsonObject.has("vehicle_model") ? jsonObject.optString("vehicle_model") : "");

			int freeRide = 0;
			if (jsonObject.has("free_ride")) freeRide = jsonObject.getInt("free_ride");

			// Defaults to "5" when the payload has no eta.
			String eta = "5";
			if (jsonObject.has("eta")) eta = jsonObject.getString("eta");

			String rating = jsonObject.getString("rating");
			String promoName = JSONParser.getPromoName(this, jsonObject);
			LatLng pickupLatLng = new LatLng(userLatitude, userLongitude);
			Log.e("pickuplogging", "fetchAcceptedDriverInfoAndChangeState" + pickupLatLng);

			// Falls back to the address looked up for the pickup point when
			// pickup_location_address is missing.
			String address = jsonObject.optString("pickup_location_address", Data.autoData.getPickupAddress(pickupLatLng));
			Data.autoData.setPickupSearchResult(new SearchResult(address, address, "", userLatitude, userLongitude));
			JSONParser.parseRideFareData(jsonObject);

			double fareFactor = 1;

			if (jsonObject.has("fare_factor")) {
				fareFactor = jsonObject.getDouble("fare_factor");
			}
			Data.autoData.setFareFactor(fareFactor);

			double fixedFare = 0;
			String date = "";
			int cancelCharges = 0;
			double bearing = 0;
			// fare_details is read first, so if it is missing the null access throws. That skips
			// the threshold time, cancellation charge and bearing reads too, and all four values
			// keep their defaults.
			try {
				JSONObject fareDetailsObj = jsonObject.optJSONObject("fare_details");
				fixedFare = fareDetailsObj.optDouble("fare_fixed", 0);
				date = jsonObject.optString("cancel_ride_threshold_time", "");
				cancelCharges = jsonObject.optInt("cancellation_charge", 0);
				bearing = jsonObject.optDouble("bearing", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			int preferredPaymentMode = jsonObject.optInt("preferred_payment_mode", PaymentOption.CASH.getOrdinal());


			final int isPooled = jsonObject.optInt("is_pooled", 0);
			Schedule schedule = JSONParser.parseSchedule(jsonObject);

			int vehicleType = jsonObject.optInt("vehicle_type", 1);
			int operatorId = jsonObject.optInt("operator_id", 0);
			String iconSet = jsonObject.optString("icon_set", VehicleIconSet.ORANGE_AUTO.getName());
			String currency = jsonObject.optString("currency");
			Double tipAmount = jsonObject.optDouble("tip_amount");
			String markerIcon = jsonObject.optString("marker_icon");
			Prefs.with(this).save("emergency_no", jsonObject.optString("emergency_no", getString(R.string.police_number)));
			int isCorporateRide = jsonObject.optInt("is_corporate_ride", 0);
			String cardId = jsonObject.optString("card_id", "0");
			int rideType = jsonObject.optInt("ride_type", RideTypeValue.NORMAL.getOrdinal());
			int gpsLockStatus = jsonObject.optInt("gps_lock_status", GpsLockStatus.UNLOCK.getOrdinal());
			int fareMandatory = jsonObject.optInt("fare_mandatory", 0);
			double tipProvidedBeforeRequest = jsonObject.optDouble("tip_provided_before_ride_request", 0);
			String driverIdentifier = jsonObject.optString("driver_identifier", "");


			// Builds the assigned driver from everything parsed above; myBidsList is always empty
			// here.
			Data.autoData.setAssignedDriverInfo(new DriverInfo(this, Data.autoData.getDriverId(), driverLatitude, driverLongitude,
					userName, userImage, carImage, phoneNo, rating, carNumber, freeRide, promoName, eta, fixedFare,
					preferredPaymentMode, schedule, vehicleType, iconSet, date, cancelCharges, isPooled, "", myBidsList, bearing, driverChatEnabled,
					operatorId, currency, markerIcon, tipAmount, isCorporateRide, cardId, rideType, gpsLockStatus, fareMandatory, tipProvidedBeforeRequest, driverIdentifier,vehicleImage, vehicleBrand));

			JSONParser.FuguChannelData channelData = new JSONParser.FuguChannelData();
			JSONParser.parseFuguChannelDetails(jsonObject, channelData);
			Data.autoData.setFuguChannelId(channelData.getFuguChannelId());
			Data.autoData.setFuguChannelName(channelData.getFuguChannelName());
			Data.autoData.setFuguTags(channelData.getFuguTags());

			// Parses the engagement id as an int. A non-numeric id throws and is caught by the
			// outer catch, so the screen-mode update below is skipped.
			MyApplication.getInstance().getDatabase().updateDriverLocation(Integer.parseInt(Data.autoData.getEngagementId()), new LatLng(driverLatitude, driverLongitude));

			// Flags other than accepted, started or arrived leave passengerScreenMode unchanged,
			// but it is still re-applied below. Only the started case also refreshes the home
			// screen.
			if (ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == flag) {
				passengerScreenMode = PassengerScreenMode.P_REQUEST_FINAL;
			} else if (ApiResponseFlags.RIDE_STARTED.getOrdinal() == flag) {
				refreshHome();
				passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
			} else if (ApiResponseFlags.RIDE_ARRIVED.getOrdinal() == flag) {
				passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
			}
			// Bike rental rides always go to P_IN_RIDE, overriding the mode chosen from the flag.
			if(rideType==RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateScreenForMode(passengerScreenMode);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Numbers the destinations from 1 using pre-increment, converts coordinates with
	 * String.valueOf, and serializes the list with Gson. An empty destination list gives "[]".
	 */
	public String getMultiDestinationsJson() {
		MultiDestResponse multiDestResponse;
		ArrayList<MultiDestResponse> multiDestArrayList = new ArrayList<>();
		int i = 0;

		for (AutoData.MultiDestData multiDestData : Data.autoData.getMultiDestList()) {
			multiDestResponse = new MultiDestResponse(String.valueOf(multiDestData.getLatLng().latitude),
					String.valueOf(multiDestData.getLatLng().longitude),
					multiDestData.getAddress(), ++i);
			multiDestArrayList.add(multiDestResponse);
		}
		Gson gson = new Gson();
		return gson.toJson(multiDestArrayList);

	}


	/**
	 * Animates the FAB menu's bottom padding from its current value to a target, and only on the
	 * initial screen. Any exception is swallowed, but `updateFabVisibility` still runs at the end.
	 */
	public void animateBottomPadding(boolean immediate, boolean searchMode) {
		try {
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {

				assigningLayout.setVisibility(View.GONE);
				mapRootView.setVisibility(View.VISIBLE);
				ValueAnimator bottomPaddingAnimator;
				int delayDuration = 0;

				// When the pool info bar is showing, the target is 62 units if the address layout
				// is also visible and 22 units otherwise.
				if (poolInfoBarAnimView.getVisibility() == View.VISIBLE) {
					if (addressLayout.getVisibility() == View.VISIBLE)
						bottomPaddingAnimator = ValueAnimator.ofInt(fabView.fabMenu.getPaddingBottom(), (int) ((density * 62) + 0.5f));
					else
						bottomPaddingAnimator = ValueAnimator.ofInt(fabView.fabMenu.getPaddingBottom(), (int) ((density * 22) + 0.5f));
				} else {
					// With the info bar hidden, the target is 62 units, and a non-immediate call
					// waits 250 ms before animating.
					bottomPaddingAnimator = ValueAnimator.ofInt(fabView.fabMenu.getPaddingBottom(), (int) ((density * 62) + 0.5f));
					if (!immediate) {
						delayDuration = 250;
					}
				}
				bottomPaddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						// The mode is checked again on every frame, because the screen may leave
						// `P_INITIAL` while the 300 ms animation is still running.
						if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
							fabView.setBottomPadding((Integer) valueAnimator.getAnimatedValue());
						}
					}
				});

				// Search mode overrides any earlier delay with 300 ms, even when `immediate` is
				// true.
				if (searchMode) {
					delayDuration = 300;
				}
				bottomPaddingAnimator.setDuration(300);
				// The animator is copied into a final variable so that the anonymous runnable can
				// capture it.
				final ValueAnimator bottomPaddingAnimator1 = bottomPaddingAnimator;
				getHandler().postDelayed(
						new Runnable() {
							@Override
							public void run() {
								bottomPaddingAnimator1.start();
							}
						}, delayDuration);
			}
		} catch (Exception e) {
		}
		updateFabVisibility();
	}

	/**
	 * `removePendingRunnable` is called before a new refresh loop is created.
	 */
	public void startDriverUpdateTimer() {
		removePendingRunnable();
		try {
			// refreshes the drivers once a minute while the runnable is set
			pendingRunnable2 = new Runnable() {
				@Override
				public void run() {
					if (appInterruptHandler != null) {
						appInterruptHandler.refreshDriverInfo();
					}
					// Setting the field to null ends the loop after its next run, because only a
					// non-null field is reposted.
					if (pendingRunnable2 != null) {
						getHandler().postDelayed(pendingRunnable2, 1 * 60000);
					}
				}
			};
			// The first refresh happens one minute after start, not right away.
			getHandler().postDelayed(pendingRunnable2, 1 * 60000);
			Log.d("timerUpdateDrivers", "started");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBookingStageSelected() {
		etaMinutes = 2;
		validateAndRequestRide();
	}

	/**
	 * The status call runs on a new thread and the UI work is posted back to the main thread. When
	 * `Data.userData` is null, nothing happens and no loading dialog appears.
	 */
	public void checkRideStatus(final boolean showLoading) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(Data.userData != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (showLoading) {
										// The dialog is shown inside a posted runnable; the
										// dismissal is posted later on the same UI queue, so it
										// always runs after the show.
										DialogPopup.showLoadingDialog(HomeActivity.this, getString(com.catride.customer.R.string.loading));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						// The mode is captured before the status call so that a change into
						// `P_IN_RIDE` caused by that call can be detected afterwards.
						final PassengerScreenMode screenMode = passengerScreenMode;
						final String response = new JSONParser().getUserStatus(HomeActivity.this, Data.userData.accessToken, 2, getFindDriverApi(), getMapCenterLatLng());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									DialogPopup.dismissLoadingDialog();
									// While the app is interrupted, the fetched status is
									// discarded and only the loading dialog is dismissed.
									if (!isAppInterrupted) {
										if ((PassengerScreenMode.P_IN_RIDE != screenMode) && (PassengerScreenMode.P_IN_RIDE == passengerScreenMode)) {
											Data.autoData.getDropLatLng();
										}
										// A `reject_api` response leaves the current screen
										// unchanged.
										if (response.equalsIgnoreCase("reject_api")) {
											return;
										}
										isFirstStateLoad = true;
										applyPassengerMode();
										isFirstStateLoad = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Branches on whether the drop is missing while the selected region has
	 * `getDestinationMandatory()` equal to 1. The other branch clears markers and the no-drivers
	 * layout, resets `cancelPending` and shows the instruction dialog.
	 */
	public void onRideRequestClicked() {
		if(Data.autoData.getDropLatLng() == null && getSlidingPanel().getRideOptions().getRegionSelected().getDestinationMandatory() == 1) {
			assignDriver();
		} else {
			cancelPending = false;
			clearMarkers();
			noDriversLayout.setVisibility(View.GONE);
			updateTitle();
			InstructionDialog.show(this);
		}
	}

	/**
	 * Does nothing outside passenger mode. The assigning state is shown without
	 * `switchPassengerScreen`, and ride end prepares its screen before switching.
	 */
	public void applyPassengerMode() {
		if (userMode == UserMode.PASSENGER) {
			if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
				showAssigningMode();
			} else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
				refreshHomeScreen();
				updateScreenForMode(passengerScreenMode);
			} else {
				updateScreenForMode(passengerScreenMode);
			}
		}
	}

	/**
	 * The update may arrive off the UI thread, so it is posted. It acts only in bid mode while
	 * still on the initial screen.
	 */
	@Override
	public void onRideStatusUpdate(final JSONObject response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bidMode && PassengerScreenMode.P_INITIAL == passengerScreenMode) {
					showNoDriverFoundHelpDialog(response);
				}
			}
		});
	}

	/**
	 * The stored chat count is reset to 0 and the badge is hidden before the chat screen opens.
	 */
	public void openChat() {
		Prefs.with(HomeActivity.this).save("chat_count", 0);
		chatCountText.setVisibility(View.GONE);
		Intent intent = new Intent(HomeActivity.this, ChatActivity.class);
		startActivity(intent);
		overridePendingTransition(com.catride.customer.R.anim.right_in, com.catride.customer.R.anim.right_out);
		GAUtils.event("Rides ", "Driver Enroute ", "Chat Button Clicked ");
	}

	/**
	 * Sets the map's top and bottom padding from the screen mode and the request flags, and
	 * resizes the map afterwards. Nothing happens while `googleMap` is null.
	 */
	public void updateMapPadding(float padding, boolean updateNow) {
		try {
			if (googleMap != null) {
				float topPadding;
				if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {

					// The top margin is 300 units while a request is pending, 96 units in bid mode
					// and 200 units otherwise; the footer gets the same margin.
					if (isRideRequestPending) {
						topPadding = 300;
					} else if (bidMode){
						topPadding = 96;
					}else {
						topPadding = 200;
					}

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footerLayout.getLayoutParams();
					// With an ASSL scale of 1.5, a 200-unit margin becomes 300 px.
					int margin = (int) (ASSL.getScale() * topPadding);
					params.setMargins(0, margin, 0, 0);
					params.setMarginStart(0);
					params.setMarginEnd(0);
					footerLayout.setLayoutParams(params);

					// The bottom padding is reduced by 125 scaled units when ride data is loaded
					// or a request is pending; otherwise it is zero. For example, 400 with a scale
					// of 1 becomes 275.
					if (isRideDataLoaded() || isRideRequestPending) {
						padding -= (ASSL.getScale() * 125);
					} else {
						padding = 0;
					}
				} else if(PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
					padding -= (ASSL.getScale() * 125);
					topPadding = 230;
				} else
					topPadding = 230;

				int top = (int) (ASSL.getScale() * topPadding);
				// With `updateNow`, `padding` is used as pixels; otherwise it is scaled, so 200 at
				// a scale of 1.5 becomes 300.
				int bottom = (int) (padding * (updateNow ? 1.0f : ASSL.getScale()));
				googleMap.setPadding(0, top, 0, bottom);
				this.bearingOffset = padding;

				adjustMapHeight();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pending flag is set before the switch, so layout code reached from the switch already
	 * sees it.
	 */
	public void showInitialScreen() {
		isRideRequestPending = true;
		updateScreenForMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
	}

	/**
	 * Posts a rating and feedback for an engagement. On success it finishes the passed activity,
	 * not necessarily this one.
	 */
	public void submitRating(final Activity activity, final String engagementId, final String driverId, final int rating, final String feedback, final String feedbackReasons) {
		try {
			if (MyApplication.getInstance().isOnline()) {
				HashMap<String, String> map = new HashMap<>();
				map.put("access_token", Data.userData.accessToken);
				map.put("given_rating", String.valueOf(rating));
				map.put("engagement_id", engagementId);
				map.put("driver_id", driverId);
				map.put("feedback", feedback);
				// Badge ids are sent only when the adapter and the feedback badges both exist;
				// `feedback_reasons` is sent in every case.
				if (badgesAdapter != null && Data.autoData.getFeedbackBadges() != null) {
					map.put("image_badge_ids", badgesAdapter.getSelectedBadgeIds());
					map.put("text_badge_ids", feedbackReasons);
				}
				map.put("feedback_reasons", feedbackReasons);
				Log.d("params", "=" + map);
				// Default params are added after the rating fields.
				new HomeUtil().putDefaultParams(map);
				RestClient.getApiService().rateTheDriver(map, new RateDriverCallback(this, activity, rating));
			} else {
				// When offline, a two-button dialog appears; the positive button calls this method
				// again, which checks connectivity again.
				DialogPopup.alertPopupTwoButtons(this, activity.getString(com.catride.customer.R.string.connection_lost_title), activity.getString(com.catride.customer.R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
					@Override
					public void positiveClick(View tv) {
						submitRating(activity, engagementId, driverId, rating, feedback, feedbackReasons);
					}

					@Override
					public void negativeClick(View tv) {

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs only while a request is pending or ride data is loaded. It uses either the find-driver
	 * call or `updateFareEstimate`, depending on `useFindDriverForFare`.
	 */
	public void requestRideFare() {
		if (isRideRequestPending || isRideDataLoaded()) {
			if (Data.autoData.skipFareEstimate()) {
				HashMap<String, String> params = new HashMap<>();
				// Distance and time are copied from the last find-driver estimate when one exists;
				// otherwise they are left out.
				if (getFindDriverApi().getRideEstimateParams() != null) {
					params.put("ride_distance", getFindDriverApi().getRideEstimateParams().get("ride_distance"));
					params.put("ride_time", getFindDriverApi().getRideEstimateParams().get("ride_time"));
				}

				PromoCoupon promoCoupon = bottomPanel.getRideOptions().getSelectedCoupon();
				// Only a coupon with a positive id is sent. A `CouponInfo` goes under
				// `coupon_to_apply` and any other `PromoCoupon` under `promo_to_apply`.
				if (promoCoupon != null && promoCoupon.getId() > 0) {
					params.put((promoCoupon instanceof CouponInfo) ? "coupon_to_apply" : "promo_to_apply",
							String.valueOf(promoCoupon.getId()));
				}

				// `couponApplied` is set and the loading dialog is shown before the request; this
				// method does not dismiss the dialog.
				couponApplied = true;
				DialogPopup.showLoadingDialog(this, getString(com.catride.customer.R.string.loading));
				callFindADriver(false, false, false, params);
			} else {
				updateFareEstimate();
			}
		}
	}

	/**
	 * The `TransactionUtils` instance is created on the first call and reused after that.
	 */
	public TransactionUtils getTransactionUtils() {
		if (transactionUtils == null) {
			transactionUtils = new TransactionUtils();
		}
		return transactionUtils;
	}

	/**
	 * Opens the place screen for the chosen end. This needs that end's `LatLng` to be set, because
	 * its latitude is read directly.
	 */
	@Override
	public void onLocationSelected(boolean isPickup) {
		if (isPickup) {
			openAddPlaceActivity(new SearchResult("", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "", Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude));
		} else {
			openAddPlaceActivity(new SearchResult("", Data.autoData.getDropAddress(), "", Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude));
		}
	}

	/**
	 * The note is stored in `lastCouponCode`.
	 */
	public void setPendingNote(String note) {
		lastCouponCode = note;
	}

	public int getSelectedRideTypeId() {
		return bottomPanel.getRideOptions().getRegionSelected().getRideType();
	}

	/**
	 * The heart's visibility comes from `getDropLikeVisibility`. The tag `liked` or an empty
	 * string records whether the drop matches a saved place.
	 */
	public void updateFavouriteIcon() {
		dropHeartIcon.setVisibility(getDropLikeVisibility());
		if (dropHeartIcon.getVisibility() == View.VISIBLE && Data.autoData != null && Data.autoData.getDropLatLng() != null) {
			if (HomeUtil.getSavedPlace(this, Data.autoData.getDropLatLng(), false) != null) {
				dropHeartIcon.setImageResource(com.catride.customer.R.drawable.ic_heart_filled);
				dropHeartIcon.setTag("liked");
			} else {
				dropHeartIcon.setImageResource(com.catride.customer.R.drawable.ic_heart);
				dropHeartIcon.setTag("");
			}
		}
	}

	/**
	 * Requests an estimate only on the initial or search screen, with the map ready, no pending
	 * request, no camera animation and a pickup set.
	 */
	public void refreshFareEstimate(HashMap<String, String> params) {
		try {
			if(Data.userData != null) {
				if (PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode)
					if(googleMap != null && !isRideRequestPending && !isCameraAnimating && Data.autoData.getPickupLatLng() != null)
						callFindADriver(false, false, false, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View getBottomPanelView() {
		return poolInfoBarAnimView;
	}

	/**
	 * Shows a toast and stops when no pickup is set. A drop, if present, is added to the intent,
	 * which is launched with request code 4.
	 */
	public void openFareEstimate() {
		if(Data.autoData == null || Data.autoData.getPickupLatLng() == null){
			Utils.showToast(this, getString(com.catride.customer.R.string.set_your_pickup_location));
			return;
		}
		Intent intent = new Intent(this, FareEstimateActivity.class);
		intent.putExtra("region", gson.toJson(getSlidingPanel().getRideOptions().getRegionSelected(), Region.class));
		intent.putExtra("coupon_selected", gson.toJson(getSlidingPanel().getRideOptions().getSelectedCoupon()));
		intent.putExtra("is_coupon", getSlidingPanel().getRideOptions().getSelectedCoupon() instanceof CouponInfo);
		intent.putExtra("ride_type", bottomPanel.getRideOptions().getRegionSelected().getRideType());
		intent.putExtra("pickup_latitude", Data.autoData.getPickupLatLng().latitude);
		intent.putExtra("pickup_longitude", Data.autoData.getPickupLatLng().longitude);
		intent.putExtra("pickup_location_address", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));

		if (Data.autoData.getDropLatLng() != null) {
			intent.putExtra("drop_latitude", Data.autoData.getDropLatLng().latitude);
			intent.putExtra("drop_longitude", Data.autoData.getDropLatLng().longitude);
			intent.putExtra("drop_location_address", Data.autoData.getDropAddress());

			startActivityForResult(intent, 4);
		} else if (bottomPanel.getRideOptions().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
				getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
			isBidFlowActive = true;
			showRentalStationsDialog();
		} else {
			startActivityForResult(intent, 4);
		}
		// The slide transition runs on every path, including the rental dialog path where no
		// activity is started.
		overridePendingTransition(com.catride.customer.R.anim.right_in, com.catride.customer.R.anim.right_out);
	}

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
             

                        endRideReviewLayout.setVisibility(View.VISIBLE);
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
                        rideSummaryScroll.scrollTo(0, 0);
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
                        rideSummaryTotalFareValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), Data.autoData.getEndRideData().fare));

                        // Copies the driver's name and car number into the end-ride data. It also
                        // resets the stored "driver_bearing" to 0, because the driver-tracking
                        // modes use the stored bearing only when it is non-zero; the next ride
                        // then starts from the driver's reported bearing.
                        Data.autoData.getEndRideData().setDriverInfo(Data.autoData.getAssignedDriverInfo().name, Data.autoData.getAssignedDriverInfo().carNumber);
                        Prefs.with(this).save("driver_bearing", 0f);

                        // The driver photo is loaded through Picasso with a circular crop, and the
                        // name is filled in, only when the end-ride image view exists and assigned
                        // driver info is present.
                        if (findViewById(R.id.ivDriverImageEndRide) != null && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null) {
                            Picasso.with(this).load(Data.autoData.getAssignedDriverInfo().image).transform(new CircleTransform()).into(((ImageView) findViewById(R.id.ivDriverImageEndRide)));
                            driverNameTextView.setText(Data.autoData.getAssignedDriverInfo().name);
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
                        if (getPaymentAttemptCount() == 0 && (Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal() || Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.MPESA.getOrdinal())) {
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
                            payOnlineText.setText(getString(R.string.pay_via_format, MyApplication.getInstance().getWalletCore().getMpesaName(this)));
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
      
                    endRideReviewLayout.setVisibility(View.GONE);
                    // A pending distance is consumed here exactly once: it is zeroed before
                    // selectRideTimeTab(true) runs, so later transitions do not select the tab
                    // again.
                    if (tipAmount != 0) {
        
                        tipAmount = 0;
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
                    startLockStatusPolling();
                }else {
                    cancelPendingOverlay();
                }

                // The bid timer belongs only to P_ASSIGNING. Any other mode stops its callback and
                // hides the timer in the top bar.
                if (mode != PassengerScreenMode.P_ASSIGNING) {
                    getHandler().removeCallbacks(bidTimerRunnable);
                    topBar.bidTimerLayout.setVisibility(View.GONE);
                }
                tutorialBannerCard.setVisibility(View.GONE);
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
                        Prefs.with(this).save("chat_count", 0);
                        Data.autoData.clear();

                 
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
                                    if (Data.autoData.getMultiDestList().isEmpty()) {
                      
                                        restoreEnteredDestination();
         
                                    } else if(Data.autoData.getDropLatLng() != null) {

                                        // The two layout animations run only when destinationText
                                        // is still empty or shows one of the two placeholder
                                        // strings. A bar that already shows an address is not
                                        // animated again.
                                        if (destinationText.getText().toString().isEmpty() ||
                                                destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)) ||
                                                destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.destination_required))) {
                                            animateMenuItemDown((ViewGroup) destinationLayout.getParent(), destinationLayout, true, false);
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
                            specialPickupAdapter.setList(Data.autoData.getNearbyPickupRegions().getHoverInfo());
                            addSpecialPickupMarkers(hoverInfos);
                        } else {
                            noDriversLayout.setVisibility(View.GONE);
                            updateFreeRoamMarker(false);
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
                        updateInitialScreen(false, false);
                        refreshPlaceViews();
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
                        tutorialBannerCard.setVisibility(TextUtils.isEmpty(tutorialText) ||
                                Prefs.with(this).getBoolean("tutorial_skipped", false) ? View.GONE : View.VISIBLE);
                        tutorialBannerText.setText(tutorialText);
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
                        assigningLayout.setVisibility(View.VISIBLE);


                        fabView = new FABViewTest(this, assigningLayout);
     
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
                        dropText.setText(R.string.finding_a_driver);
                        findViewById(R.id.vBidTimer).setVisibility(View.GONE);

                        // The status line reads as a bike booking for the bike-rental ride type
                        // and as a driver search for every other type.
                        if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType()==RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            dropText.setText(R.string.booking_a_bike);
                        }else{
                            dropText.setText(R.string.finding_a_driver);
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
                        refreshPlaceViews();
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
                                        fromBitmap(CustomMapMarkerCreator.getPickupDropEtaMarker
                                                (this, bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getEta(),
                                                        getResources().
                                                                getDimensionPixelSize(R.dimen.text_size_22))));
                            } else {
                                markerOption.icon(BitmapDescriptorFactory.
                                        fromBitmap(CustomMapMarkerCreator.getPickupEtaMarker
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
                        assigningLayout.setVisibility(View.GONE);


                        fabView = new FABViewTest(this, assigningLayout);

                        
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
                        refreshPlaceViews();
        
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
                        updatePaymentOptionView();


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
                                    Data.autoData.getAssignedDriverInfo().getSharedUserNames());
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
                        assigningLayout.setVisibility(View.GONE);


                        fabView = new FABViewTest(this, assigningLayout);

                        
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
                        refreshPlaceViews();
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
                        updatePaymentOptionView();


                        topBar.imageViewHelp.setVisibility(View.VISIBLE);
              
                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                couponLayout2.setVisibility(View.VISIBLE);
                                dropIcon.setVisibility(View.GONE);
                            } else {
                                couponLayout2.setVisibility(View.GONE);
                            }
                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingText(),
                                    Data.autoData.getAssignedDriverInfo().getSharedUserNames());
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
                        assigningLayout.setVisibility(View.GONE);
                        fabView = new FABViewTest(this, assigningLayout);
  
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
                        refreshPlaceViews();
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
                        updatePaymentOptionView();
                        topBar.imageViewHelp.setVisibility(View.VISIBLE);
              
                        try {
                            if (Data.autoData.getAssignedDriverInfo().getIsPooledRide() == 1) {
                                couponLayout2.setVisibility(View.VISIBLE);
                                dropIcon.setVisibility(View.GONE);
                            } else {
                                couponLayout2.setVisibility(View.GONE);
                            }
                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingText(),
                                    Data.autoData.getAssignedDriverInfo().getSharedUserNames());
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
                        fabView = new FABViewTest(this, assigningLayout);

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
                        Prefs.with(this).save("entered_destination", "");  //clear saved destination on ride end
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
                Prefs.with(this).save("current_state", mode.getOrdinal());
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

	public View getContentView() {
		return contentView;
	}

	/**
	 * Acts only while a ride is active and a driver is assigned. It stores the status ordinal on
	 * the assigned DriverInfo and re-renders the current mode; in every other case the update is
	 * dropped.
	 */
	public void updateGpsLockStatus(GpsLockStatus gpsLockStatus) {
		if (isRideActive()) {
			AutoData autoData = Data.autoData;
			if (autoData != null && autoData.getAssignedDriverInfo() != null) {
				Data.autoData.getAssignedDriverInfo().setGpsLockStatus(gpsLockStatus.getOrdinal());
				updateLayoutsForMode(passengerScreenMode);
			}
		}
	}

	/**
	 * Returns the shared Data.autoData field itself, so callers see and change the same state as
	 * this activity.
	 */
	@Override
	public AutoData getAutoData() {
		return Data.autoData;
	}

	/**
	 * This method is used to cancel the ride request.
	 */
	public void cancelRideRequest() {
		// On failure, the ride status is checked again with true. On success, polling stops and
		// fallbackRunnable is scheduled 5000 ms later. isDialogRequired returns false here, unlike
		// cancelRideRequestFrom.
		ApiCancelRequest.Companion.cancelRequest(this, new ApiCancelRequest.Callback() {
			@Override
			public void onFailure() {
				checkRideStatus(true);
			}


			@Override
			public void onSuccess() {
				// Polling stops before the delayed fallback is posted, so the request poll does
				// not keep running during the 5 s wait.
				stopPolling();
				getHandler().postDelayed(fallbackRunnable, 5000L);

			}

			@Override
			public boolean isDialogRequired() {
				return false;
			}
		});

	}

	/**
	 * Builds one Google Analytics ecommerce Product per payment source, with ids 0, 1 and 2 in
	 * that order, and a purchase action keyed by the engagement id with finalFare as revenue. It
	 * needs Data.autoData and its end-ride data to be set.
	 */
	public void sendPurchaseAnalytics() {
		List<Product> products = new ArrayList<>();
		Product product1 = new Product()
				.setCategory("Auto")
				.setId("0")
				.setName("Paytm")
				.setPrice(Data.autoData.getEndRideData().paidUsingPaytm);
		Product product2 = new Product()
				.setCategory("Auto")
				.setId("1")
				.setName("JC")
				.setPrice(Data.autoData.getEndRideData().paidUsingWallet);
		Product product3 = new Product()
				.setCategory("Auto")
				.setId("2")
				.setName("Cash")
				.setPrice(Data.autoData.getEndRideData().toPay);
		products.add(product1);
		products.add(product2);
		products.add(product3);
		ProductAction action = new ProductAction("purchase")
				.setTransactionId(Data.autoData.getEndRideData().engagementId)
				.setTransactionAffiliation("Auto")
				.setTransactionRevenue(Data.autoData.getEndRideData().finalFare);
		// Add product List to builder and send event.
		GAUtils.trackPurchase(products, action);
	}

	/**
	 * The pending runnable is removed before the mode switch, so it cannot fire against the
	 * assigning layout.
	 */
	public void showAssigningMode() {
		removePendingRunnable();
		updateScreenForMode(passengerScreenMode = PassengerScreenMode.P_ASSIGNING);
	}

	/**
	 * In initial or search mode, and only when free roam is not disabled, the place text fills the
	 * pickup or drop views chosen by placeSearchMode. If ride options are showing, currentMarker
	 * is then removed and the fare estimate refreshed. In assigning mode only the drop text and
	 * dropAddress2 change; later modes ignore the click.
	 */
	@Override
	public void onPlaceClick(SearchResult searchResult) {
		Log.i("RentalStationClick", " onPlaceClick");
		if (passengerScreenMode == PassengerScreenMode.P_INITIAL || passengerScreenMode == PassengerScreenMode.P_SEARCH) {
			if(isFreeRoamDisabled){
				return;
			}
			cameraLocked = false;

			// For pool rides the text views are left alone and isDestinationCleared stays as it
			// was; only the marker and fare step below can run.
			if (!isPoolRideSelected()) {
				if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
					pickupTextView.setText(searchResult.getName(this));
					carNumberTextView.setText(searchResult.getName(this));
					secondaryAddressText.setText(searchResult.getName(this));
				} else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
					destinationText.setText(searchResult.getName(this));
					destinationTextSecondary.setText(searchResult.getName(this));
					dropAddress2 = searchResult.getName(this);
					// Runs after the drop text is set, so the pickup row's visibility reflects the
					// new drop.
					updatePickupVisibility();
				}
				isDestinationCleared = true;
			}


			if (shouldShowRideOption()) {

				// The marker is removed before updateFareEstimate so the fare refresh does not
				// start while it is still on the map.
				if (currentMarker != null) {
					currentMarker.remove();
				}

				updateFareEstimate();

			}


		} else if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
			dropAssigningText.setText(searchResult.getName(this));
			dropAddress2 = searchResult.getName(this);
		} else if (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) {

		} else if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {

		}

	}


	/**
	 * Posts the bid's engagement id as "engagement_id" to CANCEL_BID; progress decides whether a
	 * loader shows. ACTION_COMPLETE removes the bid from interruptCodes, from Data.autoData's bid
	 * list and from the adapter view. Any other flag shows the server message, and an exception
	 * while handling shows the connection-lost alert.
	 */
	public void cancelBid(BidInfo bidInfo, boolean progress) {
		HashMap<String, String> params = new HashMap<>();
		params.put("engagement_id", String.valueOf(bidInfo.getEngagementId()));
		ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(HomeActivity.this);
		apiCommon.showLoader(progress);
		apiCommon.execute(params, ApiName.CANCEL_BID, new APICommonCallback<FeedCommonResponse>() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
						try {
							if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
								// The cast picks ArrayList.remove(Object), which removes the
								// matching value. With a plain int, an id such as 5012 would be
								// taken as an index and throw IndexOutOfBoundsException on a short
								// list.
								interruptCodes.remove((Integer) bidInfo.getEngagementId());
								Data.autoData.getBidInfos().remove(bidInfo);
								// The adapter is notified right after the shared list changes, so
								// refreshBidView works against a list that matches the data.
								bidsPlacedAdapter.notifyDataSetChanged();
								refreshBidView();
							} else {
								DialogPopup.alertPopup(HomeActivity.this, "", message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							DialogPopup.alertPopup(HomeActivity.this, "", getString(com.catride.customer.R.string.connection_lost_please_try_again));
						}
					}

					@Override
					public boolean onError(FeedCommonResponse feedCommonResponse, String message, int flag) {
						return false;
					}
				});
	}

	/**
	 * Stores the localized message as the pickup address in Data.autoData, so later reads of the
	 * pickup address return it too, then shows it. Only a missing resource is caught.
	 */
	public void showServiceNotAvailable() {
		try {
			Data.autoData.setPickupAddress(getResources().getString(com.catride.customer.R.string.service_not_available));
			updatePickupAddress(Data.autoData.getPickupAddress());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The mode is stored first because onPlaceClick reads it when a result comes back. The pickup
	 * address text is then blanked and the screen moves to P_SEARCH.
	 */
	public void openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode placeSearchMode) {
		this.placeSearchMode = placeSearchMode;
		updatePickupAddress("");
		updateScreenForMode(passengerScreenMode = PassengerScreenMode.P_SEARCH);
	}

	public void showMapLayout() {
		mainLayout.setVisibility(View.VISIBLE);
		MyApplication.getInstance().getLocationFetcher().connect();
	}

	/**
	 * Fires confirmButton's click handler only in P_ASSIGNING; in every other mode this does
	 * nothing.
	 */
	public void performAssigningClick() {
		if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
			confirmButton.performClick();
		}
	}

	/**
	 * A non-SOS call with support tickets enabled opens a ticket with ids parsed as ints; a parse
	 * failure falls into the catch and shows a toast. Otherwise, if a channel id exists, the chat
	 * opens by unique id with the user id, channel name and tags. With no channel id the general
	 * chat opens with the support title.
	 */
	public void openSupportChat(boolean isForSos) {
		try {
			if(!isForSos && Data.isSupportTicketEnabled(this)){
				HomeUtil.openSupportTicket(this, Integer.parseInt(Data.autoData.getSupportTicketId()),
						Integer.parseInt(Data.autoData.getSupportCategoryId()));
			} else {
				if (!TextUtils.isEmpty(Data.autoData.getFuguChannelId())) {
					// Removing before the conditional add keeps repeated SOS calls from piling up
					// the tag, and drops an SOS tag left by an earlier call when this call is not
					// for SOS.
					Data.autoData.getFuguTags().remove("SOS");
					if (isForSos) {
						Data.autoData.getFuguTags().add("SOS");
					}
					ChatByUniqueIdAttributes.Builder builder = new ChatByUniqueIdAttributes.Builder();
					builder.p(Data.autoData.getFuguChannelId());
					builder.q(String.valueOf(Data.getUserData().userId));
					builder.k(Data.autoData.getFuguChannelName());
					builder.o(Data.autoData.getFuguTags());
					ChatByUniqueIdAttributes atts = builder.j();
					HippoConfig.R().q0(atts);
				} else {
					HippoConfig.R().o0(HomeActivity.this, Data.getSupportTitle());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(this, getString(com.catride.customer.R.string.something_went_wrong));
		}
	}

	public boolean isInRide() {
		return PassengerScreenMode.P_IN_RIDE == passengerScreenMode;
	}

	/**
	 * Dismisses confirmDialog and forces DROP mode before onPlaceClick, which reads it. It then
	 * runs the same pre-search and searched steps as a normal drop search, and opens the fare
	 * estimate only while the bid flow is active.
	 */
	@Override
	public void onRentalStationClick(SearchResult placedData) {
		Log.i("RentalStationClick", " OnStationClick");
		confirmDialog.dismiss();
		placeSearchMode = PlaceSearchListFragment.PlaceSearchMode.DROP;
		onPlaceClick(placedData);
		onPlaceSearchPre();
		onPlaceSearchPost(placedData, placeSearchMode);
		if (isBidFlowActive) {
			openFareEstimate();
		}

	}

	/**
	 * Unlike cancelRideRequest, this sends the request from the given activity, asks for a dialog,
	 * and clears ride state right after success instead of waiting for fallbackRunnable. The
	 * analytics event fires as soon as the request starts, whatever its outcome, and only when a
	 * region is selected.
	 */
	public void cancelRideRequestFrom(Activity activity) {
		ApiCancelRequest.Companion.cancelRequest(activity, new ApiCancelRequest.Callback() {
			@Override
			public void onFailure() {
				checkRideStatus(true);
			}

			@Override
			public void onSuccess() {
				clearRideState();
			}

			@Override
			public boolean isDialogRequired() {
				return true;
			}
		});
		if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected() != null) {
			GAUtils.event("Rides ", "Home ",
					bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionName() + " Request Cancelled ");
		}
	}

	/**
	 * Branches on the selected region's ride type. Pool with a drop opens the special pickup
	 * screen when pickup regions load and the initial-mode flag is unset; otherwise it clears
	 * markers and shows the initial screen, or calls checkPickupAndStart in bid mode. Pool without
	 * a drop assigns a driver, and bike rental goes straight to the ride request.
	 */
	public void updateRideScreen() {
		specialPickupLayout.setVisibility(View.GONE);
		if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()) {
			// POOL
			if (Data.autoData.getDropLatLng() != null) {
				// The seat count goes back to 0 each time a pool ride with a drop reaches this
				// screen.
				poolSeatCount = 0;
				if (loadPickupRegions() && !isInitialModeFlagSet()) {
					cancelPending = true;
					updateScreenForMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
					addSpecialPickupMarkers(hoverInfos);
					// Centres the map on the pickup at zoom 16. The pool branch jumps there; the
					// non-pool branch below animates.
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16.0F));
					// The spinner is set to the position that selectPickupRegion returns for the
					// default nearby location's address.
					specialPickupSpinner.setSelection(selectPickupRegion(specialPickupSpinner,
							Data.autoData.getNearbyPickupRegions().getDefaultLocation().getAddress()));
				}


				else {
					cancelPending = false;
					clearMarkers();
					specialPickupLayout.setVisibility(View.GONE);
					updateTitle();
					if (!bidMode) {
						showInitialScreen();
					} else {
						checkPickupAndStart();
					}
				}
			} else {
				assignDriver();
			}

		} else if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue()== RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			onRideRequestClicked();

		} else {

			// All NON POOL


			if (Data.autoData.getDropLatLng() == null
					&& getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory().intValue() == 1) {
				assignDriver();
			} else {
				if (!bidMode) {
					if (loadPickupRegions() && !isInitialModeFlagSet()) {
						cancelPending = true;
						updateScreenForMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
						addSpecialPickupMarkers(hoverInfos);
						googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16.0F));
						specialPickupSpinner.setSelection(selectPickupRegion(specialPickupSpinner,
								Data.autoData.getNearbyPickupRegions().getDefaultLocation().getAddress()));
					} else {
						// With a drop set and the region using reverse bids or a mandatory fare,
						// the flow returns to the initial screen. Otherwise it starts through
						// checkPickupAndStart and collapses the bottom panel.
						if (Data.autoData.getDropLatLng() != null && (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getReverseBid() == 1
								|| bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getFareMandatory() == 1)) {
							cancelPending = false;
							clearMarkers();
							specialPickupLayout.setVisibility(View.GONE);
							updateTitle();
							showInitialScreen();
						} else {
							clearMarkers();
							checkPickupAndStart();
							bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes ride layout with nearby drivers
	 */
	public void refreshRideLayout(boolean resetHeightOfLayouts) {
		try {
			updateFavouriteIcon();
			bottomIcon.startAnimation(getBounceAnimation());
			showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel.getRequestRideOptionsFragment().getRegionSelected());

			// Pool and non-pool are mirror branches. Unless resetHeightOfLayouts is set, when no
			// drop is chosen and the measured child index is 1, the top bar and destination rows
			// are animated into their layout for that type. A drop placeholder is then written.
			// Any exception in this method is printed and swallowed.
			if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()) {
				ViewGroup viewGroup = (ViewGroup) destinationLayout.getParent();
				int destinationLayoutIndex = viewGroup.indexOfChild(topBarLayout);

				if (!resetHeightOfLayouts && destinationLayoutIndex == 1 && Data.autoData.getDropLatLng() == null) {
					animateMenuItemDown(viewGroup, destinationLayout, true, true);
					animateTopViewUp(viewGroup, topBarLayout, false, true);
				}

				if (Data.autoData.getDropLatLng() == null) {
					destinationText.setText(getResources().getString(com.catride.customer.R.string.destination_required));
					destinationText.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color_light));
					destinationTextSecondary.setText(getResources().getString(com.catride.customer.R.string.destination_required));
					destinationTextSecondary.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color_light));
				}
				updateOfferBanner(false);
				try {
					if (Prefs.with(this)
							.getInt("sp_pokestop_enabled_by_user", 0) == 1) {
						pokestopIconPrimary.setAlpha(1f);
					} else {
						pokestopIconPrimary.setAlpha(.3f);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ViewGroup viewGroup = (ViewGroup) topBarLayout.getParent();
				int topBarLayoutIndex = viewGroup.indexOfChild(destinationLayout);

				if (!resetHeightOfLayouts && topBarLayoutIndex == 1 && Data.autoData.getDropLatLng() == null) {
					animateTopViewUp(viewGroup, topBarLayout, true, true);
					animateMenuItemDown(viewGroup, destinationLayout, false, true);
				}
				if (Data.autoData.getDropLatLng() == null) {
					destinationText.setText(getResources().getString(com.catride.customer.R.string.enter_destination));
					destinationText.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color_light));
					// In bid mode with the pref customer_remove_pickup_address_hit equal to 1, the
					// secondary line shows the where-to-go prompt instead of the enter-destination
					// text.
					destinationTextSecondary.setText((bidMode && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) ?
							getResources().getString(com.catride.customer.R.string.text_where_to_go) : getResources().getString(com.catride.customer.R.string.enter_destination));
					destinationTextSecondary.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color_light));
				}
				poolInfoBarAnimView.setVisibility(View.VISIBLE);
				updateOfferBanner(false);
				animateBottomPadding(false, false);
			}

			bottomPanel.getRequestRideOptionsFragment().updateRideTypeViews(bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType());

			// Applies the pokestop icon alpha again 500 ms later for both ride types: fully opaque
			// when the user pref is 1, otherwise 0.3.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
							pokestopIconPrimary.setAlpha(1f);
						} else {
							pokestopIconPrimary.setAlpha(.3f);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500L);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The show flag is ignored; every interrupt resets the ride estimate with true.
	 */
	@Override
	public void onAppInterruptState(boolean show) {
		resetRideEstimate(true);
	}

	/**
	 * The stream client is stopped only when it is not persistent. The task and timer are then
	 * cancelled and set to null; purge drops their cancelled tasks from the queue so a later
	 * caller can build fresh ones.
	 */
	public void stopDriverLocationUpdates() {
		try {
			if(!isStreamPersistent()) {
				streamClient.disconnect();
			}
			if (locationTimerTask != null) {
				locationTimerTask.cancel();
				locationTimerTask = null;
			}
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer.purge();
				refreshTimer = null;
			}
			Log.v("timerDriverLocationUpdater", "canceled");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the selected package, sets isCustomRideType from getIsCustom() == 1, and hides the
	 * destination row for bike rentals. If a request was pending, it consumes that flag, shows
	 * drop controls when a drop exists, returns to P_INITIAL and pans to the pickup over 400 ms.
	 * It then stores the service type and refreshes the package, region, fare and driver views.
	 */
	@Override
	public void onRideTypeSelected(ServiceType rideType) {
		Data.autoData.setSelectedPackage(null);
		isCustomRideType = rideType.getIsCustom() == 1;
		updateTopBarHelpVisibility();
		Log.d("onServiceTypeSelected", "" + getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType());
		if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			destinationLayout.setVisibility(View.GONE);
		}
		if (isRideRequestPending) {
			isRideRequestPending = false;
			rideTypeSelectionPending = true;

			if (Data.autoData.getDropLatLng() != null) {
				clearDestinationIcon.setVisibility(View.VISIBLE);
				backImageView.setVisibility(View.VISIBLE);
				updateFavouriteIcon();
			}


			updateScreenForMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);

			if (Data.autoData != null) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLng(
						Data.autoData.getPickupLatLng()), 400, null);
			}
		}
		Data.autoData.setServiceTypeSelected(rideType);
		// When the new service type disables promos, the selected coupon is dropped and the offer
		// banner redrawn.
		if (Data.autoData != null && Data.autoData.getServiceTypeSelected() != null
				&& Data.autoData.getServiceTypeSelected().isPromoDisabled()) {
			selectedPromoCoupon = null;
			updateOfferBanner(false);
		}
		refreshPackageCard();
		// Reset on every ride-type change, so no earlier coupon code carries over to the new type.
		lastCouponCode = "";
		bottomPanel.getRequestRideOptionsFragment().refreshSelectedRegionViews();
		toggleFareDetailViews(rideType.getShowFareEstimate());
		showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel.getRequestRideOptionsFragment().getRegionSelected());
	}

	public void cancelPollingTimers() {
		try {
			if (pathFetchTask != null) {
				pathFetchTask.cancel();
				pathFetchTask = null;
			}
			if (fareTimer != null) {
				fareTimer.cancel();
				fareTimer.purge();
				fareTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opening the menu always turns free roam back on, so onPlaceClick accepts places again.
	 */
	public void onMenuOpened() {
		isFreeRoamDisabled = false;
		updateTopBarHelpVisibility();
		updateTopBarLayout();
		// unlock the drawer on the start edge
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
	}

	/**
	 * Also resets isLoadingFlag. The countdown task and the polling timer are cancelled and set to
	 * null, so a new polling cycle can create its own.
	 */
	public void stopPolling() {
		try {
			isLoadingFlag = false;
			if (countdownTimerTask != null) {
				countdownTimerTask.cancel();
				countdownTimerTask = null;
			}
			if (pollingTimer != null) {
				pollingTimer.cancel();
				pollingTimer.purge();
				pollingTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The UPI answer, once logged, comes back as the server's message. Whether the fare is now
	 * paid is told by the ride status, which moves the ride end screen on.
	 */
	private void processPayment(Activity activity, String message, String paymentId) {
		if (!TextUtils.isEmpty(message)) {
			Utils.showToast(activity, message);
		}
		checkRideStatus(false);
	}

	/**
	 * The driver stream stays open while the request or arrival screen still tracks the driver
	 * through it.
	 */
	private boolean isStreamPersistent() {
		return Prefs.with(this).getInt("driver_tracking_using_stream_enabled", 1) == 1 && isRequestOrArrivedState();
	}

	/** The map may not be ready yet; no marker can be drawn without it. */
	private boolean shouldHideCurrentLocationMarker() {
		return googleMap == null;
	}

	/** The top bar follows the user mode and the ride flags. */
	private void updateUserModeUi() {
		updateTopBarLayout();
	}

	/** The ended ride's stored path goes with it, so the next ride's path starts empty. */
	private void removeEngagement(String engagementId) {
		MyApplication.getInstance().getDatabase().deleteRidePaths();
	}

	/** The drop row shows the last known drop address until the new one is resolved. */
	private void prepareDropAddressView() {
		finalDropLocationClickText.setText(dropAddress);
	}

	private void dismissLocationError() {
		locationErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * The raised offer is sent as a new ride request for the selected region; it becomes the
	 * initial bid, so the raise button is disabled until the offer changes again.
	 */
	private void raiseBidFare() {
		Data.autoData.setInitialBidValue(Data.autoData.getBidValue());
		raiseOfferFareButton.setEnabled(false);
		startRideRequest(bottomPanel.getRequestRideOptionsFragment().getRegionSelected());
	}

	/**
	 * M-Pesa answers the ride-end payment by push, and only the first answer is shown. A success
	 * carries the amount still to pay and redraws the ride end screen; a failure carries null.
	 */
	private void showMpesaPaymentResult(String message, Double toPay) {
		mpesaHandled = true;
		DialogPopup.alertPopup(this, "", message);
		if (toPay != null) {
			Data.autoData.getEndRideData().toPay = toPay;
			updateScreenForMode(passengerScreenMode);
		}
	}

	/**
	 * Refreshes the fare estimate 10 s (10000 ms) after the screen returns.
	 * Starts the ride timer for this activity with a 10000 ms (10 s) delay.
	 */
	public void startDelayedTask() {
		getHandler().postDelayed(fareEstimateRunnable, 10000L);
	}

	@Override
	public void onScratchCardRevealed() {
		// runOnUiThread puts the push dialog on the UI thread whichever thread delivers the reveal
		// callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPushDialog();
			}
		});
	}

	public void removePendingRunnable() {
		if (pendingRunnable2 != null) {
			getHandler().removeCallbacks(pendingRunnable2);
			pendingRunnable2 = null;
		}
	}

	/**
	 * Places the marker at the driver's latLng with anchor 0.5, 0.5, which centres the icon on
	 * that point. zIndex 2 draws it above markers with a lower z-index. Loading the vehicle icon
	 * and adding the marker to googleMap is left to DriverInfo.createMarker.
	 */
	public Marker createDriverMarker(DriverInfo autoData) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("driver position");
		markerOptions.snippet("");
		markerOptions.position(autoData.latLng);
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.zIndex(2.0f);
		Marker newDriverMarker = autoData.createMarker(autoData.getVehicleIconUrl(), this, googleMap, markerOptions);
		return newDriverMarker;
	}

	/**
	 * Only calls clearSessionData.
	 */
	public void refreshHome() {
		clearSessionData();
	}


    /**
     * Handles back navigation as an ordered chain where only the first matching branch runs, so
     * the order sets priority. For example, in P_RIDE_END with both cardLayout and couponLayout
     * visible, only the card is closed; a second press reaches the coupon branch. Any exception is
     * printed and then ends this activity's task (ActivityCompat.finishAffinity) instead of being
     * rethrown.
     */
    public void handleBackNavigation() {
        try {
            // Leaving search always resets the screen, whatever other flags are set.
            if (passengerScreenMode == PassengerScreenMode.P_SEARCH) {
                resetScreenToInitial();
            } else if (isAwaitingDriver && passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                hideRideInfo(false);
            } else if (isAwaitingDriver && (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                    || passengerScreenMode == PassengerScreenMode.P_IN_RIDE)) {
                hideRideInfo(true);
            } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END && cardLayout.getVisibility() == View.VISIBLE) {
                showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
            } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END && couponLayout.getVisibility() == View.VISIBLE) {
                rideEndDoneButton.performClick();
            } else if ((bottomPanel.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)) {
                bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (isRideRequestPending) {
                isRideRequestPending = false;
                if(Data.autoData.getDropLatLng() != null) {
                    clearDestinationIcon.setVisibility(View.VISIBLE);
                    backImageView.setVisibility(View.VISIBLE);
                    updateFavouriteIcon();
                }
                passengerScreenMode = PassengerScreenMode.P_INITIAL;
                updateScreenForMode(passengerScreenMode);
                if (Data.autoData != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), 400, null);
                }
            } else if (cancelPending) {
                cancelPending = false;
                passengerScreenMode = PassengerScreenMode.P_INITIAL;
                updateScreenForMode(passengerScreenMode);
                buttonBook.performClick();
            } else if (isFreeRoamDisabled) {
                layoutMapControls.setVisibility(View.GONE);
                topBar.backButton.setVisibility(View.GONE);
                topBar.menuButton.setVisibility(View.VISIBLE);
                updateTopBarHelpVisibility();
                topBar.title.setText(getResources().getString(R.string.rides));
                getSupportFragmentManager().popBackStack();
            } else {
                MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(null);
                this.handleBackPress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityCompat.finishAffinity(this);
        }
    }



	/**
	 * Shows the pickup address views for a non-empty address, or hides them for an empty one.
	 * @param address the address to update in views
	 */
    public void updatePickupAddress(String address) {
        // Does nothing unless the screen is in P_INITIAL with the bottom sheet hidden. Address
        // text compares against the empty string case-insensitively; a null address is not equal
        // to it, so null takes the first branch.
        if(passengerScreenMode == PassengerScreenMode.P_INITIAL && bottomSheetContainer.getVisibility() == View.GONE){
            if (!"".equalsIgnoreCase(address)) {
                bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // pickup for ride
                addressLayout.setVisibility(View.VISIBLE);
                bottomLayout5.setVisibility(View.GONE);
                changeLocalityText.setText(address);

                inAppCampaignRequest.setVisibility(View.GONE);

                carNumberTextView.setText("-");
                centerPinView.setVisibility(View.GONE);
                etaText2.setVisibility(View.GONE);

                buttonBook.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                topBar.actionButton.setVisibility(View.GONE);

                // The partner dialog shows while bidCount is below the stored limit (default 5)
                // and the open flag equals 1 (default 0, so it is off unless stored). Example:
                // bidCount 4 and limit 5 shows it; the callback raises bidCount to 5, so later
                // calls skip it.
                if (bidCount < Prefs.with(this).getInt("customer_partner_dialog_view_count", 5)
                        && Prefs.with(this).getInt("customer_open_partner_dialog", 0) == 1) {
                    if (partnerDialog == null) {
                        partnerDialog = new PartnerWithJugnooDialog();
                        partnerDialogCallback = () -> bidCount++;
                    }
                    partnerDialog.show(HomeActivity.this,
                            Prefs.with(this).getString("customer_partner_dialog_title", getString(R.string.customer_partner_dialog_title)),
                            Prefs.with(this).getString("customer_partner_dialog_message", getString(R.string.customer_partner_dialog_message)), partnerDialogCallback);
                }
            } else {
                // Empty address: the centre pin is shown only when no request is pending and no
                // ride data is loaded, while bottomLayout5 is shown in exactly the opposite case,
                // so at most one of them is made visible here.
                if(!isRideRequestPending && !isRideDataLoaded()) {
                    centerPinView.setVisibility(View.VISIBLE);
                }
                updateRecenterButton();
                addressLayout.setVisibility(View.GONE);
                if(passengerScreenMode == PassengerScreenMode.P_INITIAL && (isRideRequestPending || isRideDataLoaded())) {
                    bottomLayout5.setVisibility(View.VISIBLE);
                }
                // Any partner dialog already open is dismissed once the address is cleared.
                if(partnerDialog != null){
                    partnerDialog.dismiss();
                }
            }
            // Runs for both the empty and the non-empty address, so the FAB and pokestop views
            // always follow the latest state.
            updateFabVisibility();
            updatePokestopVisibility(passengerScreenMode);
        }
    }




	/**
	 * Posts its work to the UI thread, so it may be called from any thread.
	 */
	public void refreshBidsPanel() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// An empty session id is treated as having no session yet: the search
					// animation shows and the bids button and fare text are hidden.
					if ("".equalsIgnoreCase(Data.autoData.getSessionId())) {
						toggleAssigningSearch(View.GONE);
						fareText2.setVisibility(View.GONE);
						topBar.bidsButton.setVisibility(View.GONE);
						findDriverAnimationView.setVisibility(View.VISIBLE);
						if(findDriverAnimationView instanceof ImageView){
							loadingAnimation.start();
						}
					} else {
						refreshPlaceViews();
						// The bids button and the fare text are mutually exclusive: the button
						// shows only when the adapter holds at least one bid.
						if(bidsPlacedAdapter.getItemCount() == 0){
							topBar.bidsButton.setVisibility(View.GONE);
							fareText2.setVisibility(View.VISIBLE);
						} else {
							topBar.bidsButton.setVisibility(View.VISIBLE);
							fareText2.setVisibility(View.GONE);
						}
						if(findDriverAnimationView instanceof ImageView){
							loadingAnimation.stop();
						}
						findDriverAnimationView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


    /**
     * With action true, the multi-destination JSON is stored in multiDestinationsJson before any
     * dialog opens, so it is ready whichever path starts the request. With false, the drop address
     * is cleared, the assigning mode is shown and home is refreshed.
     */
    public void confirmRideRequest(boolean action) {
        if (action) {
            multiDestinationsJson = getMultiDestinationsJson();
            Region region = bottomPanel.getRequestRideOptionsFragment().getRegionSelected();
            // Only non-pool rides pass through the priority tip dialog; pool rides start at once
            // with the same region.
            if (!isPoolRideSelected()) {
                double priorityTipValue = region.getPriorityTip();
                int personalisedTip = region.getPersonalisedTip();

                    new PriorityTipDialog(this, priorityTipValue, personalisedTip, new PriorityTipDialog.Callback() {
                        @Override
                        public void onCancel() {
                            Log.d("Request of Ride", "Aborted");
                            cancelPending = false;
                            passengerScreenMode = PassengerScreenMode.P_INITIAL;
                            updateScreenForMode(passengerScreenMode);
                        }

                        @Override
                        public void onConfirmed(boolean hasTipChanged) {
                            // The tip change flag is not read here; the request starts with the
                            // region captured when the dialog opened.
                            startRideRequest(region);
                        }
                    }).show();

            } else {
                startRideRequest(region);
            }
        } else {
            Data.autoData.setDropAddress("");
            showAssigningMode();
            refreshHome();
		}
	}

    /**
     * Rebuilds the ride type list for the selected region and marks which entry is selected. The
     * adapter gets the list only when newRegionSelected is true, but setSelected changes the
     * ServiceType objects in either case.
     */
    public void populateRideTypes(boolean newRegionSelected) {
        if(Data.autoData != null) {
            ArrayList<ServiceType> serviceTypes = new ArrayList<>();
            boolean rideTypeSelected = true;
            for (ServiceType serviceType : Data.autoData.getServiceTypes()) {
                // service types not available in the selected region are skipped
                if ((serviceType.getRegionIds() == null ||
                        serviceType.getRegionIds().contains(bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId()) ||
                        serviceType.getRegionIds().contains(-1)))
                {
                    // A type matches the current selection when both supported ride type lists
                    // have the same size and every selected id appears in the candidate. Example:
                    // [1, 2] matches [2, 1], but [1, 2] does not match [1, 3].
                    if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes() != null && serviceType.getSupportedRideTypes() != null
                            && Data.autoData.getServiceTypeSelected().getSupportedRideTypes().size() == serviceType.getSupportedRideTypes().size()) {
                        boolean checked = true;
                        for (int gId : Data.autoData.getServiceTypeSelected().getSupportedRideTypes()) {
                            boolean found = false;
                            for (int gId1 : serviceType.getSupportedRideTypes()) {
                                if (gId == gId1) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                checked = false;
                                break;
                            }
                        }
                        // While the pending flag is set, a matching type is not marked. The flag
                        // is cleared by the first candidate with equal list size, whether or not
                        // it matched.
                        if (checked && !isRideTypeSelectionPending) {
                            serviceType.setSelected(true);
                            rideTypeSelected = false;
                        }
                        if (isRideTypeSelectionPending) {
                            isRideTypeSelectionPending = false;
                        }
                    }
                    serviceTypes.add(serviceType);
                }

            }
            // If no type was marked, the first kept type becomes the selected one; an empty list
            // leaves nothing selected.
            if(rideTypeSelected && serviceTypes.size() > 0){
                serviceTypes.get(0).setSelected(true);
            }
            if(newRegionSelected) {
                if (rideTypesAdapter == null) {
                    rideTypesAdapter = new RideTypesAdapter(serviceTypes, rideTypesRecyclerView, Fonts.regular(this), this);
                    rideTypesRecyclerView.setAdapter(rideTypesAdapter);
                } else {
                    rideTypesAdapter.setList(serviceTypes);
                }
            }
            // The type picker appears only when there is a real choice, meaning more than one
            // type.
            rideTypesRecyclerView.setVisibility(serviceTypes.size() > 1 ? View.VISIBLE : View.GONE);
            updateMenuIcon();
            // The top bar layout is redone 50 ms later on the calling thread's looper, after the
            // list and menu icon updates have been applied.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTopBarLayout();
                }
            }, 50);
        }
    }

    /**
     * A coupon id above 0 counts as a real coupon. If getSelectedCoupon returns null, the
     * exception is caught, so both the icon and the offer banner stay unchanged.
     */
    public void updateCouponVisibility() {
    	try{
    		selectedPromoCoupon = bottomPanel.getRequestRideOptionsFragment().getSelectedCoupon();
			if(selectedPromoCoupon.getId() > 0){
	    		offerConfirmIcon.setVisibility(View.VISIBLE);
			}
			else{
				offerConfirmIcon.setVisibility(View.GONE);
			}
			updateOfferBanner(false);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Clears only the text fields that the failed search was filling, chosen by screen mode and,
	 * in the initial or search modes, by whether the search was for pickup or drop.
	 */
	@Override
	public void onPlaceSearchError() {
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode) {
			if(isFreeRoamDisabled){
				return;
			}

			// A drop search clears the destination fields and dropAddress; any other search mode
			// clears the three pickup fields.
			if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
				destinationText.setText("");
				destinationTextSecondary.setText("");
				dropAddress = "";
			} else {
				pickupTextView.setText("");
				pickupTextViewSecondary.setText("");
				secondaryAddressText.setText("");
			}
		} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
			dropAssigningText.setText("");
			dropAddress = "";
		} else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
				|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
				|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
			dropAssigningText.setText("");
			dropAddress = "";
		}
		Log.i("onPlaceSearchError","=");
	}


	/**
	 * Asks the server to start ride-end payment for the engagement in the given mode. The failure
	 * hooks all return false and onFinish is empty, so only onSuccess is handled here.
	 */
	public void initiateRideEndPayment(final String engagementId, final int preferredPaymentMode) {
		HashMap<String, String> params = new HashMap<>();
		params.put("engagement_id", engagementId);
		params.put("preferred_payment_mode", String.valueOf(preferredPaymentMode));

		ApiCommon<PaymentResponse> apiCommon = new ApiCommon<>(HomeActivity.this);
		apiCommon.showLoader(true);
		apiCommon.execute(params, ApiName.INITIATE_RIDE_END_PAYMENT,
				new APICommonCallback<PaymentResponse>() {
					@Override
					public boolean onException(Exception exception) {
						return false;
					}

					@Override
					public boolean onFailure(Exception exception) {
						return false;
					}

					@Override
					public void onFinish() {

					}

					@Override
					public boolean onNotConnected() {
						return false;
					}


					@Override
					public void onSuccess(PaymentResponse paymentResponse, String message, int flag) {
						try {
							// A non-empty URL opens the payment web view with request code 9999.
							// awaitingPaymentResult is set first so that it is already true when
							// the result comes back.
							String url = paymentResponse.getData().getUrl();
							if (url != null && !TextUtils.isEmpty(url)) {
								Intent intent = WalletRechargeWebViewActivity.createIntent(HomeActivity.this, url,
										null, null, preferredPaymentMode);
								awaitingPaymentResult = true;
								startActivityForResult(intent, 9999);
							} else {
								// Without a URL, the server message is shown, and dismissing it
								// fetches the ride summary for the current engagement.
								DialogPopup.alertPopupWithListener(HomeActivity.this, "", message, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										getRideSummary(HomeActivity.this, Data.autoData.getEngagementId(), null);
									}
								});
							}
                        } catch (Exception e) {
                            // A response with no data object lands here and shows the
                            // connection-lost alert.
                            e.printStackTrace();
                            DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.connection_lost_please_try_again));
                        }
					}

					@Override
					public boolean onError(PaymentResponse paymentResponse, String message, int flag) {
						return false;
					}
				});
	}


    /**
     * Switches between two groups of three views that are always shown in opposite states: payment
     * label, estimate and phone for the table, or refresh, rating and invoice for the rest.
     */
    public void toggleFareDetailViews(boolean table) {
        if (table) {
            textPaymentLabel.setVisibility(View.VISIBLE);
            requestRideEstimate.setVisibility(View.VISIBLE);
            driverPhoneText.setVisibility(View.VISIBLE);
            refreshEstimate.setVisibility(View.GONE);
            textDriverRating.setVisibility(View.GONE);
            textInvoice.setVisibility(View.GONE);
        } else {
            textPaymentLabel.setVisibility(View.GONE);
            requestRideEstimate.setVisibility(View.GONE);
            driverPhoneText.setVisibility(View.GONE);
            refreshEstimate.setVisibility(View.VISIBLE);
            textDriverRating.setVisibility(View.VISIBLE);
            textInvoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pool, reverse-bid or bidding regions show the bid layout in place of the fare estimate.
     * Otherwise the estimate appears only when showFareEstimate is "1". The divider is visible
     * whenever either one of them is visible.
     */
    public void updateFareEstimateVisibility() {
    	try {
			if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal()
					|| bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getReverseBid() == 1
					|| bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getBiddingEnabled() == 1) {
				bidLayout.setVisibility(View.VISIBLE);
				fareEstimateTextView.setVisibility(View.GONE);
				findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);

			} else {
				bidLayout.setVisibility(View.GONE);
				if(Data.autoData.getShowFareEstimate().equalsIgnoreCase("1")) {
					fareEstimateTextView.setVisibility(View.VISIBLE);
					findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);
				}
				else{
					fareEstimateTextView.setVisibility(View.GONE);
					findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The mode changes only when the assigned driver is known; otherwise the ride status is
     * checked again instead of showing an arrival with no driver.
     */
    @Override
    public void onDriverArrived(String arrivedMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Data.autoData.getAssignedDriverInfo() != null) {
                        passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
                        updateScreenForMode(passengerScreenMode);
                    }
                    else {
                        checkRideStatus(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public CallbackPaymentOptionSelector getPaymentOptionSelector() {
		return paymentOptionSelector;
	}

	/**
	 * The old marker is removed first, and a null marker's exception is swallowed. The label comes
	 * from the selected region's marker text, and a z-index of 2 draws it above markers with a
	 * lower z-index.
	 */
	public void showStartMarker() {
		try {
			pickupMarker.remove();
		} catch (Exception e) {
			// the marker may not have been added yet
		}
		final MarkerOptions options = new MarkerOptions();
		options.title("Start");
        options.position(Data.autoData.getPickupLatLng());
		options.zIndex(2f);
		options.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getPickupDropEtaMarker(HomeActivity.this,
						bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getMarkerText(),
						getResources().getDimensionPixelSize(R.dimen.text_size_24))));
        // Without a map, no new marker is added.
        if(googleMap != null){
            pickupMarker = googleMap.addMarker(options);
        }
	}

    /**
     * Icon and name both come from the wallet core for the pickup payment option, so they always
     * describe the same option.
     */
    public void updatePaymentModeDisplay() {
        try {
            paymentIcon.setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIcon(Data.autoData.getPickupPaymentOption()));

            paymentLabel.setText(MyApplication.getInstance().getWalletCore().getPaymentOptionName(Data.autoData.getPickupPaymentOption(), HomeActivity.this));

        } catch (Exception e) {
            e.printStackTrace();
        }

	}

    /**
     * The engagement id is recorded before cancelBid runs with the same bid.
     */
    @Override
    public void onBidPlaced(BidInfo bidInfo, boolean countBid) {
        interruptCodes.add(bidInfo.getEngagementId());
        cancelBid(bidInfo, countBid);
    }

    /**
     * Acts only for a passenger in P_REQUEST_FINAL or P_DRIVER_ARRIVED. Status 0 moves to
     * P_IN_RIDE; any other status resets to P_INITIAL and shows the server message.
     */
    public void onRideStartResult(int status, String message, PlaceOrderResponse.ReferralPopupContent popupContent) {
        try {
            if (userMode == UserMode.PASSENGER
                    && (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)) {
                Log.i("in ","herestartRideForCustomer");
                // The cancellation screen is closed for both outcomes, before either result is
                // applied.
                closeCancellationScreen();
                if (0 == status) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.v("in in herestartRideForCustomer  run class","=");
                                // Without driver info the ride status is checked again instead of
                                // entering P_IN_RIDE; the referral popup content is stored before
                                // the ride start views are refreshed.
                                if (Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null) {
                                    Data.autoData.setReferralPopupContent(popupContent);

                                    resetRideViews();
                                    passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
                                    updateScreenForMode(passengerScreenMode);
                                } else {
                                    checkRideStatus(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.v("in in herestartRideForCustomer  run class","=");
                                // The mode is checked again inside the posted runnable, because it
                                // may change between posting and running; if it did, the failure
                                // is ignored.
                                if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                                        || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
                                    isAssigning = false;
                                    passengerScreenMode = PassengerScreenMode.P_INITIAL;
                                    updateScreenForMode(passengerScreenMode);
                                    // The alert is skipped while the activity is finishing, but
                                    // the other dialog is still dismissed.
                                    if(!isFinishing()){
                                        DialogPopup.alertPopup(HomeActivity.this, "", message);
                                    }
                                    dismissAlertDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks a candidate point, lastKnownLocation if present and otherwise
     * Data.latitude/Data.longitude. That candidate is returned only when MapUtils.distance of it
     * and (0,0) is above 10. Otherwise the LocationFetcher.getSavedLatitude/getSavedLongitude pair
     * for this context is returned with no further check.
     */
    public LatLng getCurrentLatLng() {
        LatLng latLng;
        if (HomeActivity.lastKnownLocation != null) {
            latLng = new LatLng(HomeActivity.lastKnownLocation.getLatitude(), HomeActivity.lastKnownLocation.getLongitude());
        } else {
            latLng = new LatLng(Data.latitude, Data.longitude);
        }

        if (MapUtils.distance(latLng, new LatLng(0, 0)) > 10) {
            return latLng;
        }

        return new LatLng(LocationFetcher.getSavedLatitude(this), LocationFetcher.getSavedLongitude(this));
    }

    /**
     * Only two modes change anything here; every other mode leaves the marker and text as they
     * are. In P_REQUEST_FINAL the update happens only when the assigned driver's ETA is non-empty.
     * The icon is built by getPickupDropEtaMarker at text_size_24 when a drop is set, otherwise by
     * getPickupEtaMarker at marker_eta_text_size.
     */
    public void updateRideStatusView(PassengerScreenMode mode) {
        if (PassengerScreenMode.P_REQUEST_FINAL == mode) {
            if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getEta())) {
                // An icon failure, including a null pickupMarker, is caught here, so the
                // driver-enroute text below is still set.
                try {
                    if (Data.autoData.getDropLatLng() != null) {
                        pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getPickupDropEtaMarker(HomeActivity.this, Data.autoData.getAssignedDriverInfo().getEta(),
                                getResources().getDimensionPixelSize(R.dimen.text_size_24))));
                    } else {
                        pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getPickupEtaMarker(HomeActivity.this, Data.autoData.getAssignedDriverInfo().getEta(),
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
     * credited to Data.userData's Jugnoo balance and the UI refreshed only when Data.userData
     * exists.
     */
    @Override
    public void showJugnooCashAdded(final double amount, final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (Data.userData != null) {
                        Data.userData.setJugnooBalance(Data.userData.getJugnooBalance() + amount);
                        refreshHomeUi();

                    }
                    // The dialog is shown even when Data.userData is null, so the message still reaches
                    // the user without a balance update. The first button opens PaymentActivity
                    // with a slide transition. The second passes Config.getSupportNumber's value to Utils.callNumber.
                    DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this,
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
                                    Utils.callNumber(HomeActivity.this, Config.getSupportNumber(HomeActivity.this));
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
     * Precedence is Data.getCurrentLatLng(), then the camera target, then
     * Data.latitude/Data.longitude. Unlike getCurrentLatLng, no candidate is checked against (0,0).
     */
    public LatLng getMapCenterLatLng() {
        if (Data.getCurrentLatLng() != null) {
            return Data.getCurrentLatLng();
        }
        if (this.googleMap != null) {
            return this.googleMap.getCameraPosition().target;
        } else {
            return new LatLng(Data.latitude, Data.longitude);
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
     * the text of the SearchResult from HomeUtil.getNearbySavedAddress, falling back to the raw
     * address string. A
     * label is never cleared, so missing data leaves its earlier text.
     */
    public void updateAddressLabels() {
        if (isRideDataLoaded()) {
            if (Data.autoData.getPickupLatLng() != null && !TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()))) {
                SearchResult searchResult = HomeUtil.getNearbySavedAddress(HomeActivity.this, Data.autoData.getPickupLatLng(), true);
                if (searchResult == null) {
                    carNumberTextView.setText(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
                } else {
                    carNumberTextView.setText(searchResult.getName(HomeActivity.this));
                }
            }

            if (Data.autoData.getDropLatLng() != null && !TextUtils.isEmpty(Data.autoData.getDropAddress())) {
                SearchResult searchResult = HomeUtil.getNearbySavedAddress(HomeActivity.this, Data.autoData.getDropLatLng(), true);
                if (searchResult == null) {
                    destinationTextSecondary.setText(Data.autoData.getDropAddress());
                } else {
                    destinationTextSecondary.setText(searchResult.getName(HomeActivity.this));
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
     * CustomMapMarkerCreator.getDropMarkerWithName icon, otherwise getDropMarkerBitmap. The caller
     * must add the options to the map itself.
     */
    public MarkerOptions createEndMarkerOptions(LatLng endLatLng, boolean addName) {
        MarkerOptions markerOptionsEnd = new MarkerOptions();
        markerOptionsEnd.title("End Location");
        markerOptionsEnd.snippet("");
        markerOptionsEnd.position(endLatLng);
        markerOptionsEnd.zIndex(2);
        markerOptionsEnd.icon(addName ? BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getDropMarkerWithName(HomeActivity.this, false)) : BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getDropMarkerBitmap(HomeActivity.this)));
        return markerOptionsEnd;
    }


    /**
     * Always writes the key. It is empty when Data.autoData is null or its address is "Unnamed" in
     * any letter case, so requests always carry the field.
     */
    public void putDropAddress(HashMap<String, String> params) {
        // updating dropAddress
        if (Data.autoData != null && !(Data.autoData.getDropAddress().equalsIgnoreCase("Unnamed"))) {
            params.put("drop_location_address", Data.autoData.getDropAddress());
        } else {
            params.put("drop_location_address", "");
        }
    }

    /**
     * isFreeRoamDisabled must be set before updateTopBarLayout runs, so the bar is computed as
     * opaque. The drawer is then locked closed on the start edge, so it cannot be swiped open.
     */
    public void onMenuRequested() {
        isFreeRoamDisabled = true;
        updateTopBarLayout();
        topBar.imageViewMenu.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
    }

    /**
     * Builds pendingDropAddress followed by the pickup name, leaving the name out when it is
     * "Current Location". Unlike putDropAddress, the key is omitted when the result is empty or
     * "Unnamed". Example: an empty prefix with the name "Current Location" gives "", so no pickup
     * key is added.
     */
    public void putPickupAddress(HashMap<String, String> params) {
        if (Data.autoData != null) {
            String pickupAddress = pendingDropAddress + (Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()).equalsIgnoreCase("Current Location") ?
                    "" : Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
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
        int selectedServiceId = bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType();
        if(selectedServiceId != RideTypeValue.POOL.getOrdinal()){
            fareEstimateButton.setVisibility(Prefs.with(this).getInt("show_fare_estimate_hover_button", 0) == 1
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
                getRateAppDialog().show(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early without touching the layout when Data.autoData is null. The bar turns
     * transparent only when every condition holds. Example: P_INITIAL with ride types and drop
     * label hidden, an empty Data.autoData.getBidInfos() list, bidMode true and no pending, cancel
     * or menu flags gives transparent. Any one pending request makes it opaque.
     */
    public void updateTopBarLayout(){
        if(Data.autoData == null){
            return;
        }
        RelativeLayout.LayoutParams pickupLayoutParams = (RelativeLayout.LayoutParams) pickupLayout2.getLayoutParams();
        boolean isTransparent = ((passengerScreenMode == PassengerScreenMode.P_INITIAL && rideTypesRecyclerView.getVisibility() == View.GONE && dropLabelText.getVisibility() == View.GONE) ||
                (passengerScreenMode == PassengerScreenMode.P_ASSIGNING && assigningLayout2.getVisibility() == View.GONE))
                && (Data.autoData.getBidInfos() == null || Data.autoData.getBidInfos().size() == 0)
                && bidMode
                && !isRideRequestPending
                && !isFreeRoamDisabled && !cancelPending;
        if(isTransparent){
            topBar.topRl.setBackground(ContextCompat.getDrawable(this, R.color.transparent));
            topBar.shadowView.setBackground(ContextCompat.getDrawable(this, R.color.transparent));
            topBar.dividerView.setVisibility(View.GONE);
            pickupLayoutParams.topMargin = 0;
        }else{
            topBar.topRl.setBackground(ContextCompat.getDrawable(this, R.color.white));
            topBar.shadowView.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_down));
            topBar.dividerView.setVisibility(View.VISIBLE);
            // The opaque bar pushes the pickup layout down by 96 scaled by ASSL.scaleY(). At a factor
            // of 1.0 that is 96 pixels.
            pickupLayoutParams.topMargin = (int) (96.0f * ASSL.yScale());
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
        cancelButton.setVisibility(View.VISIBLE);

        if(isRideActive() && (gpsLockStatus == GpsLockStatus.LOCK.getOrdinal() || gpsLockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal() || gpsLockStatus == GpsLockStatus.UNLOCK_FAILED.getOrdinal())){
            actionButton2.setVisibility(View.VISIBLE);
            cancelButton4.setVisibility(View.GONE);
        }else{
            cancelButton4.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBidInfoReceived(BidInfo bidInfo) {
        // The bid value from g() is turned into text before selection, so selectBid always
        // receives a string.
        selectBid(String.valueOf(bidInfo.getEngagementId()));
    }

    /**
     * Runs in two stages on a new thread. Directions are fetched only when
     * MyApplication.getInstance().isOnline() holds, a drop is set, from is non-null and a ride is
     * in progress; a non-empty path is posted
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
                        if (MyApplication.getInstance().isOnline() &&
                                Data.autoData.getDropLatLng() != null &&
                                from != null
                                && isInRide()) {
                            JungleApisImpl.DirectionsResult result;
                            // When Data.autoData.getMultiDestList() holds extra stops, the request is routed through
                            // getMultiDestLatLngs; otherwise a single-drop request is made with
                            // metric units.
                            if(!Data.autoData.getMultiDestList().isEmpty()) {
                                result = JungleApisImpl.INSTANCE.getDirectionsPathWithWaypoints(from, Data.autoData.getDropLatLng(), getMultiStopLatLngs(), "c_dr2d", false, false);
                            } else {
                                result = JungleApisImpl.INSTANCE.getDirectionsPath(from, Data.autoData.getDropLatLng(), "metric", "c_dr2d", false, false);
                            }

                            if (result != null) {
                                path = result.getLatLngs();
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
                                                    routeOptions.width(5f * ASSL.getScale()).color(ContextCompat.getColor(HomeActivity.this, R.color.google_path_polyline_color)).geodesic(true).zIndex(minZoom);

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
                                        int fillColor = Data.autoData.getDropLatLng() != null ? getResources().getColor(R.color.google_path_polyline_color) :
                                                Color.TRANSPARENT;
                                        MarkerAnimation.clearAnimations();

                                        // The covered path is drawn only when this preference is
                                        // 1; the default 0 leaves it off.
                                        boolean showRideCoveredPath = Prefs.with(HomeActivity.this)
                                                .getInt("show_ride_covered_path", 0) == 1;
                                        MarkerAnimation.animateMarkerOnList(driverMarker2, driverTraveledPoints, new LatLngInterpolator.LinearFixed(), showRideCoveredPath,
                                                googleMap, Color.RED, fillColor, 5f * ASSL.getScale(), getMarkerAnimCallback(), false, getDriverMarkerAnimDuration());
                                    } else {
                                        MarkerAnimation.clearAnimations();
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
                                            fitCameraToRoute(Data.autoData.getAssignedDriverInfo().latLng, coveredPathToFit, 0);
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
     * Data.autoData throws at the title step, and bottomPanel.update() never runs.
     */
    public void refreshHomeUi() {
        try {
            menuBar.updateMenuItems();
            refreshLocationStream();
            updatePaymentOptionView();
            bookingTitleText.setText(Data.autoData.getBookingTitle());
            bottomPanel.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FABViewTest getFabView() {
        return fabView;
    }

	/**
	 * Hiding also empties searchEditText and closes the keyboard, so old text is gone when the
	 * card is shown again. Any other visibility only changes the card.
	 */
	public void setAdditionalCommentsVisibility(int visibility) {
		if (visibility == View.GONE) {
			searchEditText.setText("");
			Utils.hideSoftKeyboard(HomeActivity.this);
		}
		findViewById(R.id.cvAdditionalComments).setVisibility(visibility);
	}


	/**
	 * Selects the region at the passed position and updates the ride request UI accordingly.
	 *
	 * @param position:               Position of the region to be selected.
	 * @param isMainTabSelected:      If true, the default coupon is only refreshed when the service id changed
	 * @param isPendingAssignedState: Passed on when refreshing the ride layout; also keeps the panel state unchanged
	 * @return True if the vehicle type, service id or region id changed, false otherwise.
	 */
	public boolean selectRegion(final int position, boolean isMainTabSelected,
								boolean isPendingAssignedState) {


		// These four values are read before setSelectedRegion replaces the selection. They are
		// later compared with the new region to decide on mapChanged, the coupon refresh and the
		// clearing of lastCouponCode.
		final int previousSelectedRegion = bottomPanel.getRideOptions()
				.getRegionSelected().getServiceId();

		int previousSelectedVehicle = bottomPanel.getRideOptions()
				.getRegionSelected().getVehicleType();

		int previousSelectedVehicle2 = bottomPanel.getRideOptions()
				.getRegionSelected().getRegionId();

		int oldSelectedProductId = bottomPanel.getRideOptions()
				.getRegionSelected().getRideType();


		// From here on, getRegionSelected returns the region at position.
		bottomPanel.getRideOptions().setSelectedRegionPosition(position);

		final Region region = bottomPanel.getRideOptions().getRegionSelected();
		final int currentSelectedRegion = region.getServiceId();

		bottomPanel.getRideOptions().refreshSelectedRegionViews();
		if (bidMode) {
			bidLayout.setVisibility(View.GONE);
			paymentLayout.setVisibility(View.VISIBLE);
			cashOptionText.setVisibility(View.GONE);

			// A value of 1 means the customer enters the fare, so the amount field is filled for
			// this region and the bottom panel is hidden.
			if (region.getCustomerFareEnabled() == 1) {
				updateAmountField(region);
				bottomPanelLayout.setVisibility(View.GONE);

				// Payment selection is hidden unless an enabled online mode is usable in this region
				boolean isOnlyCashAvailable = true;
				if (MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().size() > 0) {
					for (PaymentModeConfigData paymentModeConfigData : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
						// Example: CASH is enabled, plus one online mode that is enabled but
						// listed in the region's restricted modes. No entry passes all four
						// checks, so isOnlyCashAvailable stays true and the payment layout is
						// hidden. Option 0 never counts either.
						if (paymentModeConfigData.getPaymentOption() != PaymentOption.CASH.getOrdinal()
								&& paymentModeConfigData.getEnabled() == 1
								&& !region.getRestrictedPaymentModes().contains(paymentModeConfigData.getPaymentOption())
								&& paymentModeConfigData.getPaymentOption() != 0) {
							isOnlyCashAvailable = false;
						}
					}
				}
				if (isOnlyCashAvailable) {
					paymentLayout.setVisibility(View.GONE);
				}

			} else {
				amountLayout.setVisibility(View.GONE);
				bottomPanelLayout.setVisibility(View.VISIBLE);

				paymentLayout.setVisibility(View.VISIBLE);

				// The default payment option is applied only when the region has a payment options
				// list.
				if (region.getPaymentOptions() != null) {
					region.applyDefaultPaymentOption();
				}

			}
			updatePickupVisibility();
		} else {
			amountLayout.setVisibility(View.GONE);
			paymentLayout.setVisibility(View.VISIBLE);
			// The bid button is shown only when ride data does not mark bidding as hidden.
			// Otherwise it keeps its current visibility.
			if (!Data.autoData.isBidHidden()) {
				bidLayout.setVisibility(View.VISIBLE);
			}
			bottomPanelLayout.setVisibility(View.VISIBLE);
		}



		// Bike rentals need no destination, so the destination row, the bottom sheet and both drop
		// marks are hidden.
		if (region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			destinationLayout.setVisibility(View.GONE);
			bottomSheetLayout2.setVisibility(View.GONE);

			View iv2 = findViewById(R.id.iv2NewUIDropDashedLine);
			if (iv2 != null) {
				iv2.setVisibility(View.GONE);
			}

			View iv3 = findViewById(R.id.iv3NewUIDropMark);
			if (iv3 != null) {
				iv3.setVisibility(View.GONE);
			}
		} else {
			if (Data.autoData.getLayoutConfig().isCompact()) {
				ridePanelLayout.setVisibility(View.GONE);
			}
			if (bidMode) {
				bottomSheetLayout2.setVisibility(View.VISIBLE);
			} else {
				destinationLayout.setVisibility(View.VISIBLE);
			}


			View iv2 = findViewById(R.id.iv2NewUIDropDashedLine);
			if (iv2 != null) {
				// The drop mark layout uses mode 0 only when no drop address and location are set,
				// the customer_remove_pickup_address_hit preference is 1 and no drop has been
				// selected. Every other case uses mode 1.
				if (Data.autoData.getDropAddress() != null
						&& Data.autoData.getDropLatLng() != null) {

					updateDropMarkLayout(1);
				} else if (Prefs.with(HomeActivity.this).getInt("customer_remove_pickup_address_hit", 0) == 1
						&& !dropSelected) {
					updateDropMarkLayout(0);
				} else {
					updateDropMarkLayout(1);
				}

			}

			View iv3 = findViewById(R.id.iv3NewUIDropMark);
			if (iv3 != null) {
				iv3.setVisibility(View.VISIBLE);
			}

		}

		// The start marker is drawn only on the initial screen, while a request is pending or
		// bidding is on, and once a pickup location is known.
		if (passengerScreenMode == PassengerScreenMode.P_INITIAL
				&& (isRideRequestPending || bidMode) && (Data.autoData.getPickupLatLng()) != null) {
			showStartMarker();
		}

		boolean mapChanged;


		int newSelectedVehicle = region.getRegionId();
		int newOldSelectedVehicle = previousSelectedVehicle2;
		final ArrayList<Region> regions = Data.autoData.getRegions();
		// A change of region id makes any remembered coupon code invalid.
		if (newOldSelectedVehicle !=  newSelectedVehicle)
			lastCouponCode = "";

		if (isRideRequestPending || bidMode) {
			if (this.vehiclesTabAdapter != null) {
				this.vehiclesTabAdapter.setList(regions);
			}
		}

		// With a single region only the marker icon is refreshed, and mapChanged stays false even
		// if the ids differ. So this method returns false whenever there is one region.
		if (regions.size() == 1) {
			vehicleImage.setImageDrawable(region.getVehicleIconSet().getRequestSelector(HomeActivity.this));
			mapChanged = false;
		} else if (region.getVehicleType() != previousSelectedVehicle
				|| !region.getServiceId().equals(previousSelectedRegion) || !region.getRegionId().equals(previousSelectedVehicle2)) {
			// When the previous region was a pool ride and a destination field still shows the
			// placeholder text, both fields are set to empty with the normal text colour before
			// the new layout is built.
			if (oldSelectedProductId == RideTypeValue.POOL.getOrdinal() &&
					(destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)) ||
							destinationTextSecondary.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)))) {
				destinationText.setText("");
				destinationText.setTextColor(getResources().getColor(R.color.text_color));
				destinationTextSecondary.setText("");
				destinationTextSecondary.setTextColor(getResources().getColor(R.color.text_color));
			}
			refreshRideLayout(isPendingAssignedState);
			mapChanged = true;


		} else {
			// Choosing the region that is already selected toggles the sliding panel between
			// collapsed and expanded. This happens only with no pending request, no
			// pending-assigned state and no bidding.
			if (!isRideRequestPending) {
				if (!isPendingAssignedState && !bidMode) {
					if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
						getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
					} else {
						getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					}
				}
			}
			mapChanged = false;
		}
		populateRideTypes(true);
		updateCurrentLocationMarker();
		updateFareEstimateButton();



		// The camera moves to the pickup location when one is known, and to the current location
		// otherwise.
		if (mapChanged) {
			moveCameraToLocation(Data.autoData.getPickupLatLng()  != null? Data.autoData.getPickupLatLng(): getCurrentLatLng());
		}



		PromoCoupon coupon = bottomPanel.getRideOptions().getSelectedCoupon();

		// The coupon is refreshed only when no coupon was just applied, and either the main tab is
		// not selected or the service id changed. Example: main tab selected with the same service
		// id skips the block.
		if (!couponApplied && (!isMainTabSelected || currentSelectedRegion != previousSelectedRegion)) {
			if (coupon != null && coupon.getId() > 0 && coupon.isApplicable(getSelectedRideTypeId(), getRegionValue()) && isCouponUsable(coupon)) {
				// the selected coupon still applies
			} else {
				// A default coupon is chosen for the new ride type and region. The fare is
				// requested again only if its id differs from the coupon_to_apply parameter, or
				// from promo_to_apply when coupon_to_apply is empty. Example: coupon_to_apply "42"
				// and coupon id 42 send no request.
				PromoCoupon coupon2 = Data.userData.getDefaultCoupon(getSelectedRideTypeId(), getRegionValue(), this);
				if (coupon2 != null) {
					bottomPanel.getRideOptions().setSelectedCoupon(
							coupon2);
					String promoCode = "";
					if (getFindDriverApi().getParams() != null) {
						if (!((String) getFindDriverApi().getParams().getOrDefault("coupon_to_apply", "")).
								equalsIgnoreCase("")) {
							promoCode = (String) getFindDriverApi().getParams().get("coupon_to_apply");
						} else if (!((String) getFindDriverApi().getParams().getOrDefault("promo_to_apply", "")).
								equalsIgnoreCase("")) {

							promoCode = (String) getFindDriverApi().getParams().get("promo_to_apply");
						}
					}

					if (!String.valueOf(coupon2.getId()).equalsIgnoreCase(promoCode)) {
						requestRideFare();
					}

				} else {
					// An index of -1 clears the selected coupon when no default coupon applies.
					bottomPanel.getRideOptions().selectCoupon(-1,
							false);
				}
				updateCouponVisibility();
			}

		}
		couponApplied = false;

		updateOfferBanner(false);

		bottomPanel.getRideOptions().refreshSelectedRegionViews();

		if (region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			applyButton.setVisibility(View.GONE);
		} else {
			applyButton.setVisibility(View.GONE);
		}


		// Notes are hidden only when the region's showNotes is not 1 and the show_add_notes
		// resource is false.
		if (bottomPanel.getRideOptions().getRegionSelected().getNotesEnabled() != 1 && !getResources().getBoolean(R.bool.show_add_notes)) {
			notesLayout.setVisibility(View.GONE);
			findViewById(R.id.ivNotes).setVisibility(View.GONE);
		} else {
			notesLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);

		}
		return (mapChanged);

	}

	public void onUiRefresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void clearSessionData() {
		MyApplication.getInstance().getSessionCache().clear();
	}

	/**
	 * The null check lets this be called again after the polyline is already gone. Clearing the
	 * options stops that route from being drawn again.
	 */
	public void removePolyline() {
		routePolylineOptions = null;
		if (this.pendingPolyline != null)
			this.pendingPolyline.remove();
		this.pendingPolyline = null;
	}

	/**
	 * Shows the amount due and returns the visibility chosen for the pay-online section, or GONE
	 * if any step throws.
	 */
	public int updateFareDisplay() {
		try {
			fareText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(),
					Data.autoData.getEndRideData().toPay));
			int text10 = View.GONE, text13 = View.GONE;


			// Because && binds tighter than ||, cash counts only together with the
			// show_pay_online_ride_end_if_cash resource, while RAZOR_PAY, MPESA and PAYFORT count
			// on their own. All of them need toPay above zero and getPayOnlineEnabled equal to 1.
			if (Data.autoData.getEndRideData().toPay > 0 &&
					(Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.CASH.getOrdinal() &&
							getResources().getBoolean(R.bool.show_pay_online_ride_end_if_cash) ||
							Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal() ||
							Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.MPESA.getOrdinal() || Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.PAYFORT.getOrdinal())) {
				if (Data.autoData.getEndRideData().getOnlinePaymentEnabled() == 1)
					text10 = text13 = View.VISIBLE;

			}

			searchLayout3.setVisibility(text10);
			payCardView.setVisibility(text10);
			payOnlineText.setVisibility(text13);
			// UPI is offered for a cash ride that still has an amount due and a non-empty UPI
			// link. It shows the pay card even when the check above hid it. The 12dp start margin
			// is added only when searchLayout3 is visible.
			if (Prefs.with(this).getInt("pay_via_upi_enabled", 0) == 1 &&
					Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.CASH.getOrdinal()
					&& Data.autoData.getEndRideData().toPay > 0 && !TextUtils.isEmpty(Data.autoData.getEndRideData().getUpiLink())) {
				payCardView.setVisibility(View.VISIBLE);
				payOnlineText.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
				layoutParams.setMarginStart(searchLayout3.getVisibility() == View.VISIBLE ? Utils.dpToPx(this, 12) : 0);
				contentLayout.setLayoutParams(layoutParams);
			} else {
				contentLayout.setVisibility(View.GONE);
			}
			// The returned value reflects only the first check; the UPI override has no effect on
			// it.
			return (text10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (View.GONE);
	}


	public void refreshPanelState() {
		resetRideEstimate(true);
	}

	public void clearSessionCache() {
		MyApplication.getInstance().getSessionCache().clear();
	}

	/**
	 * Compact layouts use the secondary address text. Otherwise the car number is used once ride
	 * data is loaded, and the pickup text before that.
	 */
	public TextView getActiveTextView() {
		return (Data.autoData.getLayoutConfig().isCompact() ? secondaryAddressText :
				(isRideDataLoaded() ? carNumberTextView : pickupTextView));
	}

	public void closeCancellationScreen() {
		try {
			// The close is sent to the UI thread so this method can be called from any thread. It
			// does nothing when no cancellation screen instance exists.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (RideCancellationActivity.instance != null) {
							RideCancellationActivity.instance.close();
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

	public void clearMarkers() {
		try {

			driverMarkerOptions.clear();
			// Each marker is removed from the map before the list is cleared; clearing the list
			// alone would leave them drawn.
			for (Marker marker : driverMarkers) {
				marker.remove();
			}

			driverMarkers.clear();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void postRefresh() {
		// The refresh callback may arrive off the UI thread, so refreshHomeUi is sent to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshHomeUi();
			}
		});
	}

	@Override
	public void handleLocationSaved(boolean saved) {
		// The true branch deals with pickup: it stops the save-pickup prompt and re-adds the
		// pickup marker, whose second argument is true only while the driver has arrived or the
		// ride is in progress. The false branch stops the save-drop prompt and redraws the
		// destination marker.
		if (saved) {
			Prefs.with(this).save("skip_save_pickup_location", true);
			pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(),
					(passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
							|| passengerScreenMode == PassengerScreenMode.P_IN_RIDE)));
		} else {
			Prefs.with(this).save("skip_save_drop_location", true);
			updateDestinationMarker();
		}
	}

	public void consumeDriverLocationUpdates(String result) {

		try {
			Log.d("Home Screen", "consumeDriverLocationUpdates result=" + result);
			// This status message is not JSON and is ignored before parsing.
			if (result.equalsIgnoreCase("streaming real time data")) {
				return;
			}

			JSONObject jsonObject = new JSONObject(result);
			// A missing flag is treated as a driver location update.
			int flag =
					jsonObject.optInt("flag",
							ApiResponseFlags.DRIVER_LOCATION.getOrdinal());

			if (ApiResponseFlags.DRIVER_LOCATION.getOrdinal() == flag) {
				Log.d("Home Screen", "consumeDriverLocationUpdates DRIVER_LOCATION");
				LatLng driverCurrentLatLng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
				String eta = jsonObject.optString("eta", "5");

				// Only react when the driver moved more than 5 units from the last known position
				if (Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null &&
						MapUtils.distance(Data.autoData.getAssignedDriverInfo().latLng, driverCurrentLatLng) > 5) {
					Log.d("Home Screen", "consumeDriverLocationUpdates driverCurrentLatLng");

					// The path is drawn from the new driver position before the stored location is
					// replaced, and the stored value becomes the reference for the next distance
					// check.
					DriverToPickupPath.Companion.showPath(HomeActivity.this, passengerScreenMode, googleMap,
							driverCurrentLatLng, Data.autoData.getPickupLatLng());

					Data.autoData.getAssignedDriverInfo().latLng = driverCurrentLatLng;
					Data.autoData.getAssignedDriverInfo().setEta(eta);

					// Integer.parseInt throws for a non-numeric engagement id. The outer catch
					// then ends the update after the stored driver location was already changed.
					MyApplication.getInstance().getDatabase().updateDriverLocation(Integer.parseInt(Data.autoData.getEngagementId()), driverCurrentLatLng);


					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The marker is animated only while the ride is requested or the
								// driver has arrived, and only when a driver marker exists.
								// Earlier animations are cleared first so two animations do not
								// move the same marker.
								if (Data.autoData != null && ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
										PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) &&
										driverMarker != null)) {
									Log.d("Home Screen", "consumeDriverLocationUpdates runOnUiThread");

									MarkerAnimation.clearAnimations();
									MarkerAnimation.animateMarkerToPosition(Data.autoData.getEngagementId(),
											driverMarker, driverCurrentLatLng, new LatLngInterpolator.LinearFixed(),
											getMarkerAnimCallback(), false, getDriverMarkerAnimDuration()
									);
									updateRideStatusView(passengerScreenMode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNearbyDrivers(final LatLng latLng, Region region) {
		try {

			// Drivers are drawn only when there is no active ride id, the user is a passenger, the
			// screen is initial, search or assigning, and the map is ready.
			if ("".equalsIgnoreCase(Data.autoData.getEngagementId())
					&& userMode == UserMode.PASSENGER
					&& (PassengerScreenMode.P_INITIAL == passengerScreenMode
					|| PassengerScreenMode.P_SEARCH == passengerScreenMode
					|| PassengerScreenMode.P_ASSIGNING == passengerScreenMode)
					&& googleMap != null) {

				updateDestinationMarker();


				clearDriverMarkers();

				int count = 0;
				for (int i = 0; i < Data.autoData.getDriverInfos().size(); i++) {
					DriverInfo driverInfo = (DriverInfo) Data.autoData.getDriverInfos().get(i);
					// A driver is shown when the vehicle type matches, the region id is among the
					// driver's regions, and the driver accepts both payment methods or has method
					// 0, or the pickup payment is cash. Example: a matching driver with another
					// payment method appears only for cash pickups.
					if (driverInfo.getVehicleType() == region.getVehicleType()
							&& driverInfo.getRegionIds().contains(region.getRegionId())
							&& (driverInfo.getPaymentMethod() == DriverInfo.PaymentMethod.BOTH.getOrdinal()
							|| driverInfo.getPaymentMethod() == 0
							|| Data.autoData.getPickupPaymentOption() == PaymentOption.CASH.getOrdinal())) {
						driverInfo.setVehicleName(region.getVehicleIconSet().getName());
						driverMarkers.add(this.addDriverMarker((DriverInfo) Data.autoData.getDriverInfos().get(i), region.getImages().getMarkerIcon()));
						++count;
					}
				}

				if (!hasCenteredMap) {
					moveCameraToLocation(latLng);
					hasCenteredMap = true;
				}
				// With no matching drivers the count text shows "-"; otherwise it shows the
				// region's ETA.
				if (count == 0) {
					driverCountText2.setText("-");
				} else {
					driverCountText2.setText(region.getEta());
				}


			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancelRide() {
		try {
			// The cancellation screen is closed before the ride status is checked again.
			closeCancellationScreen();
			checkRideStatus(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void resetRideViews() {
		// Stops, multi-destination markers and ride buttons are refreshed only for rides with
		// multiple stops.
		if (!Data.autoData.getMultiDestList().isEmpty()) {
			updateStopsCount();
			refreshMultiDestMarkers();
			updateRideButtonsVisibility();
		}
	}

	public void onPanelRefresh() {
		// A panel refresh clears the current ride state.
		clearRideState();
	}

	@Override
	public void onPlaceSearchPost(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode searchMode) {
		// Any exception, including a NumberFormatException from the engagement id, is caught and
		// printed, so a bad result is dropped without a message.
		try {
			if (searchMode == null) {
				searchMode = placeSearchMode;
			}
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode) {
				// Set only when the place arrives in the initial or search screen.
				placeSelected = true;
				if (isScheduleRideShown && findScheduleRideFragment() != null) {
					findScheduleRideFragment().setSearchResult(searchResult, searchMode);
				}
				toggleSearchFragment(View.GONE);
				if (searchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					progressWheel.stopSpinning();
					progressWheel.setVisibility(View.GONE);
					// The mode is assigned twice; the second write is the value
					// switchPassengerScreen reads below.
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					// With no map or no result the mode still returns to initial, but the pickup
					// stays unchanged.
					if (googleMap != null && searchResult != null) {
						setPickupFromSearchResult(searchResult, true);
						GAUtils.event("Rides ", "Home ", "Pickup Location Entered ");
					}
					updateScreenForMode(passengerScreenMode);
				} else if (searchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
					// The hint to destination layout swap runs only the first time a drop is set;
					// later drops just replace the values.
					if (Data.autoData.getDropLatLng() == null) {
						animateMenuItemDown((ViewGroup) topBarLayout.getParent(), topBarLayout, true, false);
						animateTopViewUp((ViewGroup) topBarLayout.getParent(), destinationLayout, false, false);
					}
					Data.autoData.setDropLatLng(searchResult.getLatLng());
					Data.autoData.setDropAddress(searchResult.getName());
					Data.autoData.setDropPlaceId(searchResult.getPlaceId());
					destinationLayout.setBackgroundResource(com.catride.customer.R.drawable.background_white_rounded_bordered);
					clearDestinationIcon.setVisibility(View.VISIBLE);
					dropHeartIcon.setVisibility(View.VISIBLE);
					updateFavouriteIcon();
					saveDestinationHistory(searchResult);
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					destinationText.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color));
					destinationTextSecondary.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color));
					updateScreenForMode(passengerScreenMode);
					if (!isScheduleRideShown) {
						Region region = bottomPanel.getOptionsFragment().getRegionSelected();
						// Pool with seats still to choose, or a region with reverse bid or a
						// mandatory destination, goes straight into the request flow by clicking
						// the request icon. Any other region fetches an estimate. Both paths
						// require that no cancel, request or loaded ride is pending.
						if ((region.getRideType().intValue() == RideTypeValue.POOL.getOrdinal() && poolSeatCount > 0 && !isPoolRideSelected())
								|| (!cancelPending && !isRideRequestPending && !isRideDataLoaded()
								&& (region.getReverseBid() == 1 || region.getDestinationMandatory() == 1))) {
							// The price is cleared first so a stale estimate is not shown while
							// the request flow opens.
							priceText.setText("");
							myLocationButton.performClick();
						} else if (!cancelPending && !isRideRequestPending && !isRideDataLoaded()) {
							callFindADriver(false, false, false, null);
						}
					} else if (!cancelPending && !isRideRequestPending && !isRideDataLoaded()) {
						callFindADriver(false, false, false, null);
					}
					GAUtils.event("Rides ", "Home ", "Destination Location Entered ");
				}
			} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
				// While assigning, the chosen place becomes the drop, and the search list's
				// progress wheel shows the update.
				saveDestinationHistory(searchResult);
				addDropLocation(this, searchResult.getLatLng(),
						findPlaceSearchFragment(passengerScreenMode).getProgressWheel(), false, searchResult.getName(), 0);
			} else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
					|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
					|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
				// edits of the drop during a ride may need the user's confirmation first
				if (Data.autoData != null && Data.autoData.getRideSettings() != null
						&& Data.autoData.getRideSettings().getConfirmEditDrop() == 1) {
					// The engagement id is parsed as an int; a non-numeric id throws and ends the
					// method through the outer catch.
					EditDropConfirmation.Companion.show(this, Integer.parseInt(Data.autoData.getEngagementId()),
							Data.autoData.getPickupLatLng(), Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()),
							searchResult.getLatLng(), searchResult.getName(), searchResult.getAddress(),
							Data.autoData.getRideSettings().getEditDropData());
				} else {
					// Without the confirm setting, the drop is changed directly with address type
					// 0.
					updateDestination(searchResult, 0);
				}
			}
			Log.i("onPlaceSearchPost", "=" + searchResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void moveCameraToLocation(LatLng location) {
		try {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			Region region = bottomPanel.getOptionsFragment().getRegionSelected();
			DriverInfo driver = null;
			// Picks the first driver in the list whose vehicle type matches the selected region
			// and whose region ids include it, not the nearest one.
			for (DriverInfo info : Data.autoData.getDriverInfos()) {
				if (info.getVehicleType() == region.getVehicleType() && info.getRegionIds().contains(region.getRegionId())) {
					driver = info;
					break;
				}
			}

			// A driver is framed only in the initial and assigning screens; in every other mode
			// only the location and possibly the drop are used.
			LatLng closestDriver = PassengerScreenMode.P_INITIAL == passengerScreenMode
					|| PassengerScreenMode.P_ASSIGNING == passengerScreenMode
                    ? driver != null ? driver.latLng : null : null;
			// Fallback zoom to level 16, used only if building the bounds below throws. It runs
			// only when there is no drop address, the initial-mode flag is unset and pool is not
			// selected.
			Runnable zoomRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						if ("".equalsIgnoreCase(Data.autoData.getDropAddress())
								&& !isInitialModeFlagSet()
								&& !isPoolRideSelected()) {
							googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), 16), getRefreshIntervalForMode(), null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			boolean zoomOnly = false;
			// A driver farther than 15000 by MapUtils.distance is not framed; the camera only
			// zooms to the location.
			if (closestDriver != null && !isInitialModeFlagSet()) {
				if (MapUtils.distance(location, closestDriver) <= 15000) {
					// The four points mirror the driver around the location, so the location stays
					// at the centre. For location (10, 20) and driver (10.1, 20.2) the box spans
					// lat 9.9 to 10.1 and lng 19.8 to 20.2.
					builder.include(new LatLng(location.latitude, closestDriver.longitude));
					builder.include(new LatLng(closestDriver.latitude, location.longitude));
					builder.include(new LatLng(location.latitude, location.longitude * 2.0 - closestDriver.longitude));
					builder.include(new LatLng(location.latitude * 2.0 - closestDriver.latitude, location.longitude));
				} else {
					zoomOnly = true;
				}
			}

            builder.include(location);
			// The drop is framed only once a ride is loaded or a request is pending, so the idle
			// screen stays centred on the pickup.
			if ((isRideDataLoaded() || isRideRequestPending)
					&& Data.autoData != null
					&& Data.autoData.getDropLatLng() != null) {
				builder.include(Data.autoData.getDropLatLng());
			}

			try {
                // Bike rentals get a padding of 10 instead of 100 when the bounds are built.
                double padding = region.getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal() ? 10 : 100;
                LatLngBounds bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder, padding);
                // Screen padding scales with the smaller ASSL axis factor; a factor of 0.8 gives
                // (int)(0.8 * 100) = 80.
                float factor = Math.min(ASSL.xScale(), ASSL.yScale());
				final boolean finalZoomOnly = zoomOnly;
                zoomRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (finalZoomOnly) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), 16), getRefreshIntervalForMode(), null);
                            } else {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) (factor * 100)), getRefreshIntervalForMode(), null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The camera moves 500 ms later through the handler, not at once; whichever runnable
			// was built last is the one posted.
			getHandler().postDelayed(zoomRunnable, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the screen to initial after a ride ends or is cancelled: it drops the coupon and the
	 * pickup marker and restarts estimates.
	 */
	public void clearRideState() {
		isAssigning = false;
		// Polling stops before the screen switch, so a late poll result does not move the UI back
		// out of the initial mode.
		stopPolling();
		bottomPanel.getOptionsFragment().setSelectedCoupon(null);
		if (googleMap != null && pickupMarker != null) {
			pickupMarker.remove();
		}

		// The mode is assigned inline and passed to the switch in one step.
		updateScreenForMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
		isCameraAnimating = false;
		if (!isRideRequestPending && !isRideDataLoaded()) {
			// The estimate is refreshed only when no request or ride data remains.
			refreshFareEstimate(null);
		}
		updateAddressLabels();
		resetRideEstimate(true);
	}

	@Override
	public void onMapLocationPicked(LatLng location, String address, String field, Integer addressType) {
		// Wraps the picked point, label and address in a SearchResult, then hands it to
		// updateDestination with the caller's address type.
		updateDestination(new SearchResult(field, address, "", location.latitude, location.longitude), addressType);
	}

	public MenuBar getMenuBar() {
		return menuBar;
	}

    public void clearFeedbackSelection(int reasonIndex) {
        // Clears every global feedback reason, then the tags of the one feedback entry at
        // reasonIndex, when there is per-score feedback info (the flat reasons grid has none).
        for (FeedbackReason reason : Data.autoData.getFeedbackReasons()) {
            reason.checked = false;
        }
		List<FeedbackReason> tagList = Data.autoData.getFeedbackInfos().isEmpty() ? new ArrayList<FeedbackReason>() : ((FeedBackInfo) Data.autoData.getFeedbackInfos().get(reasonIndex)).getReasons();
		for (FeedbackReason tag : tagList) {
			tag.checked = false;
		}
    }

	public void showErrorDialog(final String message) {
		// Posted to the UI thread so background callbacks can call it; the popup has an empty
		// title.
		HomeActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogPopup.alertPopup(HomeActivity.this,"", message);
			}
		});
	}

	public void updateOfferBanner(boolean transition) {
		try {
			// The region's offer text wins; the sub text is used only when the offer text is
			// empty.
			String offerText_ = "";
			if (bottomPanel.getOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !bottomPanel.getOptionsFragment().getRegionSelected().getOfferTexts().getOfferText().equalsIgnoreCase("")) {
				offerText_ = bottomPanel.getOptionsFragment().getRegionSelected().getOfferTexts().getOfferText();
			} else if (bottomPanel.getOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !TextUtils.isEmpty(bottomPanel.getOptionsFragment().getRegionSelected().getOfferTexts().getOfferSubText())) {
				offerText_ = bottomPanel.getOptionsFragment().getRegionSelected().getOfferTexts().getOfferSubText();
			}

			int appliedCoupon = 0;
			PromoCoupon promoCoupon = getSlidingPanel().getOptionsFragment().getSelectedCoupon();
			// A coupon with an id above 0 replaces any region offer text and shows the applied
			// label.
			if (promoCoupon != null && promoCoupon.getId() > 0) {
				offerText_ = promoCoupon.getTitle();
				appliedCoupon = 1;
				couponAppliedText.setVisibility(View.VISIBLE);
			} else {
				couponAppliedText.setVisibility(View.GONE);
			}

			offerText_ = offerText_.trim();

			float padding;
			// Pool with the panel collapsed, a region offer and no coupon shows the light pool
			// banner with 72 padding.
			if (bottomPanel.getOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()
					&& getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
					&& bottomPanel.getOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !bottomPanel.getOptionsFragment().getRegionSelected().getOfferTexts().getOfferText().equalsIgnoreCase("")
					&& appliedCoupon == 0) {
				poolInfoBarAnimView.setVisibility(View.GONE);
				animateBottomPadding(false, transition);
				offerText.setText(offerText_);
				offerLayout.setBackgroundResource(com.catride.customer.R.drawable.background_pool_info);
				offerText.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color));
				padding = 72;
			} else if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED
					|| TextUtils.isEmpty(offerText_)) {
				poolInfoBarAnimView.setVisibility(View.VISIBLE);
				animateBottomPadding(false, transition);
				padding = 0;
			} else {
				poolInfoBarAnimView.setVisibility(View.GONE);
				// Bottom padding is animated only when there is exactly one region.
				animateBottomPadding(Data.autoData.getRegions().size() == 1, transition);
				offerText.setText(offerText_);
				offerLayout.setBackgroundColor(getResources().getColor(com.catride.customer.R.color.text_color));
				offerText.setTextColor(getResources().getColor(com.catride.customer.R.color.white));

				// The bold view-all-offers suffix is appended only when no coupon is applied;
				// setText above already reset any earlier suffix.
				if (appliedCoupon == 0) {
					StyleSpan style = new StyleSpan(Typeface.BOLD);
					SpannableStringBuilder spanTxt = new SpannableStringBuilder(" " + getString(com.catride.customer.R.string.view_all_offers));
					spanTxt.setSpan(style, 0, spanTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					offerText.append(spanTxt);
				}
				padding = 72;
			}

			// Map padding follows the banner only on the idle initial screen, so ride screens keep
			// their own padding.
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode
					&& !cancelPending
					&& !isRideRequestPending
					&& !isRideDataLoaded()) {
				updateMapPadding(padding, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onRideAccepted(JSONObject accept) {
        try {
            if (userMode == UserMode.PASSENGER) {
                // Only an accept whose session id matches the current session is handled; others
                // are ignored.
                if (accept.getString("session_id").equalsIgnoreCase(Data.autoData.getSessionId())) {
                    // The pending runnable and polling stop before the driver info is applied.
                    removePendingRunnable();
                    stopPolling();
                    handleAcceptedDriverInfo(accept, ApiResponseFlags.RIDE_ACCEPTED.getOrdinal());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/** The selected region's operator, which with getRegionValue() decides whether a coupon is valid. */
	public Integer getOperatorId() {
		return bottomPanel.getOptionsFragment().getRegionSelected().getOperatorId();
	}

	/** The options panel blanked the pickup address: it is fetched again for the point. */
	public void updatePickupAddress(LatLng latLng) {
		String shown = getActiveTextView().getText().toString();
		if (!TextUtils.isEmpty(pendingDropAddress) && shown.startsWith(pendingDropAddress)) {
			// A chosen special pickup point keeps its text ("Gate 2, Main Road") and the address shown after its label.
			Data.autoData.setPickupAddress(shown.substring(pendingDropAddress.length()), latLng);
			return;
		}
		fillAddressFromLocation(latLng, getActiveTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
	}

	/** The pickup has no regions: the no-drivers layout is shown instead of the ride options. */
	public void handleEmptyRegions() {
		noDriversLayout.setVisibility(View.VISIBLE);
		updateFreeRoamMarker(true);
	}

	/** A region was (re)selected: the screen is laid out for its ride type (no destination for bike rental). */
	public void setRideType(Integer rideType) {
		destinationLayout.setVisibility(rideType != null && rideType == RideTypeValue.BIKE_RENTAL.getOrdinal()
				? View.GONE : View.VISIBLE);
		refreshRideLayout(false);
	}

	/** The selected coupon changed: the coupon views and the offer banner follow it. */
	public void onPromoCouponChanged() {
		updateCouponVisibility();
		updateOfferBanner(false);
	}

	/**
	 * Returns the selected region's vehicle type, not its region id.
	 */
	public int getRegionValue() {
		return bottomPanel.getOptionsFragment().getRegionSelected().getVehicleType();
	}

	public void updateAmountField(Region region) {
		amountLayout.setVisibility(View.VISIBLE);

		// Prefills 80% of the region fare once per region, so switching back to the same region
		// keeps the user's edit. A fare of 150 gives 120 after money formatting.
		if (region.getFareStructure() != null && lastRegionId != region.getRegionId()) {
			searchEditText2.setText(Utils.getMoneyDecimalFormat().format(region.getFareStructure().getFare() * 0.8));
			// Puts the cursor after the prefilled amount.
			searchEditText2.setSelection(searchEditText2.getText().length());
			lastRegionId = region.getRegionId();
		}
	}

	public void disableEmergency(String reviewNote) {
		// A retry calls this method again with the same note; only a success refreshes the title,
		// while cancel and close leave the state unchanged.
		new ApiEmergencyDisable(HomeActivity.this, new ApiEmergencyDisable.Callback() {
			@Override
			public void onSuccess() {
				updateTitle();
			}
			@Override
			public void onRetry(View view) {
				disableEmergency(reviewNote);
			}
			@Override
			public void onCancel() {
			}
			@Override
			public void onClose(View view) {
			}
		}).emergencyDisable(reviewNote);
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An exception in any branch below is caught by the outer handler, so one bad result
        // cannot crash the activity.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 188) {
                    Log.i("Home Screen", "bluetooth permission result");
                } else if (requestCode== 359) {
                    // Both the interactor and its button are checked because the result can arrive
                    // before either exists; clicking the button replays the pay action.
                    if (driverTipInteractor!=null&&driverTipInteractor.payButton!=null) driverTipInteractor.payButton.performClick();
                } else if (requestCode == 4) {
                    try {
                        // A schedule-ride result skips all destination handling and leaves through
                        // handleBackNavigation.
                        if (!data.getBooleanExtra("schedule_ride", false)) {
                            if (data.hasExtra("search_result")) {
                                String searchResultJson = data.getStringExtra("search_result");
                                SearchResult searchResult = new Gson().fromJson(searchResultJson, SearchResult.class);
                                // The result is stamped with the current time before it is used as
                                // the destination.
                                searchResult.setTime(System.currentTimeMillis());
                                // A coordinate of exactly zero counts as an unusable address:
                                // latitude 0 with longitude 77 is still rejected, because either
                                // zero is enough.
                                if ((Utils.compareDouble(searchResult.getLatitude(), 0) == 0) ||
                                        (Utils.compareDouble(searchResult.getLongitude(), 0) == 0)) {
                                    Utils.showToast(this, getString(R.string.wrong_address_selected));
                                } else {
                                    setDestinationFromResult(searchResult);
                                }
                            }
                            // Runs whether or not a search_result extra was present, so the bottom
                            // panel toggles on every non-schedule result.
                            bottomPanel.getToggleView().performClick();
                            // When avoid_ride_action is present the my-location click is skipped;
                            // only its absence triggers it.
                            if (data.getExtras() != null && data.getExtras().containsKey("avoid_ride_action")) {
                            } else {
                                myLocationButton.performClick();
                            }
                            // Cleared so map-ready handling can run again after returning from
                            // search.
                            isMapReady = false;
                        } else {
                            handleBackNavigation();
                            // Returning here skips the pendingCount reset at the end of the
                            // method, so the counter keeps its value on this path.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 200 || requestCode == 300 || requestCode == 400) {
                    // 0 refreshes the pickup marker, 1 and 2 fill in a saved address
                    if (pendingCount == 0) {

                        if (pickupMarker != null) {
                            pickupMarker.remove();
                        }
                        // The second argument is true only while the driver has arrived or the
                        // ride is in progress; googleMap must be non-null here, otherwise the
                        // outer catch swallows the failure.
                        pickupMarker = googleMap.addMarker(
                                createPickupMarkerOptions(
                                        Data.autoData.getPickupLatLng(),
                                        passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED || passengerScreenMode == PassengerScreenMode.P_IN_RIDE
                                )
                        );

                        // The destination marker is refreshed together with the pickup marker so
                        // the two stay consistent.
                        updateDestinationMarker();

                    } else {
                        String stringSearchResult = data.getStringExtra("PLACE");
                        // The place comes back as a JSON string under PLACE; a missing or empty
                        // extra yields a null result and nothing is updated.
                        SearchResult searchResult = new Gson().fromJson(stringSearchResult, SearchResult.class);
                        if (searchResult != null) {
                            // Marked so later code can tell that the screen was changed by a
                            // returning result.
                            isAppInterrupted = true;

                            // Saved addresses are written into the address fields only on the
                            // initial screen, never during a ride.
                            if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                                if (pendingCount == 1) {
                                    // Count 1 fills the pickup-side views and sets the pickup
                                    // heart, while count 2 fills the drop side; the same name also
                                    // goes into secondaryAddressText either way.
                                    pickupTextView.setText(searchResult.getName(this));
                                    carNumberTextView.setText(searchResult.getName(this));
                                    secondaryAddressText.setText(searchResult.getName(this));
                                    homeFavoriteIcon.setImageResource(R.drawable.ic_heart_filled);
                                    // The tag stores the liked state on the view, alongside the
                                    // filled-heart image.
                                    homeFavoriteIcon.setTag("liked");
                                } else if (pendingCount == 2) {
                                    destinationText.setText(searchResult.getName(this));
                                    destinationTextSecondary.setText(searchResult.getName(this));
                                    secondaryAddressText.setText(searchResult.getName(this));
                                    dropHeartIcon.setImageResource(R.drawable.ic_heart_filled);
                                    dropHeartIcon.setTag("liked");
                                }
                            }
                        }
                    }
                } else if (requestCode == 9999) {
                    awaitingPaymentResult = false;
                    Log.e(">>>>>>>>>>>>>>>>>>>>>", "");
                    DialogPopup.alertPopupWithListener(this, "", data.getStringExtra("message"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The ride summary is fetched only after the user dismisses
                                    // the alert, using the current engagement id.
                                    getRideSummary(HomeActivity.this, Data.autoData.getEngagementId(), null);
                                }
                            });
                } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // Set before the scan is checked, so it becomes true even when the scan yields
                    // nothing.
                    addressPending = true;
                    if (scanResult != null) {
                        if (scanResult.getContents() != null) {
                            dropLabel2 = scanResult.getContents();
                            // The helper returns the literal string error on failure, which the
                            // next check uses to reject the code.
                            String orderRef = extractPhoneNumber(scanResult.getContents());
                            if (!orderRef.equals("error")) {
                                couponCode = orderRef;
                                Log.i("Home Screen", "bluetooth enabled" + Data.autoData.getBluetoothEnabled());
                                // The start call runs here only when the Bluetooth flag is not 1;
                                // a failed permission result with request code 188 sets it to 0
                                // and starts from there instead.
                                if (Data.autoData.getBluetoothEnabled() != 1) {
                                    checkPickupAndStart();
                                }
                                bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            } else {
                                Toast.makeText(HomeActivity.this, getString(R.string.incorrect_qr_code), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // With no scanned text, the code values are read from the qrCode and
                            // qr_code_details extras supplied by the returning screen.
                            if (data != null) {
                                couponCode = data.getStringExtra("qrCode");
                                dropLabel2 = data.getStringExtra("qr_code_details");
                                if (Data.autoData.getBluetoothEnabled() != 1) {
                                    checkPickupAndStart();
                                }
                                bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }

                        }
                    }
                } else if (requestCode == 1026) {

                    // Every extra is logged before the response is passed on; if the intent has no
                    // extras, the loop throws and the outer catch ends handling.
                    for (String key : data.getExtras().keySet()) {
                        Log.d("onActivityResult REQUEST_CODE_PAY_VIA_UPI", "key=" + key + ", value=" + data.getExtras().get(key));
                    }
                    // Sends the raw extras together with the engagement and driver ids, and the
                    // outcome arrives through upiCallback.
                    LogUpiResponse.UpiResponseHandler.logResponse(
                            this, Data.autoData.getEngagementId(), Data.autoData.getAssignedDriverInfo()
                                    .getDriverId(), data.getExtras(), logUpiCallback);
                } else if (requestCode == 6) {
                    // Only while the driver has arrived or the ride is in progress is the stored
                    // drop location sent again, with the progress flag set to true.
                    if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) {
                        addDropLocation(HomeActivity.this, Data.autoData.getDropLatLng(), new ProgressWheel(HomeActivity.this), true, Data.autoData.getDropAddress(), 0);
                    }
                    // The UI is redrawn for the current mode whether or not the drop was re-sent.
                    updateUiForMode(passengerScreenMode);
                    // So are the stops: their count, numbered markers and buttons.
                    resetRideViews();
                } else {
                    Log.d("onActivityResult else part", "onActivityResult else part");
                    // Any successful result whose request code matches no branch is passed to the
                    // Facebook callback manager.
                    facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                // A non-OK result is handled in only two cases: the video pause needs both codes
                // and a live dialog, and a failed 188 result disables Bluetooth and starts the
                // pickup anyway.
                if (resultCode == 5 && requestCode == 9112 && pushDialog != null) {
                    pushDialog.pauseVideo();
                } else if (requestCode == 188) {
                    Log.i("Home Screen", "bluetooth permission result failed");
                    Data.autoData.setBluetoothEnabled(0);
                    checkPickupAndStart();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after each result so a stale count cannot send a later result for 200, 300 or
        // 400 into the wrong branch.
        pendingCount = 0;
    }
    @Override
    public void onBackPressed() {
        try {
            // An open drawer is closed first, and the back press ends there without leaving the
            // screen.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            } else if (fabView.fabMenu.isOpened()) {
                fabView.fabMenu.close(true, false);
                return;
            }
        } catch (Exception e) {
        }

        // Also reached when the checks above throw, for example when fabView is null, because the
        // empty catch falls through to here.
        handleBackNavigation();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.buttonLockRide:
                // Each rental button first shows a status text and then requests the matching lock
                // state, so the user sees feedback before the request finishes.
                endRideText.setText(R.string.locking_ride);
                updateRentalLockStatus(GpsLockStatus.REQ_LOCK);
                break;
            case R.id.buttonUnlockRide:
                endRideText.setText(R.string.unlocking_ride);
                updateRentalLockStatus(GpsLockStatus.REQ_UNLOCK);
                break;
            case R.id.buttonEndRide:
                endRideText.setText(R.string.ending_ride);
                updateRentalLockStatus(GpsLockStatus.REQ_END_RIDE_LOCK);
                break;
            case R.id.bChatDriver:
                openChat();

                break;


        }
    }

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
        bidMode = Data.autoData != null && Data.autoData.getBidsEnabled() == 1;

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
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        screenScaler = new ASSL(HomeActivity.this, coordinatorLayout, 1134, 720, false);

        // The menu bar, sliding bottom panel and top bar helpers all take the drawer layout, so
        // they are built right after it is found. Later listeners call bottomPanel and topBar
        // freely, assuming these exist.
        menuBar = new MenuBar(this, drawerLayout);
        bottomPanel = new SlidingBottomPanelV4(this, drawerLayout);
        topBar = new TopBar(this, drawerLayout);
        mapRootView = (RelativeLayout) findViewById(R.id.mapLayout);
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
        mainLayout = (RelativeLayout) findViewById(R.id.passengerMainLayout);
        pickupLayout2 = (RelativeLayout) findViewById(R.id.initialLayout);
        // Layouts the mode switch and the initial screen show and hide.
        noDriversLayout = (ViewGroup) findViewById(R.id.rlSpecialPickup);
        rideHistoryLayout = (RelativeLayout) findViewById(R.id.rideHistoryLayout);
        cancelLayout = (RelativeLayout) findViewById(R.id.requestFinalLayout);
        ridePanelLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSearchContainer);
        bidsAdapterHolder = (RelativeLayout) findViewById(R.id.layout_rental_in_ride);
        bottomSheetContainer = (RelativeLayout) findViewById(R.id.bottomSheetContainer);
        bottomSheetLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSearchContainerNew);
        detailsLayout = (ViewGroup) findViewById(R.id.detailsLayout);
        backIcon2 = (ImageView) findViewById(R.id.imageViewConfirmDropLocationEdit);
        bidLayout = (ViewGroup) findViewById(R.id.relativeLayoutTotalFare);
        couponLayout = (RelativeLayout) findViewById(R.id.relativeLayoutRideEndWithImage);
        etaLayout = (ViewGroup) findViewById(R.id.etaLayout);
        mainLayout2 = (RelativeLayout) findViewById(R.id.mainLayout2);
        bottomPanelLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSlidingBottomParent);
        corporateLabel = (TextView) findViewById(R.id.corporateLabel);
        promoLabel = (TextView) findViewById(R.id.promoLabel);
        bookingTitleText = (TextView) findViewById(R.id.bookingTitleText);
        selectedAddressText = (TextView) findViewById(R.id.selectedAddressText);
        selectedAddressSubText = (TextView) findViewById(R.id.selectedAddressSubText);
        bidTimerTextView = (TextView) findViewById(R.id.bidTimerTextView);
        cancelTimerText = (TextView) findViewById(R.id.cancelTimerText);
        etaText = (TextView) findViewById(R.id.tvRideTypeRateInfo);
        bidsLayout = (ViewGroup) findViewById(R.id.bidsLayout);
        driverImageLayout = (RelativeLayout) findViewById(R.id.driverImageLayout);
        linearLayoutPrimary = (LinearLayout) findViewById(R.id.linearLayoutRequestMain);
        relativeLayoutSecondary = (RelativeLayout) findViewById(R.id.relativeLayoutInAppCampaignRequest);
        bottomContainer = (RelativeLayout) findViewById(R.id.relativeLayoutInRideInfo);
        requestOverlayLayout = (RelativeLayout) findViewById(R.id.requestOverlayLayout);
        dropFieldLayout = (RelativeLayout) findViewById(R.id.dropFieldLayout);
        pickupFieldLayout = (RelativeLayout) findViewById(R.id.pickupFieldLayout);
        couponLayout2 = (RelativeLayout) findViewById(R.id.relativeLayoutPoolSharing);
        bottomIcon = (ImageView) findViewById(R.id.bottomIcon);
        pickupAddressTV = (TextView) findViewById(R.id.textViewInitialSearchNew);
        fareText2 = (TextView) findViewById(R.id.tvInitialCancelRide);
        fareOfferText = (TextView) findViewById(R.id.fareOfferText);
        bottomLayout5 = (ViewGroup) findViewById(R.id.linearLayoutConfirmOption2);
        overlayView = findViewById(R.id.overlayView);
        bottomLayout2 = (LinearLayout) findViewById(R.id.bottomLayout2);
        bottomSheetLayout2 = (RelativeLayout) findViewById(R.id.relativeLayoutDestSearchBarNew);
        driverCountText = (TextView) findViewById(R.id.textViewRSOtherError);
        infoText = (TextView) findViewById(R.id.textViewRSWhatImprove);
        dropLabelText = (TextView) findViewById(R.id.dropLabelText);
        goBack = (ImageView) findViewById(R.id.imageViewDropCrossNew);
        layoutCarousel = (RelativeLayout) findViewById(R.id.layout_rental_in_ride);
        bookingLayout = (LinearLayout) findViewById(R.id.layout_rental_end_ride);
        imageBanner = (ImageView) findViewById(R.id.imageBanner);
        etaText4 = (TextView) findViewById(R.id.etaText4);
        dropIcon = (ImageView) findViewById(R.id.imageViewFinalDropLocationEdit);
        reviewsTitleText = (TextView) findViewById(R.id.tvAddCompliment);
        textPaymentLabel = (TextView) findViewById(R.id.tvHourlyPackage);
        buttonBook = (Button) findViewById(R.id.buttonConfirmRideType);
        requestRideEstimate = (TextView) findViewById(R.id.tvMultipleStops);
        driverPhoneText = (TextView) findViewById(R.id.tvSafe);
        refreshEstimate = (TextView) findViewById(R.id.tvOneWayTrip);
        textDriverRating = (TextView) findViewById(R.id.tvRoundTrips);
        textInvoice = (TextView) findViewById(R.id.tvAdvanceBookings);
        layoutMapControls = (RelativeLayout) findViewById(R.id.layoutMapControls);
        pickupTextViewSecondary = (TextView) findViewById(R.id.textViewInitialSearchNew);
        cardLayout = (LinearLayout) findViewById(R.id.linearLayoutRideSummaryContainer);
        fareText = (TextView) findViewById(R.id.textViewRSCashPaidValue);
        driverProfileImage = (ImageView) findViewById(R.id.imageViewInRideDriver);
        driverDescriptionText = (TextView) findViewById(R.id.driverDescriptionText);
        paymentLayout2 = (LinearLayout) findViewById(R.id.llFeedbackMain);
        cashLayout = (LinearLayout) findViewById(R.id.llAddTip);
        cashOptionText = (TextView) findViewById(R.id.tvSkipTip);

        // initial layout
        addressLayout = (RelativeLayout) findViewById(R.id.changeLocalityLayout);
        // Found but not stored in a field.
        LinearLayout linearLayoutChangeLocality = (LinearLayout) findViewById(R.id.linearlayoutChangeLocalityInner);
        changeLocalityText = (TextView) findViewById(R.id.textViewChangeLocality);
        changeLocalityText.setTypeface(Fonts.light(HomeActivity.this));
        cancelRideButton = (Button) findViewById(R.id.buttonChangeLocalityMyLocation);
        stopsCountText = (TextView) findViewById(R.id.tvStopsBesidesDropNewUi);
        stopsBesidesDropOldText = (TextView) findViewById(R.id.tvStopsBesidesDropOldUi);
        actionButton = (Button) findViewById(R.id.initialMyLocationBtn);
        confirmMyLocationBtn = (Button) findViewById(R.id.confirmMyLocationBtn);
        changeLocalityBtn = (Button) findViewById(R.id.changeLocalityBtn);
        changeLocalityBtn.setTypeface(Fonts.semiBold(this));
        // The my-location button starts visible, while the change-locality panel starts hidden.
        actionButton.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.GONE);
        myLocationButton = (ImageView) findViewById(R.id.imageViewRideNow);


        // The in-app campaign image starts hidden. Its click opens the campaign and collapses the
        // bottom panel.
        imageViewInAppCampaign = (ImageView) findViewById(R.id.imageViewInAppCampaign);
        imageViewInAppCampaign.setVisibility(View.GONE);
        // It shows when the login brought a map campaign.
        if (Data.autoData.getCampaigns() != null && Data.autoData.getCampaigns().getMapCampaign() != null) imageViewInAppCampaign.setVisibility(View.VISIBLE);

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
        imageCurrentLocation = (ImageView) findViewById(R.id.imageViewThumbsUpGif);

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
        confirmPanelLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConfirmRequest);
        confirmPanelLayout.setVisibility(View.GONE);
        paymentBarLayout = (LinearLayout) findViewById(R.id.relativeLayoutTotalFare);
        rupeeText = (TextView) findViewById(R.id.textViewRupee);
        rupeeText.setTypeface(Fonts.regular(this));
        freeRidesForLifeText = (TextView) findViewById(R.id.tvFreeRidesForLife);
        freeRidesForLifeText.setTypeface(Fonts.regular(this));

        confirmRequestButton = (Button) findViewById(R.id.buttonConfirmRequest);
        confirmRequestButton.setTypeface(Fonts.medium(this), Typeface.BOLD);

        // Payment, offers and fare estimate entries in the confirm panel. Each gets a click
        // listener later in onCreate.
        paymentLayout = (LinearLayout) findViewById(R.id.linearLayoutPaymentModeConfirm);
        paymentIcon = (ImageView) findViewById(R.id.imageViewPaymentModeConfirm);
        paymentLabel = (TextView) findViewById(R.id.textViewPaymentModeValueConfirm);
        paymentLabel.setTypeface(Fonts.medium(this), Typeface.BOLD);

        offerText = (TextView) findViewById(R.id.textViewOffersConfirm);
        offerText.setTypeface(Fonts.medium(this), Typeface.BOLD);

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
        stopsCountText2 = (TextView) findViewById(R.id.tvStopsBesidesDropNewUiAssigning);
        bidTimerLayout = (RelativeLayout) findViewById(R.id.rlBidTimer);
        dropText = (TextView) findViewById(R.id.textViewFindingDriver);
        dropText.setTypeface(Fonts.regular(this), Typeface.BOLD);
        progressWheel2 = (ProgressWheel) findViewById(R.id.pwBidTimer);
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
        assigningLayout2 = (RelativeLayout) findViewById(R.id.relativeLayoutAssigningDropLocationParent);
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
        stopsCountText3 = (TextView) findViewById(R.id.tvStopsBesidesDropNewUiInRide);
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

        confirmButton = (Button) findViewById(R.id.customerInRideMyLocationBtn);
        driverInfoLayout = (LinearLayout) findViewById(R.id.linearLayoutInRideDriverInfo);
        driverImage = (ImageView) findViewById(R.id.imageViewInRideDriver);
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
        freeRidesLayout = (LinearLayout) findViewById(R.id.linearLayoutSendInvites);
        sendInvitesText = (TextView) findViewById(R.id.textViewSendInvites);
        sendInvitesText.setTypeface(Fonts.semiBold(this), Typeface.BOLD);
        sendInvitesText2 = (TextView) findViewById(R.id.textViewSendInvites2);
        sendInvitesText2.setTypeface(Fonts.semiBold(this));

        // Views for the map centre pin and its ETA text, kept in fields for later map updates. The
        // pin view itself is only found, not stored.
        searchLayout2 = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
        footerLayout = (RelativeLayout) findViewById(R.id.centreLocationRl);
        RelativeLayout pinEtaRl = (RelativeLayout) findViewById(R.id.relativeLayoutPinEtaRotate);
        centerPinView = (ImageView) findViewById(R.id.centreLocationPin);
        centerPinMarginImage = (ImageView) findViewById(R.id.imageViewCenterPinMargin);
        driverCountText2 = (TextView) findViewById(R.id.textViewCentrePinETA);
        driverCountText2.setTypeface(Fonts.regular(this));
        ((TextView)findViewById(R.id.textViewCentrePinETAMin)).setTypeface(Fonts.regular(this));

        // Ride summary and review views. Rating, comments, invoice link and thumbs controls all
        // live inside endRideReviewLayout.
        endRideReviewLayout = (RelativeLayout) findViewById(R.id.endRideReviewRl);
        rideSummaryScroll = (ScrollView) findViewById(R.id.scrollViewRideSummary);
        layoutDriverDetails = (LinearLayout) findViewById(R.id.linearLayoutRideSummaryContainer);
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
        searchLayout3 = (LinearLayout) findViewById(R.id.llPayOnline);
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
        fareEditText = (PrefixedEditText) findViewById(R.id.etTipOtherValue);
        payTipButton = (Button) findViewById(R.id.bPayTip);
        // Focus is dropped from the free tip field so the keyboard does not open by itself on this
        // screen.
        fareEditText.clearFocus();
        payViaUpiLayout = (LinearLayout) findViewById(R.id.llPayViaUpi);
        contentLayout = payViaUpiLayout;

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
            updateRideStateViews(passengerScreenMode);
        });

        // Needs end ride data and a tipAmount above 0, otherwise a toast asks for an amount. If
        // the ride's payment option is STRIPE_CARDS, a payment option dialog opens titled
        // pay_for_tip_using. Any other option pays at once through payTip with -1 as the second
        // argument. For example, tipAmount 30 on a non-card ride calls payTip(30.0, -1).
        payTipButton.setOnClickListener(view -> {
            if (Data.autoData != null && Data.autoData.getEndRideData() != null) {
                if (tipAmount > 0) {
                    if (Data.autoData.getEndRideData().getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
                        getPaymentOptionDialog().show(Data.autoData.getEndRideData().getPaymentOption(), getString(R.string.pay_for_tip_using));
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
        fareEditText.addTextChangedListener(addressTextWatcher);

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
        specialPickupAdapter = new SpecialPickupItemsAdapter(this, hoverInfos);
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
                Data.autoData.setPickupLatLng(latLng);
                Log.e("pickuplogging", "special pickup spin itemsel" + Data.autoData.getPickupLatLng());
                getFindDriverApi().setPickupLatLng(latLng);
                isDropSet = true;

                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16), getRefreshIntervalForMode(), null);
                updateCurrentLocationMarker();
                // The label ends with a comma and space so it joins the address. Label Gate 2 and
                // address Main Road give Gate 2, Main Road in all three pickup texts.
                pickupLabel = Data.autoData.getNearbyPickupRegions().getHoverInfo().get(position).getText() + ", ";
                pendingDropAddress = pickupLabel;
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
                if (Data.autoData.getShowFareEstimate().equalsIgnoreCase("1")) {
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
        pokestopIconPrimary = (ImageView) findViewById(R.id.imageViewPokemonOnOffInitial);
        pokestopIconPrimary.setVisibility(View.GONE);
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
                Utils.hideSoftKeyboard(HomeActivity.this, pickupTextView);
                Utils.hideSoftKeyboard(HomeActivity.this, carNumberTextView);
                Utils.hideSoftKeyboard(HomeActivity.this, secondaryAddressText);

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
                            bottomPanel.getRequestRideOptions().getPromoCouponsDialog().show(Data.userData.getCoupons(ProductType.AUTO,HomeActivity.this,false));
                        }
                        GAUtils.event("Rides ", "Home ", "Offers Bar Clicked ");

                    } else if (bottomPanel.getRequestRideOptions().getRegionSelected().getRideType() == RideTypeValue.NORMAL.getOrdinal()) {
                        Data.deepLinkIndex = bottomPanel.getRequestRideOptions().getRegionSelected().getOfferDeepIndex();
                        DeepLinkAction.consumePendingDeepLink(HomeActivity.this, getMapCenterLatLng());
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
                    bottomPanel.getRequestRideOptions().getPromoCouponsDialog().show(Data.userData.getCoupons(ProductType.AUTO, HomeActivity.this,false));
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
        paymentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPanel.getRequestRideOptions().getPaymentOptionDialog().show(-1, null);
            }
        });
        // An empty listener makes the driver info area consume taps.
        driverInfoLayout.setOnClickListener(new OnClickListener() {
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
        jugnooAnimationView = (ImageView) findViewById(R.id.jugnoo_animation);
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
                            callFindADriver(true, false, false, null);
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
                            updateDropMarkLayout(1);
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
                openShareActivity(false);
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
                checkCampaignAvailability();
                bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        buttonCancelInAppCampaign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCampaign();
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
        // an extra and as the request code. pendingCount 1 records that the pickup heart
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
                pendingCount = 1;
            }
        });

        // The short name is empty when the destination text equals the full drop address, and is
        // the shown text otherwise. Text Home with address 12 Park St gives the short name Home,
        // while identical text gives an empty one. pendingCount 2 marks the drop heart.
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
                pendingCount = 2;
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
                        animateMenuItemDown(parent, topBarLayout, true, true);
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
                        animateMenuItemDown(parent, topBarLayout, false, true);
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
                    Prefs.with(HomeActivity.this).save("entered_destination", "");
                    Data.autoData.getMultiDestList().clear();
                    bottomPanel.getRequestRideOptions().updateFareViews();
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
                    onPlaceSearchPost(Data.autoData.getPickupSearchResult(), placeSearchMode);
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

        // Cancels the pending request unless the session id is exactly the empty string. Exceptions
        // are printed.
        initialCancelRideText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!"".equalsIgnoreCase(Data.autoData.getSessionId())) {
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
                restartFindDriver(false);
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
        freeRidesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Data.deepLinkIndex = (Data.autoData.getInRideSendInviteDeepIndex());
                    DeepLinkAction.consumePendingDeepLink(HomeActivity.this, getMapCenterLatLng());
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
                    if(Data.autoData.isMultiDestEnabled() && bottomPanel.getRequestRideOptions().getRegionSelected().getMultipleStopsEnabled() == 1) {
                        openMultiStops();
                        return;
                    }
                    if (Data.autoData.getAssignedDriverInfo().getEditDropLocked() != 1
                            && Prefs.with(HomeActivity.this).getInt("reverse_bid", 0) != 1) {
                        restartFindDriver(true);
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
                            badgesAdapter = new BadgesAdapter(HomeActivity.this, Data.autoData.getFeedbackInfos().get(scoreInt).getImageBadges());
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
                    if (!Data.autoData.getFeedbackInfos().isEmpty()) {
                        addComplimentText.setVisibility(View.VISIBLE);
                        addComplimentText.setText(Data.autoData.getFeedbackInfos().get(scoreInt).getTitle());

                        try {
                            if (Data.autoData.getFeedbackInfos().get(scoreInt).getImageBadges().size() > 1) {
                                Picasso.with(HomeActivity.this).load(Data.autoData.getFeedbackInfos().get(scoreInt).getImageBadges().get(0).getImage()).transform(new CircleTransform())
                                        .into((ImageView) findViewById(R.id.badge1));
                                Picasso.with(HomeActivity.this).load(Data.autoData.getFeedbackInfos().get(scoreInt).getImageBadges().get(1).getImage()).transform(new CircleTransform())
                                        .into((ImageView) findViewById(R.id.badge2));
                                badgesNormalLayout.setVisibility(View.VISIBLE);
                            } else {
                                badgesNormalLayout.setVisibility(View.GONE);
                            }
                            feedbackReasonsAdapter = new FeedbackReasonsAdapter(HomeActivity.this, Data.autoData.getFeedbackInfos().get(scoreInt).getReasons(), new FeedbackReasonsAdapter.FeedbackReasonsListEventHandler() {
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
                            if (Data.autoData.getFeedbackInfos().get(scoreInt).getReasons().size() > 0) {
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
                    public void keyboardClosed() {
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
                    String selectedFeedbackType = !Data.autoData.getFeedbackInfos().isEmpty()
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
        searchLayout3.setOnClickListener(new OnClickListener() {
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
                if (Data.autoData != null && Data.autoData.getEndRideData() != null && Data.autoData.getEndRideData().toPay > 0 && HomeActivity.passengerScreenMode == PassengerScreenMode.P_RIDE_END) {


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
                            Prefs.with(HomeActivity.this).save("sp_pokestop_enabled_by_user", 0);
                        } else {
                            Prefs.with(HomeActivity.this).save("sp_pokestop_enabled_by_user", 1);
                        }
                        updatePokestopVisibility(passengerScreenMode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pokestopIconPrimary.setOnClickListener(pokemonClickListener);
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
        etaText6 = (TextView) findViewById(R.id.tvAddedTip);
        etaText6.setVisibility(View.GONE);
        tutorialBannerCloseIcon = (ImageView) findViewById(R.id.ivCrossTutorialBanner);

        // Closing the tutorial banner hides it and saves tutorial_skipped as true.
        tutorialBannerCloseIcon.setOnClickListener((view) -> {
            tutorialBannerCard.setVisibility(View.GONE);
            Prefs.with(this).save("tutorial_skipped", true);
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

        jeanieController = new JeanieController(this);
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
        loadBannerImage();

        // A non-empty customer_tutorial_banner_text opens the tutorial screen at FIRST_LOGIN on
        // every onCreate in which the preference is still non-empty.
        if (!Prefs.with(this).getString("customer_tutorial_banner_text", "").isEmpty()) {
            Intent intent = new Intent(HomeActivity.this, TutorialActivites.class);
            intent.putExtra(TutorialActivites.class.getSimpleName() + "position", "FIRST_LOGIN");
            startActivity(intent);
        }
    }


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
            ASSL.releaseViews(drawerLayout);
			removePendingRunnable();
			stopPolling();
			cancelPendingOverlay();
			streamClient.disconnect();
			// The home screen lies under every other screen: with it gone, the location is no longer followed.
			MyApplication.getInstance().getLocationFetcher().destroy();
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
					// The drivers around the point the screen opens at are asked at the map's first settle.
					needsPickupRefresh = true;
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
							if (Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()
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

								DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, "Driver Info", ""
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
								passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL) && Data.autoData.getAssignedDriverInfo() !=
								null && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()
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
			mapStateListener = new MapStateListener(googleMap, touchableMapFragment, this) {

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
						pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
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

            confirmMyLocationBtn.setOnClickListener(clickListener);

            cancelRideButton.setOnClickListener(clickListener);

            actionButton.setOnClickListener(clickListener);

            confirmButton.setOnClickListener(clickListener);

            specialPickupLocationButton.setOnClickListener(clickListener);
            customerLocationButton.setOnClickListener(clickListener);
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
            // The ride the user had when the app was opened (still on, or ended) is taken up from its status.
            checkRideStatus(false);

            // After 500 ms, if no drop is set and no ride data is loaded, a simulated tap on the
            // destination layout opens destination entry.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(Data.autoData != null){
                        if(Data.autoData.getDropLatLng() == null && !isRideDataLoaded() && passengerScreenMode == PassengerScreenMode.P_INITIAL){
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
			Branch.getInstance(HomeActivity.this)
					.setIdentity(Data.userData.userIdentifier);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clears any unverified login data left from sign-in.
		Prefs.with(this).save("login_unverified_data_type", "");
		Prefs.with(this).save("login_unverified_data", "");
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
			Prefs.with(this).save("state_restore_needed", 0);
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
                    bottomPanel.update();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh the offers once a promo scratch card has been revealed
        new Handler().postDelayed(() -> {
            if (Prefs.with(this).getBoolean("sp_promo_scratched", false)) {
                bottomPanel.getOptionsFragment().updateOffersCount();
                Prefs.with(this).save("sp_promo_scratched", false);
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
            Data.onActivityResumed(this);
            openHomeSwitcherClient(this, getMapCenterLatLng());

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
                                && PermissionCommon.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, HomeActivity.this)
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
                        drawerLayout.closeDrawer(GravityCompat.START);
                        getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.thank_you_for_valuable_feedback));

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
                    Prefs.with(this).save("upload_contacts_error", "");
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
                    DialogPopup.alertPopupWithListener(HomeActivity.this, getString(R.string.confirm_payment_via_card_ending_format, MyApplication.getInstance().getWalletCore().getCardEnding(HomeActivity.this, Data.autoData.getPickupPaymentOption())),
                            view -> getDriverTipInteractor().submitTip(tipAmount, Data.autoData.getEndRideData().getEngagementId()));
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
                        updateScreenForMode(passengerScreenMode);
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
                                    refreshPlaceViews();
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
        if (!Data.autoData.getMultiDestList().isEmpty()) {
            stopsCountText.setVisibility(View.VISIBLE);
            stopsBesidesDropOldText.setVisibility(View.VISIBLE);
            stopsCountText2.setVisibility(View.VISIBLE);
            stopsCountText3.setVisibility(View.VISIBLE);
            stopsCountText.setText(Data.autoData.getMultiDestList().size() + " " + getString(R.string.stops_to));
            stopsCountText2.setText(Data.autoData.getMultiDestList().size() + " " + getString(R.string.stops_to));
            stopsCountText3.setText(Data.autoData.getMultiDestList().size() + " " + getString(R.string.stops_to));
            stopsBesidesDropOldText.setText(Data.autoData.getMultiDestList().size() + " " + getString(R.string.stops_to));
        } else {
            stopsCountText.setVisibility(View.GONE);
            stopsBesidesDropOldText.setVisibility(View.GONE);
            stopsCountText2.setVisibility(View.GONE);
            stopsCountText3.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCurrentItemChanged(int itemID, int position) {
        badgesScrollView.smoothScrollToPosition(position);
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

            inRideDriverNameText.setText(Data.autoData.getAssignedDriverInfo().name);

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
                    float scale = Math.min(ASSL.xScale(), ASSL.yScale());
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
                inRideDriverCarNumberText.setText(Data.autoData.getAssignedDriverInfo().getVehicleNumber());
            } else {
                inRideDriverCarNumberText.setVisibility(View.GONE);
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
                    driverRatingText.setText(decimalFormatOneDigit.format(rating));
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
                    float scale = Math.min(ASSL.xScale(), ASSL.yScale());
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

	/**
	 * Sends the skip-rating request without waiting for the reply; both callbacks only log. The
	 * same params are also stored as a pending API call, then local feedback state is cleared and
	 * the ride state is reset. Any exception is printed and the rest of the steps are skipped.
	 */
	public void skipRatingByCustomer(final Activity activity, String engagementId2) {
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("access_token", Data.userData.accessToken);
			params.put("engagement_id", engagementId2);
			new HomeUtil().putDefaultParams(params);

			RestClient.getApiService().skipRatingByCustomer(params, new retrofit.Callback<SettleUserDebt>() {
				@Override
				public void success(SettleUserDebt feedbackCommonResponse, Response response) {
					Log.i("Home Screen", "skipRatingByCustomer response = " + response);
				}

				@Override
				public void failure(RetrofitError error) {
					Log.e("Home Screen", "skipRatingByCustomer error=" + error.toString());
				}
			});

			// Stored as soon as the request is enqueued, whatever the network callback later
			// reports.
			MyApplication.getInstance().getDatabase().insertPendingApiCall(activity,
					PendingCall.SKIP_RATING_BY_CUSTOMER.getPath(), params);

			// A separate try, so that a failure while clearing feedback reasons does not stop the
			// ride state from being reset below.
			try {
				Data.autoData.getFeedbackReasons().clear();
			} catch (Exception e) {
				e.printStackTrace();
			}

			isRideRequested =true;
			resetRideState(0);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the marker options and hands them to driverInfo.addMarker together with the ETA text,
	 * which creates the marker on googleMap. The anchor (0.5, 0.5) centres the icon on the
	 * position, so the bearing rotation turns it about its middle. zIndex 2 keeps it above the
	 * pickup marker, which uses zIndex 1. The snippet carries the driver id as a string.
	 */
	public Marker addDriverMarker(DriverInfo driverInfo, String eta) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("driver shown to customer");
		markerOptions.snippet("" + driverInfo.driverId);
		markerOptions.position(driverInfo.latLng);
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.zIndex(2.0f);
		markerOptions.rotation((float) driverInfo.getBearing());
		return driverInfo.addMarker(eta, this, googleMap, markerOptions);
	}
	/**
	 * Dropping the list and redrawing removes these routes from the map; any exception is only
	 * printed.
	 */
	public void clearRoutePolylines2() {
		try {
			this.polylineOptionsList = null;
			redrawPolylines();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Both views are shown only when a drop location is set and the selected region's ride type is
	 * 1. In every other case both are hidden.
	 */
	public void updateRideButtonsVisibility() {
		if (Data.autoData.getDropLatLng() != null && bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == 1) {
			dropAddNewImage.setVisibility(View.VISIBLE);
			centerPinView.setVisibility(View.VISIBLE);
		} else {
			dropAddNewImage.setVisibility(View.GONE);
			centerPinView.setVisibility(View.GONE);
		}

	}
	/**
	 * Does nothing when redirectToSplashIfDataMissing returns true. When offline, it shows the
	 * retry dialog with connection_lost_desc. When online, it shows a loading dialog and requests
	 * the summary with show_ride_menu set to 0. Every failure path dismisses the loading dialog
	 * and ends in showRetryDialog.
	 */
	public void getRideSummary(final Activity activity, final String engagementId, final Promo promo) {
		if (!redirectToSplashIfDataMissing(activity)) {
			if (MyApplication.getInstance().isOnline()) {
				Log.d("HomeActivityRental", "GetRideSummmary online");
				DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));

				HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);
				params.put("engagement_id", engagementId);
				params.put("show_ride_menu", "0");
				new HomeUtil().putDefaultParams(params);

				RestClient.getApiService().getRideSummary(params, new retrofit.Callback<ShowPanelResponse>() {
					@Override
					public void success(final ShowPanelResponse showPanelResponse, final Response response) {
						// The raw body is read back into a string because the handling below
						// parses it as a JSONObject rather than using the typed showPanelResponse.
						String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
						Log.i("Home Screen", "getRideSummary response = " + responseStr);
						DialogPopup.dismissLoadingDialog();
						try {
							JSONObject jObj = new JSONObject(responseStr);
							// When the common error handler deals with the response, this callback
							// does nothing more and shows no retry dialog.
							if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
								int flag = jObj.getInt("flag");
								// Only the RIDE_ENDED flag moves on to the ride-end screen; any
								// other flag shows the retry dialog.
								if (ApiResponseFlags.RIDE_ENDED.getOrdinal() == flag) {
									try {
										// optInt falls back to the value already stored, so a
										// response without this key leaves the setting unchanged.
										int goodFeedBackViewType = jObj.optInt("ride_end_good_feedback_view_type", Data.autoData.getRideEndGoodFeedbackViewType());
										Data.autoData.setRideEndGoodFeedbackViewType(goodFeedBackViewType);
									} catch (Exception e) {
										e.printStackTrace();
									}

									JSONParser.parseRideEndResponse(activity, jObj);
									Data.userData.updateWalletBalance(jObj, false);
									MyApplication.getInstance().getWalletCore().parsePaymentModes(jObj);
									// The end-ride data is parsed with the ride type of the region
									// that is current now.
									Data.autoData.setEndRideData(JSONParser.parseEndRideData(jObj, engagementId, Data.autoData.getRegionSelected().getRideType()));

									clearSessionCache();


									if (jObj.has("feedback_info")) {
										JSONParser.parseFeedbackReasons(jObj.getJSONArray("feedback_info"));
									}
									// The mode is set before switchPassengerScreen so that code
									// reading the static field during the switch sees P_RIDE_END.
									passengerScreenMode = PassengerScreenMode.P_RIDE_END;
									updateScreenForMode(passengerScreenMode);

									Utils.hideSoftKeyboard(activity, pickupTextView);
									Utils.hideSoftKeyboard(activity, secondaryAddressText);
									Utils.hideSoftKeyboard(activity, etaText4);
									refreshHomeUi();
									// The scratch card is shown last, after the ride-end screen
									// and the home UI have been refreshed.
									showScratchCard(promo);
								} else {
									Log.d("HomeActivityRental", "GetRideSummmary Offline 1");
									showRetryDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again),promo);
								}
							}
						} catch (Exception exception) {
							// A JSON or parsing failure is handled like a lost connection and
							// offers a retry.
							exception.printStackTrace();
							Log.d("HomeActivityRental", "GetRideSummmary offline 2");
							showRetryDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again),promo);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.d("HomeActivityRental", "GetRideSummmary offline 3");
						Log.e("Home Screen", "getRideSummary error=" + error);
						DialogPopup.dismissLoadingDialog();
						showRetryDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again),promo);
					}
				});
			} else {
				showRetryDialog(activity, engagementId, activity.getString(R.string.connection_lost_desc),promo);
			}
		}
	}

	/**
	 * Does nothing while the emergency contacts list is null. The dialog is kept in alertDialog
	 * and opened with the stored emergency-mode pref, which defaults to 0.
	 */
	public void showEmergencyDialog(Activity activity) {
		if (Data.userData.getEmergencyContactsList() != null) {
			this.alertDialog = new EmergencyDialog(activity, Data.autoData.getEngagementId(), new EmergencyDialog.CallBack() {
				@Override
				public void onEnableEmergencyModeClick(View view) {
					// Opens EmergencyActivity in activate mode with the current engagement id and
					// the id of the assigned driver.
					Intent emergencyIntent = new Intent(HomeActivity.this, EmergencyActivity.class);
					emergencyIntent.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal());
					emergencyIntent.putExtra("engagement_id", Data.autoData.getEngagementId());
					emergencyIntent.putExtra("driver_id", Data.autoData.getAssignedDriverInfo().driverId);
					HomeActivity.this.startActivity(emergencyIntent);
					HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
					GAUtils.event("Rides ", "Help Popup ", "Enable Emergency Mode Clicked ");
				}


				@Override
				public void onCloseClick(View view) {
				}

				@Override
				public void onInAppSupportClick(View view) {
					// Support is chosen in order: chat when it is enabled, then the email screen
					// when its menu tag is on, otherwise SupportActivity. That last path needs a
					// numeric engagement id for Integer.parseInt.
					if (Data.isChatSupportEnabled()) {
						openSupportChat(true);
					} else {
						if (Data.isMenuTagEnabled(MenuInfoTags.EMAIL_SUPPORT)) {
							activity.startActivity(new Intent(activity, SupportMailActivity.class));
						} else {
							Intent supportIntent = new Intent(HomeActivity.this, SupportActivity.class);
							supportIntent.putExtra("engagement_id", Integer.parseInt(Data.autoData.getEngagementId()));
							HomeActivity.this.startActivity(supportIntent);
							HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);

						}
					}
					GAUtils.event("Rides ", "Help Popup ","In App Support Clicked ");
				}

				@Override
				public void onEmergencyModeDisabled(String emergencyStatusCode) {
					disableEmergency(emergencyStatusCode);
				}

				@Override
				public void onDismiss() {
				}

				@Override
				public void onSendRideStatusClick(View view) {
					// Same activity in send-ride-status mode; unlike the activate path, no driver
					// id is passed.
					Intent emergencyIntent = new Intent(HomeActivity.this, EmergencyActivity.class);
					emergencyIntent.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal());
					emergencyIntent.putExtra("engagement_id", Data.autoData.getEngagementId());
					HomeActivity.this.startActivity(emergencyIntent);
					HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
					GAUtils.event("Rides ", "Help Popup ", "Send Ride Status Clicked ");
				}
			}).show(Prefs.with(this).getInt("sp_emergency_mode_enabled", 0));
		}
	}

	@Override
	public void onPlaceSearchPre() {
		// The spinner starts only for a pickup search on the initial or search screen, and only
		// when free roam is not disabled. The log line below runs in every case.
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode) {
			if (isFreeRoamDisabled) {
				return;
			}
			if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.spin();
			}
		}

	     Log.e("onPlaceSearchPre", "=");
	}

	/**
	 * && binds tighter than ||, so this runs when (initial mode, no pending request, and free-roam
	 * pref 0) or when pickupAddressRemoved is true. The pref defaults to 1, so the first part
	 * needs that pref to be set to 0. Exceptions are swallowed.
	 */
	public void updateCurrentLocationMarker() {
		try {
			if (passengerScreenMode == PassengerScreenMode.P_INITIAL && !isRideRequestPending
					&& Prefs.with(this).getInt("customer_pickup_free_roam_allowed", 1) == 0 || pickupAddressRemoved) {
				LatLng pickupLatLng = Data.autoData.getPickupLatLng();
				// The icon shows the ETA of the region selected in the bottom panel.
				BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getPickupEtaMarker(this,
						bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getEta(),
						getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size)));
				// An existing marker is moved and given the new icon. A new one is created only
				// when shouldHideCurrentLocationMarker returns false.
				if (currentLocationMarker != null) {
					currentLocationMarker.setPosition(pickupLatLng);
					currentLocationMarker.setIcon(markerIcon);
				} else if (!shouldHideCurrentLocationMarker()) {
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.title("customer_current_location");
					markerOptions.snippet("");
					markerOptions.position(pickupLatLng);
					markerOptions.icon(markerIcon);
					// zIndex 1 keeps this marker below driver markers, which use 2.
					markerOptions.zIndex(1.0f);
					currentLocationMarker = googleMap.addMarker(markerOptions);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Changes the hints only while no drop location is set. A pool ride shows destination_required
	 * in both fields. Other rides show enter_destination, except in the secondary field, which
	 * shows text_where_to_go when the pickup address was removed and
	 * customer_remove_pickup_address_hit is 1.
	 */
	public void updateDestinationHint(int rideType) {
		if (rideType == RideTypeValue.POOL.getOrdinal()) {
			if (Data.autoData.getDropLatLng() == null) {
				destinationText.setText(getResources().getString(R.string.destination_required));
				destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
				destinationTextSecondary.setText(getResources().getString(R.string.destination_required));
				destinationTextSecondary.setTextColor(getResources().getColor(R.color.text_color_light));
			}
		} else if (Data.autoData.getDropLatLng() == null) {
			destinationText.setText(getResources().getString(R.string.enter_destination));
			destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
			// a different hint when the pickup address is not shown
			int hintRes = R.string.enter_destination;
			if (pickupAddressRemoved && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) {
				hintRes = R.string.text_where_to_go;
			}
			destinationTextSecondary.setText(getResources().getString(hintRes));
			destinationTextSecondary.setTextColor(getResources().getColor(R.color.text_color_light));
		}
	}

	/**
	 * The dialog's button calls getRideSummary again with the same engagement id and promo, so
	 * retries can repeat until one succeeds.
	 */
	public void showRetryDialog(final Activity activity, final String engagementId, final String message, final Promo promo){
		DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRideSummary(activity, engagementId, promo);
			}
		});

	}

	/**
	 * Looks the fragment up by its class-name tag; the result is null when it has not been added.
	 */
	public ScheduleRideFragment findScheduleRideFragment() {
		return (ScheduleRideFragment) getSupportFragmentManager().findFragmentByTag(ScheduleRideFragment.class.getName());
	}

	/**
	 * Earlier updates are stopped first, so repeated calls do not leave a second stream or timer
	 * running. The stream path is used unless driver_tracking_using_stream_enabled is 0. It
	 * connects only when online and in the request or arrived state. When offline in one of those
	 * states it disconnects and offers a tap-to-retry popup that calls this method again; online
	 * in any other state it just disconnects.
	 */
	public void startDriverTracking() {
		stopDriverLocationUpdates();
		if(Prefs.with(this).getInt("driver_tracking_using_stream_enabled", 1) == 1){
			if(MyApplication.getInstance().isOnline() && isRequestOrArrivedState()){
				streamClient.connect(buildDriverRequestParams(), locationStreamCallback);
			}else{
				streamClient.disconnect();
				if(isRequestOrArrivedState() && !MyApplication.getInstance().isOnline()) {
					DialogPopup.alertPopupWithButtonListener(HomeActivity.this,
							"",
							getString(R.string.no_internet_connection),
							getString(R.string.tap_to_retry),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									startDriverTracking();
								}},
							false);
				}
			}
		}else{
			// polls the assigned driver's location at a fixed rate
			refreshTimer = new Timer();
			// Runs on the Timer's background thread, so the blocking getDriverCurrentLocation call
			// does not run on the UI thread.
			locationTimerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						// The mode, network and data checks are repeated on every tick, because
						// the ride can move to another screen between ticks; when they fail, the
						// tick does nothing.
						if (MyApplication.getInstance().isOnline()
								&& (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
								|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)
								&& Data.userData != null && Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getPickupLatLng() != null) {
							final long startTs = System.currentTimeMillis();
							Response response = RestClient.getApiService().getDriverCurrentLocation(buildDriverRequestParams());
							String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
							consumeDriverLocationUpdates(responseStr);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// The interval pref is in milliseconds and defaults to 30000, with a first delay of
			// 5000. With the default, polls run at about 5 s, 35 s, 65 s and so on.
			int timing = Prefs.with(this).getInt("customer_fetch_driver_location_interval", 30000);
			refreshTimer.scheduleAtFixedRate(locationTimerTask, 5000, timing);
		}

	}

	/**
	 * Reads the confirmation message, falling back to sharing_your_ride_with, and a user_names
	 * array of objects with user_name. A missing array gives an empty list. The text is updated
	 * first, then both values are stored on the assigned driver info; if that is missing, the
	 * exception is caught after the text has changed.
	 */
	public void onSharingUsersReceived(JSONObject jsonObject) {
		try {
			String sharedConfirmationString = jsonObject.optString("message",
					getResources().getString(R.string.sharing_your_ride_with));
			ArrayList<String> sharedUsersNames = new ArrayList<>();
			JSONArray jSharedUsersArray = jsonObject.optJSONArray("user_names");
			if (jSharedUsersArray != null) {
				for (int i = 0; i < jSharedUsersArray.length(); i++) {
					// optString gives an empty string when an entry has no user_name, so such an
					// entry is still added to the list.
					sharedUsersNames.add(jSharedUsersArray.getJSONObject(i).optString("user_name"));
				}
			}
			updateSharingText(sharedConfirmationString, sharedUsersNames);
			Data.autoData.getAssignedDriverInfo().setSharingMessage(sharedConfirmationString);
			Data.autoData.getAssignedDriverInfo().setSharedUserNames(sharedUsersNames);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the activity to its pre-ride state once a ride is over. Removing the engagement has
	 * its own try block, so a failure there does not skip the rest of the reset. The second block
	 * runs in order: user mode, rate dialog, ride and pickup fields, caches and flags, UI refresh,
	 * then a delayed camera reset.
	 */
	public void resetRideState(int status) {
		try {
			removeEngagement(Data.autoData.getEngagementId());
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
			Data.autoData.setDropLatLng(null);
			Data.autoData.setDropAddress(null);
			Log.e("pickuplogging", "afterRideFeedbackSubmitted" + Data.autoData.getPickupLatLng());
			Data.autoData.setPickupLatLng(null);
			Data.autoData.setPickupAddress("");
			Data.autoData.setPickupAddressType(0);

			Data.setRideActive(false);
			Data.autoData.clear();


			// The cache may be null, hence the check; when present it is emptied in place.
			if (getFindDriverApi().getCachedResults() != null) {
				getFindDriverApi().getCachedResults().clear();
			}
			if (!searchEditText2.getText().toString().isEmpty()) {
				searchEditText2.setText("");
			}
			isRideRequestPending = false;
			cancelPending = false;
			Data.setRideActive(false);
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
							if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 0 || bidMode) {
								LatLng lng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
								Log.e("pickuplogging", "afterRideFeedbackSubmitted delayed runnable" + lng);
								Log.e("findADriverAndGeocode", "afterRideFeedback");
								handleLocationChange(lng, true, true, true,true);
							}
							passengerScreenMode = PassengerScreenMode.P_INITIAL;
							updateScreenForMode(passengerScreenMode);
						}
					}
				}
			}, 500);
			Utils.hideSoftKeyboard(this, searchEditText);
			try {
				// Logs a purchase using the final fare and its currency code. It has its own
				// catch, so a missing end-ride value or an invalid code for Currency.getInstance
				// stays inside this block.
				AppEventsLogger.newLogger(this).logPurchase(BigDecimal.valueOf(Data.autoData.getEndRideData().finalFare), Currency.getInstance(Data.autoData.getEndRideData().getCurrency()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onAppInterrupt2() {
		// An app interrupt resets the ride estimate and passes true, whereas a driver search
		// failure passes false.
		resetRideEstimate(true);
	}

	public SlidingBottomPanelV4 getSlidingPanel() {
		return bottomPanel;
	}

	public void onSlidingPanelStateChanged(int panelState) {

	}

	public void onCameraIdle() {

	}

	/**
	 * Called after a driver search fails. It resets the estimate and then picks a follow-up based
	 * on the next request level after requestLevel.
	 */
	void showDriverSearchFailure(Activity activity, boolean noDriversAvailable, String errorMessage, int requestLevel) {
		try {
			resetRideEstimate(false);
			ArrayList<FindADriverResponse.RequestLevels> requestLevels = Data.autoData.getRequestLevels();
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
				bottomPanel.getRideOptionsFragment().setSelectedCoupon(null);
				noDriversDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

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
						params.put("engagement_id", Data.autoData.getEngagementId());
						params.put("access_token", Data.userData.accessToken);
						new HomeUtil().addCommonParams(params);
						// A blocking network call on the Timer thread. Parsing also happens here,
						// and only map and database work is posted to the UI thread.
						Response response = RestClient.getApiService().getOngoingRidePath(params);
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
												Data.autoData.getAssignedDriverInfo().latLng = p;
												drawRoutePolyline(Data.autoData.getAssignedDriverInfo().latLng, animatingDriver, points);
											} else if(!dropLocationSet){
												drawRoutePolyline(Data.autoData.getAssignedDriverInfo().latLng, animatingDriver, points);
											}
											try {
												// New segments are stored first; then the cached
												// polylines are nulled so that redrawPolylines
												// builds them again.
												MyApplication.getInstance().getDatabase().insertRidePaths(ridePaths);
												polylineOptionsList = null;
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
					Data.autoData.getAssignedDriverInfo().latLng = lastPickupLatLng;
				}
				driverMarker2 = createDriverMarker(Data.autoData.getAssignedDriverInfo());
				// A pref value of 0 keeps the marker but gives it a transparent icon.
				if (Prefs.with(this).getInt("show_driver_marker_in_ride", 1) == 0) {
					driverMarker2.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getMarkerBitmap(this, R.drawable.ic_marker_transparent)));
				}
				// Sets a rotation only when the marker has none. A saved non-zero bearing pref
				// takes priority over the driver info's bearing.
				if (driverMarker2.getRotation() == 0) {
					if (Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0f), 0f) != 0) {
						driverMarker2.setRotation(Prefs.with(this).getFloat("driver_bearing", 0f));
					} else {
						driverMarker2.setRotation((float) Data.autoData.getAssignedDriverInfo().getBearing());
					}
				}
			}
			MarkerAnimation.clearAnimations();
			// The first fetch runs after 100 ms, then repeats at a fixed rate every
			// "customer_fetch_inride_path_interval" ms, which defaults to 30000.
			fareTimer.scheduleAtFixedRate(pathFetchTask, 100, Prefs.with(this).getInt("customer_fetch_inride_path_interval", 30000));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onComingFromNotification() {

	}

	public void onMapStateChanged() {

	}

	@Override
	public void onScheduleCancelled() {

	}

	public void onSearchCleared() {

	}

	public void onSearchResultSelected(SearchResult searchResult, int position) {
		// Search result selection is handled entirely by AddressAdapter.handleSearchResult.
		AddressAdapter.handleSearchResult(this, searchResult, position);

	}

	@Override
	public CoroutineContext getCoroutineContext() {
		return null;
	}

	public void onBidCancelled() {

	}
}
