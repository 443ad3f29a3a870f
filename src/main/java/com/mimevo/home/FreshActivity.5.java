package com.mimevo.home;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.analytics.GAUtils;
import com.mimevo.bus.AddressAdded;
import com.mimevo.datastructure.CheckoutSaveData;
import com.mimevo.datastructure.FilterCuisine;
import com.mimevo.feed.ui.fragments.FeedHomeFragment;
import com.mimevo.fragments.AnywhereHomeFragment;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MenusFragment;
import com.mimevo.fragments.RestaurantAddReviewFragment;
import com.mimevo.fragments.RestaurantImageFragment;
import com.mimevo.fragments.VendorMenuFragment;
import com.mimevo.pros.ui.fragments.ProsCheckoutFragment;
import com.mimevo.pros.ui.fragments.ProsHomeFragment;
import com.mimevo.retrofit.model.DeliveryAddress;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SortResponseModel;
import com.mimevo.retrofit.model.SuperCategoriesData;
import com.mimevo.retrofit.model.menus.FetchFeedbackResponse;
import com.mimevo.retrofit.model.menus.MenusResponse;

import io.paperdb.Paper;

import java.util.ArrayList;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Host activity for the delivery home screens. The fragments in one container share its cart,
 * address, filter and sort state, and it also drives the collapsing app bar and the checkout bar.
 */
public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener,
        FeedbackFragment.ParentActivityMethods, ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {

    @BindView(R.id.llCheckoutBar)
    LinearLayout llCheckoutBar;
    @BindView(R.id.viewAlpha)
    public View viewAlpha;
    public TextView checkoutHintText;

    @BindView(R.id.vCheckoutShadow)
    View vCheckoutShadow;

    public CollapsingToolbarLayout collapsingToolbar;
    public AppBarLayout appBarLayout;

    AppBarLayout.OnOffsetChangedListener feedOffsetListener;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    private Toolbar toolbar;
    private TopBar topBar;
    private DeliveryAddressView deliveryAddressView;

    public boolean isBookingVisible;

    private ArrayList<SortResponseModel> sortOptions = new ArrayList<>();
    private ArrayList<FilterCuisine> cuisineFilters;
    private ArrayList<MenusResponse.KeyValuePair> quickFilters;

    private ProductsResponse productsResponse;
    private SuperCategoriesData superCategories;
    private String currencyCode, currencySymbol;

    private String searchQuery = "";

    private RelativeLayout fragmentContainer;
    private DeliveryAddress deliveryAddress;
    private MenusResponse.Category menuCategory;
    private PaymentOption paymentOption;

    private DeliveryAddressModel deliveryAddressModel;

    private double cartTotal = 0.0;
    private int cartItemCount = 0;

    private FetchFeedbackResponse.Review feedbackReview;

    private PlaceOrderResponse placeOrderResponse;
    private Gson gson;
    private boolean showingEarlyBirdDiscount;
    private boolean cartChanged;
    private int scrollPosition;
    private boolean appBarCollapsed;
    private boolean addressSelected;
    private Runnable hideCheckoutRunnable;

    private ArrayList<MenusResponse.KeyValuePair> filterGroupThree;
    private MenusResponse.KeyValuePair selectedKeyValue;

    private ArrayList<FilterCuisine> selectedCuisines;
    private Slot selectedSlot;

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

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

        public int getId2() {
            return id;
        }

        public LatLng getLatLng() {
            return new LatLng(latitude, longitude);
        }

        public String getType() {
            return type;
        }
    }

    /**
     * This flag backs isCheckoutBarVisible. It does not change any view.
     */
    public void setCheckoutBarVisible(boolean visible) {
        showingEarlyBirdDiscount = visible;
    }

    public boolean isAlphaEnabled() {
        // The alpha overlay counts as enabled unless its tag is exactly "Disabled". No tag at all
        // also counts as enabled.
        return viewAlpha.getTag() == null || !viewAlpha.getTag().equals("Disabled");
    }

    public CheckoutSaveData getCheckoutSaveData() {
        Gson gson = new Gson();
        // The app type saved in prefs wins over Data.appType. Type 2 and type 3 each keep their
        // own saved checkout, menus mode keeps a third, and every other type shares the fresh key.
        int appType = Prefs.with(this).getInt("sp_apptype", Data.appType);
        if (appType == 2) {
            // When nothing is saved yet, the default is an empty CheckoutSaveData serialised to
            // JSON, so fromJson always has something to parse.
            String checkoutSaveData = Prefs.with(this).getString("sp_meals_checkout_save_data", gson.toJson(new CheckoutSaveData(), CheckoutSaveData.class));
            return gson.fromJson(checkoutSaveData, CheckoutSaveData.class);
        } else if (appType == 3) {
            String checkoutSaveData = Prefs.with(this).getString("sp_grocery_checkout_save_data", gson.toJson(new CheckoutSaveData(), CheckoutSaveData.class));
            return gson.fromJson(checkoutSaveData, CheckoutSaveData.class);
        } else if (isMenusMode()) {
            String checkoutSaveData = Prefs.with(this).getString("sp_menus_checkout_save_data", gson.toJson(new CheckoutSaveData(), CheckoutSaveData.class));
            CheckoutSaveData data = gson.fromJson(checkoutSaveData, CheckoutSaveData.class);
            // Uses != on the restaurant ids. With boxed Integer values this compares references,
            // not numbers.
            if (getSelectedVendor() != null && getSelectedVendor().getRestaurantId() != null && data.getRestaurantId() != getSelectedVendor().getRestaurantId()) {
                // Saved special instructions are cleared when the saved data belongs to another
                // restaurant, so notes for one vendor are not carried to the next.
                data.setSpecialInstructions("");
            }
            return data;
        } else {
            String checkoutSaveData = Prefs.with(this).getString("sp_fresh_checkout_save_data", gson.toJson(new CheckoutSaveData(), CheckoutSaveData.class));
            return gson.fromJson(checkoutSaveData, CheckoutSaveData.class);
        }
    }

    public void updateDeliveryAddressLabel() {
        try {
            // The last order id is shown in place of the search text whenever it is non-empty.
            String address = TextUtils.isEmpty(getLastOrderId()) ? getSearchText()
                    : getLastOrderId();

            setAddressText(address);
            if (deliveryAddressView != null) {
                // The empty state is set whenever there is no last order id, even if search text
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

    public void showAnywhereHome(boolean addToBackStack) {
        if (!isFinishing()) {
                if (addToBackStack) {
                    FragmentTransaction ft = getSupportFragmentManager().a();
                    ft.c(fragmentContainer.getId(), new AnywhereHomeFragment(), AnywhereHomeFragment.class.getName());
                    ft.addToBackStack(AnywhereHomeFragment.class.getName());
                    ft.i();
                } else {
                    FragmentTransaction ft = getSupportFragmentManager().a();
                    // Fade animations are set only on this path. The added-to-back-stack path
                    // replaces the fragment with no animation.
                    ft.setCustomAnimations(R.anim.fade_in, R.anim.hold, R.anim.hold, R.anim.fade_out);
                    ft.c(fragmentContainer.getId(), new AnywhereHomeFragment(), AnywhereHomeFragment.class.getName());
                    ft.addToBackStack(AnywhereHomeFragment.class.getName());
                    // The fragment hidden here is the one on top of the back stack, read before
                    // the transaction commits. If the back stack is empty, the index becomes -1
                    // and getBackStackEntryAt throws.
                    String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                    ft.o(fragment);
                    ft.i();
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
        // The list is rebuilt each time. Fragments other than FreshFragment and VendorMenuFragment
        // leave it empty, and the ids are positions within each list.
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
            // Reads the system auto_time setting. If the setting is missing, isBookingVisible
            // keeps its previous value.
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
        // With no option chosen, cash is the default.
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
        FragmentTransaction ft = getSupportFragmentManager().a();
        ft.c(fragmentContainer.getId(), new FeedHomeFragment(), FeedHomeFragment.class.getName());
        ft.addToBackStack(FeedHomeFragment.class.getName());
        ft.i();
    }

    public PlaceOrderResponse getPlaceOrderResponse() {
        if (placeOrderResponse == null) {
            // Read lazily from Paper storage on first access and cached afterwards. The result can
            // still be null if nothing was stored.
            placeOrderResponse = Paper.book().read("db_place_order_resp");
        }
        return placeOrderResponse;
    }

    public void updateCartCount(int count) {
        try {
            // Any failure, including having no active cart, is only logged.
            getActiveCart().setCount(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateCheckoutBarVisibility(int visibility) {
        if (llCheckoutBar != null) {
            llCheckoutBar.clearAnimation();
            vCheckoutShadow.clearAnimation();
            // Any pending hide is cancelled first so it cannot undo the visibility set below.
            getHandler().removeCallbacks(hideCheckoutRunnable);
            // The bar is shown only when the cart has both a positive total and at least one item.
            // A VISIBLE request on an empty cart hides it.
            if (visibility == View.VISIBLE && cartTotal > 0.0 && cartItemCount > 0) {
                // While the feedback fragment exists, the bar and its shadow stay hidden even when
                // the cart is not empty.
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
        // -1 means no category is selected.
        return menuCategory == null ? -1 : menuCategory.getId();
    }

    public void setSelectedCategory(MenusResponse.Category category) {
        this.menuCategory = category;
    }

    public DeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setSuperCategories(SuperCategoriesData categories) {
        // Both code and symbol are set from the same default_currency string, whatever the
        // categories contain.
        this.currencyCode = getString(R.string.default_currency);
        this.currencySymbol = getString(R.string.default_currency);
        this.superCategories = categories;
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

        if (fragment instanceof RestaurantImageFragment) {
            // The image fragment's content gets no scrolling behaviour, so it is not positioned
            // under the app bar. All other fragments scroll under it.
            contentParams.setBehavior(null);
        } else {
            contentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
        fragmentContainer.requestLayout();
        // The image fragment keeps a 90dp strip when collapsed; every other fragment keeps 1dp.
        findViewById(R.id.llCollapParent).setMinimumHeight(getResources().getDimensionPixelSize(fragment instanceof RestaurantImageFragment ? R.dimen.dp_90 : R.dimen.dp_1));
        if (isRestaurantMode) {
            findViewById(R.id.layout_rest_details).setVisibility(View.VISIBLE);

            CoordinatorLayout.LayoutParams abLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // The app bar height is 270 units scaled by ASSL.yScale, so a yScale of 2.0 gives 540
            // px.
            abLayoutParams.height = (int) (ASSL.yScale() * 270f);
            appBarLayout.setLayoutParams(abLayoutParams);
            appBarLayout.requestLayout();

            // d(0) clears the existing scroll flags before the new set is applied.
            params.d(0);
            // In restaurant mode the header scrolls off, stays at its collapsed height and snaps
            // to a full state.
            params.d(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            collapsingToolbar.setLayoutParams(params);
            CollapsingToolbarLayout.LayoutParams toolbarParams =
                    (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();

            TypedValue tv = new TypedValue();
            // The toolbar takes the theme's actionBarSize height only if that attribute resolves.
            // Otherwise its height is left unchanged.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                toolbarParams.height = actionBarHeight;
                toolbar.setLayoutParams(toolbarParams);
            }

            topBar.getBackButton().setSelected(false);
            applyAppBarState(appBarLayout, State.EXPANDED);
            // The restaurant offset listener is attached only in restaurant mode and is removed in
            // every other path.
            appBarLayout.b(offsetChangedListener);
        } else {
            findViewById(R.id.layout_rest_details).setVisibility(View.GONE);
            appBarLayout.n(offsetChangedListener);
            CoordinatorLayout.LayoutParams abLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            abLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            appBarLayout.setLayoutParams(abLayoutParams);

            CollapsingToolbarLayout.LayoutParams toolbarParams =
                    (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            toolbarParams.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
            toolbar.setLayoutParams(toolbarParams);
            if (fragment instanceof RestaurantImageFragment) {
                topBar.getBackButton().setSelected(true);
                applyAppBarState(appBarLayout, State.EXPANDED);
            } else {
                topBar.getBackButton().setSelected(false);
                applyAppBarState(appBarLayout, State.COLLAPSED);
            }

            if (fragment instanceof FeedHomeFragment) {
                params.d(0);
                // The feed lets the toolbar re-enter as soon as the user scrolls up, and it snaps.
                params.d(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
                collapsingToolbar.setLayoutParams(params);
                appBarLayout.b(feedOffsetListener);
            } else {
                params.d(0);
                collapsingToolbar.setLayoutParams(params);
                // Both listeners are removed so neither reacts to offset changes on plain
                // fragments.
                appBarLayout.n(feedOffsetListener);
                appBarLayout.n(offsetChangedListener);
            }
        }
    }

    public DeliveryAddressModel getDeliveryAddressModel() {
        try {
            String deliveryAddressString;
            int appType = getAppType();
            // App type 4 reads the menus address key, types 8 and 2 share one key, and every other
            // type reads the fresh key. reloadDeliveryAddress must keep the same mapping.
            if (appType == 4) {
                deliveryAddressString = "sp_menus_cart_address";
            } else if (getAppType() == 8 || getAppType() == 2) {
                deliveryAddressString = "sp_delivery_customer_cart_address";
            } else {
                deliveryAddressString = "sp_fresh_cart_address";
            }
            // An unparseable pref value throws into the empty catch. The previously cached model
            // is then returned unchanged, and it may be null.
            deliveryAddressModel = gson.fromJson(
                    Prefs.with(this).getString(deliveryAddressString, "{}"), DeliveryAddressModel.class);
        } catch (Exception e) {
        }
        return deliveryAddressModel;
    }

    public boolean reloadDeliveryAddress(boolean sendLocationUpdatedBroadcast, boolean forceReload) {
        // The stored address is re-read only when none is cached or forceReload is set. Otherwise
        // the cached model is reused.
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
            if (deliveryAddressModel != null) {
                setSearchAddress(deliveryAddressModel.getAddress());
                setSearchLatLng(deliveryAddressModel.getLatLng());
                // getId2 unboxes id. When the stored JSON lacks an id, this throws and the catch
                // below skips the rest of the update.
                setSearchMode(deliveryAddressModel.getId2());
                setLastAddressLabel(deliveryAddressModel.getType());
                onAddressUpdated(new AddressAdded(true, sendLocationUpdatedBroadcast));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true only when the new location is more than 50.0 from the previous one, in the
        // units MapUtils.distance uses.
        return MapUtils.distance(previousLatLng, getCurrentLatLng()) > 50.0;
    }


    public void onDeliveryAddressClicked() {
        checkoutHintText.setVisibility(View.GONE);
        getTransactionUtils().openDeliveryAddressFragment(this,
                getFragmentContainer(), isMenuFragment(getCurrentFragment()));
        GAUtils.event(getAnalyticsLabel(),
                "Home ", "Delivery Address Clicked ");
    }

    public void alignSearchField(boolean center) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBar.title.getLayoutParams();
        if (center) {
            topBar.title.setGravity(Gravity.CENTER);
            // Centred titles keep a right margin of 50 scaled units and drop the START_OF anchor.
            // Left-aligned titles stop at the action button with a 20-unit start margin.
            layoutParams.setMargins(0, 0, (int) (ASSL.xScale() * 50), 0);
            layoutParams.addRule(RelativeLayout.START_OF, 0);
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd((int) (ASSL.xScale() * 50));
        } else {
            topBar.title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            layoutParams.setMargins((int) (ASSL.xScale() * 20), 0, 0, 0);
            layoutParams.addRule(RelativeLayout.START_OF, topBar.getActionButton().getId());
            layoutParams.setMarginStart((int) (ASSL.xScale() * 20));
            layoutParams.setMarginEnd(0);
            topBar.title.setPaddingRelative(0, 0, 0, 0);
        }
        topBar.title.setLayoutParams(layoutParams);
    }

    public boolean isCheckoutBarVisible() {
        return showingEarlyBirdDiscount;
    }

    public void updateDescription() {
        try {
            // The description is shown only while the menus fragment is the current one and has a
            // non-empty description. In every other case the hint is hidden.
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

}
