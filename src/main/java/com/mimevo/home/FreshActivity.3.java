package com.mimevo.home;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.analytics.GAUtils;
import com.mimevo.commoncalls.ApiFetchRestaurantMenu;
import com.mimevo.feed.ui.fragments.FeedHomeFragment;
import com.mimevo.feed.ui.views.TypeWriterTextView.Typewriter;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.MenusFilterFragment;
import com.mimevo.fragments.VendorMenuFragment;
import com.mimevo.retrofit.model.DeliveryStore;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SortResponseModel;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.SuperCategoriesData;
import com.mimevo.retrofit.model.menus.FetchFeedbackResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.Subcategory;
import com.mimevo.utils.Utils;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.DeepLinkAction;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;

public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener,
		FeedbackFragment.ParentActivityMethods, ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {
	private final String logTag = FreshActivity.class.getSimpleName();
	public boolean isBookingVisible;
	private boolean fatafatEnabled;
	public int currentMenuIndex = -1, previousMenuIndex = -1;
	private View bottomBarView;
    private View overlayView;

	private TopBar topBar;
	private MenuBar menuBar;
	public LinearLayout headerLayout;
	private RelativeLayout headerLayout2;
	private boolean showingEarlyBirdDiscount;
	private FABViewTest fabView;
	private PushDialog pushDialog;
	private DrawerLayout drawerLayout;
	@BindView(R.id.llRightDrawer)
	public LinearLayout llRightDrawer;
	@BindView(R.id.vCheckoutShadow)
	View vCheckoutShadow;
	public TextView checkoutHintText;

	public TextView restTitleView, itemCountText;
	private ImageView backArrow;

	private Typewriter typewriter;

	private String searchText = "";
	private String cuisineName = "";
	private int selectedPosition = 0;
	private String addressLine = "";
	private String searchQuery = "";
	private ArrayList<SortResponseModel> sortOptions = new ArrayList<>();
	private MenusResponse.Vendor vendor;
	private RelativeLayout fragmentContainer;
	private TransactionUtils transactionUtils;
    private Slot selectedSlot;

    public RelativeLayout bottomCartLayout;
	private double cartTotal = 0;
	private int cartItemCount = 0;
    private AppCart mealsCart, appCart;
    private MenusCart menusCart, deliveryCustomerCart;
	public boolean isReady = false;
	private ApiFetchRestaurantMenu menuFetcher;
	private DeepLinkAction deepLinkAction;
	private PaytmRechargeDialog paytmRechargeDialog;
	private DeliveryAddressView deliveryAddressView;
	private PaymentOption paymentOption;
	private SuperCategoriesData superCategories;
	private LatLng currentLatLng2;
	private FetchFeedbackResponse.Review feedbackReview;
	private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

	// region ------- App Bar State Change Logic ----------

	public enum State
	{
		EXPANDED,
		COLLAPSED,
		IDLE
	}

	/**
	 * Applies the look for one app bar state; IDLE only restores visibility and leaves colours and
	 * alpha from the previous state.
	 */
	private void applyAppBarState(AppBarLayout appBarLayout, State state)
	{
		switch (state) {
			case EXPANDED:
				getSupportActionBar().r(new ColorDrawable(Color.TRANSPARENT));
				topBar.titleView.setVisibility(View.INVISIBLE);
				topBar.getLeftIcon().setSelected(true);
				topBar.getRightIcon().setAlpha(255f);
				topBar.searchIcon.setSelected(true);
				topBar.cartIcon.setSelected(true);
				topBar.locationIcon.setAlpha(255f);
				topBar.profileIcon.setAlpha(255f);
				// mutate keeps the colour filter from reaching other users of the same drawable.
				topBar.backIcon.getDrawable().mutate().setColorFilter(Color.WHITE,
						PorterDuff.Mode.SRC_ATOP);
				topBar.backIcon.getDrawable().setAlpha(255);
				restTitleView.setTextColor(restTitleView.getTextColors().withAlpha(255));
				headerLayout.setAlpha(1);
				itemCountText.setAlpha(1);			
				break;
			case COLLAPSED:
				getSupportActionBar().r(new ColorDrawable(Color.WHITE));
				headerLayout2.setVisibility(View.GONE);
				topBar.getLeftIcon().setSelected(false);
				topBar.getRightIcon().setAlpha(255f);
				topBar.searchIcon.setSelected(false);
				topBar.cartIcon.setSelected(false);
				topBar.locationIcon.setAlpha(255f);
				topBar.profileIcon.setAlpha(255f);
				topBar.backIcon.getDrawable().mutate().setColorFilter(ContextCompat.d(this, R.color.lightBlackTxtColor),
						PorterDuff.Mode.SRC_ATOP);
				topBar.backIcon.getDrawable().setAlpha(255);
				topBar.titleView.setTextColor(topBar.titleView.getTextColors().withAlpha(255));
				break;
			case IDLE:
				headerLayout2.setVisibility(View.VISIBLE);
				topBar.titleView.setVisibility(View.VISIBLE);
				break;
		}
	}
	// endregion

	private void bindAddPostViews() {
		overlayView = findViewById(R.id.add_post);
		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add-post bar reacts only while the feed home fragment is current.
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
			deliveryAddressView.addressLayout.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					onDeliveryAddressClicked();
				}
			});
		}
	}

	private void setAddressText(String address) {
		if (deliveryAddressView != null) {
			deliveryAddressView.addressText.setText(address);
		}
		getTopBar().getAddressTextView().setText(address);
	}

	/**
	 * Returns false when the active cart holds items of a vendor other than the current one, after
	 * offering to clear the previous vendor's items.
	 */
	private boolean isCartFromSameVendor() {
		for (Integer vendorId : getActiveCart().getCartMap().keySet()) {
			// A vendor entry with no items does not count as a conflict.
			if (!vendorId.equals(getVendorId()) && getActiveCart().getItems(vendorId).size() > 0) {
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
										getActiveCart().getVendorItems(previousVendor.getVendorId()).clear();
									}
								}
							},

							new View.OnClickListener() {
								@Override
								public void onClick(View view) {

								}
							}, true, false);
				}

				// False is returned even when no previous vendor is found and no dialog is shown.
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores app type 6 and the anywhere client as last opened, but only with the feed home in the
	 * stack, in menus mode, and on the vendor menu when from the feedback popup or on checkout
	 * otherwise.
	 */
	private void saveAppTypeIfNeeded(boolean fromFeedbackPopUp) {
		if (findFeedHomeFragment() != null && isMenusMode() && ((fromFeedbackPopUp && getCurrentFragment() instanceof VendorMenuFragment)
				|| (!fromFeedbackPopUp && getCurrentFragment() instanceof FreshCheckoutMergedFragment))) {
			Prefs.with(this).saveInt("sp_apptype", 6);
			Prefs.with(this).saveString("last_opened_client_id", Config.getAnywhereClientId());
		}
	}
    
    private FeedbackFragment getFeedbackFragment() {
        return (FeedbackFragment)getSupportFragmentManager().d(FeedbackFragment.class.getName());
    }
	
	/**
	 * Work is done only when visibility actually changes; running animations are cleared first so
	 * they cannot undo the new state.
	 */
	private void setCheckoutVisibility(int vv) {
		if (checkoutHintText.getVisibility() != vv) {
			checkoutHintText.clearAnimation();
			vCheckoutShadow.clearAnimation();
			checkoutHintText.setVisibility(vv);
			// The shadow is only ever made visible here; hiding the hint leaves it as is.
			if (vv == View.VISIBLE) {
				vCheckoutShadow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Grows the view from width 1 to its measured size, switching to WRAP_CONTENT at the end so
	 * later content changes still fit.
	 */
	public static void expand(final View v) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final int targetWidth = v.getMeasuredHeight();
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
		// Duration is one millisecond per dp of target size, e.g. 300 px at density 2.0 gives 150
		// ms.
		a.setDuration((int)(targetWidth / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	private void showPaytmRechargeDialog() {
		try {
			// The dialog is only shown or refreshed while recharge info is present; both callbacks
			// clear it, so it is not offered again.
			if (Data.userData.getPaytmRechargeInfo() != null) {
				// When a dialog is already showing, its values are updated in place rather than
				// stacking a second dialog.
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
								// Backdating the last balance check by ten minutes lets
								// checkWalletBalance treat the balance as stale and fetch it again
								// at once.
								Prefs.with(FreshActivity.this).saveLong("checkBalanceLastTime", System.currentTimeMillis() - 10 * 60 * 1000);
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

    private Pair<Double, Integer> getSelectedTotal(){
        return updateCartAfterItemChange(null);
    }

	private void showPushDialog() {
		// Any dialog already open is dismissed first, so only one push dialog exists and
		// pushDialog always refers to it.
		dismissPushDialog(false);
		// An empty JSON object is the default when no content was saved.
		String mPushDialogContent = Prefs.with(this).getString("push_dialog_content", "{}");
		PushDialog mPushDialog = new PushDialog(this, new PushDialog.Callback() {
			@Override
			public void onButtonClicked(int action, String deepLink, int clientId) {
				// A client id other than -1 opens vendor search; otherwise an empty deep link uses
				// the action index, and any other link is opened as a URL.
				if (clientId != -1) {
					try {
						launchVendorSearch(clientId, false, null, null, -1, null);
						Utils.hideSoftKeyboard(FreshActivity.this, fragmentContainer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("".equalsIgnoreCase(deepLink)) {
					Data.deepLinkIndex = action;
					DeepLinkAction.openDeepLink(FreshActivity.this, getCurrentLatLng());
				} else {
					Utils.openUrl(FreshActivity.this, deepLink);
				}

			}
		});
		mPushDialog.show(mPushDialogContent);
		if (drawerLayout.C(Gravity.START)) {
			drawerLayout.d(Gravity.START);
		}
		pushDialog = mPushDialog;
	}

	/**
	 * Switches the screen to the given client: picks the cart, the home fragment and the saved app
	 * type, then sets the floating button and cart bar margins.
	 */
	private void handleClientSwitch(String clientId, boolean initial) {
		float addCartViewBottomMargin = 60f;
		try {
			// On the first switch, a restored order or a pending deep-link client id forces the
			// delivery customer client, overriding the requested one.
			if (initial && Data.userData != null && Data.userData.isDeliveryCustomerEnabled()) {
				final boolean restoreOrder = restoreOrderStatus(false);
				if (restoreOrder || !Prefs.with(FreshActivity.this).getString("sp_client_id_via_deep_link", "").equalsIgnoreCase("")) {
					Config.setClientId(FreshActivity.this, Config.getDeliveryCustomerClientId());
					clientId = Config.getDeliveryCustomerClientId();
				}
			}

			// The app type is saved early so that refreshCartOrItems and loadCartForClient below
			// already see the new client.
			if(clientId.equalsIgnoreCase(Config.getMealsClientId())) {
				Prefs.with(FreshActivity.this).saveInt("sp_apptype", 2);
			} else if (clientId.equalsIgnoreCase(Config.getFreshClientId())) {
				Prefs.with(FreshActivity.this).saveInt("sp_apptype", 1);
			}

			// On a switch from another client the current cart and summary are refreshed first;
			// the first load has no previous state to refresh.
			if (!initial) {
				refreshCartOrItems();
				getCartSummary();
			}

			// forceLoad is true so the cart is always reread from storage for the new client.
			loadCartForClient(clientId, true);

			if (clientId.equalsIgnoreCase(Config.getMealsClientId())) {
				Prefs.with(FreshActivity.this).saveInt("sp_apptype", 2);
				showMealFragment(initial);
			} else if (clientId.equalsIgnoreCase(Config.getGroceryClientId())) {
				resumeCartFromSwitch();
				showGroceryFragment();
				Prefs.with(FreshActivity.this).saveInt("sp_apptype", 3);
			} else if (clientId.equalsIgnoreCase(Config.getMenusClientId()) || clientId.equalsIgnoreCase(Config.getDeliveryCustomerClientId())) {
				getTopBar().searchEditText.setHint(getString(R.string.search_items_menus));
				// Menus uses product type 4 and delivery customer uses 8; the same number is saved
				// as the app type.
				int productType = clientId.equalsIgnoreCase(Config.getMenusClientId()) ? 4 : 8;
				loadFilters(productType);

				resumeCartFromSwitch();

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

				Prefs.with(FreshActivity.this).saveInt("sp_apptype", productType);
				// Posting defers the filter fragment until the current fragment work finishes; the
				// isFinishing check stops a commit on a closing activity.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							if (!isFinishing()) {
								FragmentTransaction ft = getSupportFragmentManager().a();
								ft.q(llRightDrawer.getId(), new MenusFilterFragment(), MenusFilterFragment.class.getName());
								ft.i();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else if (clientId.equalsIgnoreCase(Config.getAnywhereClientId())) {
				showAnywhereHome(initial);
				Prefs.with(FreshActivity.this).saveInt("sp_apptype", 6);
			} else if(clientId.equalsIgnoreCase(Config.getProsClientId())){
				showProsHomeFragment();
				Prefs.with(FreshActivity.this).saveInt("sp_apptype", 7);
			}else if (clientId.equalsIgnoreCase(Config.getFreshClientId())) {
				Prefs.with(FreshActivity.this).saveInt("sp_apptype", 1);
				resumeCartFromSwitch();
				showFreshHomeFragment(initial);

			}

			// The deep-link client id is kept only while a menus-style client is open; any other
			// client clears it.
			if (!(clientId.equalsIgnoreCase(Config.getMenusClientId()) || clientId.equalsIgnoreCase(Config.getDeliveryCustomerClientId()))) {
				Prefs.with(this).saveString("sp_client_id_via_deep_link", "");
			}

			// An offer strip with text on the meals screen, or on the anywhere screen outside
			// fatafat, takes room at the bottom, so the margin grows from 60 to 95.
			if ((getAppType() == 2 && Data.getMealsData() != null
					&& Data.getMealsData().getOfferStripData() != null && !TextUtils.isEmpty(Data.getMealsData().getOfferStripData().getText())) ||
					(!isFatafat() && getAppType() == 6
							&& Data.getAnywhereData() != null
							&& Data.getAnywhereData().getOfferStripData() != null && !TextUtils.isEmpty(Data.getAnywhereData().getOfferStripData().getText()))) {
				addCartViewBottomMargin = 95f;
			}
			fabView.setBottomMargin(addCartViewBottomMargin);
			fabView.setTopMargin(200f);

			float scale = getResources().getDisplayMetrics().density;
			// Converts dp to pixels with rounding, e.g. 60dp at density 2.0 gives 120 px and 95dp
			// at 2.5 gives 238 px.
			int dpAsPixels = (int) (addCartViewBottomMargin*scale + 0.5f);


			ViewGroup.MarginLayoutParams mlp = (CoordinatorLayout.LayoutParams) bottomCartLayout.getLayoutParams();
			mlp.leftMargin = 0;
			mlp.setMarginStart(0);
			mlp.topMargin = 0;
			mlp.rightMargin = (int)(ASSL.scale() * 40);
			mlp.setMarginEnd((int)(ASSL.scale() * 40));
			mlp.bottomMargin = dpAsPixels;

			bottomCartLayout.setLayoutParams(mlp);
			bottomCartLayout.invalidate();

			// The last opened client and app type are stored only after the whole switch succeeds;
			// an exception skips them.
			Prefs.with(FreshActivity.this).saveString("last_opened_client_id", clientId);
			Data.lastAppType = getAppType();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes the cart from the menu: each selection with positive quantity counts as one entry
	 * and adds its total price, e.g. two selections of 50 and 30 give (80.0, 2).
	 */
	private Pair<Double, Integer> computeCartTotals() {
		// Totals are reset first so a missing menu yields (0.0, 0) rather than stale values.
		cartTotal = 0;
		cartItemCount = 0;
		try {
			if (getVendorMenuResponse() != null && getVendorMenuResponse().getCategories() != null) {
				for (com.mimevo.retrofit.model.menus.Category category : getVendorMenuResponse().getCategories()) {
					// A category with subcategories holds its items there; only otherwise are its
					// direct items read.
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

				updateDeliveryMessage(getVendorMenuFragment());
                updateCartSummary(cartTotal, cartItemCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Selected items are saved even when the menu is missing or the loop threw.
		saveSelectedItems();
		return new Pair<>(cartTotal, cartItemCount);
	}

    /**
     * Pushes every menu item into the active menus cart for the selected vendor, following the
     * same category and subcategory layout as computeCartTotals.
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
	 * Copies the stored quantity onto the fresh sub item, capped at its stock; zero quantity
	 * removes it from the map, and an unknown sub item is reset to zero.
	 */
	private void updateSubItemCount(HashMap<Integer, SubItem> subItems, SubItem subItem) {
		if (subItems.containsKey(subItem.getSubItemId())) {
			subItem.setQuantity(subItems.get(subItem.getSubItemId()).getQuantity());
			// Stock may have dropped since the cart was saved, so the quantity is clamped down to
			// what is available.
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
	 * Clears the search and address state and sets the location back to the stored latitude and
	 * longitude.
	 */
	private void resetLocation() {
		this.searchText = "";
		this.selectedPosition = 0;
		this.addressLine = "";
		this.currentLatLng2 = new LatLng(Data.latitude, Data.longitude);
	}
	
	/**
	 * Reads the cart for the client from Paper storage, with an empty cart as default; without
	 * forceLoad an already loaded cart is reused.
	 */
	private void loadCartForClient(String clientId, boolean forceLoad) {
		if (clientId.equalsIgnoreCase(Config.getFreshClientId())) {
			if (appCart == null || forceLoad) {
				appCart = Paper.book().read("db_fresh_cart", new AppCart());
			}
			// Only the fresh and meals carts are refreshed after loading; the menus carts are used
			// as read.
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

	/**
	 * The reference is cleared after dismissing so a second call does nothing.
	 */
	private void dismissPushDialog(boolean dismissWIthFadeInfo) {
		if (pushDialog != null) {
			pushDialog.dismiss(dismissWIthFadeInfo);
			pushDialog = null;
		}
	}

	private void showLocationErrorDialog(DialogErrorType dialogErrorType, final LatLng currentLatLng,
										 final int retryCount) {
		DialogPopup.showErrorDialog(
				FreshActivity.this, dialogErrorType,
				new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
					@Override
					public void positiveClick(View v) {
						// Retry passes the same location and retry count back to the fetch.
						fetchAddressAndOffers(currentLatLng, retryCount);
					}

					@Override
					public void negativeClick(View v) {
						ActivityCompat.m(FreshActivity.this);
					}
				});
	}


	public static void setShouldRefreshAddress(Activity activity, boolean shouldRefresh) {
		Prefs.with(activity).saveBoolean("should_refresh_address", shouldRefresh);
	}

}
