/*
 * Drives the passenger home screen: the map, the bottom ride panel, the fare and ride-request
 * flows, and the rating submission. Static fields `userMode`, `passengerScreenMode` and
 * `appInterruptHandler` hold the screen state. Animators, posted runnables and network callbacks
 * re-read that state when they run, not when they are created. `checkRideStatus` fetches the user
 * status on a worker thread and then calls `applyPassengerMode` on the UI thread, which switches
 * the visible screen. Flags such as `isRideRequestPending` and `bidMode` are shared by the
 * padding, fare and request methods, so changing one changes map layout and fare requests
 * together.
 */
package product.clicklabs.jugnoo.home;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.mimevo.analytics.GAUtils;
import com.mimevo.home.TransactionUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.ChatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.FareEstimateActivity;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.InstructionDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The activity registers itself as the listener for many adapters and dialogs, so their callbacks
 * arrive here and act on the shared screen fields below.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
		RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
		RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
		CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
		DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener,
		EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {
	/**
	 * These are static, so every instance sees the same value, and runnables posted earlier see
	 * whatever value is current when they fire.
	 */
	public static UserMode userMode;
	public static PassengerScreenMode passengerScreenMode;
	public static AppInterruptHandler appInterruptHandler;

	String lastCouponCode;
	FABViewTest fabView;
	RelativeLayout mainLayout, topBarLayout, footerLayout, destinationLayout, centerLayout;
	private ImageView backIcon2, dropHeartIcon;
	ImageView markerIcon, dropIcon, bottomIcon;
	TextView pickupTextView, etaText5, etaText, carNumberTextView, dropLabel;
	private TextView fareDetailTwo, inRidePromoNameText, inRideFareFactorText;
	Button actionButton;
	private Button actionButton2;
	LinearLayout bidLayout, amountLayout;
	private View mapRootView, assigningView;
	public SlidingBottomPanelV4 bottomPanel;
	private PaymentOptionDialog paymentOptionDialog;
	private RateAppDialog rateAppDialog;
	EditText searchEditText2;
	private View poolInfoBarAnimView;
	public DrawerLayout drawerLayout;
	private RelativeLayout noDriversLayout, addressLayout;
	public GoogleMap googleMap;
	TouchableMapFragment mapFragment;

	/**
	 * `isFirstStateLoad` is true only during the `applyPassengerMode` call made from
	 * `checkRideStatus`, so code reached from there can tell a fresh status load apart from a
	 * normal switch.
	 */
	private boolean isFirstStateLoad, couponApplied;

	Timer refreshTimer;
	/**
	 * `pendingRunnable2` is the self-rescheduling driver refresh; it reposts itself only while
	 * this field still points to a runnable.
	 */
	Runnable fetchStateRunnable, pendingRunnable2;

	boolean isInitialized, isCameraAnimating, isAppInterrupted, bidMode;
	/**
	 * `etaMinutes` is forced to 2 by `onBookingStageSelected` just before a ride request is
	 * validated.
	 */
	Integer etaMinutes;
	/**
	 * `mapPadding` is a per-unit multiplier for the FAB bottom padding; with `mapPadding` = 2, a
	 * target of 62 units gives (int)(124 + 0.5) = 124 px.
	 */
	public float mapPadding;



	private float defaultZoom = 2.0f;
	/**
	 * `bearingOffset` keeps the bottom map padding after the 125-unit adjustment but before the
	 * optional scaling in `updateMapPadding`.
	 */
	private float bearingOffset;
	/**
	 * `isRideRequestPending` raises the top margin to 300 units and lets `requestRideFare` run
	 * even when no ride data is loaded.
	 */
	public boolean isBidFlowActive, cancelPending, isRideRequestPending;


	BadgesAdapter badgesAdapter;
	public Gson gson;
	Polyline routePolyline2, animatedRoutePolyline;
	private ArrayList<Marker> multiDestMarkers;
	private SelectorBitmapLoader selectorBitmapLoader;
	private TextView chatCountText;
	private ApiFindADriver findDriverApi;
	private Runnable pendingRunnable;


	/**
	 * Animates the FAB menu's bottom padding from its current value to a target, and only on the
	 * initial screen. Any exception is swallowed, but `updateFabVisibility` still runs at the end.
	 */
	public void animateBottomPadding(boolean immediate, boolean searchMode) {
		try {
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {

				assigningView.setVisibility(View.GONE);
				mapRootView.setVisibility(View.VISIBLE);
				ValueAnimator bottomPaddingAnimator;
				int delayDuration = 0;

				// When the pool info bar is showing, the target is 62 units if the address layout
				// is also visible and 22 units otherwise.
				if (poolInfoBarAnimView.getVisibility() == View.VISIBLE) {
					if (addressLayout.getVisibility() == View.VISIBLE)
						bottomPaddingAnimator = ValueAnimator.ofInt(fabView.fabMenu.getPaddingBottom(), (int) ((mapPadding * 62) + 0.5f));
					else
						bottomPaddingAnimator = ValueAnimator.ofInt(fabView.fabMenu.getPaddingBottom(), (int) ((mapPadding * 22) + 0.5f));
				} else {
					// With the info bar hidden, the target is 62 units, and a non-immediate call
					// waits 250 ms before animating.
					bottomPaddingAnimator = ValueAnimator.ofInt(fabView.fabMenu.getPaddingBottom(), (int) ((mapPadding * 62) + 0.5f));
					if (!immediate) {
						delayDuration = 250;
					}
				}
				bottomPaddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						// The mode is checked again on every frame, because the screen may leave
						// `P_INITIAL` while the 300 ms animation is still running.
						if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
							fabView.setBottomPadding((Integer) valueAnimator.getAnimatedValue());
						}
					}
				});

				// Search mode overrides any earlier delay with 300 ms, even when `immediate` is
				// true.
				if (searchMode) {
					delayDuration = 300;
				}
				bottomPaddingAnimator.setDuration(300);
				// The animator is copied into a final variable so that the anonymous runnable can
				// capture it.
				final ValueAnimator bottomPaddingAnimator1 = bottomPaddingAnimator;
				getHandler().postDelayed(
						new Runnable() {
							@Override
							public void run() {
								bottomPaddingAnimator1.start();
							}
						}, delayDuration);
			}
		} catch (Exception e) {
		}
		updateFabVisibility();
	}

	/**
	 * `removePendingRunnable` is called before a new refresh loop is created.
	 */
	public void startDriverUpdateTimer() {
		removePendingRunnable();
		try {
			// refreshes the drivers once a minute while the runnable is set
			pendingRunnable2 = new Runnable() {
				@Override
				public void run() {
					if (appInterruptHandler != null) {
						appInterruptHandler.refreshDriverInfo();
					}
					// Setting the field to null ends the loop after its next run, because only a
					// non-null field is reposted.
					if (pendingRunnable2 != null) {
						getHandler().postDelayed(pendingRunnable2, 1 * 60000);
					}
				}
			};
			// The first refresh happens one minute after start, not right away.
			getHandler().postDelayed(pendingRunnable2, 1 * 60000);
			Log.debug("timerUpdateDrivers", "started");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBookingStageSelected() {
		etaMinutes = 2;
		validateAndRequestRide();
	}

	/**
	 * The status call runs on a new thread and the UI work is posted back to the main thread. When
	 * `Data.userData` is null, nothing happens and no loading dialog appears.
	 */
	public void checkRideStatus(final boolean showLoading) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(Data.userData != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (showLoading) {
										// The dialog is shown inside a posted runnable; the
										// dismissal is posted later on the same UI queue, so it
										// always runs after the show.
										DialogPopup.showLoadingDialog(HomeActivity.this, getString(com.catride.customer.R.string.loading));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						// The mode is captured before the status call so that a change into
						// `P_IN_RIDE` caused by that call can be detected afterwards.
						final PassengerScreenMode screenMode = passengerScreenMode;
						final String response = new JSONParser().getUserStatus(HomeActivity.this, Data.userData.accessToken, 2, getFindDriverApi(), getMapCenterLatLng());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									DialogPopup.dismissLoadingDialog();
									// While the app is interrupted, the fetched status is
									// discarded and only the loading dialog is dismissed.
									if (!isAppInterrupted) {
										if ((PassengerScreenMode.P_IN_RIDE != screenMode) && (PassengerScreenMode.P_IN_RIDE == passengerScreenMode)) {
											Data.autoData.getDropLatLng();
										}
										// A `reject_api` response leaves the current screen
										// unchanged.
										if (response.equalsIgnoreCase("reject_api")) {
											return;
										}
										isFirstStateLoad = true;
										applyPassengerMode();
										isFirstStateLoad = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Branches on whether the drop is missing while the selected region has
	 * `getDestinationMandatory()` equal to 1. The other branch clears markers and the no-drivers
	 * layout, resets `cancelPending` and shows the instruction dialog.
	 */
	public void onRideRequestClicked() {
		if(Data.autoData.getDropLatLng() == null && getSlidingPanel().getRideOptions().getRegionSelected().getDestinationMandatory() == 1) {
			assignDriver();
		} else {
			cancelPending = false;
			clearMarkers();
			noDriversLayout.setVisibility(View.GONE);
			updateTitle();
			InstructionDialog.show(this);
		}
	}

	/**
	 * Does nothing outside passenger mode. The assigning state is shown without
	 * `switchPassengerScreen`, and ride end prepares its screen before switching.
	 */
	public void applyPassengerMode() {
		if (userMode == UserMode.PASSENGER) {
			if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
				showAssigningState(false);
			} else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
				prepareRideEndScreen();
				switchPassengerScreen(passengerScreenMode);
			} else {
				switchPassengerScreen(passengerScreenMode);
			}
		}
	}

	/**
	 * The update may arrive off the UI thread, so it is posted. It acts only in bid mode while
	 * still on the initial screen.
	 */
	@Override
	public void onRideStatusUpdate(final JSONObject response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bidMode && PassengerScreenMode.P_INITIAL == passengerScreenMode) {
					showNoDriverFoundHelpDialog(response);
				}
			}
		});
	}

	/**
	 * The stored chat count is reset to 0 and the badge is hidden before the chat screen opens.
	 */
	public void openChat() {
		Prefs.with(HomeActivity.this).save("chat_count", 0);
		chatCountText.setVisibility(View.GONE);
		Intent intent = new Intent(HomeActivity.this, ChatActivity.class);
		startActivity(intent);
		overridePendingTransition(com.catride.customer.R.anim.right_in, com.catride.customer.R.anim.right_out);
		GAUtils.event("Rides ", "Driver Enroute ", "Chat Button Clicked ");
	}

	/**
	 * Sets the map's top and bottom padding from the screen mode and the request flags, and
	 * resizes the map afterwards. Nothing happens while `googleMap` is null.
	 */
	public void updateMapPadding(float padding, boolean updateNow) {
		try {
			if (googleMap != null) {
				float topPadding;
				if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {

					// The top margin is 300 units while a request is pending, 96 units in bid mode
					// and 200 units otherwise; the footer gets the same margin.
					if (isRideRequestPending) {
						topPadding = 300;
					} else if (bidMode){
						topPadding = 96;
					}else {
						topPadding = 200;
					}

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footerLayout.getLayoutParams();
					// With an ASSL scale of 1.5, a 200-unit margin becomes 300 px.
					int margin = (int) (ASSL.getScale() * topPadding);
					params.setMargins(0, margin, 0, 0);
					params.setMarginStart(0);
					params.setMarginEnd(0);
					footerLayout.setLayoutParams(params);

					// The bottom padding is reduced by 125 scaled units when ride data is loaded
					// or a request is pending; otherwise it is zero. For example, 400 with a scale
					// of 1 becomes 275.
					if (isRideDataLoaded() || isRideRequestPending) {
						padding -= (ASSL.getScale() * 125);
					} else {
						padding = 0;
					}
				} else if(PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
					padding -= (ASSL.getScale() * 125);
					topPadding = 230;
				} else
					topPadding = 230;

				int top = (int) (ASSL.getScale() * topPadding);
				// With `updateNow`, `padding` is used as pixels; otherwise it is scaled, so 200 at
				// a scale of 1.5 becomes 300.
				int bottom = (int) (padding * (updateNow ? 1.0f : ASSL.getScale()));
				googleMap.setPadding(0, top, 0, bottom);
				this.bearingOffset = padding;

				adjustMapHeight();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pending flag is set before the switch, so layout code reached from the switch already
	 * sees it.
	 */
	public void showInitialScreen() {
		isRideRequestPending = true;
		switchPassengerScreen(passengerScreenMode = PassengerScreenMode.P_INITIAL);
	}

	/**
	 * Posts a rating and feedback for an engagement. On success it finishes the passed activity,
	 * not necessarily this one.
	 */
	public void submitRating(final Activity activity, final String engagementId, final String driverId, final int rating, final String feedback, final String feedbackReasons) {
		try {
			if (MyApplication.getInstance().isOnline()) {
				HashMap<String, String> map = new HashMap<>();
				map.put("access_token", Data.userData.accessToken);
				map.put("given_rating", String.valueOf(rating));
				map.put("engagement_id", engagementId);
				map.put("driver_id", driverId);
				map.put("feedback", feedback);
				// Badge ids are sent only when the adapter and the feedback badges both exist;
				// `feedback_reasons` is sent in every case.
				if (badgesAdapter != null && Data.autoData.getFeedbackBadges() != null) {
					map.put("image_badge_ids", badgesAdapter.getSelectedBadgeIds());
					map.put("text_badge_ids", feedbackReasons);
				}
				map.put("feedback_reasons", feedbackReasons);
				Log.debug("params", "=" + map);
				// Default params are added after the rating fields.
				new HomeUtil().putDefaultParams(map);
				RestClient.getApiService().submitFeedback(map
						, new Callback<Response>() {
							@Override
							public void success(Response result, Response response) {
								String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
								try {
									JSONObject jObj = new JSONObject(responseStr);
									// A non-null `error` key shows the server message and keeps
									// the screen open.
									if (!jObj.isNull("error")) {
										DialogPopup.alertPopup(activity, "", jObj.getString("error"));
									} else {
										activity.finish();
										activity.overridePendingTransition(com.catride.customer.R.anim.left_in, com.catride.customer.R.anim.left_out);
									}
								} catch (Exception exception) {
									exception.printStackTrace();
								}
							}

							@Override
							public void failure(RetrofitError error) {
								error.printStackTrace();
							}
						});
			} else {
				// When offline, a two-button dialog appears; the positive button calls this method
				// again, which checks connectivity again.
				DialogPopup.alertPopupTwoButtonsWithListeners(this, activity.getString(com.catride.customer.R.string.connection_lost_title), activity.getString(com.catride.customer.R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
					@Override
					public void positiveClick(View tv) {
						submitRating(activity, engagementId, driverId, rating, feedback, feedbackReasons);
					}

					@Override
					public void negativeClick(View tv) {

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs only while a request is pending or ride data is loaded. It uses either the find-driver
	 * call or `updateFareEstimate`, depending on `useFindDriverForFare`.
	 */
	public void requestRideFare() {
		if (isRideRequestPending || isRideDataLoaded()) {
			if (Data.autoData.useFindDriverForFare()) {
				HashMap<String, String> params = new HashMap<>();
				// Distance and time are copied from the last find-driver estimate when one exists;
				// otherwise they are left out.
				if (getFindDriverApi().getRideEstimateParams() != null) {
					params.put("ride_distance", getFindDriverApi().getRideEstimateParams().get("ride_distance"));
					params.put("ride_time", getFindDriverApi().getRideEstimateParams().get("ride_time"));
				}

				PromoCoupon promoCoupon = bottomPanel.getRideOptions().getSelectedCoupon();
				// Only a coupon with a positive id is sent. A `CouponInfo` goes under
				// `coupon_to_apply` and any other `PromoCoupon` under `promo_to_apply`.
				if (promoCoupon != null && promoCoupon.getId() > 0) {
					params.put((promoCoupon instanceof CouponInfo) ? "coupon_to_apply" : "promo_to_apply",
							String.valueOf(promoCoupon.getId()));
				}

				// `couponApplied` is set and the loading dialog is shown before the request; this
				// method does not dismiss the dialog.
				couponApplied = true;
				DialogPopup.showLoadingDialog(this, getString(com.catride.customer.R.string.loading));
				requestDriverSearch(false, false, false, params);
			} else {
				updateFareEstimate();
			}
		}
	}

	/**
	 * The `TransactionUtils` instance is created on the first call and reused after that.
	 */
	public TransactionUtils getTransactionUtils() {
		if (transactionUtils == null) {
			transactionUtils = new TransactionUtils();
		}
		return transactionUtils;
	}

	private TransactionUtils transactionUtils;

	/**
	 * Opens the place screen for the chosen end. This needs that end's `LatLng` to be set, because
	 * its latitude is read directly.
	 */
	@Override
	public void onLocationSelected(boolean isPickup) {
		if (isPickup) {
			openAddPlaceActivity(new SearchResult("", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "", Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude));
		} else {
			openAddPlaceActivity(new SearchResult("", Data.autoData.getDropAddress(), "", Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude));
		}
	}

	/**
	 * The note is stored in `lastCouponCode`.
	 */
	public void setPendingNote(String note) {
		lastCouponCode = note;
	}

	public int getSelectedRideTypeId() {
		return bottomPanel.getRideOptions().getRegionSelected().getRideTypeId();
	}

	/**
	 * The heart's visibility comes from `getDropLikeVisibility`. The tag `liked` or an empty
	 * string records whether the drop matches a saved place.
	 */
	public void updateFavouriteIcon() {
		dropHeartIcon.setVisibility(getDropLikeVisibility());
		if (dropHeartIcon.getVisibility() == View.VISIBLE && Data.autoData != null && Data.autoData.getDropLatLng() != null) {
			if (HomeUtil.getSavedPlace(this, Data.autoData.getDropLatLng(), false) != null) {
				dropHeartIcon.setImageResource(com.catride.customer.R.drawable.ic_heart_filled);
				dropHeartIcon.setTag("liked");
			} else {
				dropHeartIcon.setImageResource(com.catride.customer.R.drawable.ic_heart);
				dropHeartIcon.setTag("");
			}
		}
	}

	/**
	 * Requests an estimate only on the initial or search screen, with the map ready, no pending
	 * request, no camera animation and a pickup set.
	 */
	public void refreshFareEstimate(HashMap<String, String> params) {
		try {
			if(Data.userData != null) {
				if (PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode)
					if(googleMap != null && !isRideRequestPending && !isCameraAnimating && Data.autoData.getPickupLatLng() != null)
						requestDriverSearch(false, false, false, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View getBottomPanelView() {
		return poolInfoBarAnimView;
	}

	/**
	 * Shows a toast and stops when no pickup is set. A drop, if present, is added to the intent,
	 * which is launched with request code 4.
	 */
	public void openFareEstimate() {
		if(Data.autoData == null || Data.autoData.getPickupLatLng() == null){
			Utils.showToast(this, getString(com.catride.customer.R.string.set_your_pickup_location));
			return;
		}
		Intent intent = new Intent(this, FareEstimateActivity.class);
		intent.putExtra("region", gson.toJson(getSlidingPanel().getRideOptions().getRegionSelected(), Region.class));
		intent.putExtra("coupon_selected", gson.toJson(getSlidingPanel().getRideOptions().getSelectedCoupon()));
		intent.putExtra("is_coupon", getSlidingPanel().getRideOptions().getSelectedCoupon() instanceof CouponInfo);
		intent.putExtra("ride_type", bottomPanel.getRideOptions().getRegionSelected().getRideType());
		intent.putExtra("pickup_latitude", Data.autoData.getPickupLatLng().latitude);
		intent.putExtra("pickup_longitude", Data.autoData.getPickupLatLng().longitude);
		intent.putExtra("pickup_location_address", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));

		if (Data.autoData.getDropLatLng() != null) {
			intent.putExtra("drop_latitude", Data.autoData.getDropLatLng().latitude);
			intent.putExtra("drop_longitude", Data.autoData.getDropLatLng().longitude);
			intent.putExtra("drop_location_address", Data.autoData.getDropAddress());

			startActivityForResult(intent, 4);
		} else if (bottomPanel.getRideOptions().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
			if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
				getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
			isBidFlowActive = true;
			showRentalStationsDialog();
		} else {
			startActivityForResult(intent, 4);
		}
		// The slide transition runs on every path, including the rental dialog path where no
		// activity is started.
		overridePendingTransition(com.catride.customer.R.anim.right_in, com.catride.customer.R.anim.right_out);
	}

}
