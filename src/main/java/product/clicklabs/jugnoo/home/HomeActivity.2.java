/*
 * Builds the passenger home screen's non-view state: map bookkeeping, search, pickup and drop, bid
 * countdown, rental lock polling and payment selection. The constructor wires every callback
 * object up front, so receivers, runnables and listeners exist before any lifecycle method can
 * register or post them. Those callbacks route into activity methods such as refreshScreen,
 * startRideRequest and switchPassengerScreen. Ride data is shared through the static Data.autoData
 * and the static passengerScreenMode, which several callbacks read to decide whether to act at
 * all. Timed work (bid countdown, fare refresh, lock polling) is posted on getHandler() and stops
 * by not reposting itself.
 */
package product.clicklabs.jugnoo.home;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.hippo.HippoNotificationConfig;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.mimevo.home.CallbackPaymentOptionSelector;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.fragments.StarSubscriptionCheckoutFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.t20.T20Ops;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
        RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    /**
     * Static, so the current screen mode is shared across instances; the fare runnable, the bid
     * push branch and the payment refresh all read it to gate their work.
     */
    public static PassengerScreenMode passengerScreenMode;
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
    private ApiFetchUserAddress apiFetchUserAddress;
    TextView textViewMessage;
    Button buttonAction;
    private BidsPlacedAdapter bidsPlacedAdapter;
    Timer timer;
    RelativeLayout relativeLayoutBottom;
    private TextView textViewInfo;
    LinearLayout linearLayoutOptions;
    RelativeLayout relativeLayoutTop;
    public SlidingBottomPanelV4 slidingBottomPanel;
    ImageView imageViewIcon;
    TextView textViewBidTimer;
    private ProgressWheel progressWheelBidTimer;
    ImageView imageViewHeader;
    TextView textViewTitle;
    PopupMenu popupMenu;
    EditText editTextAmount;
    public DrawerLayout drawerLayout;
    MenuBar menuBar;
    TopBar topBar;
    FABViewTest fabView;
    LinearLayout linearLayoutContainer;
    RelativeLayout relativeLayoutMain;
    RelativeLayout relativeLayoutOverlay;
    public RelativeLayout relativeLayoutPanel;
    public GoogleMap googleMap;
    private TextView textViewNotice;
    RelativeLayout relativeLayoutHeader;
    private PaytmRechargeDialog paytmRechargeDialog;
    ImageView imageViewCenterPin;
    private SelectorBitmapLoader selectorBitmapLoader;
    /**
     * The zoom values start at 2.0 and 0.0 here; nothing in this constructor changes them.
     */
    private float defaultZoom = 2.0F;
    private float minZoom = 0.0F;
    boolean mapLoaded;
    DecimalFormat decimalFormat;
    DecimalFormat decimalFormatOneDigit;
    ArrayList<Polyline> polylines;
    ArrayList<PolylineOptions> polylineOptionsList;
    boolean zoomedToMyLocation;
    boolean dropLocationSearched;
    boolean intentFired;
    boolean rideRequested;
    boolean feedbackSkipped;
    public boolean isDropSet;
    private int previousHeight;
    private int currentHeight;
    private int panelHeight;
    int dropCounter;
    public boolean dropLocationSet;
    public boolean confirmedScreenOpened;
    /**
     * Final and fixed at 4 in the constructor, since a final instance field must be assigned
     * exactly once there.
     */
    public final int maxCount;
    private String lastAddress;
    private T20Ops t20Ops;
    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    private ArrayList<SearchResult> searchResults;
    private int searchResultCount;
    public float previousZoomLevel;
    private boolean addressFetched;
    private String dropAddress;
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;
    private String lastPickupAddress;
    private ArrayList<Marker> regionMarkers;
    private ArrayList<MarkerOptions> regionMarkerOptions;
    private float lastZoom;
    private HippoNotificationConfig hippoNotificationConfig;
    public Gson gson;
    public Region selectedRegion;
    private Runnable hideTopBarInfoRunnable;
    String lastMessage;
    private boolean pendingRefresh;
    String pickupLabel;
    String dropLabel;
    boolean suggestionsShown;
    Integer selectedServiceType;
    private Integer previousServiceType;
    String scheduledTime;
    private boolean mpesaHandled;
    public boolean locationChanged;
    private float panelSlideOffset;
    View.OnClickListener clickListener;
    private boolean isMapDragged;
    Runnable refreshScreenRunnable;
    boolean firstLaunch;
    Runnable fareEstimateRunnable;
    private StreamClient streamClient;
    boolean streamStarted;
    private LogUpiResponse.LogUpiCallback logUpiCallback;
    private int clickCount;
    private Runnable resetClickCountRunnable;
    private ApiFindADriver apiFindADriver;
    private PartnerWithJugnooDialog partnerWithJugnooDialog;
    private PartnerWithJugnooDialog.Callback partnerDialogCallback;
    private int bottomPadding;
    private ArrayList<Marker> driverMarkers;
    private Runnable fillAmountRunnable;
    private StreamClient.LocationStreamCallback locationStreamCallback;
    private MarkerAnimation.CallbackAnim callbackAnim;
    private boolean markerAnimating;
    long lastUpdateTime;
    long lastFetchTime;
    long lastRefreshTime;
    long refreshInterval;
    boolean refreshRunning;
    private DeepLinkAction deepLinkAction;
    private ApiFareEstimate apiFareEstimate;
    private ApiFetchWalletBalance walletBalanceApi;
    private boolean driversShown;
    private ArrayList<Marker> extraMarkers;
    private BroadcastReceiver pushReceiver;
    private BroadcastReceiver walletReceiver;
    /**
     * Milliseconds left on the bid countdown; -1.0 until a countdown is set, so a tick run from
     * that state ends at once without reposting.
     */
    private double bidTimeRemaining;
    private Runnable bidTimerRunnable;
    private HomeUtil homeUtil;
    private HomeUtil.SavedAddressState savedAddressState;
    private ArrayList<Integer> idList;
    private CallbackPaymentOptionSelector paymentOptionSelector;
    private Integer lastPaymentOption;
    private int pollCount;
    /**
     * Gate for the lock-status poll chain: onFinish reposts the poll only while this is true, so
     * clearing it ends polling after the in-flight request.
     */
    private boolean pollLockStatus;
    private Runnable lockStatusRunnable;
    private boolean flagHandled;

    /**
     * Every field default and callback is assigned here instead of at declaration, so later
     * methods can assume these lists, formatters and runnables are non-null.
     */
    public HomeActivity() {
        // One boxed zero feeds both service-type fields below, so both start out equal.
        Integer integer = 0;
        mapLoaded = false;
        // Formats with at most two decimals and drops trailing zeros, e.g. 3.456 becomes "3.46"
        // and 2.0 becomes "2"; the one-digit format gives "3.5" for 3.456.
        decimalFormat = new DecimalFormat("#.##");
        decimalFormatOneDigit = new DecimalFormat("#.#");
        polylines = new ArrayList<>();
        polylineOptionsList = new ArrayList<>();
        zoomedToMyLocation = false;
        dropLocationSearched = false;
        intentFired = false;
        rideRequested = false;
        feedbackSkipped = false;
        isDropSet = false;
        previousHeight = 0;
        currentHeight = 0;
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
        hideTopBarInfoRunnable = new Runnable() {
            @Override
            public void run() {
                // 8 is View.GONE, so the info strip is removed from the layout rather than just
                // hidden.
                HomeActivity.this.topBar.infoView.setVisibility(8);
            }
        };
        lastMessage = "";
        pendingRefresh = false;
        pickupLabel = "";
        dropLabel = "";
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
                // Routes every click on views using this shared listener through one handleClick
                // method.
                HomeActivity.this.handleClick();
            }
        };
        isMapDragged = false;
        refreshScreenRunnable = new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.refreshScreen();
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
        resetClickCountRunnable = new Runnable() {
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
        fillAmountRunnable = new Runnable() {
            @Override
            public void run() {
                DialogPopup.dismissLoadingDialog();
                // Writes the ride's amount to pay in money format and moves the cursor to the end,
                // so any further typing appends after the prefilled amount.
                HomeActivity.this.editTextAmount.setText(Utils.getMoneyDecimalFormat().format(Data.autoData.getAmountToPay()));
                EditText editTextAmount = HomeActivity.this.editTextAmount;
                editTextAmount.setSelection(editTextAmount.getText().length());
                HomeActivity activity = HomeActivity.this;
                // The ride request starts only after the amount is filled, using the region chosen
                // in the request-options fragment of the sliding panel.
                activity.startRideRequest(activity.slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected());
            }
        };
        locationStreamCallback = new StreamClient.LocationStreamCallback() {
            @Override
            public void onLocationUpdate(String s) {
                // The stream client calls back with raw update text and asks for its request
                // params, so both sides of the stream go through activity methods.
                HomeActivity.this.handleLocationStream(s);
            }

            @Override
            public HashMap<String, String> getParams() {
                return HomeActivity.this.getStreamParams();
            }
        };
        callbackAnim = null;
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
        walletBalanceApi = null;
        driversShown = false;
        extraMarkers = new ArrayList<>();
        // Handles push broadcasts: app switching, recharge, chat, bids and M-Pesa results
        pushReceiver = new BroadcastReceiver() {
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
                                    // 8388611 is Gravity.START, so the side drawer is closed
                                    // before the app switch.
                                    if (HomeActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                                        HomeActivity.this.drawerLayout.closeDrawer(8388611);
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
                                    if (HomeActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                                        HomeActivity.this.drawerLayout.closeDrawer(8388611);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
                                            .equals(Config.getAutosClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getMealsClientId(), null, HomeActivity.this.getMapCenterLatLng(), bundle);
                                    }
                                } else if (intExtra1 == 3) {
                                    if (HomeActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                                        HomeActivity.this.drawerLayout.closeDrawer(8388611);
                                    }
                                    if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
                                            .equals(Config.getAutosClientId())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("app_cart_switch_bundle", true);
                                        MyApplication.getInstance().getAppSwitcher()
                                                .switchApp(HomeActivity.this, Config.getGroceryClientId(), null, HomeActivity.this.getMapCenterLatLng(), bundle);
                                    }
                                } else if (intExtra1 == 4) {
                                    if (HomeActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                                        HomeActivity.this.drawerLayout.closeDrawer(8388611);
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
                                HomeActivity.this.textViewChatCount.setVisibility(0);
                                // Shows the stored chat count, or 1 when no count has been stored.
                                HomeActivity.this.textViewChatCount.setText(String.valueOf(Prefs.with(HomeActivity.this)
                                        .getInt("chat_count", 1)));
                            } else if (122112 == intExtra) {
                                DeepLinkAction action = HomeActivity.this.deepLinkAction;
                                // This flag opens the pending deep link at the current map centre
                                // through the static helper.
                                DeepLinkAction.openDeepLink(HomeActivity.this, HomeActivity.this.getMapCenterLatLng());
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
        walletReceiver = new BroadcastReceiver() {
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
                    HomeActivity.this.textViewBidTimer.setText(String.valueOf((int) (HomeActivity.this.bidTimeRemaining / 1000.0)));
                    wheel = HomeActivity.this.progressWheelBidTimer;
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
        idList = new ArrayList<>();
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
                    HomeActivity.this.getPaymentOptionDialog().refresh();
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
                HomeActivity.this.getSlidingPanel().getRequestRideOptionsFragment().updatePaymentOptionView();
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
                    if (autoData != null && autoData.getRentalRideInfo() != null) {
                        // The stored status is passed in so the request can fall back to it.
                        HomeActivity.this.fetchLockStatus(Data.autoData.getRentalRideInfo().getLockStatus());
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
                // A status other than -1 is stored; on -1 the status read before the call is
                // written back, subject to the END_RIDE_LOCK comparison.
                if (response.getLockStatus() != -1) {
                    Data.autoData.getRentalRideInfo().setLockStatus(response.getLockStatus());
                } else if (response.getLockStatus() != GpsLockStatus.END_RIDE_LOCK.getOrdinal()) {
                    Data.autoData.getRentalRideInfo().setLockStatus(currentLockStatus);
                }
                // Re-applies the current screen mode so views reflect the updated lock status.
                HomeActivity.this.switchPassengerScreen(HomeActivity.passengerScreenMode);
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
        // 1 is Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(this, s, 1);
        View toastView = toast.getView();
        // getView() can return null for plain text toasts on newer Android releases; the toast is
        // then shown without re-centring.
        if (toastView != null) {
            TextView view = (TextView) toastView.findViewById(android.R.id.message);
            if (view != null) {
                // 17 is Gravity.CENTER, which centres the message text inside the toast.
                view.setGravity(17);
            }
        }
        toast.show();
    }

    private void setDropEngagedUi() {
        // With no drop point, the label, the cached dropAddress, the drop icon and its spinner are
        // all cleared so no earlier drop address stays on screen.
        if (Data.autoData.getDropLatLng() == null) {
            textViewDropAddress.setText("");
            dropAddress = "";
            imageViewDrop.setVisibility(8);
            progressWheelDrop.setVisibility(8);
        } else {
            prepareDropAddressView();
            imageViewDrop.setVisibility(0);
            Log.e("getAddressAsync", "setDropEngagedUI");
            // Otherwise the drop address is resolved from its LatLng and written into the drop
            // label, with the drop spinner and DROP search mode.
            fillAddressFromLocation(Data.autoData.getDropLatLng(), textViewDropAddress, progressWheelDrop, PlaceSearchListFragment.PlaceSearchMode.DROP);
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
        linearLayoutPrimary.setVisibility(0);
        relativeLayoutSecondary.setVisibility(8);
    }
}
