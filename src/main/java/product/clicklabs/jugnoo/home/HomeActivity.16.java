/*
 * Runs the passenger home screen: a map with a pickup marker, a sliding bottom panel of ride
 * options, and many views whose visibility depends on the static passengerScreenMode. Most
 * handlers first set passengerScreenMode and then call setScreenMode, which redraws the views for
 * that mode. Back presses, place search errors, driver arrival and ride start results all follow
 * that order. Shared ride state is read from Data.autoData on almost every path, so it must be
 * loaded before these methods run. Events from outside the UI thread are posted through
 * runOnUiThread before they touch any view.
 */
package product.clicklabs.jugnoo.home;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.catride.customer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PriorityTipDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.wallet.WalletRechargeWebViewActivity;

/**
 * Implements many listener interfaces so that dialogs, adapters and fragments can call back into
 * this activity directly, without extra wrapper objects.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
		CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
		DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {
	/**
	 * Static, so every instance shares it; onRideStartResult acts only when this is PASSENGER.
	 */
	public static UserMode userMode;
	/**
	 * Static state key for the whole screen; nearly every method branches on it. Assigning it has
	 * no visible effect until setScreenMode is called with the new value.
	 */
	public static PassengerScreenMode passengerScreenMode;
    /**
     * Replaced on each showStartMarker call; it is null until the first marker is added, and that
     * case is absorbed by the try block there.
     */
    Marker pickupMarker;
    private ConstraintLayout bottomLayout;
    TextView pickupTextView;
	private ImageView myLocationButton;
    TextView destinationText;
	private String cachedCouponCode;
    TextView etaText;
	private TextView fareLabel;
    ImageView destinationPin;
	ProgressWheel progressWheel;
    private TextView textPaymentLabel;
	Button buttonBook;
    TextView dropText2;
    private TextView requestRideEstimate;
    private TextView driverPhoneText;
    private TextView refreshEstimate;
    private TextView textDriverRating;
    private Fragment activeRideFragment;
    private TextView textInvoice;
	RelativeLayout bottomInfoLayout;
	Button addMoneyButton;
	public RelativeLayout layoutMapControls;
	RecyclerView rideTypesRecyclerView;
	TextView changeLocalityText;
	RideTypesAdapter rideTypesAdapter;
	PromoCoupon selectedPromoCoupon;
    private PaymentOptionDialog paymentOptionDialog;
    TextView driverCountText2;
    TextView etaLabelText;
    Button rideActionButton;
    private BidsPlacedAdapter bidsPlacedAdapter;
    private TextView paymentModeTextView;
    private View overlayView;
	private TextView fareEstimateTextView;
	RelativeLayout bottomSheetContainer;
	/**
	 * Set while a request is being prepared; a back press clears it and returns to P_INITIAL, and
	 * updatePickupAddress uses it to choose between the centre pin and bottomLayout5.
	 */
	public boolean isRideRequestPending;
	/**
	 * When true, onPlaceSearchError leaves the fields as they are, and a back press restores the
	 * rides top bar instead of leaving the screen.
	 */
	public boolean isFreeRoamDisabled;
	LinearLayout bidLayout;
	private RelativeLayout addressLayout;
	/**
	 * Cleared both by a back press, which then re-clicks buttonBook, and by cancelling the
	 * priority tip dialog.
	 */
	public boolean cancelPending;
	TextView destinationTextSecondary;
	private RelativeLayout couponLayout;
	TextView pickupTextViewSecondary;
	TextView fareText3;
    ImageView backImageView;
    ImageView markerIcon;
	private View findDriverAnimationView;
	public SlidingBottomPanelV4 bottomPanel;
	/**
	 * Started and stopped only when findDriverAnimationView is an ImageView, so for any other view
	 * type it is never touched.
	 */
	private AnimationDrawable loadingAnimation;
    private ProgressWheel progressWheel2;
	ImageView couponIconImageView;
	TextView fareText2;
	TextView dropLabel;
	public DrawerLayout drawerLayout;
	private ImageView paymentModeConfirmIcon;
	TopBar topBar;
    LinearLayout searchLayout3;
    private Button rideEndDoneButton;
	RelativeLayout mainLayout;
    private LinearLayout rightPanelLayout;
	RelativeLayout footerLayout;
	private LinearLayout actionsLayout;
	public GoogleMap googleMap;
    String engagementId2;
	private RelativeLayout bottomLayout5;
	TextView carNumberTextView;
	private TextView etaText2;
	private TextView statusSubText;
	ScrollView scrollView;
	/**
	 * One-shot flag that populateRideTypes reads once and then clears.
	 */
	private boolean isRideTypeSelectionPending;
	LinearLayout cardLayout;
	ImageView imageCenterPin;
	private float defaultZoom = 2f;
	boolean isAssigning;
	public boolean isAwaitingDriver;
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode; // search fragment mode (pickup or dropoff)
    private String dropAddress;
    String lastCouponCode;
    String dropAddress2;
    /**
     * Set just before the payment web view is launched from initiateRideEndPayment.
     */
    private boolean awaitingPaymentResult;
    private float mapZoom;
	/**
	 * Built lazily on first use and kept, so the same dialog and callback are reused on every
	 * later address update.
	 */
	private PartnerWithJugnooDialog partnerDialog;
	private PartnerWithJugnooDialog.Callback partnerDialogCallback;
	/**
	 * Incremented by the partner dialog callback and compared against a preference limit, so it
	 * caps how many times that dialog is shown.
	 */
	private int bidCount;
	private ArrayList<Marker> driverMarkers2;
    private ApiFareEstimate fareEstimateApi;
    /**
     * Receives the engagement id of each placed bid in onBidPlaced.
     */
    private ArrayList<Integer> interruptCodes;
    private CallbackPaymentOptionSelector paymentOptionSelector;
	private Integer pendingScreenMode;
	private Runnable pendingRunnable;
	private boolean pendingRefresh;


    /**
     * Handles back navigation as an ordered chain where only the first matching branch runs, so
     * the order sets priority. For example, in P_RIDE_END with both cardLayout and couponLayout
     * visible, only the card is closed; a second press reaches the coupon branch. Any exception is
     * printed and then passed to ActivityCompat.m with this activity instead of being rethrown.
     */
    public void handleBackNavigation() {
        try {
            // Leaving search always resets the screen, whatever other flags are set.
            if (passengerScreenMode == PassengerScreenMode.P_SEARCH) {
                resetScreenToInitial();
            } else if (isAwaitingDriver && passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
                hideRideInfo(false);
            } else if (isAwaitingDriver && (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                    || passengerScreenMode == PassengerScreenMode.P_IN_RIDE)) {
                hideRideInfo(true);
            } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END && cardLayout.getVisibility() == View.VISIBLE) {
                showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
            } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END && couponLayout.getVisibility() == View.VISIBLE) {
                rideEndDoneButton.performClick();
            } else if ((bottomPanel.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)) {
                bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (isRideRequestPending) {
                isRideRequestPending = false;
                if(Data.autoData.getDropLatLng() != null) {
                    destinationPin.setVisibility(View.VISIBLE);
                    backImageView.setVisibility(View.VISIBLE);
                    updateFavouriteIcon();
                }
                passengerScreenMode = PassengerScreenMode.P_INITIAL;
                setScreenMode(passengerScreenMode);
                if (Data.autoData != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), 400, null);
                }
            } else if (cancelPending) {
                cancelPending = false;
                passengerScreenMode = PassengerScreenMode.P_INITIAL;
                setScreenMode(passengerScreenMode);
                buttonBook.performClick();
            } else if (isFreeRoamDisabled) {
                layoutMapControls.setVisibility(View.GONE);
                topBar.backButton.setVisibility(View.GONE);
                topBar.menuButton.setVisibility(View.VISIBLE);
                updateTopBarHelpVisibility();
                topBar.title.setText(getResources().getString(R.string.rides));
                getSupportFragmentManager().n();
            } else {
                MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(null);
                this.handleBackPress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityCompat.m(this);
        }
    }



	/**
	 * Shows the pickup address views for a non-empty address, or hides them for an empty one.
	 * @param address the address to update in views
	 */
    public void updatePickupAddress(String address) {
        // Does nothing unless the screen is in P_INITIAL with the bottom sheet hidden. Address
        // text compares against the empty string case-insensitively; a null address is not equal
        // to it, so null takes the first branch.
        if(passengerScreenMode == PassengerScreenMode.P_INITIAL && bottomSheetContainer.getVisibility() == View.GONE){
            if (!"".equalsIgnoreCase(address)) {
                bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // pickup for ride
                addressLayout.setVisibility(View.VISIBLE);
                bottomLayout5.setVisibility(View.GONE);
                changeLocalityText.setText(address);

                bottomInfoLayout.setVisibility(View.GONE);

                carNumberTextView.setText("-");
                imageCenterPin.setVisibility(View.GONE);
                etaText2.setVisibility(View.GONE);

                buttonBook.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                topBar.actionButton.setVisibility(View.GONE);

                // The partner dialog shows while bidCount is below the stored limit (default 5)
                // and the open flag equals 1 (default 0, so it is off unless stored). Example:
                // bidCount 4 and limit 5 shows it; the callback raises bidCount to 5, so later
                // calls skip it.
                if (bidCount < Prefs.with(this).getInt("customer_partner_dialog_view_count", 5)
                        && Prefs.with(this).getInt("customer_open_partner_dialog", 0) == 1) {
                    if (partnerDialog == null) {
                        partnerDialog = new PartnerWithJugnooDialog();
                        partnerDialogCallback = () -> bidCount++;
                    }
                    partnerDialog.show(HomeActivity.this,
                            Prefs.with(this).getString("customer_partner_dialog_title", getString(R.string.customer_partner_dialog_title)),
                            Prefs.with(this).getString("customer_partner_dialog_message", getString(R.string.customer_partner_dialog_message)), partnerDialogCallback);
                }
            } else {
                // Empty address: the centre pin is shown only when no request is pending and no
                // ride data is loaded, while bottomLayout5 is shown in exactly the opposite case,
                // so at most one of them is made visible here.
                if(!isRideRequestPending && !isRideDataLoaded()) {
                    imageCenterPin.setVisibility(View.VISIBLE);
                }
                updateRecenterButton();
                addressLayout.setVisibility(View.GONE);
                if(passengerScreenMode == PassengerScreenMode.P_INITIAL && (isRideRequestPending || isRideDataLoaded())) {
                    bottomLayout5.setVisibility(View.VISIBLE);
                }
                // Any partner dialog already open is dismissed once the address is cleared.
                if(partnerDialog != null){
                    partnerDialog.dismiss();
                }
            }
            // Runs for both the empty and the non-empty address, so the FAB and pokestop views
            // always follow the latest state.
            updateFabVisibility();
            updatePokestopVisibility(passengerScreenMode);
        }
    }




	/**
	 * Posts its work to the UI thread, so it may be called from any thread.
	 */
	public void refreshBidsPanel() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// An empty session id is treated as having no session yet: the search
					// animation shows and the bids button and fare text are hidden.
					if ("".equalsIgnoreCase(Data.autoData.getSessionId())) {
						toggleAssigningSearch(View.GONE);
						fareText2.setVisibility(View.GONE);
						topBar.bidsButton.setVisibility(View.GONE);
						findDriverAnimationView.setVisibility(View.VISIBLE);
						if(findDriverAnimationView instanceof ImageView){
							loadingAnimation.start();
						}
					} else {
						refreshPlaceViews();
						// The bids button and the fare text are mutually exclusive: the button
						// shows only when the adapter holds at least one bid.
						if(bidsPlacedAdapter.getItemCount() == 0){
							topBar.bidsButton.setVisibility(View.GONE);
							fareText2.setVisibility(View.VISIBLE);
						} else {
							topBar.bidsButton.setVisibility(View.VISIBLE);
							fareText2.setVisibility(View.GONE);
						}
						if(findDriverAnimationView instanceof ImageView){
							loadingAnimation.stop();
						}
						findDriverAnimationView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


    /**
     * With action true, the multi-destination JSON is stored in dropAddress2 before any dialog
     * opens, so it is ready whichever path starts the request. With false, the drop address is
     * cleared, the assigning mode is shown and home is refreshed.
     */
    public void confirmRideRequest(boolean action) {
        if (action) {
            dropAddress2 = getMultiDestinationsJson();
            Region region = bottomPanel.getRequestRideOptionsFragment().getRegionSelected();
            // Only non-pool rides pass through the priority tip dialog; pool rides start at once
            // with the same region.
            if (!isPoolRideSelected()) {
                double priorityTipValue = region.getPriorityTipValue();
                int personalisedTip = region.getPersonalisedTip();

                    new PriorityTipDialog(this, priorityTipValue, personalisedTip, new PriorityTipDialog.Callback() {
                        @Override
                        public void onCancel() {
                            Log.d("Request of Ride", "Aborted");
                            cancelPending = false;
                            passengerScreenMode = PassengerScreenMode.P_INITIAL;
                            setScreenMode(passengerScreenMode);
                        }

                        @Override
                        public void onConfirmed(boolean hasTipChanged) {
                            // The tip change flag is not read here; the request starts with the
                            // region captured when the dialog opened.
                            startRideRequest(region);
                        }
                    }).show();

            } else {
                startRideRequest(region);
            }
        } else {
            Data.autoData.setDropAddress("");
            showAssigningMode();
            refreshHome();
		}
	}

    /**
     * Rebuilds the ride type list for the selected region and marks which entry is selected. The
     * adapter gets the list only when newRegionSelected is true, but setSelected changes the
     * ServiceType objects in either case.
     */
    public void populateRideTypes(boolean newRegionSelected) {
        if(Data.autoData != null) {
            ArrayList<ServiceType> serviceTypes = new ArrayList<>();
            boolean rideTypeSelected = true;
            for (ServiceType serviceType : Data.autoData.getServiceTypes()) {
                // service types not available in the selected region are skipped
                if ((serviceType.getRegionIds() == null ||
                        serviceType.getRegionIds().contains(bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId()) ||
                        serviceType.getRegionIds().contains(-1)))
                {
                    // A type matches the current selection when both supported ride type lists
                    // have the same size and every selected id appears in the candidate. Example:
                    // [1, 2] matches [2, 1], but [1, 2] does not match [1, 3].
                    if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes() != null && serviceType.getSupportedRideTypes() != null
                            && Data.autoData.getServiceTypeSelected().getSupportedRideTypes().size() == serviceType.getSupportedRideTypes().size()) {
                        boolean checked = true;
                        for (int gId : Data.autoData.getServiceTypeSelected().getSupportedRideTypes()) {
                            boolean found = false;
                            for (int gId1 : serviceType.getSupportedRideTypes()) {
                                if (gId == gId1) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                checked = false;
                                break;
                            }
                        }
                        // While the pending flag is set, a matching type is not marked. The flag
                        // is cleared by the first candidate with equal list size, whether or not
                        // it matched.
                        if (checked && !isRideTypeSelectionPending) {
                            serviceType.setSelected(true);
                            rideTypeSelected = false;
                        }
                        if (isRideTypeSelectionPending) {
                            isRideTypeSelectionPending = false;
                        }
                    }
                    serviceTypes.add(serviceType);
                }

            }
            // If no type was marked, the first kept type becomes the selected one; an empty list
            // leaves nothing selected.
            if(rideTypeSelected && serviceTypes.size() > 0){
                serviceTypes.get(0).setSelected(true);
            }
            if(newRegionSelected) {
                if (rideTypesAdapter == null) {
                    rideTypesAdapter = new RideTypesAdapter(serviceTypes, rideTypesRecyclerView, Fonts.getTypeface(this), this);
                    rideTypesRecyclerView.setAdapter(rideTypesAdapter);
                } else {
                    rideTypesAdapter.setList(serviceTypes);
                }
            }
            // The type picker appears only when there is a real choice, meaning more than one
            // type.
            rideTypesRecyclerView.setVisibility(serviceTypes.size() > 1 ? View.VISIBLE : View.GONE);
            updateMenuIcon();
            // The top bar layout is redone 50 ms later on the calling thread's looper, after the
            // list and menu icon updates have been applied.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTopBarLayout();
                }
            }, 50);
        }
    }

    /**
     * A coupon id above 0 counts as a real coupon. If getSelectedCoupon returns null, the
     * exception is caught, so both the icon and the offer banner stay unchanged.
     */
    public void updateCouponVisibility() {
    	try{
    		selectedPromoCoupon = bottomPanel.getRequestRideOptionsFragment().getSelectedCoupon();
			if(selectedPromoCoupon.getId() > 0){
	    		couponIconImageView.setVisibility(View.VISIBLE);
			}
			else{
				couponIconImageView.setVisibility(View.GONE);
			}
			updateOfferBanner(false);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Clears only the text fields that the failed search was filling, chosen by screen mode and,
	 * in the initial or search modes, by whether the search was for pickup or drop.
	 */
	@Override
	public void onPlaceSearchError() {
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode) {
			if(isFreeRoamDisabled){
				return;
			}

			// A drop search clears the destination fields and dropAddress; any other search mode
			// clears the pickup fields and the ETA.
			if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
				destinationText.setText("");
				destinationTextSecondary.setText("");
				dropAddress = "";
			} else {
				pickupTextView.setText("");
				pickupTextViewSecondary.setText("");
				etaText.setText("");
			}
		} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
			statusSubText.setText("");
			dropAddress = "";
		} else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
				|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
				|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
			dropText2.setText("");
			dropAddress = "";
		}
		Log.i("onPlaceSearchError","=");
	}


	/**
	 * Asks the server to start ride-end payment for the engagement in the given mode. The failure
	 * hooks all return false and onFinish is empty, so only onSuccess is handled here.
	 */
	public void initiateRideEndPayment(final String engagementId, final int preferredPaymentMode) {
		HashMap<String, String> params = new HashMap<>();
		params.put("engagement_id", engagementId);
		params.put("preferred_payment_mode", String.valueOf(preferredPaymentMode));

		ApiCommon<PaymentResponse> apiCommon = new ApiCommon<>(HomeActivity.this);
		apiCommon.showLoader(true);
		apiCommon.execute(params, ApiName.INITIATE_RIDE_END_PAYMENT,
				new APICommonCallback<PaymentResponse>() {
					@Override
					public boolean onException(Exception exception) {
						return false;
					}

					@Override
					public boolean onFailure(Exception exception) {
						return false;
					}

					@Override
					public void onFinish() {

					}

					@Override
					public boolean onNotConnected() {
						return false;
					}


					@Override
					public void onSuccess(PaymentResponse paymentResponse, String message, int flag) {
						try {
							// A non-empty URL opens the payment web view with request code 9999.
							// awaitingPaymentResult is set first so that it is already true when
							// the result comes back.
							String url = paymentResponse.getData().getUrl();
							if (url != null && !TextUtils.isEmpty(url)) {
								Intent intent = WalletRechargeWebViewActivity.createIntent(HomeActivity.this, url,
										null, null, preferredPaymentMode);
								awaitingPaymentResult = true;
								startActivityForResult(intent, 9999);
							} else {
								// Without a URL, the server message is shown, and dismissing it
								// fetches the ride summary for the current engagement.
								DialogPopup.alertPopupWithListener(HomeActivity.this, "", message, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										getRideSummary(HomeActivity.this, Data.autoData.getEngagementId(), null);
									}
								});
							}
                        } catch (Exception e) {
                            // A response with no data object lands here and shows the
                            // connection-lost alert.
                            e.printStackTrace();
                            DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.connection_lost_please_try_again));
                        }
					}

					@Override
					public boolean onError(PaymentResponse paymentResponse, String message, int flag) {
						return false;
					}
				});
	}


    /**
     * Switches between two groups of three views that are always shown in opposite states: payment
     * label, estimate and phone for the table, or refresh, rating and invoice for the rest.
     */
    public void toggleFareDetailViews(boolean table) {
        if (table) {
            textPaymentLabel.setVisibility(View.VISIBLE);
            requestRideEstimate.setVisibility(View.VISIBLE);
            driverPhoneText.setVisibility(View.VISIBLE);
            refreshEstimate.setVisibility(View.GONE);
            textDriverRating.setVisibility(View.GONE);
            textInvoice.setVisibility(View.GONE);
        } else {
            textPaymentLabel.setVisibility(View.GONE);
            requestRideEstimate.setVisibility(View.GONE);
            driverPhoneText.setVisibility(View.GONE);
            refreshEstimate.setVisibility(View.VISIBLE);
            textDriverRating.setVisibility(View.VISIBLE);
            textInvoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pool, reverse-bid or bidding regions show the bid layout in place of the fare estimate.
     * Otherwise the estimate appears only when showFareEstimate is "1". The divider is visible
     * whenever either one of them is visible.
     */
    public void updateFareEstimateVisibility() {
    	try {
			if (bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal()
					|| bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getReverseBid() == 1
					|| bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getBiddingEnabled() == 1) {
				bidLayout.setVisibility(View.VISIBLE);
				fareEstimateTextView.setVisibility(View.GONE);
				findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);

			} else {
				bidLayout.setVisibility(View.GONE);
				if(Data.autoData.getShowFareEstimate().equalsIgnoreCase("1")) {
					fareEstimateTextView.setVisibility(View.VISIBLE);
					findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);
				}
				else{
					fareEstimateTextView.setVisibility(View.GONE);
					findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * The mode changes only when the assigned driver is known; otherwise the ride status is
     * checked again instead of showing an arrival with no driver.
     */
    @Override
    public void onDriverArrived(String arrivedMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Data.autoData.getAssignedDriverInfo() != null) {
                        passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
                        setScreenMode(passengerScreenMode);
                    }
                    else {
                        checkRideStatus(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public CallbackPaymentOptionSelector getPaymentOptionSelector() {
		return paymentOptionSelector;
	}

	/**
	 * The old marker is removed first, and a null marker's exception is swallowed. The label comes
	 * from the selected region's marker text, and a z-index of 2 draws it above markers with a
	 * lower z-index.
	 */
	public void showStartMarker() {
		try {
			pickupMarker.remove();
		} catch (Exception e) {
			// the marker may not have been added yet
		}
		final MarkerOptions options = new MarkerOptions();
		options.title("Start");
        options.position(Data.autoData.getPickupLatLng());
		options.zIndex(2f);
		options.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createStartMarkerBitmap(HomeActivity.this,
						bottomPanel.getRequestRideOptionsFragment().getRegionSelected().getMarkerText(),
						getResources().getDimensionPixelSize(R.dimen.text_size_24))));
        // Without a map, no new marker is added.
        if(googleMap != null){
            pickupMarker = googleMap.addMarker(options);
        }
	}

    /**
     * Icon and name both come from the wallet core for the pickup payment option, so they always
     * describe the same option.
     */
    public void updatePaymentModeDisplay() {
        try {
            paymentModeConfirmIcon.setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIcon(Data.autoData.getPickupPaymentOption()));

            paymentModeTextView.setText(MyApplication.getInstance().getWalletCore().getPaymentOptionName(Data.autoData.getPickupPaymentOption(), HomeActivity.this));

        } catch (Exception e) {
            e.printStackTrace();
        }

	}

    /**
     * The engagement id is recorded before cancelBid runs with the same bid.
     */
    @Override
    public void onBidPlaced(BidInfo bidInfo, boolean countBid) {
        interruptCodes.add(bidInfo.getEngagementId());
        cancelBid(bidInfo, countBid);
    }

    /**
     * Acts only for a passenger in P_REQUEST_FINAL or P_DRIVER_ARRIVED. Status 0 moves to
     * P_IN_RIDE; any other status resets to P_INITIAL and shows the server message.
     */
    @Override
    public void onRideStartResult(int status, String message, PlaceOrderResponse.ReferralPopupContent popupContent) {
        try {
            if (userMode == UserMode.PASSENGER
                    && (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)) {
                Log.i("in ","herestartRideForCustomer");
                // The cancellation screen is closed for both outcomes, before either result is
                // applied.
                closeCancellationScreen();
                if (0 == status) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.v("in in herestartRideForCustomer  run class","=");
                                // Without driver info the ride status is checked again instead of
                                // entering P_IN_RIDE; the referral popup content is stored before
                                // the ride start views are refreshed.
                                if (Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null) {
                                    Data.autoData.setReferralPopupContent(popupContent);

                                    updateRideStartViews();
                                    passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
                                    setScreenMode(passengerScreenMode);
                                } else {
                                    checkRideStatus(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.v("in in herestartRideForCustomer  run class","=");
                                // The mode is checked again inside the posted runnable, because it
                                // may change between posting and running; if it did, the failure
                                // is ignored.
                                if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                                        || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
                                    isAssigning = false;
                                    passengerScreenMode = PassengerScreenMode.P_INITIAL;
                                    setScreenMode(passengerScreenMode);
                                    // The alert is skipped while the activity is finishing, but
                                    // the other dialog is still dismissed.
                                    if(!isFinishing()){
                                        DialogPopup.alertPopup(HomeActivity.this, "", message);
                                    }
                                    dismissAlertDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
