package com.mimevo.home;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.datastructure.FilterCuisine;
import com.mimevo.feed.ui.fragments.FeedHomeFragment;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshHomeFragment;
import com.mimevo.fragments.FreshSearchFragment;
import com.mimevo.fragments.GroceryFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MealFragment;
import com.mimevo.fragments.MenusFragment;
import com.mimevo.fragments.MenusSearchFragment;
import com.mimevo.fragments.TabbedSearchFragment;
import com.mimevo.pros.ui.fragments.ProsHomeFragment;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.Subcategory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.DeepLinkAction;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.utils.ASSL;

public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener, FeedbackFragment.ParentActivityMethods,
        ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {
    public int appBarOffset;
    private TopBar topBar;

    public TextView itemCountText;
    public LinearLayout headerLayout;
    public LinearLayout bottomLayout;
    public ImageView backIcon;
    public TextView restTitleView;
    private LatLng currentLatLng2;

    private int selectedPosition = 0;

    private MenusCart deliveryCustomerCart;

    private PaymentOption paymentOption;
    private FABViewTest fabView;
    private TransactionUtils transactionUtils;
    private PaytmRechargeDialog paytmRechargeDialog;

    private MenuBar menuBar;

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private View overlayView;
    private State appBarState;
    private int lastVerticalOffset;
    AppBarLayout.OnOffsetChangedListener feedOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            appBarOffset = i;
            if (getTopFragment() instanceof FeedHomeFragment) {
                // Only moves the overlay while the app bar is mid-scroll and the overlay is not
                // already at rest at 0 or at its full height, unless the feed fragment asks for
                // it.
                if ((-i != appBarLayout.getTotalScrollRange() && overlayView.getTranslationY() != 0 && overlayView.getTranslationY() != overlayView.getHeight())
                        || getFeedHomeFragment().shouldShowOverlay()) {
                    // The overlay translation follows how far the app bar has collapsed. With a
                    // scroll range of 200 and offset -50, the translation is h - (150 / 200) * h =
                    // 0.25h. At offset 0 it is 0, and when fully collapsed it is h.
                    overlayView.animate()
                            .translationY(overlayView.getHeight() -
                                    ((1.0f * (appBarLayout.getTotalScrollRange() + i)) / (appBarLayout.getTotalScrollRange()))
                                            * overlayView.getHeight())
                            .start();
                }
            }

            // The FAB fades with the remaining scroll: (range + offset) / range. Range 200 and
            // offset -50 gives alpha 0.75. This is float division, so a range of 0 yields NaN or
            // infinity rather than an exception.
            fabView.getFabLayout().setAlpha((1.0f * (appBarLayout.getTotalScrollRange() - -i)) / (appBarLayout.getTotalScrollRange()));

            // Fully collapsed hides the FAB entirely rather than leaving an invisible view that
            // still takes touches.
            if (i == -appBarLayout.getTotalScrollRange()) {
                fabView.setFabVisibility(View.GONE);
            } else {
                fabView.setFabVisibility(View.VISIBLE);
            }
        }
    };
    private RelativeLayout fragmentContainer;

    private Runnable backPressRunnable = new Runnable() {
        @Override
        public void run() {
            FreshActivity.super.onBackPressed();
        }
    };
    /**
     * Counts back presses within a short window. The posted exitRunnable resets the count when the
     * window ends.
     */
    private int backPressCount = 0;
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            backPressCount = 0;
        }
    };

    private ApiFetchWalletBalance walletBalanceApi = null;
    private DeepLinkAction deepLinkAction = new DeepLinkAction();

    private int scrollPosition = 400;


    @BindView(R.id.llCheckoutBar)
    LinearLayout llCheckoutBar;

    public TextView checkoutHintText;

    @BindView(R.id.vCheckoutShadow)
    View vCheckoutShadow;

    public boolean isCheckingOut = false;

    private boolean addressSelected = false;

    private ArrayList<FilterCuisine> cuisineFilters = new ArrayList<>();
    private ArrayList<MenusResponse.KeyValuePair> quickFilters = new ArrayList<>();
    private ArrayList<FilterCuisine> selectedCuisines = new ArrayList<>();
    private ArrayList<MenusResponse.KeyValuePair> filterGroupTwo = new ArrayList<>();
    private ArrayList<MenusResponse.KeyValuePair> filterGroupThree = new ArrayList<>();

    private HomeUtil homeUtil = new HomeUtil();

    private boolean cartChanged = false;
    private Slot selectedSlot;

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the fresh search receives the untrimmed text. The other targets get trimmed
            // text, so leading or trailing spaces alone do not change their results.
            try {
                if (getTopFragment() instanceof FreshSearchFragment) {
                    getFreshSearchFragment().searchItems(s.toString());
                } else if (FreshActivity.this.getTopFragment() instanceof MenusFragment) {
                    getMenusFragment().filterMenuItems(s.toString().trim());
                } else if (FreshActivity.this.getTopFragment() instanceof MenusSearchFragment) {
                    getMenusSearchFragment().searchMenus(s.toString().trim());
                } else if(FreshActivity.this.getTopFragment() instanceof  TabbedSearchFragment){
                    getTabbedSearchFragment().searchAll(s.toString().trim());
                }
                // The clear button follows the raw length, so text made only of spaces still shows
                // it.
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

    private Gson gson = new Gson();

    // Fades the top bar between its expanded and collapsed looks as the app bar scrolls
    private AppBarLayout.OnOffsetChangedListener appBarStateListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            lastVerticalOffset = verticalOffset;
            if (verticalOffset == 0) {
                // The callback fires only on a transition. The previous state is compared before
                // it is overwritten, so repeated offsets of 0 notify once.
                if (appBarState != State.EXPANDED) {
                    onAppBarStateChanged(appBarLayout, State.EXPANDED);
                }
                appBarState = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (appBarState != State.COLLAPSED) {
                    onAppBarStateChanged(appBarLayout, State.COLLAPSED);
                }
                appBarState = State.COLLAPSED;
            } else {
                // This branch is reached only with 0 < scrolled < range, so every division by the
                // range below has a positive divisor.
                int scrolled = -verticalOffset;
                // Integer math scales the scroll to 0..250. Scrolled 100 of a range of 200 gives
                // 125. The maximum stays below 255 because the fully collapsed case is handled
                // above.
                int toolbarAlpha = scrolled * 250 / appBarLayout.getTotalScrollRange();
                getSupportActionBar().r(new ColorDrawable(Color.argb(toolbarAlpha, 255, 255, 255)));
                // The icons fade out over the first half of the scroll and fade back in over the
                // second half. The half range uses integer division, so an odd range of 201 gives
                // a half of 100.
                if (scrolled <= appBarLayout.getTotalScrollRange() / 2) {
                    // First half: (half - scrolled) / half * 255. Range 200 and scrolled 50 gives
                    // (100 - 50) / 100 * 255 = 127.5, truncated to 127.
                    float iconAlpha = (appBarLayout.getTotalScrollRange() / 2 - scrolled) * 1.0F
                            / (appBarLayout.getTotalScrollRange() / 2) * 255.0F;
                    // The selected flags are flipped only when they differ, so each button's state
                    // changes once per crossing of the midpoint, not on every scroll tick.
                    if (!topBar.getMenuButton().isSelected()) {
                        topBar.getMenuButton().setSelected(true);
                    }
                    RelativeLayout actionsLayout = topBar.getActionsLayout();
                    int colorAlpha = (int) iconAlpha;
                    float viewAlpha = colorAlpha;
                    actionsLayout.setAlpha(viewAlpha);
                    topBar.startIcon.setAlpha(viewAlpha);
                    topBar.endIcon.setAlpha(viewAlpha);
                    if (!topBar.searchButton.isSelected()) {
                        topBar.searchButton.setSelected(true);
                    }
                    if (!topBar.cartButton.isSelected()) {
                        topBar.cartButton.setSelected(true);
                    }
                    // mutate() keeps this tint on this drawable instance, so other views sharing
                    // the same drawable resource are not recolored.
                    topBar.overflowIcon.getDrawable().mutate()
                            .setColorFilter(Color.argb(colorAlpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                } else {
                    // Second half: 255 - (range - scrolled) / (range - half) * 255. Range 200 and
                    // scrolled 150 gives 255 - 50 / 100 * 255 = 127.5. The alpha rises back toward
                    // 255 as the bar collapses.
                    float iconAlpha = 255.0F - (appBarLayout.getTotalScrollRange() - scrolled) * 1.0F
                            / (appBarLayout.getTotalScrollRange() - appBarLayout.getTotalScrollRange() / 2) * 255.0F;
                    if (topBar.getMenuButton().isSelected()) {
                        topBar.getMenuButton().setSelected(false);
                    }
                    RelativeLayout actionsLayout = topBar.getActionsLayout();
                    int colorAlpha = (int) iconAlpha;
                    float viewAlpha = colorAlpha;
                    actionsLayout.setAlpha(viewAlpha);
                    topBar.startIcon.setAlpha(viewAlpha);
                    topBar.endIcon.setAlpha(viewAlpha);
                    if (topBar.searchButton.isSelected()) {
                        topBar.searchButton.setSelected(false);
                    }
                    if (topBar.cartButton.isSelected()) {
                        topBar.cartButton.setSelected(false);
                    }
                    // The collapsed half tints the overflow icon dark while the expanded half
                    // tints it white, matching the flipped selected states.
                    topBar.overflowIcon.getDrawable().mutate()
                            .setColorFilter(Color.argb(colorAlpha, 89, 89, 104), PorterDuff.Mode.SRC_ATOP);
                }
                ColorStateList textColors = itemCountText.getTextColors();
                // The header content fades opposite to the toolbar. Toolbar alpha 125 gives a
                // header alpha of 130, or a fraction of about 0.51.
                int fadeAlpha = 255 - toolbarAlpha;
                itemCountText.setTextColor(textColors.withAlpha(fadeAlpha));
                float fadeFraction = fadeAlpha / 255.0F;
                headerLayout.setAlpha(fadeFraction);
                // Not every back icon has a background, so the null check guards against that.
                if (backIcon.getBackground() != null) {
                    backIcon.getBackground().setAlpha(fadeAlpha);
                }
                topBar.title.setTextColor(topBar.title.getTextColors().withAlpha(toolbarAlpha));
                restTitleView.setAlpha(fadeFraction);
                // IDLE is reported once on entering mid-scroll, not on each offset change.
                if (appBarState != State.IDLE) {
                    onAppBarStateChanged(appBarLayout, State.IDLE);
                }
                appBarState = State.IDLE;
            }
        }
    };

    private int maxCount = 5;

    private MenusSearchFragment getMenusSearchFragment() {
        return (MenusSearchFragment) getSupportFragmentManager().findFragmentByTag(MenusSearchFragment.class.getName());
    }

    /**
     * A null subItem rebuilds the map from every category's selected quantities, and a non-null
     * one updates only that entry. A quantity of 0 or less removes the entry.
     */
    private void updateSubItemSelection(SubItem subItem) {
        try {
            HashMap<Integer, SubItem> subItemHashMap = getActiveCart().getSubItemHashMap(getVendorId());
            // For app type 2, a full rebuild starts from an empty map, so entries from categories
            // no longer present do not survive.
            if (getAppType() == 2 && subItem == null) {
                subItemHashMap.clear();
            }
            if (subItem == null && getProductsResponse() != null && getProductsResponse().getCategories() != null) {
                int k = 0;
                for (Category category : getProductsResponse().getCategories()) {
                    int addonCount = 0;
                    for (SubItem baseItem : category.getSubItems()) {
                        if (baseItem.getSubItemQuantitySelected() > 0) {
                            subItemHashMap.put(baseItem.getSubItemId(), baseItem);
                            // For app type 2, only the first category (k == 0) is counted. If
                            // nothing in it is selected, the whole selection is cleared and the
                            // remaining categories are skipped.
                            if (getAppType() == 2 && k == 0) {
                                addonCount++;
                            }
                        } else {
                            subItemHashMap.remove(baseItem.getSubItemId());
                        }
                    }
                    if (getAppType() == 2 && k == 0 && addonCount == 0) {
                        subItemHashMap.clear();
                        return;
                    }
                    k++;
                }
            } else if (subItem != null) {
                if (subItem.getSubItemQuantitySelected() > 0) {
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
     * Walks the vendor menu and adds to the active menus cart each item that has at least one
     * selection with a quantity above 0. When a category has subcategories, its direct items are
     * not read.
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
                                        jsonArray.put(gson.u(itemSelected, ItemSelected.class));
                                    }
                                }
                                if (jsonArray.length() > 0) {
                                    // Keys are restaurant item ids as strings, so an item listed
                                    // in two places is written once under the same key.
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
                                    jsonArray.put(gson.u(itemSelected, ItemSelected.class));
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
     * The same duration drives both the slide animations and the delayed hide, so the bar becomes
     * GONE right as the slide-down ends.
     */
    private long checkoutAnimationDuration = 150L;
    private Runnable hideCheckoutRunnable = new Runnable() {
        @Override
        public void run() {
            checkoutHintText.clearAnimation();
            llCheckoutBar.setVisibility(View.GONE);
            // The shadow stays visible while the hint text is still showing, since the hint sits
            // with the shadow.
            if (checkoutHintText.getVisibility() != View.VISIBLE) {
                vCheckoutShadow.setVisibility(View.GONE);
            }
        }
    };

    private int lastSelectedIndex = -1;

    /**
     * Acts only on a real visibility change. Repeated calls with the current state do nothing, and
     * no animation restarts.
     */
    private void animateCheckoutBar(int status) {
        if (status == View.VISIBLE && llCheckoutBar.getVisibility() != View.VISIBLE) {
            llCheckoutBar.clearAnimation();
            vCheckoutShadow.clearAnimation();
            // Cancels a pending hide, so a show that arrives during a slide-down is not undone
            // when the delayed runnable fires.
            getHandler().removeCallbacks(hideCheckoutRunnable);
            llCheckoutBar.setVisibility(View.VISIBLE);
            vCheckoutShadow.setVisibility(View.VISIBLE);
            Animation animSlideUp = new TranslateAnimation(0, 0, llCheckoutBar.getMeasuredHeight(), 0);
            animSlideUp.setDuration(checkoutAnimationDuration);
            llCheckoutBar.startAnimation(animSlideUp);
            vCheckoutShadow.startAnimation(animSlideUp);

            if (getFreshHomeFragment()  != null && getFreshHomeFragment().getScrollContainer() != null) {
                // The padding works out to ASSL.getScale() * 240 whatever the bar's measured
                // height: h + (240s - h) = 240s.
                getFreshHomeFragment().getScrollContainer().setPaddingRelative(0, 0, 0, llCheckoutBar.getMeasuredHeight() + ((int) (ASSL.getScale() * 240.0F) - llCheckoutBar.getMeasuredHeight()));
            }
            // The hint text slides with the bar only when it is shown, so a hidden hint is not
            // animated into view.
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

    private void showMenusFragment() {
        // Skips fragment transactions once the activity is finishing.
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.c(fragmentContainer.getId(), new MenusFragment(), MenusFragment.class.getName());
            ft.addToBackStack(MenusFragment.class.getName());
            ft.i();
        }
    }

    private void showMenusFragmentAnimated() {
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.hold, R.anim.hold, R.anim.fade_out);
            ft.c(fragmentContainer.getId(), new MenusFragment(), MenusFragment.class.getName());
            ft.addToBackStack(MenusFragment.class.getName());
            // Finds the fragment currently on top by the name of the last back stack entry. This
            // works because every transaction here uses the class name as both the tag and the
            // back stack name. It requires a non-empty back stack, because getBackStackEntryAt(-1)
            // throws otherwise.
            ft.o(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
            ft.i();
        }
    }

    /**
     * skipAnimation chooses between a plain transaction and one that fades in over the fragment on
     * top of the back stack. The animated path has the same non-empty back stack requirement as
     * the menus case.
     */
    private void showFreshHomeFragment(boolean skipAnimation) {
        if (!isFinishing()) {
            if(skipAnimation) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.c(fragmentContainer.getId(), new FreshHomeFragment(), FreshHomeFragment.class.getName());
                ft.addToBackStack(FreshHomeFragment.class.getName());
                ft.i();
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.hold, R.anim.hold, R.anim.fade_out);
                ft.c(fragmentContainer.getId(), new FreshHomeFragment(), FreshHomeFragment.class.getName());
                ft.addToBackStack(FreshHomeFragment.class.getName());
                ft.o(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                ft.i();
            }
        }
    }

    private void showProsHomeFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.c(fragmentContainer.getId(), new ProsHomeFragment(), ProsHomeFragment.class.getName());
        ft.addToBackStack(ProsHomeFragment.class.getName());
        ft.i();
    }

    private void showGroceryFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.c(fragmentContainer.getId(), new GroceryFragment(), GroceryFragment.class.getName());
        ft.addToBackStack(GroceryFragment.class.getName());
        ft.i();
    }

    /**
     * This mirrors showFreshHomeFragment for MealFragment, including the back stack lookup in the
     * animated branch.
     */
    private void showMealFragment(boolean skipAnimation) {
        if (!isFinishing()) {
            if (skipAnimation) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.c(fragmentContainer.getId(), new MealFragment(), MealFragment.class.getName());
                ft.addToBackStack(MealFragment.class.getName());
                ft.i();
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.hold, R.anim.hold, R.anim.fade_out);
                ft.c(fragmentContainer.getId(), new MealFragment(), MealFragment.class.getName());
                ft.addToBackStack(MealFragment.class.getName());
                ft.o(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()));
                ft.i();
            }
        }
    }
}
