/*
 * Drives the passenger home screen: it reads ride state held in Data.autoData and the static
 * screenMode and turns it into map markers, view visibility, title text and saved preferences.
 * Helpers such as updateTitle, updateLayoutsForMode and updateChatBadge rebuild parts of the UI
 * from that state and can be called again whenever it changes. loadPickupRegions must fill
 * hoverInfoList before selectPickupRegion reads from it. A ride request starts in
 * checkPickupAndStart, which checks the map, the connection, the ride options and the payment
 * option, may move the pickup to a nearby saved address, and otherwise opens the confirmation
 * dialog; retryRideRequest sends the request again. Many helpers catch and print exceptions, so
 * missing state leaves the screen as it was instead of crashing.
 */
package product.clicklabs.jugnoo.home;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import com.catride.customer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mimevo.analytics.GAUtils;
import java.util.ArrayList;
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
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.emergency.EmergencyDisableDialog;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.dialogs.SavedAddressPickupDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.room.model.SearchLocation;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.FrameAnimDrawable;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
		OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
		RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
		RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
		CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
		DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener,
		SafetyInfoDialog.Callback {

	/**
	 * Static, so every instance and the static helpers share one current mode; most methods below
	 * branch on it.
	 */
	public static PassengerScreenMode screenMode;
	/**
	 * Starts at -1, which is neither 0 nor 1, so the first updateTitle call never shows the
	 * disable dialog; updateTitle then keeps it at 0 or 1 to detect a switch from emergency mode
	 * back to normal.
	 */
	public static int emergencyState = -1;
	private RelativeLayout noDriversLayout;
	private int driverIconTypeId;
	RelativeLayout cancelLayout;
	Marker currentMarker;
	private TextView etaTextView;
	TextView secondaryAddressText;
	private boolean dropLocationSet;
	Button callDriverButton;
	Button chatDriverButton;
	private RelativeLayout chatDriverLayout;
	private TextView chatCountText;
	Button rideActionButton;
	PromoCoupon selectedPromoCoupon;
	private PaymentOptionDialog paymentOptionDialog;
	private RelativeLayout bidsAdapterHolder;
	TextView etaLabelText;
	private LinearLayout driverInfoLayout;
	private TextView endRideText;
	Button actionButton;
	private View overlayView;
	RelativeLayout etaLayout;
	public boolean isRideRequestPending;
	public boolean isFreeRoamDisabled;
	public boolean cancelPending;
	TimerTask countdownTimerTask;
	private RelativeLayout couponLayout;
	TextView carNumberTextView;
	RelativeLayout pickupLayout;
	private RateAppDialog rateAppDialog;
	public SlidingBottomPanelV4 bottomPanel;
	StringBuilder statusBuilder;
	ImageView backIcon;
	Timer pollingTimer;
	private ProgressWheel progressWheel;
	TimerTask refreshTimerTask;
	ImageView secondaryDriverImage;
	private ImageView imageViewOther;
	TextView statusText2;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	TextView noBidsText;
	private ImageView homeFavoriteIcon;
	private SearchLocationDB searchLocationDb;
	TopBar topBar;
	private ImageView dropHeartIcon;
	RelativeLayout mainLayout;
	RelativeLayout footerLayout;
	private LinearLayout paymentLayout;
	public GoogleMap googleMap;
	private TextView bottomText;
	ImageView locationPickUpView;
	ImageView animationView;
	/**
	 * Starting zoom level for the map camera, kept as a float because the map API takes float zoom
	 * values.
	 */
	private float defaultZoom = 2.0F;
	boolean mapReady;
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	/**
	 * Holds a copy of the nearby pickup regions; loadPickupRegions clears and refills it, and
	 * selectPickupRegion matches region text against it.
	 */
	public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfoList;
	/**
	 * Holds the chosen region name followed by ", ", which is put in front of the geocoded pickup
	 * address in the address labels; loadPickupRegions resets it to empty when there are no
	 * regions.
	 */
	private String pendingDropAddress;
	boolean bidMode;
	private boolean animatingDriver;
	private MarkerAnimation.CallbackAnim markerAnimCallback;
	private boolean cameraMoving;
	/**
	 * Cached visibility for the drop heart icon; null until getDropLikeVisibility first reads the
	 * preference.
	 */
	private Integer dropLikeVisibility;

    /**
     * Finds the region whose text equals pickupRegion, moves the pickup point to that region's
     * coordinates and updates the marker and both address labels. Returns the index of the match,
     * or 0 when nothing matches, so a missing region can't be told apart from the first one.
     */
    private int selectPickupRegion(Spinner pickupList, String pickupRegion){
        int idxLoc = 0;
        for(int i = 0; i < pickupList.getCount(); i++){

            // Equality is exact and case-sensitive; the first match wins because of the break
            // below.
            if(hoverInfoList.get(i).getText().equals(pickupRegion)){

                // The coordinates are stored as strings and parsed here; a value that is not a
                // number throws NumberFormatException out of this method.
                LatLng latLng = new LatLng(Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLatitude()),
                        Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLongitude()));
				Data.autoData.getPickupLocation().setLatitude(latLng.latitude);
                Data.autoData.getPickupLocation().setLongitude(latLng.longitude);
                Log.e("pickuplogging", "getIndex" + Data.autoData.getPickupLatLng());
                // The pickup point is updated before the marker is redrawn so the marker appears
                // at the region's coordinates.
                updateCustomerLocationMarker();
                dropLocationSet = true;
                pendingDropAddress = Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getText() + ", ";
				// For example, a region "Gate 2" and address "Main St" produce "Gate 2, Main St"
				// in both labels.
				carNumberTextView.setText(pendingDropAddress + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
				secondaryAddressText.setText(pendingDropAddress + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
                idxLoc = i;
                break;
            }
        }
        return idxLoc;
    }

    /**
     * Shows animationView and starts the frame animation one second later when the home animation
     * data has frames; otherwise hides the view. The view becomes visible right away, so it is on
     * screen during the 1000 ms delay before the frames start.
     */
    private void startFrameAnimation(){
        try {
		if(Data.autoData.getHomeAnimation() !=null && Data.autoData.getHomeAnimation().getFrameAnimation() !=null) {
				animationView.clearAnimation();
				animationView.setVisibility(View.VISIBLE);
                // The delayed Runnable reads Data.autoData again when it runs, so it uses whatever
                // animation data exists after the delay; its own try/catch keeps a failure there
                // from reaching the handler.
                getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
                        try {
                        new FrameAnimDrawable(HomeActivity.this,
                                (ArrayList) Data.autoData.getHomeAnimation().getFrameAnimation().getFrames(), animationView);
                        } catch (Exception e) {
		                    e.printStackTrace();
	                    }
					}
                }, 1000L);
            } else {
				animationView.clearAnimation();
				animationView.setVisibility(View.GONE);
		    }
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
    }

    /**
     * Dismisses the dialog fragment registered under the tag "dialog" if one is attached; does
     * nothing when none is found.
     */
    private void dismissDialogFragment() {
		DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
	}

	/**
	 * When free roam is allowed (the preference defaults to 1) and bid mode is off, shows the
	 * footer and removes the fixed customer marker. Otherwise the footer is hidden and the marker
	 * is redrawn only if updatePinOnMap is true.
	 */
	private void updateFreeRoamMarker(boolean updatePinOnMap) {
		if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1 && !bidMode) {
			footerLayout.setVisibility(View.VISIBLE);
			if (currentMarker != null) {
				currentMarker.remove();
				// Setting the field to null after remove() lets later code tell that no marker is
				// on the map.
				currentMarker = null;
			}
		} else {
			if (updatePinOnMap) {
				updateCustomerLocationMarker();
			}
			footerLayout.setVisibility(View.GONE);
		}
	}

    /**
     * Shows a filled heart on the pickup or drop icon when the point lies near a saved address,
     * and an empty heart otherwise. The view tag is set to "liked" or "" so the current state can
     * be read back from the view.
     */
    private void updateFavoriteIcon(LatLng latLng, boolean isPickup) {
		SearchResult searchResult = HomeUtil.getNearbySavedAddress(HomeActivity.this, latLng, false);
		ImageView imageView;
		if (isPickup) {
			imageView = homeFavoriteIcon;
		} else {
			imageView = dropHeartIcon;
		}

		if (searchResult != null) {
			imageView.setImageResource(R.drawable.ic_heart_filled);
			imageView.setTag("liked");
		} else {
			imageView.setImageResource(R.drawable.ic_heart);
			imageView.setTag("");
		}
	}

	/**
	 * Reads the preference only once; later changes to customer_pickup_drop_like_enabled are not
	 * seen until the activity is recreated. A value of 1 gives VISIBLE, anything else gives GONE.
	 */
	private Integer getDropLikeVisibility() {
		if (dropLikeVisibility == null) {
			dropLikeVisibility = Prefs.with(this).getInt("customer_pickup_drop_like_enabled", 0) == 1 ? View.VISIBLE : View.GONE;
		}
		return dropLikeVisibility;
	}

    /**
     * Shows the chat button and unread count while a driver is assigned and chat is enabled,
     * except during the ride itself. If the assigned driver info is missing, the exception is
     * caught and printed and the views keep their old state.
     */
    private void updateChatBadge(){
		try {
			if(screenMode != PassengerScreenMode.P_IN_RIDE && Data.autoData.getAssignedDriverInfo().getChatEnabled() == 1) {
                chatDriverLayout.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
                // A stored count of 0 or less hides the badge; the save below also turns a
                // negative count back into 0.
                if(Prefs.with(HomeActivity.this).getInt("chat_count", 0) > 0){
					chatCountText.setVisibility(View.VISIBLE);
                    chatCountText.setText(String.valueOf(Prefs.with(HomeActivity.this).getInt("chat_count", 0)));
                }else{
					chatCountText.setVisibility(View.GONE);
                    Prefs.with(HomeActivity.this).save("chat_count", 0);
                }
			} else{
                chatDriverLayout.setVisibility(View.GONE);
				// The action button is made visible in both branches, so this method never hides
				// it.
				actionButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns true and fills hoverInfoList when nearby pickup regions exist. The list is cleared
     * first so regions from an earlier load never remain.
     */
    private boolean loadPickupRegions(){
        hoverInfoList.clear();
        if(Data.autoData.getNearbyPickupRegions()!=null
                && Data.autoData.getNearbyPickupRegions().getHoverInfo()!=null
                && Data.autoData.getNearbyPickupRegions().getHoverInfo().size()>0){
            hoverInfoList.addAll(Data.autoData.getNearbyPickupRegions().getHoverInfo());
            return true;
        }else {
			// These resets come before updateTitle because updateTitle reads cancelPending; if it
			// were still true the title would stay on "choose pickup".
			cancelPending = false;
			pendingDropAddress = "";
		    noDriversLayout.setVisibility(View.GONE);
            updateTitle();
            return false;
        }
    }

    /**
     * Returns 400 in every mode except P_REQUEST_FINAL, P_DRIVER_ARRIVED and P_IN_RIDE, which get
     * 1000; a mode with a driver assigned is refreshed less often.
     */
    private int getRefreshIntervalForMode(){
        int interval = 400;
        if(PassengerScreenMode.P_REQUEST_FINAL == screenMode
		        || PassengerScreenMode.P_DRIVER_ARRIVED == screenMode
		        || PassengerScreenMode.P_IN_RIDE == screenMode){
            interval = 1000;
        }
        return interval;
    }

	/**
	 * Chooses which of the bids panel, cancel layout and driver info layout is shown, based on the
	 * mode passed in and on whether the assigned ride is a bike rental. Other modes change
	 * nothing. The assigned driver info must not be null in the handled modes.
	 */
	private void updateLayoutsForMode(PassengerScreenMode screenModeL) {
        if (screenModeL == PassengerScreenMode.P_REQUEST_FINAL || screenModeL == PassengerScreenMode.P_DRIVER_ARRIVED) {
			if (Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				bidsAdapterHolder.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.GONE);
            } else {
                bidsAdapterHolder.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
            }
                driverInfoLayout.setVisibility(View.GONE);
        } else if (screenModeL == PassengerScreenMode.P_IN_RIDE) {
                if(Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {

                    int gpsLockStatus = Data.autoData.getAssignedDriverInfo().getGpsLockStatus();
                    cancelLayout.setVisibility(View.GONE);
                    // A pending lock, unlock or end-ride-lock request shows the info layout with a
                    // progress message and an overlay that covers the screen; any other GPS lock
                    // status brings back the bids panel with buttons matching that status.
                    if(gpsLockStatus == GpsLockStatus.REQ_LOCK.getOrdinal()
                            || gpsLockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal()
                            || gpsLockStatus == GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal()) {
                        driverInfoLayout.setVisibility(View.VISIBLE);
                        bidsAdapterHolder.setVisibility(View.GONE);
						overlayView.setVisibility(View.VISIBLE);
                        if(gpsLockStatus == GpsLockStatus.REQ_LOCK.getOrdinal()) {
                            endRideText.setText(R.string.locking_ride);
                        } else if(gpsLockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal()) {
                            endRideText.setText(R.string.unlocking_ride);
                        } else if(gpsLockStatus == GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal()) {
                            endRideText.setText(R.string.ending_ride);
                        }
                    } else {
                        driverInfoLayout.setVisibility(View.GONE);
                        bidsAdapterHolder.setVisibility(View.VISIBLE);
						updateGpsLockButtons(gpsLockStatus);
                    }
                } else {
                    driverInfoLayout.setVisibility(View.GONE);
                    bidsAdapterHolder.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Sets the top bar title from the current mode and flags. In modes with a driver assigned, or
     * on the rating screen once its coupon and ETA layouts are hidden, the emergency preference
     * comes first: if it is enabled, the title turns red and the method returns early, skipping
     * updateMenuIcon and the color reset at the end.
     */
    private void updateTitle() {
        try {
		updateTopBarLayout();
		if (PassengerScreenMode.P_REQUEST_FINAL == screenMode ||
				PassengerScreenMode.P_DRIVER_ARRIVED == screenMode ||
				PassengerScreenMode.P_IN_RIDE == screenMode ||
				PassengerScreenMode.P_ASSIGNING == screenMode ||
				(PassengerScreenMode.P_RIDE_END == screenMode &&
                        couponLayout.getVisibility() == View.GONE && etaLayout.getVisibility() == View.GONE)) {
                int mode = Prefs.with(this).getInt("sp_emergency_mode_enabled", 0);
                if (mode == 1) {
			            topBar.title.setText(getResources().getString(R.string.emergency_mode_enabled));
			            topBar.title.setTextColor(getResources().getColor(R.color.red));
			topBar.menuIcon.setImageResource(R.drawable.menu_icon_selector_emergency);
		emergencyState = mode;
					return;
				}
				// emergencyState still holds 1 from the last call, so this spots the switch from
				// emergency to normal mode and shows the disable dialog once before the state is
				// set to 0.
				if (emergencyState == 1) {
					new EmergencyDisableDialog(this).show();
				}

				if(findStarSubscriptionFragment() != null){
                    topBar.title.setText(getResources().getString(R.string.pay_online));
                }else {

						topBar.title.setText(PassengerScreenMode.P_RIDE_END == screenMode ?
                            R.string.rating_summary : R.string.rides);

			}
				emergencyState = mode;

        } else {
                // In bid mode with the pickup address hit removed, the search screen names which
                // point is being picked.
                if(bidMode && PassengerScreenMode.P_SEARCH == screenMode &&
                        Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) {
					if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
						topBar.title.setText(getResources().getString(R.string.drop_location));
                } else {
					topBar.title.setText(getResources().getString(R.string.pickup_location));
                }
            } else {
				// Outside the ride modes the emergency preference is cleared, so a later ride
				// starts out of emergency mode.
				Prefs.with(this).save("sp_emergency_mode_enabled", 0);
                if(isRideRequestPending) {
					topBar.title.setText(getResources().getString(R.string.confirmation));
			} else if (cancelPending) {
				topBar.title.setText(getResources().getString(R.string.choose_pickup));
			} else if(findStarSubscriptionFragment() != null){
                    topBar.title.setText(getResources().getString(R.string.pay_online));
                } else{
                // Free roam is off here, so the title names the scheduled package type: rental,
                // outstation, or a plain scheduled ride when neither applies.
                if (isFreeRoamDisabled) {
                    if(Data.autoData.getScheduleData().getSelectedPackage() != null && Data.autoData.getScheduleData().isRental()){
						topBar.title.setText(R.string.rentals);
                    } else if (Data.autoData.getScheduleData() != null && Data.autoData.getScheduleData().getSelectedPackage() != null
                            && Data.autoData.getScheduleData().isOutstation()){
						topBar.title.setText(R.string.out_station);
                    } else {
						topBar.title.setText(R.string.schedule_a_ride);
                }
                        } else {
						topBar.title.setText(R.string.rides);
                }
                }
				emergencyState = 0;
            }
        }

			updateMenuIcon();

			// Undoes the red color set in emergency mode; only reached when the early return above
			// did not happen.
			topBar.title.setTextColor(getResources().getColor(R.color.text_color));
        }catch (Exception e) {e.printStackTrace();}
    }

	/**
	 * Stores the pickup (type 0) or drop (any other type) point as a recent search with the
	 * current time in milliseconds. Points near a saved address are skipped, as are pickups with
	 * an empty address and drops with no coordinates.
	 */
	private void saveRecentLocation(int locationType){

	    LatLng latLng;
	    if(locationType == 0)
            latLng = Data.autoData.getPickupLatLng();
	    else
            latLng = Data.autoData.getDropLatLng();
        if(HomeUtil.getNearbySavedAddress(HomeActivity.this, latLng, true) != null){
            return;
        }

        SearchLocation recentLocation;
        if(locationType == 0) {
            if(TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng())))
                return;
            // The pickup entry always gets the id "0", while a drop entry gets the drop address id
            // turned into a string.
            recentLocation = new SearchLocation(Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude,
                    "", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "0", System.currentTimeMillis(), locationType);
        }else {
            if(Data.autoData.getDropLatLng() == null)
                return;
            recentLocation = new SearchLocation(Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude,
                    "", Data.autoData.getDropAddress(), ""+Data.autoData.getDropAddressId(), System.currentTimeMillis(), locationType);
        }

		// The insert is handed to a coroutine helper, so the row may not be written yet when this
		// method returns.
		DBCoroutine.Companion.insertSearchLocation(searchLocationDb, recentLocation);
	}

    /**
     * Reads the driver marker animation length from a different preference once the ride is in
     * progress, defaulting to 9000 in both cases.
     */
    private long getDriverMarkerAnimDuration() {
        boolean rideStarted = HomeActivity.screenMode == PassengerScreenMode.P_IN_RIDE;
        return Prefs.with(HomeActivity.this).getLong(rideStarted ? "driver_marker_anim_duration_inride" : "driver_marker_anim_duration_accept", 9000L);
    }

    /**
     * Starts the ride request. It needs a map, a connection, ride options that allow a request,
     * and a payment option that passes the check. Offline, it shows a two-button alert whose
     * positive button clicks the pickup view again.
     */
    private void checkPickupAndStart() {
        try {
            if(googleMap != null) {
				if (MyApplication.getInstance().isOnline()) {
				if(bottomPanel.getRideOptions().canRequestRide()){
                                boolean scheduleRide = MyApplication.getInstance().getPaymentHelper().checkPaymentOption(this, Data.autoData.getPickupPaymentOption());
                                MyApplication.getInstance().getPaymentHelper().logPaymentOption(Data.autoData.getPickupPaymentOption(), "Home Screen");
                                if (scheduleRide) {
                                    selectedPromoCoupon = bottomPanel.getRideOptions().getSelectedCoupon();
								// When the saved-pickup check is on and no cancel is pending, a
								// saved address within the configured radius replaces the pickup
								// directly. One farther away asks the user first: OK moves the
								// pickup there, Cancel sends the request with the current pickup.
								if(!cancelPending && Data.autoData.getCheckSavedPickupAddress() == 1){
									SearchResult searchResult = HomeUtil.getNearbySavedAddress(HomeActivity.this, Data.autoData.getPickupLatLng(), true);
									if(searchResult != null){
										if(MapUtils.distance(Data.autoData.getPickupLatLng(), searchResult.getLatLng()) <= Data.autoData.getSavedPickupAddressRadius()){
                                                snapPickupToNearby(searchResult);
                                            }else{
                                                new SavedAddressPickupDialog(this, searchResult, new SavedAddressPickupDialog.Callback() {
                                                    @Override
                                                    public void onCancel() {
												    retryRideRequest();
												    GAUtils.event("Rides ", "Pickup location different from current location Popup ", "Cancel Clicked ");
                                            }

                                                    @Override
											public void onConfirm(SearchResult searchResult) {
												    snapPickupToNearby(searchResult);
                                                        GAUtils.event("Rides ", "Pickup location different from current location Popup ", "OK Clicked ");
                                            }
										}).show();
									}
								} else{
												showRideConfirmationDialog(this);
                                        }
                                    } else {
												showRideConfirmationDialog(this);
									}
                                    // Both trip dialog flags are cleared only when the payment
                                    // check passed, so a new request starts with neither dialog
                                    // marked as crossed.
                                    Prefs.with(this).save("sp_t20_dialog_before_start_crossed", 0);
                                    Prefs.with(this).save("sp_t20_dialog_in_ride_crossed", 0);
                                }
                                Prefs.with(this).save("upload_contact_no_thanks", 0);
                        }
                    } else{
					DialogPopup.alertPopupTwoButtons(this,
							getString(R.string.connection_lost_title),
							getString(R.string.connection_lost_desc),
							new Utils.AlertCallBackWithButtonsInterface() {
								@Override
								public void positiveClick(View v) {
									locationPickUpView.performClick();
								}

								@Override
								public void negativeClick(View v) {

								}
							});
						}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Updates the tip shown to the user: during the ride it uses the assigned driver's tip and
     * currency, and after the ride it uses the end-ride data. In any other mode, or if reading
     * that data throws, it returns without changing the tip.
     */
    private void updateDriverRoute() {
        Double amount;
        String currency;
        try {
            if (HomeActivity.screenMode == PassengerScreenMode.P_IN_RIDE) {
                amount = Data.autoData.getAssignedDriverInfo().getTipAmount();
                currency = Data.autoData.getAssignedDriverInfo().getCurrency();
            } else if (HomeActivity.screenMode == PassengerScreenMode.P_RIDE_END) {
                amount = Data.autoData.getEndRideData().getTipAmount();
                currency = Data.autoData.getEndRideData().getCurrency();
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The tip interactor is called only when tip data exists and tips are enabled, so a
        // disabled tip keeps its last shown value.
        if (Data.autoData != null && Data.autoData.getTipData() != null && Data.autoData.isTipEnabled()) {
            getDriverTipInteractor().updateTip(amount, currency);
        }
    }

	/**
	 * Creates the marker animation callback once and reuses it. During a driver animation each
	 * progress step refits the camera around the moving point; the other callbacks do nothing.
	 */
	private MarkerAnimation.CallbackAnim getMarkerAnimCallback() {
	    if (markerAnimCallback == null) {
		    markerAnimCallback = new MarkerAnimation.CallbackAnim() {
			    @Override
			    public void onAnimationProgress(LatLng point, double completedRatio) {
				    if (point != null && animatingDriver) {
					    fitCameraToRoute(point, null, (int) (completedRatio * 0.9));
				    }
			    }

			    @Override
			    public void onAnimationStart() {
			    }

			    @Override
			    public void onAnimationEnd() {
			    }

			    @Override
			    public void onPathFinished(List<LatLng> finalLatLngList) {
			    }
		    };
	    }
	    return markerAnimCallback;
	}

    /**
     * Sends the ride request again when online. With no drivers available it shows a toast, clears
     * cancelPending and returns to the initial screen. Both online paths return true; offline it
     * shows a retry alert and returns false.
     */
    private boolean retryRideRequest() {
        if (MyApplication.getInstance().isOnline()) {
		if (countAvailableDrivers() == 0) {
                showCenteredToast(getResources().getString(R.string.no_driver_nearby_try_again));
			cancelPending = false;

                // screenMode is assigned inside the call, so the static field already holds
                // P_INITIAL while switchPassengerScreen runs.
                switchPassengerScreen(screenMode = PassengerScreenMode.P_INITIAL);
                return true;
            }
            confirmRideRequest(true);
            return true;
        } else{
            DialogPopup.alertPopupTwoButtons(this,
                    getString(R.string.connection_lost_title),
                    getString(R.string.connection_lost_desc),
			new Utils.AlertCallBackWithButtonsInterface() {
				@Override
				public void positiveClick(View v) {
				// The positive button calls this method again, so the user can keep retrying until
				// the device is back online.
				retryRideRequest();
			}

				@Override
				public void negativeClick(View v) {

				}
			});
            return false;
        }
    }
}
