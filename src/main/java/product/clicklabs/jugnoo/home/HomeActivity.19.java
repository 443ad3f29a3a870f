/*
 * Drives the passenger home screen around a shared static screen mode that decides how each event
 * is handled. A chosen place becomes the pickup, the drop, or an edit to a live ride's drop,
 * depending on that mode. After a change it switches the screen and then either fetches a fare
 * estimate or starts the request flow. Camera framing, the offer banner and map padding read the
 * region currently selected in the bottom panel. Ride state lives in Data.autoData, and most
 * methods catch and print their own exceptions so the UI keeps running.
 */
package product.clicklabs.jugnoo.home;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.mimevo.analytics.GAUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Target;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiEmergencyDisable;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.FeedBackInfo;
import product.clicklabs.jugnoo.datastructure.FeedbackReason;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropConfirmation;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback,
		ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
		RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
        CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
		DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener,
        SafetyInfoDialog.Callback {

	/**
	 * Static, so every instance and caller shares one mode; onRideAccepted acts only when it is
	 * PASSENGER.
	 */
	public static UserMode userMode;

	/**
	 * Static screen state that onPlaceSearchPost, moveCameraToLocation and updateOfferBanner
	 * branch on; switchPassengerScreen is called after it changes.
	 */
	public static PassengerScreenMode passengerScreenMode;

	RelativeLayout destinationLayout;
	Marker pickupMarker;
	RelativeLayout destinationHintLayout;
	TextView destinationText;
	private ImageView backIcon;
	ImageView clearDestinationIcon;
	ProgressWheel progressWheel;
	private TextView etaLabelText;
	TextView priceText;
	private Button callDriverButton;
	private Button applyFareButton;
	private TextView offerText;
	private TextView couponAppliedText;
	private Target bannerTarget;
	/**
	 * Together with cancelPending and isRideDataLoaded(), blocks new fare estimates and map
	 * padding changes while a request is in flight.
	 */
	public boolean isRideRequestPending;
	public boolean isScheduleRideShown;
	LinearLayout confirmOptionLayout;
	public boolean cancelPending;
	private RelativeLayout offerLayout;
	TextView destinationTextSecondary;
	private View poolInfoBarAnimView;
	ImageView destinationIcon;
	public SlidingBottomPanelV4 bottomPanel;
	StringBuilder statusBuilder;
	private ProgressWheel progressWheel2;
	LinearLayout bidLayout;
	TextView fareText;
	LinearLayout amountLayout;
	long lastUpdateTime;
	TextView dropLabel;
	EditText searchEditText2;
	Button actionButton;
	/**
	 * Last region whose fare was prefilled into searchEditText2, so the amount is written only
	 * once per region change.
	 */
	private int lastRegionId;
	MenuBar menuBar;
	private SearchLocationDB searchLocationDb;
	RelativeLayout topBarLayout;
	RelativeLayout mainLayout;
	RelativeLayout footerLayout;
	public GoogleMap googleMap;
	public MapStateListener mapStateListener;
	private PaytmRechargeDialog paytmRechargeDialog;
	ImageView requestRideIcon;
	ImageView myLocationButton;
	TextView captionText;
	private SelectorBitmapLoader selectorBitmapLoader;
	private float defaultZoom = 2.0F;
	boolean isInitialized;
	boolean isCameraAnimating;
	boolean isAssigning;
	/**
	 * Used by onPlaceSearchPost when the caller passes a null search mode.
	 */
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	private int poolSeatCount;
	private boolean placeSelected;
	Runnable fetchStateRunnable;
	long lastUpdateTime2;
	boolean isMapLoaded;
	private Runnable pendingRunnable;
	private boolean isMapTouched;

	@Override
	public void onPlaceSearchPost(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode searchMode) {
		// Any exception, including a NumberFormatException from the engagement id, is caught and
		// printed, so a bad result is dropped without a message.
		try {
			if (searchMode == null) {
				searchMode = placeSearchMode;
			}
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode) {
				// Set only when the place arrives in the initial or search screen.
				placeSelected = true;
				if (isScheduleRideShown && getScheduleRideFragment() != null) {
					getScheduleRideFragment().setSearchResult(searchResult, searchMode);
				}
				hideSearchLayout();
				if (searchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					progressWheel.stopSpinning();
					progressWheel.setVisibility(View.GONE);
					// The mode is assigned twice; the second write is the value
					// switchPassengerScreen reads below.
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					// With no map or no result the mode still returns to initial, but the pickup
					// stays unchanged.
					if (googleMap != null && searchResult != null) {
						setPickupFromSearchResult(searchResult, true);
						GAUtils.event("Rides ", "Home ", "Pickup Location Entered ");
					}
					switchPassengerScreen(passengerScreenMode);
				} else if (searchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
					// The hint to destination layout swap runs only the first time a drop is set;
					// later drops just replace the values.
					if (Data.autoData.getDropLatLng() == null) {
						transitionView((ViewGroup) destinationHintLayout.getParent(), destinationHintLayout, true, false);
						transitionLayout((ViewGroup) destinationHintLayout.getParent(), destinationLayout, false, false);
					}
					Data.autoData.setDropLatLng(searchResult.getLatLng());
					Data.autoData.setDropAddress(searchResult.getName());
					Data.autoData.setDropAddressId(searchResult.getPlaceId());
					destinationLayout.setBackgroundResource(com.catride.customer.R.drawable.background_white_rounded_bordered);
					clearDestinationIcon.setVisibility(View.VISIBLE);
					destinationIcon.setVisibility(View.VISIBLE);
					updateDropLocationViews();
					saveRecentSearch(searchResult);
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					destinationText.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color));
					destinationTextSecondary.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color));
					switchPassengerScreen(passengerScreenMode);
					if (!isScheduleRideShown) {
						Region region = bottomPanel.getOptionsFragment().getSelectedRegion();
						// Pool with seats still to choose, or a region with reverse bid or a
						// mandatory destination, goes straight into the request flow by clicking
						// the request icon. Any other region fetches an estimate. Both paths
						// require that no cancel, request or loaded ride is pending.
						if ((region.getRideType().intValue() == RideTypeValue.POOL.getOrdinal() && poolSeatCount > 0 && !hasPoolSeatsSelected())
								|| (!cancelPending && !isRideRequestPending && !isRideDataLoaded()
								&& (region.getReverseBid() == 1 || region.getDestinationMandatory() == 1))) {
							// The price is cleared first so a stale estimate is not shown while
							// the request flow opens.
							priceText.setText("");
							requestRideIcon.performClick();
						} else if (!cancelPending && !isRideRequestPending && !isRideDataLoaded()) {
							fetchRideEstimate(false, false, false, null);
						}
					} else if (!cancelPending && !isRideRequestPending && !isRideDataLoaded()) {
						fetchRideEstimate(false, false, false, null);
					}
					GAUtils.event("Rides ", "Home ", "Destination Location Entered ");
				}
			} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
				// While assigning, the chosen place replaces the pickup, and the search list's
				// progress wheel shows the update.
				saveRecentSearch(searchResult);
				changePickupLocation(this, searchResult.getLatLng(),
						getPlaceSearchListFragment(passengerScreenMode).getProgressWheel(), false, searchResult.getName(), 0);
			} else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
					|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
					|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
				// edits of the drop during a ride may need the user's confirmation first
				if (Data.autoData != null && Data.autoData.getRideSettings() != null
						&& Data.autoData.getRideSettings().getConfirmEditDrop() == 1) {
					// The engagement id is parsed as an int; a non-numeric id throws and ends the
					// method through the outer catch.
					EditDropConfirmation.Companion.show(this, Integer.parseInt(Data.autoData.getEngagementId()),
							Data.autoData.getPickupLatLng(), Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()),
							searchResult.getLatLng(), searchResult.getName(), searchResult.getAddress(),
							Data.autoData.getRideSettings().getEditDropData());
				} else {
					// Without the confirm setting, the drop is changed directly with address type
					// 0.
					updateDestination(searchResult, 0);
				}
			}
			Log.i("onPlaceSearchPost", "=" + searchResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void moveCameraToLocation(LatLng location) {
		try {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			Region region = bottomPanel.getOptionsFragment().getSelectedRegion();
			DriverInfo driver = null;
			// Picks the first driver in the list whose vehicle type matches the selected region
			// and whose region ids include it, not the nearest one.
			for (DriverInfo info : Data.autoData.getDriverInfos()) {
				if (info.getVehicleType() == region.getVehicleType() && info.getRegionIds().contains(region.getRegionId())) {
					driver = info;
					break;
				}
			}

			// A driver is framed only in the initial and assigning screens; in every other mode
			// only the location and possibly the drop are used.
			LatLng closestDriver = PassengerScreenMode.P_INITIAL == passengerScreenMode
					|| PassengerScreenMode.P_ASSIGNING == passengerScreenMode
                    ? driver != null ? driver.latLng : null : null;
			// Fallback zoom to level 16, used only if building the bounds below throws. It runs
			// only when there is no drop address, the initial-mode flag is unset and pool is not
			// selected.
			Runnable zoomRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						if ("".equalsIgnoreCase(Data.autoData.getDropAddress())
								&& !isInitialModeFlagSet()
								&& !isPoolRideSelected()) {
							googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), 16), getRefreshIntervalForMode(), null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			boolean zoomOnly = false;
			// A driver farther than 15000 by MapUtils.distance is not framed; the camera only
			// zooms to the location.
			if (closestDriver != null && !isInitialModeFlagSet()) {
				if (MapUtils.distance(location, closestDriver) <= 15000) {
					// The four points mirror the driver around the location, so the location stays
					// at the centre. For location (10, 20) and driver (10.1, 20.2) the box spans
					// lat 9.9 to 10.1 and lng 19.8 to 20.2.
					builder.include(new LatLng(location.latitude, closestDriver.longitude));
					builder.include(new LatLng(closestDriver.latitude, location.longitude));
					builder.include(new LatLng(location.latitude, location.longitude * 2.0 - closestDriver.longitude));
					builder.include(new LatLng(location.latitude * 2.0 - closestDriver.latitude, location.longitude));
				} else {
					zoomOnly = true;
				}
			}

            builder.include(location);
			// The drop is framed only once a ride is loaded or a request is pending, so the idle
			// screen stays centred on the pickup.
			if ((isRideDataLoaded() || isRideRequestPending)
					&& Data.autoData != null
					&& Data.autoData.getDropLatLng() != null) {
				builder.include(Data.autoData.getDropLatLng());
			}

			try {
                // Bike rentals get a padding of 10 instead of 100 when the bounds are built.
                double padding = region.getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal() ? 10 : 100;
                LatLngBounds bounds = MapLatLngBoundsCreator.createBounds(builder, padding);
                // Screen padding scales with the smaller ASSL axis factor; a factor of 0.8 gives
                // (int)(0.8 * 100) = 80.
                float factor = Math.min(ASSL.Xscale(), ASSL.Yscale());
				final boolean finalZoomOnly = zoomOnly;
                zoomRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (finalZoomOnly) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude, location.longitude), 16), getRefreshIntervalForMode(), null);
                            } else {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) (factor * 100)), getRefreshIntervalForMode(), null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The camera moves 500 ms later through the handler, not at once; whichever runnable
			// was built last is the one posted.
			getHandler().postDelayed(zoomRunnable, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the screen to initial after a ride ends or is cancelled: it drops the coupon and the
	 * pickup marker and restarts estimates.
	 */
	public void clearRideState() {
		isAssigning = false;
		// Polling stops before the screen switch, so a late poll result does not move the UI back
		// out of the initial mode.
		stopPolling();
		bottomPanel.getOptionsFragment().setSelectedCoupon(null);
		if (googleMap != null && pickupMarker != null) {
			pickupMarker.remove();
		}

		// The mode is assigned inline and passed to the switch in one step.
		switchPassengerScreen(passengerScreenMode = PassengerScreenMode.P_INITIAL);
		isCameraAnimating = false;
		if (!isRideRequestPending && !isRideDataLoaded()) {
			// The estimate is refreshed only when no request or ride data remains.
			refreshFareEstimate(null);
		}
		updateAddressLabels();
		resetRideEstimate(true);
	}

	@Override
	public void onMapLocationPicked(LatLng location, String address, String field, Integer addressType) {
		// Wraps the picked point, label and address in a SearchResult, then hands it to
		// updateDestination with the caller's address type.
		updateDestination(new SearchResult(field, address, "", location.latitude, location.longitude), addressType);
	}

	public MenuBar getMenuBar() {
		return menuBar;
	}

    public void clearFeedbackSelection(int reasonIndex) {
        // Clears every global feedback reason, then the tags of the one feedback entry at
        // reasonIndex. An index outside getFeedbackInfos() throws, because this method does not
        // catch.
        for (FeedbackReason reason : Data.autoData.getFeedbackReasons()) {
            reason.selected = false;
        }
		List<FeedbackReason> tagList = ((FeedBackInfo) Data.autoData.getFeedbackInfos().get(reasonIndex)).getReasons();
		for (FeedbackReason tag : tagList) {
			tag.selected = false;
		}
    }

	@Override
	public void showErrorDialog(final String message) {
		// Posted to the UI thread so background callbacks can call it; the popup has an empty
		// title.
		HomeActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogPopup.alertPopup(HomeActivity.this,"", message);
			}
		});
	}

	public void updateOfferBanner(boolean transition) {
		try {
			// The region's offer text wins; the sub text is used only when the offer text is
			// empty.
			String offerText_ = "";
			if (bottomPanel.getOptionsFragment().getSelectedRegion().getOfferTexts() != null
					&& !bottomPanel.getOptionsFragment().getSelectedRegion().getOfferTexts().getOfferText().equalsIgnoreCase("")) {
				offerText_ = bottomPanel.getOptionsFragment().getSelectedRegion().getOfferTexts().getOfferText();
			} else if (bottomPanel.getOptionsFragment().getSelectedRegion().getOfferTexts() != null
					&& !TextUtils.isEmpty(bottomPanel.getOptionsFragment().getSelectedRegion().getOfferTexts().getOfferSubText())) {
				offerText_ = bottomPanel.getOptionsFragment().getSelectedRegion().getOfferTexts().getOfferSubText();
			}

			int appliedCoupon = 0;
			PromoCoupon promoCoupon = getSlidingPanel().getOptionsFragment().getSelectedCoupon();
			// A coupon with an id above 0 replaces any region offer text and shows the applied
			// label.
			if (promoCoupon != null && promoCoupon.getId() > 0) {
				offerText_ = promoCoupon.getTitle();
				appliedCoupon = 1;
				couponAppliedText.setVisibility(View.VISIBLE);
			} else {
				couponAppliedText.setVisibility(View.GONE);
			}

			offerText_ = offerText_.trim();

			float padding;
			// Pool with the panel collapsed, a region offer and no coupon shows the light pool
			// banner with 72 padding.
			if (bottomPanel.getOptionsFragment().getSelectedRegion().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()
					&& getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
					&& bottomPanel.getOptionsFragment().getSelectedRegion().getOfferTexts() != null
					&& !bottomPanel.getOptionsFragment().getSelectedRegion().getOfferTexts().getOfferText().equalsIgnoreCase("")
					&& appliedCoupon == 0) {
				poolInfoBarAnimView.setVisibility(View.GONE);
				animateBottomPadding(false, transition);
				offerText.setText(offerText_);
				offerLayout.setBackgroundResource(com.catride.customer.R.drawable.background_pool_info);
				offerText.setTextColor(getResources().getColor(com.catride.customer.R.color.text_color));
				padding = 72;
			} else if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED
					|| TextUtils.isEmpty(offerText_)) {
				poolInfoBarAnimView.setVisibility(View.VISIBLE);
				animateBottomPadding(false, transition);
				padding = 0;
			} else {
				poolInfoBarAnimView.setVisibility(View.GONE);
				// Bottom padding is animated only when there is exactly one region.
				animateBottomPadding(Data.autoData.getRegions().size() == 1, transition);
				offerText.setText(offerText_);
				offerLayout.setBackgroundColor(getResources().getColor(com.catride.customer.R.color.text_color));
				offerText.setTextColor(getResources().getColor(com.catride.customer.R.color.white));

				// The bold view-all-offers suffix is appended only when no coupon is applied;
				// setText above already reset any earlier suffix.
				if (appliedCoupon == 0) {
					StyleSpan style = new StyleSpan(Typeface.BOLD);
					SpannableStringBuilder spanTxt = new SpannableStringBuilder(" " + getString(com.catride.customer.R.string.view_all_offers));
					spanTxt.setSpan(style, 0, spanTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					offerText.append(spanTxt);
				}
				padding = 72;
			}

			// Map padding follows the banner only on the idle initial screen, so ride screens keep
			// their own padding.
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode
					&& !cancelPending
					&& !isRideRequestPending
					&& !isRideDataLoaded()) {
				updateMapPadding(padding, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onRideAccepted(JSONObject accept) {
        try {
            if (userMode == UserMode.PASSENGER) {
                // Only an accept whose session id matches the current session is handled; others
                // are ignored.
                if (accept.getString("session_id").equalsIgnoreCase(Data.autoData.getSessionId())) {
                    // The pending runnable and polling stop before the driver info is applied.
                    removePendingRunnable();
                    stopPolling();
                    handleAcceptedDriverInfo(accept, ApiResponseFlags.RIDE_ACCEPTED.getOrdinal());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns the selected region's vehicle type, not its region id.
	 */
	public int getRegionValue() {
		return bottomPanel.getOptionsFragment().getSelectedRegion().getVehicleType();
	}

	public void updateAmountField(Region region) {
		amountLayout.setVisibility(View.VISIBLE);

		// Prefills 80% of the region fare once per region, so switching back to the same region
		// keeps the user's edit. A fare of 150 gives 120 after money formatting.
		if (region.getFareStructure() != null && lastRegionId != region.getRegionId()) {
			searchEditText2.setText(Utils.getMoneyDecimalFormat().format(region.getFareStructure().getFare() * 0.8));
			// Puts the cursor after the prefilled amount.
			searchEditText2.setSelection(searchEditText2.getText().length());
			lastRegionId = region.getRegionId();
		}
	}

	public void disableEmergency(String reviewNote) {
		// A retry calls this method again with the same note; only a success refreshes the title,
		// while cancel and close leave the state unchanged.
		new ApiEmergencyDisable(HomeActivity.this, new ApiEmergencyDisable.Callback() {
			@Override
			public void onSuccess() {
				updateTitle();
			}
			@Override
			public void onRetry(View view) {
				disableEmergency(reviewNote);
			}
			@Override
			public void onCancel() {
			}
			@Override
			public void onClose(View view) {
			}
		}).emergencyDisable(reviewNote);
	}
}
