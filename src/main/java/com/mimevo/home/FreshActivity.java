package com.mimevo.home;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.facebook.CallbackManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hippo.HippoNotificationConfig;
import com.jugnoo.pay.activities.PaySDKUtils;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.commoncalls.ApiFetchRestaurantMenu;
import com.mimevo.datastructure.FilterCuisine;
import com.mimevo.datastructure.VendorDirectSearch;
import com.mimevo.dialogs.FreshSortDialog;
import com.mimevo.feed.ui.fragments.FeedHomeFragment;
import com.mimevo.feed.ui.views.TypeWriterTextView.Typewriter;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MealFragment;
import com.mimevo.fragments.MenusFragment;
import com.mimevo.pros.ui.fragments.ProsHomeFragment;
import com.mimevo.pros.ui.fragments.ProsProductsFragment;
import com.mimevo.retrofit.model.DeliveryAddress;
import com.mimevo.retrofit.model.DeliveryStore;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SortResponseModel;
import com.mimevo.retrofit.model.SuperCategoriesData;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.FetchFeedbackResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.VendorMenuResponse;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.R;
import product.clicklabs.jugnoo.apis.ApiAddHomeWorkAddress;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.DeepLinkAction;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;

public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener, FeedbackFragment.ParentActivityMethods, ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {


    public enum State {EXPANDED, COLLAPSED, IDLE}



    public class DeliveryAddressModel {
        @Expose
        @SerializedName("address")
        private String address;
        @Expose
        @SerializedName("latitude")
        private Double latitude;

        @Expose
        @SerializedName("longitude")
        private Double longitude;

        @Expose
        @SerializedName("id")
        private Integer id;

        @Expose
        @SerializedName("type")
        private String type;

        /**
         * Copies the coordinates out of the LatLng; a null latLng throws here.
         */
        public DeliveryAddressModel(String address, LatLng latLng, int id, String type) {
            this.address = address;
            this.latitude = latLng.latitude;
            this.longitude = latLng.longitude;
            this.id = id;
            this.type = type;
        }

        public String getAddress() {
            return address;
        }

        /**
         * Unboxes the id, so a null id from deserialised JSON throws here.
         */
        public int getId() {
            return id;
        }

        /**
         * Builds a new LatLng on each call; throws if latitude or longitude was left null, as
         * after deserialising JSON that lacks them.
         */
        public LatLng getLatLng() {
            return new LatLng(latitude, longitude);
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Holds the location, address line, channel id and item count used when an order is made
     * through chat.
     */
    public static class OrderViaChatData {

        private LatLng location;
        private String addressLine;
        private String channelId;
        private int itemCount;
        private String chatMessage;

        public String getChatMessage() {
            return chatMessage;
        }

        public String getAddressLine() {
            return addressLine;
        }

        public LatLng getLocation() {
            return location;
        }

        public int getItemCount() {
            return itemCount;
        }

        public String getChannelId() {
            return channelId;
        }

        public OrderViaChatData(LatLng location, String addressLine, String channelId, String chatMessage, int itemCount) {
            this.location = location;
            this.addressLine = addressLine;
            this.channelId = channelId;
            this.chatMessage = chatMessage;
            this.itemCount = itemCount;

        }

        /**
         * Leaves chatMessage null.
         */
        public OrderViaChatData(LatLng location, String addressLine, String channelId, int itemCount) {
            this.location = location;
            this.addressLine = addressLine;
            this.channelId = channelId;
            this.itemCount = itemCount;
        }

    }

    private ApiAddHomeWorkAddress homeWorkAddressApi;
    private List<Integer> selectedFilterIds;
    private Slot selectedSlot;
    private SearchResult searchResult;
    private MenusResponse.Category menusCategory;
    private PaymentOption paymentOption;
    private boolean locationChanged;
    private Item selectedItem;
    private DeliveryAddress deliveryAddress;
    private View bottomBarView;
    private FetchFeedbackResponse.Review review;
    private MenusResponse.Vendor vendor;
    protected Bus bus;
    private MenusResponse menusResponse;
    private MenusResponse.KeyValuePair selectedKeyValue;
    public boolean isBookingVisible;
    private OfferingsVisibilityController offeringsVisibilityController;
    public int selectedTab;
    private LatLng lastLatLng;
    private VendorMenuResponse vendorMenuResponse;
    private PaySDKUtils paySdkUtils;
    public AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private DeliveryAddressView deliveryAddressView;
    public CallbackManager callbackManager;
    private OrderViaChatData orderViaChatData;
    public boolean refreshRequired;
    private DeliveryAddressModel deliveryAddressModel;
    public CollapsingToolbarLayout collapsingToolbar;
    private View overlayView;
    private State appBarState;
    private Typewriter typewriter;
    public TextView itemCountText;
    private ImageView pageIcon;
    public TextView checkoutHintText;
    @BindView(R.id.bRequestBooking)
    public Button bRequestBooking;
    @BindView(R.id.buttonPlaceOrder)
    public Button buttonPlaceOrder;
    public int currentPage;
    public TextView deliveryLabel;
    public LinearLayout bottomLayout;
    private boolean fatafatEnabled;
    private RelativeLayout cartLayout;
    private boolean appBarCollapsed;
    public LinearLayout headerLayout;
    public RelativeLayout bottomCartLayout;
    public ImageView ivClearSearch;
    public TextView restTitleView;
    private int collapseThreshold;
    public int appBarOffset;
    private KeyboardLayoutListener keyboardLayoutListener;
    private Handler handler;
    private KeyboardLayoutListener.KeyBoardStateHandler keyBoardStateHandler;
    private DrawerLayout drawerLayout;
    private String pendingClientId;
    @BindView(R.id.llAddToCart)
    public LinearLayout llAddToCart;
    @BindView(R.id.llCheckoutBar)
    LinearLayout llCheckoutBar;
    @BindView(R.id.llPayViewContainer)
    public LinearLayout llPayViewContainer;
    @BindView(R.id.llRightDrawer)
    public LinearLayout llRightDrawer;
    private RelativeLayout rootLayout;
    private VendorDirectSearch vendorDirectSearch;
    private ApiFetchRestaurantMenu menuFetcher;
    public TextView titleText;
    private String currencySymbol;
    private AppCart appCart;
    private MenuBar menuBar;
    private String currencyCode;
    private AppCart backupAppCart;
    private TopBar topBar;
    private Integer selectedStoreId;
    private FABViewTest fabView;
    private DeliveryStore selectedDeliveryStore;
    private TransactionUtils transactionUtils;
    private boolean isPaused;
    private PlaceOrderResponse placeOrderResponse;
    @BindView(R.id.relativeLayoutSlider)
    public RelativeLayout relativeLayoutSlider;
    @BindView(R.id.rlAddToCart)
    public RelativeLayout rlAddToCart;
    @BindView(R.id.rlSliderContainer)
    public RelativeLayout rlSliderContainer;
    private ProductsResponse productsResponse;
    private FreshSortDialog sortDialog;
    @BindView(R.id.sliderText)
    public TextView sliderText;
    private SuperCategoriesData superCategoriesData;
    @BindView(R.id.tvCartAmount)
    TextView tvCartAmount;
    @BindView(R.id.tvCheckoutItemsCount)
    TextView tvCheckoutItemsCount;
    @BindView(R.id.tvFeedHyperLink)
    public TextView tvFeedHyperLink;
    @BindView(R.id.tvItemTotalValue)
    public TextView tvItemTotalValue;
    @BindView(R.id.tvSlide)
    public TextView tvSlide;
    private UserCheckoutResponse userCheckoutResponse;
    private MenusCartSelectedLayout cartSelectedLayout;
    @BindView(R.id.vCheckoutShadow)
    View vCheckoutShadow;
    @BindView(R.id.viewAlpha)
    public View viewAlpha;
    private MenusCart menusCart;
    private PushDialog pushDialog;
    private MenusCart deliveryCustomerCart;
    private LatLng selectedLatLng;
    private PaytmRechargeDialog paytmRechargeDialog;
    public boolean isOrderPlaced;
    private PromoCoupon selectedPromoCoupon;
    private boolean isFirstLaunch;
    private final String logTag = FreshActivity.class.getSimpleName();
    /**
     * Text fields start as empty strings so they can be used without null checks.
     */
    private String addressLine = "";
    private String searchQuery = "";
    private String cuisineName = "";
    private int selectedPosition = 0;
    private String locationName = "";
    private String searchText = "";
    private ArrayList<SortResponseModel> sortOptions = new ArrayList<>();
    private HippoNotificationConfig hippoConfig = new HippoNotificationConfig();
    private double cartTotal = 0.0;
    private int cartItemCount = 0;
    public boolean showCartBar = false;
    public float appBarAlpha = 0.0F;
    public boolean searchOpened = false;
    /**
     * -1 means no category or sub-category has been chosen yet.
     */
    public int selectedCategoryIndex = -1;
    public int selectedSubCategoryIndex = -1;
    public boolean pendingRefresh = false;
    /**
     * Push dialogs may be shown until this is cleared.
     */
    private boolean canShowPush = true;

    // Handles cart pushes and Razorpay callbacks on the UI thread.
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent receivedIntent) {
            // Switches on the action string of the received intent; a null action throws inside
            // the switch and is swallowed by the catch below, so such an intent is ignored.
            FreshActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (receivedIntent.getAction()) {
                            // The loading dialog is dismissed first so it never stays on screen,
                            // even when parsing the response or reaching the checkout fragment
                            // throws.
                            case "INTENT_ACTION_RAZOR_PAY_CALLBACK":
                                DialogPopup.dismissLoadingDialog();
                                final String response = receivedIntent.getStringExtra("response");
                                // An empty or missing "response" extra is passed on as null rather
                                // than parsed, so the checkout fragment gets one call either way
                                // and can handle the failure case itself.
                                if (!TextUtils.isEmpty(response)) {
                                    getCheckoutFragment().handleRazorpayResponse(new JSONObject(response));
                                } else {
                                    getCheckoutFragment().handleRazorpayResponse(null);
                                }
                                break;
                            case "fatafat-cart-broadcast":
                                // A missing "flag" extra reads as -1, which takes the branch that
                                // only looks at "open_type"; no push flag branch runs for it.
                                int flag = receivedIntent.getIntExtra("flag", -1);
                                if (flag == -1) {
                                    receivedIntent.getStringExtra("message");
                                    int openType = receivedIntent.getIntExtra("open_type", 0);
                                    // Open type 1 opens the share screen and 10 marks the address
                                    // as selected; any other value, including the default 0, does
                                    // nothing.
                                    if (openType == 1) {
                                        openShareActivity();
                                    } else if (openType == 10) {
                                        setAddressSelected(true);
                                    }
                                } else if (flag == PushFlags.DISPLAY_MESSAGE.getOrdinal() || flag == PushFlags.PROS_STATUS_SILENT.getOrdinal()) {
                                    int deepIndex = receivedIntent.getIntExtra("deepindex", -1);
                                    int postId = receivedIntent.getIntExtra("post_id", -1);
                                    // A feed deep link needs a real post id, so -1 (the default
                                    // for a missing extra) falls through to the later checks.
                                    if (deepIndex == AppLinkIndex.FEED_PAGE.getOrdinal() && postId != -1) {
                                        if (getCurrentFragment() instanceof FeedHomeFragment) {
                                        }
                                    } else if ((deepIndex == AppLinkIndex.MENUS_PAGE.getOrdinal() || deepIndex == AppLinkIndex.DELIVERY_CUSTOMER_PAGE.getOrdinal()) && receivedIntent.getIntExtra("restaurant_id", -1) > 0 && receivedIntent.getIntExtra("feedback_id", -1) > 0) {
                                        // The reviews fragment is looked up again for the call; it
                                        // is only used when the lookup is not null.
                                        if (findRestaurantReviewsFragment() != null) {
                                            findRestaurantReviewsFragment().fetchFeedback(false);
                                        }
                                    } else if (deepIndex == AppLinkIndex.PROS_PAGE.getOrdinal() && receivedIntent.getIntExtra("job_id", -1) > 0) {
                                        if (getProsHomeFragment() != null) {
                                            // When feedback is pending the fragment is resumed to
                                            // reload, and if some other screen is on top the back
                                            // stack is first popped using the products fragment
                                            // name and flag 1.
                                            if (receivedIntent.getIntExtra("is_feedback_pending", 0) == 1) {
                                                if (!(getCurrentFragment() instanceof ProsHomeFragment)) {
                                                    getSupportFragmentManager().m(ProsProductsFragment.class.getName(), 1);
                                                }
                                                getProsHomeFragment().onResume();
                                            } else {
                                                getProsHomeFragment().refreshData(true);
                                            }
                                        }
                                    } else {
                                        Data.handlePushIntent(FreshActivity.this, receivedIntent);
                                        showPushDialog();
                                    }
                                } else if (PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal() == flag) {
                                    String push = receivedIntent.getStringExtra("message");
                                    // The message extra must hold JSON; bad or missing JSON throws
                                    // and is caught below, so no recharge dialog appears.
                                    Data.userData.setPaytmRechargeInfo(JSONParser.parsePaytmRechargeInfo(new JSONObject(push)));
                                    showPaytmRechargeDialog();
                                } else if (PushFlags.STATUS_CHANGED.getOrdinal() == flag) {
                                    receivedIntent.getStringExtra("client_id");
                                    Fragment fragmentAtTop = getCurrentFragment();
                                    // A payment status update is sent on only while checkout is
                                    // the top fragment and the push carries "order_status"; -1001
                                    // is used when the status is missing.
                                    if (fragmentAtTop instanceof FreshCheckoutMergedFragment) {
                                        if (receivedIntent.hasExtra("order_status")) {
                                            LocalBroadcastManager.getInstance(FreshActivity.this).d(
                                                    new Intent("INTENT_ICICI_PAYMENT_STATUS_UPDATE")
                                                            .putExtra("order_status", receivedIntent.getIntExtra("order_status", -1001))
                                                            .putExtra("is_menus", false)
                                                            .putExtra("message", receivedIntent.getStringExtra("message"))
                                                            .putExtra("order_id", receivedIntent.getIntExtra("order_id", 0)));
                                        }
                                    }
                                    // Menus are refreshed only when menus are enabled, the
                                    // activity is in the fatafat mode and the menus fragment
                                    // exists.
                                    if (Data.userData.isMenusEnabled() && isFatafat() && getMenusFragment() != null) {
                                        getMenusFragment().refreshMenus(true, getCurrentLatLng(), false, null, 0);
                                    }
                                    if (!Data.userData.isMenusEnabled() && fragmentAtTop instanceof MealFragment) {
                                        // Meals are refreshed only while this window has focus.
                                        if (FreshActivity.this.hasWindowFocus()) {
                                            ((MealFragment) fragmentAtTop).refreshMeals(true, getCurrentLatLng());
                                        }
                                    }
                                    // The order status broadcast is sent for every status change,
                                    // whatever fragment is on top; a missing order id is sent as
                                    // -1 and a missing close_tracking as 0.
                                    Intent broadcastIntent = new Intent("INTENT_ACTION_ORDER_STATUS_UPDATE");
                                    broadcastIntent.putExtra("flag", flag);
                                    broadcastIntent.putExtra("order_id", receivedIntent.getIntExtra("order_id", -1));
                                    broadcastIntent.putExtra("close_tracking", receivedIntent.getIntExtra("close_tracking", 0));
                                    LocalBroadcastManager.getInstance(FreshActivity.this).d(broadcastIntent);
                                } else if (PushFlags.MENUS_STATUS.getOrdinal() == flag || PushFlags.MENUS_STATUS_SILENT.getOrdinal() == flag) {
                                    // Looked up once here; the repeated null check below gives the
                                    // same result, since nothing in between changes the fragments.
                                    MenusFragment fragmentAtTop = getMenusFragment();

                                    if (getCurrentFragment() != null) {
                                        if (getCurrentFragment() instanceof FreshCheckoutMergedFragment) {
                                            if (receivedIntent.hasExtra("order_status")) {
                                                LocalBroadcastManager.getInstance(FreshActivity.this).d(
                                                        new Intent("INTENT_ICICI_PAYMENT_STATUS_UPDATE")
                                                                .putExtra("order_status", receivedIntent.getIntExtra("order_status", -1001))
                                                                .putExtra("is_menus", true)
                                                                .putExtra("message", receivedIntent.getStringExtra("message"))
                                                                .putExtra("order_id", receivedIntent.getIntExtra("order_id", 0)));
                                            }
                                        }
                                    }
                                    if (fragmentAtTop != null) {
                                        if (getMenusFragment() != null) {
                                            fragmentAtTop.refreshMenus(true, getCurrentLatLng(), false, null, 0);
                                        }
                                    }
                                    // Unlike the plain status change, this broadcast also carries
                                    // the client id so listeners can tell which order type it is
                                    // for.
                                    Intent broadcastIntent = new Intent("INTENT_ACTION_ORDER_STATUS_UPDATE");
                                    broadcastIntent.putExtra("flag", flag);
                                    broadcastIntent.putExtra("order_id", receivedIntent.getIntExtra("order_id", -1));
                                    broadcastIntent.putExtra("close_tracking", receivedIntent.getIntExtra("close_tracking", 0));
                                    broadcastIntent.putExtra("client_id", receivedIntent.getStringExtra("client_id"));
                                    LocalBroadcastManager.getInstance(FreshActivity.this).d(broadcastIntent);
                                } else if (122112 == flag) {
                                    DeepLinkAction.openDeepLink(FreshActivity.this, getCurrentLatLng());
                                } else if (122114 == flag) {

                                    if (receivedIntent.hasExtra("client_id")) {
                                        String clientId = receivedIntent.getStringExtra("client_id");
                                        // A client switch is scheduled only when the pushed client
                                        // id differs from the current one, compared without regard
                                        // to case.
                                        if (!Config.getClientId(FreshActivity.this).equalsIgnoreCase(clientId)) {
                                            selectClientDelayed(clientId);
                                        }
                                    }
                                }
                                break;
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    };
    AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    private Runnable exitRunnable;
    private int toolbarHeight;
    private Runnable backPressRunnable;
    private ApiFetchWalletBalance walletBalanceApi;
    private DeepLinkAction deepLinkAction;
    private int backPressCount;
    public boolean isCheckoutPending;
    private boolean deepLinkHandled;
    private ArrayList<FilterCuisine> filterCuisines;
    private ArrayList<MenusResponse.KeyValuePair> sortKeyValues;
    private ArrayList<FilterCuisine> selectedCuisines;
    private ArrayList<MenusResponse.KeyValuePair> quickFilters;
    private ArrayList<MenusResponse.KeyValuePair> selectedQuickFilters;
    private HomeUtil homeUtil;
    private boolean keyboardOpen;
    private TextWatcher textWatcher;
    private Gson gson;
    private AppBarLayout.OnOffsetChangedListener collapseOffsetListener;
    private int scrollOffset;
    private long checkoutAnimationDuration;
    private Runnable hideRunnable;
    private int selectedVendorPosition;

}
