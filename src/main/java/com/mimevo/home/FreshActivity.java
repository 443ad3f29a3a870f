/*
 * A single activity hosts every delivery screen as a fragment in one container and switches
 * between client modes. The current mode is stored in Prefs under "sp_apptype" and each mode keeps
 * its own cart, which Paper persists. onCreate binds the views, builds the menu bar, top bar and
 * FAB, then calls handleClientSwitch with the client id from the intent, which pushes that mode's
 * home fragment and loads its cart. Whenever the top fragment changes, setupToolbarForFragment and
 * configureLayoutForFragment reshape the shared top bar, app bar and checkout bar around it. Cart
 * totals are kept in cartTotal and cartItemCount, recomputed by computeCartTotal or
 * computeCartTotals and pushed to the checkout bar through updateCartSummary. Local broadcasts
 * carry push and Razorpay results into the same state, onResume restores the delivery address, and
 * onPause writes the carts back.
 */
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
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import androidx.fragment.app.FragmentTransaction;
import com.catride.customer.R;
import com.mimevo.fragments.FreshHomeFragment;
import com.mimevo.fragments.FreshSearchFragment;
import com.mimevo.fragments.GroceryFragment;
import com.mimevo.fragments.MenusSearchFragment;
import com.mimevo.fragments.TabbedSearchFragment;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.menus.ItemSelected;
import com.mimevo.retrofit.model.menus.Subcategory;
import java.util.HashMap;
import org.json.JSONArray;
import product.clicklabs.jugnoo.utils.ASSL;
import android.app.Activity;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.mimevo.analytics.GAUtils;
import com.mimevo.fragments.MenusFilterFragment;
import com.mimevo.fragments.VendorMenuFragment;
import product.clicklabs.jugnoo.utils.Utils;
import io.paperdb.Paper;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.utils.Prefs;
import android.animation.LayoutTransition;
import android.os.Build;
import androidx.fragment.app.FragmentManager;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.mimevo.feed.ui.fragments.FeedPostDetailFragment;
import com.mimevo.fragments.AddToAddressBookFragment;
import com.mimevo.fragments.AnywhereHomeFragment;
import com.mimevo.fragments.MerchantInfoFragment;
import com.mimevo.fragments.RestaurantImageFragment;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.apis.GoogleJungleCaching;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.TypedValue;
import com.mimevo.bus.AddressAdded;
import com.mimevo.datastructure.CheckoutSaveData;
import com.mimevo.fragments.FreshFragment;
import com.mimevo.fragments.RestaurantAddReviewFragment;
import com.mimevo.pros.ui.fragments.ProsCheckoutFragment;
import product.clicklabs.jugnoo.datastructure.AutoData;
import com.mimevo.feed.ui.fragments.FeedAddPostFragment;
import com.mimevo.feed.ui.fragments.FeedChangeCityFragment;
import com.mimevo.feed.ui.fragments.FeedClaimHandleFragment;
import com.mimevo.feed.ui.fragments.FeedNotificationsFragment;
import com.mimevo.feed.ui.fragments.FeedReserveSpotFragment;
import com.mimevo.feed.ui.fragments.FeedSpotReservedSharingFragment;
import com.mimevo.fragments.DeliveryAddressesFragment;
import com.mimevo.fragments.DeliveryStoresFragment;
import com.mimevo.fragments.MealAddonItemsFragment;
import com.mimevo.fragments.MealsBulkOrderFragment;
import com.mimevo.fragments.MenusItemCustomizeFragment;
import com.mimevo.fragments.NewFeedbackFragment;
import com.mimevo.fragments.RestaurantReviewsListFragment;
import com.mimevo.fragments.SuggestStoreFragment;
import com.mimevo.pros.ui.fragments.ProsOrderStatusFragment;
import product.clicklabs.jugnoo.OrderStatusFragment;
import product.clicklabs.jugnoo.support.fragments.SupportFAQItemFragment;
import product.clicklabs.jugnoo.support.fragments.SupportFAQItemsListFragment;
import product.clicklabs.jugnoo.support.fragments.SupportRideIssuesFragment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;
import com.razorpay.Checkout;
import com.mimevo.adapters.MenusCategoryItemsAdapter;
import com.mimevo.bus.UpdateMainList;
import com.mimevo.retrofit.model.feed.generatefeed.FeedDetail;
import com.mimevo.utils.CustomTypeFaceSpan;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.Fonts;
import android.view.WindowManager;
import com.mimevo.adapters.FreshSortingAdapter;
import com.mimevo.bus.SortSelection;
import product.clicklabs.jugnoo.apis.ApiLoginUsingAccessToken;
import android.content.IntentFilter;
import com.mimevo.bus.AddressSearch;
import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.retrofit.OfferingsVisibilityResponse;
import android.view.KeyEvent;
import butterknife.ButterKnife;
import com.jugnoo.pay.models.MessageRequest;
import com.razorpay.PaymentData;
import com.mimevo.datastructure.FuguCustomActionModel;
import com.squareup.otto.Subscribe;
import product.clicklabs.jugnoo.DeleteCacheIntentService;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.tutorials.NewUserFlow;
import com.mimevo.retrofit.model.SubItemCompareAtoZ;
import com.mimevo.retrofit.model.SubItemComparePriceHighToLow;
import com.mimevo.retrofit.model.SubItemComparePriceLowToHigh;
import com.mimevo.retrofit.model.SubItemComparePriority;
import com.mimevo.retrofit.model.menus.ItemCompareAtoZ;
import com.mimevo.retrofit.model.menus.ItemComparePriceHighToLow;
import com.mimevo.retrofit.model.menus.ItemComparePriceLowToHigh;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import java.util.Collections;
import java.util.Comparator;
import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.home.HomeActivity;

/**
 * Every fragment is added with its class name as both tag and back stack entry name. The many find
 * and get helpers look fragments up by that tag, and getCurrentFragment reads the top back stack
 * entry's name, so any new screen must follow the same convention to be found.
 */
public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener, FeedbackFragment.ParentActivityMethods, ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {


    /**
     * The three looks the restaurant app bar can have. appBarStateListener works out which one
     * applies from the scroll offset, and applyAppBarState is only called when the state actually
     * changes.
     */
    public enum State {EXPANDED, COLLAPSED, IDLE}



    /**
     * Address record stored as a Gson JSON string in Prefs, under a key that depends on the app
     * type (see saveDeliveryAddress and getDeliveryAddressModel). The fields are boxed, so JSON
     * that lacks a field leaves it null instead of zero. Reading the default "{}" therefore gives
     * an object whose fields are all null, not a null object.
     */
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
         * latLng must be non-null, because its coordinates are copied out here. The int id is
         * boxed into the Integer field.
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
         * Unboxes id. It throws NullPointerException when the record came from JSON without an
         * "id", which is why onResume checks the field before calling this.
         */
        public int getId() {
            return id;
        }

        /**
         * Builds a new LatLng on every call by unboxing both coordinates, so it throws when either
         * one was absent from the stored JSON.
         */
        public LatLng getLatLng() {
            return new LatLng(latitude, longitude);
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Plain holder for an order placed through chat. It is stored with setOrderViaChatData and
     * read back whole by getOrderViaChatData, and nothing here changes it after it is built.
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
         * This constructor leaves chatMessage null, so callers of getChatMessage must allow for
         * that.
         */
        public OrderViaChatData(LatLng location, String addressLine, String channelId, int itemCount) {
            this.location = location;
            this.addressLine = addressLine;
            this.channelId = channelId;
            this.itemCount = itemCount;
        }

    }

    /**
     * Passed to checkCityChange. onCityChangeCancelled2 runs after the user agrees to clear the
     * cart for the new city. onCityChangeCancelled runs after the user refuses and the saved
     * address has been reloaded.
     */
    public interface CityChangeCallback {
        public void onCityChangeCancelled();

        public void onCityChangeCancelled2();
    }

    private ApiAddHomeWorkAddress homeWorkAddressApi;
    private Slot selectedSlot;
    private SearchResult searchResult;
    /**
     * A null value means no choice has been made yet, and getPaymentOption then reports CASH.
     */
    private PaymentOption paymentOption;
    private DeliveryAddress deliveryAddress;
    private View bottomBarView;
    /**
     * The restaurant currently open in menus mode. setCurrentVendor sets it and getSelectedVendor
     * returns it. Several toolbar branches and the hint logic dereference it without a null check.
     */
    private MenusResponse.Vendor vendor;
    protected Bus bus;
    private MenusResponse menusResponse;
    /**
     * The sort choice from the filter drawer. null means no sort, and hasActiveFilters treats any
     * non-null value as an active filter. saveFilterPreferences and loadFilters turn an empty key
     * back into null.
     */
    private MenusResponse.KeyValuePair selectedKeyValue;
    public boolean isBookingVisible;
    /**
     * Created lazily in openScreenForType and reused afterwards. It is only updated for modes
     * whose homes use offerings, which excludes menus, delivery customer and isFatafat().
     */
    private OfferingsVisibilityController offeringsVisibilityController;
    private VendorMenuResponse vendorMenuResponse;
    private PaySDKUtils paySdkUtils;
    public AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private DeliveryAddressView deliveryAddressView;
    public CallbackManager callbackManager;
    private OrderViaChatData orderViaChatData;
    private DeliveryAddressModel deliveryAddressModel;
    public CollapsingToolbarLayout collapsingToolbar;
    private View overlayView;
    /**
     * Last state reported by appBarStateListener. It starts as null, and needsFragmentReset
     * compares it with IDLE.
     */
    private State appBarState;
    private Typewriter typewriter;
    public TextView itemCountText;
    public TextView checkoutHintText;
    @BindView(R.id.bRequestBooking)
    public Button bRequestBooking;
    @BindView(R.id.buttonPlaceOrder)
    public Button buttonPlaceOrder;
    /**
     * Sort position for app type 2, written by the sort dialog.
     */
    public int currentPage;
    public TextView deliveryLabel;
    public LinearLayout bottomLayout;
    /**
     * The only assignment here sets it to true, in handleClientSwitch, when the delivery customer
     * client (product type 8) is opened. isFatafat() returns it, and many screens change their
     * back button, drawer and FAB behaviour on it.
     */
    private boolean fatafatEnabled;
    private boolean appBarCollapsed;
    public LinearLayout headerLayout;
    public RelativeLayout bottomCartLayout;
    public TextView restTitleView;
    /**
     * Set through setPendingCategoryIndex and returned by getToolbarOffset. The two names refer to
     * this one value.
     */
    private int collapseThreshold;
    /**
     * Latest vertical offset of the app bar, recorded by feedOffsetListener and returned by
     * getScrollOffset.
     */
    public int appBarOffset;
    private KeyboardLayoutListener keyboardLayoutListener;
    /**
     * Created lazily by getHandler. Delayed tasks such as the checkout hide, the exit timer and
     * the slider reset are all posted here, and onDestroy clears everything pending on it.
     */
    private Handler handler;
    private DrawerLayout drawerLayout;
    @BindView(R.id.llAddToCart)
    public LinearLayout llAddToCart;
    @BindView(R.id.llCheckoutBar)
    LinearLayout llCheckoutBar;
    @BindView(R.id.llPayViewContainer)
    public LinearLayout llPayViewContainer;
    @BindView(R.id.llRightDrawer)
    public LinearLayout llRightDrawer;
    private VendorDirectSearch vendorDirectSearch;
    private ApiFetchRestaurantMenu menuFetcher;
    /**
     * currencySymbol and currencyCode are reset to the default_currency string whenever a
     * products, menus or super category response is set. A vendor menu, checkout response or
     * setCurrentVendor replaces them with server values, and the minimum order hint formats with
     * them.
     */
    private String currencySymbol;
    /**
     * Shared by the fresh and grocery clients. Both load it from the Paper key "db_fresh_cart" in
     * loadCartForClient.
     */
    private AppCart appCart;
    private MenuBar menuBar;
    private String currencyCode;
    private TopBar topBar;
    private FABViewTest fabView;
    private TransactionUtils transactionUtils;
    /**
     * Cached copy of the placed order. setPlaceOrderResponse also writes it to Paper, so
     * getPlaceOrderResponse can restore it after the activity is recreated.
     */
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
    /**
     * menusCart backs app type 4 and deliveryCustomerCart backs app type 8. getActiveMenusCart
     * chooses between them and loads one from Paper when it is still null.
     */
    private MenusCart menusCart;
    private PushDialog pushDialog;
    private MenusCart deliveryCustomerCart;
    private PaytmRechargeDialog paytmRechargeDialog;
    private final String logTag = FreshActivity.class.getSimpleName();
    /**
     * The address label, such as a saved address type. It is returned by both getLocationAddress
     * and getLastOrderId, and updateDeliveryAddressLabel prefers it over the plain address text.
     */
    private String addressLine = "";
    private String searchQuery = "";
    private String cuisineName = "";
    /**
     * Written through setSearchMode and read through getCurrentPage. It holds the id of the chosen
     * saved address, and 0 means the address is not a saved one.
     */
    private int selectedPosition = 0;
    private String locationName = "";
    /**
     * The delivery address text. setSearchAddress sets it and getSearchText returns it.
     */
    private String searchText = "";
    /**
     * Rebuilt by populateSortOptions for the fragment on top. Each list index equals the position
     * that onSortEvent switches on, so the two must stay in the same order.
     */
    private ArrayList<SortResponseModel> sortOptions = new ArrayList<>();
    private HippoNotificationConfig hippoConfig = new HippoNotificationConfig();
    /**
     * cartTotal and cartItemCount are recomputed from zero by computeCartTotal (product carts) or
     * computeCartTotals (menus carts). The count is the number of distinct lines with a positive
     * quantity, not the total quantity. updateCheckoutBarVisibility and setupToolbarForFragment
     * read both.
     */
    private double cartTotal = 0.0;
    private int cartItemCount = 0;
    public boolean showCartBar = false;
    public float appBarAlpha = 0.0F;
    public boolean searchOpened = false;
    public int selectedCategoryIndex = -1;
    public int selectedSubCategoryIndex = -1;
    public boolean pendingRefresh = false;
    private boolean canShowPush = true;

    // Handles cart pushes and Razorpay callbacks on the UI thread.
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        // onReceive only reposts the work to the UI thread, because it touches fragments and
        // views. Every exception inside is caught and printed, so a malformed push only drops that
        // single push.
        @Override
        public void onReceive(Context context, final Intent receivedIntent) {
            FreshActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Switching on a null action throws NullPointerException, which the catch
                        // below swallows. Actions other than the two registered in
                        // createCartIntentFilter do nothing.
                        switch (receivedIntent.getAction()) {
                            // The response extra holds a JSON string. An empty or absent response
                            // is passed on as null, and the checkout fragment decides what that
                            // means. Without a checkout fragment the call throws and is swallowed.
                            case "INTENT_ACTION_RAZOR_PAY_CALLBACK":
                                DialogPopup.dismissLoadingDialog();
                                final String response = receivedIntent.getStringExtra("response");
                                if (!TextUtils.isEmpty(response)) {
                                    getCheckoutFragment().handleRazorpayResponse(new JSONObject(response));
                                } else {
                                    getCheckoutFragment().handleRazorpayResponse(null);
                                }
                                break;
                            case "fatafat-cart-broadcast":
                                // -1 means the intent has no flag extra. In that case open_type
                                // picks the action: 1 opens the share screen, 10 marks the address
                                // as selected, and any other value does nothing.
                                int flag = receivedIntent.getIntExtra("flag", -1);
                                if (flag == -1) {
                                    receivedIntent.getStringExtra("message");
                                    int openType = receivedIntent.getIntExtra("open_type", 0);
                                    if (openType == 1) {
                                        openShareActivity();
                                    } else if (openType == 10) {
                                        setAddressSelected(true);
                                    }
                                } else if (flag == PushFlags.DISPLAY_MESSAGE.getOrdinal() || flag == PushFlags.PROS_STATUS_SILENT.getOrdinal()) {
                                    int deepIndex = receivedIntent.getIntExtra("deepindex", -1);
                                    int postId = receivedIntent.getIntExtra("post_id", -1);
                                    if (deepIndex == AppLinkIndex.FEED_PAGE.getOrdinal() && postId != -1) {
                                        if (getCurrentFragment() instanceof FeedHomeFragment) {
                                        }
                                    } else if ((deepIndex == AppLinkIndex.MENUS_PAGE.getOrdinal() || deepIndex == AppLinkIndex.DELIVERY_CUSTOMER_PAGE.getOrdinal()) && receivedIntent.getIntExtra("restaurant_id", -1) > 0 && receivedIntent.getIntExtra("feedback_id", -1) > 0) {
                                        if (findRestaurantReviewsFragment() != null) {
                                            findRestaurantReviewsFragment().fetchFeedback(false);
                                        }
                                    } else if (deepIndex == AppLinkIndex.PROS_PAGE.getOrdinal() && receivedIntent.getIntExtra("job_id", -1) > 0) {
                                        if (getProsHomeFragment() != null) {
                                            // When feedback is pending, the stack is popped back
                                            // to the pros home and its onResume is called directly
                                            // so it checks again. Otherwise its data is refreshed
                                            // in place.
                                            if (receivedIntent.getIntExtra("is_feedback_pending", 0) == 1) {
                                                if (!(getCurrentFragment() instanceof ProsHomeFragment)) {
                                                    // Flag 1 is
                                                    // FragmentManager.POP_BACK_STACK_INCLUSIVE, so the
                                                    // ProsProductsFragment entry and everything above it
                                                    // are popped.
                                                    getSupportFragmentManager().popBackStack(ProsProductsFragment.class.getName(), 1);
                                                }
                                                getProsHomeFragment().onResume();
                                            } else {
                                                getProsHomeFragment().refreshData(true);
                                            }
                                        }
                                    } else {
                                        // Any other deep link is handed to Data.handlePushIntent.
                                        // showPushDialog then builds a new dialog from the
                                        // "push_dialog_content" Prefs value.
                                        Data.handlePushIntent(FreshActivity.this, receivedIntent);
                                        showPushDialog();
                                    }
                                } else if (PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal() == flag) {
                                    String push = receivedIntent.getStringExtra("message");
                                    // The message extra must be JSON. A parse failure throws
                                    // before the dialog is shown and is swallowed by the outer
                                    // catch.
                                    Data.userData.setPaytmRechargeInfo(JSONParser.parsePaytmRechargeInfo(new JSONObject(push)));
                                    showPaytmRechargeDialog();
                                } else if (PushFlags.STATUS_CHANGED.getOrdinal() == flag) {
                                    receivedIntent.getStringExtra("client_id");
                                    Fragment fragmentAtTop = getCurrentFragment();
                                    if (fragmentAtTop instanceof FreshCheckoutMergedFragment) {
                                        // The order status is forwarded to the payment screen only
                                        // when the checkout fragment is on top. is_menus false
                                        // tells the listener that this came from a product order
                                        // status push and not a menus one.
                                        if (receivedIntent.hasExtra("order_status")) {
                                            LocalBroadcastManager.getInstance(FreshActivity.this).sendBroadcast(
                                                    new Intent("INTENT_ICICI_PAYMENT_STATUS_UPDATE")
                                                            .putExtra("order_status", receivedIntent.getIntExtra("order_status", -1001))
                                                            .putExtra("is_menus", false)
                                                            .putExtra("message", receivedIntent.getStringExtra("message"))
                                                            .putExtra("order_id", receivedIntent.getIntExtra("order_id", 0)));
                                        }
                                    }
                                    // The menus list is refreshed only in menus-enabled mode with
                                    // isFatafat() true. The meal list refreshes only when the
                                    // window has focus.
                                    if (Data.userData.isMenusEnabled() && isFatafat() && getMenusFragment() != null) {
                                        getMenusFragment().refreshMenus(true, getCurrentLatLng(), false, null, 0);
                                    }
                                    if (!Data.userData.isMenusEnabled() && fragmentAtTop instanceof MealFragment) {
                                        if (FreshActivity.this.hasWindowFocus()) {
                                            ((MealFragment) fragmentAtTop).refreshMeals(true, getCurrentLatLng());
                                        }
                                    }
                                    // Sent for every status change, whatever screen is on top, so
                                    // order tracking screens can update or close. Missing order_id
                                    // and close_tracking extras arrive as -1 and 0.
                                    Intent broadcastIntent = new Intent("INTENT_ACTION_ORDER_STATUS_UPDATE");
                                    broadcastIntent.putExtra("flag", flag);
                                    broadcastIntent.putExtra("order_id", receivedIntent.getIntExtra("order_id", -1));
                                    broadcastIntent.putExtra("close_tracking", receivedIntent.getIntExtra("close_tracking", 0));
                                    LocalBroadcastManager.getInstance(FreshActivity.this).sendBroadcast(broadcastIntent);
                                } else if (PushFlags.MENUS_STATUS.getOrdinal() == flag || PushFlags.MENUS_STATUS_SILENT.getOrdinal() == flag) {
                                    MenusFragment fragmentAtTop = getMenusFragment();

                                    // Same forwarding as the status-changed case, but is_menus is
                                    // true. The later broadcast also carries client_id.
                                    if (getCurrentFragment() != null) {
                                        if (getCurrentFragment() instanceof FreshCheckoutMergedFragment) {
                                            if (receivedIntent.hasExtra("order_status")) {
                                                LocalBroadcastManager.getInstance(FreshActivity.this).sendBroadcast(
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
                                    Intent broadcastIntent = new Intent("INTENT_ACTION_ORDER_STATUS_UPDATE");
                                    broadcastIntent.putExtra("flag", flag);
                                    broadcastIntent.putExtra("order_id", receivedIntent.getIntExtra("order_id", -1));
                                    broadcastIntent.putExtra("close_tracking", receivedIntent.getIntExtra("close_tracking", 0));
                                    broadcastIntent.putExtra("client_id", receivedIntent.getStringExtra("client_id"));
                                    LocalBroadcastManager.getInstance(FreshActivity.this).sendBroadcast(broadcastIntent);
                                } else if (122112 == flag) {
                                    // This flag value only asks for the pending deep link to be
                                    // consumed at the current location.
                                    DeepLinkAction.consumePendingDeepLink(FreshActivity.this, getCurrentLatLng());
                                } else if (122114 == flag) {

                                    // For this flag the activity switches to the client_id in the
                                    // push, unless that is already the current client (compared
                                    // without case). selectClientDelayed pops the stack to its
                                    // root first.
                                    if (receivedIntent.hasExtra("client_id")) {
                                        String clientId = receivedIntent.getStringExtra("client_id");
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
    /**
     * handleBackPress posts this runnable 2000 ms after each press. If no second press arrives in
     * time, the count goes back to 0 and the next press only shows the toast again.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            backPressCount = 0;
        }
    };

    /**
     * Calls the inherited onBackPressed directly and skips this class's override and
     * performBackPressed. It is posted 250 ms after the review keyboard is hidden, so the pop
     * happens once the keyboard has gone.
     */
    private Runnable backPressRunnable = new Runnable() {
        @Override
        public void run() {
            FreshActivity.super.onBackPressed();
        }
    };

    private ApiFetchWalletBalance walletBalanceApi = null;
    private DeepLinkAction deepLinkAction = new DeepLinkAction();
    private int backPressCount = 0;
    /**
     * true while resetFreshState is reopening the home screen, and cleared by the runnable posted
     * 300 ms later. isLocationResolved returns this flag.
     */
    public boolean isCheckoutPending;
    private ArrayList<FilterCuisine> selectedCuisines = new ArrayList<>();
    /**
     * Quick filters. getFilterGroupOne returns them, and they are persisted as JSON by
     * saveFilterPreferences and restored by loadFilters.
     */
    private ArrayList<MenusResponse.KeyValuePair> quickFilters = new ArrayList<>();

    private HomeUtil homeUtil = new HomeUtil();

    private Gson gson = new Gson();


    /**
     * Used both as the slide animation length and as the delay before hideCheckoutRunnable sets
     * the bar GONE, so the view disappears when the slide-down ends.
     */
    private long checkoutAnimationDuration = 150L;
    public ImageView backIcon;
    private int lastVerticalOffset;
    /**
     * Added to the app bar only while FeedHomeFragment is shown (see configureLayoutForFragment).
     * Example with a scroll range of 200 and offset i = -50: the overlay moves to h - (150/200)h =
     * 0.25h and the FAB alpha is 150/200 = 0.75. Fully collapsed (i = -200) puts the overlay at h,
     * sets alpha 0 and hides the FAB.
     */
    AppBarLayout.OnOffsetChangedListener feedOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            appBarOffset = i;
            if (getCurrentFragment() instanceof FeedHomeFragment) {
                // The overlay is animated only when the app bar is not fully collapsed and the
                // overlay sits part-way, or when the feed fragment asks for the overlay. A fully
                // shown or fully hidden overlay is left where it is.
                if ((-i != appBarLayout.getTotalScrollRange() && overlayView.getTranslationY() != 0 && overlayView.getTranslationY() != overlayView.getHeight())
                        || findFeedHomeFragment().shouldShowOverlay()) {
                    overlayView.animate()
                            .translationY(overlayView.getHeight() -
                                    ((1.0f * (appBarLayout.getTotalScrollRange() + i)) / (appBarLayout.getTotalScrollRange()))
                                            * overlayView.getHeight())
                            .start();
                }
            }

            // This is float arithmetic, so a zero scroll range gives NaN instead of throwing.
            fabView.getFabLayout().setAlpha((1.0f * (appBarLayout.getTotalScrollRange() - -i)) / (appBarLayout.getTotalScrollRange()));

            if (i == -appBarLayout.getTotalScrollRange()) {
                fabView.setFabVisibility(View.GONE);
            } else {
                fabView.setFabVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * The single container that every fragment is added into. getMainView exposes it to the base
     * activity, and the keyboard listener watches its layout.
     */
    private RelativeLayout fragmentContainer;

    /**
     * Starts at 400. setSelectedVendorCount writes it and getSelectedTabIndex reads it.
     */
    private int scrollPosition = 400;

    public boolean isCheckingOut = false;

    private boolean addressSelected = false;

    private ArrayList<FilterCuisine> cuisineFilters = new ArrayList<>();
    private ArrayList<MenusResponse.KeyValuePair> filterGroupTwo = new ArrayList<>();
    private ArrayList<MenusResponse.KeyValuePair> filterGroupThree = new ArrayList<>();

    /**
     * Set through setPendingRefresh and read through isSearchInProgress. When it is true and a
     * checkout fragment exists, onPause syncs the product cart map before saving.
     */
    private boolean cartChanged = false;

    /**
     * Sends the top bar's search text to whichever search-capable fragment is on top, and shows
     * the clear button only while the text is non-empty. setSearchText removes this watcher while
     * it writes text, so setting text from code starts no search.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // FreshSearchFragment receives the raw text, while the menus, menus search and
                // tabbed search fragments receive it trimmed.
                if (getCurrentFragment() instanceof FreshSearchFragment) {
                    getFreshSearchFragment().searchItems(s.toString());
                } else if (FreshActivity.this.getCurrentFragment() instanceof MenusFragment) {
                    getMenusFragment().filterMenuItems(s.toString().trim());
                } else if (FreshActivity.this.getCurrentFragment() instanceof MenusSearchFragment) {
                    getMenusSearchFragment().searchMenus(s.toString().trim());
                } else if(FreshActivity.this.getCurrentFragment() instanceof  TabbedSearchFragment){
                    getTabbedSearchFragment().searchAll(s.toString().trim());
                }
                if (s.length() > 0) {
                    topBar.clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    topBar.clearSearchButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Fades the top bar between its expanded and collapsed looks as the app bar scrolls
    private AppBarLayout.OnOffsetChangedListener appBarStateListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Three regions: offset 0 is EXPANDED, an offset at or beyond the total scroll range
            // is COLLAPSED, and anything between is IDLE with interpolated alphas. The
            // interpolation runs on every offset event in the IDLE region, but applyAppBarState
            // only runs when the region changes.
            lastVerticalOffset = verticalOffset;
            if (verticalOffset == 0) {
                if (appBarState != State.EXPANDED) {
                    applyAppBarState(appBarLayout, State.EXPANDED);
                }
                appBarState = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (appBarState != State.COLLAPSED) {
                    applyAppBarState(appBarLayout, State.COLLAPSED);
                }
                appBarState = State.COLLAPSED;
            } else {
                // In this branch 0 < scrolled < range, so the integer division cannot divide by
                // zero. Example with range 400 and scrolled 100: toolbarAlpha = 100 * 250 / 400 =
                // 62, and its maximum is 250, not 255.
                int scrolled = -verticalOffset;
                int toolbarAlpha = scrolled * 250 / appBarLayout.getTotalScrollRange();
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(toolbarAlpha, 255, 255, 255)));
                // In the first half the icons fade out in white. With range 400 and scrolled 100,
                // half is 200 and iconAlpha = (200 - 100) / 200 * 255 = 127.5, so colorAlpha is
                // 127 and viewAlpha is about 0.498.
                if (scrolled <= appBarLayout.getTotalScrollRange() / 2) {
                    float iconAlpha = (appBarLayout.getTotalScrollRange() / 2 - scrolled) * 1.0F
                            / (appBarLayout.getTotalScrollRange() / 2) * 255.0F;
                    if (!topBar.imageViewMenu.isSelected()) {
                        topBar.imageViewMenu.setSelected(true);
                    }
                    RelativeLayout actionsLayout = topBar.actionsLayout;
                    int colorAlpha = (int) iconAlpha;
                    float viewAlpha = colorAlpha / 255.0F;
                    actionsLayout.setAlpha(viewAlpha);
                    topBar.imageViewMenu.setAlpha(viewAlpha);
                    topBar.overflowIcon.setAlpha(viewAlpha);
                    if (!topBar.searchButton.isSelected()) {
                        topBar.searchButton.setSelected(true);
                    }
                    if (!topBar.cartButton.isSelected()) {
                        topBar.cartButton.setSelected(true);
                    }
                    // mutate() gives this view its own drawable state, so the colour filter does
                    // not tint other places that share the overflow icon drawable.
                    topBar.overflowIcon.getDrawable().mutate()
                            .setColorFilter(Color.argb(colorAlpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                } else {
                    // In the second half the icons fade back in with a dark tint. With range 400
                    // and scrolled 300: 255 - (400 - 300) / (400 - 200) * 255 = 127.5. An odd
                    // range such as 401 still works, because the divisor 401 - 200 = 201 stays
                    // positive.
                    float iconAlpha = 255.0F - (appBarLayout.getTotalScrollRange() - scrolled) * 1.0F
                            / (appBarLayout.getTotalScrollRange() - appBarLayout.getTotalScrollRange() / 2) * 255.0F;
                    if (topBar.imageViewMenu.isSelected()) {
                        topBar.imageViewMenu.setSelected(false);
                    }
                    RelativeLayout actionsLayout = topBar.actionsLayout;
                    int colorAlpha = (int) iconAlpha;
                    float viewAlpha = colorAlpha / 255.0F;
                    actionsLayout.setAlpha(viewAlpha);
                    topBar.imageViewMenu.setAlpha(viewAlpha);
                    topBar.overflowIcon.setAlpha(viewAlpha);
                    if (topBar.searchButton.isSelected()) {
                        topBar.searchButton.setSelected(false);
                    }
                    if (topBar.cartButton.isSelected()) {
                        topBar.cartButton.setSelected(false);
                    }
                    topBar.overflowIcon.getDrawable().mutate()
                            .setColorFilter(Color.argb(colorAlpha, 89, 89, 104), PorterDuff.Mode.SRC_ATOP);
                }
                // The restaurant header fades out while the toolbar fades in. With toolbarAlpha
                // 62, fadeAlpha is 193 and the header alpha is about 0.757, while the title text
                // colour takes alpha 62.
                ColorStateList textColors = itemCountText.getTextColors();
                int fadeAlpha = 255 - toolbarAlpha;
                itemCountText.setTextColor(textColors.withAlpha(fadeAlpha));
                float fadeFraction = fadeAlpha / 255.0F;
                headerLayout.setAlpha(fadeFraction);
                if (backIcon.getBackground() != null) {
                    backIcon.getBackground().setAlpha(fadeAlpha);
                }
                topBar.textViewTitle.setTextColor(topBar.textViewTitle.getTextColors().withAlpha(toolbarAlpha));
                restTitleView.setAlpha(fadeFraction);
                if (appBarState != State.IDLE) {
                    applyAppBarState(appBarLayout, State.IDLE);
                }
                appBarState = State.IDLE;
            }
        }
    };

    private int maxCount = 5;
    /**
     * Posted by animateCheckoutBar so the bar is set GONE only after its slide-down has played.
     * The shadow is kept when the hint text is still visible, because the two share it.
     */
    private Runnable hideCheckoutRunnable = new Runnable() {
        @Override
        public void run() {
            checkoutHintText.clearAnimation();
            llCheckoutBar.setVisibility(View.GONE);
            if (checkoutHintText.getVisibility() != View.VISIBLE) {
                vCheckoutShadow.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Set through setMenuSource. While it is -1, needsFragmentReset returns true.
     */
    private int lastSelectedIndex = -1;
    public int currentMenuIndex = -1;
    public int previousMenuIndex = -1;
	private RelativeLayout headerLayout2;
	/**
	 * Saved in onSaveInstanceState and restored in onCreate, so it survives recreation.
	 * setCheckoutBarVisible writes it and isCheckoutBarVisible reads it.
	 */
	private boolean showingEarlyBirdDiscount;
	private ImageView backArrow;
    /**
     * The cart getActiveCart returns for app type 2. Every other type gets appCart there.
     */
    private AppCart mealsCart;
	/**
	 * When true, the next back press posts AddressSearch(1) on the bus and clears the flag,
	 * instead of navigating.
	 */
	public boolean isReady = false;
	private FetchFeedbackResponse.Review feedbackReview;

	public int selectedIndex = -1;
	private DeliveryStore deliveryStore;

	/**
	 * Cached vendor id. getVendorId fills it from Prefs "sp_vendor_id" on first use, and
	 * setSelectedVendor replaces it.
	 */
	private Integer vendorId;
	private PromoCoupon promoCoupon;
	private boolean hasCartUpdate;
	public TextView fatafatIconDesc;

	private boolean firstLoadPending = true;
    private MenusResponse.Category menuCategory;

	private Item currentItem;

	/**
	 * Set when resumeCartFromSwitch runs before any product or menu data has arrived, so the cart
	 * can be opened once the data is loaded.
	 */
	public boolean cartOpenPending = false;
	private List<Integer> selectedIndices;

	public int cartSwitchIndex = -1;
	/**
	 * Cleared when the filter drawer opens, then passed to MenusFragment.updateCartLayout when
	 * that drawer closes.
	 */
	public boolean cartRefreshed = false;
	/**
	 * May be null. getCurrentLatLng then falls back to Data.latitude and Data.longitude, while
	 * getDeliveryLatLng returns the raw value.
	 */
	private LatLng currentLatLng;
    public int vendorSortIndex = -1;

	private String analyticsLabel;
 /**
  * Set by fragments through setKeyboardStateHandler. The KeyboardLayoutListener built in onCreate
  * forwards open and close events to it while it is set.
  */
 private KeyboardLayoutListener.KeyBoardStateHandler keyboardStateHandler;

    private MenusSearchFragment getMenusSearchFragment() {
        return (MenusSearchFragment) getSupportFragmentManager().findFragmentByTag(MenusSearchFragment.class.getName());
    }

    /**
     * Brings the active cart's map for the current vendor in line with item quantities. A null
     * subItem rescans every product. A non-null one updates only that entry: it is put when the
     * quantity is positive and removed otherwise. Exceptions, for example from a null cart, are
     * printed and leave the map as it was.
     */
    private void updateSubItemSelection(SubItem subItem) {
        try {
            HashMap<Integer, SubItem> subItemHashMap = getActiveCart().getSubItems(getVendorId());
            // For meals (app type 2) a full rescan starts from an empty map, so items no longer
            // listed in the products response are dropped.
            if (getAppType() == 2 && subItem == null) {
                subItemHashMap.clear();
            }
            if (subItem == null && getProductsResponse() != null && getProductsResponse().getCategories() != null) {
                int k = 0;
                for (Category category : getProductsResponse().getCategories()) {
                    int addonCount = 0;
                    for (SubItem baseItem : category.getSubItems()) {
                        if (baseItem.getQuantity() > 0) {
                            subItemHashMap.put(baseItem.getSubItemId(), baseItem);
                            // k counts categories. Only the first category's positive quantities
                            // are counted in addonCount.
                            if (getAppType() == 2 && k == 0) {
                                addonCount++;
                            }
                        } else {
                            subItemHashMap.remove(baseItem.getSubItemId());
                        }
                    }
                    // For meals, when the first category has nothing selected, the whole map is
                    // cleared and the scan stops. Example: category 0 all at zero and category 1
                    // with an add-on at quantity 1 leaves an empty cart, so add-ons never stay
                    // without a main item.
                    if (getAppType() == 2 && k == 0 && addonCount == 0) {
                        subItemHashMap.clear();
                        return;
                    }
                    k++;
                }
            } else if (subItem != null) {
                if (subItem.getQuantity() > 0) {
                    subItemHashMap.put(subItem.getSubItemId(), subItem);
                } else {
                    subItemHashMap.remove(subItem.getSubItemId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds every menu item that has at least one ItemSelected with a positive quantity to the
     * active menus cart for the selected vendor. Categories with subcategories are walked through
     * them, and other categories through their flat item list. The JSON object built alongside is
     * not stored or returned anywhere in this method.
     */
    private void saveSelectedItems(){
        try {
            Gson gson = new Gson();
            JSONObject jSelected = new JSONObject();

            if(getVendorMenuResponse() != null && getVendorMenuResponse().getCategories() != null){
                for(com.mimevo.retrofit.model.menus.Category category  : getVendorMenuResponse().getCategories()) {
                    if (category.getSubcategories() != null) {
                        for (Subcategory subcategory : category.getSubcategories()) {
                            for (Item item : subcategory.getItems()) {
                                JSONArray jsonArray = new JSONArray();
                                for (ItemSelected itemSelected : item.getItemSelectedList()) {
                                    if (itemSelected.getQuantity() > 0) {
                                        jsonArray.put(gson.toJson(itemSelected, ItemSelected.class));
                                    }
                                }
                                if (jsonArray.length() > 0) {
                                    jSelected.put(String.valueOf(item.getRestaurantItemId()), jsonArray);
                                    getActiveMenusCart().addItem(getSelectedVendor(), item);
                                }
                            }
                        }
                    } else if (category.getItems() != null) {
                        for (Item item : category.getItems()) {
                            JSONArray jsonArray = new JSONArray();
                            for (ItemSelected itemSelected : item.getItemSelectedList()) {
                                if (itemSelected.getQuantity() > 0) {
                                    jsonArray.put(gson.toJson(itemSelected, ItemSelected.class));
                                }
                            }
                            if (jsonArray.length() > 0) {
                                jSelected.put(String.valueOf(item.getRestaurantItemId()), jsonArray);
                                getActiveMenusCart().addItem(getSelectedVendor(), item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only on a real change. VISIBLE slides the bar up from its measured height, and GONE
     * slides it down and leaves the final GONE to hideCheckoutRunnable. The hint text, when shown,
     * slides with the bar.
     */
    private void animateCheckoutBar(int status) {
        if (status == View.VISIBLE && llCheckoutBar.getVisibility() != View.VISIBLE) {
            llCheckoutBar.clearAnimation();
            vCheckoutShadow.clearAnimation();
            // Cancels a pending hide from an earlier slide-down, which would otherwise blank the
            // bar that is being shown.
            getHandler().removeCallbacks(hideCheckoutRunnable);
            llCheckoutBar.setVisibility(View.VISIBLE);
            vCheckoutShadow.setVisibility(View.VISIBLE);
            Animation animSlideUp = new TranslateAnimation(0, 0, llCheckoutBar.getMeasuredHeight(), 0);
            animSlideUp.setDuration(checkoutAnimationDuration);
            llCheckoutBar.startAnimation(animSlideUp);
            vCheckoutShadow.startAnimation(animSlideUp);

            if (getFreshHomeFragment()  != null && getFreshHomeFragment().getScrollContainer() != null) {
                // The two measured-height terms cancel, so the scroll container's bottom padding
                // is (int)(ASSL.getScale() * 240) here just as in the hide branch. For example,
                // scale 1.5 gives 360 px.
                getFreshHomeFragment().getScrollContainer().setPaddingRelative(0, 0, 0, llCheckoutBar.getMeasuredHeight() + ((int) (ASSL.getScale() * 240.0F) - llCheckoutBar.getMeasuredHeight()));
            }
            if (checkoutHintText.getVisibility() == View.VISIBLE) {
                checkoutHintText.clearAnimation();
                checkoutHintText.startAnimation(animSlideUp);
            }
        } else if (status == View.GONE && llCheckoutBar.getVisibility() != View.GONE) {
            llCheckoutBar.clearAnimation();
            vCheckoutShadow.clearAnimation();
            Animation animSlideDown = new TranslateAnimation(0, 0, 0, llCheckoutBar.getMeasuredHeight());
            animSlideDown.setDuration(checkoutAnimationDuration);
            getHandler().removeCallbacks(hideCheckoutRunnable);
            // The GONE is deferred by the animation length, so the bar stays on screen while it
            // slides out.
            getHandler().postDelayed(hideCheckoutRunnable, checkoutAnimationDuration);
            llCheckoutBar.startAnimation(animSlideDown);
            vCheckoutShadow.startAnimation(animSlideDown);

            if (getFreshHomeFragment() != null && getFreshHomeFragment().getScrollContainer() != null) {
                getFreshHomeFragment().getScrollContainer().setPaddingRelative(0, 0, 0, (int) (ASSL.getScale() * 240.0F));
            }
            if (checkoutHintText.getVisibility() == View.VISIBLE) {
                checkoutHintText.clearAnimation();
                checkoutHintText.startAnimation(animSlideDown);
            }
        }
    }

    /**
     * add, not replace: any fragment already there stays attached beneath the new one. Nothing is
     * committed once the activity is finishing.
     */
    private void showMenusFragment() {
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(fragmentContainer.getId(), new MenusFragment(), MenusFragment.class.getName());
            ft.addToBackStack(MenusFragment.class.getName());
            ft.commit();
        }
    }

    /**
     * The animated variant also hides the current top fragment, found through the last back stack
     * entry's name. The back stack must not be empty, because getBackStackEntryAt(-1) would throw,
     * so only the unanimated variant can be used on an empty stack.
     */
    private void showMenusFragmentAnimated() {
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.hold, R.anim.hold, R.anim.fade_out);
            ft.add(fragmentContainer.getId(), new MenusFragment(), MenusFragment.class.getName());
            ft.addToBackStack(MenusFragment.class.getName());
            ft.hide(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
            ft.commit();
        }
    }

    /**
     * handleClientSwitch passes its initial flag here. The first launch therefore uses the
     * unanimated path, which does not need an existing top fragment.
     */
    private void showFreshHomeFragment(boolean skipAnimation) {
        if (!isFinishing()) {
            if(skipAnimation) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(fragmentContainer.getId(), new FreshHomeFragment(), FreshHomeFragment.class.getName());
                ft.addToBackStack(FreshHomeFragment.class.getName());
                ft.commit();
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.hold, R.anim.hold, R.anim.fade_out);
                ft.add(fragmentContainer.getId(), new FreshHomeFragment(), FreshHomeFragment.class.getName());
                ft.addToBackStack(FreshHomeFragment.class.getName());
                ft.hide(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                ft.commit();
            }
        }
    }

    private void showProsHomeFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(fragmentContainer.getId(), new ProsHomeFragment(), ProsHomeFragment.class.getName());
        ft.addToBackStack(ProsHomeFragment.class.getName());
        ft.commit();
    }

    private void showGroceryFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(fragmentContainer.getId(), new GroceryFragment(), GroceryFragment.class.getName());
        ft.addToBackStack(GroceryFragment.class.getName());
        ft.commit();
    }

    private void showMealFragment(boolean skipAnimation) {
        if (!isFinishing()) {
            if (skipAnimation) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(fragmentContainer.getId(), new MealFragment(), MealFragment.class.getName());
                ft.addToBackStack(MealFragment.class.getName());
                ft.commit();
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.hold, R.anim.hold, R.anim.fade_out);
                ft.add(fragmentContainer.getId(), new MealFragment(), MealFragment.class.getName());
                ft.addToBackStack(MealFragment.class.getName());
                ft.hide(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                ft.commit();
            }
        }
    }

	/**
	 * Sets the fixed looks for the two end states and, for IDLE, only brings back the views that
	 * COLLAPSED hides. The alphas in between are written by appBarStateListener. The back arrow's
	 * drawable is mutated before tinting so its colour stays local to this view.
	 */
	private void applyAppBarState(AppBarLayout appBarLayout, State state)
	{
		switch (state) {
			case EXPANDED:
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				topBar.textViewTitle.setVisibility(View.INVISIBLE);
				topBar.imageViewMenu.setSelected(true);
				topBar.overflowIcon.setAlpha(255f);
				topBar.searchButton.setSelected(true);
				topBar.cartButton.setSelected(true);
				topBar.locationIcon.setAlpha(255f);
				topBar.profileIcon.setAlpha(255f);
				topBar.imageViewBack.getDrawable().mutate().setColorFilter(Color.WHITE,
						PorterDuff.Mode.SRC_ATOP);
				topBar.imageViewBack.getDrawable().setAlpha(255);
				restTitleView.setTextColor(restTitleView.getTextColors().withAlpha(255));
				headerLayout.setAlpha(1);
				itemCountText.setAlpha(1);			
				break;
			case COLLAPSED:
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				headerLayout2.setVisibility(View.GONE);
				topBar.imageViewMenu.setSelected(false);
				topBar.overflowIcon.setAlpha(255f);
				topBar.searchButton.setSelected(false);
				topBar.cartButton.setSelected(false);
				topBar.locationIcon.setAlpha(255f);
				topBar.profileIcon.setAlpha(255f);
				topBar.imageViewBack.getDrawable().mutate().setColorFilter(ContextCompat.getColor(this, R.color.lightBlackTxtColor),
						PorterDuff.Mode.SRC_ATOP);
				topBar.imageViewBack.getDrawable().setAlpha(255);
				topBar.textViewTitle.setTextColor(topBar.textViewTitle.getTextColors().withAlpha(255));
				break;
			case IDLE:
				headerLayout2.setVisibility(View.VISIBLE);
				topBar.textViewTitle.setVisibility(View.VISIBLE);
				break;
		}
	}
	// endregion

	private void bindAddPostViews() {
		// The overlay is the add-post bar. A click opens the post composer, with analytics, only
		// while the feed home is on top.
		overlayView = findViewById(R.id.add_post);
		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCurrentFragment() instanceof FeedHomeFragment) {
					openFeedPost(null);
					GAUtils.trackEvent("Feed ", "Home ", "Add Post Bar Clicked ");

				}
			}


		});

		typewriter = (Typewriter) findViewById(R.id.tvAddPost);
		backArrow = (ImageView) findViewById(R.id.iv_profile_pic);
	}

	private void setupAddressClick() {
		if (deliveryAddressView != null) {
			// Only possible after setDeliveryAddressView has created deliveryAddressView. Before
			// that this does nothing.
			deliveryAddressView.addressLayout.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					onDeliveryAddressClicked();
				}
			});
		}
	}

	/**
	 * Writes the same text to the optional delivery address view and to the top bar's address
	 * field, so both always show the same address.
	 */
	private void setAddressText(String address) {
		if (deliveryAddressView != null) {
			deliveryAddressView.addressText.setText(address);
		}
		getTopBar().addressTextView.setText(address);
	}

	/**
	 * Returns false as soon as any other vendor in the active cart has items. It shows a dialog
	 * only when a previous vendor was stored, and returns false without any dialog otherwise. The
	 * dialog runs on its own afterwards: confirming clears that previous vendor's items but does
	 * not call this method again.
	 */
	private boolean isCartFromSameVendor() {
		for (Integer vendorId : getActiveCart().getVendorCartMap().keySet()) {
			if (!vendorId.equals(getVendorId()) && getActiveCart().getSubItems(vendorId).size() > 0) {
				final DeliveryStore previousVendor = getPreviousVendor();
				if (previousVendor != null) {
					DialogPopup.alertPopupTwoButtonsWithListeners(this,
							"",
							getString(R.string.you_have_selected_cart_from_this_vendor_clear_cart, previousVendor.getVendorName()),
							getString(R.string.clear_cart),
							getString(R.string.cancel),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (previousVendor != null) {
										getActiveCart().getSubItems(previousVendor.getVendorId()).clear();
									}
								}
							},

							new View.OnClickListener() {
								@Override
								public void onClick(View view) {

								}
							}, true, false);
				}

				return false;
			}
		}
		return true;
	}

	private void saveAppTypeIfNeeded(boolean fromFeedbackPopUp) {
		// Applies only when a FeedHomeFragment is somewhere in the stack and the app is in menus
		// mode. A back press from VendorMenuFragment (the true flag) or a reset from the checkout
		// screen (false) stores app type 6 and the anywhere client id, so the next launch goes
		// back to that mode.
		if (findFeedHomeFragment() != null && isMenusMode() && ((fromFeedbackPopUp && getCurrentFragment() instanceof VendorMenuFragment)
				|| (!fromFeedbackPopUp && getCurrentFragment() instanceof FreshCheckoutMergedFragment))) {
			Prefs.with(this).save("sp_apptype", 6);
			Prefs.with(this).save("last_opened_client_id", Config.getAnywhereClientId());
		}
	}
    
    private FeedbackFragment getFeedbackFragment() {
        return (FeedbackFragment)getSupportFragmentManager().findFragmentByTag(FeedbackFragment.class.getName());
    }
	
	/**
	 * Shows or hides only the hint text, and nothing happens when it already has that visibility.
	 * Showing the hint also shows the shared shadow, but hiding it leaves the shadow for the
	 * checkout bar code to manage.
	 */
	private void setCheckoutVisibility(int vv) {
		if (checkoutHintText.getVisibility() != vv) {
			checkoutHintText.clearAnimation();
			vCheckoutShadow.clearAnimation();
			checkoutHintText.setVisibility(vv);
			if (vv == View.VISIBLE) {
				vCheckoutShadow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Animates the width from 1 px to the measured width, then sets WRAP_CONTENT on the last
	 * frame. The duration is the width in dp as milliseconds: for example, 300 px at density 2.0
	 * runs for 150 ms.
	 */
	public static void expand(final View v) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final int targetWidth = v.getMeasuredWidth();
		v.getLayoutParams().width = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				v.getLayoutParams().width = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int)(targetWidth * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		a.setDuration((int)(targetWidth / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	private void showPaytmRechargeDialog() {
		try {
			// Does nothing without stored recharge info. An already showing dialog gets the new
			// transfer values instead of a second dialog being stacked on it.
			if (Data.userData.getPaytmRechargeInfo() != null) {
				if (paytmRechargeDialog != null
						&& paytmRechargeDialog.getDialog() != null
						&& paytmRechargeDialog.getDialog().isShowing()) {
					paytmRechargeDialog.updateValues(Data.userData.getPaytmRechargeInfo().getTransferId(),
							Data.userData.getPaytmRechargeInfo().getTransferSenderName(),
							Data.userData.getPaytmRechargeInfo().getTransferPhone(),
							Data.userData.getPaytmRechargeInfo().getTransferAmount());
				} else {
					paytmRechargeDialog = new PaytmRechargeDialog(FreshActivity.this,
							Data.userData.getPaytmRechargeInfo().getTransferId(),
							Data.userData.getPaytmRechargeInfo().getTransferSenderName(),
							Data.userData.getPaytmRechargeInfo().getTransferPhone(),
							Data.userData.getPaytmRechargeInfo().getTransferAmount(),
							new PaytmRechargeDialog.Callback() {
						@Override
						public void onOk() {
							if(Data.userData != null){
								Data.userData.setPaytmRechargeInfo(null);
								// Backdating the last balance check by 10 minutes makes
								// checkWalletBalance's 5-minute throttle pass: now - (now -
								// 600000) = 600000 ms, which is at least 300000, so the balance is
								// fetched right away.
								Prefs.with(FreshActivity.this).save("checkBalanceLastTime", System.currentTimeMillis() - 10 * 60 * 1000);
								checkWalletBalance(FreshActivity.this);
							}

						}

						@Override
						public void onCancel() {
							if(Data.userData != null){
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
     * The product-cart total: updateCartAfterItemChange(null) rescans every product into the cart
     * map before computing, so the pair reflects current quantities.
     */
    private Pair<Double, Integer> getSelectedTotal(){
        return updateCartAfterItemChange(null);
    }

	private void showPushDialog() {
		// Any earlier dialog is dismissed first so pushes never stack. The content is the JSON
		// stored under "push_dialog_content", and the default "{}" is passed on unchanged.
		dismissPushDialog(false);
		String mPushDialogContent = Prefs.with(this).getString("push_dialog_content", "{}");
		PushDialog mPushDialog = new PushDialog(this, new PushDialog.Callback() {
			@Override
			public void onButtonClicked(int action, String deepLink, int clientId) {
				// Button handling: a client id other than -1 opens that id as a merchant. An empty
				// deep link uses the action number as the deep link index. Anything else is opened
				// as a URL.
				if (clientId != -1) {
					try {
						launchVendorSearch(clientId, false, null, null, -1, null);
						Utils.hideSoftKeyboard(FreshActivity.this, fragmentContainer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("".equalsIgnoreCase(deepLink)) {
					Data.deepLinkIndex = action;
					DeepLinkAction.consumePendingDeepLink(FreshActivity.this, getCurrentLatLng());
				} else {
					Utils.openUrl(FreshActivity.this, deepLink);
				}

			}
		});
		mPushDialog.show(mPushDialogContent);
		// The start drawer is closed so it does not cover the new dialog.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		}
		pushDialog = mPushDialog;
	}

	private void handleClientSwitch(String clientId, boolean initial) {
		float addCartViewBottomMargin = 60f;
		try {
			// On first launch with the delivery customer enabled, a pending order to restore, or a
			// client id left by a deep link, overrides the intent's client and forces the delivery
			// customer client.
			if (initial && Data.userData != null && Data.userData.isDeliveryCustomerEnabled()) {
				final boolean restoreOrder = restoreOrderStatus(false);
				if (restoreOrder || !Prefs.with(FreshActivity.this).getString("sp_client_id_via_deep_link", "").equalsIgnoreCase("")) {
					Config.setClientId(FreshActivity.this, Config.getDeliveryCustomerClientId());
					clientId = Config.getDeliveryCustomerClientId();
				}
			}

			// Writing the app type this early means the refresh below already uses the new type
			// for meals and fresh. Other clients still see the previous type there, and their type
			// is written further down.
			if(clientId.equalsIgnoreCase(Config.getMealsClientId())) {
				Prefs.with(FreshActivity.this).save("sp_apptype", 2);
			} else if (clientId.equalsIgnoreCase(Config.getFreshClientId())) {
				Prefs.with(FreshActivity.this).save("sp_apptype", 1);
			}

			if (!initial) {
				// Only on a switch after launch. The carts and totals of the mode being left are
				// brought up to date before the new client's cart is loaded.
				refreshCartOrItems();
				getCartSummary();
			}

			// forceLoad re-reads the new client's cart from Paper, which drops any in-memory copy.
			loadCartForClient(clientId, true);

			if (clientId.equalsIgnoreCase(Config.getMealsClientId())) {
				Prefs.with(FreshActivity.this).save("sp_apptype", 2);
				showMealFragment(initial);
			} else if (clientId.equalsIgnoreCase(Config.getGroceryClientId())) {
				resumeCartFromSwitch();
				showGroceryFragment();
				Prefs.with(FreshActivity.this).save("sp_apptype", 3);
			} else if (clientId.equalsIgnoreCase(Config.getMenusClientId()) || clientId.equalsIgnoreCase(Config.getDeliveryCustomerClientId())) {
				getTopBar().searchEditText.setHint(getString(R.string.search_items_menus));
				// 4 is the menus client and 8 the delivery customer client. loadFilters reads the
				// saved filters from that product type's Prefs keys.
				int productType = clientId.equalsIgnoreCase(Config.getMenusClientId()) ? 4 : 8;
				loadFilters(productType);

				resumeCartFromSwitch();

				// The delivery customer client sets fatafatEnabled and always adds its home
				// without animation.
				if(productType == 8){
					fatafatEnabled = true;
					showMenusFragment();
				}else{
					if (initial) {
						showMenusFragment();
					} else {
						showMenusFragmentAnimated();
					}
				}

				Prefs.with(FreshActivity.this).save("sp_apptype", productType);
				// Posted to the handler so the filter fragment is committed in a later
				// transaction, after the home fragment's. replace keeps only one filter fragment
				// in the right drawer.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							if (!isFinishing()) {
								FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								ft.replace(llRightDrawer.getId(), new MenusFilterFragment(), MenusFilterFragment.class.getName());
								ft.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else if (clientId.equalsIgnoreCase(Config.getAnywhereClientId())) {
				showAnywhereHome(initial);
				Prefs.with(FreshActivity.this).save("sp_apptype", 6);
			} else if(clientId.equalsIgnoreCase(Config.getProsClientId())){
				showProsHomeFragment();
				Prefs.with(FreshActivity.this).save("sp_apptype", 7);
			} else if (clientId.equalsIgnoreCase(Config.getFeedClientId())) {
				showFeedHome();
			}else if (clientId.equalsIgnoreCase(Config.getFreshClientId())) {
				Prefs.with(FreshActivity.this).save("sp_apptype", 1);
				resumeCartFromSwitch();
				showFreshHomeFragment(initial);

			}

			// The deep-link client marker is cleared unless the new client is menus or delivery
			// customer, so the forced delivery customer start in the initial branch applies only
			// while one of those modes is open.
			if (!(clientId.equalsIgnoreCase(Config.getMenusClientId()) || clientId.equalsIgnoreCase(Config.getDeliveryCustomerClientId()))) {
				Prefs.with(this).save("sp_client_id_via_deep_link", "");
			}

			// A visible offer strip, for meals or for the anywhere mode when isFatafat() is false,
			// raises the FAB and cart bottom margin from 60 dp to 95 dp.
			if ((getAppType() == 2 && Data.getMealsData() != null
					&& Data.getMealsData().getOfferStrip() != null && !TextUtils.isEmpty(Data.getMealsData().getOfferStrip().getText())) ||
					(!isFatafat() && getAppType() == 6
							&& Data.getAnywhereData() != null
							&& Data.getAnywhereData().getOfferStrip() != null && !TextUtils.isEmpty(Data.getAnywhereData().getOfferStrip().getText()))) {
				addCartViewBottomMargin = 95f;
			}
			fabView.setBottomMargin(addCartViewBottomMargin);
			fabView.setTopMargin(200f);

			float scale = getResources().getDisplayMetrics().density;
			// dp to pixels with rounding. For example, 95 dp at density 2.0 gives (int)(190 + 0.5)
			// = 190 px.
			int dpAsPixels = (int) (addCartViewBottomMargin*scale + 0.5f);


			// The cart layout's parent must be a CoordinatorLayout, because its params are cast to
			// CoordinatorLayout.LayoutParams. The end margin is 40 scaled units and the bottom
			// margin is the pixel value above.
			ViewGroup.MarginLayoutParams mlp = (CoordinatorLayout.LayoutParams) bottomCartLayout.getLayoutParams();
			mlp.leftMargin = 0;
			mlp.setMarginStart(0);
			mlp.topMargin = 0;
			mlp.rightMargin = (int)(ASSL.getScale() * 40);
			mlp.setMarginEnd((int)(ASSL.getScale() * 40));
			mlp.bottomMargin = dpAsPixels;

			bottomCartLayout.setLayoutParams(mlp);
			bottomCartLayout.invalidate();

			// Remembered as the client to reopen, and Data.lastAppType mirrors the app type that
			// was just stored.
			Prefs.with(FreshActivity.this).save("last_opened_client_id", clientId);
			Data.lastAppType = getAppType();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Menus-mode totals. Each ItemSelected with a positive quantity counts as one line and adds
	 * its total price. Example: item A selected twice, with totals 200 and 120, gives count 2 and
	 * total 320. Both fields are reset first, so an exception leaves partial totals, and
	 * saveSelectedItems still runs after the catch.
	 */
	private Pair<Double, Integer> computeCartTotals() {
		cartTotal = 0;
		cartItemCount = 0;
		try {
			if (getVendorMenuResponse() != null && getVendorMenuResponse().getCategories() != null) {
				for (com.mimevo.retrofit.model.menus.Category category : getVendorMenuResponse().getCategories()) {
					if (category.getSubcategories() != null) {
						for (Subcategory subcategory : category.getSubcategories()) {
							for (Item item : subcategory.getItems()) {
								for (ItemSelected itemSelected : item.getItemSelectedList()) {
									if (itemSelected.getQuantity() > 0) {
										cartItemCount++;
										cartTotal += itemSelected.getTotalPrice();
									}
								}
							}
						}
					} else {
						if (category.getItems() != null) {
							for (Item item : category.getItems()) {
								for (ItemSelected itemSelected : item.getItemSelectedList()) {
									if (itemSelected.getQuantity() > 0) {
										cartItemCount++;
										cartTotal += itemSelected.getTotalPrice();
									}
								}
							}
						}
					}
				}

				// The hint and checkout bar are updated only when a vendor menu is loaded.
				// Otherwise just the zeroed pair is returned.
				updateDeliveryMessage(getVendorMenuFragment());
                updateCartSummary(cartTotal, cartItemCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		saveSelectedItems();
		return new Pair<>(cartTotal, cartItemCount);
	}

    /**
     * Unlike saveSelectedItems, this passes every menu item to updateItem whether or not it has a
     * selection, so the cart can drop items whose selections were cleared.
     */
    private void addMenuItemsToCart() {
        try {
            if (getVendorMenuResponse() != null && getVendorMenuResponse().getCategories() != null) {
                for (com.mimevo.retrofit.model.menus.Category category : getVendorMenuResponse().getCategories()) {
                    if (category.getSubcategories() != null) {
                        for (Subcategory subcategory : category.getSubcategories()) {
                            for (Item item : subcategory.getItems()) {
                                getActiveMenusCart().updateItem(getSelectedVendor(), item);
                            }
                        }
                    } else {
                        if (category.getItems() != null) {
                            for (Item item : category.getItems()) {
                                getActiveMenusCart().updateItem(getSelectedVendor(), item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Copies the cart quantity onto the product's sub item, capped at stock: cart quantity 5 with
	 * stock 3 becomes 3. The map entry is replaced by the product's own instance, and a capped
	 * quantity of 0 removes it. Items not in the cart are set to 0.
	 */
	private void updateSubItemCount(HashMap<Integer, SubItem> subItems, SubItem subItem) {
		if (subItems.containsKey(subItem.getSubItemId())) {
			subItem.setQuantity(subItems.get(subItem.getSubItemId()).getQuantity());
			if (subItem.getStock() < subItem.getQuantity()) {
				subItem.setQuantity(subItem.getStock());
			}
			if (subItem.getQuantity() > 0) {
				subItems.put(subItem.getSubItemId(), subItem);
			} else {
				subItems.remove(subItem.getSubItemId());
			}
		} else {
			subItem.setQuantity(0);
		}
	}

	/**
	 * Clears the address fields and points the location at the current device coordinates.
	 */
	private void resetLocation() {
		this.searchText = "";
		this.selectedPosition = 0;
		this.addressLine = "";
		this.currentLatLng = new LatLng(Data.latitude, Data.longitude);
	}
	
	/**
	 * Fresh and grocery share appCart and its Paper key. A missing Paper entry gives a new empty
	 * cart. forceLoad re-reads even when a cart is already in memory. Only product carts get
	 * refresh(), and an unknown client id changes nothing.
	 */
	private void loadCartForClient(String clientId, boolean forceLoad) {
		if (clientId.equalsIgnoreCase(Config.getFreshClientId()) || clientId.equalsIgnoreCase(Config.getGroceryClientId())) {
			if (appCart == null || forceLoad) {
				appCart = Paper.book().read("db_fresh_cart", new AppCart());
			}
			appCart.refresh();
		} else if (clientId.equalsIgnoreCase(Config.getMealsClientId())) {
			if (mealsCart == null || forceLoad) {
				mealsCart = Paper.book().read("db_meals_cart", new AppCart());
			}
			mealsCart.refresh();
		} else if (clientId.equalsIgnoreCase(Config.getMenusClientId())) {
			if (menusCart == null || forceLoad) {
				menusCart = Paper.book().read("db_menus_cart", new MenusCart());
			}
		} else if (clientId.equalsIgnoreCase(Config.getDeliveryCustomerClientId())) {
			if (deliveryCustomerCart == null || forceLoad) {
				deliveryCustomerCart = Paper.book().read("db_delivery_customer_cart", new MenusCart());
			}
		}
	}

	private void dismissPushDialog(boolean dismissWIthFadeInfo) {
		if (pushDialog != null) {
			pushDialog.dismiss(dismissWIthFadeInfo);
			pushDialog = null;
		}
	}

	/**
	 * Retry calls fetchAddressAndOffers again with the same location and the same second argument.
	 * The negative button closes every activity in the task.
	 */
	private void showLocationErrorDialog(DialogErrorType dialogErrorType, final LatLng currentLatLng,
										 final int retryCount) {
		DialogPopup.showErrorDialog(
				FreshActivity.this, dialogErrorType,
				new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
					@Override
					public void positiveClick(View v) {
						fetchAddressAndOffers(currentLatLng, retryCount);
					}

					@Override
					public void negativeClick(View v) {
						ActivityCompat.finishAffinity(FreshActivity.this);
					}
				});
	}


	public static void setShouldRefreshAddress(Activity activity, boolean shouldRefresh) {
		Prefs.with(activity).save("should_refresh_address", shouldRefresh);
	}

	public AnywhereHomeFragment getAnywhereHomeFragment() {
		return (AnywhereHomeFragment) getSupportFragmentManager().findFragmentByTag(AnywhereHomeFragment.class.getName());
	}

	public FeedPostDetailFragment getFeedPostDetailFragment() {
		return (FeedPostDetailFragment) getSupportFragmentManager().
				findFragmentByTag(FeedPostDetailFragment.class.getName());
	}

	/*
	To save the User Cart in DB
	 */
	private void saveCarts() {
		// Writes only the cart of the current app type, and a null cart deletes its stored entry.
		// App types other than 1, 2, 4 and 8 write nothing here.
		if (getAppType() == 1) {
			if (appCart != null) {
				Paper.book().write("db_fresh_cart", appCart);
			} else {
				Paper.book().delete("db_fresh_cart");
			}
		} else if (getAppType() == 2) {
			if (mealsCart != null) {
				Paper.book().write("db_meals_cart", mealsCart);
			} else {
				Paper.book().delete("db_meals_cart");
			}
		} else if (getAppType() == 4) {
			if (menusCart != null) {
				Paper.book().write("db_menus_cart", menusCart);
			} else {
				Paper.book().delete("db_menus_cart");
			}
		} else if (getAppType() == 8) {
			if (deliveryCustomerCart != null) {
				Paper.book().write("db_delivery_customer_cart", deliveryCustomerCart);
			} else {
				Paper.book().delete("db_delivery_customer_cart");
			}
		}
	}

	private void checkWalletBalance(Activity activity) {
		try {
			// The API object and its callbacks are created once and reused on later calls.
			if (walletBalanceApi == null) {
				walletBalanceApi = new ApiFetchWalletBalance(this,
                        new ApiFetchWalletBalance.Callback() {
							@Override
							public void onFailure() {
                                try {
                                    closeMenuBar();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
							}

							@Override
							public void onSuccess() {
                                try {
                                    // On success the wallet's default payment option is adopted,
                                    // the menu bar is closed and INTENT_ACTION_WALLET_UPDATE is
                                    // broadcast so open screens can refresh balances.
                                    setPaymentOption(MyApplication.getInstance().getWalletCore().getDefaultPaymentOption());
                                    closeMenuBar();
                                    Intent intent = new Intent("INTENT_ACTION_WALLET_UPDATE");
                                    LocalBroadcastManager.getInstance(FreshActivity.this).sendBroadcast(intent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
							}

							@Override
							public void onRetry(View v) {

							}

							@Override
							public void onNoRetry(View v) {

							}

							@Override
							public void onFinish() {

							}
						});
			}

		// Throttle: a fetch happens only when at least 300000 ms (5 minutes) have passed since
		// "checkBalanceLastTime". The default of now - 600000 makes the very first check fetch.
		long lastTime = Prefs.with(activity).getLong("checkBalanceLastTime", System.currentTimeMillis() - 600000);
			boolean checkRecentBalance = System.currentTimeMillis() - lastTime >= 300000;
			if (checkRecentBalance) {
				walletBalanceApi.fetchBalance(false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Binds the restaurant header views that applyAppBarState and appBarStateListener change.
	 * onCreate calls it outside its main try block, so it runs even if earlier setup failed.
	 */
	private void initCollapsedViews() {
		backIcon = findViewById(R.id.iv_rest_collapse_image);
		restTitleView = findViewById(R.id.tv_rest_title);
		deliveryLabel = findViewById(R.id.tvCollapRestaurantRating);
		headerLayout = findViewById(R.id.llCollapRatingStars);
		itemCountText = findViewById(R.id.tvCollapRestaurantDeliveryTime);
		headerLayout2 = findViewById(R.id.layout_rest_details);
		bottomLayout = findViewById(R.id.llCollapseRating);

		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header image opens the vendor info only when a vendor is selected and it has
				// an image.
				if (getSelectedVendor() != null && !TextUtils.isEmpty(getSelectedVendor().getImage()))
					openVendorInfo();
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ViewGroup parent = findViewById(R.id.llSearchCart);
			LayoutTransition layoutTransition = parent.getLayoutTransition();
			if (layoutTransition != null) {
				// Enabling CHANGING makes the search and cart row animate size changes of its
				// children, not just added and removed views.
				layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
			}
		}

		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRestaurantFeed();
			}
		};

		bottomLayout.setOnClickListener(clickListener);
		restTitleView.setOnClickListener(clickListener);

	}

	/**
	 * Two presses with less than 2000 ms between them exit the app. Each press reposts
	 * exitRunnable, so the window restarts from the latest press. The first press only shows a
	 * toast.
	 */
	private void handleBackPress() {
		++backPressCount;
		getHandler().removeCallbacks(exitRunnable);
		getHandler().postDelayed(exitRunnable, 2000);
		if (backPressCount >= 2) {
			ActivityCompat.finishAffinity(this);
			Utils.exitApp();
		} else {
			Utils.showToast(this, getString(R.string.press_back_again_to_quit));
		}
	}

	private void initFatafatFab() {
		bottomCartLayout = findViewById(R.id.rlMenuLabelfatat);
		ImageView menuLabelFatafat = findViewById(R.id.menuLabelFatafat);
		fatafatIconDesc = findViewById(R.id.tv_fatafat_icon_desc);
		// The FAB container switches to the fatafat client only while isFatafat() is true.
		// Otherwise a click does nothing.
		findViewById(R.id.fab_fatafat_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isFatafat()) {
					GAUtils.event("FATAFAT 3.0 ", "Fatafat Fab Clicked ", "Order Via Fatafat ");
					selectClient(Config.getFatafatClientId());
				}
			}
		});

		bottomCartLayout.setVisibility(View.GONE);
	}

	/**
	 * Copies the chosen result's address, location, mode and label into the search fields, then
	 * refreshes the screen for iconType with them.
	 */
	private void applySearchResult(SearchResult result, int iconType) {
		setSearchAddress(result.getName());
		setSearchLatLng(result.getLatLng());
		setSearchMode(result.getSearchMode());
		setLastAddressLabel(result.getAddressLabel());

		openScreenForType(iconType);
	}

	public void openScreenForType(int iconType) {
		try {
			updateDeliveryAddressLabel();
			// These lookups find fragments anywhere in the manager, not only on top. While a
			// checkout, feedback or pros checkout screen exists, only the label is updated and
			// nothing is refetched or saved.
			boolean fragmentOnTop = getCheckoutFragment() != null
					|| getFeedbackFragment() != null
					|| getProsCheckoutFragment() != null /*Similar CheckoutFragment for Pros*/;
			if (!fragmentOnTop) {
				// the menus fragment does not use the offerings controller
				boolean updateOfferings = true;
				// iconType is an app type: 1 fresh, 2 meals, 3 grocery, 4 or 8 menus, 6 feed, 7
				// pros. Only the matching home fragment, if present, reloads for the current
				// location.
				if (iconType == 1 && getFreshHomeFragment() != null) {
					getFreshHomeFragment().refreshData(true);
				} else if (iconType == 2 && getMealFragment() != null) {
					getMealFragment().refreshData(true, getCurrentLatLng());
				} else if (iconType == 3 && getGroceryFragment() != null) {
					getGroceryFragment().refreshData(true, getCurrentLatLng());
				} else if ((iconType == 4 || iconType == 8) && getMenusFragment() != null) {
					updateOfferings = false;
					getMenusFragment().fetchVendors(true, getCurrentLatLng(), false, null, 0);
				} else if (iconType == 6 && findFeedHomeFragment() != null) {
					findFeedHomeFragment().refreshFeed(true, true, true);
				}else if (iconType == 7 && getProsHomeFragment() != null) {
					getProsHomeFragment().refreshData(true);
				}
				if (updateOfferings) {
					if(!isFatafat()) {
						if (offeringsVisibilityController == null) {
							offeringsVisibilityController = new OfferingsVisibilityController(this, getCurrentLatLng(), fabView, menuBar);
						}
						offeringsVisibilityController.update(getCurrentLatLng());
					}
				}
				// The address that was just used is saved as this mode's cart address.
				saveCurrentDeliveryAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * To Find Add To Address Book Fragment.
	 * @return add Address Fragment if it is on top of the back stack
	 */
	public AddToAddressBookFragment findAddToAddressBookFragment() {
		// Returns the fragment only when it is the top back stack entry. An empty back stack makes
		// getBackStackEntryAt(-1) throw, so callers need at least one entry.
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		String fragmentTag = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.getBackStackEntryCount() - 1).getName();
		if(fragmentTag.equalsIgnoreCase(AddToAddressBookFragment.class.getName())){
			return (AddToAddressBookFragment) supportFragmentManager.findFragmentByTag(fragmentTag);
		} else {
			return null;
		}
	}

	public MenusResponse getMenusResponse() {
		return menusResponse;
	}

	public void openShareActivity() {
		Intent shareActivity = new Intent(this, ShareActivity.class);
		startActivity(shareActivity);
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	public void saveFilterPreferences() {
		boolean isMenus = getAppType() == 4;

		// A null choice is stored as an empty-key placeholder so Prefs always holds an object. It
		// is turned back to null afterwards, so hasActiveFilters does not see an empty sort as
		// active.
		if (selectedKeyValue == null)
			selectedKeyValue = new MenusResponse.KeyValuePair("");
		Prefs.with(this).putObject(isMenus ? "sp_menus_filter_sort_by_obj"
						: "sp_delivery_customer_filter_sort_by_obj",
				selectedKeyValue);
		if (selectedKeyValue != null && TextUtils.isEmpty(selectedKeyValue.getKey()))
			selectedKeyValue = null;
		// The TypeToken keeps the list's element type, so the JSON array can be read back as
		// List<FilterCuisine> by loadFilters.
		JsonElement json = gson.toJsonTree(cuisineFilters, new TypeToken<List<FilterCuisine>>() {

		}.getType());
		if (json != null && json.isJsonArray()) {
			Prefs.with(this).save(isMenus ? "sp_menus_filter_cuisines_gson"
							: "sp_delivery_customer_filter_cuisines_gson",
					json.getAsJsonArray().toString());
		}

		JsonElement jsonQuick = gson.toJsonTree(quickFilters, new TypeToken<List<MenusResponse.KeyValuePair>>() {

		}.getType());
		if (jsonQuick != null && jsonQuick.isJsonArray()) {
			Prefs.with(this).save(isMenus ? "sp_menus_filter_quick_obj"
							: "sp_delivery_customer_filter_quick_obj",
					jsonQuick.getAsJsonArray().toString());
		}
	}

	public void setSearchText(String searchText) {
		// The watcher is detached while the text is set and then reattached, so setting text from
		// code starts no search.
		if (topBar != null && topBar.searchEditText != null && searchTextWatcher != null) {
			topBar.searchEditText.removeTextChangedListener(searchTextWatcher);
			topBar.searchEditText.setText(searchText);
			topBar.searchEditText.addTextChangedListener(searchTextWatcher);
		}
	}
	
	public AddToAddressBookFragment getAddToAddressBookFragment() {
		return (AddToAddressBookFragment) getSupportFragmentManager().findFragmentByTag(AddToAddressBookFragment.class.getName());
	}

	public boolean isFatafat() {
		return fatafatEnabled;
	}
	public void setSearchAddress(String searchText){
		this.searchText = searchText;
	}

	public void fetchAddressAndOffers(LatLng latLng, final int iconType) {
		try {
			// Shows a loader, then reverse-geocodes the location. When an address comes back, its
			// parsed text replaces the region string. The result always has mode 0 and an empty
			// label before the screen for iconType is opened.
			DialogPopup.showLoadingDialog(this, "Loading...");
			GoogleJungleCaching.INSTANCE.fetchAddress(latLng, (address, region) -> {
				Log.i(logTag, "getAddressAndFetchOfferingData address=" + address);
				try {
					if (address != null) {
						region = MapUtils.parseAddress(address).getAddress();
					} else if(region == null) {
						region = null;
					}
					DialogPopup.dismissLoadingDialog();
					setSearchAddress(region);
					setSearchLatLng(latLng);
					setSearchMode(0);
					setLastAddressLabel("");
					openScreenForType(iconType);
				} catch (Exception e) {
					e.printStackTrace();
					// A failure inside the callback shows the server error dialog. A failure
					// before the request was made shows the connection lost dialog instead.
					showLocationErrorDialog(DialogErrorType.SERVER_ERROR, latLng, iconType);
				}
			});
		} catch (Exception e){
			e.printStackTrace();
			DialogPopup.dismissLoadingDialog();
			showLocationErrorDialog(DialogErrorType.CONNECTION_LOST, latLng, iconType);
		}
	}

	public MerchantInfoFragment getMerchantInfoFragment() {
		return (MerchantInfoFragment) getSupportFragmentManager().findFragmentByTag(MerchantInfoFragment.class.getName());
	}

	public boolean isRefreshPending() {
		return hasCartUpdate;
	}

	public void refreshCurrentView() {
		// Menus mode pushes selected items into the menus cart. Other modes rescan products into
		// the product cart map.
		if (isMenusMode()) {
			saveSelectedItems();
		} else {
			updateSubItemSelection(null);
		}
	}

	public void setSearchMode(int mode){
		this.selectedPosition = mode;
	}

	
	/**
	 * Any non-null sort choice counts, which is why saveFilterPreferences and loadFilters turn an
	 * empty-key choice back into null.
	 */
	public boolean hasActiveFilters() {
		return selectedKeyValue != null || cuisineFilters.size() > 0 || quickFilters.size() > 0;
	}

	public void setSearchTerm(String locationName) {
		this.locationName = locationName;
	}

	/**
	 * Read from Prefs on every call, with Data.defaultAppType as the default, so a switch takes
	 * effect as soon as "sp_apptype" is saved.
	 */
	public int getAppType() {
		return Prefs.with(this).getInt("sp_apptype", Data.defaultAppType);
	}

	public DeliveryStore getDeliveryStore() {
		// Falls back to the previous vendor stored in Paper the first time it is needed.
		if (deliveryStore == null)
			deliveryStore = getPreviousVendor();
		return deliveryStore;
	}

	/**
	 * Each literal client id is paired with one Data getter, and a non-null value means that
	 * client's data is loaded. Unknown ids return false, which makes selectClient log in for that
	 * client first. A null id throws.
	 */
	public boolean isDataAvailableFor(String getClientId){
		switch (getClientId) {
			case "MbxtwTaDolAD7cow":
                return Data.getMealsData() != null;
			case "FHkmrtv6zn0KuGcW":
                return Data.getFreshData() != null;
			case "F20A9fb009e282F1":
                return Data.getFeedData() != null;
			case "MEgLeJgyr1gwfv1D":
                return Data.getMenusData() != null;
			case "DC311uhPSZV6tKjT":
                return Data.getDeliveryCustomerData() != null;
			default:
				return false;
		}
	}

	public void savePreviousVendor(DeliveryStore deliveryStore) {
		Paper.book().write("db_previous_vendor", deliveryStore);
	}

	public void setSearchHint(String cuisineName) {
		this.cuisineName = cuisineName;
	}

	public Bus getBus() {
		return bus;
	}

	public Integer getVendorId() {
		// Meals always use vendor 0. Other modes read "sp_vendor_id" (default 0) once and then
		// keep the cached value until setSelectedVendor changes it.
		if (getAppType() == 2) {
			return 0;
		} else {
			if (vendorId == null) {
				vendorId = Prefs.with(this).getInt("sp_vendor_id", 0);
			}
			return vendorId;
		}
	}

	public boolean hasSubCategories() {
		// Only meals, and only when a second category exists with at least one sub item. For app
		// type 2 a null products response throws here, so it must be loaded first.
		return Prefs.with(this).getInt("sp_apptype", Data.defaultAppType) == 2
				&& getProductsResponse().getCategories().size() > 1 && getProductsResponse().getCategories().get(1).getSubItems() != null
				&& getProductsResponse().getCategories().get(1).getSubItems().size() > 0;
	}

	public void saveLastAddress(int iconType) {
		try {
			Gson gson = new Gson();
			SearchResult searchResult;
			// Captures the current label, address text, location and names as a SearchResult whose
			// type is the current saved-address id and whose source is 1.
			searchResult = new SearchResult(getLastOrderId(), getSearchText(),
					"", getCurrentLatLng().latitude, getCurrentLatLng().longitude, getLocationName(), getLocationAddress());

			searchResult.setType(getCurrentPage());
			searchResult.setSource(1);

			// App type 6 keeps its own last address key, and every other type shares the fresh
			// key.
			if (iconType == 6) {
				Prefs.with(this).save("sp_asklocal_last_address_obj", gson.toJson(searchResult, SearchResult.class));
			}
			else {
				Prefs.with(this).save("sp_fresh_last_address_obj", gson.toJson(searchResult, SearchResult.class));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLastAddressLabel(String addressLine){
		this.addressLine = addressLine;
	}

	public AppCart getActiveCart() {
		// Meals use mealsCart and every other type uses appCart, including the menus types. Menus
		// code therefore goes through getActiveMenusCart instead.
		return getAppType() == 2 ? mealsCart : appCart;
	}

	public OrderViaChatData getOrderViaChatData() {
	    return orderViaChatData;
    }

	public boolean isFirstLoad() {
		return firstLoadPending;
	}

	public void addItemToCart(SubItem item) {
		getActiveCart().addItem(getVendorId(), item);
	}

	public void setSearchLatLng(LatLng currentLatLng){
		this.currentLatLng = currentLatLng;
	}

	public boolean isSearchInProgress() {
		return cartChanged;
	}

	public int resolveColor(String hex, Integer id){
		// Only a seven-character "#RRGGBB" string is parsed. "#F00" or "#80FF0000" fall back to
		// the given colour resource, or to text_color_light when none is given.
		if (hex != null && hex.startsWith("#") && hex.length() == 7){
			return Color.parseColor(hex);
		} else {
            return id != null ? ContextCompat.getColor(this, id) : ContextCompat.getColor(this, R.color.text_color_light);
		}
	}

	public boolean isMenusMode(){
		return getAppType() == 4
				|| getAppType() == 8;
	}

	public void onSearchClicked() {
		try {
			if (isMenusMode()) {
				// On the menus home with no category selected, search opens as its own fragment.
				// With a category selected, MenusFragment searches inline. In both cases the
				// search, filter and cart row is hidden.
				if (getCurrentFragment() instanceof MenusFragment && getCategoryId() < 0) {
					// Menus home fragment
					getTransactionUtils().openMenusSearchFragment(this, getFragmentContainer(), null);
					topBar.searchCartLayout.setVisibility(View.GONE);
					topBar.searchCartLayout.invalidate();
					topBar.setSearchVisibility(true);
				} else if (getCurrentFragment() instanceof MenusFragment) {
					getMenusFragment().toggleSearch(true, true);
					topBar.searchCartLayout.setVisibility(View.GONE);
					topBar.searchCartLayout.invalidate();
					topBar.setSearchVisibility(true);
					GAUtils.event(getAnalyticsLabel(), "Home ", "Search Button Clicked ");
				} else if (getCurrentFragment() instanceof VendorMenuFragment
						|| getCurrentFragment() instanceof RestaurantImageFragment) {
					if (getCurrentFragment() instanceof VendorMenuFragment) {
						GAUtils.event(getAnalyticsLabel(), "Restaurant Home ", "Search Button Clicked ");
					}
					// From a vendor menu or image screen, the vendor search opens only when
					// needsFragmentReset is true.
					if(needsFragmentReset()) {
						getTransactionUtils().openVendorMenuSearchFragment(this, fragmentContainer);
					}
				}
			} else {
				if (getFreshFragment() != null) {
					// Fresh search is scoped to the open super category's id, or to -1 on the home
					// screen. A null super categories response throws and is swallowed.
					getTransactionUtils().openSearchFragment(this, fragmentContainer, getFreshFragment().getSuperCategory().getSuperCategoryId(), getSuperCategoriesData().getData().getValue());
					if (getFreshFragment().getSuperCategory() != null) {
						GAUtils.event("Fresh ", getFreshFragment().getSuperCategory().getSuperCategoryName(), "Search Button Clicked ");
					}
				} else {
					getTransactionUtils().openSearchFragment(this, fragmentContainer, -1, getSuperCategoriesData().getData().getValue());
					GAUtils.event("Fresh ", "Home ", "Search Button Clicked ");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void setPromoCoupon(PromoCoupon promoCoupon) {
		this.promoCoupon = promoCoupon;
	}

	/**
	 * Returns the count stored on the active cart, or -1 when it cannot be read. checkCityChange
	 * writes its city value into this count through updateCartCount.
	 */
	public int getCartCount() {
		try {
			return getActiveCart().getCount();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public PaySDKUtils getPaySdkUtils() {
		if (paySdkUtils == null) {
			paySdkUtils = new PaySDKUtils();
		}
		return paySdkUtils;
	}

	public boolean isLocationResolved() {
		return isCheckoutPending;
	}

    public void setCheckoutBarVisible(boolean visible) {
        showingEarlyBirdDiscount = visible;
    }

    public boolean isAlphaEnabled() {
        // A null tag counts as enabled. Only the exact tag "Disabled" disables it.
        return viewAlpha.getTag() == null || !viewAlpha.getTag().equals("Disabled");
    }

    public CheckoutSaveData getCheckoutSaveData() {
        Gson gson = new Gson();
        // Reads the saved checkout state for the current app type. The default here is
        // Data.appType, not the Data.defaultAppType that getAppType uses. Menus and delivery
        // customer share one key.
        int appType = Prefs.with(this).getInt("sp_apptype", Data.appType);
        if (appType == 2) {
            String checkoutSaveData = Prefs.with(this).getString("sp_meals_checkout_save_data", gson.toJson(new CheckoutSaveData(), CheckoutSaveData.class));
            return gson.fromJson(checkoutSaveData, CheckoutSaveData.class);
        } else if (appType == 3) {
            String checkoutSaveData = Prefs.with(this).getString("sp_grocery_checkout_save_data", gson.toJson(new CheckoutSaveData(), CheckoutSaveData.class));
            return gson.fromJson(checkoutSaveData, CheckoutSaveData.class);
        } else if (isMenusMode()) {
            String checkoutSaveData = Prefs.with(this).getString("sp_menus_checkout_save_data", gson.toJson(new CheckoutSaveData(), CheckoutSaveData.class));
            CheckoutSaveData data = gson.fromJson(checkoutSaveData, CheckoutSaveData.class);
            // Special instructions are cleared when the saved data belongs to a different
            // restaurant than the one now selected.
            if (getSelectedVendor() != null && getSelectedVendor().getRestaurantId() != null && !getSelectedVendor().getRestaurantId().equals(data.getRestaurantId())) {
                data.setSpecialInstructions("");
            }
            return data;
        } else {
            String checkoutSaveData = Prefs.with(this).getString("sp_fresh_checkout_save_data", gson.toJson(new CheckoutSaveData(), CheckoutSaveData.class));
            return gson.fromJson(checkoutSaveData, CheckoutSaveData.class);
        }
    }

    /**
     * Example: label "Home" with address text "5 Park Road" shows "Home" and leaves the empty
     * state off. No label with the same text shows "5 Park Road", but the empty state is still
     * set.
     */
    public void updateDeliveryAddressLabel() {
        try {
            // The address label is shown in place of the search text whenever it is non-empty.
            String address = TextUtils.isEmpty(getLastOrderId()) ? getSearchText()
                    : getLastOrderId();

            setAddressText(address);
            if (deliveryAddressView != null) {
                // The empty state is set whenever there is no address label, even if search text
                // was shown.
                deliveryAddressView.setEmptyState(TextUtils.isEmpty(getLastOrderId()) || TextUtils.isEmpty(address));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSlot(Slot slot) {
        this.selectedSlot = slot;
    }

    public int getSelectedTabIndex() {
        return scrollPosition;
    }

    public void setPendingRefresh(boolean refresh) {
        cartChanged = refresh;
    }

    public boolean isRestaurantMode() {
        return appBarCollapsed;
    }

    public boolean hasActiveOrder() {
        return addressSelected;
    }

    /**
     * The parameter name does not match its use: true adds the home without animation and false
     * animates. Both add a back stack entry, and the false path hides the current top fragment, so
     * the stack must not be empty there.
     */
    public void showAnywhereHome(boolean addToBackStack) {
        if (!isFinishing()) {
                if (addToBackStack) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(fragmentContainer.getId(), new AnywhereHomeFragment(), AnywhereHomeFragment.class.getName());
                    ft.addToBackStack(AnywhereHomeFragment.class.getName());
                    ft.commit();
                } else {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.fade_in, R.anim.hold, R.anim.hold, R.anim.fade_out);
                    ft.add(fragmentContainer.getId(), new AnywhereHomeFragment(), AnywhereHomeFragment.class.getName());
                    ft.addToBackStack(AnywhereHomeFragment.class.getName());
                    String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                    ft.hide(fragment);
                    ft.commit();
                }
        }
    }

    public void setSelectedKeyValues(ArrayList<MenusResponse.KeyValuePair> list) {
        this.filterGroupThree = list;
    }

    public void setSelectedKeyValue(MenusResponse.KeyValuePair keyValuePair) {
        this.selectedKeyValue = keyValuePair;
    }

    public void populateSortOptions(Fragment fragment) {
        // The fresh list has four entries and the vendor menu list has three. Their indexes match
        // the positions onSortEvent handles in product mode (0 to 3) and menus mode (0 to 2). Any
        // other fragment leaves the list empty.
        sortOptions.clear();
        if (fragment instanceof FreshFragment) {
            sortOptions.add(new SortResponseModel(0, "A-Z", false));
            sortOptions.add(new SortResponseModel(1, "Popularity", false));
            sortOptions.add(new SortResponseModel(2, "Price: Low to High", false));
            sortOptions.add(new SortResponseModel(3, "Price: High to Low", false));
        } else if (fragment instanceof VendorMenuFragment) {
            sortOptions.add(new SortResponseModel(0, "A-Z", false));
            sortOptions.add(new SortResponseModel(1, "Price: Low to High", false));
            sortOptions.add(new SortResponseModel(2, "Price: High to Low", false));
        }
    }

    public void updateTimeAutomatic() {
        try {
            // Reads the "auto_time" system setting. Automatic time makes isBookingVisible true. A
            // missing setting leaves the flag as it was and only logs.
            int automatic = android.provider.Settings.System.getInt(getContentResolver(), "auto_time");
            Log.i("TAG", "isTimeAutomatic: " + automatic);
            isBookingVisible = automatic == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            Log.i("TAG", "isTimeAutomatic: false");
        }
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public PaymentOption getPaymentOption() {
        // Defaults to CASH until an option has been set, and resetFreshState sets it back to null.
        return paymentOption == null ? PaymentOption.CASH : paymentOption;
    }

    public RelativeLayout getFragmentContainer() {
        return fragmentContainer;
    }

    @Override
    public View getMainView() {
        return getFragmentContainer();
    }

    public LatLng getCurrentLocation() {
        return getCurrentLatLng();
    }


    public RestaurantAddReviewFragment getRestaurantAddReviewFragment() {
        RestaurantAddReviewFragment restaurantAddReviewFragment =
                (RestaurantAddReviewFragment) getSupportFragmentManager().findFragmentByTag(RestaurantAddReviewFragment.class.getName());
        return restaurantAddReviewFragment;
    }

    public ProsHomeFragment getProsHomeFragment() {
        ProsHomeFragment prosHomeFragment =
                (ProsHomeFragment) getSupportFragmentManager().findFragmentByTag(ProsHomeFragment.class.getName());
        return prosHomeFragment;
    }

    public ProsCheckoutFragment getProsCheckoutFragment() {
        ProsCheckoutFragment prosHomeFragment =
                (ProsCheckoutFragment) getSupportFragmentManager().findFragmentByTag(ProsCheckoutFragment.class.getName());
        return prosHomeFragment;
    }

    public RestaurantImageFragment getRestaurantImageFragment() {
        RestaurantImageFragment restaurantImageFragment =
                (RestaurantImageFragment) getSupportFragmentManager().findFragmentByTag(RestaurantImageFragment.class.getName());
        return restaurantImageFragment;
    }

    public void tintCompoundDrawables(TextView view, int color) {
        for (Drawable d : view.getCompoundDrawables()) {
            // SRC_IN replaces each drawable's colour while keeping its alpha. Null slots in the
            // four compound drawables are skipped.
            if (d != null)
                d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public void tintBackground(TextView view, int color) {
        if (view.getBackground() != null) {
            view.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public void showFeedHome() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(fragmentContainer.getId(), new FeedHomeFragment(), FeedHomeFragment.class.getName());
        ft.addToBackStack(FeedHomeFragment.class.getName());
        ft.commit();
    }

    public PlaceOrderResponse getPlaceOrderResponse() {
        // Restored from Paper the first time it is needed. It stays null when nothing was stored.
        if (placeOrderResponse == null) {
            placeOrderResponse = Paper.book().read("db_place_order_resp");
        }
        return placeOrderResponse;
    }

    public void updateCartCount(int count) {
        try {
            getActiveCart().setCount(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The instant counterpart of animateCheckoutBar. It cancels any pending hide and shows the bar
     * only when a visible state is asked for, both totals are positive and no feedback fragment
     * exists.
     */
    public void updateCheckoutBarVisibility(int visibility) {
        if (llCheckoutBar != null) {
            llCheckoutBar.clearAnimation();
            vCheckoutShadow.clearAnimation();
            getHandler().removeCallbacks(hideCheckoutRunnable);
            if (visibility == View.VISIBLE && cartTotal > 0.0 && cartItemCount > 0) {
                if (getFeedbackFragment() != null) {
                    llCheckoutBar.setVisibility(View.GONE);
                    vCheckoutShadow.setVisibility(View.GONE);
                } else {
                    llCheckoutBar.setVisibility(View.VISIBLE);
                    vCheckoutShadow.setVisibility(View.VISIBLE);
                }
            } else {
                llCheckoutBar.setVisibility(View.GONE);
                // the shadow is shared with the hint text, so it stays while the hint is shown
                if (checkoutHintText.getVisibility() != View.VISIBLE) {
                    vCheckoutShadow.setVisibility(View.GONE);
                }
            }
        }
    }

    public MenusResponse.Category getCategory() {
        return menuCategory;
    }

    public int getCategoryId() {
        return menuCategory == null ? -1 : menuCategory.getId();
    }

    public void setSelectedCategory(MenusResponse.Category category) {
        this.menuCategory = category;
    }

    public DeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setSuperCategories(SuperCategoriesData categories) {
        // A new super categories response resets both currency fields to the default currency
        // string.
        this.currencyCode = getString(R.string.default_currency);
        this.currencySymbol = getString(R.string.default_currency);
        this.superCategoriesData = categories;
    }

    public ArrayList<FilterCuisine> getCuisineFilters() {
        return cuisineFilters;
    }


    public void setFeedbackReview(FetchFeedbackResponse.Review feedbackReview) {
        this.feedbackReview = feedbackReview;
    }

    public FetchFeedbackResponse.Review getFeedbackReview() {
        return feedbackReview;
    }

    public ArrayList<FilterCuisine> getSelectedCuisines() {
        return selectedCuisines;
    }

    public void setSelectedCuisines(ArrayList<FilterCuisine> cuisines) {
        selectedCuisines = cuisines;
    }

    public ProductsResponse getProductsResponse() {
        return productsResponse;
    }

    @Override
    public AutoData getAutoData() {
        return Data.autoData;
    }

    public void configureLayoutForFragment(boolean isRestaurantMode, Fragment fragment) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        CoordinatorLayout.LayoutParams contentParams = (CoordinatorLayout.LayoutParams) fragmentContainer.getLayoutParams();

        // The image fragment drops the scrolling behaviour so its content sits under the app bar.
        // Every other fragment is laid out below it.
        if (fragment instanceof RestaurantImageFragment) {
            contentParams.setBehavior(null);
        } else {
            contentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
        fragmentContainer.requestLayout();
        // The collapsing parent keeps at least 90 dp for the image fragment and 1 dp otherwise.
        findViewById(R.id.llCollapParent).setMinimumHeight(getResources().getDimensionPixelSize(fragment instanceof RestaurantImageFragment ? R.dimen.dp_90 : R.dimen.dp_1));
        // Restaurant mode (vendor menu or merchant info, as chosen by the caller): the app bar is
        // set to a tall fixed height, it collapses with exit-until-collapsed and snap, and
        // appBarStateListener drives its look.
        if (isRestaurantMode) {
            findViewById(R.id.layout_rest_details).setVisibility(View.VISIBLE);

            CoordinatorLayout.LayoutParams abLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // Example: a yScale of 1.0 gives a 270 px app bar.
            abLayoutParams.height = (int) (ASSL.yScale() * 270f);
            appBarLayout.setLayoutParams(abLayoutParams);
            appBarLayout.requestLayout();

            // setScrollFlags(0) clears the existing scroll flags before the new set is applied.
            params.setScrollFlags(0);
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            collapsingToolbar.setLayoutParams(params);
            CollapsingToolbarLayout.LayoutParams toolbarParams =
                    (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();

            TypedValue tv = new TypedValue();
            // The toolbar is pinned to the theme's action bar height, converted to pixels. When
            // the attribute cannot be resolved, the toolbar keeps its previous height.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                toolbarParams.height = actionBarHeight;
                toolbar.setLayoutParams(toolbarParams);
            }

            topBar.imageViewBack.setSelected(false);
            applyAppBarState(appBarLayout, State.EXPANDED);
            appBarLayout.addOnOffsetChangedListener(appBarStateListener);
        } else {
            findViewById(R.id.layout_rest_details).setVisibility(View.GONE);
            // Outside restaurant mode the app bar wraps its content, and the state listener is
            // removed so it stops changing the top bar.
            appBarLayout.removeOnOffsetChangedListener(appBarStateListener);
            CoordinatorLayout.LayoutParams abLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            abLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            appBarLayout.setLayoutParams(abLayoutParams);

            CollapsingToolbarLayout.LayoutParams toolbarParams =
                    (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            toolbarParams.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
            toolbar.setLayoutParams(toolbarParams);
            // The image fragment keeps the expanded, transparent look. Every other screen gets the
            // collapsed white one.
            if (fragment instanceof RestaurantImageFragment) {
                topBar.imageViewBack.setSelected(true);
                applyAppBarState(appBarLayout, State.EXPANDED);
            } else {
                topBar.imageViewBack.setSelected(false);
                applyAppBarState(appBarLayout, State.COLLAPSED);
            }

            // Only the feed home scrolls its app bar away and brings it back on any upward scroll,
            // with feedOffsetListener sliding the overlay. Every other screen gets a fixed app bar
            // with both listeners removed.
            if (fragment instanceof FeedHomeFragment) {
                params.setScrollFlags(0);
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
                collapsingToolbar.setLayoutParams(params);
                appBarLayout.addOnOffsetChangedListener(feedOffsetListener);
            } else {
                params.setScrollFlags(0);
                collapsingToolbar.setLayoutParams(params);
                appBarLayout.removeOnOffsetChangedListener(feedOffsetListener);
                appBarLayout.removeOnOffsetChangedListener(appBarStateListener);
            }
        }
    }

    public DeliveryAddressModel getDeliveryAddressModel() {
        try {
            String deliveryAddressString;
            int appType = getAppType();
            // Key choice: 4 uses the menus key, 8 and 2 share the delivery customer key, and every
            // other type uses the fresh key. saveDeliveryAddress uses the same mapping.
            if (appType == 4) {
                deliveryAddressString = "sp_menus_cart_address";
            } else if (getAppType() == 8 || getAppType() == 2) {
                deliveryAddressString = "sp_delivery_customer_cart_address";
            } else {
                deliveryAddressString = "sp_fresh_cart_address";
            }
            // A parse failure keeps the previously loaded model, because the catch is empty.
            deliveryAddressModel = gson.fromJson(
                    Prefs.with(this).getString(deliveryAddressString, "{}"), DeliveryAddressModel.class);
        } catch (Exception e) {
        }
        return deliveryAddressModel;
    }

    public boolean reloadDeliveryAddress(boolean sendLocationUpdatedBroadcast, boolean forceReload) {
        // The stored model is re-read only when none is loaded yet or a reload is forced.
        if (deliveryAddressModel == null || forceReload) {
            try {
                String deliveryAddressString;
                int appType = getAppType();
                if (appType == 4) {
                    deliveryAddressString = "sp_menus_cart_address";
                } else if (getAppType() == 8 || getAppType() == 2) {
                    deliveryAddressString = "sp_delivery_customer_cart_address";
                } else {
                    deliveryAddressString = "sp_fresh_cart_address";
                }
                deliveryAddressModel = gson.fromJson(Prefs.with(this).getString(deliveryAddressString, "{}"), DeliveryAddressModel.class);
            } catch (Exception e) {
            }
        }

        //current location
        LatLng previousLatLng = getCurrentLatLng();
        try {
            // With the empty default object, getAddress gives null and getLatLng then throws on
            // unboxing. The address text has already been replaced with null when the catch skips
            // the rest.
            if (deliveryAddressModel != null) {
                setSearchAddress(deliveryAddressModel.getAddress());
                setSearchLatLng(deliveryAddressModel.getLatLng());
                // getId unboxes id. When the stored JSON lacks an id, this throws and the catch
                // below skips the rest of the update.
                setSearchMode(deliveryAddressModel.getId());
                setLastAddressLabel(deliveryAddressModel.getType());
                // Calls the bus handler directly, so the address change runs at once and not
                // through a posted event.
                onAddressUpdated(new AddressAdded(true, sendLocationUpdatedBroadcast));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports a move when MapUtils.distance between the old and new location is over 50.
        return MapUtils.distance(previousLatLng, getCurrentLatLng()) > 50.0;
    }


    public void onDeliveryAddressClicked() {
        checkoutHintText.setVisibility(View.GONE);
        // The address screen is told whether the screen on top is a home fragment, using
        // isMenuFragment.
        getTransactionUtils().openDeliveryAddressFragment(this,
                getFragmentContainer(), isMenuFragment(getCurrentFragment()));
        GAUtils.event(getAnalyticsLabel(),
                "Home ", "Delivery Address Clicked ");
    }

    public void alignSearchField(boolean center) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBar.textViewTitle.getLayoutParams();
        // Centred title: centre gravity, no START_OF anchor and a 50-unit end margin. Otherwise
        // the title is start-aligned next to the actions, with a 20-unit start margin and no
        // padding.
        if (center) {
            topBar.textViewTitle.setGravity(Gravity.CENTER);
            layoutParams.setMargins(0, 0, (int) (ASSL.xScale() * 50), 0);
            layoutParams.addRule(RelativeLayout.START_OF, 0);
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd((int) (ASSL.xScale() * 50));
        } else {
            topBar.textViewTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            layoutParams.setMargins((int) (ASSL.xScale() * 20), 0, 0, 0);
            layoutParams.addRule(RelativeLayout.START_OF, topBar.actionsLayout.getId());
            layoutParams.setMarginStart((int) (ASSL.xScale() * 20));
            layoutParams.setMarginEnd(0);
            topBar.textViewTitle.setPaddingRelative(0, 0, 0, 0);
        }
        topBar.textViewTitle.setLayoutParams(layoutParams);
    }

    public boolean isCheckoutBarVisible() {
        return showingEarlyBirdDiscount;
    }

    public void updateDescription() {
        try {
            // The hint bar shows the menus response's description only while the menus home is on
            // top. Every other case hides it, and the FAB margins follow the hint either way.
            if (getMenusFragment() != null && getCurrentFragment() instanceof MenusFragment && getMenusFragment().getMenusResponse() != null && !TextUtils.isEmpty(getMenusFragment().getMenusResponse().getDescription())) {
                checkoutHintText.setText(getMenusFragment().getMenusResponse().getDescription().trim());
                setCheckoutVisibility(View.VISIBLE);
            } else {
                setCheckoutVisibility(View.GONE);
            }
            updateFabMargins();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupToolbarForFragment(Fragment fragment) {
        try {
            // These defaults apply unless a branch overrides them. deliveryTV starts at -1 so the
            // checkout is hidden unless updateDeliveryMessage returns exactly 1.
            int searchVisibility = View.GONE, logoVisibility = View.VISIBLE, showBottomBar = View.GONE, showPayView = View.GONE,
                    showBottomLayout = View.GONE, showSearch = View.GONE, showTitle = View.VISIBLE,
                    titleShowMap = View.GONE, drawerEnabled = View.GONE, deliveryTV = -1, showDeliveryInfo = View.GONE;

            // Back arrow padding is 20 scaled units by default. The review and add-post screens
            // raise it to 25.
            int padding = (int) (20f * ASSL.xScale());

            // The anywhere menu row shows only on the anywhere home and only when the user has
            // menu entries.
            if (fragment instanceof AnywhereHomeFragment && Data.getUserData().getMenuInfoList() != null
                    && Data.getUserData().getMenuInfoList().size() != 0) {
                topBar.anywhereMenuView.setVisibility(View.VISIBLE);
            } else {
                topBar.anywhereMenuView.setVisibility(View.GONE);
            }
            topBar.headerIconView.setVisibility(View.GONE);
            if (bottomBarView.getVisibility() != View.VISIBLE) {
                bottomBarView.setVisibility(View.VISIBLE);
            }
            fabView.setFabVisibility(View.GONE);
            topBar.addressSearchField.setVisibility(View.GONE);
            topBar.imageViewBack.setImageResource(R.drawable.ic_back_selector);
            topBar.endActionView.setVisibility(View.GONE);
            topBar.pinLayout.setVisibility(View.GONE);
            // The right-hand filter drawer starts locked. Only setFilterButtonVisibility(VISIBLE)
            // near the end unlocks it, which happens for MenusFragment alone.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

            bRequestBooking.setVisibility(View.GONE);

            // Under isFatafat() the home swaps its menu icon for a back arrow and locks the start
            // drawer, because the screen is reached from another client.
            if (fragment instanceof FreshHomeFragment) {
                topBar.imageViewMenu.setVisibility(isFatafat() ? View.GONE : View.VISIBLE);
                topBar.imageViewBack.setVisibility(isFatafat() ? View.VISIBLE : View.GONE);
                drawerLayout.setDrawerLockMode(isFatafat() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                topBar.textViewTitle.setVisibility(View.GONE);
                showBottomBar = View.VISIBLE;
                showSearch = View.VISIBLE;

                // The FAB shows only while the user has not turned it off, where
                // "fab_enabled_by_user" defaults to 1, and never under isFatafat().
                if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                    fabView.setFabVisibility(isFatafat() ? View.GONE : View.VISIBLE);
                }

                titleShowMap = View.VISIBLE;

                topBar.textViewTitle.setText(getResources().getString(R.string.fatafat));
                topBar.homeTitle.setText(getResources().getString(R.string.fatafat));

                // updateDeliveryMessage returns 1 when it has decided the hint visibility itself,
                // and 0 otherwise.
                deliveryTV = updateDeliveryMessage(fragment);

            } else if (fragment instanceof FreshFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getResources().getString(R.string.fatafat));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                deliveryTV = updateDeliveryMessage(fragment);
                showBottomBar = View.VISIBLE;
                showSearch = View.VISIBLE;
                showDeliveryInfo = View.VISIBLE;

            } else if (fragment instanceof DeliveryStoresFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getResources().getString(R.string.delivery_stores));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.GONE;

            } else if (fragment instanceof GroceryFragment) {
                topBar.imageViewMenu.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.GONE);
                fabView.setFabVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getResources().getString(R.string.grocery));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);

                deliveryTV = updateDeliveryMessage(fragment);
            } else if (fragment instanceof MealFragment) {
                topBar.imageViewMenu.setVisibility(isFatafat() ? View.GONE : View.VISIBLE);
                topBar.imageViewBack.setVisibility(isFatafat() ? View.VISIBLE : View.GONE);
                drawerLayout.setDrawerLockMode(isFatafat() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);

                if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                    fabView.setFabVisibility(isFatafat() ? View.GONE : View.VISIBLE);
                }
                if (Data.getMealsData() != null &&
                        Data.getMealsData().getTitleMode() == 1) {
                    logoVisibility = View.GONE;
                } else {
                    logoVisibility = View.VISIBLE;
                }
                topBar.textViewTitle.setVisibility(View.GONE);
                topBar.textViewTitle.setText(getResources().getString(R.string.meals));
                topBar.homeTitle.setText(getResources().getString(R.string.meals));
                titleShowMap = View.VISIBLE;
                showBottomBar = View.VISIBLE;

            } else if (fragment instanceof MenusFragment) {
                logoVisibility = getMenusFragment() != null && getMenusFragment().shouldHideTitle() ? View.GONE : View.VISIBLE;
                if (getAppType() == 8) {
                    topBar.textViewTitle.setText(R.string.delivery_new_name);
                    topBar.homeTitle.setText(R.string.title_fatafat_home_page);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                    topBar.imageViewMenu.setVisibility(View.VISIBLE);
                    topBar.imageViewBack.setVisibility(View.GONE);

                    // A category id below 0 means the menus home list. Only there is the FAB
                    // offered in delivery customer mode.
                    if (getCategoryId() < 0) {
                        Data.menusData.isDrawerEnabled();

                        if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                            fabView.setFabVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    topBar.textViewTitle.setText(R.string.menus);
                    topBar.homeTitle.setText(R.string.menus);

                    topBar.imageViewMenu.setVisibility(View.VISIBLE);
                    topBar.imageViewBack.setVisibility(View.GONE);

                    if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                        fabView.setFabVisibility(View.VISIBLE);
                    }
                }
                topBar.logoLayout.setLayoutTransition(null);
                deliveryTV = updateDeliveryMessage(fragment);
                topBar.textViewTitle.setVisibility(View.GONE);
                titleShowMap = View.VISIBLE;
                showSearch = View.VISIBLE;
                // Only this branch passes VISIBLE to setFilterButtonVisibility. Every other screen
                // passes GONE.
                drawerEnabled = View.VISIBLE;
            } else if (fragment instanceof TabbedSearchFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.VISIBLE;

            } else if (fragment instanceof VendorMenuFragment || fragment instanceof RestaurantImageFragment || fragment instanceof MerchantInfoFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                // The vendor must be set. A null vendor throws here, and the catch skips the rest
                // of the toolbar setup.
                topBar.textViewTitle.setText(vendor.getName());
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                if (fragment instanceof VendorMenuFragment) {
                    deliveryTV = updateDeliveryMessage(fragment);
                    showBottomBar = View.VISIBLE;
                    showSearch = View.VISIBLE;
                    showDeliveryInfo = View.VISIBLE;
                }

            } else if (fragment instanceof MenusItemCustomizeFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getString(R.string.customize_item));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

                logoVisibility = View.GONE;
                showBottomLayout = View.VISIBLE;

            } else if (fragment instanceof ItemDetailFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                // Same precondition: a selected vendor is dereferenced without a check.
                topBar.textViewTitle.setText(getSelectedVendor().getName());
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

                logoVisibility = View.GONE;

            } else if (fragment instanceof FreshCheckoutMergedFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getResources().getString(R.string.checkout));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                deliveryTV = updateDeliveryMessage(fragment);
                logoVisibility = View.GONE;
                showPayView = View.VISIBLE;
            } else if (fragment instanceof AddToAddressBookFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getResources().getString(R.string.confirm_address));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.GONE;
            } else if (fragment instanceof DeliveryAddressesFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.addressSearchField.setVisibility(View.VISIBLE);
                topBar.addressSearchField.requestFocus();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                showTitle = View.GONE;
            } else if (fragment instanceof FreshSearchFragment || fragment instanceof MenusSearchFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                // Search screens show the search field in place of the title and switch the top
                // bar into search mode.
                topBar.searchLayout.setVisibility(View.VISIBLE);
                topBar.setSearchMode(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                deliveryTV = updateDeliveryMessage(fragment);
                showBottomBar = View.VISIBLE;
                searchVisibility = View.VISIBLE;
            } else if (fragment instanceof FeedbackFragment || fragment instanceof NewFeedbackFragment) {
                topBar.imageViewMenu.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                logoVisibility = View.GONE;
            } else if (fragment instanceof OrderStatusFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.GONE;
            } else if (fragment instanceof MealAddonItemsFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getResources().getString(R.string.pick_addons));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.GONE;
            } else if (fragment instanceof RestaurantReviewsListFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                if (getSelectedVendor() != null) {
                    topBar.textViewTitle.setText(getSelectedVendor().getName());
                }
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

            } else if (fragment instanceof RestaurantAddReviewFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setImageResource(R.drawable.ic_cross_grey_selector);
                padding = (int) (25f * ASSL.xScale());
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(R.string.write_a_review);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            } else if (fragment instanceof FeedAddPostFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(R.string.add_post);
                topBar.imageViewBack.setImageResource(R.drawable.ic_cross_grey_selector);
                padding = (int) (25f * ASSL.xScale());
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.GONE;
            } else if (fragment instanceof AnywhereHomeFragment) {
                topBar.logoLayout.setLayoutTransition(null);
                topBar.imageViewMenu.setVisibility(isFatafat() ? View.GONE : View.VISIBLE);
                topBar.imageViewBack.setVisibility(isFatafat() ? View.VISIBLE : View.GONE);
                drawerLayout.setDrawerLockMode(isFatafat() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(R.string.delivery_new_name);

                if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                    fabView.setFabVisibility(isFatafat() ? View.GONE : View.VISIBLE);
                }
                deliveryTV = updateDeliveryMessage(fragment);
                logoVisibility = View.GONE;
                showPayView = View.VISIBLE;
            } else if (fragment instanceof SuggestStoreFragment) {
                topBar.logoLayout.setLayoutTransition(null);
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(R.string.title_suggest_store);
                fabView.setFabVisibility(View.GONE);
                // View.GONE is 8, not 1, so the hint is hidden for this screen below.
                deliveryTV = View.GONE;
                logoVisibility = View.GONE;
                showPayView = View.VISIBLE;
            } else if (fragment instanceof FeedHomeFragment || fragment instanceof FeedReserveSpotFragment
                    || fragment instanceof FeedSpotReservedSharingFragment || fragment instanceof FeedClaimHandleFragment) {
                topBar.logoLayout.setLayoutTransition(null);
                topBar.imageViewMenu.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(Data.getFeedName(this));

                if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                    fabView.setFabVisibility(View.VISIBLE);
                }
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                deliveryTV = updateDeliveryMessage(fragment);
            } else if (fragment instanceof FeedPostDetailFragment || fragment instanceof FeedNotificationsFragment
                    || fragment instanceof FeedChangeCityFragment) {
                topBar.logoLayout.setLayoutTransition(null);
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                if (fragment instanceof FeedPostDetailFragment) {
                    topBar.textViewTitle.setText(Data.getFeedName(this));
                } else if (fragment instanceof FeedNotificationsFragment) {
                    topBar.textViewTitle.setText(R.string.notifications);
                } else if (fragment instanceof FeedChangeCityFragment) {
                    topBar.textViewTitle.setText(R.string.select_city);
                }
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            } else if (fragment instanceof SupportFAQItemFragment || fragment instanceof SupportRideIssuesFragment
                    || fragment instanceof SupportFAQItemsListFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getString(R.string.order_is_late));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.GONE;
            } else if (fragment instanceof MealsBulkOrderFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getString(R.string.bulk_order));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.GONE;
            } else if (fragment instanceof ProsHomeFragment) {
                topBar.imageViewMenu.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.GONE);
                if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                    fabView.setFabVisibility(View.VISIBLE);
                }
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getResources().getString(R.string.pros));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            } else if (fragment instanceof ProsProductsFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.GONE;
            } else if (fragment instanceof ProsCheckoutFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getResources().getString(R.string.checkout));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                bRequestBooking.setVisibility(View.VISIBLE);
                logoVisibility = View.GONE;
            } else if (fragment instanceof ProsOrderStatusFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.GONE;
            }

            // Applied after the per-screen branches, so those branches only decide values and
            // these lines set the views.
            bottomCartLayout.setVisibility(View.GONE);
            topBar.imageViewBack.setPaddingRelative(padding, padding, padding, padding);
            topBar.mapTitleLayout.setVisibility(titleShowMap);

            // A screen whose branch did not get 1 from updateDeliveryMessage always loses the
            // hint.
            if (deliveryTV != 1) {
                setCheckoutVisibility(View.GONE);
            }
            topBar.titleContainer.setVisibility(showTitle);
            topBar.logoLayout.setVisibility(logoVisibility);

            // the checkout bar only shows when the cart holds something
            showBottomBar = cartTotal <= 0 || cartItemCount <= 0 ? View.GONE : showBottomBar;
            // updateCheckoutBarVisibility must receive showBottomBar before that variable is reused for the
            // vendor menu bar further down.
            updateCheckoutBarVisibility(showBottomBar);
            topBar.searchButton.setVisibility(showSearch);
            topBar.searchLayout.setVisibility(searchVisibility);
            // leaving a search, by a pick as by back, brings back the bar with search, filter and cart
            if (searchVisibility != View.VISIBLE) topBar.searchCartLayout.setVisibility(View.VISIBLE);
            setFilterButtonVisibility(drawerEnabled);
            llAddToCart.setVisibility(showBottomLayout);
            llPayViewContainer.setVisibility(showPayView);

            // Alignment follows the logo at first, then specific screens override it whatever the
            // logo decided.
            if (logoVisibility == View.VISIBLE) {
                alignSearchField(false);
            } else {
                alignSearchField(true);
            }
            if (fragment instanceof FeedReserveSpotFragment || fragment instanceof FeedSpotReservedSharingFragment
                    || fragment instanceof FeedNotificationsFragment || fragment instanceof FeedChangeCityFragment
                    || fragment instanceof RestaurantReviewsListFragment || fragment instanceof RestaurantAddReviewFragment
                    || fragment instanceof FeedbackFragment) {
                alignSearchField(true);
            } else if (fragment instanceof MenusFragment || fragment instanceof FreshHomeFragment
                    || fragment instanceof MealFragment || fragment instanceof AnywhereHomeFragment || fragment instanceof SuggestStoreFragment) {
                alignSearchField(false);
            }
            // showBottomBar is reused here for the vendor menu bar, which shows only on
            // VendorMenuFragment.
            showBottomBar = fragment instanceof VendorMenuFragment ? View.VISIBLE : View.GONE;
            topBar.deliveryInfoBar.setVisibility(showDeliveryInfo);
            topBar.vendorMenuBar.setVisibility(showBottomBar);
            overlayView.setVisibility(View.GONE);
            // The app bar is reshaped last, so its applyAppBarState call has the final say on the
            // top bar icons.
            configureLayoutForFragment(isMenuFragment2(fragment), fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void drawRatingStars(LinearLayout linearLayout, Double vendorRating, int halfStar, int fullStar, int color) {

		// Draws five stars. Those below the integer part are full and tinted. The star at the
		// integer part shows the fraction rounded to one decimal: below 0.3 an untinted full star,
		// below 0.8 a half star, otherwise a tinted full star. The rest are untinted full stars.
		// Example: 3.6 gives three tinted stars, a half star and an untinted one. A rating of 5.0
		// tints all five.
		int ratingInt = vendorRating.intValue();
		for (int i = 0; i < 5; i++) {
			ImageView starImg = new ImageView(FreshActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.dp_11), getResources().getDimensionPixelSize(R.dimen.dp_11));
			if (i == 0) {
				params.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_5), 0, 0, 0);
				params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dp_5));
				params.setMarginEnd(0);
			} else {
				params.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_1), 0, 0, 0);
				params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dp_1));
				params.setMarginEnd(0);
			}

			// -1 selects the green_delivery_stores colour instead of a caller colour.
			int strColor = color != -1 ? color : ContextCompat.getColor(this, R.color.green_delivery_stores);

			if (i < ratingInt) {
				starImg.setImageResource(fullStar);
				starImg.setColorFilter(new PorterDuffColorFilter(strColor, PorterDuff.Mode.SRC_IN));
			} else if (i == ratingInt) {
				// Example 3.85: 0.85 * 10 = 8.5 rounds to 9, giving 0.9, so the fourth star is
				// full and tinted.
				double decimal = (vendorRating - Math.floor(vendorRating)) * 10;
				decimal = Math.round(decimal) / 10.0;
				if (decimal < .3) {
					starImg.setImageResource(fullStar);
				} else if (decimal < .8) {
					starImg.setImageResource(halfStar);
				} else {
					starImg.setImageResource(fullStar);
					starImg.setColorFilter(new PorterDuffColorFilter(strColor, PorterDuff.Mode.SRC_IN));
				}

			} else {
				starImg.setImageResource(fullStar);
			}
			linearLayout.addView(starImg, params);
		}
	}

	public DeliveryAddressView getDeliveryAddressView() {
		return deliveryAddressView;
	}

	public RestaurantReviewsListFragment findRestaurantReviewsFragment(){
		return (RestaurantReviewsListFragment) getSupportFragmentManager().findFragmentByTag(RestaurantReviewsListFragment.class.getName());
	}

	public void setDeliveryAddress(DeliveryAddress deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public void openCartScreen() {
		getTransactionUtils().openCartFragment(FreshActivity.this, fragmentContainer);
	}

	public DeliveryAddressesFragment findDeliveryAddressesFragment(){
		return ((DeliveryAddressesFragment)getSupportFragmentManager().findFragmentByTag(DeliveryAddressesFragment.class.getName()));
	}

	public int getToolbarOffset() {
		return collapseThreshold;
	}

	public void setVendorDirectSearch(VendorDirectSearch vendorDirectSearch) {
		this.vendorDirectSearch = vendorDirectSearch;
	}

	public void setCheckoutResponse(UserCheckoutResponse userCheckoutResponse) {
		this.userCheckoutResponse = userCheckoutResponse;
		// A null response is stored, but the currency fields keep their previous values.
		if (userCheckoutResponse == null) return;
		this.currencyCode = this.userCheckoutResponse.getCurrencyCode();
		this.currencySymbol = this.userCheckoutResponse.getCurrency();
	}

	public void updateFabMargins() {
		try {
			// Bottom margin in dp: 20, plus 50 when the saved-cart layout is visible, plus 25 when
			// the hint is visible. With both it is 95 dp, which at density 2.0 gives (int)(190 +
			// 0.5) = 190 px for the cart layout.
			boolean cartVisible = cartSelectedLayout != null && cartSelectedLayout.getLayout().getVisibility() == View.VISIBLE;
			boolean checkoutVisible = checkoutHintText.getVisibility() == View.VISIBLE;
			float margin = 20f;
			if (cartVisible) {
				margin += 50f;
			}
			if (checkoutVisible) {
				margin += 25f;
			}
			fabView.setBottomMargin(margin);
			float scale = getResources().getDisplayMetrics().density;
			margin = (margin * scale + 0.5f);
			CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomCartLayout.getLayoutParams();
			layoutParams.leftMargin = 0;
			layoutParams.setMarginStart(0);
			layoutParams.topMargin = 0;
			layoutParams.rightMargin = (int) (ASSL.getScale() * 40f);
			layoutParams.setMarginEnd((int) (ASSL.getScale() * 40f));
			layoutParams.bottomMargin = (int) (margin);
			bottomCartLayout.setLayoutParams(layoutParams);
			bottomCartLayout.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public int getScrollOffset() {
		return appBarOffset;
	}
	public void openScreenWithArgs(Bundle bundle) {
		getTransactionUtils().openFragmentWithArgs(FreshActivity.this, fragmentContainer, bundle);
	}
	public void setHasCartUpdate(boolean value) {
		this.hasCartUpdate = value;
	}

	public void closeMenuBar() {
		try {
			menuBar.closeMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshMenusFragment() {
		if (getMenusFragment() != null) {
			getMenusFragment().updateCartLayout(cartRefreshed);
		}
	}
	public FABViewTest getFabView() {
		return fabView;
	}

	public SearchResult getSearchResult() {
		return searchResult;
	}


	public void resumeCartFromSwitch() {
		try {
			// A missing switch bundle throws here and is swallowed, so a normal launch does
			// nothing.
			Bundle bundle = getIntent().getBundleExtra("app_switch_bundle");
			if (bundle.getBoolean("app_cart_switch_bundle", false)) {
				// After 400 ms, the cart is refreshed and the checkout bar is clicked from code,
				// once product or vendor menu data exists. Otherwise cartOpenPending records that
				// the cart should open when the data arrives.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (getAppType() != 4
									&& productsResponse != null && productsResponse.getCategories() != null) {
								refreshCartOrItems();
								llCheckoutBar.performClick();
							} else if (isMenusMode() && getVendorMenuResponse() != null && getVendorMenuResponse().getCategories() != null) {
								refreshCartOrItems();
								llCheckoutBar.performClick();
							} else {
								cartOpenPending = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 400);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setReviewsTitle(TextView tvReviewsTitle) {
		// Shows the reviews label, a space, and the back arrow glyph in the icon font at 70% size.
		Spannable spannable = new SpannableString(getString(R.string.back_arrow));
		spannable.setSpan(new CustomTypeFaceSpan("", Fonts.iconFont(this)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new RelativeSizeSpan(0.7f), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvReviewsTitle.setText(R.string.reviews);
		tvReviewsTitle.append(" ");
		tvReviewsTitle.append(spannable);
	}

	public int bindVendorDeliveryInfo(MenusResponse.Vendor vendor, TextView tvTimeDisplay, int infoTextColor, boolean swapTimeFirstPart) {
		// A non-empty server text is shown as trimmed HTML. A null text falls back to the computed
		// delivery time. An empty string hides the view, so null and "" lead to different results.
		if (!TextUtils.isEmpty(vendor.getDeliveryTimeText())) {
			tvTimeDisplay.setText(Utils.trimHtml(Utils.fromHtml(vendor.getDeliveryTimeText() + " ")));
			tintCompoundDrawables(tvTimeDisplay, ContextCompat.getColor(this, infoTextColor));
			return View.VISIBLE;
		} else {
			if (vendor.getDeliveryTimeText() == null) {
				bindDeliveryTimeText(vendor, tvTimeDisplay, infoTextColor, true);
				return View.VISIBLE;
			} else {
				return View.GONE;
			}
		}
	}

	public void showCallDialog() {
		try {
			String numbers = getSelectedVendor().getContactNumbers();
			// Numbers are split on a comma followed by one space. "111, 222" gives a two-entry
			// chooser, while "111,222" stays one entry and is dialled as it is. A single entry is
			// called without any dialog.
			String[] callNumbers = numbers.split("\\,\\ ");
			if (callNumbers.length == 1) {
				Utils.callNumber(FreshActivity.this, callNumbers[0]);
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(FreshActivity.this);
			builder.setTitle(R.string.call);
			final ArrayAdapter<String> adapter = new ArrayAdapter<>(FreshActivity.this,
					R.layout.textview_simple);
			adapter.addAll(callNumbers);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String num = adapter.getItem(which);
					Utils.callNumber(FreshActivity.this, num);
				}
			});
			builder.setCancelable(true);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public FeedAddPostFragment findFeedAddPostFragment(){
		return (FeedAddPostFragment) getSupportFragmentManager().findFragmentByTag(FeedAddPostFragment.class.getName());
	}

	public List<Integer> getSelectedItemIds() {
		return selectedIndices;
	}

	public void onCheckoutRequested(int type, boolean isOnline) {
		// Outside menus mode, or with no vendor selected, the checkout screen always opens.
		if (!isMenusMode() || getSelectedVendor() == null) {
			getTransactionUtils().openCheckoutMergedFragment(FreshActivity.this, fragmentContainer);
		} else {
			// A vendor with checkout type 1 under isFatafat() jumps straight to the payment
			// screen, with the cart total from getCartSummary. This needs the menus fragment to
			// allow checkout and the fatafat data to be loaded.
			if (getSelectedVendor().getCheckoutType() == 1 && isFatafat() && getMenusFragment() != null &&
			getMenusFragment().canCheckout() && Data.getFatafatData() != null){
				FreshCheckoutMergedFragment.openPaymentScreen(FreshActivity.this,
						FreshCheckoutMergedFragment.getPaymentOptions(FreshActivity.this, null),
						null,this,
						(Double)getCartSummary().first,getString(R.string.default_currency),
						getString(R.string.default_currency));
			}else if (isOnline || needsFragmentReset()) {
				getTransactionUtils().openCheckoutMergedFragment(FreshActivity.this, fragmentContainer);
			}
		}
	}

	public void setKeyValuePairs(ArrayList<MenusResponse.KeyValuePair> keyValuePairs) {
		this.filterGroupTwo = keyValuePairs;
	}

	public void setCurrentVendor(MenusResponse.Vendor vendor, String currencyCode, String currencySymbol) {
		this.vendor = vendor;
		this.currencyCode = currencyCode;
		this.currencySymbol = currencySymbol;
		// The vendor is also set on the active menus cart, which may load that cart from Paper
		// first.
		getActiveMenusCart().setSelectedVendor(vendor);
	}

	public boolean needsFragmentReset() {
		// Returns false only when a vendor menu or merchant info screen is on top, the app bar is
		// IDLE and a menu source has been set. Item options, vendor info, vendor search and
		// checkout open only when it returns true.
		return getCurrentFragment() == null || !isMenuFragment2(getCurrentFragment()) || appBarState != State.IDLE || lastSelectedIndex == -1;
	}

	public FeedClaimHandleFragment findFeedClaimHandleFragment(){
		return (FeedClaimHandleFragment) getSupportFragmentManager().findFragmentByTag(FeedClaimHandleFragment.class.getName());
	}

	public String getSearchText() {
		return searchText;
	}

	public void handleDeepLink() {
		if (deepLinkAction != null && menuBar != null) {
			DeepLinkAction.consumePendingDeepLink(FreshActivity.this, getCurrentLatLng());
		}
	}

	public void setSelectedItem(Item item) {
		this.currentItem = item;
	}

	public int bindDeliveryTimeText(MenusResponse.Vendor vendor, TextView tvTimeDisplay, int infoTextColor, boolean isOfflinePoint) {
		try {
			String text;
			String time, timeSuffix;

			// Open vendors show "<min>-<time> mins", for example min 20 and time 35 give "20-35
			// mins ". Without a minimum only the time is shown. Closed vendors show the formatted
			// opening time after opens_at.
			if (vendor.getIsClosed() == 0) {
				time = String.valueOf(vendor.getDeliveryTime());
				if (vendor.getMinDeliveryTime() != null) {
					time = vendor.getMinDeliveryTime() + "-" + time;
				}
				text = getString(R.string.delivers_in);
				timeSuffix = " mins ";
			} else {
				text = getString(R.string.opens_at);
				timeSuffix = vendor.getOpensAt() + " ";
				timeSuffix = String.valueOf(DateOperations.formatTime(timeSuffix, false));
				time = "";
			}


			// The time part is bold, and a "." follows it. For example: delivers_in, a space, bold
			// "20-35 mins ", then ".".
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(time + timeSuffix);
			StyleSpan style = new StyleSpan(Typeface.BOLD);
			spannableStringBuilder.setSpan(style, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tvTimeDisplay.setText(text);
			tvTimeDisplay.append(" ");
			tvTimeDisplay.append(spannableStringBuilder);
			tvTimeDisplay.append(".");

			tintCompoundDrawables(tvTimeDisplay, ContextCompat.getColor(this, infoTextColor));

			return View.VISIBLE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return View.GONE;
	}

	public boolean isMenuFragment(Fragment fragment) {
		// The three home list fragments: meals, menus and fresh home.
		return fragment instanceof MealFragment
				|| fragment instanceof MenusFragment
				|| fragment instanceof FreshHomeFragment;
	}

	public View getOverlayView() {
		return overlayView;
	}

	public int getCurrentPage() {
		return selectedPosition;
	}

	public void openFeedPost(FeedDetail feedDetail) {
		getTransactionUtils().openFeedPostFragment(FreshActivity.this, getFragmentContainer(), feedDetail);
	}
	public void refreshAnywhereHomeFragment() {
		if (getCurrentFragment() instanceof AnywhereHomeFragment) {
			((AnywhereHomeFragment) getCurrentFragment()).refreshPage();
		}
	}

	public boolean canProceedWithCart() {
		// Menus mode checks whether the menus cart belongs to another restaurant. Other modes
		// check whether the product cart holds another vendor's items.
		if (isMenusMode()) {
			return checkVendorCartConflict(-1, null, null);
		} else {
			return isCartFromSameVendor();
		}
	}

	public FeedHomeFragment findFeedHomeFragment(){
		return (FeedHomeFragment) getSupportFragmentManager().findFragmentByTag(FeedHomeFragment.class.getName());
	}

	public String getLocationName() {
		return locationName;
	}

	public void openFeedPostById(int feedId, int clubId) {
		try {
			FeedDetail detail = new FeedDetail();
			detail.setPostId(feedId);
			getTransactionUtils().openFeedPostDetailFragment(FreshActivity.this, getFragmentContainer(), detail, -1, false, clubId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openVendorOrItem(int appType) {
		// With no location or no address text, the last saved address is loaded first, and it
		// opens the screen itself.
		if (currentLatLng == null || TextUtils.isEmpty(getSearchText())) {
			loadLastAddress(appType);
		} else {
			openScreenForType(appType);
		}
	}

	public void setViewAlphaEnabled(boolean enable) {
		// Enabling works only from the "Disabled" tag, so a view that was never disabled keeps its
		// current colour and alpha.
		if (enable) {
			if (viewAlpha.getTag() != null && viewAlpha.getTag().equals("Disabled")) {
				viewAlpha.setTag("Enabled");
				viewAlpha.setBackgroundColor(ContextCompat.getColor(this, R.color.slider_green));
				viewAlpha.setAlpha(0f);
			}
		} else {
			viewAlpha.setTag("Disabled");
			viewAlpha.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_969696));
			viewAlpha.setAlpha(1f);
		}
	}

	public boolean checkVendorCartConflict(final int position, final Item item,
										   final MenusCategoryItemsAdapter.CallbackCheckForAdd callback) {
		try {
			RestaurantCart cart = getActiveMenusCart().getRestaurantCart();
			// The conflict test compares restaurant ids. A null id on the selected vendor throws
			// and is swallowed, which returns true.
			if (getSelectedVendor() != null && cart != null && !getSelectedVendor().getRestaurantId().equals(cart.getVendor().getRestaurantId())) {
				DialogPopup.alertPopupTwoButtonsWithListeners(FreshActivity.this, "",
						getString(R.string.previous_vendor_cart_message_format, cart.getVendor().getName()),
						getString(R.string.ok), getString(R.string.cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// OK empties the cart of the current menus app type, repeats the
								// caller's pending add, redraws the vendor list and recomputes
								// totals.
								reorderCart(getAppType());
								if (callback != null) {
									callback.checkForAdd(position, item);
								}
								getVendorMenuFragment().onUpdateListEvent(new UpdateMainList(true));
								getCartSummary();
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						},
						false, false);
				// false tells the caller not to add now. The dialog's OK button does the add
				// later.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public FeedNotificationsFragment findFeedNotificationsFragment(){
		return ((FeedNotificationsFragment)getSupportFragmentManager().findFragmentByTag(FeedNotificationsFragment.class.getName()));
	}

	public String getLocationAddress() {
		return addressLine;
	}

	public void openFeedbackForType(String appType) {
		LoginResponse.FeedbackData feedbackData = null;
		// Maps a client id to its feedback data. An unknown id still opens the feedback screen
		// with null data.
		if(appType.equals(Config.getFreshClientId())){
			feedbackData = Data.getFreshData();
		}else if(appType.equals(Config.getMealsClientId())){
			feedbackData = Data.getMealsData();
		}else if(appType.equals(Config.getMenusClientId())){
			feedbackData = Data.getMenusData();
		}else if(appType.equals(Config.getDeliveryStoresClientId())){
			feedbackData = Data.getDeliveryStoresData();
		}else if(appType.equals(Config.getFeedClientId())){
			feedbackData = Data.getFeedData();
		}else if(appType.equals(Config.getFatafatClientId())){
			feedbackData = Data.getFatafatData();
		}
		getTransactionUtils().openFeedbackFragment(FreshActivity.this, fragmentContainer, appType, feedbackData, true);
	}

	public void startRazorpayPayment(JSONObject options, boolean upiPayment) {
		Checkout checkout = new Checkout();
		checkout.setImage(R.mipmap.ic_launcher);
		String userEmail = "", userPhone = "";
		try {
			// The server options carry the user's email and phone, which are moved into Razorpay's
			// prefill fields. A missing key makes remove() return null, and the toString throws
			// into the catch, so checkout is not opened and only an error is logged.
			options.remove("auth_order_id");
			userEmail = options.remove("user_email").toString();
			userPhone = options.remove("phone_no").toString();
			options.put("prefill.email", userEmail);
			options.put("prefill.contact", userPhone);
			options.put("theme.color", "#FD7945");
			// UPI payments preselect the "upi" method. Both paths prefill the user's UPI handle
			// when user data exists.
			if(upiPayment){
				options.put("prefill.method", "upi");
				options.put("prefill.vpa", Data.userData !=null ? Data.userData.getUpiHandle() : "");
			} else{
				options.put("prefill.method", "");
				options.put("prefill.vpa", Data.userData !=null ? Data.userData.getUpiHandle() : "");
			}

				Log.i(logTag, "startRazorPayPayment options=" + options);
				checkout.setFullScreenDisable(true);
				checkout.open(FreshActivity.this, options);

		} catch (Exception e) {
			Log.e("TAG", "Error in starting Razorpay Checkout");
		}

	}

	public FeedReserveSpotFragment findFeedReserveSpotFragment(){
		return (FeedReserveSpotFragment) getSupportFragmentManager().findFragmentByTag(FeedReserveSpotFragment.class.getName());
	}

	public String getLastOrderId() {
		// Returns the address label, the same field as getLocationAddress.
		return addressLine;
	}

	@Override
	public Handler getHandler() {
		// Created on first use. A no-argument Handler binds to the calling thread's Looper, so the
		// first call must come from the main thread.
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	@Override
	public Item getItem() {
		return currentItem;
	}

	public MenusResponse.KeyValuePair getSelectedKeyValuePair() {
		return selectedKeyValue;
	}

	public void setMenusResponse(MenusResponse menusResponse) {
		this.currencyCode = getString(R.string.default_currency);
		this.currencySymbol = getString(R.string.default_currency);
		this.menusResponse = menusResponse;
	}

	public void applyVendorMenu(VendorMenuResponse vendorMenuResponse) {
		this.vendorMenuResponse = vendorMenuResponse;
		// The response must be non-null, because its currency fields replace the current ones.
		this.currencyCode = vendorMenuResponse.getCurrencyCode();
		this.currencySymbol = vendorMenuResponse.getCurrencySymbol();
		vendorMenuResponse.getVendorDetails();
	}

	public void showVendorBanner(boolean fromReview, float count) {
		if (getSelectedVendor() != null) {
			// Opening the reviews from anywhere but a review clears the stored feedback review
			// first.
			if (!fromReview)
				this.feedbackReview = null;
			getTransactionUtils().openRestaurantReviewsFragment(this, fragmentContainer, getSelectedVendor().getRestaurantId(), count);
		}
	}

	public void setFirstLoadPending(boolean firstLoadPending) {
		this.firstLoadPending = firstLoadPending;
	}

	public boolean restoreOrderStatus(boolean restore) {
		boolean pending = false;
		try {
			Integer pendingId = Prefs.with(this).getInt("order_status_pending_id", -1);
			Integer orderId = Prefs.with(this).getInt("order_status_id", -1);
			String jsonArray = Prefs.with(this).getString("order_status_json_array", null);
			LatLng latLng = Prefs.with(this).getObject("order_status_lat_lng", LatLng.class);
			String atLocation = Prefs.with(this).getString("order_status_address", null);
			// A pending order needs both its id and its JSON array. Without restore this only
			// reports that one exists, which handleClientSwitch uses to choose the client.
			if (pendingId != -1 && jsonArray != null) {
				pending = true;
				if (restore) {
					launchVendorSearch(pendingId, true, new JSONArray(jsonArray), latLng, orderId, atLocation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With restore true, four keys are removed even when nothing was pending. The
		// "order_status_address" key is kept.
		if (restore) {
			Prefs.with(this).remove("order_status_pending_id");
			Prefs.with(this).remove("order_status_json_array");
			Prefs.with(this).remove("order_status_id");
			Prefs.with(this).remove("order_status_lat_lng");
		}
		return pending;
	}

	public ArrayList<MenusResponse.KeyValuePair> getFilterGroupOne() {
		return quickFilters;
	}

	public ArrayList<MenusResponse.KeyValuePair> getFilterGroupTwo() {
		return filterGroupTwo;
	}

	public ArrayList<MenusResponse.KeyValuePair> getFilterGroupThree() {
		return filterGroupThree;
	}

	public ArrayList<SortResponseModel> getSortOptions() {
		return sortOptions;
	}

	public void showSortDialog() {
		sortDialog = new FreshSortDialog(new FreshSortingAdapter.Callback() {
			@Override
			public void onSortSelected(int position, SortResponseModel data) {
				// The chosen position is stored in the field for the current app type: 2 uses
				// currentPage, 4 uses vendorSortIndex, and the rest use currentMenuIndex. The
				// position is then posted on the bus, where onSortEvent applies it.
				int appType = getAppType();
				if (appType == 2) {
					currentPage = position;
				} else if (appType == 3) {
					currentMenuIndex = position;
				} else if (appType == 4) {
					vendorSortIndex = position;
				} else {
					currentMenuIndex = position;
				}
				getBus().post(new SortSelection(position));
				if (sortDialog != null)
					sortDialog.dismiss();
			}
		}, R.style.Feed_Popup_Theme, this, sortOptions);
		sortDialog.show(topBar.sortButton);
		if (getAppType() == 4 && getCurrentFragment() instanceof VendorMenuFragment) {
			GAUtils.trackEvent(getAnalyticsLabel(), "Restaurant Home ", "Sort Button Clicked ");
		} else if (getAppType() == 1 && getFreshFragment() != null && getFreshFragment().getCurrentCategory() != null) {
			GAUtils.trackEvent("Fresh ", getFreshFragment().getCurrentCategory().getName(), "Sort Button Clicked ");
		}
	}

	public void openFilterDrawer() {
		GAUtils.trackEvent(getAnalyticsLabel(), "Home ", "Filter Button Clicked ");
		drawerLayout.openDrawer(Gravity.END);
	}

	public void setFilterButtonVisibility(int visibility) {
		// The filter indicator is recomputed every time visibility is set, so it follows
		// hasActiveFilters.
		topBar.filterButton.setVisibility(visibility);
		// The filter drawer can only be opened while the filter button is shown
		drawerLayout.setDrawerLockMode(visibility == View.VISIBLE ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
		topBar.filterIndicator.setVisibility(!hasActiveFilters() ? View.GONE : View.VISIBLE);
	}

	public Slot getSlot() {
		return selectedSlot;
	}

	public Pair<Double, Integer> getCartSummary() {
		// Menus mode uses computeCartTotals over the vendor menu. Other modes rescan products
		// through getSelectedTotal.
		if (isMenusMode()) {
			return computeCartTotals();
		} else {
			return getSelectedTotal();
		}
	}

	public boolean checkCityChange(final int cityChange, final CityChangeCallback callback) {
		// The city value is kept as the active cart's count. When the cart has items and the value
		// differs, a dialog asks first and true is returned. Otherwise the new value is stored
		// silently and false is returned: for example an empty cart stored at 1 with cityChange 3
		// becomes 3.
		if (getCartSubItems().size() > 0 && getCartCount() != cityChange) {
			DialogPopup.alertPopupTwoButtonsWithListeners(FreshActivity.this, "", getString(R.string.delivery_address_changed_alert),
					getString(R.string.yes), getString(R.string.no), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Yes clears the fresh cart, stores the new city and recomputes
							// totals.
							clearCart();
							updateCartCount(cityChange);
							refreshCartOrItems();
							getCartSummary();
							callback.onCityChangeCancelled2();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// No re-reads the saved cart address so the previous location comes
							// back.
							reloadDeliveryAddress(false, true);
							callback.onCityChangeCancelled();
						}
					}, false, false);
			return true;
		} else {
			if (getCartCount() != cityChange) {
				updateCartCount(cityChange);
			}
			return false;
		}
	}

	/**
	 * Updates the cart map, recomputes the totals, refreshes the hint for the fresh or fresh
	 * search screen, then moves the checkout bar. The returned pair comes from before any
	 * exception in the display steps.
	 */
	public Pair<Double, Integer> updateCartAfterItemChange(SubItem subItem) {
		updateSubItemSelection(subItem);
		Pair<Double, Integer> paired = computeCartTotal();
		try {
			if (getFreshFragment() != null) {
				updateDeliveryMessage(getFreshFragment());
			} else if (getFreshSearchFragment() != null) {
				updateDeliveryMessage(getFreshSearchFragment());
			}
			updateCartSummary(cartTotal, cartItemCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paired;
	}

	public int updateDeliveryMessage(Fragment fragment) {
		try {
			// Returns 1 once it has set the hint visibility for the case it matched, and 0 when no
			// case applied or it threw. A checkout on top always hides the hint.
			boolean checkoutOpen = getCurrentFragment() instanceof FreshCheckoutMergedFragment;
			int visibility = View.GONE;
			if (checkoutOpen) {
				setCheckoutVisibility(View.GONE);
				return 1;
			}
			// && binds tighter than ||, so this reads: fresh fragment present, or fresh search
			// present with no vendor menu. When the case matches, fragments other than fresh and
			// fresh search get a hidden hint.
			if (getFreshFragment() != null || getFreshSearchFragment() != null && getVendorMenuFragment() == null) {
				if (fragment instanceof FreshFragment || fragment instanceof FreshSearchFragment) {
					if (Data.userData.isFreshMessageEnabled()) {
						if (getProductsResponse() != null && !TextUtils.isEmpty(getProductsResponse().getMessage())) {
							checkoutHintText.setText(getProductsResponse().getMessage());
							visibility = View.VISIBLE;
						} else if (getSuperCategoriesData() != null && !TextUtils.isEmpty(getSuperCategoriesData().getMessage())) {
							checkoutHintText.setText(getSuperCategoriesData().getMessage());
							visibility = View.VISIBLE;
						}
					} else if (cartItemCount > 0 && cartTotal < getDeliveryStore().getFreeDeliveryAmount()) {
						double remaining = getDeliveryStore().getFreeDeliveryAmount() - cartTotal;
						checkoutHintText.setText(getString(R.string.away_from_free_delivery_value_format,
								Utils.getMoneyDecimalFormat().format(remaining)));
						visibility = View.VISIBLE;
					}
				}
				setCheckoutVisibility(visibility);
				return 1;
			}
			if (getMealFragment() != null && getFeedbackFragment() == null) {
				if (getMealFragment().isOfferStripVisible() && Data.getMealsData().getOfferStrip() != null
						&& !TextUtils.isEmpty(Data.getMealsData().getOfferStrip().getText())) {
					checkoutHintText.setText(Utils.fromHtml(Utils.formatHtml(Data.getMealsData().getOfferStrip().getText())));
					visibility = View.VISIBLE;
				}
				setCheckoutVisibility(visibility);
				return 1;
			}
			if (fragment instanceof VendorMenuFragment || fragment instanceof MenusSearchFragment) {
				// Vendor hints need an open vendor and must not be on the menus home. Their order
				// is display message, then minimum order (for example a minimum of 200 with a
				// total of 150), then the free delivery gap.
				if (getSelectedVendor() != null && !(getCurrentFragment() instanceof MenusFragment) && getSelectedVendor().getIsClosed() == 0) {
					if (!TextUtils.isEmpty(getSelectedVendor().getDisplayMessage())) {
						checkoutHintText.setText(getSelectedVendor().getDisplayMessage());
						visibility = View.VISIBLE;
					} else if (cartTotal < getSelectedVendor().getMinimumOrderAmount()) {
						checkoutHintText.setText(getString(R.string.minimum_order).concat(" ")
								.concat(Utils.formatCurrencyAmount(getSelectedVendor().getMinimumOrderAmount(), currencyCode, currencySymbol)));
						visibility = View.VISIBLE;
					} else if (cartItemCount > 0 && getSelectedVendor().getFreeDelivery().intValue() == 1
							&& cartTotal < getSelectedVendor().getFreeDeliveryAmount()) {
						double remaining = getSelectedVendor().getFreeDeliveryAmount() - cartTotal;
						checkoutHintText.setText(getString(R.string.away_from_free_delivery_value_format,
								Utils.getMoneyDecimalFormat().format(remaining)));
						visibility = View.VISIBLE;
					}
				}
				setCheckoutVisibility(visibility);
				return 1;
			}
			if (fragment instanceof AnywhereHomeFragment) {
				if (Data.getAnywhereData().getOfferStrip() != null
						&& !TextUtils.isEmpty(Data.getAnywhereData().getOfferStrip().getText())) {
					checkoutHintText.setText(Utils.fromHtml(Utils.formatHtml(Data.getAnywhereData().getOfferStrip().getText())));
					visibility = View.VISIBLE;
				}
				setCheckoutVisibility(visibility);
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean isItemRemovable(int subCategoryId, SubItem subItem) {
		// For meals with add-ons, removal is refused when an add-on is selected, the item is not
		// itself an add-on, and exactly one main item is ordered. In that case removing it would
		// leave add-ons alone. Example: one main item plus one add-on returns false for the main
		// item.
		if (hasSubCategories()) {
			boolean addonPresent = false, firstItemInCart = false;
			// Quantities are synced from the cart before counting, so the decision uses stored
			// quantities.
			updateItemCounts(null);
			for (SubItem addonInfo : getProductsResponse().getCategories().get(1).getSubItems()) {
				if (addonInfo.getQuantity() > 0)
					addonPresent = true;
				if (addonInfo.getSubItemId().equals(subItem.getSubItemId()))
					firstItemInCart = true;
			}
			int orderedItems = 0;
			for (SubItem subItemInfo : getProductsResponse().getCategories().get(0).getSubItems()) {
				orderedItems += subItemInfo.getQuantity();
			}
			if (addonPresent && !firstItemInCart && orderedItems == 1) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	public void updateItemCounts(ArrayList<SubItem> subItems) {
		try {
			// Puts cart quantities onto the given sub items, or onto every product when null,
			// using updateSubItemCount.
			HashMap<Integer, SubItem> cartItems = getActiveCart().getSubItems(getVendorId());
			if (subItems == null && getProductsResponse() != null && getProductsResponse().getCategories() != null) {
				for (Category category : getProductsResponse().getCategories()) {
					for (SubItem subItem : category.getSubItems()) {
						updateSubItemCount(cartItems, subItem);
					}
				}
			} else if (subItems != null) {
				for (SubItem subItem : subItems) {
					updateSubItemCount(cartItems, subItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void popBackStackToRoot() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		int count = fragmentManager.getBackStackEntryCount();
		// Queues count - 1 pops and keeps the first entry. popBackStack is asynchronous, so the
		// old fragments are still present until the queued pops run.
		for (int i = 0; i < count - 1; i++) {
			fragmentManager.popBackStack();
		}
	}

	public void clearSearchFocus() {
		try {
			if (getTopBar() != null && getTopBar().searchEditText != null) {
				getTopBar().searchEditText.clearFocus();
				// The keyboard is forced hidden for the window as well as losing focus.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSearchQuery() {
		return searchQuery.trim();
	}

	public void openItemDetails(int position, Item item) {
		setSelectedItem(item);
		// The app bar is collapsed without animation before the detail opens, so the detail never
		// starts under an expanded header.
		appBarLayout.setExpanded(false, false);
		getTransactionUtils().openItemDetailFragment(this, getFragmentContainer(), position);
	}

	public void openItemOptions(int itemPosition, int subcategoryPosition, int categoryPosition) {
		if (needsFragmentReset()) {
			appBarLayout.setExpanded(false, false);
			getTransactionUtils().openItemOptionsFragment(this, getFragmentContainer(), itemPosition, subcategoryPosition, categoryPosition);
		}
	}

	public void openVendorInfo() {
		if (needsFragmentReset()) {
			transactionUtils.openVendorInfoFragment(this, fragmentContainer);
		}
	}

	public void clearCart() {
		// Deletes the stored fresh cart and previous vendor, then reloads an empty fresh cart into
		// memory before refreshing.
		Paper.book().delete("db_fresh_cart");
		Paper.book().delete("db_previous_vendor");
		loadCartForClient(Config.getFreshClientId(), true);
		refreshCartOrItems();
	}

	public void resetItemQuantities(int appType) {
		// Each app type clears its own cart. Grocery goes through resetState, and 4 and 8 through
		// reorderCart. Product quantities or menu selections are then zeroed in the loaded
		// responses as well.
		if (appType == 1) {
			clearCart();
		} else if (appType == 3) {
			resetState();
		} else if (appType != 4 && appType != 8) {
			clearCarts();
		} else {
			reorderCart(appType);
		}
		if (appType != 4 && appType != 8) {
			if (productsResponse != null) {
				for (Category categoryLocal : productsResponse.getCategories()) {
					for (SubItem subItemLocal : categoryLocal.getSubItems()) {
						subItemLocal.setQuantity(0);
					}
				}
			}
		} else {
			if (getVendorMenuResponse() != null) {
				for (com.mimevo.retrofit.model.menus.Category category : getVendorMenuResponse().getCategories()) {
					if (category.getSubcategories() != null) {
						for (Subcategory subcategory : category.getSubcategories()) {
							for (Item item : subcategory.getItems()) {
								item.getItemSelectedList().clear();
							}
						}
					} else if (category.getItems() != null) {
						for (Item item : category.getItems()) {
							item.getItemSelectedList().clear();
						}
					}
				}
			}
		}
	}

	public FreshFragment getFreshFragment() {
		return (FreshFragment) getSupportFragmentManager().findFragmentByTag(FreshFragment.class.getName());
	}

	public FreshSearchFragment getFreshSearchFragment() {
		return (FreshSearchFragment) getSupportFragmentManager().findFragmentByTag(FreshSearchFragment.class.getName());
	}

	public FreshHomeFragment getFreshHomeFragment() {
		return (FreshHomeFragment) getSupportFragmentManager().findFragmentByTag(FreshHomeFragment.class.getName());
	}

	public FreshCheckoutMergedFragment getCheckoutFragment() {
		return (FreshCheckoutMergedFragment) getSupportFragmentManager().findFragmentByTag(FreshCheckoutMergedFragment.class.getName());
	}

	public FeedSpotReservedSharingFragment getFeedSpotReservedSharingFragment() {
		return (FeedSpotReservedSharingFragment) getSupportFragmentManager().findFragmentByTag(FeedSpotReservedSharingFragment.class.getName());
	}

	public void loadLastAddress(int type) {
		try {
			// Fallback order: the saved last address for this type, then a nearby saved address
			// (which is then saved as the last one), then reverse geocoding the current location.
			SearchResult lastAddress = new Gson().fromJson(Prefs.with(this).getString(type == 6 ? "sp_asklocal_last_address_obj" : "sp_fresh_last_address_obj", "{}"),
					SearchResult.class);
			if (lastAddress != null && !TextUtils.isEmpty(lastAddress.getAddress())) {
				applySearchResult(lastAddress, type);
			} else {
				SearchResult nearbyAddress = HomeUtil.getNearbySavedAddress(this, getCurrentLatLng(), true);
				if (nearbyAddress != null && !TextUtils.isEmpty(nearbyAddress.getAddress())) {
					applySearchResult(nearbyAddress, type);
					saveLastAddress(type);
				} else {
					fetchAddressAndOffers(getCurrentLatLng(), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PromoCoupon getPromoCoupon() {
		return promoCoupon;
	}

	public void selectClientDelayed(String clientId) {
		// Pops to the root first. After 10 ms, which lets the queued pops run, a menus client that
		// already has its home only shows or loads the category with id 1 named "Restaurants".
		// Everything else goes through selectClient.
		popBackStackToRoot();
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (clientId.equalsIgnoreCase(Config.getMenusClientId()) && getMenusFragment() != null) {
					if (!getMenusFragment().isMenusLoading() && getMenusResponse() != null) {
						getMenusFragment().showCategory(new MenusResponse.Category(1, "Restaurants"));
					} else {
						getMenusFragment().loadCategory(new MenusResponse.Category(1, "Restaurants"));
					}
				} else {
					selectClient(clientId);
				}
			}
		}, 10);
	}

	public void selectClient(final String clientId) {
		// The cart is loaded without forcing, so an in-memory cart is kept.
		loadCartForClient(clientId, false);
		// Without loaded data for the client, the app logs in with the access token for that
		// client. On success it checks the data again before switching. Retry calls this method
		// again, and failure shows a connection alert.
		if (!isDataAvailableFor(clientId)) {
			ApiLoginUsingAccessToken.Callback callback = new ApiLoginUsingAccessToken.Callback() {

				@Override
				public void onLoginResponse(boolean skipSave, String message, LoginResponse loginResponse) {

				}

				@Override
				public void onCancel(View v) {

				}

				@Override
				public void onRetry(View view) {
					try {
						selectClient(clientId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(String message) {

					try {
						if (isDataAvailableFor(clientId)) {
							bottomCartLayout.setVisibility(View.GONE);
							fabView.setFabVisibility(View.GONE);
							saveCarts();
							Prefs.with(FreshActivity.this).save("last_opened_client_id", clientId);
							handleClientSwitch(clientId, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure() {
					DialogPopup.alertPopup(FreshActivity.this, FreshActivity.this.getString(R.string.connection_lost_title),
							FreshActivity.this.getString(R.string.connection_lost_desc));
				}
			};
			new ApiLoginUsingAccessToken(this).login(Data.userData.accessToken, getCurrentLatLng().latitude,
					getCurrentLatLng().longitude, clientId, true, callback, false);
		} else {
			bottomCartLayout.setVisibility(View.GONE);
			fabView.setFabVisibility(View.GONE);
			// saveCarts runs before handleClientSwitch writes the new app type, so it persists the
			// cart of the client being left.
			saveCarts();
			Prefs.with(FreshActivity.this).save("last_opened_client_id", clientId);
			handleClientSwitch(clientId, false);
		}
	}

	public LatLng getCurrentLatLng() {
		// Never null: falls back to the device coordinates held in Data.
		return currentLatLng != null ? currentLatLng : new LatLng(Data.latitude, Data.longitude);
	}

	public void setSelectedLatLng(LatLng currentLatLng) {
		this.currentLatLng = currentLatLng;
	}

	public Pair<Double, Integer> computeCartTotal() {
		// Product totals: each sub item with a positive quantity is one line, and the total adds
		// quantity * price. Example: 2 × 40 and 1 × 25 give count 2 and total 105.
		this.cartTotal = 0;
		this.cartItemCount = 0;
		try {
			for (SubItem subItem : getCartSubItems()) {
				if (subItem.getQuantity() > 0) {
					this.cartItemCount++;
					this.cartTotal += (subItem.getQuantity() * subItem.getPrice());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Pair<>(cartTotal, cartItemCount);
	}

	public void openRestaurantFeed() {
		// Collapses the app bar, slides the checkout bar out and hides the sub header before the
		// restaurant feed opens.
		if (getSelectedVendor() != null) {
			appBarLayout.setExpanded(false, false);
			animateCheckoutBar(View.GONE);
			topBar.subHeaderLayout.setVisibility(View.GONE);
			GAUtils.event("Menus ", "Restaurant Home ", "Feed Clicked ");
			getTransactionUtils().openRestaurantFeed(this, fragmentContainer, getSelectedVendor());
		}
	}

	public void updateFabVisibility(OfferingsVisibilityResponse.OfferingsVisibilityData offering) {
		if (offering != null && fabView != null) {
			// The menu list is redrawn only when the FAB reports that the offerings changed.
			if (fabView.setOfferingsVisibility(offering)) {
				if (menuBar != null && menuBar.getMenuAdapter() != null) {
					menuBar.getMenuAdapter().notifyDataSetChanged();
				}
			}

			// Under isFatafat() the FAB is hidden except on a menus home that does not ask to hide
			// it. Otherwise it is hidden except on the meal, menus, fresh, anywhere and pros
			// homes.
			if (getCurrentFragment() != null &&
					(isFatafat() ?
							!(getCurrentFragment() instanceof MenusFragment) || getMenusFragment().shouldHideFab()
							:
							!(getCurrentFragment() instanceof MealFragment) && !(getCurrentFragment() instanceof MenusFragment)
									&& !(getCurrentFragment() instanceof FreshFragment) && !(getCurrentFragment() instanceof AnywhereHomeFragment)
									&& !(getCurrentFragment() instanceof ProsHomeFragment)
					)) {
				fabView.setFabVisibility(View.GONE);
			}
		}
	}

	public void refreshCartOrItems() {
		// Menus mode passes every vendor menu item to the menus cart. Other modes rescan products
		// into the product cart map.
		if (isMenusMode()) {
			addMenuItemsToCart();
		} else {
			updateSubItemSelection(null);
		}
	}

	public String getAnalyticsLabel() {
		// Worked out once from the app type at first use and then cached for this activity's
		// lifetime.
		if (analyticsLabel == null) {
			int appType = getAppType();

			if (appType == 2) {
				analyticsLabel = "Meals ";
			} else if (appType == 4) {
				analyticsLabel = "Menus ";
			} else if (appType == 8) {
				analyticsLabel = "Delivery Customer ";
			} else if (appType == 7) {
				analyticsLabel = "Pros ";
			} else if (appType == 6) {
				analyticsLabel = Data.getAppName(this) + " ";
			} else {
				analyticsLabel = "Fresh ";
			}
		}
		return analyticsLabel;
	}

	public SuggestStoreFragment getSuggestStoreFragment() {
		return (SuggestStoreFragment) getSupportFragmentManager().findFragmentByTag(SuggestStoreFragment.class.getName());
	}

	public void resetFreshState() {
		// After an order: quantities and order state are cleared, the saved last address is reset
		// and the stack is popped to its root. 300 ms later the home for the stored app type is
		// reopened and isCheckoutPending is cleared.
		isCheckoutPending = true;
		resetItemQuantities(getAppType());
		searchQuery = "";
		selectedSlot = null;
		paymentOption = null;
		setPlaceOrderResponse(null);
		Data.setLocationSelected(false);
		setSearchAddress("");
		setSearchLatLng(null);
		setSearchMode(0);
		Prefs.with(this).save("sp_fresh_last_address_obj", "{}");
		setLastAddressLabel("");
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Slider reset errors are ignored, so they do not stop the rest of the reset.
					resetSlider();
				} catch (Exception e) {

				}
			}
		}, 100);
		saveAppTypeIfNeeded(false);
		popBackStackToRoot();
		getCartSummary();
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openVendorOrItem(Prefs.with(FreshActivity.this).getInt("sp_apptype", Data.appType));
				isCheckoutPending = false;
			}
		}, 300);
		clearSearchFocus();
	}

	public void setSelectedVendor(Integer vendorId, DeliveryStore deliveryStore) {
		this.vendorId = vendorId;
		// The previous vendor stored is the old current store when there is one, and otherwise the
		// new store itself.
		if (this.deliveryStore != null) {
			savePreviousVendor(this.deliveryStore);
		} else {
			savePreviousVendor(deliveryStore);
		}
		this.deliveryStore = deliveryStore;
		Prefs.with(this).save("sp_vendor_id", vendorId);
	}

	public void clearCarts() {
		// Deletes and reloads the meals cart and the stored previous vendor.
		Paper.book().delete("db_meals_cart");
		Paper.book().delete("db_previous_vendor");
		loadCartForClient(Config.getMealsClientId(), true);
		refreshCartOrItems();
	}

	public GroceryFragment getGroceryFragment() {
		return (GroceryFragment) getSupportFragmentManager().findFragmentByTag(GroceryFragment.class.getName());
	}

	public SuperCategoriesData getSuperCategoriesData() {
		return superCategoriesData;
	}

	/**
	 * Handles the back press; logs analytics events for the current screen when trackEvent is true
	 */
	public void performBackPressed(boolean trackEvent) {
		// On a home screen with isFatafat() true, back saves the carts, sets the delivery customer
		// client and app type 8 as the ones to reopen, and leaves through the inherited back
		// handling.
		if (isFatafat() && (getCurrentFragment() instanceof MealFragment || getCurrentFragment() instanceof FreshHomeFragment
				|| getCurrentFragment() instanceof AnywhereHomeFragment || getCurrentFragment() instanceof MerchantInfoFragment)) {
			saveCarts();
			Prefs.with(this).save("last_opened_client_id", Config.getDeliveryCustomerClientId());
			Prefs.with(this).save("sp_apptype", 8);
			Data.appType = getAppType();
			super.onBackPressed();
			return;
		}
		if (trackEvent) {
			if (getCurrentFragment() instanceof MealAddonItemsFragment) {
				GAUtils.event(getAnalyticsLabel(), "Add ons ", "Back Button Clicked ");
			} else if (getCurrentFragment() instanceof FreshCheckoutMergedFragment) {
				GAUtils.event(getAnalyticsLabel(), "Checkout ", "Back Button Clicked ");
			} else if (getCurrentFragment() instanceof DeliveryAddressesFragment) {
				GAUtils.event(getAnalyticsLabel(), "Delivery Address ", "Back Button Clicked ");
			} else if (getCurrentFragment() instanceof RestaurantAddReviewFragment) {
				GAUtils.event(getAnalyticsLabel(), "Add Feed ", "Feed Closed ");
			} else if (getCurrentFragment() instanceof MenusItemCustomizeFragment) {
				GAUtils.event(getAnalyticsLabel(), "Customize Item ", "Back Button Clicked ");
			} else if (getCurrentFragment() instanceof MenusSearchFragment && getAppType() == 4) {
				GAUtils.event(getAnalyticsLabel(), "Restaurant Search ", "Back Button Clicked ");
			} else if (getCurrentFragment() instanceof MenusFilterFragment) {
				GAUtils.event(getAnalyticsLabel(), "Filters Minimize ", "");
			} else if (getCurrentFragment() instanceof FreshSearchFragment) {
				if (getFreshFragment() != null) {
					if (getFreshFragment().getSuperCategory() != null) {
						GAUtils.event("Fresh ", getFreshFragment().getSuperCategory().getSuperCategoryName() + " Search ", "Back Button Clicked ");
					}
				} else {
					GAUtils.event("Fresh ", "Home Search ", "Back Button Clicked ");
				}
			} else if (getCurrentFragment() instanceof FeedPostDetailFragment) {
				GAUtils.event("Feed ", "Comment ", "Back Button Clicked ");
			}
		}
		if (getCurrentFragment() instanceof TabbedSearchFragment) {
			((TabbedSearchFragment) getCurrentFragment()).onBackPress();
		}
		// The filter drawer sits at the end.
		if (drawerLayout.isDrawerOpen(Gravity.END) && getMenusFilterFragment() != null) {
			getMenusFilterFragment().closeFilters(true);
			return;
		}
		// The address screen may consume the press itself, for example to close its own search.
		if (getCurrentFragment() instanceof DeliveryAddressesFragment && findDeliveryAddressesFragment().handleBackPressed()) {
			return;
		}
		saveAppTypeIfNeeded(true);
		if (getFeedSpotReservedSharingFragment() != null && findFeedReserveSpotFragment() != null) {
			handleBackPress();
			return;
		}
		// A feedback screen sitting right above the root, without stayOnBack, is treated as the
		// root, so back starts the exit prompt.
		if (getFeedbackFragment() != null && getSupportFragmentManager().getBackStackEntryCount() == 2 && !getFeedbackFragment().stayOnBack) {
			handleBackPress();
			return;
		}
		try {
			Utils.hideSoftKeyboard(this, topBar.searchEditText);
		} catch (Exception e) {
		}
		AddToAddressBookFragment addToAddressBookFragment = getAddToAddressBookFragment();
		// OK clears the unsaved flag and runs back again without analytics, so the second pass is
		// not stopped here.
		if (addToAddressBookFragment != null && addToAddressBookFragment.hasUnsavedChanges) {
			DialogPopup.alertPopupTwoButtonsWithListeners(this, "", getString(R.string.changes_not_updated_exit),
					getString(R.string.ok), getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							addToAddressBookFragment.hasUnsavedChanges = false;
							performBackPressed(false);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					}, false, false);
		} else if (isReady) {
			isReady = false;
			try {
				bus.post(new AddressSearch(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (getCurrentFragment() instanceof MenusFragment && getMenusFragment().isSearchOpened()) {
			getMenusFragment().toggleSearch(true, true);
		} else {
			// With a category past the first one selected on the menus home, back returns to the
			// category list instead of popping.
			if (getCurrentFragment() instanceof MenusFragment && getSelectedCategoryPosition() > 0
					&& getMenusResponse().getCategories() != null && getMenusResponse().getCategories().size() > 1) {
				getMenusFragment().selectCategory(null);
				return;
			}
			// With a single entry, a menus home with a category id resets it and reloads
			// restaurants. Anything else starts the two-press exit.
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				if (getMenusFragment() != null && getMenusFragment().selectedCategoryId != -1) {
					getMenusFragment().selectedCategoryId = -1;
					getMenusFragment().fetchRestaurants(true, getCurrentLatLng(), false, null, 0);
				} else {
					handleBackPress();
				}
				return;
			}
			if (getCurrentFragment() instanceof FreshSearchFragment) {
				getFreshSearchFragment().clearSearch();
			} else if (getCurrentFragment() instanceof MenusSearchFragment) {
				getMenusSearchFragment().clearSearch();
			}
			// Reviews opened over the image fragment pop twice, here and in the final else branch,
			// so the image is closed too.
			if (getCurrentFragment() instanceof RestaurantReviewsListFragment && getRestaurantImageFragment() != null) {
				super.onBackPressed();
			}
			if (getCurrentFragment() != null && getCurrentFragment() instanceof FreshSearchFragment) {
				topBar.setSearchVisibility(false);
			}
			// With the review keyboard open, the keyboard is hidden first and the pop happens 250
			// ms later through backPressRunnable.
			if (getCurrentFragment() instanceof RestaurantAddReviewFragment && getRestaurantAddReviewFragment().isKeyboardOpen()) {
				try {
					Utils.hideSoftKeyboard(this, getRestaurantAddReviewFragment().getReviewEditText());
				} catch (Exception e) {
					e.printStackTrace();
				}
				getHandler().postDelayed(backPressRunnable, 250);
			} else {
				super.onBackPressed();
			}
		}
	}

	public void setOrderViaChatData(OrderViaChatData orderViaChatData) {
		this.orderViaChatData = orderViaChatData;
	}

	/**
	 * Refresh menu bar
	 */
	public void refreshMenuBar() {
		menuBar.refresh();
	}

	public void clearCartItems() {
		try {
			// The checkout or add-on screen clears its own items when present. Otherwise each
			// selected product is set to 0 and written to the cart. The meals cart is then cleared
			// whichever path ran.
			FreshCheckoutMergedFragment freshCheckoutMergedFragment = getCheckoutFragment();
			if (freshCheckoutMergedFragment != null) {
				freshCheckoutMergedFragment.clearAllCartItems();
			} else {
				MealAddonItemsFragment addonItemsFragment = getMealAddonItemsFragment();
				if (addonItemsFragment != null) {
					addonItemsFragment.clearAddonCartItems();
				} else {
					if (getProductsResponse() != null && getProductsResponse().getCategories() != null) {
						for (Category category : getProductsResponse().getCategories()) {
							for (SubItem subItem : category.getSubItems()) {
								if (subItem.getQuantity() > 0) {
									subItem.setQuantity(0);
									addItemToCart(subItem);
								}
							}
						}
					}
					getCartSummary();
				}
			}
			clearCarts();
			refreshCartOrItems();
			getCartSummary();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HomeUtil getHomeUtil() {
		return homeUtil;
	}

	public TabbedSearchFragment getTabbedSearchFragment() {
		return (TabbedSearchFragment) getSupportFragmentManager().findFragmentByTag(TabbedSearchFragment.class.getName());
	}

	public void callSuperOnBackPressed() {
		super.onBackPressed();
	}

	public void setPaymentOption(PaymentOption paymentOption) {
		this.paymentOption = paymentOption;
	}

	public void handleSortResponse(Fragment fragment, JSONObject jsonObject) {
		if (fragment instanceof FreshFragment) {
			// The first time, the server's "sorted_by" (default 0) picks the option, and later
			// calls keep the local choice. For example, sorted_by 2 selects "Price: Low to High".
			// An index outside sortOptions throws, and this method has no catch for it.
			if (currentMenuIndex == -1) {
				currentMenuIndex = jsonObject.optInt("sorted_by", 0);
				sortOptions.get(currentMenuIndex).setSelected(true);
			} else {
				sortOptions.get(currentMenuIndex).setSelected(true);
			}
			onSortEvent(new SortSelection(currentMenuIndex));
		}

	}

	public void reorderCart(int appType) {
		// 4 uses the menus keys. Any other value uses the delivery customer keys, for the reorder
		// id as well as the stored cart.
		Prefs.with(FreshActivity.this).remove(appType == 4 ? "cart_status_reorder_id" : "cart_status_reorder_id_customer_delivery");
		Paper.book().delete(appType == 4 ? "db_menus_cart" : "db_delivery_customer_cart");
		loadCartForClient(appType == 4 ? Config.getMenusClientId() : Config.getDeliveryCustomerClientId(), true);
		refreshCartOrItems();
	}

	public IntentFilter createCartIntentFilter() {
		// The two actions pushReceiver switches on. It is registered with this filter in onCreate.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("fatafat-cart-broadcast");
		intentFilter.addAction("INTENT_ACTION_RAZOR_PAY_CALLBACK");
		return intentFilter;
	}

	public TopBar getTopBar() {
		return topBar;
	}

	public void startRazorpayCallback(String razorPayPaymentId, String razorPaySignature) {
		try {
			Pair pair = AccessTokenGenerator.getAccessTokenPair(this);
			// Passes the payment id and signature, the order id and the auth order id to the
			// callback service. The receiver's Razorpay callback case later dismisses the loading
			// dialog shown here.
			Intent intent = new Intent(this, RazorpayCallbackService.class);
			intent.putExtra("access_token", (String) pair.first);
			intent.putExtra("razorpay_payment_id", razorPayPaymentId);
			intent.putExtra("razorpay_signature", razorPaySignature);
			intent.putExtra("order_id", getPlaceOrderResponse().getOrderId().intValue());
			intent.putExtra("auth_order_id", getPlaceOrderResponse().getPaymentInfo().getAuthOrderId().intValue());
			startService(intent);
			DialogPopup.showLoadingDialog(this, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPlaceOrderResponse(PlaceOrderResponse placeOrderResponse) {
		// Mirrors the value to Paper, and null deletes it, so getPlaceOrderResponse stays
		// consistent after recreation.
		this.placeOrderResponse = placeOrderResponse;
		if (placeOrderResponse != null) {
			Paper.book().write("db_place_order_resp", placeOrderResponse);
		} else {
			Paper.book().delete("db_place_order_resp");
		}
	}

	public void resetViews(LinearLayout llToclear, TextView tvSubtotal, TextView tvTotal) {
		llToclear.removeAllViews();
		tvSubtotal.setText("");
		if (tvTotal != null) {
			tvTotal.setText("");
		}
	}

	public Integer getSelectedVendorId() {
		// The first vendor with items in the active cart wins. Otherwise a one-time
		// "sp_selected_vendor_id" is returned and reset to -1. With neither, the result is 0.
		for (Integer vendorId : getActiveCart().getVendorCartMap().keySet()) {
			if (getActiveCart().getSubItems(vendorId).size() > 0) {
				return vendorId;
			}
		}

		int vendorId = Prefs.with(this).getInt("sp_selected_vendor_id", -1);
		if (vendorId != -1) {
			Prefs.with(this).save("sp_selected_vendor_id", -1);
			return vendorId;
		} else {
			return 0;
		}
	}

	/**
	 * @return the current visible fragment instance from the container. Returns null if no fragment is present
	 */
	public Fragment getCurrentFragment() {
		// The top back stack entry's name is used as the tag. An empty stack throws, and the stack
		// trace is printed before null is returned.
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Refresh meal adapter
	 */
	public void refreshMealAdapter() {
		if (getMealFragment() != null && getMealFragment().getMealAdapter() != null) {
			getMealFragment().getMealAdapter().notifyDataSetChanged();
		}
	}

	public void setSelectedVendorCount(int count) {
		this.scrollPosition = count;
	}

	public void updateCartSummary(double totalPayable, int itemCount) {
		try {
			// A positive total shows the bar with the amount and an item or items label, except on
			// the checkout, add-on and feedback screens. A zero or negative total slides the bar
			// out.
			if (totalPayable > 0) {
				if (getCurrentFragment() instanceof FreshCheckoutMergedFragment
						|| getCurrentFragment() instanceof MealAddonItemsFragment
						|| getCurrentFragment() instanceof FeedbackFragment) {
					animateCheckoutBar(View.GONE);
				} else {
					animateCheckoutBar(View.VISIBLE);
				}
				tvCartAmount.setText(String.format(getResources().getString(R.string.rupees_value_format),
						Utils.getMoneyDecimalFormat().format(totalPayable)));
				tvCheckoutItemsCount.setText(Utils.fromHtml(getString(itemCount == 1 ? R.string.checkout_bracket_item : R.string.checkout_bracket_items, String.valueOf(itemCount))));
			} else {
				animateCheckoutBar(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4112 is ignored before any other handling.
        if (resultCode == 4112) {
            return;
        }
        try {
            // Request 1011 with RESULT_OK returns a PIN confirmation for the checkout screen. Any
            // result without data sends that screen null. Without a checkout fragment the call
            // throws, and the catch also skips the Facebook CallbackManager.
            if (requestCode == 1011 && resultCode == RESULT_OK && data != null) {
                MessageRequest pinConfirmationRequest = getPaySdkUtils().parseMessageRequest(data);
                getCheckoutFragment().handleMessageRequest(pinConfirmationRequest);
            } else if (data == null) {
                getCheckoutFragment().handleMessageRequest(null);
            }
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Subscribe
	public void onAddressUpdated(AddressAdded addressAdded) {
		try {
			if (addressAdded.updated) {
				if (getCheckoutFragment() != null) {
					getCheckoutFragment().setAddressChanged(true);
					GAUtils.trackEvent(getAnalyticsLabel(), "Delivery Address ", "Modified ");
				}
				int appType = getAppType();
				// A different location clears the selected category and resets item quantities
				// before the screen reloads.
				if (!addressAdded.sameLocation) {
					setSelectedCategory(null);
					resetItemQuantities(appType);
				}
				openScreenForType(appType);
				if (getCheckoutFragment() != null && (findDeliveryAddressesFragment() != null || getAddToAddressBookFragment() != null)) {
					getCheckoutFragment().updateAddressView(true);
				}
			}
			// Saved addresses are fetched again without a loader when the event asks for it.
			if (addressAdded.refreshList) {
				refreshAddresses(this, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
	public void onBackPressed() {

		try {
			// Back first closes an open start drawer, then an open FAB menu; only when neither is
			// open does the press go on to performBackPressed. Any failure in these checks falls
			// through to performBackPressed.
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
				return;
			} else if (fabView.fabMenu.isOpened()) {
				fabView.fabMenu.close(true, false);
				return;
			}
		} catch (Exception e) {}
		performBackPressed(true);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		try {
			// The content view must be set and ButterKnife bound before any @BindView field, such
			// as llCheckoutBar, is used below.
			setContentView(R.layout.activity_fresh);
			ButterKnife.bind(this);
			initFatafatFab();

			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			toolbar.setTitle("");

			bindAddPostViews();

			appBarLayout = findViewById(R.id.appBarLayout);
			collapsingToolbar = findViewById(R.id.toolbar_layout);
			coordinatorLayout = findViewById(R.id.coordinator_layout);
			callbackManager = CallbackManager.Factory.create();
			Data.currentActivity = FreshActivity.class.getName();

			drawerLayout = findViewById(R.id.drawerLayout);

			// Sets up the ASSL scale with the given reference sizes. The getScale, xScale and
			// yScale calls used elsewhere depend on it.
			new ASSL(FreshActivity.this, drawerLayout, 1134, 720, false);

			appBarAlpha = getResources().getDisplayMetrics().density;
			fragmentContainer = findViewById(R.id.relativeLayoutContainer);

			// Restores the flag saved in onSaveInstanceState.
			if (savedInstanceState != null && savedInstanceState.containsKey("showingEarlyBirdDiscount")) {
				showingEarlyBirdDiscount = savedInstanceState.getBoolean("showingEarlyBirdDiscount");
			}

			try {
				bus = ((MyApplication) getApplication()).getBus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// A location of exactly (0, 0) is treated as unknown and replaced by the last
				// known coordinates.
				if (Utils.compareDouble(Data.latitude, 0.0) == 0 && Utils.compareDouble(Data.longitude, 0.0) == 0) {
					Data.latitude = Data.lastLatitude;
					Data.longitude = Data.lastLongitude;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			resetLocation();
			String lastOpenedClientIdForFood = getIntent().getStringExtra("last_opened_client_id");


			LatLng currentSearchPos = (new LatLng(getIntent().getDoubleExtra("latitude", Data.latitude),
					getIntent().getDoubleExtra("longitude", Data.longitude)));
			// Clearing the last address here means the first onResume parses "{}", gets a null id
			// and resets the address to the device location.
			Prefs.with(this).save("sp_fresh_last_address_obj", "{}");
			setSearchLatLng(currentSearchPos);
			checkoutHintText = (TextView) findViewById(R.id.textViewMinOrder);
			// Tapping the hint sets the deep link index from the mode's minimum-order promo: app
			// type 2 and 6 parse it from text, app type 8 takes it as it is. It then consumes the
			// link.
			checkoutHintText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// For app type 2 a parse failure leaves deepLinkIndex unchanged. Every app type
					// then calls handleDeepLink.
					if (getAppType() == 2 && Data.getMealsData() != null && Data.getMealsData().getMinOrderPromo() != null &&
							!TextUtils.isEmpty(Data.getMealsData().getMinOrderPromo().getText())) {
						try {
							Data.deepLinkIndex = Integer.parseInt(Data.getMealsData().getMinOrderPromo().getDeepIndex());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					if (getAppType() == 8 && getMenusFragment() != null && getMenusFragment().getMinOrderPromo() != null &&
							!TextUtils.isEmpty(getMenusFragment().getMinOrderPromo().getText())) {
						try {
							Data.deepLinkIndex = getMenusFragment().getMinOrderPromo().getDeepIndex();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else if (getAppType() == 6 && Data.getAnywhereData() != null && Data.getAnywhereData().getMinOrderPromo() != null &&
							!TextUtils.isEmpty(Data.getAnywhereData().getMinOrderPromo().getText())) {
						try {
							Data.deepLinkIndex = Integer.parseInt(Data.getAnywhereData().getMinOrderPromo().getDeepIndex());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					handleDeepLink();
				}
			});
			bottomBarView = findViewById(R.id.topBarMain);

		/* FAB button layout and MenuBar and Search layout initialize*/
			menuBar = new MenuBar(this, drawerLayout);
			topBar = new TopBar(this, drawerLayout);

			fabView = new FABViewTest(this, findViewById(R.id.relativeLayoutFABTest));

			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (fabView != null) {
						fabView.refreshFab();
					}
				}
			}, 1000);

			topBar.searchEditText.addTextChangedListener(searchTextWatcher);

			// The keyboard action always searches the menus fragment, and a missing fragment is
			// swallowed. Returning false lets the default editor action handling run too.
			topBar.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					try {
						getMenusFragment().searchMenus(topBar.searchEditText.getText().toString().trim());
						Utils.hideSoftKeyboard(FreshActivity.this, topBar.searchEditText);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});

			cartSelectedLayout = new MenusCartSelectedLayout(this, findViewById(R.id.vMenusCartSaved));
			cartSelectedLayout.setLayoutVisibility(View.GONE);

			// Kept transparent until onPostCreate makes it visible once so it gets measured.
			// Without that, the slide animations would use a zero height.
			llCheckoutBar.setAlpha(0f);

			drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {

				}

				@Override
				public void onDrawerOpened(View drawerView) {
					// Opening the filter drawer resets cartRefreshed. Closing it refreshes the
					// menus cart layout, the filters and the filter indicator.
					if (drawerView.equals(llRightDrawer)) {
						cartRefreshed = false;
					}

					Utils.hideSoftKeyboard(FreshActivity.this);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					if (menuBar != null) {
						menuBar.getMenuList().scrollToPosition(0);
					}
					Utils.hideSoftKeyboard(FreshActivity.this);
					if (drawerView.equals(llRightDrawer)) {
						refreshMenusFragment();
						if (getMenusFilterFragment() != null)
							getMenusFilterFragment().refreshFilters(false);
						topBar.filterIndicator.setVisibility(hasActiveFilters() ? View.VISIBLE : View.GONE);
					}
				}

				@Override
				public void onDrawerStateChanged(int newState) {

				}
			});


			View.OnClickListener checkoutClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.hideSoftKeyboard(FreshActivity.this, topBar.searchEditText);
					// The checkout click refreshes the cart first. Meals with an add-on category
					// go to the add-on screen once, and everything else requests checkout. An
					// empty cart only shows a toast.
					int appType = Prefs.with(FreshActivity.this).getInt("sp_apptype", Data.defaultAppType);
					refreshCartOrItems();

					if (getCartSummary().second > 0) {

						if (getMealAddonItemsFragment() == null && hasSubCategories()) {
							getTransactionUtils().openMealAddonItemsFragment(FreshActivity.this, fragmentContainer);
						} else {
							onCheckoutRequested(appType, false);
						}

						if (getCurrentFragment() != null && getCurrentFragment() instanceof VendorMenuFragment) {
							GAUtils.trackEvent(getAnalyticsLabel(), "Restaurant Home ", "Cart Clicked ");
						} else if (getCurrentFragment() instanceof FreshFragment) {
							if (getFreshFragment().getCurrentCategory() != null) {
								GAUtils.trackEvent("Fresh ", getFreshFragment().getCurrentCategory().getName(), "Cart Clicked ");
							}
						} else {
							GAUtils.trackEvent(getAnalyticsLabel(), "Home ", "Cart Clicked ");
						}

					} else {
						Utils.showToast(FreshActivity.this, getResources().getString(R.string.your_cart_is_empty));
					}

				}
			};
			llCheckoutBar.setOnClickListener(checkoutClickListener);

			// Shows the home for the intent's client. A null client id throws inside
			// handleClientSwitch, is swallowed there, and leaves the container empty.
			handleClientSwitch(lastOpenedClientIdForFood, true);


			// Registered on the local broadcast manager and unregistered in onDestroy.
			LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, createCartIntentFilter());
			showPushDialog();
			DeepLinkAction.consumePendingDeepLink(this, getCurrentLatLng());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Registered after the views exist, so bus events such as address and sort updates
			// find them.
			bus.register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initCollapsedViews();
		// Posting with delay 0 lets onCreate finish before the tutorial activity starts.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
			    try {
                    if (Data.userData.getSignupTutorial() != null && Data.userData.getSignupTutorial().getShowTutorial() == 1) {
                        startActivity(new Intent(FreshActivity.this, NewUserFlow.class));
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}, 0);


		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {

					fabView.updateFabVisibility();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);


		backPressCount = 0;
		if (Data.getPendingNotification() != null) {
			HippoNotificationConfig.f(this, Data.getPendingNotification());
			Data.setPendingNotification(null);
		}
		// Forwards keyboard events to the handler currently set by a fragment, if any.
		keyboardLayoutListener = new KeyboardLayoutListener(fragmentContainer, null,
				new KeyboardLayoutListener.KeyBoardStateHandler() {
					@Override
					public void keyboardOpened() {
						if (keyboardStateHandler != null) {
							keyboardStateHandler.keyboardOpened();
						}
					}

					@Override
					public void keyboardClosed() {
						if (keyboardStateHandler != null) {
							keyboardStateHandler.keyboardClosed();
						}
					}
				});
		keyboardLayoutListener.setResizeTextView(false);
		fragmentContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
	}

	@Override
	protected void onDestroy() {
		// The cache cleanup service is started before the handler, bus and receiver are released.
		startService(new Intent(this, DeleteCacheIntentService.class));
		try {
			if (this.handler != null) {
				// Passing null removes every pending runnable and message on this handler.
				this.handler.removeCallbacksAndMessages(null);
			}
			bus.unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
		System.gc();
		super.onDestroy();
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		try {
			// A chat custom action with a deep index other than -1 becomes the pending deep link.
			// The ride history index also carries the order id and the feed product type.
			if (intent.getExtras() != null && intent.getExtras().containsKey("FUGU_CUSTOM_ACTION_PAYLOAD")) {
				Log.i(logTag, "onNewIntent: Fugu Broadcast received");
				String customActionData = intent.getStringExtra("FUGU_CUSTOM_ACTION_PAYLOAD");
				FuguCustomActionModel customActionModel = gson.fromJson(customActionData, FuguCustomActionModel.class);
				if (customActionModel.getDeepIndex() != null && customActionModel.getDeepIndex() != -1) {

					Data.deepLinkIndex = customActionModel.getDeepIndex();
					if (customActionModel.getDeepIndex() == AppLinkIndex.RIDE_HISTORY.getOrdinal()) {
						Data.deepLinkOrderId = customActionModel.getOrderId();
						Data.deepLinkProductType = ProductType.FEED.getOrdinal();
					}

					MenuAdapter.onDeepLinkReceived(FreshActivity.this);
					DeepLinkAction.consumePendingDeepLink(FreshActivity.this, getCurrentLatLng());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			Utils.hideSoftKeyboard(FreshActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Product carts are synced from products when a checkout is open and a change is
			// pending. The active cart then saves itself before saveCarts writes it to Paper.
			if (cartChanged && getCheckoutFragment() != null) {
				updateSubItemSelection(null);
			}

			if (isMenusMode()) {
				getActiveMenusCart().saveCart();
			} else if (getAppType() == 2 || getAppType() == 1) {
				getActiveCart().saveCart();
			}
			refreshCurrentView();
			saveCarts();

			if (isMenusMode())
				saveFilterPreferences();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // An error is reported to the callback service with "-1" as both payment id and signature.
        startRazorpayCallback("-1","-1");
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        startRazorpayCallback(paymentData.getPaymentId(),paymentData.getSignature());
    }


    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Made visible once so a layout pass measures it, then hidden again in a posted runnable.
		// The slide animations then have a real height.
		if (llCheckoutBar != null) {
			llCheckoutBar.setAlpha(1f);
			llCheckoutBar.setVisibility(View.VISIBLE);
			llCheckoutBar.post(new Runnable() {
				@Override
				public void run() {
					if (llCheckoutBar != null) {
						llCheckoutBar.getMeasuredHeight();
						llCheckoutBar.setVisibility(View.GONE);
					}
					if (vCheckoutShadow != null) {
						vCheckoutShadow.setVisibility(View.GONE);
					}
				}
			});
		}

        if (llPayViewContainer != null) {
            llPayViewContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (llPayViewContainer != null) {
                        ViewGroup.LayoutParams params = llPayViewContainer.getLayoutParams();
                        // The pay view gets a fixed 54 dp height after the first layout.
                        params.height = getResources().getDimensionPixelSize(R.dimen.dp_54);
                        llPayViewContainer.setLayoutParams(params);
                    }
                }
            });
        }

		if (tvFeedHyperLink != null) {
			tvFeedHyperLink.post(new Runnable() {
				@Override
				public void run() {
					if (tvFeedHyperLink != null) {
						setReviewsTitle(tvFeedHyperLink);
					}
				}
			});
		}
	}


    @Override
    protected void onResume() {
        super.onResume();

        try {

            // Everything below needs loaded user data. When redirectToSplashIfDataMissing returns
            // true, only the menu bar profile check at the end runs.
            Data.onActivityResumed(this);
            updateTimeAutomatic();
            HomeActivity.openHomeSwitcherClient(FreshActivity.this, getCurrentLatLng());
            if (!HomeActivity.redirectToSplashIfDataMissing(FreshActivity.this)) {

                menuBar.setUserData();

                try {
                    // The anywhere mode shows the user's picture, cropped to a circle, in the
                    // header.
                    if (getAppType() == 6) {
                        int dp = getResources().getDimensionPixelSize(R.dimen.dp_40);
                        Picasso.with(FreshActivity.this).load(Data.userData.userImage)
                                .transform(new CircleTransform()).resize(dp, dp).centerCrop()
                                .placeholder(2131232278)
                                .into(backArrow);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (getAppType() != 6) {
                    checkWalletBalance(this);
                }

                // Location updates are requested with a 10000 ms value.
                getLocationFetcher().connect(this, 10000L);

                // The FAB is shown only when both the user and the server allow it and one of the
                // listed home fragments is visible. A locked FAB is never changed here.
                if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1 &&
                        Data.userData.getFabEnabled() == 1) {
                    if (
                            (getFreshHomeFragment() != null && !getFreshHomeFragment().isHidden())
                                    || (getMealFragment() != null && !getMealFragment().isHidden())
                                    || (getGroceryFragment() != null && !getGroceryFragment().isHidden())
                                    || (getMenusFragment() != null && !getMenusFragment().isHidden())
                                    || (findFeedHomeFragment() != null && !findFeedHomeFragment().isHidden())
                                    || (getAnywhereHomeFragment() != null && !getAnywhereHomeFragment().isHidden())
                                    || (findFeedReserveSpotFragment() != null && !findFeedReserveSpotFragment().isHidden())
                                    || (getFeedSpotReservedSharingFragment() != null && !getFeedSpotReservedSharingFragment().isHidden())
                                    || (findFeedClaimHandleFragment() != null && !findFeedClaimHandleFragment().isHidden())
                                    || (getProsHomeFragment() != null && !getProsHomeFragment().isHidden())
                    ) {
                        if (!fabView.isLocked()) {
                            fabView.setFabVisibility(View.VISIBLE);
                            fabView.setMenuExpanded(false);
                        }
                    }

                } else {
                    if (!fabView.isLocked()) {
                        fabView.setFabVisibility(View.GONE);
                    }
                }

                SearchResult searchResult = gson.fromJson(Prefs.with(this).getString("sp_fresh_last_address_obj", "{}"),
                        SearchResult.class);

                // A null id, as from the "{}" written in onCreate, or -10 resets to the device
                // location. The stored cart address is then rewritten with id 0 when its id
                // matches the current saved-address id, and the location is geocoded again.
                if (searchResult.getId() == null || searchResult.getId().intValue() == -10) {

                    setSearchLatLng(new LatLng(Data.latitude, Data.longitude));
                    setSearchAddress("");
                    int appType = getCurrentPage();
                    setSearchMode(0);
                    setLastAddressLabel("");
                    Prefs.with(this).save("sp_fresh_last_address_obj", "{}");

                    DeliveryAddressModel deliveryAddressModel = getDeliveryAddressModel();
                    if (deliveryAddressModel != null && deliveryAddressModel.id != null && deliveryAddressModel.getId() == appType) {
                        saveDeliveryAddress(deliveryAddressModel.getAddress(), deliveryAddressModel.getLatLng(), 0, "");
                    }

                    fetchAddressAndOffers(getCurrentLatLng(), getAppType());
                } else if (searchResult.getId() > 0 && searchResult.getId().intValue() == getCurrentPage()) {
                    setSearchLatLng(searchResult.getLatLng());
                    setSearchAddress(searchResult.getAddress());
                    setLastAddressLabel(searchResult.getLabel());

                    int appType = getCurrentPage();
                    DeliveryAddressModel deliveryAddressModel = getDeliveryAddressModel();
                    if (deliveryAddressModel != null && deliveryAddressModel.getId() == appType) {
                        saveDeliveryAddress(deliveryAddressModel.getAddress(), deliveryAddressModel.getLatLng(), 0, "");
                    }

                } else if (getCurrentPage() == 0) {
                    // With no saved address selected, a nearby saved address is applied and stored
                    // as the last address.
                    searchResult = HomeUtil.getNearbySavedAddress(this, getCurrentLatLng(), false);
                    if (searchResult != null) {
                        setSearchAddress(searchResult.getAddress());
                        setSearchLatLng(searchResult.getLatLng());
                        setSearchMode(searchResult.getId());
                        setLastAddressLabel(searchResult.getLabel());

                        updateDeliveryAddressLabel();
                        saveLastAddress(getAppType());
                    }
                }

            }
            if (AccountActivity.updateMenuBar) {
                menuBar.refreshProfile();
                AccountActivity.updateMenuBar = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showingEarlyBirdDiscount", showingEarlyBirdDiscount);
    }

    public void setAppBarCollapsed(boolean appBarCollapsed) {
        this.appBarCollapsed = appBarCollapsed;
    }

    // Event emitted after a sort option is selected
    @Subscribe
    public void onSortEvent(SortSelection event) {
        // Sorts in place and posts UpdateMainList so the lists redraw. Menus mode handles
        // positions 0 to 2 and product mode 0 to 3, matching populateSortOptions. Any other
        // position returns without change, and errors during sorting are ignored.
        try {
            // If restaurant menu is open
            if (isMenusMode()) {

                Comparator comparator = null;

                switch (event.position) {
                    case 0:
                        comparator = new ItemCompareAtoZ();
                        GAUtils.event(getAnalyticsLabel(), "Sort Popup", "A-Z");
                        break;
                    case 1:
                        comparator = new ItemComparePriceLowToHigh();
                        GAUtils.event(getAnalyticsLabel(), "Sort Popup", "Price:Low to high");
                        break;
                    case 2:
                        comparator = new ItemComparePriceHighToLow();
                        GAUtils.event(getAnalyticsLabel(), "Sort Popup", "Price:High to Low");
                        break;

                }

                // is there active restaurant menu found, if yes then rearrange it else return
                if (comparator != null) {
                    try {
                        for (com.mimevo.retrofit.model.menus.Category category : getVendorMenuResponse().getCategories()) {
                            if (category.getSubcategories() != null) {
                                for (Subcategory subcategory : category.getSubcategories()) {
                                    Collections.sort(subcategory.getItems(), comparator);
                                }
                            } else if (category.getItems() != null) {
                                Collections.sort(category.getItems(), comparator);
                            }
                        }
                        bus.post(new UpdateMainList(true));

                    } catch (Exception e) {
                    }
                } else return;

            } else {

                Comparator comparator = null;

                switch (event.position) {
                    case 0:
                        comparator = new SubItemCompareAtoZ();
                        GAUtils.event(getAnalyticsLabel(), "Sort Popup", "A-Z");
                        break;
                    case 1:
                        comparator = new SubItemComparePriority();
                        GAUtils.event(getAnalyticsLabel(), "Sort Popup", "Popularity ");
                        break;
                    case 2:
                        comparator = new SubItemComparePriceLowToHigh();
                        GAUtils.event(getAnalyticsLabel(), "Sort Popup", "Price:Low to high");
                        break;
                    case 3:
                        comparator = new SubItemComparePriceHighToLow();
                        GAUtils.event(getAnalyticsLabel(), "Sort Popup", "Price:High to Low");
                        break;

                }
                // if a sort option was chosen, rearrange the products else return
                if (comparator != null) {
                    try {
                        for (Category category : productsResponse.getCategories()) {
                            Collections.sort(category.getSubItems(), comparator);
                        }
                        bus.post(new UpdateMainList(true));
                    } catch (Exception e) {
                    }
                } else return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearKeyboardStateHandler() {
        this.keyboardStateHandler = null;
    }

    public boolean isMenuFragment2(Fragment f) {
        // The two restaurant screens that get the tall collapsing app bar in
        // configureLayoutForFragment.
        return f instanceof MerchantInfoFragment || f instanceof VendorMenuFragment;
    }

    public DeliveryStore getPreviousVendor() {
        // Returns null when nothing has been stored.
        return Paper.book().read("db_previous_vendor", null);
    }

    public double getCartTotal() {
        return cartTotal;
    }

    public void setProductsResponse(ProductsResponse s) {
        // The response must be non-null, because processCategories runs on it right away.
        this.productsResponse = s;
        currencyCode = getString(R.string.default_currency);
        currencySymbol = getString(R.string.default_currency);
        productsResponse.processCategories();
    }

    public LinearLayout getCheckoutBar() {
        return llCheckoutBar;
    }

    public TransactionUtils getTransactionUtils() {
        if (transactionUtils == null) transactionUtils = new TransactionUtils();
        return transactionUtils;
    }

    /**
     * Nudges the {@link AppBarLayout} with a small nested pre-scroll after a short delay.
     */
    public void resetAppBarScroll() {
        // After 50 ms, asks the app bar's behaviour to pre-scroll by 1 px. Nothing happens when
        // the app bar has no AppBarLayout.Behavior.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppBarLayout.Behavior behavior = ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams)
                        appBarLayout.getLayoutParams()).getBehavior());

                if (behavior != null) {
                    int[] consumed = new int[2];
                    behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, 1, consumed);
                }
            }
        }, 50);
    }

    public String getApiKey() {
        if (isFatafat()) {
            return "YOUR_CLIENT_ID";
        } else {
            return Config.getClientId(this);
        }
    }

    public MealAddonItemsFragment getMealAddonItemsFragment() {
        return (MealAddonItemsFragment) getSupportFragmentManager().findFragmentByTag(MealAddonItemsFragment.class.getName());
    }

    public Typewriter getTypewriter() {
        return typewriter;
    }

    public void resetSlider() {
        // Puts the slider back at its start: theme colours, visible text, transparent overlay and
        // no start margin on the handle.
        rlSliderContainer.setBackgroundResource(R.color.theme_color);
        relativeLayoutSlider.setBackgroundResource(R.drawable.capsule_slider_color_bg);
        sliderText.setVisibility(View.VISIBLE);

        viewAlpha.setAlpha(0.0f);
        RelativeLayout.LayoutParams lpSlider = (RelativeLayout.LayoutParams) tvSlide.getLayoutParams();
        lpSlider.leftMargin = 0;
        lpSlider.setMarginStart(0);
        relativeLayoutSlider.updateViewLayout(tvSlide, lpSlider);
    }

    public int setPriceText(TextView textView, Double price, String vendorColor, boolean setVeg, boolean nonVeg) {
        // The icon-font span always covers the first character. With nonVeg that is the star
        // glyph, otherwise the first digit of the price. The colour defaults to green, and only a
        // "#RRGGBB" vendor colour replaces it. It tints the background only when setVeg is true.
        Spannable itemName = null;
        if (nonVeg) {
            itemName = new SpannableString(getString(R.string.star_icon) + " " + price);
        } else {
            itemName = new SpannableString(String.valueOf(price));

        }
        itemName.setSpan(new CustomTypeFaceSpan("", Fonts.iconFont(this)), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(itemName);
        int color = Color.GREEN;
        if (vendorColor != null) {
            if (!vendorColor.startsWith("#") || vendorColor.length() != 7) {
            } else {
                color = Color.parseColor(vendorColor);
            }
        }
        if (setVeg) {
            tintBackground(textView, color);
        }

        return color;
    }

    public void showDeleteCartDialog() {
        // The app type is read when the dialog is built. Deleting clears the open checkout or
        // add-on screen first, then the cart for that type.
        final int appType = Prefs.with(FreshActivity.this).getInt("sp_apptype", Data.defaultAppType);
        DialogPopup.alertPopupTwoButtonsWithListeners(FreshActivity.this, "", getResources().getString(R.string.delete_fresh_cart_message), getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FreshCheckoutMergedFragment checkoutFragment = getCheckoutFragment();
                        if (checkoutFragment != null) {
                            checkoutFragment.deleteCart();
                        } else {
                            MealAddonItemsFragment mealAddonItemsFragment = getMealAddonItemsFragment();
                            if (mealAddonItemsFragment != null) {
                                mealAddonItemsFragment.deleteCart();
                            }
                        }

                        if (appType == 1) {
                            clearCart();
                        } else if (appType == 3) {
                            resetState();
                        } else if (appType == 4 || appType == 8) {
                            reorderCart(appType);
                        } else {
                            clearCarts();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, true, false);
    }

    public MealFragment getMealFragment() {
        return (MealFragment) getSupportFragmentManager().findFragmentByTag(MealFragment.class.getName());
    }

    public UserCheckoutResponse getUserCheckoutResponse() {
        return userCheckoutResponse;
    }

    public void refreshMenuBar2() {

        menuBar.setUserData();
        checkWalletBalance(this);

    }

    public void setAddressSelected(boolean addressSelected) {
        this.addressSelected = addressSelected;
    }

    public void setDeliveryAddressView(View main) {
        deliveryAddressView = new DeliveryAddressView(this, main);
        setupAddressClick();
    }

    @Override
    public void setTitle(String title) {
        getTopBar().textViewTitle.setText(title);
    }

    public MenuBar getMenuBar() {
        return menuBar;
    }

    public VendorDirectSearch getVendorDirectSearch() {
        return vendorDirectSearch;
    }

    public void updateDeliveryAddress(LatLng deliveryLatLng, String address, SearchResult tapped) {
        if (deliveryLatLng != null) {
            // The tapped saved address, else a nearby one, replaces the given address text and location. Otherwise the
            // given values are used with mode 0 and no label.
            SearchResult sr = tapped != null ? tapped : HomeUtil.getNearbySavedAddress(this, deliveryLatLng, true);
            if (sr != null) {
                setSearchAddress(sr.getAddress());
                setSearchLatLng(sr.getLatLng());
                setSearchMode(sr.getId());
                setLastAddressLabel(sr.getLabel());
                saveCurrentDeliveryAddress();
            } else {
                setSearchAddress(address);
                setSearchLatLng(deliveryLatLng);
                setSearchMode(0);
                setLastAddressLabel("");
            }

            setAddressSelected(true);

            setShouldRefreshAddress(this, false);

            if (getCheckoutFragment() != null) {
                getCheckoutFragment().setAddressChanged(true);
            }
        }
    }

    @Override
    public void setKeyboardStateHandler(KeyboardLayoutListener.KeyBoardStateHandler handler) {
        this.keyboardStateHandler = handler;
    }

    public ArrayList<SubItem> getCartSubItems() {
        // Returns a new list each time, holding the current vendor's sub items in reverse of the
        // map's iteration order.
        ArrayList<SubItem> cartSubItems = new ArrayList<>();
        try {
            cartSubItems.clear();
            cartSubItems.addAll(getActiveCart().getSubItems(getVendorId()).values());
            Collections.reverse(cartSubItems);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return cartSubItems;
    }

    public VendorMenuResponse getVendorMenuResponse() {
        return vendorMenuResponse;
    }

    public VendorMenuFragment getVendorMenuFragment() {
        return (VendorMenuFragment) getSupportFragmentManager().findFragmentByTag(VendorMenuFragment.class.getName());
    }

    public void addSimplePriceRow(LinearLayout llRating, TextView ratingText, Double rating, int paddingLeft,
                                  int paddingRight, TextView reviewsText, int reviewsCount) {
        addPriceRow(llRating, ratingText, rating, paddingLeft, paddingRight, reviewsText, reviewsCount, -1);
    }

    public void loadFilters(int appType) {
        // Only type 4 reads the menus keys, and every other value reads the delivery customer
        // keys. An empty-key sort becomes null, and the cuisine and quick lists are replaced only
        // when JSON was stored.
        boolean deliveryOrMenus = appType == 4;
        MenusResponse.KeyValuePair selectedKeyValue = Prefs.with(FreshActivity.this).getObject(deliveryOrMenus ? "sp_menus_filter_sort_by_obj" : "sp_delivery_customer_filter_sort_by_obj", MenusResponse.KeyValuePair.class);
        this.selectedKeyValue = selectedKeyValue;
        if (selectedKeyValue != null && TextUtils.isEmpty(this.selectedKeyValue.getKey())) {
            this.selectedKeyValue = null;
        }
        String cuisineFiltersGson = Prefs.with(FreshActivity.this).getString(deliveryOrMenus ? "sp_menus_filter_cuisines_gson" : "sp_delivery_customer_filter_cuisines_gson", "");
        if (!TextUtils.isEmpty(cuisineFiltersGson)) {
            cuisineFilters = gson.fromJson(cuisineFiltersGson, new TypeToken<List<FilterCuisine>>() {
            }.getType());
        }
        String quickFiltersGson = Prefs.with(FreshActivity.this).getString(deliveryOrMenus ? "sp_menus_filter_quick_obj" : "sp_delivery_customer_filter_quick_obj", "");
        if (!TextUtils.isEmpty(quickFiltersGson)) {
            quickFilters = gson.fromJson(quickFiltersGson, new TypeToken<List<MenusResponse.KeyValuePair>>() {
            }.getType());
        }

    }

    public LatLng getDeliveryLatLng() {
        return currentLatLng;
    }

    public MenusResponse.Vendor getSelectedVendor() {
        return vendor;
    }

    public void addPriceRow(LinearLayout llRating, TextView ratingText, Double rating, int paddingLeft, int paddingRight, TextView reviewsText, int reviewsCount, int ratingPosition) {
        // A null rating is drawn as 0. The row is cleared and rebuilt as rating text, then stars,
        // then a review count such as "(12)", or an empty string when there are none.
        if (rating == null) rating = 0d;
        llRating.removeAllViews();
        if (ratingText != null) {
            llRating.addView(ratingText);
            ratingText.setText(String.valueOf(rating));
        }
        drawRatingStars(llRating, rating, paddingLeft, paddingRight, ratingPosition);
        if (reviewsText != null) {
            llRating.addView(reviewsText);
            reviewsText.setText(reviewsCount > 0 ? "(" + reviewsCount + ")" : "");
        }
    }


    public void launchVendorSearch(int merchantId, boolean fromNotification, JSONArray jaOffers, LatLng centerLatLng, int storeId, String storeName) {
        loadRestaurantMenu(merchantId, fromNotification, jaOffers, centerLatLng, storeId, storeName, null);
    }

    public MenusCart getActiveMenusCart() {
        // A null cart slot for this app type is filled from Paper using the configured client id.
        // That fills only the slot that client maps to.
        if ((getAppType() == 4 ? menusCart : deliveryCustomerCart) == null) {
            loadCartForClient(Config.getClientId(this), true);
        }
        return getAppType() == 4 ? menusCart : deliveryCustomerCart;
    }

    public void hideCheckoutLayout() {
        cartSelectedLayout.setLayoutVisibility(View.GONE);
        updateFabMargins();
    }

    public void updateSubItemMap(ArrayList<SubItem> subItems) {
        try {
            // Replaces the current vendor's cart map with exactly the given items, keyed by sub
            // item id.
            HashMap<Integer, SubItem> subItemMap = getActiveCart().getSubItems(getVendorId());
            subItemMap.clear();
            for (SubItem subItem : subItems) {
                subItemMap.put(subItem.getSubItemId(), subItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPendingCategoryIndex(int simpleCollapsingThreshold) {
        this.collapseThreshold = simpleCollapsingThreshold;
    }

    public void refreshUi() {

    }

    @Override
    public void onSafetyInfoDismissed() {

    }

    public void loadRestaurantMenu(final int storeId, final boolean fromFabClick, final JSONArray categoryIdsArray, final LatLng selectedLatlng,
                                   final int anywhereRestId, final String anywhereStoreName, final VendorDirectSearch directSearch) {
        // The fetcher and its callback are built once. A retry therefore reuses the category ids,
        // location and names captured on the first call, together with the store id and flag the
        // fetcher reports.
        if (menuFetcher == null) {
            menuFetcher = new ApiFetchRestaurantMenu(this, new ApiFetchRestaurantMenu.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onRetry(View view, int storeId, boolean fromFabClick) {
                    loadRestaurantMenu(storeId, fromFabClick, categoryIdsArray,
                            selectedLatlng, anywhereRestId, anywhereStoreName, directSearch);
                }

                @Override
                public void onNoRetry(View view) {

                }
            });
        }
        menuFetcher.fetchMenu(storeId, getCurrentLatLng().latitude, getCurrentLatLng().longitude, fromFabClick, categoryIdsArray,
                selectedLatlng, anywhereRestId, anywhereStoreName, directSearch);
    }

    public MenusCartSelectedLayout getCartSelectedLayout() {
        return cartSelectedLayout;
    }

    public void updateHomeWorkAddress(SearchResult searchResult, boolean selected, int addId, boolean delete, int position) {
        if (homeWorkAddressApi == null) {
            homeWorkAddressApi = new ApiAddHomeWorkAddress(this, new ApiAddHomeWorkAddress.Callback() {
                @Override
                public void onAddressSaved(SearchResult searchResult, String latCity, boolean openMyLocation, String defAddress) {
                    try {
                        // A saved address first pops the address list and everything above it off
                        // the stack.
                        DeliveryAddressesFragment deliveryAddressesFragment = findDeliveryAddressesFragment();
                        if (deliveryAddressesFragment != null) {

                            getSupportFragmentManager().popBackStack(DeliveryAddressesFragment.class.getName(), 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        int appType = Prefs.with(FreshActivity.this).getInt("sp_apptype", Data.defaultAppType);

                        // A normal save records the saved address id and last address, except
                        // under the anywhere home. openMyLocation instead clears the address,
                        // reopens the screen, and clears the checkout's delivery address when it
                        // was the saved one.
                        if(!openMyLocation) {
                            if (getAnywhereHomeFragment() == null) {
                                setSearchMode(searchResult.getId());
                                saveLastAddress(appType);
                            }
                        } else {
                            setSearchAddress("");
                            setSearchLatLng(null);
                            setSearchMode(0);
                            setLastAddressLabel("");
                            setAddressSelected(true);
                            saveLastAddress(appType);

                            openVendorOrItem(Prefs.with(FreshActivity.this).getInt("sp_apptype", Data.defaultAppType));

                            try {
                                if (getUserCheckoutResponse() != null
                                        && getUserCheckoutResponse().getDeliveryAddress().getAddressId().equals(searchResult.getId())) {
                                    getUserCheckoutResponse().getDeliveryAddress().setAddressId(0);
                                    getUserCheckoutResponse().getDeliveryAddress().setAddress("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            FreshCheckoutMergedFragment freshCheckoutFragment = getCheckoutFragment();
                            if (freshCheckoutFragment != null) {
                                getCheckoutFragment().onDeliveryAddressChanged();
                                GAUtils.trackEvent(getAnalyticsLabel(), "Checkout ", "Delivery Address Modified ");
                            } else if (getProsCheckoutFragment() != null) {
                                {
                                    getProsCheckoutFragment().onDeliveryAddressChanged();
                                    GAUtils.trackEvent(getAnalyticsLabel(), "Checkout ", "Delivery Address Modified ");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onNoRetry(View view) {

                }

                @Override
                public void onRetry(View view) {

                }
            });
        }
        homeWorkAddressApi.saveAddress(searchResult, selected, addId, delete, position);
    }

    public void saveCheckoutData(boolean clear) {
        Gson gson = new Gson();

        int appType = Prefs.with(this).getInt("sp_apptype", Data.defaultAppType);
        CheckoutSaveData checkoutSaveData;

        // clear stores an empty record. Otherwise payment, query, address, location, saved-address
        // id and label are stored, plus the restaurant id in menus mode, which getCheckoutSaveData
        // compares later. Types 4 and 8 share one key, and other types store nothing.
        if (clear) {
            checkoutSaveData = new CheckoutSaveData();
        } else {
            checkoutSaveData = new CheckoutSaveData(getPaymentOption().getOrdinal(), getSearchQuery(),
                    getSearchText(), getCurrentLatLng(), getCurrentPage(), getLastOrderId());
            if (isMenusMode() && getSelectedVendor() != null) {
                checkoutSaveData.setRestaurantId(getSelectedVendor().getRestaurantId());
            }
        }

        if (appType == 1) {
            Prefs.with(this).save("sp_fresh_checkout_save_data", gson.toJson(checkoutSaveData, CheckoutSaveData.class));
        } else if (appType == 2) {
            Prefs.with(this).save("sp_meals_checkout_save_data", gson.toJson(checkoutSaveData, CheckoutSaveData.class));
        } else if (appType == 3) {
            Prefs.with(this).save("sp_grocery_checkout_save_data", gson.toJson(checkoutSaveData, CheckoutSaveData.class));
        } else if (appType == 4) {
            Prefs.with(this).save("sp_menus_checkout_save_data", gson.toJson(checkoutSaveData, CheckoutSaveData.class));
        } else if (appType == 8) {
            Prefs.with(this).save("sp_menus_checkout_save_data", gson.toJson(checkoutSaveData, CheckoutSaveData.class));
        }
    }

    private void resetState() {
    }

    public void setMenuSource(int source) {
        this.lastSelectedIndex = source;
    }

    public MenusFilterFragment getMenusFilterFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MenusFilterFragment.class.getName());
        if (fragment != null) {
            return (MenusFilterFragment) fragment;
        }
        return null;
    }

    public void saveCurrentDeliveryAddress() {
        // Stores the current address text, location, saved-address id and label as this mode's
        // cart address.
        saveDeliveryAddress(getSearchText(), getCurrentLatLng(), getCurrentPage(), getLastOrderId());
    }

    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public MenusFragment getMenusFragment() {
        return (MenusFragment) getSupportFragmentManager().findFragmentByTag(MenusFragment.class.getName());
    }

    public void saveDeliveryAddress(String address, LatLng latLng, int id, String type) {
        // Replaces the in-memory model first, then writes it under the same per-type key that
        // getDeliveryAddressModel reads. Write errors are ignored.
        deliveryAddressModel = new DeliveryAddressModel(address, latLng, id, type);
        try {
            if (getAppType() == 4) {
                Prefs.with(this).save("sp_menus_cart_address", gson.toJson(deliveryAddressModel, DeliveryAddressModel.class));
            } else if (getAppType() == 8) {
                Prefs.with(this).save("sp_delivery_customer_cart_address", gson.toJson(deliveryAddressModel, DeliveryAddressModel.class));

            } else if (getAppType() == 2) {
                Prefs.with(this).save("sp_delivery_customer_cart_address", gson.toJson(deliveryAddressModel, DeliveryAddressModel.class));

            } else {
                Prefs.with(this).save("sp_fresh_cart_address", gson.toJson(deliveryAddressModel, DeliveryAddressModel.class));
            }
        } catch (Exception e) {

        }
    }

	public LocationFetcher getLocationFetcher() {
		return MyApplication.getInstance().getLocationFetcher();
	}

	/**
	 * Position of the selected menus category in the menus response; -1 when none is selected.
	 */
	public int getSelectedCategoryPosition() {
		// Uses the category list's indexOf, so it returns -1 when the selected category is not
		// found. A selected category with no menus response throws.
		return menuCategory == null ? -1 : getMenusResponse().getCategories().indexOf(menuCategory);
	}

	/**
	 * Fetches the saved addresses again; ApiFetchUserAddress stores them for the address screens.
	 */
	private void refreshAddresses(Activity activity, boolean showLoader) {
		// Fetches the saved addresses again. All callbacks are empty, and showLoader only decides
		// whether a loader is shown.
		new ApiFetchUserAddress(activity, new ApiFetchUserAddress.Callback() {
			@Override
			public void onSuccess() {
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
		}).fetch(showLoader);
	}
}
