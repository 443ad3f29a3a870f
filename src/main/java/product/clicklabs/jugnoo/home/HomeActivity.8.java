/*
 * Runs the passenger home screen of a ride-booking flow and switches its views by the shared
 * static passengerScreenMode, reading ride state from the global Data.autoData and user settings
 * from Prefs. Place search is shown by adding a PlaceSearchListFragment into one of three
 * containers, each under its own tag, and is removed again when hidden. After a clear, resetMap
 * redraws the map overlays (pokestops, saved places, points of interest). Tipping, rental lock
 * updates and tutorial playback hand off to interactors, ApiCommon or other activities, and their
 * callbacks then refresh this screen's views.
 */
package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mimevo.analytics.GAUtils;
import com.mimevo.feed.models.FeedCommonResponse;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.MediaInfo;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.NonScrollGridView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import product.clicklabs.jugnoo.youtube.YoutubeVideoActivity;

/**
 * Implements many listener and callback interfaces, so dialogs, adapters and fragments all report
 * back to this one activity instead of to separate handlers.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback,
		ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
		RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
		RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener,
		EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {
	/**
	 * Static, so every instance and every static helper sees the same screen mode; most checks
	 * below compare against it rather than against a mode parameter.
	 */
	public static PassengerScreenMode passengerScreenMode;
	/**
	 * Preferred source for the current position in getCurrentLatLng2, which falls back to
	 * Data.latitude and Data.longitude while this is null.
	 */
	public static Location lastKnownLocation;
	public boolean isRideRequestPending, cancelPending;
	public SlidingBottomPanelV4 bottomPanel;
	public ASSL screenScaler;
	public GoogleMap googleMap;
	public MapStateListener mapStateListener;
	public RelativeLayout assigningLayout2;
	Marker markerExtra;
	TopBar topBar;
	FABViewTest fabView;
	RelativeLayout bottomLayout3, assigningLayout, bottomSheetLayout2,
			mainLayout, mainLayout2, bottomSheetLayout, pickupLayout, pickupLayout2,
			etaLayout, searchLayout2;
	TextView destinationText2, infoText, driverCountText, inRideFareFactorText, etaLabelText;
	LinearLayout bottomLayout5;
	Button confirmButton, addTipEndRideButton, tipButton;
	ImageView myLocationButton;
	NonScrollGridView driverGrid;
	RecyclerView rideTypesRecyclerView;
	Dialog confirmDialog, loadingDialog, noDriverDialog;
	RelativeLayout addedTipLayout;
	TimerTask pathFetchTask;
	/**
	 * Together with isRideRequestPending, decides whether shouldShowRideOption and
	 * isPoolDestinationEligible hold in P_INITIAL.
	 */
	boolean bidMode;

	private Button cancelButton3;
	private TextView fareEstimateTextView2, tipTwoText, rideTimeText, bookingTitleText, dropText2, dropLabelText;
	private PrefixedEditText fareEditText;
	private TextView cashOptionText;
	private LinearLayout paymentLayout2, cashLayout, driverInfoLayout;
	private Polyline pendingPolyline;
	private float defaultZoom = 2, minZoom = 0;
	private double pendingDistance;
	private Runnable pendingRunnable;
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	private String dropAddress2;
	private Animation bounceAnimation;
	/**
	 * Holds the driver markers placed on the map, so clearDriverMarkers can remove each one before
	 * emptying the list.
	 */
	private ArrayList<Marker> driverMarkers2;
	Integer etaMinutes;
	private MarkerAnimation.CallbackAnim markerAnimCallback;
	private boolean cameraAnimating;
	private HomeUtil homeUtil;
	private RelativeLayout bidsAdapterHolder;
	private StreamClient.LocationStreamCallback locationStreamCallback;
	/**
	 * Created lazily by getDriverTipInteractor and nulled when tipping is not offered, so the next
	 * use is bound to the current engagement id.
	 */
	private DriverTipInteractor driverTipInteractor;
	private PokestopHelper pokestopHelper;
	/**
	 * Region id the driver icon is meant to show; loadDriverIcon's callback compares against it so
	 * that a late load for an earlier region is ignored.
	 */
	private int driverIconTypeId;
	private Target bannerTarget;
	boolean isLoadingFlag;
	/**
	 * Index into Data.autoData.getRequestLevels(); -1 means no level is selected, and
	 * resetRideEstimate sets it back to 0.
	 */
	private Integer driverIndex;
	private ApiFareEstimate fareEstimateApi;

	/**
	 * Shows one of three tip states. During a ride, the tip button appears only while rating is
	 * pending and no tip has been given. At ride end with tipping enabled, the preset tip chooser
	 * is filled in. In every other mode, all tip views are hidden and the payment layout returns.
	 */
	private void updateRideStateViews(PassengerScreenMode passengerScreenMode) {
		if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE && Data.autoData != null
				&& Data.autoData.getAssignedDriverInfo() != null && Data.autoData.isRatingPending()
				&& Data.autoData.getAssignedDriverInfo().getTipAdded() == 0
				&& Data.autoData.getAssignedDriverInfo().getTipAmount() <= 0) {
			tipButton.setVisibility(View.VISIBLE);
			updateTipView();
		} else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END
				&& Data.autoData != null
				&& Data.autoData.isRatingPending()
				&& Data.autoData.getEndRideData() != null
				&& Data.autoData.getEndRideData().getTipAdded() == 0
				&& Data.autoData.getEndRideData().getTipAmount() <= 0
				&& Data.autoData.getEndRideData().getTipEnabled() == 1) {
			addTipEndRideButton.setVisibility(View.GONE);
			paymentLayout2.setVisibility(View.GONE);
			// For a cash ride the cash layout is hidden and the cash option is clicked in code, so
			// the cash choice is selected without the user tapping it.
			if (Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.CASH.getOrdinal()) {
				cashLayout.setVisibility(View.GONE);
				cashOptionText.performClick();
			} else {
				cashLayout.setVisibility(View.VISIBLE);
			}
			// Resets the pending value and restyles all three preset views as unselected, so no
			// tip amount is highlighted when the chooser opens.
			pendingDistance = 0;
			fareEstimateTextView2.setBackgroundResource(com.catride.customer.R.drawable.circle_white_grey_selector);
			tipTwoText.setBackgroundResource(com.catride.customer.R.drawable.circle_white_grey_selector);
			rideTimeText.setBackgroundResource(com.catride.customer.R.drawable.circle_white_grey_selector);
			fareEstimateTextView2.setTextColor(ContextCompat.getColor(this, com.catride.customer.R.color.text_color));
			tipTwoText.setTextColor(ContextCompat.getColor(this, com.catride.customer.R.color.text_color));
			rideTimeText.setTextColor(ContextCompat.getColor(this, com.catride.customer.R.color.text_color));

			// Preset tip amounts. Each preference entry that parses replaces a default: "5,15"
			// gives 5, 15 and 30, and "25" has no comma so all defaults stay. With "5,x,40" the
			// parse of "x" throws after val1 is set, giving 5, 20 and 30.
			double val1 = 10, val2 = 20, val3 = 30;
			try {
				String tipVal = Prefs.with(this).getString("customer_tip_values", "10,20,30");
				if (tipVal.contains(",")) {
					String[] arr = tipVal.split(",");
					if (arr.length > 0) {
						val1 = Double.parseDouble(arr[0]);
					}
					if (arr.length > 1) {
						val2 = Double.parseDouble(arr[1]);
					}
					if (arr.length > 2) {
						val3 = Double.parseDouble(arr[2]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			fareEstimateTextView2.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), val1));
			// Each preset view carries its numeric amount as a Double tag alongside the formatted
			// currency text, so the amount can be read back without parsing the display string.
			fareEstimateTextView2.setTag(val1);
			tipTwoText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), val2));
			tipTwoText.setTag(val2);
			rideTimeText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), val3));
			rideTimeText.setTag(val3);
			fareEditText.setPrefixTextColor(ContextCompat.getColor(this, com.catride.customer.R.color.theme_color));
			fareEditText.setCurrencyPrefix(Data.autoData.getEndRideData().getCurrency());
		} else {
			// Dropping the interactor here means a later tip flow builds a new one with the
			// engagement id current at that time.
			driverTipInteractor = null;
			addTipEndRideButton.setVisibility(View.GONE);
			addedTipLayout.setVisibility(View.GONE);
			tipButton.setVisibility(View.GONE);
			paymentLayout2.setVisibility(View.VISIBLE);
			cashLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Replays a saved no-driver-found payload once through onRideStatusUpdate, then clears it so
	 * it is not replayed. Invalid JSON is logged, and the preference is still cleared.
	 */
	private void processNoDriverFoundHelp() {
		String noDriverHelp = Prefs.with(this).getString("no_driver_found_help", "");
		if (noDriverHelp != null && !noDriverHelp.isEmpty()) {
			try {
				onRideStatusUpdate(new JSONObject(noDriverHelp));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Prefs.with(this).save("no_driver_found_help", "");
		}
	}

	/**
	 * True only on the initial screen in bid mode, with a drop location set and a non-pool ride
	 * type selected.
	 */
	private boolean shouldShowRideOption() {
		return PassengerScreenMode.P_INITIAL == passengerScreenMode &&
				bidMode &&
				bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal()
				&& Data.autoData.getDropLatLng() != null;
	}

	/**
	 * Zeroes the estimated fare when ride data exists and sets driverIndex back to 0. The ETA is
	 * cleared only when asked, so callers can keep a known ETA while re-estimating.
	 */
	private void resetRideEstimate(boolean resetEta) {
		if (Data.autoData != null) {
			Data.autoData.setEstimatedFare(0);
		}
		if (resetEta) {
			etaMinutes = 0;
		}
		driverIndex = 0;
	}

	/**
	 * Records the place in history, shows its name, and sets it as the drop through
	 * addDropLocation, which uses the request-final search fragment's progress wheel. The
	 * analytics event fires only when the drop is changed during a ride.
	 */
	private void updateDestination(SearchResult searchResult, int type) {
		saveDestinationHistory(searchResult);
		destinationText2.setText(searchResult.getDisplayName(this));
		dropAddress2 = searchResult.getDisplayName(this);
		addDropLocation(this, searchResult.getLatLng(), findPlaceSearchFragment(PassengerScreenMode.P_REQUEST_FINAL).getProgressWheel(), true, searchResult.getPlaceId(), type);
		if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
			GAUtils.event("Rides ", "Ride In Progress ", "Destination Updated ");
		}
	}

	/**
	 * A level counts as selected when driverIndex is in range, the level at that index is enabled
	 * (1), and a drop location exists. For example, with two levels and driverIndex 2 the range
	 * check fails.
	 */
	private boolean isRequestLevelOneSelected() {
		return driverIndex != -1 && driverIndex < Data.autoData.getRequestLevels().size()
				&& Data.autoData.getRequestLevels().get(driverIndex).getEnabled() == 1 && Data.autoData.getDropLatLng() != null;
	}

	private LatLng getCurrentLatLng2() {
		return lastKnownLocation != null ? new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())
				: new LatLng(Data.latitude, Data.longitude);
	}

	/**
	 * Like shouldShowRideOption, but a pending ride request can stand in for bid mode, and a
	 * pickup location is also required.
	 */
	private boolean isPoolDestinationEligible() {
		return PassengerScreenMode.P_INITIAL == passengerScreenMode &&
				(isRideRequestPending || bidMode) &&
				bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal()
				&& Data.autoData.getDropLatLng() != null && Data.autoData.getPickupLatLng() != null;
	}

	/**
	 * Uses the home-style menu icon only when the ride types list, the booking title and the top
	 * bar title are all not visible; otherwise the standard menu selector is used.
	 */
	private void updateMenuIcon() {
		topBar.imageViewMenu.setImageResource(rideTypesRecyclerView.getVisibility() != View.VISIBLE
				&& bookingTitleText.getVisibility() != View.VISIBLE && topBar.titleLayout.getVisibility() != View.VISIBLE ?
				com.catride.customer.R.drawable.ic_menu_home_new_selector : com.catride.customer.R.drawable.ic_menu_selector);
	}

	/**
	 * Opens the tutorial unless it was skipped or tutorials are off. The loop keeps overwriting
	 * videoUrl, so the last active video in the list is played; with no active video nothing
	 * starts.
	 */
	private void playYoutubeTutorial() {
		if (!Prefs.with(this).getBoolean("sp_youtube_tutorial_skipped", false)
				&& Data.userData != null
				&& Data.userData.getTutorialVideos().isEnabled() && Data.userData.getTutorialVideos().getVideos() != null) {
			String videoUrl = "";
			for (MediaInfo mediaInfo : Data.userData.getTutorialVideos().getVideos()) {
				if (mediaInfo.isActive()) {
					videoUrl = mediaInfo.getVideoId();
				}
			}
			if (!TextUtils.isEmpty(videoUrl)) {
				startActivity(YoutubeVideoActivity.createIntent(this, videoUrl));
			}
		}
	}

	/**
	 * Built once per engagement. On a successful tip at ride end, the ride summary is fetched
	 * again so it shows the tip; in any other mode only the tip views are refreshed.
	 */
	private DriverTipInteractor getDriverTipInteractor() {
		if (driverTipInteractor == null) {
			driverTipInteractor = new DriverTipInteractor(this, new DriverTipInteractor.Callback() {
				@Override
				public void onFailure() {

				}

				@Override
				public void onSuccess(Double amount, String tip) {
					if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
						getRideSummary(HomeActivity.this, Data.autoData.getEngagementId(), null);
					} else {
						updateRideStateViews(passengerScreenMode);
					}
				}
			}, Data.autoData.getEngagementId());
		}

		return driverTipInteractor;
	}

	/**
	 * True only for a pending request on the initial screen when the selected region's ride type
	 * is POOL.
	 */
	private boolean isPoolRideSelected() {
		return PassengerScreenMode.P_INITIAL == passengerScreenMode && isRideRequestPending
				&& bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal();
	}

	/**
	 * Sends the user back to the splash screen and finishes this activity when data needed to
	 * rebuild the screen is gone. The client id falls back to the autos client when none was
	 * saved. Returns true if it redirected, so the caller can stop its own setup.
	 */
	public static boolean redirectToSplashIfDataMissing(Activity activity) {
		Log.e("checkIfUserDataNull", "Data.userData = " + Data.userData);
		String lastClientId = Prefs.with(activity).getString("last_opened_client_id", Config.getAutosClientId());
		// Redirects only when user data is missing and the data of the last opened client is missing too
		if (Data.userData == null &&
				((lastClientId.equalsIgnoreCase(Config.getAutosClientId()) && Data.autoData == null)
				|| (lastClientId.equalsIgnoreCase(Config.getFreshClientId()) && Data.getFreshData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getMealsClientId()) && Data.getMealsData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getGroceryClientId()) && Data.getGroceryData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getMenusClientId()) && Data.getMenusData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getDeliveryCustomerClientId()) && Data.getDeliveryCustomerData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getPayClientId()) && Data.getPayData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getFeedClientId()) && Data.getFeedData() == null)
				|| (lastClientId.equalsIgnoreCase(Config.getProsClientId()) && Data.getProsData() == null))) {
			activity.startActivity(new Intent(activity, SplashNewActivity.class));
			activity.finish();
			activity.overridePendingTransition(com.catride.customer.R.anim.fade_in, com.catride.customer.R.anim.fade_out);
			return true;
		} else {
			return false;
		}
	}

	private boolean isInitialModeFlagSet() {
		return PassengerScreenMode.P_INITIAL == passengerScreenMode &&
				cancelPending;
	}

	/**
	 * Shows or hides the drop search over the assigning state. An existing fragment is reused
	 * unless it is being removed, and the search field starts with the current drop text.
	 */
	private void toggleAssigningSearch(int visibility) {
		if (visibility == View.VISIBLE) {
			fabView.setFabVisibility(View.GONE);
			assigningLayout2.setVisibility(View.VISIBLE);
			Fragment fragment = findPlaceSearchFragment(PassengerScreenMode.P_ASSIGNING);
			if (fragment == null || fragment.isRemoving()) {
				Bundle args = new Bundle();
				if (dropText2.getText().length() > 0) {
					args.putString("search_field_text", dropText2.getText().toString());
				} else {
					args.putString("search_field_text", "");
				}
				args.putString("search_field_hint", getString(com.catride.customer.R.string.assigning_state_edit_text_hint));
				args.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
				fragmentTransaction.c(assigningLayout2.getId(), PlaceSearchListFragment.newInstance(args), PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_ASSIGNING);
				fragmentTransaction.i();
			}
		} else {
			assigningLayout2.setVisibility(View.GONE);
			PlaceSearchListFragment placeSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_ASSIGNING);
			if (placeSearchListFragment != null) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
				fragmentTransaction.p(placeSearchListFragment);
				fragmentTransaction.h();
				getSupportFragmentManager().m(null, 1);
			}
			updateFabVisibility();
		}

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) assigningLayout.getLayoutParams();
		// The assigning layout is pushed down by 96 scaled units while search is visible or ride
		// data has not loaded, and sits at the top otherwise. For example, with ASSL.scaleY() at
		// 1.5 the margin is 144 pixels.
		rlp.topMargin = visibility == View.VISIBLE || !isRideDataLoaded() ? (int) (96f * ASSL.scaleY()) : 0;
		assigningLayout.setLayoutParams(rlp);
		updateTopBarLayout();
	}

	/**
	 * Sets the region's vehicle icon at once, then loads the normal and selected selector images.
	 * The loaded drawable is applied only if driverIconTypeId still matches the selected region,
	 * so a slow load for a region the user already left cannot overwrite the icon.
	 */
	private void loadDriverIcon() {
		try {
			myLocationButton.setImageDrawable(bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleIcon(this));
			getSelectorBitmapLoader(bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId()).loadSelector(myLocationButton,
					bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getImages().getNormalIcon(),
					bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getImages().getSelectedIcon(),
					new SelectorBitmapLoader.Callback() {
						@Override
						public void onLoaded(Drawable drawable) {
							if (driverIconTypeId == bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId()) {
								myLocationButton.setImageDrawable(drawable);
							}
						}
					}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * googleMap.clear() removes every overlay, so pokestops, saved places and points of interest
	 * are drawn again afterwards. markerExtra and pendingPolyline are nulled because the map no
	 * longer holds them.
	 */
	private void resetMap() {
		try {
			googleMap.clear();
			pokestopHelper.removeMarkers();
			pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getShowPokestops());
			homeUtil.showSavedPlaces(this, screenScaler, googleMap, true, passengerScreenMode);
			homeUtil.showPointsOfInterest(this, screenScaler, googleMap, passengerScreenMode);
			if (markerExtra != null) {
				markerExtra.remove();
			}
			markerExtra = null;
			pendingPolyline = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like the assigning search, but the field falls back to the given type text when no
	 * destination is shown. The confirm button stays hidden while the search list is open.
	 */
	private void toggleRequestFinalSearch(int visibility, String type) {
		if (visibility == View.VISIBLE) {
			fabView.setFabVisibility(View.GONE);
			bottomLayout3.setVisibility(View.VISIBLE);
			Fragment fragment = findPlaceSearchFragment(PassengerScreenMode.P_REQUEST_FINAL);

			if (fragment == null || fragment.isRemoving()) {
				Bundle args = new Bundle();
				if (destinationText2.getText().length() > 0) {
					args.putString("search_field_text", destinationText2.getText().toString());
				} else {
					args.putString("search_field_text", type);
				}
				args.putString("search_field_hint", getString(com.catride.customer.R.string.assigning_state_edit_text_hint));
				args.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
				fragmentTransaction.c(bottomLayout3.getId(), PlaceSearchListFragment.newInstance(args), PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_REQUEST_FINAL);
				fragmentTransaction.i();
			}
			confirmButton.setVisibility(View.GONE);
		} else {
			bottomLayout3.setVisibility(View.GONE);
			PlaceSearchListFragment placeSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_REQUEST_FINAL);
			if (placeSearchListFragment != null) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
				fragmentTransaction.p(placeSearchListFragment);
				fragmentTransaction.h();
				getSupportFragmentManager().m(null, 1);
			}
			updateFabVisibility();
			confirmButton.setVisibility(View.VISIBLE);
		}
	}

	private void refreshLocationStream() {
		try {
			MyApplication.getInstance().getStreamClient().refreshStream(Data.autoData.getAssignedDriverInfo().getDriverId());
		} catch (Exception e) {
		}
	}

	/**
	 * Removes each marker from the map before emptying the list; clearing the list alone would
	 * leave the markers drawn.
	 */
	private void clearDriverMarkers() {
		for (Marker driverMarker : driverMarkers2) {
			driverMarker.remove();
		}
		driverMarkers2.clear();
	}

	/**
	 * Bike rentals always count as one available driver. Otherwise a driver is counted when their
	 * vehicle type matches, their region ids include the selected region, and they take both
	 * payment methods, report method 0, or the pickup is paid in cash.
	 */
	private int countAvailableDrivers() {
		if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			return 1;
		} else {
			int availableDriverCount = 0;

			final ArrayList<DriverInfo> driverInfos = Data.autoData.getDriverInfos();
			for (DriverInfo driverInfo : driverInfos) {
				if (driverInfo.getVehicleType() == bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleType()
						&& driverInfo.getRegionIds() != null
						&& driverInfo.getRegionIds().contains(bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId())) {
					if (driverInfo.getPaymentMethod() == DriverInfo.PaymentMethod.BOTH.getOrdinal()
							|| driverInfo.getPaymentMethod() == 0 || Data.autoData.getPickupPaymentOption() == PaymentOption.CASH.getOrdinal()) {
						availableDriverCount++;
					}
				}
			}

			return availableDriverCount;
		}
	}

	/**
	 * The initial search panel. The hint and search_mode_clicked follow placeSearchMode: DROP
	 * keeps DROP, and every other mode is treated as PICKUP. search_mode carries the raw mode
	 * ordinal.
	 */
	private void toggleSearchFragment(int visibility) {
		if (visibility == View.VISIBLE) {
			searchLayout2.setVisibility(View.VISIBLE);
			Fragment fragment = findPlaceSearchFragment(PassengerScreenMode.P_SEARCH);
			if (fragment == null || fragment.isRemoving()) {
				Bundle args = new Bundle();
				args.putString("search_field_text", "");
				int mode;
				if (placeSearchMode.getOrdinal() == PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()) {
					args.putString("search_field_hint", getString(com.catride.customer.R.string.enter_destination));
					mode = PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal();
				} else {
					args.putString("search_field_hint", getString(com.catride.customer.R.string.enter_pickup));
					mode = PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal();
				}
				args.putInt("search_mode", placeSearchMode.getOrdinal());
				args.putInt("search_mode_clicked", mode);
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
				fragmentTransaction.c(searchLayout2.getId(), PlaceSearchListFragment.newInstance(args), PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_SEARCH);
				fragmentTransaction.i();
			}
		} else {
			searchLayout2.setVisibility(View.GONE);
			PlaceSearchListFragment placeSearchListFragment = findPlaceSearchFragment(PassengerScreenMode.P_SEARCH);
			if (placeSearchListFragment != null) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
				fragmentTransaction.p(placeSearchListFragment);
				fragmentTransaction.h();
			}
		}
	}

	/**
	 * Hides the driver info text and grid and empties the driver count.
	 */
	private void resetDriverPanel() {
		infoText.setVisibility(View.GONE);
		driverGrid.setVisibility(View.GONE);
		driverCountText.setText("");
	}

	/**
	 * Sends the new lock status for the current engagement. driverInfoLayout stays visible while
	 * the request runs and is hidden on both success and error.
	 */
	private void updateRentalLockStatus(final GpsLockStatus status) {
		HashMap<String, String> params = new HashMap<>();
		params.put("lock_status", String.valueOf(status.getOrdinal()));
		params.put("engagement_id", Data.autoData.getEngagementId());
		driverInfoLayout.setVisibility(View.VISIBLE);
		Log.d("Home Screen", String.valueOf(params));
		ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(HomeActivity.this);
		apiCommon.showLoader(false);
		apiCommon.putDefaultParams(true);
		apiCommon.execute(params, ApiName.RENTALS_UPDATE_LOCK_STATUS, new APICommonCallback<FeedCommonResponse>() {
			@Override
			public boolean onError(FeedCommonResponse object, String message, int flag) {
				Log.i("HomeActivityRental", " Flag Update Lock Status Error " + String.valueOf(flag));
				driverInfoLayout.setVisibility(View.GONE);
				return false;
			}

			@Override
			public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
				driverInfoLayout.setVisibility(View.GONE);
				Log.i("HomeActivityRental", " Flag Update Lock Status Success " + String.valueOf(flag));
				// The local status is updated first. Two seconds later the status is fetched
				// again; the null check skips that fetch if the assigned driver was cleared in the
				// meantime.
				updateGpsLockStatus(status);

				//Fetch latest locks status
				bidsAdapterHolder.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (Data.autoData.getAssignedDriverInfo() != null) {
							fetchGpsLockStatus(Data.autoData.getAssignedDriverInfo().getVehicleId());
						}
					}
				}, 2000);
			}
		});
	}
}
