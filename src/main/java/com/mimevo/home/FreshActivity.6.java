package com.mimevo.home;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.catride.customer.R;
import com.google.android.material.appbar.AppBarLayout;
import com.jugnoo.pay.activities.PaySDKUtils;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.feed.ui.fragments.FeedAddPostFragment;
import com.mimevo.feed.ui.fragments.FeedChangeCityFragment;
import com.mimevo.feed.ui.fragments.FeedClaimHandleFragment;
import com.mimevo.feed.ui.fragments.FeedHomeFragment;
import com.mimevo.feed.ui.fragments.FeedNotificationsFragment;
import com.mimevo.feed.ui.fragments.FeedPostDetailFragment;
import com.mimevo.feed.ui.fragments.FeedReserveSpotFragment;
import com.mimevo.feed.ui.fragments.FeedSpotReservedSharingFragment;
import com.mimevo.fragments.AddToAddressBookFragment;
import com.mimevo.fragments.AnywhereHomeFragment;
import com.mimevo.fragments.DeliveryAddressesFragment;
import com.mimevo.fragments.DeliveryStoresFragment;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.FreshFragment;
import com.mimevo.fragments.FreshHomeFragment;
import com.mimevo.fragments.FreshSearchFragment;
import com.mimevo.fragments.GroceryFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MealAddonItemsFragment;
import com.mimevo.fragments.MealFragment;
import com.mimevo.fragments.MealsBulkOrderFragment;
import com.mimevo.fragments.MenusFragment;
import com.mimevo.fragments.MenusItemCustomizeFragment;
import com.mimevo.fragments.MenusSearchFragment;
import com.mimevo.fragments.MerchantInfoFragment;
import com.mimevo.fragments.NewFeedbackFragment;
import com.mimevo.fragments.RestaurantAddReviewFragment;
import com.mimevo.fragments.RestaurantImageFragment;
import com.mimevo.fragments.RestaurantReviewsListFragment;
import com.mimevo.fragments.SuggestStoreFragment;
import com.mimevo.fragments.TabbedSearchFragment;
import com.mimevo.fragments.VendorMenuFragment;
import com.mimevo.pros.ui.fragments.ProsCheckoutFragment;
import com.mimevo.pros.ui.fragments.ProsHomeFragment;
import com.mimevo.pros.ui.fragments.ProsOrderStatusFragment;
import com.mimevo.pros.ui.fragments.ProsProductsFragment;
import com.mimevo.retrofit.model.menus.MenusResponse;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.OrderStatusFragment;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.support.fragments.SupportFAQItemFragment;
import product.clicklabs.jugnoo.support.fragments.SupportFAQItemsListFragment;
import product.clicklabs.jugnoo.support.fragments.SupportRideIssuesFragment;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Host activity for the delivery, meals, menus, feed, pros and support screens. One toolbar,
 * drawer, FAB and set of bottom bars are shared by all of them, and setupToolbarForFragment
 * reconfigures these for whichever fragment is showing.
 */
public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener, FeedbackFragment.ParentActivityMethods, ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {

    /**
     * Puts the shared chrome into the state the given fragment expects. Shared views are reset
     * first, then one branch adjusts them by fragment type, then the collected flags are applied.
     * A fragment type with no branch keeps the reset state and the defaults below. Any exception
     * is caught and printed, so the chrome can be left half configured.
     */
    @Override
    public void setupToolbarForFragment(Fragment fragment) {
        try {
            // These defaults apply unless a branch overrides them. deliveryTV starts at -1 so the
            // checkout is hidden unless getCartMode returns exactly 1.
            int searchVisibility = View.GONE, logoVisibility = View.VISIBLE, showBottomBar = View.GONE, showPayView = View.GONE,
                    showBottomLayout = View.GONE, showSearch = View.GONE, showTitle = View.VISIBLE,
                    titleShowMap = View.GONE, drawerEnabled = View.GONE, deliveryTV = -1, showDeliveryInfo = View.GONE;

            // This is the default back-button padding, scaled to the screen width. The close-icon
            // screens raise it to 25 units.
            int padding = (int) (20f * ASSL.scaleX());

            // The menu view appears only on AnywhereHomeFragment with a non-null, non-empty menu
            // list. It is hidden in every other case, so it never stays up after leaving that
            // screen.
            if (fragment instanceof AnywhereHomeFragment && Data.getUserData().getMenuList() != null
                    && Data.getUserData().getMenuList().size() != 0) {
                topBar.anywhereMenuView.setVisibility(View.VISIBLE);
            } else {
                topBar.anywhereMenuView.setVisibility(View.GONE);
            }
            topBar.headerIconView.setVisibility(View.GONE);
            // The bottom bar is only set when it is not already visible, which avoids a redundant
            // visibility change.
            if (bottomBarView.getVisibility() != View.VISIBLE) {
                bottomBarView.setVisibility(View.VISIBLE);
            }
            // The FAB starts hidden on every screen. Only branches that check the
            // "fab_enabled_by_user" preference turn it back on.
            fabView.setFabVisibility(View.GONE);
            topBar.addressSearchField.setVisibility(View.GONE);
            // The icon is reset to the back arrow on every call. Some screens switch it to a
            // cross, and without this reset the cross would carry over to the next screen.
            topBar.imageViewBack.setImageResource(R.drawable.ic_back_selector);
            topBar.endActionView.setVisibility(View.GONE);
            topBar.pinLayout.setVisibility(View.GONE);
            // The end-side drawer is locked closed on every screen. No branch unlocks it.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

            // The booking button starts hidden. Only ProsCheckoutFragment shows it.
            bRequestBooking.setVisibility(View.GONE);

            // Each branch below sets the menu icon, back icon, title and start-drawer lock for its
            // screen. The instanceof order matters, because the first matching type wins.
            if (fragment instanceof FreshHomeFragment) {
                // In Fatafat mode the menu icon and the start drawer are swapped for a back
                // button, and the FAB stays hidden.
                topBar.imageViewMenu.setVisibility(isFatafat() ? View.GONE : View.VISIBLE);
                topBar.imageViewBack.setVisibility(isFatafat() ? View.VISIBLE : View.GONE);
                drawerLayout.setDrawerLockMode(isFatafat() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                topBar.textViewTitle.setVisibility(View.GONE);
                showBottomBar = View.VISIBLE;
                showSearch = View.VISIBLE;

                // The FAB preference defaults to 1 (enabled) when it has never been stored.
                if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                    fabView.setFabVisibility(isFatafat() ? View.GONE : View.VISIBLE);
                }

                titleShowMap = View.VISIBLE;

                topBar.textViewTitle.setText(getResources().getString(R.string.fatafat));
                topBar.getHomeTitle().setText(getResources().getString(R.string.fatafat));

                // The value returned here decides later whether the checkout stays visible. Only 1
                // keeps it.
                deliveryTV = getCartMode(fragment);

            } else if (fragment instanceof FreshFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getResources().getString(R.string.fatafat));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                deliveryTV = getCartMode(fragment);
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

                deliveryTV = getCartMode(fragment);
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
                topBar.getHomeTitle().setText(getResources().getString(R.string.meals));
                titleShowMap = View.VISIBLE;
                showBottomBar = View.VISIBLE;

            } else if (fragment instanceof MenusFragment) {
                // getMenusFragment is null-checked before shouldHideTitle is called. If it is
                // null, the logo is shown.
                logoVisibility = getMenusFragment() != null && getMenusFragment().shouldHideTitle() ? View.GONE : View.VISIBLE;
                if (getAppType() == 8) {
                    topBar.textViewTitle.setText(R.string.delivery_new_name);
                    topBar.getHomeTitle().setText(R.string.title_fatafat_home_page);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                    topBar.imageViewMenu.setVisibility(View.VISIBLE);
                    topBar.imageViewBack.setVisibility(View.GONE);

                    // The FAB is offered only when getCategoryId is negative. Otherwise it stays
                    // hidden from the reset.
                    if (getCategoryId() < 0) {
                        Data.menusData.isDrawerEnabled();

                        if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                            fabView.setFabVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    topBar.textViewTitle.setText(R.string.menus);
                    topBar.getHomeTitle().setText(R.string.menus);

                    topBar.imageViewMenu.setVisibility(View.VISIBLE);
                    topBar.imageViewBack.setVisibility(View.GONE);

                    if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                        fabView.setFabVisibility(View.VISIBLE);
                    }
                }
                // Layout transitions on the logo layout are removed before its visibility changes
                // below, so the change is not animated.
                topBar.getLogoLayout().setLayoutTransition(null);
                deliveryTV = getCartMode(fragment);
                topBar.textViewTitle.setVisibility(View.GONE);
                titleShowMap = View.VISIBLE;
                showSearch = View.VISIBLE;
                // Only this branch passes VISIBLE to updateDrawerVisibility. Every other screen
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
                topBar.textViewTitle.setText(vendor.getName());
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                if (fragment instanceof VendorMenuFragment) {
                    deliveryTV = getCartMode(fragment);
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
                // The add-to-cart layout is shown only on the customize screen.
                showBottomLayout = View.VISIBLE;

            } else if (fragment instanceof ItemDetailFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getSelectedVendor().getName());
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

                logoVisibility = View.GONE;

            } else if (fragment instanceof FreshCheckoutMergedFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(getResources().getString(R.string.checkout));
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                deliveryTV = getCartMode(fragment);
                logoVisibility = View.GONE;
                // The pay view container is shown only for checkout, AnywhereHomeFragment and
                // SuggestStoreFragment.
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
                // Focus goes to the address field as the screen opens.
                topBar.addressSearchField.requestFocus();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                // The whole title container is hidden here because the address field takes its
                // place.
                showTitle = View.GONE;
            } else if (fragment instanceof FreshSearchFragment || fragment instanceof MenusSearchFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.searchLayout.setVisibility(View.VISIBLE);
                // Search mode is turned on here. No branch in this method turns it off.
                topBar.setSearchMode(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                deliveryTV = getCartMode(fragment);
                showBottomBar = View.VISIBLE;
                // Only the search screens open the search container. Other screens set only the
                // search icon through showSearch.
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
                // The vendor is null-checked here. The title keeps its previous text when no
                // vendor is selected.
                if (getSelectedVendor() != null) {
                    topBar.textViewTitle.setText(getSelectedVendor().getName());
                }
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

            } else if (fragment instanceof RestaurantAddReviewFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                // The cross icon needs the larger padding set on the next line.
                topBar.imageViewBack.setImageResource(R.drawable.ic_cross_grey_selector);
                padding = (int) (25f * ASSL.scaleX());
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(R.string.write_a_review);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            } else if (fragment instanceof FeedAddPostFragment) {
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(R.string.add_post);
                topBar.imageViewBack.setImageResource(R.drawable.ic_cross_grey_selector);
                padding = (int) (25f * ASSL.scaleX());
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                logoVisibility = View.GONE;
            } else if (fragment instanceof AnywhereHomeFragment) {
                topBar.getLogoLayout().setLayoutTransition(null);
                topBar.imageViewMenu.setVisibility(isFatafat() ? View.GONE : View.VISIBLE);
                topBar.imageViewBack.setVisibility(isFatafat() ? View.VISIBLE : View.GONE);
                drawerLayout.setDrawerLockMode(isFatafat() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(R.string.delivery_new_name);

                if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                    fabView.setFabVisibility(isFatafat() ? View.GONE : View.VISIBLE);
                }
                deliveryTV = getCartMode(fragment);
                logoVisibility = View.GONE;
                showPayView = View.VISIBLE;
            } else if (fragment instanceof SuggestStoreFragment) {
                topBar.getLogoLayout().setLayoutTransition(null);
                topBar.imageViewMenu.setVisibility(View.GONE);
                topBar.imageViewBack.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(R.string.title_suggest_store);
                fabView.setFabVisibility(View.GONE);
                // View.GONE is not 1, so the checkout is hidden here just as it is for -1.
                deliveryTV = View.GONE;
                logoVisibility = View.GONE;
                showPayView = View.VISIBLE;
            } else if (fragment instanceof FeedHomeFragment || fragment instanceof FeedReserveSpotFragment
                    || fragment instanceof FeedSpotReservedSharingFragment || fragment instanceof FeedClaimHandleFragment) {
                topBar.getLogoLayout().setLayoutTransition(null);
                topBar.imageViewMenu.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.GONE);
                topBar.textViewTitle.setVisibility(View.VISIBLE);
                topBar.textViewTitle.setText(Data.getFeedName(this));

                if (Prefs.with(this).getInt("fab_enabled_by_user", 1) == 1) {
                    fabView.setFabVisibility(View.VISIBLE);
                }
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                deliveryTV = getCartMode(fragment);
            } else if (fragment instanceof FeedPostDetailFragment || fragment instanceof FeedNotificationsFragment
                    || fragment instanceof FeedChangeCityFragment) {
                topBar.getLogoLayout().setLayoutTransition(null);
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

            // The bottom cart layout is hidden on every screen.
            bottomCartLayout.setVisibility(View.GONE);
            topBar.imageViewBack.setPaddingRelative(padding, padding, padding, padding);
            topBar.getMapTitleLayout().setVisibility(titleShowMap);

            // The checkout is left as it was only when the cart mode is exactly 1. Any other
            // value, including the initial -1, hides it.
            if (deliveryTV != 1) {
                setCheckoutVisibility(View.GONE);
            }
            topBar.getTitleContainer().setVisibility(showTitle);
            topBar.getLogoLayout().setVisibility(logoVisibility);

            // the checkout bar only shows when the cart holds something
            showBottomBar = cartTotal <= 0 || cartItemCount <= 0 ? View.GONE : showBottomBar;
            // updateCheckoutBar must receive showBottomBar before that variable is reused for the
            // vendor menu bar further down.
            updateCheckoutBar(showBottomBar);
            topBar.getSearchIcon().setVisibility(showSearch);
            topBar.getSearchContainer().setVisibility(searchVisibility);
            updateDrawerVisibility(drawerEnabled);
            llAddToCart.setVisibility(showBottomLayout);
            llPayViewContainer.setVisibility(showPayView);

            // By default the search field is aligned from logo visibility. The checks below then
            // override this for specific screens, so they must stay after it.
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
            // showBottomBar is reused here for the vendor menu bar. It is VISIBLE only on
            // VendorMenuFragment, whatever the cart holds.
            showBottomBar = fragment instanceof VendorMenuFragment ? View.VISIBLE : View.GONE;
            topBar.deliveryInfoBar.setVisibility(showDeliveryInfo);
            topBar.vendorMenuBar.setVisibility(showBottomBar);
            // The overlay is hidden on every screen change.
            overlayView.setVisibility(View.GONE);
            // This runs last, after all shared chrome is settled, with the fragment and its
            // isMenuFragment2 result.
            configureLayoutForFragment(isMenuFragment2(fragment), fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fields below are the shared views and state that setupToolbarForFragment reads and
     * writes.
     */
    private int selectedPosition = 0;
    public RelativeLayout bottomCartLayout;
    @BindView(R.id.llAddToCart)
    public LinearLayout llAddToCart;
    @BindView(R.id.llPayViewContainer)
    public LinearLayout llPayViewContainer;
    @BindView(R.id.bRequestBooking)
    public Button bRequestBooking;
    private PaySDKUtils paySdkUtils;
    private MenusResponse.Vendor vendor;
    /**
     * The checkout bar is shown only if both cartTotal and cartItemCount are above zero. For
     * example, a total of 120.0 with 0 items hides it.
     */
    private double cartTotal = 0.0;
    private int cartItemCount = 0;
    private View bottomBarView, overlayView;
    private FABViewTest fabView;
    private DrawerLayout drawerLayout;
    private TopBar topBar;
    private String title;
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener;
}
