package com.mimevo.home;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.adapters.FreshSortingAdapter;
import com.mimevo.analytics.GAUtils;
import com.mimevo.bus.SortSelection;
import com.mimevo.dialogs.FreshSortDialog;
import com.mimevo.feed.ui.fragments.FeedSpotReservedSharingFragment;
import com.mimevo.fragments.AnywhereHomeFragment;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.FreshFragment;
import com.mimevo.fragments.FreshHomeFragment;
import com.mimevo.fragments.FreshSearchFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MenusFragment;
import com.mimevo.fragments.MenusSearchFragment;
import com.mimevo.fragments.VendorMenuFragment;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.DeliveryStore;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SortResponseModel;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.menus.FetchFeedbackResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.Subcategory;
import com.mimevo.retrofit.model.menus.VendorMenuResponse;
import com.mimevo.utils.Utils;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.apis.ApiLoginUsingAccessToken;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;

public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener,
		FeedbackFragment.ParentActivityMethods, ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {

	private final String logTag = FreshActivity.class.getSimpleName();

	private Item currentItem;
	private Slot selectedSlot;
	private int selectedPosition = 0;
	private boolean firstLoadPending = true;
	private Handler handler;
	private RelativeLayout fragmentContainer;
	private DrawerLayout drawerLayout;
	private TopBar topBar;
	public AppBarLayout appBarLayout;
	public TextView checkoutHintText;
	public RelativeLayout bottomCartLayout;
	private MenuBar menuBar;
	private FABViewTest fabView;

	private String searchQuery = "";
	private ArrayList<SortResponseModel> sortOptions = new ArrayList<>();
	private PromoCoupon promoCoupon;

	private double cartTotal = 0.0;
	private int cartItemCount = 0;

	private MenusResponse menusResponse;
	private MenusResponse.KeyValuePair selectedKeyValue;
	private DeliveryStore deliveryStore;
	private ProductsResponse productsResponse;
	private VendorMenuResponse vendorMenuResponse;
	private FetchFeedbackResponse.Review feedbackReview;

	private TransactionUtils transactionUtils;
	private PaytmRechargeDialog paytmRechargeDialog;
	private FreshSortDialog sortDialog;
	private LatLng currentLatLng2;
	private LatLng currentLatLng;
	public int currentPage,
			currentMenuIndex = -1, vendorSortIndex = -1;
	private String currencyCode, currencySymbol;
	private boolean appBarCollapsed;
	private AppBarLayout.OnOffsetChangedListener appBarOffsetChangedListener;

	/**
	 * Created lazily on first call and reused afterwards.
	 */
	@Override
	public Handler getHandler() {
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

	/**
	 * Currency falls back to the default string for both code and symbol until a vendor menu
	 * supplies its own values.
	 */
	public void setMenusResponse(MenusResponse menusResponse) {
		this.currencyCode = getString(R.string.default_currency);
		this.currencySymbol = getString(R.string.default_currency);
		this.menusResponse = menusResponse;
	}

	public void applyVendorMenu(VendorMenuResponse vendorMenuResponse) {
		this.vendorMenuResponse = vendorMenuResponse;
		this.currencyCode = vendorMenuResponse.getCurrencyCode();
		this.currencySymbol = vendorMenuResponse.getCurrencySymbol();
		vendorMenuResponse.getVendorDetails();
	}

	/**
	 * The stored review is kept only when opened from a review; nothing opens without a selected
	 * vendor.
	 */
	public void showVendorBanner(boolean fromReview, float count) {
		if (getSelectedVendor() != null) {
			if (!fromReview)
				this.feedbackReview = null;
			getTransactionUtils().openRestaurantReviewsFragment(this, fragmentContainer, getSelectedVendor().getRestaurantId(), count);
		}
	}

	public void setFirstLoadPending(boolean firstLoadPending) {
		this.firstLoadPending = firstLoadPending;
	}

	/**
	 * Reports whether a saved order-status search exists: both a pending id other than -1 and a
	 * stored JSON array are required. When restore is true, the search is relaunched and the saved
	 * keys are removed even if reading or relaunching threw, so one saved state is replayed at
	 * most once.
	 */
	public boolean restoreOrderStatus(boolean restore) {
		boolean pending = false;
		try {
			Integer pendingId = Prefs.with(this).getInt("order_status_pending_id", -1);
			Integer orderId = Prefs.with(this).getInt("order_status_id", -1);
			String jsonArray = Prefs.with(this).getString("order_status_json_array", null);
			LatLng latLng = Prefs.with(this).getObject("order_status_lat_lng", LatLng.class);
			String atLocation = Prefs.with(this).getString("order_status_address", null);
			if (pendingId != -1 && jsonArray != null) {
				pending = true;
				if (restore) {
					launchVendorSearch(pendingId, true, new JSONArray(jsonArray), latLng, orderId, atLocation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Removal runs outside the try block so a malformed JSON array cannot leave the same state
		// to be retried on every start.
		if (restore) {
			Prefs.with(this).remove("order_status_pending_id");
			Prefs.with(this).remove("order_status_json_array");
			Prefs.with(this).remove("order_status_id");
			Prefs.with(this).remove("order_status_lat_lng");
		}
		return pending;
	}

	private ArrayList<MenusResponse.KeyValuePair> quickFilters, offers, deals;

	public ArrayList<MenusResponse.KeyValuePair> getFilterGroupOne() {
		return quickFilters;
	}

	public ArrayList<MenusResponse.KeyValuePair> getFilterGroupTwo() {
		return offers;
	}

	public ArrayList<MenusResponse.KeyValuePair> getFilterGroupThree() {
		return deals;
	}

	public ArrayList<SortResponseModel> getSortOptions() {
		return sortOptions;
	}

	/**
	 * The chosen position is stored in a different field depending on app type (2, 3, 4, other),
	 * then broadcast on the bus so listening fragments can re-sort.
	 */
	public void showSortDialog() {
		sortDialog = new FreshSortDialog(new FreshSortingAdapter.Callback() {
			@Override
			public void onSortSelected(int position, SortResponseModel data) {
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
			GAUtils.trackEvent("Fresh ", getFreshFragment().getCurrentCategory().getCategoryName(), "Sort Button Clicked ");
		}
	}

	public void openFilterDrawer() {
		GAUtils.trackEvent(getAnalyticsLabel(), "Home ", "Filter Button Clicked ");
		drawerLayout.openDrawer(8388613);
	}

	/**
	 * The drawer lock mode follows the button's visibility, so the drawer cannot be swiped open
	 * while the button is hidden. The indicator shows only while filters are active.
	 */
	public void setFilterButtonVisibility(int visibility) {
		topBar.filterButton.setVisibility(visibility);
		// The filter drawer can only be opened while the filter button is shown
		drawerLayout.setDrawerLockMode(visibility == 0 ? 0 : 1, 8388613);
		topBar.filterIndicator.setVisibility(!hasActiveFilters() ? View.GONE : View.VISIBLE);
	}

	public Slot getSlot() {
		return selectedSlot;
	}

	/**
	 * Menus mode sums its own cart; other modes use the selected sub-item totals. Each pair holds
	 * the amount and the item count.
	 */
	public Pair<Double, Integer> getCartSummary() {
		if (isMenusMode()) {
			return computeCartTotals();
		} else {
			return getSelectedTotal();
		}
	}

	/**
	 * Returns true when a confirmation dialog was shown; the outcome then arrives through the
	 * callback, not the return value. Confirming clears the cart and adopts the new value;
	 * declining reloads the delivery address. With an empty cart, a differing value is adopted
	 * silently.
	 */
	public boolean checkCityChange(final int cityChange, final CityChangeCallback callback) {
		if (getCartSubItems().size() > 0 && getCartCount() != cityChange) {
			DialogPopup.alertPopupTwoButtons(FreshActivity.this, "", getString(R.string.delivery_address_changed_alert),
					getString(R.string.yes), getString(R.string.no), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clearCart();
							updateCartCount(cityChange);
							refreshCartOrItems();
							getCartSummary();
							callback.onCityChangeCancelled2();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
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
	 * The returned totals are computed before the hint and summary UI is refreshed, and a failure
	 * in that refresh is logged without affecting the return value.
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

	/**
	 * Chooses and shows the hint text above the cart. Returns 1 when one of the screen branches
	 * decided the strip's visibility, and 0 when none matched or an exception was swallowed. The
	 * branches are checked in order and the first match wins, so the checkout screen always hides
	 * the strip before any other rule is considered.
	 */
	public int updateDeliveryMessage(Fragment fragment) {
		try {
			boolean checkoutOpen = getCurrentFragment() instanceof FreshCheckoutMergedFragment;
			int visibility = View.GONE;
			if (checkoutOpen) {
				setCheckoutVisibility(View.GONE);
				return 1;
			}
			// The && binds tighter than ||, so any live FreshFragment takes this branch whether or
			// not a vendor menu fragment exists.
			if (getFreshFragment() != null || getFreshSearchFragment() != null && getVendorMenuFragment() == null) {
				if (fragment instanceof FreshFragment || fragment instanceof FreshSearchFragment) {
					if (Data.userData.isFreshMessageEnabled()) {
						if (getProductsResponse() != null && !TextUtils.isEmpty(getProductsResponse().getMessage())) {
							checkoutHintText.setText(getProductsResponse().getMessage());
							visibility = View.VISIBLE;
						} else if (getSuperCategories() != null && !TextUtils.isEmpty(getSuperCategories().getMessage())) {
							checkoutHintText.setText(getSuperCategories().getMessage());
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
			// For vendors, a display message takes priority over the minimum-order hint, and the
			// minimum-order hint takes priority over the free-delivery nudge. Closed vendors and
			// the menus listing get no text here.
			if (fragment instanceof VendorMenuFragment || fragment instanceof MenusSearchFragment) {
				if (getSelectedVendor() != null && !(getCurrentFragment() instanceof MenusFragment) && !getSelectedVendor().isClosed()) {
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

	/**
	 * Rule for products split into category 0 (main items) and category 1 (add-ons): an item
	 * cannot be removed only when some add-on is in the cart, the item itself is not an add-on,
	 * and exactly one main unit is ordered. Removing that last unit would leave add-ons without a
	 * main item.
	 */
	public boolean isItemRemovable(int subCategoryId, SubItem subItem) {
		if (hasSubCategories()) {
			boolean addonPresent = false, firstItemInCart = false;
			// Quantities are synced from the cart first so the counts below match the stored cart
			// rather than stale list values.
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

	/**
	 * Passing null refreshes every sub item in the current products response; a non-null list
	 * refreshes only those items. Errors are logged and leave quantities as they were.
	 */
	public void updateItemCounts(ArrayList<SubItem> subItems) {
		try {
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

	/**
	 * Pops all but the bottom entry, so the root fragment stays. popBackStack is asynchronous, so
	 * the pops have not run yet when this returns.
	 */
	public void popBackStackToRoot() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		int count = fragmentManager.getBackStackEntryCount();
		for (int i = 0; i < count - 1; i++) {
			fragmentManager.popBackStack();
		}
	}

	public void clearSearchFocus() {
		try {
			if (getTopBar() != null && getTopBar().searchEditText != null) {
				getTopBar().searchEditText.clearFocus();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Trimmed on read, so the stored query can keep the user's trailing spaces.
	 */
	public String getSearchQuery() {
		return searchQuery.trim();
	}

	public void openItemDetails(int position, Item item) {
		setSelectedItem(item);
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

	/**
	 * Both the cart and the previous-vendor record are deleted before reloading, so the reload
	 * starts from an empty store.
	 */
	public void clearCart() {
		Paper.book().delete("db_fresh_cart");
		Paper.book().delete("db_previous_vendor");
		loadCartForClient(Config.getFreshClientId(), true);
		refreshCartOrItems();
	}

	/**
	 * Type 1 clears the fresh cart, type 3 resets state, types 4 and 8 reorder their cart, and all
	 * others clear the carts. Afterwards, item quantities shown in the lists are zeroed, using the
	 * vendor menu for types 4 and 8 and the products response for the rest.
	 */
	public void resetItemQuantities(int appType) {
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
					// A category holds either subcategories or a flat item list; subcategories are
					// checked first.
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

	/**
	 * Type 6 reads from its own key; all other types share the fresh key. The "{}" default parses
	 * to an object with no address, which falls through to the nearby saved address and then to a
	 * location lookup. A nearby match is saved as the new last address.
	 */
	public void loadLastAddress(int type) {
		try {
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

	/**
	 * The 10 ms delay lets the queued back-stack pops run before the client is switched. For the
	 * menus client with its fragment present, it shows the restaurant category directly if data is
	 * loaded and idle, and otherwise starts a load.
	 */
	public void selectClientDelayed(String clientId) {
		popBackStackToRoot();
		handler.postDelayed(new Runnable() {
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

	/**
	 * The cart for the client is loaded first. If that client's data is missing, a login call for
	 * it is made, and the switch steps run only after a success that actually produced the data. A
	 * retry repeats the whole selection, including the cart load.
	 */
	public void selectClient(final String clientId) {
		loadCartForClient(clientId, false);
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
						// The availability check is repeated because a successful login does not
						// by itself guarantee data for this client.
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
			saveCarts();
			Prefs.with(FreshActivity.this).save("last_opened_client_id", clientId);
			handleClientSwitch(clientId, false);
		}
	}

	/**
	 * Falls back to the globally stored coordinates when no location has been set here.
	 */
	public LatLng getCurrentLatLng() {
		return currentLatLng2 != null ? currentLatLng2 : new LatLng(Data.latitude, Data.longitude);
	}

	public void setSelectedLatLng(LatLng currentLatLng2) {
		this.currentLatLng = currentLatLng2;
	}

	public interface CityChangeCallback {
		void onCityChangeCancelled();

		void onCityChangeCancelled2();
	}

}
