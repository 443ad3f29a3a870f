/*
 * Runs the passenger home screen: it holds the map, the pickup and drop text views, the bottom
 * panel and a set of flags that track screen mode and pending requests. API helpers for finding a
 * driver, fetching saved addresses and cancelling a campaign are each created once on first use,
 * and their callbacks come back into this activity, which updates views, markers and the shared
 * Data.autoData and Data.userData state. A find-driver call runs onPreExecute first, which clears
 * markers, spins the progress wheel and disables the location button. The fetch, proceed and menu
 * callbacks follow, and onFinish then restores those views. Small helpers move menu and top-bar
 * views by 20 scaled pixels and then set a new top margin, so the end position stays after the
 * animation clears.
 */
package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import java.util.ArrayList;
import java.util.Iterator;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignRequestCancel;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Implements many listener interfaces so that dialogs, adapters and fragments can call straight
 * back into this activity.
 */
public class HomeActivity extends RazorpayBaseActivity
		implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
		View.OnClickListener,
		BidsPlacedAdapter.Callback,

		ScheduleRideFragment.InteractionListener,
	    RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener
		, RentalStationAdapter.RentalStationAdapterOnClickHandler
		, RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
		RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener
		,BadgesAdapter.BadgesClickListener
		,SafetyInfoDialog.Callback
		, DriverCallDialog.CallDriverListener, EditDropDialog.Callback {


	/**
	 * Static, so the value is shared by every instance; onPreExecute of the find-driver callback
	 * resets cameraAnimating only when this is PASSENGER.
	 */
	public static UserMode userMode;
	/**
	 * Static screen mode; P_INITIAL decides whether the schedule-ride button and tutorial show,
	 * whether pickup is refilled after saved addresses load, and whether the pokestop check runs
	 * after drivers are fetched.
	 */
	public static PassengerScreenMode passengerScreenMode;

	RelativeLayout mainLayout;
	private RelativeLayout noDriversLayout;
	private ConstraintLayout bottomLayout;

	private ImageView bottomIcon;

	TextView pickupTextView;

    TextView secondaryAddressText;

	private Button bookButton;

	ProgressWheel progressWheel;

	private ApiCampaignRequestCancel campaignCancelRequest;

    RelativeLayout bottomInfoLayout;

	private TrackingLogHelper trackingLogHelper;

	private ApiFetchUserAddress userAddressApi;
    Button rideButton;

	private Button cancelButton2;

	RecyclerView rideTypesRecyclerView;

	private Button actionButton2;

	public ASSL screenScaler;

	Button addMoneyButton;

	RelativeLayout attributionsLayout;
	ImageView googleAttrCrossImage;
	Dialog loadingDialog;

    TextView addressTextView;

	public boolean isFreeRoamDisabled;

	/**
	 * Reset to false at the start of every find-driver call.
	 */
	public boolean cancelPending;

	TextView fareTextView;
    TextView pickupAddressTV;

	private LatLng selectedLatLng;

	public boolean isCustomRideType;

	public SlidingBottomPanelV4 bottomPanel;

	public boolean showScheduleRideTutorial;

	private ProgressWheel progressWheel2;

    TextView etaLabelText;
    TextView fareText2;

	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	TopBar topBar;
	private PokestopHelper pokestopHelper;
	RelativeLayout topBarLayout;
	public GoogleMap googleMap;
	/**
	 * Read together with etaMinutes after drivers are fetched; when both are set, a driver-search
	 * failure is shown once and this is set back to null, while etaMinutes keeps its value.
	 */
	String dropAddress;

    TextView driverCountText2;
    private TextView statusText2;

	private PaytmRechargeDialog paytmRechargeDialog;

	ImageView myLocationButton, searchListImage;

	TextView pickUpIndicatorText;

	private SelectorBitmapLoader selectorBitmapLoader;

	private float defaultZoom = 2;

	boolean isInitialized;
	/**
	 * Created on demand in clearRoutePolylines, and only when the map exists.
	 */
	ArrayList<Polyline> routePolylines;
	boolean cameraAnimating;
	public boolean isAwaitingDriver;
	private String engagementId;
	/**
	 * Set to an empty string before every find-driver call.
	 */
	private String pendingDropAddress;
	/**
	 * Posted 5000 ms after the schedule-ride tutorial is shown.
	 */
	private Runnable hideProgressRunnable;
	String pendingMessage;
	String pendingTitle;
	boolean bidMode;
	Integer etaMinutes;
	/**
	 * Passed to SaveLocationDialog with 10 subtracted, so an offset of 30 becomes 20.
	 */
	private float bearingOffset;
	View.OnClickListener clickListener;
	private boolean uiLocked;
	boolean addressPending;
	private int backPressCount;
	private Runnable backPressResetRunnable;

	/**
	 * Set to true only when the campaign cancel API reports success.
	 */
	private boolean isCampaignCancelled;
	private HomeUtil homeUtil;
	private HomeUtil.SavedAddressState savedAddressState;
	/**
	 * Cleared by cancelPendingOverlay together with the removal of pendingRunnable.
	 */
	private boolean isLockPollActive;
	private Runnable pendingRunnable;
	private boolean isRequestPending;

	/**
	 * Moves the view up by 20 scaled pixels over 200 ms with no fill-after, so when it ends the
	 * listener sets the background and a top margin of 80 scaled pixels. For example, with scale
	 * 1.5 the view travels 30 px and ends with a 120 px margin.
	 */
	private void animateMenuItemUp(final View view, final boolean selected) {
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0,
				0, (int) (-ASSL.scale()*20));
		transAnimation.setDuration(200);
		transAnimation.setFillAfter(false);
		view.clearAnimation();
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// selected picks the white bordered background; otherwise the selector background
				// is used.
				if(selected)
					view.setBackgroundResource(com.catride.customer.R.drawable.background_white_rounded_bordered);
				else
					view.setBackgroundResource(com.catride.customer.R.drawable.bg_menu_item_selector_color_rb);
				view.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.topMargin = (int) (80 * ASSL.scale());
				view.setLayoutParams(params);
			}
		});
		view.startAnimation(transAnimation);
	}

	/**
	 * Builds the cancel helper once and reuses it. Dismiss and back both return to the search
	 * layout, the cancel button calls cancelCampaign, and success sets isCampaignCancelled before
	 * returning to the search layout.
	 */
	private ApiCampaignRequestCancel getCampaignCancelApi() {
		if (campaignCancelRequest == null)
			campaignCancelRequest = new ApiCampaignRequestCancel(this, new ApiCampaignRequestCancel.Callback() {
				@Override
				public void onDismissed() {
					showSearchLayout();
				}

				@Override
				public void onBackClicked(View view) {
					showSearchLayout();
				}

				@Override
				public void onCancelClicked(View view) {
					cancelCampaign();
				}

				@Override
				public void onSuccess() {
					isCampaignCancelled = true;
					showSearchLayout();
				}
			});
		return campaignCancelRequest;
	}

	/**
	 * Takes every drawn route line off the map, then empties the list so a later call does not
	 * remove them again. When googleMap is null nothing happens, and the list is not even created.
	 */
	private void clearRoutePolylines() {
		if (this.googleMap != null) {
			if (this.routePolylines == null) {
				this.routePolylines = new ArrayList<>();
			}
			if (this.routePolylines.size() > 0) {
				Iterator<Polyline> it = this.routePolylines.iterator();
				while (it.hasNext()) {
					// remove() takes the polyline off the map; the list is cleared after the loop
					// instead of through the iterator.
					it.next().remove();
				}
				this.routePolylines.clear();
			}
		}
	}


	private void showSafetyInfoDialog() {

		SafetyInfoDialog dialog = SafetyInfoDialog.Companion.newInstance();
		// A new transaction is begun for each show, with the class name as the fragment tag.
		dialog.show(getSupportFragmentManager().beginTransaction(), SafetyInfoDialog.class.getName());

	}

	/**
	 * The schedule-ride button shows only when all three hold: initial screen mode, a custom ride
	 * type, and free roam not disabled.
	 */
	private void updateTopBarHelpVisibility() {
		if (passengerScreenMode == PassengerScreenMode.P_INITIAL
				&& isCustomRideType && !isFreeRoamDisabled) {
			topBar.scheduleRideButton.setVisibility(View.VISIBLE);;
		} else {
			topBar.scheduleRideButton.setVisibility(View.GONE);;
		}
	}

	/**
	 * Moves the view up by 20 scaled pixels, and at the end sets its top margin to 0. When
	 * animateDown is true it then chains animateMenuItemDown, passing pinToFront as the selected
	 * flag.
	 */
	private void animateTopViewUp(final ViewGroup parentView, final View view, final boolean pinToFront, final boolean animateDown) {
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0,
				0, (int) (-ASSL.scale()*20));
		transAnimation.setDuration(200);
		transAnimation.setFillAfter(false);
		view.clearAnimation();
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(pinToFront) {
					// Brings the parent's current first child to the front, which is not
					// necessarily the animated view.
					parentView.bringChildToFront(parentView.getChildAt(0));
				}
				view.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.topMargin = (int) (0 * ASSL.scale());
				view.setLayoutParams(params);
				if(animateDown)
					animateMenuItemDown(view, pinToFront);
			}
		});
		view.startAnimation(transAnimation);
	}

	/**
	 * Stops the lock poll: the flag is cleared and the runnable is removed from the handler, so
	 * nothing queued runs later.
	 */
	private void cancelPendingOverlay() {
		this.isLockPollActive = false;
		getHandler().removeCallbacks(pendingRunnable);
	}

	/**
	 * Builds the saved-address fetcher once. Only onSuccess acts: it redraws saved places on the
	 * map and, on the initial screen, refills the active address view from Data.latitude and
	 * Data.longitude. The exception is caught so a drawing failure does not reach the API layer.
	 */
	private ApiFetchUserAddress getUserAddressApi() {
		if (userAddressApi == null)
			userAddressApi = new ApiFetchUserAddress(this, new ApiFetchUserAddress.Callback() {
				@Override
				public void onSuccess() {
					try {
						homeUtil.showSavedPlacesOnMap(
								HomeActivity.this, screenScaler,
								googleMap,
								true, passengerScreenMode
						);
						if(passengerScreenMode == PassengerScreenMode.P_INITIAL){
							fillAddressFromLocation(
									new LatLng(Data.latitude, Data.longitude),
									getActiveTextView(),
									null, PlaceSearchListFragment.PlaceSearchMode.PICKUP
							);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError() {

				}

				@Override
				public void onRetry(View view) {

				}

				@Override
				public void onCancel(View view) {

				}

				@Override
				public void onFinish() {

				}
			});
		return userAddressApi;
	}

	/**
	 * Marks the activity as awaiting a driver, then restarts either the assigning search or, when
	 * the ride was accepted, the final-request search for the stored engagementId; both are passed
	 * 0.
	 */
	private void restartFindDriver(boolean isRideAccepted) {

		try {
			isAwaitingDriver = true;
			if (!isRideAccepted) {
				this.toggleAssigningSearch(0);
			} else {
				this.toggleRequestFinalSearch(0, this.engagementId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void showSaveLocationDialog(boolean isMarkerPickup) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Any earlier fragment tagged "dialog" is removed in the same transaction, so only one
		// save dialog is shown at a time.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		// Added to the back stack so that the back key closes the dialog.
		fragmentTransaction.addToBackStack(null);
		LatLng latLngForSaving;
		// The marker flag chooses pickup or drop for both the coordinates and the address; the
		// pickup address is looked up by those coordinates.
		if(isMarkerPickup){
			latLngForSaving = Data.autoData.getPickupLatLng();
		} else{
			latLngForSaving = Data.autoData.getDropLatLng();
		}
		String address;
		if(isMarkerPickup){
			address = Data.autoData.getPickupAddress(latLngForSaving);
		} else {
			address = Data.autoData.getDropAddress();
		}
		SaveLocationDialog dialog = SaveLocationDialog.newInstance(latLngForSaving.latitude, latLngForSaving.longitude, address, isMarkerPickup, bearingOffset - 10f);
		dialog.show(fragmentTransaction, "dialog");
	}

	/**
	 * Uses the same three-part condition as updateTopBarHelpVisibility and also handles the
	 * schedule-ride tutorial. It is shown at most once: the flag is cleared and the preference
	 * saved as false before it appears, and it is hidden after 5000 ms.
	 */
	private void updateTutorialVisibility(PassengerScreenMode mode) {
		if (mode == PassengerScreenMode.P_INITIAL
				&& isCustomRideType && !isFreeRoamDisabled) {
			topBar.scheduleRideButton.setVisibility(View.VISIBLE);

				if(showScheduleRideTutorial) {
					showScheduleRideTutorial = false;
					Prefs.with(this).save("show_tut_schedule_ride", false);
					topBar.scheduleRideTutorial.setVisibility(View.VISIBLE);
					HomeActivity.this.getHandler().postDelayed(hideProgressRunnable, 5000);
				} else {
					topBar.scheduleRideTutorial.setVisibility(View.GONE);
				}
		} else {
			topBar.scheduleRideTutorial.setVisibility(View.GONE);;
			topBar.scheduleRideButton.setVisibility(View.GONE);;
		}

	}

	/**
	 * Mirrors animateMenuItemUp but moves the view down by 20 scaled pixels and ends with a top
	 * margin of 20 scaled pixels.
	 */
	private void animateMenuItemDown(final View view, final boolean selected) {
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0,
				0, (int) (ASSL.scale()*20));
		transAnimation.setDuration(200);
		transAnimation.setFillAfter(false);
		view.clearAnimation();
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(selected)
					view.setBackgroundResource(com.catride.customer.R.drawable.background_white_rounded_bordered);
				else
					view.setBackgroundResource(com.catride.customer.R.drawable.bg_menu_item_selector_color_rb);
				view.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				params.topMargin = (int) (20 * ASSL.scale());
				view.setLayoutParams(params);
			}
		});
		view.startAnimation(transAnimation);
	}

	/**
	 * Cached across calls; the selected region is read from the bottom panel only when the
	 * instance is first built.
	 */
	private ApiFindADriver findDriverApi;

	/**
	 * Builds the find-driver helper once and reuses it, connecting each stage of the driver fetch
	 * to screen updates.
	 */
	private ApiFindADriver getFindDriverApi() {
		if (findDriverApi == null)
			findDriverApi = new ApiFindADriver(this, bottomPanel.getRequestRideOptionsFragment().getRegionSelected(), new ApiFindADriver.Callback() {
				@Override
				public void onNoDriversFound() {
					/**
					 * If no drivers are found, reset the driver count and notify the user
					 */
					try {if (Data.autoData.getDriverInfos().size() == 0) {
							// A dash replaces the count only when the shared driver list is empty.
							driverCountText2.setText("-");
							showCenteredToast(getResources().getString(com.catride.customer.R.string.couldnt_find_drivers_nearby));
						}} catch (Exception e) {e.printStackTrace();}
				}

				@Override
				public void onFaresUpdated(boolean isMapMovedOrResumed) {
					Utils.showToast(HomeActivity.this, getResources().getString(com.catride.customer.R.string.fares_updated));
					// The location button shakes only for refreshes that did not come from a map
					// move or resume. For those, a pool ride selection or pool destination
					// eligibility plays the tutorial.
					if (!isMapMovedOrResumed) {
						Animation shake = AnimationUtils.loadAnimation(HomeActivity.this, com.catride.customer.R.anim.rotate_shake);
						myLocationButton.startAnimation(shake);
					}
					if (isMapMovedOrResumed) {

						if(isPoolRideSelected() || isPoolDestinationEligible()){
							playYoutubeTutorial();
						}

					}


				}

				@Override
				public void onDriversFetched() {
					/**
					 * Called every time after every getAllDriver hit, reset vars which needs it and proceed
					 */
					updateInitialScreen(true, false);



					updateCustomerLocationMarker();

					// Shows the search failure once with the stored drop address, then clears that
					// address so later fetches do not repeat it.
					if(dropAddress != null && etaMinutes != null){
						showDriverSearchFailure(HomeActivity.this, false, dropAddress, etaMinutes);
						dropAddress = null;
					}
					try {
						ScheduleRideFragment fragment = findScheduleRideFragment();
						if(fragment != null) {

							// Read before the availability check, but used only in the branch
							// where the service is available.
							ServiceType st = Data.autoData.getServiceType();

							// When the service is unavailable, the user is alerted, the custom
							// ride type is turned off and the screen navigates back.
							if(Data.autoData != null && !Data.autoData.isServiceAvailable()){
								DialogPopup.alertPopup(HomeActivity.this, "", getString(com.catride.customer.R.string.this_service_not_available, Data.autoData.getServiceName()));
								// disable ride type
								isCustomRideType = false;
								handleBackNavigation();
							} else {
								fragment.updateServiceType();

								if(Data.autoData != null && st != null){
									// The custom ride type is on only when the service reports
									// schedule availability of 1.
									isCustomRideType = st.getScheduleAvailable() == 1;
								}

							// Even for an available service, a non-empty service message is shown
							// and the screen navigates back.
							if(!TextUtils.isEmpty(Data.autoData.getServiceMessage())) {
								DialogPopup.alertPopup(HomeActivity.this, "", Data.autoData.getServiceMessage());

								handleBackNavigation();

							}
							}

						}

						if(PassengerScreenMode.P_INITIAL == passengerScreenMode){
							// Uses the current camera target and the user's city, and runs only on
							// the initial screen.
							pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}





				@Override
				public void onPreExecute() {
					/**
					 * Common operations to do before hitting find drivers API
					 */
					cancelPending = false;

                    pendingDropAddress = "";

					noDriversLayout.setVisibility(View.GONE);

					updateTitle();
					progressWheel.setVisibility(View.VISIBLE);
					progressWheel.spin();
					myLocationButton.setEnabled(false);


					// Old markers are cleared before the new fetch so they do not mix with fresh
					// results.
					clearMarkers();
					try {
						if (userMode == UserMode.PASSENGER) {
							cameraAnimating = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onProceed(boolean isMapMovedOrResumed, boolean isTransparentDialog) {
					// A transparent dialog retries the ride request. A map move or resume either
					// goes straight to the ride request for bike rental or checks pickup first.
					// Any other case just refreshes the ride screen.
					if (isTransparentDialog) {
						retryRideRequest();
					} else if (isMapMovedOrResumed) {
								if (
										getSlidingPanel().getRequestRideOptionsFragment()
												.getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
							onRideRequestClicked();
						} else {
							checkPickupAndStart();
						}
					} else {
						updateRideScreen();
					}
				}

				@Override
				public void onRefreshPanel() {
					// Skips the panel refresh while there is no user data.
					if(Data.userData != null){
					bottomPanel.update();
					}
				}

				@Override
				public void onMenuInfoUpdated(ArrayList<MenuInfo> menuInfoList) {
					if(Data.userData != null){
					if (menuInfoList != null && menuInfoList.size() > 0) {
						// The server list replaces the menu, but a JUGNOO_STAR entry from the old
						// list is put back at its old index when the new list lacks it. For
						// example, old [A, STAR, B] gives index 1; new [A, C] becomes [A, STAR,
						// C]. An old index larger than the new size is not restored.
						MenuInfo jugnooStarMenuInfo = null;
						int index = Data.userData.getMenuInfoList().indexOf(new MenuInfo(MenuInfoTags.JUGNOO_STAR.getTag()));
						if (index > -1) {
							jugnooStarMenuInfo = Data.userData.getMenuInfoList().get(index);
						}
						Data.userData.setMenuInfoList(menuInfoList);
						if (Data.userData.getMenuInfoList().indexOf(new MenuInfo(MenuInfoTags.JUGNOO_STAR.getTag())) < 0) {
							if (jugnooStarMenuInfo != null && Data.userData.getMenuInfoList().size() >= index) {
								Data.userData.getMenuInfoList().add(index, jugnooStarMenuInfo);
							}
						}
						menuBar.updateMenuItems();
					}
					}
				}

				// Undoes what onPreExecute set: stops and hides the wheel, enables the location
				// button and refreshes the panel.
				@Override
				public void onFinish() {
					progressWheel.stopSpinning();
					progressWheel.setVisibility(View.GONE);
					myLocationButton.setEnabled(true);
					bottomPanel.update();
				}
			});
		return findDriverApi;
	}

	/**
	 * Stops pending work, driver location updates and polling timers in that order; an exception
	 * stops the later steps and is only logged.
	 */
	private void refreshHomeScreen() {
		try {
			removePendingRunnable();
			stopDriverLocationUpdates();
			cancelPollingTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores a null result or one with an empty address. Otherwise it writes the display text to
	 * three views, zooms the camera to 16 over 400 ms, marks the screen initialized and stores the
	 * result as pickup.
	 */
	private void setPickupFromSearchResult(SearchResult searchResult, boolean setPickup) {
		try {
			if (searchResult == null || TextUtils.isEmpty(searchResult.getAddress())) {
				return;
			}
			pickupTextView.setText(searchResult.getDisplayText(this));
			pickupAddressTV.setText(searchResult.getDisplayText(this));
			secondaryAddressText.setText(searchResult.getDisplayText(this));
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(searchResult.getLatLng(), 16), 400, null);
			isInitialized = true;
			updateFavoriteIcon(searchResult.getLatLng(), true);

			Data.autoData.setPickupSearchResult(searchResult);

			Log.e("pickuplogging", "setSearchResultToPickupCase"+Data.autoData.getPickupLatLng());

			try {
				Log.debug("searchResult.getThirdPartyAttributions()", "="+searchResult.getThirdPartyAttributions());
				// The attribution layout shows only when the result carries attributions, rendered
				// as HTML.
				if (TextUtils.isEmpty(searchResult.getThirdPartyAttributions())) {
					attributionsLayout.setVisibility(View.GONE);
				} else {
					attributionsLayout.setVisibility(View.VISIBLE);
					addressTextView.setText(Html.fromHtml(searchResult.getThirdPartyAttributions().toString()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateCustomerLocationMarker();
			// The preference defaults to 1, so the location change is handled here only when free
			// roam has been saved as 0 or bid mode is on.
			if (Prefs.with(this).getInt("customer_pickup_free_roam_allowed", 1) == 0 || bidMode == true) {
				Log.e("findADriverAndGeocode", "setSearchResultToPickupCase");
				this.handleLocationChange(Data.autoData.getPickupLatLng(), true, true, true, setPickup);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
