/*
 * Runs the passenger home screen of a ride-booking app. The static passengerScreenMode decides
 * which layouts are shown, and methods change it by assigning the field and passing it to
 * setScreenMode in the same expression. Ride state lives in the shared Data.autoData object: place
 * clicks, ride-type selection, GPS-lock updates and bid cancels change it and then refresh views
 * from it. Background work runs on java.util.Timer instances and Runnables posted to getHandler();
 * the stop and cancel methods cancel them and set them to null so they can be created again.
 * Cancelling a request or a bid goes through callback objects, whose branches clear state,
 * re-check ride status or refresh the bid list.
 */
package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hippo.ChatByUniqueIdAttributes;
import com.hippo.HippoConfig;
import com.mimevo.analytics.GAUtils;
import com.mimevo.feed.models.FeedCommonResponse;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCancelRequest;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.MySpinner;

/**
 * Implements many listener interfaces, so dialogs, adapters and fragments all call back into this
 * one activity, and each callback reads or changes passengerScreenMode and Data.autoData.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
		View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
		RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
		RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback,
		BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {
	/**
	 * Static, so every instance of this class reads the same mode, and it outlives any single
	 * activity instance within the process. Mode checks throughout compare against it by identity.
	 */
	public static PassengerScreenMode passengerScreenMode;
	RelativeLayout topBarLayout;
	private RelativeLayout specialPickupLayout;
	RelativeLayout destinationLayout;
	private ImageView pickupIconImg;
	TextView pickupTextView;
	Marker currentMarker;
	TextView destinationText;
	TextView etaText;
	private TextView fareText2;
	ImageView clearDestinationIcon;
	private MySpinner specialPickupSpinner;
	LinearLayout poolMessageLayout;
	private TextView promoText;
	RelativeLayout noDriversLayout;
	private TextView etaLabelText;
	private TrackingLogHelper trackingLogHelper;
	TextView inRideStateText;
	private ApiFetchUserAddress userAddressApi;
	TextView towardsText;
	TextView towardsRequestText;
	Button confirmOption21Btn;
	TextView requestDestinationText;
	private Button callDriverButton;
	RelativeLayout topBarAddressLayout;
	/**
	 * Cleared by onRideTypeSelected when the chosen service type has promos disabled.
	 */
	PromoCoupon selectedPromoCoupon;
	private Button actionButton2;
	TextView requestEtaText;
	private BidsPlacedAdapter bidsPlacedAdapter;
	/**
	 * Cancelled, purged and set to null together with locationTimerTask in
	 * stopDriverLocationUpdates.
	 */
	Timer refreshTimer;
	TimerTask locationTimerTask;
	Dialog addFirstFavoriteDialog;
	Dialog confirmDialog;
	/**
	 * Runnable posted on getHandler(); removePendingRunnable takes it off the queue so it can't
	 * run after the screen has moved on, for example into P_ASSIGNING.
	 */
	Runnable pendingRunnable2;
	private Target bannerTarget;
	/**
	 * Read and reset once by onRideTypeSelected, which then sets rideTypeSelectionPending and
	 * returns to P_INITIAL.
	 */
	public boolean isRideRequestPending;
	/**
	 * While true, onPlaceClick ignores picked places in initial and search modes; onMenuOpened
	 * sets it back to false.
	 */
	public boolean isFreeRoamDisabled;
	/**
	 * fareTimer and pathFetchTask are both torn down by cancelPollingTimers.
	 */
	Timer fareTimer;
	/**
	 * Set true when updateRideScreen opens the special pickup screen, and false when that branch
	 * is skipped.
	 */
	public boolean specialPickupScreenOpened;
	TimerTask pathFetchTask;
	TextView destinationTextSecondary;
	TextView carNumberTextView;
	TextView pickupAddressText;
	private View poolInfoBarAnimView;
	public boolean isCustomRideType;
	ImageView backImageView;
	public SlidingBottomPanelV4 bottomPanel;
	/**
	 * pollingTimer and countdownTimerTask are both torn down by stopPolling.
	 */
	Timer pollingTimer;
	private ProgressWheel progressWheel2;
	LinearLayout confirmOption2Layout;
	TimerTask countdownTimerTask;
	TextView confirmButton;
	LinearLayout clearPickupIcon;
	TextView dropText3;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	ImageView pokestopIconPrimary;
	RelativeLayout mainLayout;
	RelativeLayout mainLayout2;
	public GoogleMap googleMap;
	private TextView fareText1;
	private TextView dropText2;
	private boolean rideTypeSelectionPending;
	private View contentView;
	ImageView bottomIcon;
	/**
	 * Set false by onPlaceClick whenever a place is accepted in initial or search mode.
	 */
	boolean cameraLocked;
	private SelectorBitmapLoader selectorBitmapLoader;
	private float defaultZoom = 2.0F;
	boolean cameraAnimating;
	boolean isDestinationCleared;
	/**
	 * Tells onPlaceClick whether a picked place fills the pickup views or the drop views.
	 * openPlaceSearch sets it; onRentalStationClick forces DROP.
	 */
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	private int poolSeatCount;
	/**
	 * Last drop text picked through onPlaceClick, written in both search mode and assigning mode.
	 */
	private String dropAddress2;
	public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfoList;
	String lastCouponCode;
	private boolean dropSelected;
	String couponCode;
	String lastPromoCode;
	/**
	 * In updateRideScreen a pool ride goes through checkPickupAndStart instead of
	 * showInitialScreen, and a non-pool ride with a drop or an optional destination does nothing
	 * at all. It also changes the placeholder text in refreshRideLayout.
	 */
	boolean bidMode;
	private Integer driverIndex;
	public boolean isBidFlowActive;
	boolean isInitialized;
	Runnable mapInitRunnable;
	private StreamClient streamClient;
	private PartnerWithJugnooDialog partnerDialog;
	private int bidCount;
	/**
	 * Posted 5000 ms after a successful cancelRideRequest.
	 */
	private Runnable fallbackRunnable;
	private boolean isPoolRideInitialModeFlagSet;
	boolean isLoadingFlag;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Holds engagement ids as Integer objects, so removal has to go by value (see cancelBid).
	 */
	private ArrayList<Integer> interruptCodes;
	private CallbackPaymentOptionSelector paymentOptionSelector;
	private boolean specialPickupSet;

	public View getContentView() {
		return contentView;
	}

	/**
	 * Acts only while a ride is active and a driver is assigned. It stores the status ordinal on
	 * the assigned DriverInfo and re-renders the current mode; in every other case the update is
	 * dropped.
	 */
	public void updateGpsLockStatus(GpsLockStatus gpsLockStatus) {
		if (isRideActive()) {
			AutoData autoData = Data.autoData;
			if (autoData != null && autoData.getAssignedDriverInfo() != null) {
				Data.autoData.getAssignedDriverInfo().setGpsLockStatus(gpsLockStatus.getOrdinal());
				updateLayoutsForMode(passengerScreenMode);
			}
		}
	}

	/**
	 * Returns the shared Data.autoData field itself, so callers see and change the same state as
	 * this activity.
	 */
	@Override
	public AutoData getAutoData() {
		return Data.autoData;
	}

	/**
	 * This method is used to cancel the ride request.
	 */
	public void cancelRideRequest() {
		// On failure, the ride status is checked again with true. On success, polling stops and
		// fallbackRunnable is scheduled 5000 ms later. isDialogRequired returns false here, unlike
		// cancelRideRequestFrom.
		ApiCancelRequest.Companion.cancelRequest(this, new ApiCancelRequest.Callback() {
			@Override
			public void onFailure() {
				checkRideStatus(true);
			}


			@Override
			public void onSuccess() {
				// Polling stops before the delayed fallback is posted, so the request poll does
				// not keep running during the 5 s wait.
				stopPolling();
				getHandler().postDelayed(fallbackRunnable, 5000L);

			}

			@Override
			public boolean isDialogRequired() {
				return false;
			}
		});

	}

	/**
	 * Builds one Google Analytics ecommerce Product per payment source, with ids 0, 1 and 2 in
	 * that order, and a purchase action keyed by the engagement id with finalFare as revenue. It
	 * needs Data.autoData and its end-ride data to be set.
	 */
	public void sendPurchaseAnalytics() {
		List<Product> products = new ArrayList<>();
		Product product1 = new Product()
				.setCategory("Auto")
				.setId("0")
				.setName("Paytm")
				.setPrice(Data.autoData.getEndRideData().paidUsingPaytm);
		Product product2 = new Product()
				.setCategory("Auto")
				.setId("1")
				.setName("JC")
				.setPrice(Data.autoData.getEndRideData().paidUsingWallet);
		Product product3 = new Product()
				.setCategory("Auto")
				.setId("2")
				.setName("Cash")
				.setPrice(Data.autoData.getEndRideData().toPay);
		products.add(product1);
		products.add(product2);
		products.add(product3);
		ProductAction action = new ProductAction("purchase")
				.setTransactionId(Data.autoData.getEndRideData().engagementId)
				.setTransactionAffiliation("Auto")
				.setTransactionRevenue(Data.autoData.getEndRideData().finalFare);
		// Add product List to builder and send event.
		GAUtils.trackPurchase(products, action);
	}

	/**
	 * The pending runnable is removed before the mode switch, so it cannot fire against the
	 * assigning layout.
	 */
	public void showAssigningMode() {
		removePendingRunnable();
		setScreenMode(passengerScreenMode = PassengerScreenMode.P_ASSIGNING);
	}

	/**
	 * In initial or search mode, and only when free roam is not disabled, the place text fills the
	 * pickup or drop views chosen by placeSearchMode. If ride options are showing, currentMarker
	 * is then removed and the fare estimate refreshed. In assigning mode only the drop text and
	 * dropAddress2 change; later modes ignore the click.
	 */
	@Override
	public void onPlaceClick(SearchResult searchResult) {
		Log.i("RentalStationClick", " onPlaceClick");
		if (passengerScreenMode == PassengerScreenMode.P_INITIAL || passengerScreenMode == PassengerScreenMode.P_SEARCH) {
			if(isFreeRoamDisabled){
				return;
			}
			cameraLocked = false;

			// For pool rides the text views are left alone and isDestinationCleared stays as it
			// was; only the marker and fare step below can run.
			if (!isPoolRideSelected()) {
				if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
					pickupTextView.setText(searchResult.i(this));
					carNumberTextView.setText(searchResult.i(this));
					etaText.setText(searchResult.i(this));
				} else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
					destinationText.setText(searchResult.i(this));
					destinationTextSecondary.setText(searchResult.i(this));
					dropAddress2 = searchResult.i(this);
					// Runs after the drop text is set, so the pickup row's visibility reflects the
					// new drop.
					updatePickupVisibility();
				}
				isDestinationCleared = true;
			}


			if (shouldShowRideOption()) {

				// The marker is removed before updateFareEstimate so the fare refresh does not
				// start while it is still on the map.
				if (currentMarker != null) {
					currentMarker.remove();
				}

				updateFareEstimate();

			}


		} else if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
			dropText2.setText(searchResult.i(this));
			dropAddress2 = searchResult.i(this);
		} else if (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) {

		} else if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {

		}

	}


	/**
	 * Posts the bid's engagement id as "engagement_id" to CANCEL_BID; progress decides whether a
	 * loader shows. ACTION_COMPLETE removes the bid from interruptCodes, from Data.autoData's bid
	 * list and from the adapter view. Any other flag shows the server message, and an exception
	 * while handling shows the connection-lost alert.
	 */
	public void cancelBid(BidInfo bidInfo, boolean progress) {
		HashMap<String, String> params = new HashMap<>();
		params.put("engagement_id", String.valueOf(bidInfo.getEngagementId()));
		ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(HomeActivity.this);
		apiCommon.setShowLoader(progress);
		apiCommon.execute(params, ApiName.CANCEL_BID, new APICommonCallback<FeedCommonResponse>() {
					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
						try {
							if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
								// The cast picks ArrayList.remove(Object), which removes the
								// matching value. With a plain int, an id such as 5012 would be
								// taken as an index and throw IndexOutOfBoundsException on a short
								// list.
								interruptCodes.remove((Integer) bidInfo.getEngagementId());
								Data.autoData.getBidInfos().remove(bidInfo);
								// The adapter is notified right after the shared list changes, so
								// refreshBidView works against a list that matches the data.
								bidsPlacedAdapter.notifyDataSetChanged();
								refreshBidView();
							} else {
								DialogPopup.alertPopup(HomeActivity.this, "", message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							DialogPopup.alertPopup(HomeActivity.this, "", getString(com.catride.customer.R.string.connection_lost_please_try_again));
						}
					}

					@Override
					public boolean onError(FeedCommonResponse feedCommonResponse, String message, int flag) {
						return false;
					}
				});
	}

	/**
	 * Stores the localized message as the pickup address in Data.autoData, so later reads of the
	 * pickup address return it too, then shows it. Only a missing resource is caught.
	 */
	public void showServiceNotAvailable() {
		try {
			Data.autoData.setPickupAddress(getResources().getString(com.catride.customer.R.string.service_not_available));
			updatePickupAddress(Data.autoData.getPickupAddress());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The mode is stored first because onPlaceClick reads it when a result comes back. The pickup
	 * address text is then blanked and the screen moves to P_SEARCH.
	 */
	public void openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode placeSearchMode) {
		this.placeSearchMode = placeSearchMode;
		updatePickupAddress("");
		setScreenMode(passengerScreenMode = PassengerScreenMode.P_SEARCH);
	}

	public void showMapLayout() {
		mainLayout.setVisibility(View.VISIBLE);
		MyApplication.getInstance().getLocationFetcher().connect();
	}

	/**
	 * Fires confirmButton's click handler only in P_ASSIGNING; in every other mode this does
	 * nothing.
	 */
	public void performAssigningClick() {
		if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
			confirmButton.performClick();
		}
	}

	/**
	 * A non-SOS call with support tickets enabled opens a ticket with ids parsed as ints; a parse
	 * failure falls into the catch and shows a toast. Otherwise, if a channel id exists, the chat
	 * opens by unique id with the user id, channel name and tags. With no channel id the general
	 * chat opens with the support title.
	 */
	public void openSupportChat(boolean isForSos) {
		try {
			if(!isForSos && Data.isSupportTicketEnabled(this)){
				HomeUtil.openSupportTicket(this, Integer.parseInt(Data.autoData.getSupportTicketId()),
						Integer.parseInt(Data.autoData.getSupportCategoryId()));
			} else {
				if (!TextUtils.isEmpty(Data.autoData.getFuguChannelId())) {
					// Removing before the conditional add keeps repeated SOS calls from piling up
					// the tag, and drops an SOS tag left by an earlier call when this call is not
					// for SOS.
					Data.autoData.getFuguTags().remove("SOS");
					if (isForSos) {
						Data.autoData.getFuguTags().add("SOS");
					}
					ChatByUniqueIdAttributes.Builder builder = new ChatByUniqueIdAttributes.Builder();
					builder.p(Data.autoData.getFuguChannelId());
					builder.q(String.valueOf(Data.getUserData().getUserId()));
					builder.k(Data.autoData.getFuguChannelName());
					builder.o(Data.autoData.getFuguTags());
					ChatByUniqueIdAttributes atts = builder.j();
					HippoConfig.R().q0(atts);
				} else {
					HippoConfig.R().o0(HomeActivity.this, Data.getSupportTitle());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(this, getString(com.catride.customer.R.string.something_went_wrong));
		}
	}

	public boolean isInRide() {
		return PassengerScreenMode.P_IN_RIDE == passengerScreenMode;
	}

	/**
	 * Dismisses confirmDialog and forces DROP mode before onPlaceClick, which reads it. It then
	 * runs the same pre-search and searched steps as a normal drop search, and opens the fare
	 * estimate only while the bid flow is active.
	 */
	@Override
	public void onRentalStationClick(SearchResult placedData) {
		Log.i("RentalStationClick", " OnStationClick");
		confirmDialog.dismiss();
		placeSearchMode = PlaceSearchListFragment.PlaceSearchMode.DROP;
		onPlaceClick(placedData);
		onPlaceSearchPre();
		onPlaceSearched(placedData, placeSearchMode);
		if (isBidFlowActive) {
			openFareEstimate();
		}

	}

	/**
	 * Unlike cancelRideRequest, this sends the request from the given activity, asks for a dialog,
	 * and clears ride state right after success instead of waiting for fallbackRunnable. The
	 * analytics event fires as soon as the request starts, whatever its outcome, and only when a
	 * region is selected.
	 */
	public void cancelRideRequestFrom(Activity activity) {
		ApiCancelRequest.Companion.cancelRequest(activity, new ApiCancelRequest.Callback() {
			@Override
			public void onFailure() {
				checkRideStatus(true);
			}

			@Override
			public void onSuccess() {
				clearRideState();
			}

			@Override
			public boolean isDialogRequired() {
				return true;
			}
		});
		if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected() != null) {
			GAUtils.event("Rides ", "Home ",
					bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionName() + " Request Cancelled ");
		}
	}

	/**
	 * Branches on the selected region's ride type. Pool with a drop opens the special pickup
	 * screen when pickup regions load and the initial-mode flag is unset; otherwise it clears
	 * markers and shows the initial screen, or calls checkPickupAndStart in bid mode. Pool without
	 * a drop assigns a driver, and bike rental goes straight to the ride request.
	 */
	public void updateRideScreen() {
		specialPickupLayout.setVisibility(View.GONE);
		if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()) {
			// POOL
			if (Data.autoData.getDropLatLng() != null) {
				// The seat count goes back to 0 each time a pool ride with a drop reaches this
				// screen.
				poolSeatCount = 0;
				if (loadPickupRegions() && !isInitialModeFlagSet()) {
					specialPickupScreenOpened = true;
					setScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
					addSpecialPickupMarkers(hoverInfoList);
					// Centres the map on the pickup at zoom 16. The pool branch jumps there; the
					// non-pool branch below animates.
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16.0F));
					// The spinner is set to the position that selectPickupRegion returns for the
					// default nearby location's address.
					specialPickupSpinner.setSelection(selectPickupRegion(specialPickupSpinner,
							Data.autoData.getNearbyPickupRegions().getDefaultLocation().getAddress()));
				}


				else {
					specialPickupScreenOpened = false;
					clearMarkers();
					specialPickupLayout.setVisibility(View.GONE);
					updateTitle();
					if (!bidMode) {
						showInitialScreen();
					} else {
						checkPickupAndStart();
					}
				}
			} else {
				assignDriver();
			}

		} else if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue()== RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			onRideRequestClicked();

		} else {

			// All NON POOL


			if (Data.autoData.getDropLatLng() == null
					&& getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory().intValue() == 1) {
				assignDriver();
			} else {
				if (!bidMode) {
					if (loadPickupRegions() && !isInitialModeFlagSet()) {
						specialPickupScreenOpened = true;
						setScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
						addSpecialPickupMarkers(hoverInfoList);
						googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16.0F));
						specialPickupSpinner.setSelection(selectPickupRegion(specialPickupSpinner,
								Data.autoData.getNearbyPickupRegions().getDefaultLocation().getAddress()));
					} else {
						// With a drop set and the region using reverse bids or a mandatory fare,
						// the flow returns to the initial screen. Otherwise it starts through
						// checkPickupAndStart and collapses the bottom panel.
						if (Data.autoData.getDropLatLng() != null && (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getReverseBid() == 1
								|| bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getFareMandatory() == 1)) {
							specialPickupScreenOpened = false;
							clearMarkers();
							specialPickupLayout.setVisibility(View.GONE);
							updateTitle();
							showInitialScreen();
						} else {
							clearMarkers();
							checkPickupAndStart();
							bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes ride layout with nearby drivers
	 */
	public void refreshRideLayout(boolean resetHeightOfLayouts) {
		try {
			updateFavouriteIcon();
			bottomIcon.startAnimation(getBounceAnimation());
			showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel.getRequestRideOptionsFragment().getRegionSelected());

			// Pool and non-pool are mirror branches. Unless resetHeightOfLayouts is set, when no
			// drop is chosen and the measured child index is 1, the top bar and destination rows
			// are animated into their layout for that type. A drop placeholder is then written.
			// Any exception in this method is printed and swallowed.
			if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()) {
				ViewGroup viewGroup = (ViewGroup) destinationLayout.getParent();
				int destinationLayoutIndex = viewGroup.indexOfChild(topBarLayout);

				if (!resetHeightOfLayouts && destinationLayoutIndex == 1 && Data.autoData.getDropLatLng() == null) {
					slideOutView(viewGroup, destinationLayout, true, true);
					animateTopViewUp(viewGroup, topBarLayout, false, true);
				}

				if (Data.autoData.getDropLatLng() == null) {
					destinationText.setText(getResources().getString(com.catride.customer.R.string.destination_required));
					destinationText.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color_light));
					destinationTextSecondary.setText(getResources().getString(com.catride.customer.R.string.destination_required));
					destinationTextSecondary.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color_light));
				}
				updateOfferBanner(false);
				try {
					if (Prefs.with(this)
							.getInt("sp_pokestop_enabled_by_user", 0) == 1) {
						pokestopIconPrimary.setAlpha(1f);
					} else {
						pokestopIconPrimary.setAlpha(.3f);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ViewGroup viewGroup = (ViewGroup) topBarLayout.getParent();
				int topBarLayoutIndex = viewGroup.indexOfChild(destinationLayout);

				if (!resetHeightOfLayouts && topBarLayoutIndex == 1 && Data.autoData.getDropLatLng() == null) {
					animateTopViewUp(viewGroup, topBarLayout, true, true);
					slideOutView(viewGroup, destinationLayout, false, true);
				}
				if (Data.autoData.getDropLatLng() == null) {
					destinationText.setText(getResources().getString(com.catride.customer.R.string.enter_destination));
					destinationText.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color_light));
					// In bid mode with the pref customer_remove_pickup_address_hit equal to 1, the
					// secondary line shows the where-to-go prompt instead of the enter-destination
					// text.
					destinationTextSecondary.setText((bidMode && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) ?
							getResources().getString(com.catride.customer.R.string.text_where_to_go) : getResources().getString(com.catride.customer.R.string.enter_destination));
					destinationTextSecondary.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color_light));
				}
				poolInfoBarAnimView.setVisibility(View.VISIBLE);
				updateOfferBanner(false);
				animateBottomPadding(false, false);
			}

			bottomPanel.getRequestRideOptionsFragment().updateRideTypeViews(bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType());

			// Applies the pokestop icon alpha again 500 ms later for both ride types: fully opaque
			// when the user pref is 1, otherwise 0.3.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
							pokestopIconPrimary.setAlpha(1f);
						} else {
							pokestopIconPrimary.setAlpha(.3f);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500L);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The show flag is ignored; every interrupt resets the ride estimate with true.
	 */
	@Override
	public void onAppInterruptState(boolean show) {
		resetRideEstimate(true);
	}

	/**
	 * The stream client is stopped only when it is not persistent. The task and timer are then
	 * cancelled and set to null; purge drops their cancelled tasks from the queue so a later
	 * caller can build fresh ones.
	 */
	public void stopDriverLocationUpdates() {
		try {
			if(!isStreamPersistent()) {
				streamClient.i();
			}
			if (locationTimerTask != null) {
				locationTimerTask.cancel();
				locationTimerTask = null;
			}
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer.purge();
				refreshTimer = null;
			}
			Log.v("timerDriverLocationUpdater", "canceled");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the selected package, sets isCustomRideType from getIsCustom() == 1, and hides the
	 * destination row for bike rentals. If a request was pending, it consumes that flag, shows
	 * drop controls when a drop exists, returns to P_INITIAL and pans to the pickup over 400 ms.
	 * It then stores the service type and refreshes the package, region, fare and driver views.
	 */
	@Override
	public void onRideTypeSelected(ServiceType rideType) {
		Data.autoData.setSelectedPackage(null);
		isCustomRideType = rideType.getIsCustom() == 1;
		updateTopBarHelpVisibility();
		Log.d("onServiceTypeSelected", "" + getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType());
		if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			destinationLayout.setVisibility(View.GONE);
		}
		if (isRideRequestPending) {
			isRideRequestPending = false;
			rideTypeSelectionPending = true;

			if (Data.autoData.getDropLatLng() != null) {
				clearDestinationIcon.setVisibility(View.VISIBLE);
				backImageView.setVisibility(View.VISIBLE);
				updateDropMarker();
			}


			setScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);

			if (Data.autoData != null) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLng(
						Data.autoData.getPickupLatLng()), 400, null);
			}
		}
		Data.autoData.setServiceTypeSelected(rideType);
		// When the new service type disables promos, the selected coupon is dropped and the offer
		// banner redrawn.
		if (Data.autoData != null && Data.autoData.getServiceTypeSelected() != null
				&& Data.autoData.getServiceTypeSelected().isPromoDisabled()) {
			selectedPromoCoupon = null;
			updateOfferBanner(false);
		}
		refreshPackageCard();
		// Reset on every ride-type change, so no earlier coupon code carries over to the new type.
		lastCouponCode = "";
		bottomPanel.getRequestRideOptionsFragment().refreshRegionViews();
		toggleFareDetailViews(rideType.getShowFareEstimate());
		showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel.getRequestRideOptionsFragment().getRegionSelected());
	}

	public void cancelPollingTimers() {
		try {
			if (pathFetchTask != null) {
				pathFetchTask.cancel();
				pathFetchTask = null;
			}
			if (fareTimer != null) {
				fareTimer.cancel();
				fareTimer.purge();
				fareTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opening the menu always turns free roam back on, so onPlaceClick accepts places again.
	 */
	@Override
	public void onMenuOpened() {
		isFreeRoamDisabled = false;
		updateTopBarHelpVisibility();
		updateTopBarLayout();
		// unlock the drawer on the start edge
		drawerLayout.setDrawerLockMode(0, 8388611);
	}

	/**
	 * Also resets isLoadingFlag. The countdown task and the polling timer are cancelled and set to
	 * null, so a new polling cycle can create its own.
	 */
	public void stopPolling() {
		try {
			isLoadingFlag = false;
			if (countdownTimerTask != null) {
				countdownTimerTask.cancel();
				countdownTimerTask = null;
			}
			if (pollingTimer != null) {
				pollingTimer.cancel();
				pollingTimer.purge();
				pollingTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the ride timer for this activity with a 10000 ms (10 s) delay.
	 */
	public void startDelayedTask() {
		getRideTimer().start(this, 10000L);
	}

	@Override
	public void onScratchCardRevealed() {
		// runOnUiThread puts the push dialog on the UI thread whichever thread delivers the reveal
		// callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPushDialog();
			}
		});
	}

	public void removePendingRunnable() {
		if (pendingRunnable2 != null) {
			getHandler().removeCallbacks(pendingRunnable2);
			pendingRunnable2 = null;
		}
	}

	/**
	 * Places the marker at the driver's latLng with anchor 0.5, 0.5, which centres the icon on
	 * that point. zIndex 2 draws it above markers with a lower z-index. Loading the vehicle icon
	 * and adding the marker to googleMap is left to DriverInfo.createMarker.
	 */
	public Marker createDriverMarker(DriverInfo autoData) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("driver position");
		markerOptions.snippet("");
		markerOptions.position(autoData.latLng);
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.zIndex(2.0f);
		Marker newDriverMarker = autoData.createMarker(autoData.getVehicleIconUrl(), this, googleMap, markerOptions);
		return newDriverMarker;
	}

	/**
	 * Only calls clearSessionData.
	 */
	public void refreshHome() {
		clearSessionData();
	}
}
