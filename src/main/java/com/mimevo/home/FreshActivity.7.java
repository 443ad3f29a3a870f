package com.mimevo.home;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.adapters.MenusCategoryItemsAdapter;
import com.mimevo.bus.UpdateMainList;
import com.mimevo.datastructure.VendorDirectSearch;
import com.mimevo.dialogs.FreshSortDialog;
import com.mimevo.feed.ui.fragments.FeedAddPostFragment;
import com.mimevo.feed.ui.fragments.FeedClaimHandleFragment;
import com.mimevo.feed.ui.fragments.FeedHomeFragment;
import com.mimevo.feed.ui.fragments.FeedNotificationsFragment;
import com.mimevo.feed.ui.fragments.FeedReserveSpotFragment;
import com.mimevo.fragments.AnywhereHomeFragment;
import com.mimevo.fragments.DeliveryAddressesFragment;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.FreshHomeFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MealFragment;
import com.mimevo.fragments.MenusFragment;
import com.mimevo.fragments.RestaurantReviewsListFragment;
import com.mimevo.retrofit.model.DeliveryAddress;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.feed.generatefeed.FeedDetail;
import com.mimevo.retrofit.model.menus.FetchFeedbackResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.utils.CustomTypeFaceSpan;
import com.mimevo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.DeepLinkAction;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;

@SuppressWarnings("WeakerAccess")
public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener, FeedbackFragment.ParentActivityMethods,
		ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {


	private final String logTag = FreshActivity.class.getSimpleName();

	private RelativeLayout fragmentContainer;
	private DeepLinkAction deepLinkAction;
	private int selectedPosition = 0;

	private MenuBar menuBar;
	private ProductsResponse productsResponse;
	private String addressLine = "", lastOrderId = "";
	private String searchText = "";
	private String locationName = "";

	private VendorDirectSearch vendorDirectSearch;

	private FreshSortDialog sortDialog;

	private MenusCartSelectedLayout cartSelectedLayout;
	private boolean hasCartUpdate;

	private ArrayList<MenusResponse.KeyValuePair> filterGroupTwo;

	private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

	private int collapseThreshold;
	private int scrollOffset;
	private FABViewTest fabView;

	private Item currentItem;

	public RelativeLayout bottomCartLayout;
	public TextView checkoutHintText;

	private DrawerLayout drawerLayout;

	@BindView(R.id.ll_checkout_bar)
	LinearLayout llCheckoutBar;

	private MenusResponse.Vendor vendor;
	private String currencyCode, currencySymbol;

	@BindView(R.id.view_alpha)
	public View viewAlpha;
	private View overlayView;
	private DeliveryAddressView deliveryAddressView;

	private int lastSelectedIndex;

	private State appBarState;

	public enum State {
		EXPANDED,
		COLLAPSED,
		IDLE
	}

	private DeliveryAddress deliveryAddress;

	private FetchFeedbackResponse.Review feedbackReview;
	private UserCheckoutResponse userCheckoutResponse;

	public boolean cartOpenPending = false;
	private List<Integer> selectedIndices;

	public int cartSwitchIndex = -1;
	public boolean cartRefreshed = false;
	private LatLng selectedLatLng;

	private SearchResult searchResult;

	public void drawRatingStars(LinearLayout linearLayout, Double vendorRating, int halfStar, int fullStar, int color) {

		// intValue truncates, so 3.9 gives 3 tinted stars, and the fourth slot is decided by the
		// fraction branch below. A null rating throws here.
		int ratingInt = vendorRating.intValue();
		// Always five stars; views are appended, so callers must clear the layout first or stars
		// pile up on each bind.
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

			// -1 means no colour given and falls back to the delivery-stores green. A real colour
			// int equal to -1 (opaque white) can't be passed through.
			int strColor = color != -1 ? color : ContextCompat.getColor(this, R.color.green_delivery_stores);

			if (i < ratingInt) {
				starImg.setImageResource(fullStar);
				starImg.setColorFilter(new PorterDuffColorFilter(strColor, PorterDuff.Mode.SRC_IN));
			} else if (i == ratingInt) {
				// Only the first decimal of the fraction counts, rounded half-up: 3.25 gives 2.5,
				// then 0.3 after Math.round(2.5)/10.0, so it draws a half star; 3.84 gives 8.4,
				// then 0.8, so a full tinted star.
				double decimal = (vendorRating - Math.floor(vendorRating)) * 10;
				decimal = Math.round(decimal) / 10.0;
				// A partial star below 0.3 draws the full-star image untinted, the same as an
				// empty slot; at 0.8 or more it rounds up to a tinted full star.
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
		this.currencyCode = this.userCheckoutResponse.getCurrencyCode();
		this.currencySymbol = this.userCheckoutResponse.getCurrency();
	}

	public void updateFabMargins() {
		try {
			boolean cartVisible = cartSelectedLayout != null && cartSelectedLayout.getLayout().getVisibility() == View.VISIBLE;
			boolean checkoutVisible = checkoutHintText.getVisibility() == View.VISIBLE;
			// Base 20 dp, plus 50 when the cart bar shows and 25 when the checkout hint shows, so
			// the FAB clears whichever bars are visible (max 95 dp).
			float margin = 20f;
			if (cartVisible) {
				margin += 50f;
			}
			if (checkoutVisible) {
				margin += 25f;
			}
			fabView.setFabBottomMargin(margin);
			float scale = getResources().getDisplayMetrics().density;
			// Converts dp to px with round-half-up: margin 95 dp at density 2.0 gives 190.5,
			// stored as 190. The unconverted dp value goes to the FAB before this step.
			margin = (margin * scale + 0.5f);
			// The cast assumes bottomCartLayout sits directly in a CoordinatorLayout; any other
			// parent throws, and the catch leaves the old margins.
			CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomCartLayout.getLayoutParams();
			layoutParams.leftMargin = 0;
			layoutParams.setMarginStart(0);
			layoutParams.topMargin = 0;
			layoutParams.rightMargin = (int) (ASSL.scaleFactor() * 40f);
			layoutParams.setMarginEnd((int) (ASSL.scaleFactor() * 40f));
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
		return scrollOffset;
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
			Bundle bundle = getIntent().getBundleExtra("app_switch_bundle");
			// A missing bundle throws NullPointerException, which the outer catch swallows, so a
			// normal launch simply does nothing.
			if (bundle.getBoolean("app_cart_switch_bundle", false)) {
				// The 400 ms delay gives the data load time to fill the categories. If neither
				// source has categories yet, cartOpenPending is set so the cart opens once data
				// arrives.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// App type 4 is excluded from the products path and only opens the
							// cart through the menus path.
							if (getAppType() != 4
									&& productsResponse != null && productsResponse.getCategories() != null) {
								refreshCartOrItems();
								// The click on the checkout bar is what opens the cart.
								// refreshCartOrItems must run first so the cart shows current
								// items.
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
		Spannable spannable = new SpannableString(getString(R.string.back_arrow));
		spannable.setSpan(new CustomTypeFaceSpan("", Fonts.iconFont(this)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new RelativeSizeSpan(0.7f), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvReviewsTitle.setText(R.string.reviews);
		tvReviewsTitle.append(" ");
		tvReviewsTitle.append(spannable);
	}

	public int bindVendorDeliveryInfo(MenusResponse.Vendor vendor, TextView tvTimeDisplay, int infoTextColor, boolean swapTimeFirstPart) {
		// A non-empty server text wins. Null falls back to the computed time text. An empty string
		// hides the view, so empty and null differ.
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
			// Numbers must be separated by exactly ", ". A lone comma or a comma with no space
			// leaves one entry, which is then dialled as a single number.
			String[] callNumbers = numbers.split("\\,\\ ");
			// With a single number it dials at once with no chooser. A null contact string throws
			// and is swallowed, so no call starts.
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
		if (!isMenusMode() || getSelectedVendor() == null) {
			getTransactionUtils().openCheckoutMergedFragment(FreshActivity.this, fragmentContainer);
		} else {
			// Checkout type 1 in fatafat mode goes straight to payment with the cart total,
			// skipping the checkout screen. The amount is cast from getCartSummary().first, so
			// that must be a Double.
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
		getActiveMenusCart().setSelectedVendor(vendor);
	}

	public boolean needsFragmentReset() {
		// A reset is needed unless the current fragment is a list fragment, the app bar is idle
		// and an index is selected; -1 marks no selection.
		return getCurrentFragment() == null || !isListFragment(getCurrentFragment()) || appBarState != State.IDLE || lastSelectedIndex == -1;
	}

	public FeedClaimHandleFragment findFeedClaimHandleFragment(){
		return (FeedClaimHandleFragment) getSupportFragmentManager().findFragmentByTag(FeedClaimHandleFragment.class.getName());
	}

	public String getSearchText() {
		return searchText;
	}

	public void handleDeepLink() {
		if (deepLinkAction != null && menuBar != null) {
			DeepLinkAction.openDeepLink(FreshActivity.this, getCurrentLatLng());
		}
	}

	public void setSelectedItem(Item item) {
		this.currentItem = item;
	}

	public int bindDeliveryTimeText(MenusResponse.Vendor vendor, TextView tvTimeDisplay, int infoTextColor, boolean isOfflinePoint) {
		try {
			String text;
			String time, timeSuffix;

			// Open vendors show "min-max mins", for example 20-35 mins, or just the max when no
			// minimum is set. Closed vendors show only the formatted opening time, with time
			// empty.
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
		if (isMenusMode()) {
			// -1 with no item or callback checks for a conflict only; confirming the dialog still
			// clears the cart, but no add is replayed.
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
		if (selectedLatLng == null || TextUtils.isEmpty(getSearchText())) {
			loadLastAddress(appType);
		} else {
			openScreenForType(appType);
		}
	}

	public void setViewAlphaEnabled(boolean enable) {
		if (enable) {
			// Only a view first tagged "Disabled" is re-enabled; an untagged view stays as is, so
			// enabling first without disabling has no effect.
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
			// A conflict means the active cart belongs to another restaurant. Returning false
			// blocks the add until the user confirms, and confirming clears the cart via
			// reorderCart, then replays the pending add.
			if (getSelectedVendor() != null && cart != null && !getSelectedVendor().getRestaurantId().equals(cart.getVendor().getRestaurantId())) {
				DialogPopup.showTwoButtonAlert(FreshActivity.this, "",
						getString(R.string.previous_vendor_cart_message_format, cart.getVendor().getName()),
						getString(R.string.ok), getString(R.string.cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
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
				// The false result comes back before the user answers, so callers must rely on the
				// callback and not on the return value to proceed.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, or no selected vendor or cart, counts as no conflict.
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
		// Client ids are compared in order; an unknown id leaves feedbackData null, and the
		// feedback screen still opens with it.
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
			// These keys are app-side fields that Checkout doesn't take; they are removed here and
			// the email and phone are remapped to prefill keys. A missing user_email or phone_no
			// throws, and the catch skips opening the checkout.
			options.remove("auth_order_id");
			userEmail = options.remove("user_email").toString();
			userPhone = options.remove("phone_no").toString();
			options.put("prefill.email", userEmail);
			options.put("prefill.contact", userPhone);
			options.put("theme.color", "#FD7945");
			// Both branches prefill the saved UPI handle; only prefill.method differs, forcing UPI
			// or leaving the choice open.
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
			// A failure is only logged; the payment result listener is not called, so no callback
			// follows.
			Log.e("TAG", "Error in starting Razorpay Checkout");
		}

	}

	public FeedReserveSpotFragment findFeedReserveSpotFragment(){
		return (FeedReserveSpotFragment) getSupportFragmentManager().findFragmentByTag(FeedReserveSpotFragment.class.getName());
	}

	public String getLastOrderId() {
		return lastOrderId;
	}
}
