package com.mimevo.home;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.analytics.GAUtils;
import com.mimevo.bus.SortSelection;
import com.mimevo.bus.UpdateMainList;
import com.mimevo.datastructure.FilterCuisine;
import com.mimevo.datastructure.VendorDirectSearch;
import com.mimevo.feed.ui.views.TypeWriterTextView.Typewriter;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MealAddonItemsFragment;
import com.mimevo.fragments.MealFragment;
import com.mimevo.fragments.MerchantInfoFragment;
import com.mimevo.fragments.VendorMenuFragment;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.DeliveryStore;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.SubItemCompareAtoZ;
import com.mimevo.retrofit.model.SubItemComparePriceHighToLow;
import com.mimevo.retrofit.model.SubItemComparePriceLowToHigh;
import com.mimevo.retrofit.model.SubItemComparePriority;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.ItemCompareAtoZ;
import com.mimevo.retrofit.model.menus.ItemComparePriceHighToLow;
import com.mimevo.retrofit.model.menus.ItemComparePriceLowToHigh;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.Subcategory;
import com.mimevo.retrofit.model.menus.VendorMenuResponse;
import com.mimevo.utils.CustomTypeFaceSpan;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;
import product.clicklabs.jugnoo.utils.Prefs;

public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener, FeedbackFragment.ParentActivityMethods, ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {
    protected Bus bus;
    private boolean appBarCollapsed;
    private Runnable exitRunnable;
    public AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private TransactionUtils transactionUtils;

    @BindView(R.id.llCheckoutBar)
    LinearLayout llCheckoutBar;

    @BindView(R.id.viewAlpha)
    public View viewAlpha;

    @BindView(R.id.rlSliderContainer)
    public RelativeLayout rlSliderContainer;

    @BindView(R.id.relativeLayoutSlider)
    public RelativeLayout relativeLayoutSlider;

    @BindView(R.id.sliderText)
    public TextView sliderText;

    @BindView(R.id.tvSlide)
    public TextView tvSlide;

    private Typewriter typewriter;

    private ProductsResponse productsResponse;

    private String currencyCode;
    private String currencySymbol;
    public int currentMenuIndex = -1;

    private UserCheckoutResponse userCheckoutResponse;
    private MenuBar menuBar;
    private TopBar topBar;
    private ArrayList<FilterCuisine> cuisineFilters;
    private ArrayList<MenusResponse.KeyValuePair> quickFilters;
    private MenusResponse.KeyValuePair selectedKeyValue;
    private MenusCart menusCart, deliveryCustomerCart;
    private MenusCartSelectedLayout cartSelectedLayout;
    private VendorMenuResponse vendorMenuResponse;
    private VendorDirectSearch vendorDirectSearch;
    private MenusResponse.Vendor vendor;

    private ImageView backArrow;
    private FABViewTest fabView;
    private KeyboardLayoutListener.KeyBoardStateHandler keyboardStateHandler;
    private int collapseThreshold;
    private boolean showingEarlyBirdDiscount;

    private int lastVerticalOffset;
    private String analyticsLabel;
    private RelativeLayout headerLayout2;
    private boolean addressSelected;
    public boolean isReady = false;
    private double cartTotal = 0;
    private DeliveryAddressView deliveryAddressView;
    private LatLng currentLatLng;
    private Gson gson;


    @Override
    protected void onResume() {
        super.onResume();

        // One outer catch covers the whole resume. An exception in any step skips every step after
        // it, including the menu bar refresh.
        try {

            Data.onActivityResumed(this);
            updateTimeAutomatic();
            HomeActivity.processHomeSwitcherClient(FreshActivity.this, getCurrentLatLng());
            // Everything below runs only when the user data is present. When it is missing, only
            // the menu bar flag check at the end still runs.
            if (!HomeActivity.redirectToSplashIfDataMissing(FreshActivity.this)) {

                menuBar.setUserData();

                // Image loading has its own catch so a failure here cannot skip the wallet,
                // location and FAB steps.
                try {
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

                getLocationFetcher().connect(this, 10000L);

                // The FAB is shown only when both the user pref (default 1) and the server flag
                // are 1. Either one at any other value hides it.
                if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1 &&
                        Data.userData.getFabEnabled() == 1) {
                    // Even when enabled, the FAB is shown only while one of these home fragments
                    // is attached and not hidden.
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
                        // A locked FAB is never changed here, in either branch.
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

                // A missing id, or the -10 id, means there is no usable saved address. An empty
                // "{}" in prefs parses to a null id, so the first run lands here and falls back to
                // the device location.
                if (searchResult.getId() == null || searchResult.getId().intValue() == -10) {

                    setSearchLatLng(new LatLng(Data.latitude, Data.longitude));
                    setSearchAddress("");
                    int appType = getCurrentPage();
                    setSearchMode(0);
                    setLastAddressLabel("");
                    // Writing "{}" back keeps later resumes on this branch until a real address is
                    // saved.
                    Prefs.with(this).save("sp_fresh_last_address_obj", "{}");

                    DeliveryAddressModel deliveryAddressModel = getDeliveryAddressModel();
                    // Restore the saved delivery address only when it was saved for the same page.
                    // A model saved under another page id is left alone.
                    if (deliveryAddressModel != null && deliveryAddressModel.getId2() == appType) {
                        saveDeliveryAddress(deliveryAddressModel.getAddress(), deliveryAddressModel.getLatLng(), 0, "");
                    }

                    fetchAddressAndOffers(getCurrentLatLng(), getAppType());
                } else if (searchResult.getId() > 0 && searchResult.getId().intValue() == getCurrentPage()) {
                    setSearchLatLng(searchResult.getLatLng());
                    setSearchAddress(searchResult.getAddress());
                    setLastAddressLabel(searchResult.getLabel());

                    int appType = getCurrentPage();
                    DeliveryAddressModel deliveryAddressModel = getDeliveryAddressModel();
                    if (deliveryAddressModel != null && deliveryAddressModel.getId2() == appType) {
                        saveDeliveryAddress(deliveryAddressModel.getAddress(), deliveryAddressModel.getLatLng(), 0, "");
                    }

                } else if (getCurrentPage() == 0) {
                    searchResult = HomeUtil.findNearbySavedAddress(this, getCurrentLatLng(), false);
                    if (searchResult != null) {
                        setSearchAddress(searchResult.getAddress());
                        setSearchLatLng(searchResult.getLatLng());
                        setSearchMode(searchResult.getId());
                        setLastAddressLabel(searchResult.getLabel());

                        updateDeliveryAddressLabel();
                        // Persist the chosen address so the next resume takes the saved-address
                        // branch.
                        saveLastAddress(getAppType());
                    }
                }

            }
            // This static flag is cleared after one refresh, so the profile is reloaded once per
            // change.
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
        // Only this flag is saved. All other fields must be rebuilt after recreation.
        outState.putBoolean("showingEarlyBirdDiscount", showingEarlyBirdDiscount);
    }

    public void setAppBarCollapsed(boolean appBarCollapsed) {
        this.appBarCollapsed = appBarCollapsed;
    }

    // Event emitted after a sort option is selected
    @Subscribe
    public void onSortEvent(SortSelection event) {
        try {
            // If restaurant menu is open
            if (isMenusMode()) {

                Comparator comparator = null;

                // Menu positions run 0 to 2. Any other position leaves the comparator null and
                // returns without posting.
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
                        // Items are sorted in place in the shared vendor menu response.
                        // Subcategories take precedence: when they exist, category-level items are
                        // not sorted.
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

                // Product positions run 0 to 3 and differ from the menu positions above. For
                // example, position 1 is popularity here but low-to-high price in menus.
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
                        // Sub-items are sorted in place, so every holder of this response sees the
                        // new order.
                        for (Category category : productsResponse.getCategories()) {
                            Collections.sort(category.getSubItems(), comparator);
                        }
                        // One update is posted after all categories are sorted, not once per
                        // category.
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
        return f instanceof MerchantInfoFragment || f instanceof VendorMenuFragment;
    }

    public DeliveryStore getPreviousVendor() {
        // Returns null when no previous vendor has been stored.
        return Paper.book().read("db_previous_vendor", null);
    }

    public double getCartTotal() {
        return cartTotal;
    }

    /**
     * The response must be non-null; its categories are processed right away. Code and symbol both
     * come from the same default currency string.
     */
    public void setProductsResponse(ProductsResponse s) {
        this.productsResponse = s;
        currencyCode = getString(R.string.default_currency);
        currencySymbol = getString(R.string.default_currency);
        productsResponse.processCategories();
    }

    public LinearLayout getCheckoutBar() {
        return llCheckoutBar;
    }

    public TransactionUtils getTransactionUtils() {
        // Created lazily on first use and then reused.
        if (transactionUtils == null) transactionUtils = new TransactionUtils();
        return transactionUtils;
    }

    /**
     * Nudges the {@link AppBarLayout} with a small nested pre-scroll after a short delay.
     */
    public void resetAppBarScroll() {
        // The 50 ms delay lets layout settle before the behavior is touched.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppBarLayout.Behavior behavior = ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams)
                        appBarLayout.getLayoutParams()).getBehavior());

                if (behavior != null) {
                    int[] consumed = new int[2];
                    // A 1 px pre-scroll with a null target nudges the app bar. Nothing happens
                    // when no behavior is attached.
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
        rlSliderContainer.setBackgroundResource(R.color.theme_color);
        relativeLayoutSlider.setBackgroundResource(R.drawable.capsule_slider_color_bg);
        sliderText.setVisibility(View.VISIBLE);

        viewAlpha.setAlpha(0.0f);
        RelativeLayout.LayoutParams lpSlider = (RelativeLayout.LayoutParams) tvSlide.getLayoutParams();
        // Both the left and start margins are reset so the slider returns to its origin in either
        // layout direction.
        lpSlider.leftMargin = 0;
        lpSlider.setMarginStart(0);
        relativeLayoutSlider.updateViewLayout(tvSlide, lpSlider);
    }

    public int setPriceText(TextView textView, Double price, String vendorColor, boolean setVeg, boolean nonVeg) {
        Spannable itemName = null;
        if (nonVeg) {
            itemName = new SpannableString(getString(R.string.star_icon) + " " + price);
        } else {
            itemName = new SpannableString(String.valueOf(price));

        }
        // The icon typeface is applied to the first character only. With nonVeg that is the star
        // icon. Otherwise it is the first character of the price, e.g. "2" in "250.0". A null
        // price is shown as "null".
        itemName.setSpan(new CustomTypeFaceSpan("", Fonts.iconTypeface(this)), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(itemName);
        int color = Color.GREEN;
        if (vendorColor != null) {
            // Only a 7-character "#RRGGBB" value is parsed. For example, "#FF0000" gives red,
            // while "#F00" or a name keeps the green default.
            if (!vendorColor.startsWith("#") || vendorColor.length() != 7) {
            } else {
                color = Color.parseColor(vendorColor);
            }
        }
        if (setVeg) {
            tintBackground(textView, color);
        }

        // The color is returned even when setVeg is false and no tint is applied.
        return color;
    }

    public void showDeleteCartDialog() {
        // The app type is read when the dialog is built, not when Delete is tapped.
        final int appType = Prefs.with(FreshActivity.this).getInt("sp_apptype", Data.defaultAppType);
        DialogPopup.showTwoButtonDialog(FreshActivity.this, "", getResources().getString(R.string.delete_fresh_cart_message), getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The checkout fragment takes precedence. The addon fragment's cart is
                        // deleted only when no checkout fragment is found.
                        FreshCheckoutMergedFragment checkoutFragment = getCheckoutFragment();
                        if (checkoutFragment != null) {
                            checkoutFragment.deleteCart();
                        } else {
                            MealAddonItemsFragment mealAddonItemsFragment = getMealAddonItemsFragment();
                            if (mealAddonItemsFragment != null) {
                                mealAddonItemsFragment.deleteCart();
                            }
                        }

                        // After the fragment-level delete, the local cart is cleared by app type:
                        // 1, 3, and 4 or 8 each take their own path, and every other type clears
                        // all carts.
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
        getTopBar().tvTitle.setText(title);
    }

    public MenuBar getMenuBar() {
        return menuBar;
    }

    public VendorDirectSearch getVendorDirectSearch() {
        return vendorDirectSearch;
    }

    public void updateDeliveryAddress(LatLng deliveryLatLng, String address) {
        // A null location changes nothing, including the selected and refresh flags.
        if (deliveryLatLng != null) {
            // A nearby saved address replaces the given address text and location. Otherwise the
            // given values are used with mode 0 and no label.
            SearchResult sr = HomeUtil.findNearbySavedAddress(this, deliveryLatLng, true);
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

            // Marks the open checkout as changed so it can react to the new address.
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
        ArrayList<SubItem> cartSubItems = new ArrayList<>();
        // Returns a reversed copy of the active cart's items for the current vendor. On any
        // failure the list is returned empty rather than null.
        try {
            cartSubItems.clear();
            cartSubItems.addAll(getActiveCart().getSubItems(getVendorId()));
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
        // -1 is passed as the rating position for the simple row.
        addPriceRow(llRating, ratingText, rating, paddingLeft, paddingRight, reviewsText, reviewsCount, -1);
    }

    public void loadFilters(int appType) {
        // Only app type 4 reads the menus keys. Every other type reads the delivery customer keys.
        boolean deliveryOrMenus = appType == 4;
        MenusResponse.KeyValuePair selectedKeyValue = Prefs.with(FreshActivity.this).getObject(deliveryOrMenus ? "sp_menus_filter_sort_by_obj" : "sp_delivery_customer_filter_sort_by_obj", MenusResponse.KeyValuePair.class);
        this.selectedKeyValue = selectedKeyValue;
        // A stored sort pair with an empty key counts as no selection.
        if (selectedKeyValue != null && TextUtils.isEmpty(this.selectedKeyValue.getKey())) {
            this.selectedKeyValue = null;
        }
        String cuisineFiltersGson = Prefs.with(FreshActivity.this).getString(deliveryOrMenus ? "sp_menus_filter_cuisines_gson" : "sp_delivery_customer_filter_cuisines_gson", "");
        // The cuisine and quick filter lists are replaced only when a non-empty string is stored.
        // Otherwise the previous in-memory lists stay as they were.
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
        // A null rating is shown as 0.0.
        if (rating == null) rating = 0d;
        // Old children are removed first, then added in the order rating text, stars, review
        // count.
        llRating.removeAllViews();
        if (ratingText != null) {
            llRating.addView(ratingText);
            ratingText.setText(String.valueOf(rating));
        }
        drawRatingStars(llRating, rating, paddingLeft, paddingRight, ratingPosition);
        if (reviewsText != null) {
            llRating.addView(reviewsText);
            // A count of zero or less shows an empty review label instead of "(0)".
            reviewsText.setText(reviewsCount > 0 ? "(" + reviewsCount + ")" : "");
        }
    }


    public void launchVendorSearch(int merchantId, boolean fromNotification, JSONArray jaOffers, LatLng centerLatLng, int storeId, String storeName) {
        launchVendorSearch(merchantId, fromNotification, jaOffers, centerLatLng, storeId, storeName, null);
    }

    public MenusCart getActiveMenusCart() {
        // A missing cart for the current type is loaded once. The result can still be null if the
        // load leaves it unset.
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
            // The vendor's map is cleared and rebuilt from the given list. With duplicate sub-item
            // ids, the last one wins.
            HashMap<Integer, SubItem> subItemMap = getActiveCart().getSubItemHashMap(getVendorId());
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


    public class DeliveryAddressModel {
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("latitude")
        @Expose
        private Double latitude;
        @SerializedName("longitude")
        @Expose
        private Double longitude;
        @SerializedName("type")
        @Expose
        private String type;

        /**
         * latLng must be non-null. The page is stored as the id and the label as the type.
         */
        public DeliveryAddressModel(String searchAddress, LatLng latLng, int currentPage, String tvHomeLabelText) {
            this.address = searchAddress;
            this.latitude = latLng.latitude;
            this.longitude = latLng.longitude;
            this.id = currentPage;
            this.type = tvHomeLabelText;
        }

        public String getAddress() {
            return address;
        }

        /**
         * The boxed id is unboxed here, so a model parsed without an id throws.
         */
        public int getId2() {
            return id;
        }

        public LatLng getLatLng() {
            // A new LatLng is built on each call. A model parsed without coordinates throws on
            // unboxing.
            return new LatLng(latitude, longitude);
        }

        public String getType() {
            return type;
        }
    }


}
