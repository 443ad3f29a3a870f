package com.mimevo.home;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.catride.customer.R;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.hippo.HippoNotificationConfig;
import com.jugnoo.pay.models.MessageRequest;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.mimevo.analytics.GAUtils;
import com.mimevo.bus.AddressAdded;
import com.mimevo.datastructure.FuguCustomActionModel;
import com.mimevo.fragments.FeedbackFragment;
import com.mimevo.fragments.FreshFragment;
import com.mimevo.fragments.ItemDetailFragment;
import com.mimevo.fragments.VendorMenuFragment;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.SortResponseModel;
import com.mimevo.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.DeleteCacheIntentService;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.home.DeepLinkAction;
import product.clicklabs.jugnoo.home.FABViewTest;
import product.clicklabs.jugnoo.home.MenuBar;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.tutorials.NewUserFlow;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;

public class FreshActivity extends BaseAppCompatActivity implements PaymentResultWithDataListener, FeedbackFragment.ParentActivityMethods,
		ItemDetailFragment.ItemCallback, SafetyInfoDialog.Callback {


	private final String logTag = FreshActivity.class.getSimpleName();

	@BindView(R.id.llCheckoutBar)
    LinearLayout llCheckoutBar;

	@BindView(R.id.llPayViewContainer)
	public LinearLayout llPayViewContainer;

	@BindView(R.id.tvFeedHyperLink)
	public TextView tvFeedHyperLink;

	@BindView(R.id.vCheckoutShadow)
	View vCheckoutShadow;

	private RelativeLayout fragmentContainer;
	private KeyboardLayoutListener keyboardLayoutListener;
	private Handler handler;
 private KeyboardLayoutListener.KeyBoardStateHandler keyboardStateHandler;
    private MenuBar menuBar;
	private TopBar topBar;

    private DrawerLayout drawerLayout;
    @BindView(R.id.llRightDrawer)
    public LinearLayout llRightDrawer;
	public CallbackManager callbackManager;
	public CollapsingToolbarLayout collapsingToolbar;
	private Toolbar toolbar;
	public AppBarLayout appBarLayout;
	private CoordinatorLayout coordinatorLayout;
	protected Bus bus;

	private View bottomBarView;
	public TextView checkoutHintText;
	private MenusCartSelectedLayout cartSelectedLayout;
	private MenusCart menusCart;

	private String cuisineName = "";
	private String searchQuery = "";

	private

	FABViewTest fabView;
	private ArrayList<SortResponseModel> sortOptions = new ArrayList<>();

	private HippoNotificationConfig hippoConfig = new HippoNotificationConfig();

	public float appBarAlpha = 0;
	public boolean isReady = false;

	private boolean showingEarlyBirdDiscount;
	public int currentPage;
	public int selectedIndex = -1;

	private ProductsResponse productsResponse;
	public boolean cartRefreshed = false;
	private PaytmRechargeDialog paytmRechargeDialog;
	private int backPressCount;
	private DeepLinkAction deepLinkAction;
	private boolean cartChanged;
	private TextWatcher searchTextWatcher;
    private Gson gson;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4112 is handled by returning before any dispatch, so neither the checkout
        // fragment nor the Facebook callback manager sees that result.
        if (resultCode == 4112) {
            return;
        }
        try {
            // A pay PIN result is parsed only when request 1011 succeeds with data; any other
            // result that carries no data is sent to checkout as a null request, so the checkout
            // fragment must accept null.
            if (requestCode == 1011 && resultCode == RESULT_OK && data != null) {
                MessageRequest pinConfirmationRequest = getPaySdkUtils().parseMessageRequest(data);
                getCheckoutFragment().handleMessageRequest(pinConfirmationRequest);
            } else if (data == null) {
                getCheckoutFragment().handleMessageRequest(null);
            }
            // The Facebook callback manager receives every result that gets past the 4112 check,
            // after the checkout handling above, unless that handling throws first.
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
					setAddressModified(true);
					GAUtils.trackEvent(getAnalyticsLabel(), "Delivery Address ", "Modified ");
				}
				int appType = getAppType();
				// A new location that is not the same as the old one clears the menus category and
				// the cart for the current app type before that app type is refreshed.
				if (!addressAdded.sameLocation) {
					setMenusCategory(null);
					clearCart(appType);
				}
				refreshAppType(appType);
				// The checkout address view is updated only while checkout is present together
				// with an address list or an add-address screen.
				if (getCheckoutFragment() != null && (getDeliveryAddressesFragment() != null || getAddToAddressBookFragment() != null)) {
					getCheckoutFragment().updateAddressView(true);
				}
			}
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
			// open does the press go on to handleBackPress. Any failure in these checks falls
			// through to handleBackPress.
			if (drawerLayout.C(Gravity.START)) {
				drawerLayout.d(Gravity.START);
				return;
			} else if (fabView.fabMenu.isOpened()) {
				fabView.fabMenu.close(true, false);
				return;
			}
		} catch (Exception e) {}
		handleBackPress(true);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		try {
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

			// ASSL is given the 1134 by 720 reference size together with the drawer layout.
			new ASSL(FreshActivity.this, drawerLayout, 1134, 720, false);

			// appBarAlpha starts out holding the screen density, not an alpha in the 0 to 1 range.
			appBarAlpha = getResources().getDisplayMetrics().density;
			fragmentContainer = findViewById(R.id.relativeLayoutContainer);

			if (savedInstanceState != null && savedInstanceState.containsKey("showingEarlyBirdDiscount")) {
				showingEarlyBirdDiscount = savedInstanceState.getBoolean("showingEarlyBirdDiscount");
			}

			try {
				bus = ((MyApplication) getApplication()).getBus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// A location of exactly 0,0 is taken as unset and replaced by the last known
				// coordinates, before the search position below is read with them as defaults.
				if (Utils.compareDouble(Data.latitude, 0.0) == 0 && Utils.compareDouble(Data.longitude, 0.0) == 0) {
					Data.latitude = Data.lastLatitude;
					Data.longitude = Data.lastLongitude;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			resetLocation();
			String lastOpenedClientIdForFood = getIntent().getStringExtra("last_opened_client_id");


			// Latitude and longitude extras on the intent win; without them the current Data
			// coordinates are used.
			LatLng currentSearchPos = (new LatLng(getIntent().getDoubleExtra("latitude", Data.latitude),
					getIntent().getDoubleExtra("longitude", Data.longitude)));
			Prefs.with(this).save("sp_fresh_last_address_obj", "{}");
			setSearchLatLng(currentSearchPos);
			checkoutHintText = (TextView) findViewById(R.id.textViewMinOrder);
			checkoutHintText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// For app type 2 a parse failure leaves deepLinkIndex unchanged. Because the
					// else-if chain below is separate, app type 2 also reaches the final else and
					// calls handleDeepLink.
					if (getAppType() == 2 && Data.getShopData() != null && Data.getShopData().getMinOrderPromo() != null &&
							!TextUtils.isEmpty(Data.getShopData().getMinOrderPromo().getText())) {
						try {
							Data.deepLinkIndex = Integer.parseInt(Data.getShopData().getMinOrderPromo().getDeepIndex());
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
					} else if (getAppType() == 6 && Data.getMarketData() != null && Data.getMarketData().getMinOrderPromo() != null &&
							!TextUtils.isEmpty(Data.getMarketData().getMinOrderPromo().getText())) {
						try {
							Data.deepLinkIndex = Integer.parseInt(Data.getMarketData().getMinOrderPromo().getDeepIndex());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else {
						handleDeepLink();
					}
				}
			});
			bottomBarView = findViewById(R.id.topBarMain);

		/* FAB button layout and MenuBar and Search layout initialize*/
			menuBar = new MenuBar(this, drawerLayout);
			topBar = new TopBar(this, drawerLayout);

			fabView = new FABViewTest(this, findViewById(R.id.relativeLayoutFABTest));

			// The FAB is refreshed one second after layout, and only if it still exists.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (fabView != null) {
						fabView.refreshFab();
					}
				}
			}, 1000);

			topBar.searchEditText.addTextChangedListener(searchTextWatcher);

			topBar.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					try {
						getMenusFragment().searchMenus(topBar.searchEditText.getText().toString().trim());
						Utils.hideKeyboardForView(FreshActivity.this, topBar.searchEditText);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});

			cartSelectedLayout = new MenusCartSelectedLayout(this, findViewById(R.id.vMenusCartSaved));
			cartSelectedLayout.setVisibility(View.GONE);

			llCheckoutBar.setAlpha(0f);

			drawerLayout.a(new DrawerLayout.DrawerListener() {
				@Override
				public void d(View drawerView, float slideOffset) {

				}

				@Override
				public void a(View drawerView) {
					// Opening the right drawer marks the cart as not yet refreshed.
					if (drawerView.equals(llRightDrawer)) {
						cartRefreshed = false;
					}

					Utils.hideKeyboard(FreshActivity.this);
				}

				@Override
				public void b(View drawerView) {
					if (menuBar != null) {
						menuBar.getMenuList().j1(0);
					}
					Utils.hideKeyboard(FreshActivity.this);
					// Closing the right drawer reapplies filters to the menus and shows the filter
					// indicator only while filters are active.
					if (drawerView.equals(llRightDrawer)) {
						refreshMenusFragment();
						if (getMenusFilterFragment() != null)
							getMenusFilterFragment().refreshFilters(false);
						topBar.filterIndicator.setVisibility(hasActiveFilters() ? View.VISIBLE : View.GONE);
					}
				}

				@Override
				public void c(int newState) {

				}
			});


			View.OnClickListener checkoutClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.hideKeyboardForView(FreshActivity.this, topBar.searchEditText);
					int appType = Prefs.with(FreshActivity.this).getInt("sp_apptype", Data.defaultAppType);
					refreshCartOrItems();

					// The second value of the cart summary must be above zero before checkout
					// opens; otherwise an empty-cart toast is shown.
					if (getCartSummary().second > 0) {

						// The meal add-on screen comes before checkout when subcategories exist
						// and that screen is not already open.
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

			handleClientSwitch(lastOpenedClientIdForFood, true);


			// The push receiver registered here is unregistered in onDestroy.
			LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, createCartIntentFilter());
			showPushDialog();
			DeepLinkAction.openDeepLink(this, getCurrentLatLng());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Bus registration runs outside the main try block, so the activity still registers even
		// if setup above threw. If the bus lookup failed, bus is null and the exception is caught.
		try {
			bus.register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initCollapsedViews();
		// Posting with zero delay starts the tutorial check only after onCreate has returned.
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


		// FAB visibility is updated half a second after creation.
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
		// Pending Hippo data is used once and then cleared, so it is not replayed on a later
		// create.
		if (Data.getPendingHippoData() != null) {
			HippoNotificationConfig.f(this, Data.getPendingHippoData());
			Data.setPendingHippoData(null);
		}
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
		// The listener only forwards keyboard open and close events to keyboardStateHandler when
		// one is set.
		keyboardLayoutListener.setResizeEnabled(false);
		fragmentContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
	}

	@Override
	protected void onDestroy() {
		startService(new Intent(this, DeleteCacheIntentService.class));
		try {
			if (this.handler != null) {
				// Passing null removes every pending runnable on this handler.
				this.handler.removeCallbacks(null);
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
			if (intent.getExtras() != null && intent.getExtras().containsKey("FUGU_CUSTOM_ACTION_PAYLOAD")) {
				Log.i(logTag, "onNewIntent: Fugu Broadcast received");
				String customActionData = intent.getStringExtra("FUGU_CUSTOM_ACTION_PAYLOAD");
				FuguCustomActionModel customActionModel = gson.fromJson(customActionData, FuguCustomActionModel.class);
				// A deep index that is null or equal to -1 means there is no link, and nothing is
				// opened.
				if (customActionModel.getDeepIndex() != null && customActionModel.getDeepIndex() != -1) {

					Data.deepLinkIndex = customActionModel.getDeepIndex();
					// For the ride history index, the order id and the FEED product type are also
					// set for the link.
					if (customActionModel.getDeepIndex() == AppLinkIndex.RIDE_HISTORY.getOrdinal()) {
						Data.deepLinkOrderId = customActionModel.getOrderId();
						Data.deepLinkProductType = ProductType.FEED.getOrdinal();
					}

					MenuAdapter.onDeepLinkReceived(FreshActivity.this);
					DeepLinkAction.openDeepLink(FreshActivity.this, getCurrentLatLng());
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
			Utils.hideKeyboard(FreshActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Unsaved cart changes are persisted only while checkout is present; the active cart
			// is then saved by mode, menus or app types 1 and 2.
			if (cartChanged && getCheckoutFragment() != null) {
				persistCartItems(null);
			}

			if (isMenusMode()) {
				getActiveMenusCart().saveCart();
			} else if (getAppType() == 2 || getAppType() == 1) {
				getActiveCart().saveCart();
			}
			refreshCurrentView();
			saveCarts();

			// Filter preferences are saved only in menus mode.
			if (isMenusMode())
				saveFilterPreferences();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // A failed payment is reported with -1 for both the payment id and the signature.
        startRazorpayCallback("-1","-1");
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        startRazorpayCallback(paymentData.getPaymentId(),paymentData.getSignature());
    }


    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (llCheckoutBar != null) {
			// The checkout bar is made visible for one layout pass so its height can be measured,
			// and is then hidden again on the next frame along with its shadow.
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
                        // The pay view height is fixed at the dp_54 dimension once the layout is
                        // in place.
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


}
