/*
 * Drives the passenger home screen: it fills pickup and drop address views, toggles layouts,
 * redraws the in-ride route and opens dialogs for recharges, push messages, rental stations and
 * ride confirmation. Most decisions read the static passengerScreenMode together with the shared
 * Data.rideData and Data.userData objects and flags stored through Prefs. Address text comes first
 * from a nearby saved place, then from rideData's cached address, and only then from an
 * asynchronous reverse geocode whose callback writes the result back into rideData. Campaign and
 * banner images load through Picasso into Target objects that switch the visible layouts once a
 * bitmap arrives.
 */
package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.catride.customer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.apis.GoogleJungleCaching;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndGoodFeedbackViewType;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * The activity implements every adapter, dialog and fragment callback itself, so it can hand
 * itself to them directly, as the RentalStationAdapter built in showRentalStationsDialog does with
 * HomeActivity.this.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
		DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback,
		BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {
    /**
     * Static, so one value is shared by every instance; redrawRoutePolyline,
     * fillAddressFromLocation and isRideActive all branch on it.
     */
    public static PassengerScreenMode passengerScreenMode;
    private ImageView bannerImage;
	private ConstraintLayout bottomLayout;
    private ApiCampaignAvailRequest campaignAvailRequest;
	TextView pickupTextView;
    Marker currentMarker;
    private ImageView bannerCardImage;
    TextView secondaryAddressText;
    private int campaignActionType;
	/**
	 * The line currently on the map; redrawRoutePolyline removes it before drawing a fresh one
	 * from routeOptions, so repeated redraws do not stack lines.
	 */
	Polyline routePolyline;
	PolylineOptions routeOptions;
    private TextView etaText;
    LinearLayout searchLayout;
	RelativeLayout bottomInfoLayout;
    TextView campaignTitle;
	private ApiFetchUserAddress userAddressApi;
    Button actionButton;
    PushDialog pushDialog;
	Timer timer;
	Dialog confirmDialog;
	RelativeLayout assigningLayout;
    /**
     * Kept in a field because Picasso holds Targets only weakly; a local Target could be collected
     * before the banner bitmap arrives.
     */
    private Target bannerTarget;
	RelativeLayout bottomSheetContainer;
	LinearLayout bidLayout;
	RelativeLayout pickupLayout;
	TextView carNumberTextView;
	TextView dropText;
	ImageView markerIcon;
	private View currentSelectedVehicleView;
	StringBuilder statusBuilder;
	PopupMenu popupMenu;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	private ImageView homeFavoriteIcon;
	TopBar topBar;
    private CardView campaignCard;
	FABViewTest fabView;
	private TextView statusText;
    RelativeLayout mainLayout;
	RelativeLayout footerLayout;
	public GoogleMap googleMap;
	private boolean couponApplied;
	private TextView sharingTextView;
    private PaytmRechargeDialog paytmRechargeDialog;
	private CardView bannerCard;
	private ConstraintLayout bannerLayout;
	private SelectorBitmapLoader selectorBitmapLoader;
    private float defaultZoom = 2.0F;
    private float minZoom = 0.0F;
    /**
     * Persists between calls: once a saved place has set it, the drop view keeps showing it even
     * on later calls that find no saved place.
     */
    private String dropAddress2;
    /**
     * When true, updatePickupVisibility always shows the pickup row and uses drop mark layout 1.
     */
    private boolean dropSelected;
	boolean bidMode;
    public boolean isBidFlowActive;
    boolean addressPending;
    private LogUpiResponse.LogUpiCallback upiCallback;
    private DeepLinkAction pendingDeepLink;
	/**
	 * While set, onShowCampaignImage loads no campaign image and falls back to the search layout.
	 */
	private boolean isCampaignCancelled;
	private double bidTimeRemaining;
    private Runnable pendingRunnable;
	private Runnable bidTimerTask;
    /**
     * loadBannerImage starts no banner load while this is true.
     */
    private boolean cameraAnimating;

    private void showPaytmRechargeDialog() {
		try {
			if (Data.userData.getPaytmRechargeInfo() != null) {
				// An open dialog is updated in place so that a second recharge notice never stacks
				// a new dialog on top of it.
				if(paytmRechargeDialog != null && paytmRechargeDialog.getDialog() != null
						&& paytmRechargeDialog.getDialog().isShowing()) {
					paytmRechargeDialog.updateContent(Data.userData.getPaytmRechargeInfo().getRechargeId(),
							Data.userData.getPaytmRechargeInfo().getSenderName(), Data.userData.getPaytmRechargeInfo().getSenderPhone(), Data.userData.getPaytmRechargeInfo().getAmount());
				} else {
					paytmRechargeDialog = new PaytmRechargeDialog(HomeActivity.this,
							Data.userData.getPaytmRechargeInfo().getRechargeId(), Data.userData.getPaytmRechargeInfo().getSenderName(), Data.userData.getPaytmRechargeInfo().getSenderPhone(), Data.userData.getPaytmRechargeInfo().getAmount(), new PaytmRechargeDialog.Callback() {
						@Override
						public void onOkClicked() {
							// Both callbacks clear the recharge info so the same notice is not
							// shown again, and each checks for null first because userData is read
							// when the user taps, not when the dialog was built.
							if (Data.userData != null) {
								Data.userData.setPaytmRechargeInfo(null);
								// Stores a timestamp 600000 ms earlier than now under
								// checkBalanceLastTime, then asks for a forced wallet refresh.
								Prefs.with(HomeActivity.this).saveLong("checkBalanceLastTime", System.currentTimeMillis() - 600000);
								refreshWalletBalance(HomeActivity.this, true);
							}
						}

						@Override
						public void onCancel() {
							if (Data.userData != null) {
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

    /**
     * The pickup row is hidden only when all five hold: the selected region is not BIKE_RENTAL,
     * ride settings do not require pickup, the drop lacks a LatLng or an address, the
     * customer_remove_pickup_address_hit flag is 1, and dropSelected is false. The drop mark
     * choice skips the ride type test, so a BIKE_RENTAL region with flag 1, no drop and
     * dropSelected false keeps pickup visible yet gets updateDropMarkLayout(0).
     */
    private void updatePickupVisibility() {
        try {
            // Any null along the sliding panel chain throws here and is caught below, which leaves
            // every visibility as it was.
            if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() != RideTypeValue.BIKE_RENTAL.getOrdinal()
					&& !Data.rideData.getRideSettings().isPickupRequired()
					&& (Data.rideData.getDropLatLng() == null || Data.rideData.getDropAddress() == null)
					&& Prefs.with(HomeActivity.this).getInt("customer_remove_pickup_address_hit", 0) == 1 && !dropSelected) {
                pickupLayout.setVisibility(View.GONE);
                findViewById(R.id.iv1).setVisibility(View.GONE);
				findViewById(R.id.iv2NewUIDropDashedLine).setVisibility(View.GONE);
            } else {
                pickupLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.iv1).setVisibility(View.VISIBLE);
				findViewById(R.id.iv2NewUIDropDashedLine).setVisibility(View.VISIBLE);
			}

			// A complete drop (LatLng and address both set) always gives layout 1, whatever the
			// flag says.
			if (Data.rideData.getDropLatLng() != null && Data.rideData.getDropAddress() != null) {
                updateDropMarkLayout(1);
            } else {
                if (Prefs.with(HomeActivity.this).getInt("customer_remove_pickup_address_hit", 0) == 1 && !dropSelected) {
                    updateDropMarkLayout(0);
                } else {
                    updateDropMarkLayout(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Runs only when userData exists, though every value it reads comes from rideData. The stored
	 * view type is compared with each enum ordinal; an unmatched value shows no overlay, but
	 * emergency mode, the title and the hidden right icon are still applied.
	 */
	private void updateRideEndFeedback() {
		if (null != Data.userData) {
			if (Data.rideData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_1.getOrdinal()) {
				showOverlayImage(R.drawable.ride_end_image_1);
			} else if (Data.rideData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_2.getOrdinal()) {
				showOverlayImage(R.drawable.ride_end_image_2);
			} else if (Data.rideData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_3.getOrdinal()) {
				showOverlayImage(R.drawable.ride_end_image_3);
			} else if (Data.rideData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_4.getOrdinal()) {
				showOverlayImage(R.drawable.ride_end_image_4);
			} else if (Data.rideData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_GIF.getOrdinal()) {
				showThumbsUpAnimation();
			}
			handleEmergencyMode(Data.rideData.getEmergencyMode());
			updateTitle();
			topBar.rightIcon.setVisibility(View.GONE);
		}
	}

    /**
     * Acts only in P_IN_RIDE. When routeOptions is null the existing line is left on the map,
     * because removal needs both fields to be non-null; redrawPolylines runs in either case.
     */
    private void redrawRoutePolyline() {
        if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
            if (routeOptions != null && routePolyline != null) {
                routePolyline.remove();
            }
            if (routeOptions != null) {
                routePolyline = googleMap.addPolyline(routeOptions);
            }
            redrawPolylines();
        }
    }

    /**
     * Clearing the reference after removing the marker makes repeated calls harmless and lets
     * later code see that no marker is on the map.
     */
    private void hideCurrentMarker() {
        footerLayout.setVisibility(View.GONE);
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
    }

    private void showPushDialog() {
        try {
            // Any earlier push dialog is dismissed first, so at most one is tracked in pushDialog.
            dismissPushDialog(false);
			if (drawerLayout.C(Gravity.START)) {
				drawerLayout.d(Gravity.START);
			}
            // The stored content defaults to "{}", so a missing entry parses to an empty object
            // and deepindex falls back to -1; malformed JSON throws and is caught below.
            String pushDialogContent = Prefs.with(HomeActivity.this).getString("push_dialog_content", "{}");
            JSONObject jsonObject = new JSONObject(pushDialogContent);

			int deepIndex = jsonObject.optInt("deepindex", -1);

			// For REINVITE_USERS no dialog is shown: the tracked dialog is dropped and the stored
			// content is reset to "{}" so it is not handled again.
			if (deepIndex == AppLinkIndex.REINVITE_USERS.getOrdinal()) {
				pushDialog = null;
				jsonObject.optString("image", jsonObject.optString("picture", ""));
                Prefs.with(HomeActivity.this).saveString("push_dialog_content", "{}");
			} else {
				PushDialog dialog = new PushDialog(HomeActivity.this, new PushDialog.Callback() {
					@Override
					public void onPushAction(int deepindex, String link, int restaurantId) {
						// An empty link means an in-app target: the deep link index and restaurant
						// id are stored, then the pending deep link is consumed against the
						// current map center. Any other link opens as a URL.
						if ("".equalsIgnoreCase(link)) {
							Data.deepLinkIndex = deepindex;
							Prefs.with(HomeActivity.this).saveString("sp_restaurant_id_to_deep_link", "" + restaurantId);
							DeepLinkAction.consumePendingDeepLink(HomeActivity.this, getMapCenterLatLng());
						} else {
							Utils.openUrl(HomeActivity.this, link);
						}
					}
				});
				dialog.show(pushDialogContent);
				// Assigned only after show, so pushDialog refers to a dialog that has already been
				// displayed.
				pushDialog = dialog;
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Builds text plus the first name plus a count of the others. With passNames ["A","B","C"] the
	 * text ends "A and 2 others."; with two names it ends "A and 1 other."; with null or an empty
	 * list only the text is shown.
	 */
	private void updateSharingText(String sharingText, ArrayList<String> passNames) {

		if (sharingText.equalsIgnoreCase("")) {
			sharingText = getResources().getString(R.string.sharing_your_ride_with);
		}

		// A new builder is made on each call, and the UI runnable reads this field when it runs,
		// not a copy.
		statusBuilder = new StringBuilder();

		statusBuilder.append(sharingText);
		if (passNames != null) {
			if (passNames.size() > 0) {
				statusBuilder.append(passNames.get(0));
			}

			if (passNames.size() > 1) {
				if (passNames.size() == 2) {
					statusBuilder.append(" and " + (passNames.size() - 1) + " other.");
				} else {
					statusBuilder.append(" and " + (passNames.size() - 1) + " others.");
				}
			}
		}
		// Posting to the UI thread lets callers invoke this from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				sharingTextView.setText(statusBuilder);
			}
		});
	}

	// Fills the address text from saved or cached data, or else reverse geocodes the location.
	private void fillAddressFromLocation(final LatLng latLng, final TextView view,
										 ProgressWheel pbarLoading, final PlaceSearchListFragment.PlaceSearchMode addressType) {
		try {
			boolean isfetchAddress = true;
			// When this is true no branch below ever sets isfetchAddress back to true, so no
			// reverse geocode starts.
			boolean dontFetchPickup = bidMode && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1;
			if (dontFetchPickup) {
				isfetchAddress = false;
			}
			final SearchResult savedAddress = HomeUtil.getNearbySavedPlace(this, latLng, true);

			if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
				if (savedAddress != null) {
					isfetchAddress = false;
					view.setText(savedAddress.getDisplayText(HomeActivity.this));
					if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
						secondaryAddressText.setText(savedAddress.getDisplayText(HomeActivity.this));
						carNumberTextView.setText(savedAddress.getDisplayText(HomeActivity.this));
						Data.rideData.setPickupSearchResult(savedAddress);
					}
					// The heart icon tracks only the pickup view: filled and tagged "liked" for a
					// saved place, plain with an empty tag otherwise.
					if (view == pickupTextView) {
						homeFavoriteIcon.setImageResource(R.drawable.ic_heart_filled);
						homeFavoriteIcon.setTag("liked");
					}
				} else {

					String myAddressOfCurrentLatLng = Data.rideData.getAddressForLatLng(latLng);

					if (TextUtils.isEmpty(myAddressOfCurrentLatLng)) {
						if (view == pickupTextView) {
							homeFavoriteIcon.setImageResource(R.drawable.ic_heart);
							homeFavoriteIcon.setTag("");
						}
						// With nothing cached, a pickup address is recorded at once, "Current
						// Location" when fetching is suppressed in bid mode and empty otherwise,
						// so getPickupSearchResult has a value to show.
						Data.rideData.setPickupAddress(dontFetchPickup ? "Current Location" : "", latLng);
						// The customer_hit_geocode_free_roam flag defaults to 1; a nonzero value
						// leaves the network fetch enabled, while 0 blanks the pickup copies in
						// secondaryAddressText and carNumberTextView and turns the fetch off.
						if (Prefs.with(HomeActivity.this).getInt("customer_hit_geocode_free_roam", 1) != 0) {
							view.setText(Data.rideData.getPickupSearchResult().getAddress());
							view.setHint(getString(R.string.enter_pickup));
						} else {
							view.setHint(getString(R.string.enter_pickup));
							view.setText(Data.rideData.getPickupSearchResult().getAddress());
							if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
								secondaryAddressText.setHint(getString(R.string.enter_pickup));
								secondaryAddressText.setText("");
								carNumberTextView.setHint(getString(R.string.enter_pickup));
								carNumberTextView.setText("");
							}
							isfetchAddress = false;
						}
					} else {
						isfetchAddress = false;
						view.setText(myAddressOfCurrentLatLng);
						if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
							secondaryAddressText.setText(myAddressOfCurrentLatLng);
							carNumberTextView.setText(myAddressOfCurrentLatLng);
						}
					}
				}
			} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode
					|| PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
					|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
					|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {

				// During an active request or ride a saved place fills rideData only where it is
				// missing: a drop lacking a LatLng or address, or a pickup with no cached address.
				if (addressType == PlaceSearchListFragment.PlaceSearchMode.DROP) {
					if (savedAddress != null
							&& (Data.rideData.getDropLatLng() == null || TextUtils.isEmpty(Data.rideData.getDropAddress()))) {
						Data.rideData.setDropLatLng(savedAddress.getLatLng());
						Data.rideData.setDropPlaceId(savedAddress.getPlaceId());
						Data.rideData.setDropAddress(savedAddress.getAddress());
					}
				} else if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
					if (savedAddress != null
							&& TextUtils.isEmpty(Data.rideData.getAddressForLatLng(savedAddress.getLatLng()))) {
						Data.rideData.setPickupSearchResult(savedAddress);
					}
				}

				// The drop view prefers dropAddress2, the saved place's display text, over the raw
				// stored drop address.
				if (addressType == PlaceSearchListFragment.PlaceSearchMode.DROP
						&& Data.rideData.getDropLatLng() != null
						&& !TextUtils.isEmpty(Data.rideData.getDropAddress())) {
					isfetchAddress = false;
					if (savedAddress != null) dropAddress2 = savedAddress.getDisplayText(HomeActivity.this);
					if (TextUtils.isEmpty(dropAddress2)) {
						view.setText(Data.rideData.getDropAddress());
					} else {
						view.setText(dropAddress2);
					}
				} else if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP
						&& !TextUtils.isEmpty(Data.rideData.getAddressForLatLng(latLng))) {
					isfetchAddress = false;
					if (savedAddress != null) {
						view.setText(savedAddress.getDisplayText(HomeActivity.this));
					} else {
						view.setText(Data.rideData.getAddressForLatLng(latLng));
					}
				}
			}

			// A supplied spinner is shown in place; with none, a global loading dialog is used.
			if (isfetchAddress) {
				if (pbarLoading != null) {
					pbarLoading.setVisibility(View.VISIBLE);
				} else {
					DialogPopup.showLoadingDialog(HomeActivity.this, getString(R.string.loading));
				}
				// The text is cleared so the getting_address hint shows while the request runs.
				view.setText("");
				view.setHint(R.string.getting_address);
				// A non-null response is parsed and replaces the address argument; the result goes
				// into the view and, for pickup or drop, into rideData and the matching hint.
				GoogleJungleCaching.INSTANCE.reverseGeocode(latLng, (response, address) -> {
					try {
						if (response != null) {
							address = MapUtils.parseReverseGeocode(response).getAddress();
						} else if (address == null) {
							address = null;
						}
						view.setText(address);
						if (addressType == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
							view.setHint(getResources().getString(R.string.enter_pickup));
							secondaryAddressText.setHint(getResources().getString(R.string.enter_pickup));
							secondaryAddressText.setText(address);
							carNumberTextView.setHint(getResources().getString(R.string.enter_pickup));
							carNumberTextView.setText(address);
							Data.rideData.setPickupAddress(address, latLng);
						} else if (addressType == PlaceSearchListFragment.PlaceSearchMode.DROP) {
							view.setHint(getResources().getString(R.string.enter_destination));
							Data.rideData.setDropAddress(address);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cleanup follows the try block, so the spinner hides even when parsing
					// throws; the global loading dialog is dismissed even when a spinner was used.
					if (pbarLoading != null) {
						pbarLoading.setVisibility(View.GONE);
					}
					DialogPopup.dismissLoadingDialog();
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRentalStationsDialog() {
		confirmDialog = new Dialog(this
		);

    	confirmDialog.setTitle(R.string.drop_stations);
        confirmDialog.setContentView(R.layout.layout_rental_destination);

		RecyclerView recyclerView = (RecyclerView) confirmDialog.findViewById(R.id.recycler_view_rental_station);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		List<Region> regions = Data.rideData.getRegions();
		List<Region.Stations> stationsList = new ArrayList<>();
		// Every region is scanned, so if several are BIKE_RENTAL the stations of the last one are
		// used.
		for (int i = 0; i < regions.size(); i++) {
			if(regions.get(i).getRideType().intValue()==RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				stationsList=regions.get(i).getStations();
			}
		}

		// With no stations only a toast appears; the dialog is built but never shown.
		if (stationsList.size()<=0) {
			Utils.showToast(HomeActivity.this, getString(R.string.no_nearby_drop_off_stations));
		} else {
			recyclerView.setAdapter(new RentalStationAdapter(HomeActivity.this, stationsList));

			// requireNonNull throws right away if the dialog has no window, before layout is
			// applied.
			Objects.requireNonNull(confirmDialog.getWindow()).setGravity(Gravity.CENTER);
			Objects.requireNonNull(confirmDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			confirmDialog.show();
		}
    }

	// Nudges the view down, then fixes its top margin and optionally animates it back up.
	private void animateMenuItemDown(final ViewGroup parentView, final View itemView,
									 final boolean bringFirstChildToFront, final boolean animateUpAfter) {
		// Moves the view down by 20 scaled pixels over 200 ms. With scaleY 1.5 it moves 30 px, and
		// the end handler then sets a top margin of 147 px.
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (int) (ASSL.getScaleY() * 20.0F));
		animation.setDuration(200L);
		// fillAfter is false, so the view snaps back when the animation ends; the new top margin
		// is what keeps the lower position through layout.
		animation.setFillAfter(false);
		itemView.clearAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation endedAnimation) {
				if (bringFirstChildToFront) {
					parentView.bringChildToFront(parentView.getChildAt(0));
				}
				itemView.clearAnimation();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
				layoutParams.topMargin = (int) (ASSL.getScaleY() * 98.0F);
				itemView.setLayoutParams(layoutParams);
				// The upward animation starts only from the end callback, so the two movements
				// never overlap.
				if (animateUpAfter) {
					animateMenuItemUp(itemView, bringFirstChildToFront);
				}
			}

			@Override
			public void onAnimationRepeat(Animation repeatedAnimation) {
			}

			@Override
			public void onAnimationStart(Animation startedAnimation) {
			}
		});
		itemView.startAnimation(animation);
	}

    /**
     * Built lazily once and reused. Callbacks for no campaign, a dismissed dialog, a failed image
     * or an empty image URL all fall back to showSearchLayout; an availed campaign triggers a
     * fresh availability check.
     */
    private ApiCampaignAvailRequest getCampaignAvailRequest(){
        if(campaignAvailRequest == null){
            campaignAvailRequest = new ApiCampaignAvailRequest(this, new ApiCampaignAvailRequest.Callback() {
                @Override
                public void onNoCampaign() {
                    showSearchLayout();
                }

                @Override
                public void onDialogDismissed(View view) {
                    showSearchLayout();
                }

                @Override
                public void onCampaignAvailed(View view) {
                    checkCampaignAvailability();
                }

                @Override
                public void onShowCampaign() {
                    try {
                        searchLayout.setVisibility(View.GONE);
						bottomInfoLayout.setVisibility(View.VISIBLE);
                        if(Data.rideData.getCampaignData().getActiveCampaign() != null) {
                            campaignTitle.setText(Data.rideData.getCampaignData().getActiveCampaign().getText());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onShowCampaignImage(int position, String campaignId, String imageUrl, int w, int h) {
                    try {
                        if(!isCampaignCancelled && !"".equalsIgnoreCase(imageUrl)){
                            // The image fits within 90% of the given size at the smaller scale
                            // factor. With scales 1.5 and 2.0, w 600 and h 300, it is resized to
                            // 810 by 405 and center cropped.
                            float screenWidth = Math.min(ASSL.getScaleX(), ASSL.getScaleY());
                            Picasso.with(HomeActivity.this).load(imageUrl)
									.resize((int)(screenWidth * 0.9F * w), (int)(screenWidth * 0.9F * h))
									.centerCrop().into(getCampaignTarget(position, campaignId));
                        } else {
                            showSearchLayout();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSearchLayout();
                    }
                }
            });
        }
        return campaignAvailRequest;
    }

    /**
     * P_ASSIGNING does not count as active here, although fillAddressFromLocation groups it with
     * these three modes.
     */
    private boolean isRideActive(){
		return passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
				|| passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
				|| passengerScreenMode == PassengerScreenMode.P_IN_RIDE;
	}

	private void showRideConfirmationDialog() {
		// The ride estimate is reset before the confirmation request is built.
		resetRideEstimate(true);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Looks for a confirmation dialog already shown under this tag before showing a new one
		// under the same tag.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(RideConfirmationDialog.class.getSimpleName());
		if (prev != null) {
			ft.p(prev);
		}
		ft.f(null);
		RideConfirmationDialog rideConfirmationDialog =
				RideConfirmationDialog.newInstance(buildRideConfirmRequest(
						isRequestLevelOneSelected()
				));
		rideConfirmationDialog.show(ft, RideConfirmationDialog.class.getSimpleName());
	}

    private void loadBannerImage(){
        if(Data.rideData == null){
            return;
        }
        // Both banner containers are hidden first, so an old banner disappears even when no new
        // load starts; a failed load leaves both hidden.
        bannerLayout.setVisibility(View.GONE);
		bannerCard.setVisibility(View.GONE);
        if(Data.rideData.getBanner() != null && !cameraAnimating) {
            bannerTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					// Which container shows the bitmap is decided when it arrives, by
					// isRideDataLoaded at that moment, not when the load starts.
					if(isRideDataLoaded()) {
                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerImage.setImageBitmap(bitmap);
                    } else {
						bannerCard.setVisibility(View.VISIBLE);
                        bannerCardImage.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            };
            // The image is resized to 337.5 by 76.5 dp, converted to pixels, and center cropped to
            // fill that box.
            Picasso.with(HomeActivity.this).load(Data.rideData.getBanner().getImageUrl())
					.resize(Utils.dpToPx(HomeActivity.this,337.5f),
							Utils.dpToPx(HomeActivity.this,76.5f))
					.centerCrop().into(bannerTarget);
        }
    }

}
