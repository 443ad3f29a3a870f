package com.mimevo.home;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.analytics.GAUtils;
import com.mimevo.bus.AddressSearch;
import com.mimevo.bus.SortSelection;
import com.mimevo.commoncalls.ApiFetchRestaurantMenu;
import com.mimevo.feed.ui.fragments.FeedPostDetailFragment;
import com.mimevo.fragments.AddToAddressBookFragment;
import com.mimevo.fragments.AnywhereHomeFragment;
import com.mimevo.fragments.DeliveryAddressesFragment;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.FreshFragment;
import com.mimevo.fragments.FreshHomeFragment;
import com.mimevo.fragments.FreshSearchFragment;
import com.mimevo.fragments.GroceryFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MealAddonItemsFragment;
import com.mimevo.fragments.MealFragment;
import com.mimevo.fragments.MenusFilterFragment;
import com.mimevo.fragments.MenusFragment;
import com.mimevo.fragments.MenusItemCustomizeFragment;
import com.mimevo.fragments.MenusSearchFragment;
import com.mimevo.fragments.MerchantInfoFragment;
import com.mimevo.fragments.RestaurantAddReviewFragment;
import com.mimevo.fragments.RestaurantReviewsListFragment;
import com.mimevo.fragments.SuggestStoreFragment;
import com.mimevo.fragments.TabbedSearchFragment;
import com.mimevo.pros.ui.fragments.ProsHomeFragment;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.DeliveryAddress;
import com.mimevo.retrofit.model.DeliveryStore;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SortResponseModel;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.SuperCategoriesData;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.utils.Utils;
import com.squareup.otto.Bus;

import io.paperdb.Paper;

import java.util.ArrayList;
import org.json.JSONObject;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.retrofit.OfferingsVisibilityResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;

public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener,
		FeedbackFragment.ParentActivityMethods, ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {

	protected Bus bus;

	public static class OrderViaChatData {

		private LatLng location;
		private String addressLine;
		private String channelId;
		private int itemCount;
		private String chatMessage;

		public OrderViaChatData(LatLng location, String addressLine, String channelId, int itemCount) {
			this.location = location;
			this.addressLine = addressLine;
			this.channelId = channelId;
			this.itemCount = itemCount;
		}

		public OrderViaChatData(LatLng location, String addressLine, String channelId, String chatMessage, int itemCount) {
			this.location = location;
			this.addressLine = addressLine;
			this.channelId = channelId;
			this.chatMessage = chatMessage;
			this.itemCount = itemCount;
		}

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
	}

	private Handler handler;
	private FABViewTest fabView;
	private PaymentOption paymentOption;

	private Slot selectedSlot;

	private Integer vendorId;
	private DeliveryStore deliveryStore;

	private MenusResponse.KeyValuePair keyValuePair;
	public AppBarLayout appBarLayout;
	private CoordinatorLayout coordinatorLayout;
	public LinearLayout llContainer;
	private RelativeLayout rlContainer;
	private int appBarOffset;
	private DrawerLayout drawerLayout;
	private RelativeLayout fragmentContainer;
	private ApiFetchRestaurantMenu apiFetchRestaurantMenu;
	private MenuBar menuBar;
	private TopBar topBar;
	private boolean isCheckoutPending;
	private ProductsResponse productsResponse;
	private SuperCategoriesData superCategoriesData;
	private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

	private double cartTotal = 0;
	private int cartItemCount = 0;

	public boolean cartOpenPending = false;
	public boolean isReady = false;

	@BindView(R.id.tvCartAmount)
	TextView tvCartAmount;
	@BindView(R.id.tvCheckoutItemsCount)
	TextView tvCheckoutItemsCount;

	private PaytmRechargeDialog paytmRechargeDialog;
	private HomeUtil homeUtil;
	public int currentMenuIndex = -1;
	public int selectedIndex = -1;

	/**
	 * Recomputes from scratch on every call, so the cached fields never carry stale totals;
	 * cartItemCount counts distinct lines with a positive quantity, not units. For example, 3 of
	 * an item at 40 plus 1 at 25 gives a count of 2 and a total of 145.
	 */
	public Pair<Double, Integer> computeCartTotal() {
		this.cartTotal = 0;
		this.cartItemCount = 0;
		// Any exception while walking the cart leaves the partial sums already added, and those
		// are still returned.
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
		if (getSelectedVendor() != null) {
			appBarLayout.p(false, false);
			animateCheckoutBar(View.GONE);
			topBar.subHeaderLayout.setVisibility(View.GONE);
			GAUtils.event("Menus ", "Restaurant Home ", "Feed Clicked ");
			getTransactionUtils().openRestaurantFeed(this, fragmentContainer, getSelectedVendor());
		}
	}

	public void updateFabVisibility(OfferingsVisibilityResponse.OfferingsVisibilityData offering) {
		if (offering != null && fabView != null) {
			if (fabView.setOfferingsVisibility(offering)) {
				if (menuBar != null && menuBar.getMenuAdapter() != null) {
					menuBar.getMenuAdapter().notifyDataSetChanged();
				}
			}

			// When isFatafat() is true, the FAB is hidden everywhere except a MenusFragment that
			// does not ask to hide it. Otherwise it is hidden on every screen but the listed
			// home-style fragments.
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
		if (isMenusMode()) {
			addMenuItemsToCart();
		} else {
			persistCartItems(null);
		}
	}

	private String analyticsLabel;

	/**
	 * The label is computed once and cached, so a later change of app type does not change it.
	 * Each label keeps a trailing space because the analytics events concatenate labels directly.
	 */
	public String getAnalyticsLabel() {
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
		return (SuggestStoreFragment) getSupportFragmentManager().d(SuggestStoreFragment.class.getName());
	}

	/**
	 * The order matters. Item quantities and search state are cleared before the back stack is
	 * popped, and openVendorOrItem runs 300 ms later so the popped fragments are gone first.
	 */
	public void resetFreshState() {
		// isCheckoutPending stays true until the delayed reopen below has run.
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
		// The stored last address is replaced with an empty JSON object rather than removed.
		Prefs.with(this).putString("sp_fresh_last_address_obj", "{}");
		setLastAddressLabel("");
		// resetSlider runs after a short delay, and any failure there is ignored so the rest of
		// the reset still happens.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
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

	/**
	 * The previous vendor saved is the outgoing store if there was one. On the first selection it
	 * is the incoming store itself.
	 */
	public void setSelectedVendor(Integer vendorId, DeliveryStore deliveryStore) {
		this.vendorId = vendorId;
		if (this.deliveryStore != null) {
			savePreviousVendor(this.deliveryStore);
		} else {
			savePreviousVendor(deliveryStore);
		}
		this.deliveryStore = deliveryStore;
		// This auto-unboxes vendorId, so a null id throws here, after the fields above have
		// already been set.
		Prefs.with(this).putInt("sp_vendor_id", vendorId);
	}

	/**
	 * clearCarts removes the stored cart and previous vendor, reloads the client's cart, and then
	 * refreshes the views from that reloaded cart.
	 */
	public void clearCarts() {
		Paper.book().delete("db_meals_cart");
		Paper.book().delete("db_previous_vendor");
		loadCartForClient(Config.getMealsClientId(), true);
		refreshCartOrItems();
	}

	public GroceryFragment getGroceryFragment() {
		return (GroceryFragment) getSupportFragmentManager().d(GroceryFragment.class.getName());
	}

	public SuperCategoriesData getSuperCategoriesData() {
		return superCategoriesData;
	}

	/**
	 * Handles the back press; logs analytics events for the current screen when trackEvent is true
	 */
	public void performBackPressed(boolean trackEvent) {
		// For these root screens in isFatafat() mode, back press leaves straight to the delivery
		// customer app type. It skips all the per-screen handling below.
		if (isFatafat() && (getCurrentFragment() instanceof MealFragment || getCurrentFragment() instanceof FreshHomeFragment
				|| getCurrentFragment() instanceof AnywhereHomeFragment || getCurrentFragment() instanceof MerchantInfoFragment)) {
			saveOfferingState();
			Prefs.with(this).putString("last_opened_client_id", Config.getDeliveryCustomerClientId());
			Prefs.with(this).putInt("sp_apptype", 8);
			// Data.appType is set again from getAppType() only after sp_apptype has been written.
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
						GAUtils.event("Fresh ", getFreshFragment().getSuperCategory().getName() + " Search ", "Back Button Clicked ");
					}
				} else {
					GAUtils.event("Fresh ", "Home Search ", "Back Button Clicked ");
				}
			} else if (getCurrentFragment() instanceof FeedPostDetailFragment) {
				GAUtils.event("Feed ", "Comment ", "Back Button Clicked ");
			}
		}
		// TabbedSearchFragment is told about the back press, and the handling below still
		// continues.
		if (getCurrentFragment() instanceof TabbedSearchFragment) {
			((TabbedSearchFragment) getCurrentFragment()).onBackPress();
		}
		// 8388613 is Gravity.END, where the filter drawer sits
		if (drawerLayout.C(8388613) && getMenusFilterFragment() != null) {
			getMenusFilterFragment().closeFilters(true);
			return;
		}
		// The address screen may consume the back press itself, for example to close an inner
		// state.
		if (getCurrentFragment() instanceof DeliveryAddressesFragment && getDeliveryAddressesFragment().handleBackPressed()) {
			return;
		}
		saveAppTypeIfNeeded(true);
		if (getFeedSpotReservedSharingFragment() != null && getFeedReserveSpotFragment() != null) {
			exitActivity();
			return;
		}
		// A count of 2 here means the feedback screen sits over a single root entry, so leaving it
		// exits the activity unless stayOnBack is set.
		if (getFeedbackFragment() != null && getSupportFragmentManager().f() == 2 && !getFeedbackFragment().stayOnBack) {
			exitActivity();
			return;
		}
		try {
			Utils.hideSoftKeyboard(this, topBar.etSearch);
		} catch (Exception e) {
		}
		AddToAddressBookFragment addToAddressBookFragment = getAddToAddressBookFragment();
		if (addToAddressBookFragment != null && addToAddressBookFragment.hasUnsavedChanges) {
			DialogPopup.showTwoButtonsDialog(this, "", getString(R.string.changes_not_updated_exit),
					getString(R.string.ok), getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The unsaved-changes flag is cleared before re-entering, so the
							// recursive call takes the normal back path instead of showing the
							// dialog again.
							addToAddressBookFragment.hasUnsavedChanges = false;
							performBackPressed(false);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					}, false, false);
		} else if (isReady) {
			// isReady is consumed once. That back press only posts an AddressSearch event and goes
			// no further.
			isReady = false;
			try {
				bus.post(new AddressSearch(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (getCurrentFragment() instanceof MenusFragment && getMenusFragment().isSearchOpened()) {
			getMenusFragment().toggleSearch(true, true);
		} else {
			// While a non-first category is selected and more than one exists, back press first
			// returns to the default category.
			if (getCurrentFragment() instanceof MenusFragment && getSelectedCategoryPosition() > 0
					&& getMenusResponse().getCategories() != null && getMenusResponse().getCategories().size() > 1) {
				getMenusFragment().selectCategory(null);
				return;
			}
			// With a single back-stack entry, a selected category filter is cleared and
			// restaurants are refetched. Without one, the activity exits.
			if (getSupportFragmentManager().f() == 1) {
				if (getMenusFragment() != null && getMenusFragment().selectedCategoryId != -1) {
					getMenusFragment().selectedCategoryId = -1;
					getMenusFragment().fetchRestaurants(true, getSelectedLatLng(), false, null, 0);
				} else {
					exitActivity();
				}
				return;
			}
			if (getCurrentFragment() instanceof FreshSearchFragment) {
				getFreshSearchFragment().clearSearch();
			} else if (getCurrentFragment() instanceof MenusSearchFragment) {
				getMenusSearchFragment().clearSearch();
			}
			// Here super.onBackPressed can run once in this block and again in the final else,
			// popping two entries.
			if (getCurrentFragment() instanceof RestaurantReviewsListFragment && getRestaurantImageFragment() != null) {
				super.onBackPressed();
			}
			if (getCurrentFragment() != null && getCurrentFragment() instanceof FreshSearchFragment) {
				topBar.setSearchVisibility(false);
			}
			if (getCurrentFragment() instanceof RestaurantAddReviewFragment && getRestaurantAddReviewFragment().isKeyboardOpen()) {
				try {
					Utils.hideSoftKeyboard(this, getRestaurantAddReviewFragment().getReviewEditText());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The keyboard is hidden first, and the real back press is delayed 250 ms,
				// presumably so the layout settles.
				handler.postDelayed(backPressRunnable, 250);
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
		return (TabbedSearchFragment) getSupportFragmentManager().d(TabbedSearchFragment.class.getName());
	}

	public void callSuperOnBackPressed() {
		super.onBackPressed();
	}

	private OrderViaChatData orderViaChatData;

	private Runnable backPressRunnable;
	private int backPressCount;

	public void setPaymentOption(PaymentOption paymentOption) {
		this.paymentOption = paymentOption;
	}

	/**
	 * On the first call the server's sorted_by index is adopted. Later calls keep the user's
	 * current choice. An index outside sortOptions throws.
	 */
	public void handleSortResponse(Fragment fragment, JSONObject jsonObject) {
		if (fragment instanceof FreshFragment) {
			if (currentMenuIndex == -1) {
				currentMenuIndex = jsonObject.optInt("sorted_by", 0);
				sortOptions.get(currentMenuIndex).setSelected(true);
			} else {
				sortOptions.get(currentMenuIndex).setSelected(true);
			}
			onSortEvent(new SortSelection(currentMenuIndex));
		}

	}

	/**
	 * Only app type 4 uses the menus keys. Every other value clears the delivery customer cart.
	 */
	public void reorderCart(int appType) {
		Prefs.with(FreshActivity.this).remove(appType == 4 ? "cart_status_reorder_id" : "cart_status_reorder_id_customer_delivery");
		Paper.book().delete(appType == 4 ? "db_menus_cart" : "db_delivery_customer_cart");
		loadCartForClient(appType == 4 ? Config.getMenusClientId() : Config.getDeliveryCustomerClientId(), true);
		refreshCartOrItems();
	}

	public IntentFilter createCartIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("fatafat-cart-broadcast");
		intentFilter.addAction("INTENT_ACTION_RAZOR_PAY_CALLBACK");
		return intentFilter;
	}

	public TopBar getTopBar() {
		return topBar;
	}

	/**
	 * Order and auth order ids come from the stored place-order response. If that response or its
	 * payment info is missing, the exception is swallowed and no service or loading dialog starts.
	 */
	public void startRazorpayCallback(String razorPayPaymentId, String razorPaySignature) {
		try {
			Pair pair = AccessTokenGenerator.getAccessTokenPair(this);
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

	private PlaceOrderResponse placeOrderResponse;

	/**
	 * The response is mirrored to local storage, and null deletes the stored copy so both stay in
	 * step.
	 */
	public void setPlaceOrderResponse(PlaceOrderResponse placeOrderResponse) {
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

	/**
	 * The first vendor with items in the active cart wins. Otherwise a one-shot saved vendor id is
	 * returned and reset to -1. If neither exists, the result is 0.
	 */
	public Integer getSelectedVendorId() {
		for (Integer vendorId : getActiveCart().getVendorCartMap().keySet()) {
			if (getActiveCart().getVendorItems(vendorId).size() > 0) {
				return vendorId;
			}
		}

		int vendorId = Prefs.with(this).getInt("sp_selected_vendor_id", -1);
		if (vendorId != -1) {
			Prefs.with(this).putInt("sp_selected_vendor_id", -1);
			return vendorId;
		} else {
			return 0;
		}
	}

	/**
	 * @return the current visible fragment instance from the container. Returns null if no fragment is present
	 */
	public Fragment getCurrentFragment() {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			return fragmentManager.d(fragmentManager.e(fragmentManager.f() - 1).getName());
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

	public boolean isCheckingOut;
	private int scrollPosition;
	private String searchQuery = "";
	private ArrayList<SortResponseModel> sortOptions = new ArrayList<>();
	private DeliveryAddress deliveryAddress;

	/**
	 * Despite the name, this stores into scrollPosition.
	 */
	public void setSelectedVendorCount(int count) {
		this.scrollPosition = count;
	}

	/**
	 * A zero or negative total hides the checkout bar. On checkout, add-ons and feedback screens
	 * it stays hidden even with a positive total.
	 */
	public void updateCartSummary(double totalPayable, int itemCount) {
		try {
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
				// A count of exactly 1 uses the singular string, and any other count uses the
				// plural.
				tvCheckoutItemsCount.setText(Utils.fromHtml(getString(itemCount == 1 ? R.string.checkout_bracket_item : R.string.checkout_bracket_items, String.valueOf(itemCount))));
			} else {
				animateCheckoutBar(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
