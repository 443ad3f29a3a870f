/*
 * Runs the passenger home screen of a ride-booking flow. It keeps the map overlays (route
 * polylines, driver markers), the pickup and drop entry views and a sliding bottom panel in step
 * with the static passengerScreenMode and the shared ride state in Data.autoData. The helpers read
 * that mode to decide what to draw or save: the camera is fitted only while a driver is assigned
 * or the ride is under way, and the bearing of whichever driver marker the mode uses is saved.
 * Several helpers write to Prefs (recent destinations, driver bearing, one-shot help flags) so
 * that later screens and launches can restore that state. Most UI helpers catch and print any
 * exception rather than pass it on.
 */
package product.clicklabs.jugnoo.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.SquareCap;
import com.google.gson.Gson;
import com.hippo.ChatByUniqueIdAttributes;
import com.hippo.HippoConfig;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;

/**
 * Implements many adapter, dialog and map callback interfaces so this one activity receives the
 * events of the whole home flow. Because it is a CoroutineScope, it must also supply a coroutine
 * context.
 */
public class HomeActivity extends RazorpayBaseActivity implements
		AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
		OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback,
		ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener,
		RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
		CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
		DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	/**
	 * Static, so it is shared by every instance and read by the helpers below. While it is null
	 * every mode comparison fails, so camera fitting and bearing saving do nothing.
	 */
	public static PassengerScreenMode passengerScreenMode = null;

	RelativeLayout pickupContainer, dropContainer;
	Marker driverMarker;
	TextView destinationAddress;
	/**
	 * Driver marker whose rotation is saved during the ride; driverMarker is the one used before
	 * the ride starts.
	 */
	Marker driverMarker2;
	ImageView goBack;
	Button actionButton;
	/**
	 * Gray base line drawn by animateRoutePolyline; its points are the source for every frame of
	 * the animated overlay.
	 */
	Polyline routePolyline2;
	/**
	 * Theme-colored line drawn over routePolyline2, reset on each frame to a growing prefix of the
	 * route.
	 */
	Polyline animatedRoutePolyline;
	Button confirmButton;
	Button rentalsConfirmButton;


	PushDialog pushDialog;
	TextView etaValue3;
	/**
	 * Kept so that a new no-driver payload first dismisses the dialog already showing before
	 * building another.
	 */
	Dialog noDriverDialog;
	Dialog loadingDialog;

	RelativeLayout rentalDialogEtaLayout;
	/**
	 * In the initial mode, true makes the alternate map icon the active button in
	 * updatePokestopVisibility.
	 */
	public boolean isRentalRidePending = false;
	LinearLayout bidLayout;

	private RelativeLayout addressLayout;
	TextView destinationAddress2;
	ImageView destinationIcon;
	ImageView markerPin;
	private View findDriverAnimationView;

	public SlidingBottomPanelV4 bottomPanel;



	StringBuilder strBuilder;
	LinearLayout optionsLayout;
	/**
	 * Removed when the animated route is drawn, so it must be set before animateRoutePolyline
	 * runs.
	 */
	private Polyline pendingPolyline;
	EditText pickupEt2;
	Button requestButton;
	private int lastRegionId;
	private SearchLocationDB searchLocationDb;
	private PokestopHelper pokestopHelper;
	private ImageView destinationClearIcon;
	private CardView bottomCard;
	ImageView pokestopIconPrimary;
	private TextView pickupLoc;
	RelativeLayout rootLayout;
	ImageView pokestopIconAlternate;
	RelativeLayout topLayout;
	RelativeLayout requestLayout;
	private LinearLayout actionsLayout;
	ImageView myLocationImageView;
	private TextView cancelRideButton;
	public GoogleMap googleMap;
	RelativeLayout mapLayout;
	private PrefixedEditText prefixedEditText;



	private float defaultZoom = 2f;
	boolean isInitialized;
	public boolean isAwaitingDriver;

	/**
	 * Recent destinations, newest first and at most three entries; saveDestinationHistory reloads
	 * it from Prefs on each save, so it must be non-null.
	 */
	private ArrayList<SearchResult> lastDestinations;
	private int poolSeatCount;

	/**
	 * Gates findNextRequestLevel: while false, no next request level is ever returned.
	 */
	boolean bidMode;



	private boolean awaitingPaymentResult;
	long lastFetchTime = 0;


	long lastFetchTime2 = 0;
	boolean isLoadingFlag;

	/**
	 * Draws the route twice, a gray base line and a theme-colored line on top, then runs a 1800 ms
	 * linear animation that reveals the top line from the first point onward. Everything runs
	 * inside runOnUiThread because map overlays may only be changed on the UI thread.
	 */
	private void animateRoutePolyline(final List<LatLng> points,
									  final PolylineOptions animatedRouteOptions) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both old lines are removed only when both exist, so a redraw does not stack a
				// second pair on the map.
				if (routePolyline2 != null && animatedRoutePolyline != null) {
					routePolyline2.remove();
					animatedRoutePolyline.remove();
				}
				LatLngBounds.Builder bounds = new LatLngBounds.Builder();
				for (LatLng point : points) {
					bounds.include(point);
				}
				PolylineOptions plOptions = new PolylineOptions();
				plOptions.color(Color.GRAY);
				plOptions.width(8f);
				plOptions.startCap(new SquareCap());
				plOptions.endCap(new SquareCap());
				plOptions.jointType(JointType.ROUND);
				plOptions.addAll(points);
				routePolyline2 = googleMap.addPolyline(plOptions);
				animatedRouteOptions.color(getResources().getColor(com.catride.customer.R.color.theme_color));
				pendingPolyline.remove();
				animatedRoutePolyline = googleMap
						.addPolyline(animatedRouteOptions);

				// Animates a percentage from 0 to 100; each frame maps that value to a prefix of
				// the base route.
				final ValueAnimator polylineAnimator = ValueAnimator.ofInt(0,
						100);
				polylineAnimator.setDuration(1800);
				polylineAnimator.setInterpolator(new LinearInterpolator());
				polylineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {

						List<LatLng> points = routePolyline2.getPoints();
						int percentValue = (int) valueAnimator
								.getAnimatedValue();
						int size = points.size();
						// Example: a 250-point route at 40 percent gives (int)(250 * 0.4) = 100,
						// so the first 100 points are shown. At 100 percent the whole list is
						// shown, and at 0 subList(0, 0) gives an empty line, which is valid.
						int newPoints = (int) (size * (percentValue / 100.0f));
						List<LatLng> p = points.subList(0, newPoints);
						animatedRoutePolyline.setPoints(p);
					}
				});
				polylineAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						List<LatLng> points = routePolyline2.getPoints();
						if (points != null) {
							points.clear();
						}
						// The animator is started again when it ends, so the reveal keeps
						// repeating from the start.
						polylineAnimator.start();
					}

					@Override
					public void onAnimationCancel(Animator animator) {
						polylineAnimator.cancel();
					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				polylineAnimator.start();
			}
		});
	}

	/**
	 * Runs when a ride is asked for. It collapses the bottom panel if it is expanded and shows the
	 * destination-required message in red in both destination fields. When no drop point is set,
	 * it also moves the containers back and shakes both fields.
	 */
	private void assignDriver() {
		Log.info("action", "assiging driver");
		if (bottomPanel.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
		destinationAddress.setText(getResources().getString(com.catride.customer.R.string.destination_required)
		);
		destinationAddress.setTextColor(getResources().getColor(com.catride.customer.R.color.red));

		destinationAddress2.setText(getResources().getString(com.catride.customer.R.string.destination_required)
		);
		destinationAddress2.setTextColor(getResources().getColor(com.catride.customer.R.color.red));

		ViewGroup parent = (ViewGroup) dropContainer.getParent();
		// Pickup at child index 1 means the pickup and drop containers are in swapped order. With
		// no drop point, drop slides out and pickup moves up.
		if(parent.indexOfChild(pickupContainer) == 1){
			if(Data.autoData.getDropLatLng()==null) {
				slideOutView(parent, dropContainer, true, true);
				animateTopViewUp(parent, pickupContainer, false, true);
			}
		}
		if(Data.autoData.getDropLatLng()==null) {
			Animation shake = AnimationUtils.loadAnimation(HomeActivity.this, com.catride.customer.R.anim.shake);
			destinationAddress.startAnimation(shake);
			destinationAddress2.startAnimation(shake);
			// Counts each call made while no drop point is set.
			poolSeatCount++;
		}
	}

	/**
	 * Shows one map overlay button only when the given package is installed, the address layout is
	 * gone and the server pref is 1; otherwise all three buttons are hidden. The active button
	 * depends on the mode. It is dimmed to 0.3 alpha unless the user enabled the feature, and data
	 * is then checked for the camera center and the user's current city.
	 */
	private void updatePokestopVisibility(PassengerScreenMode mode) {
		try {
			boolean showPokestops = Utils.isAppInstalled(this, "com.nianticlabs.pokemongo")
					&& addressLayout.getVisibility() == View.GONE
					&& Prefs.with(this).getInt("show_pokemon_data", 0) == 1;
			if (!showPokestops) {
				pokestopIconPrimary.setVisibility(View.GONE);
				pokestopIconAlternate.setVisibility(View.GONE);
				myLocationImageView.setVisibility(View.GONE);
				return;
			}

			// Stays null in modes other than those listed, so no button is changed and no data
			// check runs.
			ImageView activeButton = null;
			if (mode == PassengerScreenMode.P_INITIAL) {
				if (isRentalRidePending) {
					activeButton = pokestopIconAlternate;
				} else {
					activeButton = pokestopIconPrimary;
				}
			} else if (mode == PassengerScreenMode.P_REQUEST_FINAL ||
					mode == PassengerScreenMode.P_DRIVER_ARRIVED ||
					mode == PassengerScreenMode.P_IN_RIDE) {
				activeButton = myLocationImageView;
			}

			if (activeButton != null) {
				if (Prefs.with(this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
					activeButton.setAlpha(1.0f);
				} else {
					activeButton.setAlpha(0.3f);
				}

				pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zooms the map to cover the driver, the relevant endpoint and the route points: the pickup
	 * before the ride and the drop during it. This happens only in the three driver-assigned modes
	 * and only when both the pickup and the driver location are known.
	 */
	private void fitCameraToRoute(LatLng driverLatLng, List<LatLng> routePoints, int cameraZoomAnimationTime) {
		try {
			if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_IN_RIDE == passengerScreenMode)
					&& Data.autoData.getPickupLatLng() != null && driverLatLng != null) {

				// compute distance and include
				LatLngBounds.Builder bounds = new LatLngBounds.Builder();
				// Stays 0 during a ride with no drop point, so the check below passes and the
				// bounds hold only the driver and the route.
				double distance = 0.0;

				if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)) {
					bounds.include(Data.autoData.getPickupLatLng());
					distance = MapUtils.distance(Data.autoData.getPickupLatLng(), driverLatLng);
				} else {
					if (Data.autoData.getDropLatLng() != null && PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
						bounds.include(Data.autoData.getDropLatLng());
						distance = MapUtils.distance(Data.autoData.getDropLatLng(), driverLatLng);
					}
				}

				// Skips the camera move when the driver is more than 100000 MapUtils.distance
				// units from the endpoint.
				if (distance <= 100000d) {
					bounds.include(driverLatLng);

					if (routePoints != null) {
						for (LatLng latLng : routePoints) {
							bounds.include(latLng);
						}
					}
					// Widened to a minimum diagonal of 100 so that a driver standing on the pickup
					// does not make the camera zoom in to an extreme.
					LatLngBounds bd = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(bounds, 100d);

					// Zero means the mode's refresh interval is used as the animation length; any
					// other value, for example 500, animates over that many milliseconds.
					final int refreshInterval = (cameraZoomAnimationTime == 0) ? getRefreshIntervalForMode() : cameraZoomAnimationTime;

					final LatLngBounds bounds2 = bd;
					// Posted 200 ms later, so the mode and map are checked again inside the
					// Runnable because either may have changed by then.
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
										|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
										|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) && bounds2 != null && googleMap != null) {
									// Padding of 100 is scaled by ASSL.xScale() to keep the
									// markers away from the map edges.
									googleMap.animateCamera(
											CameraUpdateFactory.newLatLngBounds(bounds2, (int) (100f * ASSL.xScale())),
											refreshInterval,
											null
									);
									confirmButton.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 200);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a dimmed dialog from a server payload that offers a chat about booking from the
	 * pickup address. Back press cannot close it, but the close icon, the backdrop and the button
	 * all dismiss it. After it is shown, the stored help pref is cleared so it is not shown again
	 * from saved data.
	 */
	private void showNoDriverFoundHelpDialog(JSONObject jsonObject) {
		try {
			if (noDriverDialog != null && noDriverDialog.isShowing())
				noDriverDialog.dismiss();
			String message = jsonObject.optString("message", "");
			String title = jsonObject.optString("title", "");
			String fuguChannelId = jsonObject.optString("fugu_channel_id", "");
			String fuguChannelName = jsonObject.optString("fugu_channel_name", "");
			String pickupName = jsonObject.optString("pickup_address", "");
			// Unlike the optString calls above, getString throws when fugu_tags is missing, and so
			// does new JSONArray when the value is not a JSON array string. Either way the dialog
			// is never shown and the catch prints the error.
			String fuguTags = jsonObject.getString("fugu_tags");
			JSONArray jsonArray = new JSONArray(fuguTags);
			ArrayList<String> tags = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				tags.add(jsonArray.get(i).toString());
			}
			// Formatted message with the pickup address inserted, passed along with the chat
			// request.
			String tvNoDriver = getString(com.catride.customer.R.string.text_help_me_to_book_a_ride, pickupName);

			noDriverDialog = new Dialog(HomeActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
			noDriverDialog.getWindow().getAttributes().windowAnimations = com.catride.customer.R.style.Animations_LoadingDialogFade;
			noDriverDialog.setContentView(com.catride.customer.R.layout.dialog_rentals_lock);
			RelativeLayout relative = (RelativeLayout) noDriverDialog.findViewById(com.catride.customer.R.id.relative);
			noDriverDialog.getWindow().getAttributes().dimAmount = 0.6f;
			noDriverDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			noDriverDialog.setCancelable(false);
			noDriverDialog.setCanceledOnTouchOutside(false);
			Button bOk = (Button) noDriverDialog.findViewById(com.catride.customer.R.id.bOk);
			TextView tvTitle = (TextView) noDriverDialog.findViewById(com.catride.customer.R.id.tvTitle);
			TextView tvMessage = (TextView) noDriverDialog.findViewById(com.catride.customer.R.id.tvMessage);
			TextView tvTitleHelp = (TextView) noDriverDialog.findViewById(com.catride.customer.R.id.tvTitleHelp);
			tvTitleHelp.setVisibility(View.VISIBLE);
			ImageView imageViewLock = (ImageView) noDriverDialog.findViewById(com.catride.customer.R.id.image_view_lock);
			tvMessage.setText(message);
			tvTitle.setText(title);
			imageViewLock.setBackgroundResource(com.catride.customer.R.drawable.ic_support);

			// The icon is sized 260 by 260 and given top and left margins of 40, all scaled by
			// ASSL.minRatio().
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (260 * ASSL.minRatio()), (int) (260 * ASSL.minRatio()));
			layoutParams.setMargins((int) (40 * ASSL.minRatio()), (int) (40 * ASSL.minRatio()), 0, 0);
			imageViewLock.setLayoutParams(layoutParams);
			bOk.setText(getString(com.catride.customer.R.string.chat_with_us));
			ImageView ivClose = (ImageView) noDriverDialog.findViewById(com.catride.customer.R.id.ivClose);
			ivClose.setOnClickListener(view -> {
				HomeActivity.this.noDriverDialog.dismiss();

			});
			// Builds the chat request from the payload fields, the current user's id, the tags and
			// the formatted message, then dismisses the dialog.
			bOk.setOnClickListener(view -> {
				ChatByUniqueIdAttributes.Builder chatByUniqueIdAttributesBuilder = new ChatByUniqueIdAttributes.Builder();
				chatByUniqueIdAttributesBuilder.p(fuguChannelId);
				chatByUniqueIdAttributesBuilder.q(String.valueOf(Data.getCurrentUser().getUserId()));
				chatByUniqueIdAttributesBuilder.k(fuguChannelName);
				chatByUniqueIdAttributesBuilder.o(tags);
				chatByUniqueIdAttributesBuilder.m(new String[]{tvNoDriver});
				ChatByUniqueIdAttributes chatByUniqueIdAttributes = chatByUniqueIdAttributesBuilder.j();
				HippoConfig.R().q0(chatByUniqueIdAttributes);
				HomeActivity.this.noDriverDialog.dismiss();
			});
			relative.setOnClickListener(view -> {
				HomeActivity.this.noDriverDialog.dismiss();
			});

			noDriverDialog.show();

			Prefs.with(HomeActivity.this).putString("no_driver_found_help", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns the index of the next enabled request level after the current one, or -1
	private int findNextRequestLevel(int currentRequestLevel, ArrayList<FindADriverResponse.RequestLevels> requestLevels) {
		// Only applies when the selected region's ride type is not 1, request levels are enabled
		// for it and a drop point is set; otherwise the result is -1.
		Region region = bottomPanel.getRequestRideOptionsFragment().getRegionSelected();
		if (region.getRideType() != 1 && region.getRequestLevelsEnabled() != 0 && Data.autoData.getDropLatLng() != null) {
			int nextRequestLevel = -1;
			for (int i = 0; i < requestLevels.size(); i++) {
				if (requestLevels.get(i).getRequestLevel() == currentRequestLevel) {
					// The candidate is the list position after the entry whose level equals
					// currentRequestLevel, so the result is an index into the list, not a level
					// value.
					nextRequestLevel = i + 1;
					break;
				}
			}

			// Example: entries [A enabled, B disabled, C enabled] with the current level matching
			// A give index 1; B is disabled, so the scan finds 2. If the current level matches C,
			// the index is 3, which is above size - 1 = 2, so the result is -1. No match leaves
			// -1, which the inner check also keeps.
			if (nextRequestLevel <= requestLevels.size() - 1 && bidMode) {
				if (nextRequestLevel != -1 && requestLevels.get(nextRequestLevel).getEnabled() == 0) {
					int enabledRequestLevel = -1;
					for (int j = nextRequestLevel + 1; j < requestLevels.size(); j++) {
						if (requestLevels.get(j).getEnabled() == 1) {
							enabledRequestLevel = j;
							break;
						}
					}
					// Becomes -1 when no later entry is enabled.
					nextRequestLevel = enabledRequestLevel;
				}
			} else {
				nextRequestLevel = -1;
			}

			return nextRequestLevel;
		} else {
			return -1;
		}
	}


	/**
	 * Clears the drop point from the shared ride data and from both destination fields. It then
	 * puts the pickup and drop containers back to their default backgrounds and margins, with
	 * pickup drawn on top.
	 */
	private void resetPickupUi() {
		try {
			// Clear the specific destination data
			Data.autoData.setDropLatLng(null);
			Data.autoData.setDropAddress("");
			Data.autoData.setDropAddressId(0);
			isAwaitingDriver = false;


			destinationAddress.setText("");
			destinationAddress2.setText("");

			goBack.setVisibility(View.GONE);
			destinationIcon.setVisibility(View.GONE);
			destinationClearIcon.setVisibility(View.GONE);

			// Reset Drop Container UI

			dropContainer.setBackgroundResource(com.catride.customer.R.drawable.bg_menu_item_selector_color_rb);
			// Cancels any view animation left over from the container swap, so that the margins
			// set next are what shows.
			dropContainer.clearAnimation();
			RelativeLayout.LayoutParams dropParams = (RelativeLayout.LayoutParams) dropContainer.getLayoutParams();
			// Default offsets are 80 for drop and 20 for pickup, scaled by ASSL.yScale().
			dropParams.topMargin = (int) (80 * ASSL.yScale());
			dropContainer.setLayoutParams(dropParams);


			// Reset Pickup Container UI
			pickupContainer.setBackgroundResource(com.catride.customer.R.drawable.background_white_rounded_bordered);
			pickupContainer.clearAnimation();
			RelativeLayout.LayoutParams pickParams = (RelativeLayout.LayoutParams) pickupContainer.getLayoutParams();
			pickParams.topMargin = (int) (20 * ASSL.yScale());
			pickupContainer.setLayoutParams(pickParams);
			ViewGroup parent = (ViewGroup) pickupContainer.getParent();
			// bringChildToFront moves pickup to the last child index, so it draws over the drop
			// container.
			parent.bringChildToFront(pickupContainer);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a cancelable dimmed dialog that uses the same layout as the no-driver dialog but keeps
	 * the layout's own text. The close icon, the button, the backdrop, back press and outside
	 * touches all close it.
	 */
	private void showLockDialog(Activity mActivity) {
		try {
			loadingDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
			loadingDialog.getWindow().getAttributes().windowAnimations = com.catride.customer.R.style.Animations_LoadingDialogFade;
			loadingDialog.setContentView(com.catride.customer.R.layout.dialog_rentals_lock);

			RelativeLayout relative = (RelativeLayout) loadingDialog.findViewById(com.catride.customer.R.id.relative);

			loadingDialog.getWindow().getAttributes().dimAmount = 0.6f;
			loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			Button bOk = (Button) loadingDialog.findViewById(com.catride.customer.R.id.bOk);
			ImageView ivClose = (ImageView) loadingDialog.findViewById(com.catride.customer.R.id.ivClose);

			ivClose.setOnClickListener(view -> {
				loadingDialog.dismiss();
			});

			bOk.setOnClickListener(view -> {
				loadingDialog.dismiss();
			});
			relative.setOnClickListener(view -> {
				loadingDialog.dismiss();
			});

			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Helper method to show a service error dialog with OK button
	 *
	 * @param errorMessage The error message to display
	 */
	private void showRideErrorDialog(String errorMessage, Double estimatedFare) {
		// Sets the fare state to 0 and stores the estimated fare when one is given, before the
		// alert, so the redraw after OK shows it. Both steps are skipped when there is no ride
		// data or fare structure.
		AutoData autoData = Data.autoData;
		if (autoData != null && autoData.getFareStructure() != null) {
			Data.autoData.getFareStructure().setFareState(0);
			// Set the estimated fare if provided
			if (estimatedFare != null) {
				Data.autoData.getFareStructure().estimatedFare = estimatedFare;
			}
		}

		// Show error dialog with OK button
		DialogPopup.alertPopupWithListener(HomeActivity.this,
				"", errorMessage, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The fare display and the home UI are redrawn only after the user taps
						// OK.
						updateFareDisplay();
						refreshHomeUi();
					}
				});
	}

	/**
	 * Returns the access token, assigned driver id and pickup coordinates only when the user, ride
	 * data, driver and pickup are all present. Otherwise the map holds just what
	 * HomeUtil.putDefaultParams adds.
	 */
	private HashMap<String, String> buildDriverRequestParams() {

		HashMap<String, String> params = new HashMap<>();
		if (Data.userData != null && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getPickupLatLng() != null) {
			params.put("access_token", Data.userData.accessToken);
			params.put("driver_id", Data.autoData.getAssignedDriverInfo().userId);
			// Coordinates are turned into strings by joining them to an empty string.
			params.put("pickup_latitude", "" + Data.autoData.getPickupLatLng().latitude);
			params.put("pickup_longitude", "" + Data.autoData.getPickupLatLng().longitude);
		}
		HomeUtil.putDefaultParams(params);
		return params;
	}

	/**
	 * Saves the rotation of the driver marker used in the current mode: driverMarker before the
	 * ride and driverMarker2 during it. Nothing is saved in other modes or when that marker is
	 * null.
	 */
	private void saveDriverBearing (){
		try{
			if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
					PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) && driverMarker != null) {
				Prefs.with(this).putFloat("driver_bearing", driverMarker.getRotation());
			} else if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
				if (driverMarker2 != null) {
					Prefs.with(this).putFloat("driver_bearing", driverMarker2.getRotation());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean shouldShowSaveLocationDialog(){
		// True only when the pref is exactly 1; a missing pref reads as 0.
		return (Prefs.with(this).getInt("customer_show_save_location_dialog", 0) == 1);
	}

	private void handleEmergencyMode(String emergencyMessage){
		// Calls disableEmergency only when the emergency pref is 1, so calls made while it is off
		// do nothing.
		int emergencyModeState = Prefs.with(this).getInt("sp_emergency_mode_enabled",0);
		if(emergencyModeState == 1){
			disableEmergency(emergencyMessage);
		}
	}


	/**
	 * Keeps a newest-first list of up to three destinations in Prefs. It skips a result whose name
	 * and address (compared ignoring case) are already in the list, and one whose name is a saved
	 * location. It also stores the chosen result as the entered destination and restores it to the
	 * UI.
	 */
	private void saveDestinationHistory(SearchResult searchResult){
		try{
			lastDestinations.clear();
			lastDestinations.addAll(loadSearchResultList("last_destination"));
			if (lastDestinations.size() != 0) {
				boolean destinationFound = false;
				for (int i = 0; i < lastDestinations.size(); i++) {
					if(searchResult.getName().equalsIgnoreCase(lastDestinations.get(i).getName())
							&& searchResult.getAddress().equalsIgnoreCase(lastDestinations.get(i).getAddress())){
						destinationFound = true;
						break;
					}
				}

				if(!destinationFound){
					if(!isSavedLocationName(searchResult.getName())) {
						lastDestinations.add(0, new SearchResult(searchResult.getName(), searchResult.getAddress(),
								searchResult.getPlaceId(), searchResult.getLatLng().latitude, searchResult.getLatLng().longitude));
					}
				}

				// Example: three stored entries plus a new one at index 0 make four, and removing
				// index 3 drops the oldest. At most one entry is added per call, so a single
				// removal keeps the cap.
				if(lastDestinations.size() > 3){
					lastDestinations.remove(3);
				}

				Log.d("size of last Destination", "---> "+lastDestinations.size());
			} else {
				// With an empty history no duplicate check is needed; only saved-location names
				// are skipped.
				if(!isSavedLocationName(searchResult.getName())) {
					lastDestinations.add(0, new SearchResult(searchResult.getName(), searchResult.getAddress(),
							searchResult.getPlaceId(), searchResult.getLatLng().latitude, searchResult.getLatLng().longitude));
				}
			}
			// Gson serializes the whole list, and the next call reads it back through
			// loadSearchResultList under the same key.
			String u = new Gson().toJson(lastDestinations);
			Prefs.with(this).putString("last_destination", u);

			String enteredDestination = new Gson().toJson(searchResult, SearchResult.class);
			Prefs.with(this).putString("entered_destination", enteredDestination);
			restoreEnteredDestination();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void showScratchCard(final Promo promo) {
		if(promo != null) {
			// Does nothing for a null promo; otherwise the rewards dialog is shown in a handler
			// post 10 ms later, after the current UI work finishes.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RewardsDialog scratchDialog = RewardsDialog.newInstance(promo, true, true);
					scratchDialog.show(getSupportFragmentManager(), "scratchDialog");
				}
			}, 10);
		}
	}

	private void dismissPushDialog(boolean snapUp) {
		if (pushDialog != null) {
			pushDialog.dismiss(snapUp);
			// Nulling the field after dismissing makes a second call a no-op.
			pushDialog = null;
		}
	}

	private PlaceSearchListFragment findPlaceSearchFragment(PassengerScreenMode mode){
		// Fragments are tagged with the class's simple name plus the mode, so each mode has its
		// own search list. Returns null when no fragment was added with that tag.
		return (PlaceSearchListFragment) getSupportFragmentManager().findFragmentByTag(PlaceSearchListFragment.class.getSimpleName() + mode);
	}
}
