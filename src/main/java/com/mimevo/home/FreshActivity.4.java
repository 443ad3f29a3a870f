package com.mimevo.home;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.jugnoo.pay.activities.PaySDKUtils;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.analytics.GAUtils;
import com.mimevo.datastructure.FilterCuisine;
import com.mimevo.feed.ui.fragments.FeedPostDetailFragment;
import com.mimevo.fragments.AddToAddressBookFragment;
import com.mimevo.fragments.AnywhereHomeFragment;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MenusFragment;
import com.mimevo.fragments.MerchantInfoFragment;
import com.mimevo.fragments.RestaurantImageFragment;
import com.mimevo.fragments.VendorMenuFragment;
import com.mimevo.retrofit.model.DeliveryStore;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.utils.Utils;
import com.squareup.otto.Bus;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.GoogleJungleCaching;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;

public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener,
		FeedbackFragment.ParentActivityMethods, ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {

	private final String logTag = FreshActivity.class.getSimpleName();

	private MenuBar menuBar;
	private TopBar topBar;
	private FABViewTest fabView;
	private LatLng currentLatLng2;
	private String locationName = "";
	private String addressLine = "";

	public int selectedIndex = -1;
	private DeliveryStore deliveryStore;

	private PaySDKUtils paySdkUtils;

	private AppCart appCart, mealsCart;
	private MenusCart menusCart, deliveryCustomerCart;

	private String cuisineName = "";

	private Integer vendorId;

	private ProductsResponse productsResponse;
	private MenusResponse menusResponse;
	protected Bus bus;
	private boolean isCheckoutPending;
	private PromoCoupon promoCoupon;
	private TransactionUtils transactionUtils;

	private ApiFetchWalletBalance walletBalanceApi;
	private ArrayList<FilterCuisine> cuisineFilters;
	private ArrayList<MenusResponse.KeyValuePair> quickFilters;
	private MenusResponse.KeyValuePair selectedKeyValue;
	private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
	private boolean hasCartUpdate;

	private boolean fatafatEnabled;
	private OfferingsVisibilityController offeringsVisibilityController;

	public AnywhereHomeFragment getAnywhereHomeFragment() {
		return (AnywhereHomeFragment) getSupportFragmentManager().d(AnywhereHomeFragment.class.getName());
	}

	public FeedPostDetailFragment getFeedPostDetailFragment() {
		return (FeedPostDetailFragment) getSupportFragmentManager().
				d(FeedPostDetailFragment.class.getName());
	}

	public static class OrderViaChatData {
		private LatLng location;
		private String addressLine;
		private String channelId;
		private String chatMessage;
		private int itemCount;

		/**
		 * The chat message is set only by this constructor; the four-argument one leaves it null.
		 */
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

		public OrderViaChatData(LatLng location, String addressLine, String channelId, int itemCount) {
			this.location = location;
			this.addressLine = addressLine;
			this.channelId = channelId;
			this.itemCount = itemCount;
		}
	}

	/*
	To save the User Cart in DB
	 */
	private void saveCarts() {
		// Each app type has its own Paper key; a null cart deletes its key so a stale cart is not
		// restored later. App types other than 1, 2, 4 and 8 leave storage untouched.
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
			// The callback is built once and reused, so later calls only run the time check and
			// fetch.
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
                                    setPaymentOption(MyApplication.getInstance().getWalletCore().getDefaultPaymentOption());
                                    closeMenuBar();
                                    Intent intent = new Intent("INTENT_ACTION_WALLET_UPDATE");
                                    LocalBroadcastManager.getInstance(FreshActivity.this).d(intent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
							}

							@Override
							public void onRetryClick(View v) {

							}

							@Override
							public void onCancelClick(View v) {

							}

							@Override
							public void onFinish() {

							}
						});
			}

		// Defaults to ten minutes ago when no fetch time is stored, so the first call always
		// passes the five-minute check and fetches.
		long lastTime = Prefs.with(activity).getLong("checkBalanceLastTime", System.currentTimeMillis() - 600000);
			// Refetches only when at least 300000 ms (five minutes) have passed since the stored
			// time; e.g. a time stored four minutes ago skips the fetch.
			boolean checkRecentBalance = System.currentTimeMillis() - lastTime >= 300000;
			if (checkRecentBalance) {
				walletBalanceApi.fetchBalance(false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private RelativeLayout headerLayout2;
	private RelativeLayout fragmentContainer;
	public LinearLayout headerLayout;
	public LinearLayout bottomLayout;
	public RelativeLayout bottomCartLayout;
	public ImageView backIcon;
	public TextView restTitleView;
	public TextView deliveryLabel;
	public TextView itemCountText;
	public TextView checkoutHintText;
	public TextView fatafatIconDesc;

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
				if (getSelectedVendor() != null && !TextUtils.isEmpty(getSelectedVendor().getImage()))
					showAddressBar();
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ViewGroup parent = findViewById(R.id.llSearchCart);
			LayoutTransition layoutTransition = parent.getLayoutTransition();
			if (layoutTransition != null) {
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
	private int backPressCount;

	private Runnable exitRunnable;

	private void handleBackPress() {
		// The count goes back to its start only through exitRunnable, which is reposted for 2000
		// ms on each press, so two presses within two seconds leave the app.
		++backPressCount;
		// Removing the pending runnable first means only the latest press starts the two-second
		// window.
		getHandler().removeCallbacks(exitRunnable);
		getHandler().postDelayed(exitRunnable, 2000);
		if (backPressCount >= 2) {
			// The activity task is finished before Utils.exitApp so no screen stays in the back
			// stack.
			ActivityCompat.m(this);
			Utils.exitApp();
		} else {
			Utils.showToast(this, getString(R.string.press_back_again_to_quit));
		}
	}

	private void initFatafatFab() {
		bottomCartLayout = findViewById(R.id.rlMenuLabelfatat);
		ImageView menuLabelFatafat = findViewById(R.id.menuLabelFatafat);
		fatafatIconDesc = findViewById(R.id.tv_fatafat_icon_desc);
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
			// A checkout or feedback screen on top blocks the refresh, so a new address does not
			// reload data behind an open order.
			boolean fragmentOnTop = getCheckoutFragment() != null
					|| getFeedbackFragment() != null
					|| getProsCheckoutFragment() != null /*Similar CheckoutFragment for Pros*/;
			if (!fragmentOnTop) {
				// the menus fragment does not use the offerings controller
				boolean updateOfferings = true;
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
						// The controller is created on first use with the location at that time;
						// later calls pass the current location through update.
						if (offeringsVisibilityController == null) {
							offeringsVisibilityController = new OfferingsVisibilityController(this, getCurrentLatLng(), fabView, menuBar);
						}
						offeringsVisibilityController.update(getCurrentLatLng());
					}
				}
				// The delivery address is saved only when a refresh path ran, not when a checkout
				// or feedback screen is on top.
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
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		// Reads the name of the top back stack entry; this throws when the back stack is empty,
		// because the index becomes -1.
		String fragmentTag = supportFragmentManager.e(supportFragmentManager.f() - 1).getName();
		if(fragmentTag.equalsIgnoreCase(AddToAddressBookFragment.class.getName())){
			return (AddToAddressBookFragment) supportFragmentManager.d(fragmentTag);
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

		// A blank key/value pair is stored when nothing is selected, so the saved object is never
		// null.
		if (selectedKeyValue == null)
			selectedKeyValue = new MenusResponse.KeyValuePair("");
		// Types 4 and 8 keep separate filter keys; every type other than 4 uses the
		// delivery-customer keys.
		Prefs.with(this).putObject(isMenus ? "sp_menus_filter_sort_by_obj"
						: "sp_delivery_customer_filter_sort_by_obj",
				selectedKeyValue, MenusResponse.KeyValuePair.class);
		// After saving, the blank placeholder is turned back into null, so hasActiveFilters still
		// reads no sort selection.
		if (selectedKeyValue != null && TextUtils.isEmpty(selectedKeyValue.getKey()))
			selectedKeyValue = null;
		JsonElement json = gson.A(cuisineFilters, new TypeToken<List<FilterCuisine>>() {

		}.e());
		// Only a JSON array is saved; any other result leaves the earlier saved value in place.
		if (json != null && json.d()) {
			Prefs.with(this).putString(isMenus ? "sp_menus_filter_cuisines_gson"
							: "sp_delivery_customer_filter_cuisines_gson",
					json.a().toString());
		}

		JsonElement jsonQuick = gson.A(quickFilters, new TypeToken<List<MenusResponse.KeyValuePair>>() {

		}.e());
		if (jsonQuick != null && jsonQuick.d()) {
			Prefs.with(this).putString(isMenus ? "sp_menus_filter_quick_obj"
							: "sp_delivery_customer_filter_quick_obj",
					jsonQuick.a().toString());
		}
	}

	public void setSearchText(String searchText) {
		if (topBar != null && topBar.searchEditText != null && searchTextWatcher != null) {
			// The watcher is detached while the text is set, so setting text from code does not
			// fire a new search; all three must be non-null or nothing changes.
			topBar.searchEditText.removeTextChangedListener(searchTextWatcher);
			topBar.searchEditText.setText(searchText);
			topBar.searchEditText.addTextChangedListener(searchTextWatcher);
		}
	}

	private boolean cartChanged;
	private TextWatcher searchTextWatcher;
	private Gson gson;
	
	public AddToAddressBookFragment getAddToAddressBookFragment() {
		return (AddToAddressBookFragment) getSupportFragmentManager().d(AddToAddressBookFragment.class.getName());
	}

	public boolean isFatafat() {
		return fatafatEnabled;
	}

	private int selectedPosition = 0;
	public void setSearchAddress(String searchText){
		this.searchText = searchText;
	}

	private String searchText = "";

	public void fetchAddressAndOffers(LatLng latLng, final int iconType) {
		try {
			DialogPopup.showLoadingDialog(this, "Loading...");
			// The callback runs after the address lookup finishes; the loading dialog stays up
			// until then.
			GoogleJungleCaching.INSTANCE.fetchAddress(latLng, (address, region) -> {
				Log.i(logTag, "getAddressAndFetchOfferingData address=" + address);
				try {
					// A resolved address is preferred over the region name; when both are null the
					// search address becomes null.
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
					// Failures inside the callback show a server error, while failures starting
					// the lookup show a lost connection.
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
		return (MerchantInfoFragment) getSupportFragmentManager().d(MerchantInfoFragment.class.getName());
	}

	public boolean isRefreshPending() {
		return hasCartUpdate;
	}

	public void refreshCurrentView() {
		if (isMenusMode()) {
			saveSelectedItems();
		} else {
			updateSubItemSelection(null);
		}
	}

	public void setSearchMode(int mode){
		this.selectedPosition = mode;
	}

	
	public boolean hasActiveFilters() {
		// Throws when either filter list is null; an empty list counts as no filter.
		return selectedKeyValue != null || cuisineFilters.size() > 0 || quickFilters.size() > 0;
	}

	public void setSearchTerm(String locationName) {
		this.locationName = locationName;
	}

	public int getAppType() {
		// Every type check reads the preference again, so a change to the stored app type shows up
		// at once.
		return Prefs.with(this).getInt("sp_apptype", Data.defaultAppType);
	}

	public DeliveryStore getDeliveryStore() {
		// Falls back to the stored previous vendor only while no store is set; if that is null
		// too, this returns null.
		if (deliveryStore == null)
			deliveryStore = getPreviousVendor();
		return deliveryStore;
	}

	public boolean isDataAvailableFor(String getClientId){
		// Unknown client ids return false; each known id checks whether its data block is loaded.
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
		// App type 2 always uses vendor id 0; other types cache the stored id, default 0, after
		// the first read.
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
		// Needs more than one category, with subitems in the second one, at index 1; index 0 is
		// not checked.
		return Prefs.with(this).getInt("sp_apptype", Data.defaultAppType) == 2
				&& getProductsResponse().getCategories().size() > 1 && getProductsResponse().getCategories().get(1).getSubItems() != null
				&& getProductsResponse().getCategories().get(1).getSubItems().size() > 0;
	}

	public void saveLastAddress(int iconType) {
		try {
			Gson gson = new Gson();
			SearchResult searchResult;
			// Throws when the current location is null; the catch then skips the save.
			searchResult = new SearchResult(getLastOrderId(), getSearchText(),
					"", getCurrentLatLng().latitude, getCurrentLatLng().longitude, getLocationName(), getLocationAddress());

			searchResult.setType(getCurrentPage());
			searchResult.setSource(1);

			// Type 6 keeps its own last address key; every other type shares the fresh key.
			if (iconType == 6) {
				Prefs.with(this).putString("sp_asklocal_last_address_obj", gson.u(searchResult, SearchResult.class));
			}
			else {
				Prefs.with(this).putString("sp_fresh_last_address_obj", gson.u(searchResult, SearchResult.class));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLastAddressLabel(String addressLine){
		this.addressLine = addressLine;
	}

	public AppCart getActiveCart() {
		// Type 2 uses the meals cart and every other type uses appCart, including the menus types
		// 4 and 8.
		return getAppType() == 2 ? mealsCart : appCart;
	}

	public OrderViaChatData getOrderViaChatData() {
	    return orderViaChatData;
    }

	private OrderViaChatData orderViaChatData;

	private boolean firstLoadPending = true;

	public boolean isFirstLoad() {
		return firstLoadPending;
	}

	public void addItemToCart(SubItem item) {
		// Throws when the active cart is null.
		getActiveCart().addItem(getVendorId(), item);
	}

	public void setSearchLatLng(LatLng currentLatLng){
		this.currentLatLng2 = currentLatLng;
	}

	public boolean isSearchInProgress() {
		return cartChanged;
	}

	public int resolveColor(String hex, Integer id){
		// Only six-digit "#RRGGBB" strings are parsed; "#AARRGGBB", short forms and null use the
		// resource color, or the light text color when no id is given.
		if (hex != null && hex.startsWith("#") && hex.length() == 7){
			return Color.parseColor(hex);
		} else {
            return id != null ? ContextCompat.d(this, id) : ContextCompat.d(this, R.color.text_color_light);
		}
	}

	public boolean isMenusMode(){
		return getAppType() == 4
				|| getAppType() == 8;
	}

	public void onSearchClicked() {
		try {
			if (isMenusMode()) {
				// A negative category id marks the menus home list, which opens the full search
				// screen; a category view toggles search in place.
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
					// The vendor search screen opens only when needsFragmentReset allows it.
					if(needsFragmentReset()) {
						getTransactionUtils().openVendorMenuSearchFragment(this, fragmentContainer);
					}
				}
			} else {
				if (getFreshFragment() != null) {
					// Reads the super category id before the null check below, so a null super
					// category throws here and the catch ends the call.
					getTransactionUtils().openSearchFragment(this, fragmentContainer, getFreshFragment().getSuperCategory().getSuperCategoryId(), getSuperCategories().getData().getValue());
					if (getFreshFragment().getSuperCategory() != null) {
						GAUtils.event("Fresh ", getFreshFragment().getSuperCategory().getSuperCategoryName(), "Search Button Clicked ");
					}
				} else {
					// -1 stands for no super category on the home screen.
					getTransactionUtils().openSearchFragment(this, fragmentContainer, -1, getSuperCategories().getData().getValue());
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

	public int getCartCount() {
		try {
			return getActiveCart().getItemCount();
		} catch (Exception e) {
			e.printStackTrace();
			// -1 means the count could not be read, for example when the active cart is null, as
			// opposed to an empty cart.
			return -1;
		}
	}

	public PaySDKUtils getPaySdkUtils() {
		// Created on first use and kept for the life of the activity.
		if (paySdkUtils == null) {
			paySdkUtils = new PaySDKUtils();
		}
		return paySdkUtils;
	}

	public boolean isLocationResolved() {
		return isCheckoutPending;
	}

}
