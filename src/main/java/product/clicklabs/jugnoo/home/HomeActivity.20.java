/*
 * Routes results that other screens send back to the home screen, handles the back button, and
 * starts actions for the ride buttons. onActivityResult branches on the request code and, for the
 * saved-address codes, on pendingCount, a counter that must be set before the other screen is
 * launched and is cleared once the result has been handled. The branches read and update the
 * static passengerScreenMode, the map markers, the address text views and the shared Data.autoData
 * ride state. onBackPressed closes overlays first and only then hands off to handleBackNavigation,
 * which the schedule-ride result also uses.
 */
package product.clicklabs.jugnoo.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.catride.customer.R;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;

// This part of the home screen activity handles results returned from other
// screens, the back button, and taps on the ride action buttons.
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler
        , OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
        RideConfirmationDialog.RideRequestConfirmListener,DriverNotFoundDialog.RideRequestConfirmListener,
        DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    /**
     * Static, so every instance of the activity shares one mode; several result branches act only
     * in P_INITIAL, P_DRIVER_ARRIVED or P_IN_RIDE.
     */
    public static PassengerScreenMode passengerScreenMode;
    /**
     * Held so the old marker can be removed before a new one is added, which keeps the map to a
     * single pickup marker.
     */
    Marker pickupMarker;
    private ImageView bannerImage;
    private ApiCampaignAvailRequest campaignAvailRequest;
    TextView pickupTextView;
    TextView destinationText;
    TextView secondaryAddressText;
    Button actionButton;
    PushDialog pushDialog;
    TextView statusTextView;
    private TextView endRideText;
    CallbackManager facebookCallbackManager;
    TextView destinationTextSecondary;
    TextView carNumberTextView;
    public SlidingBottomPanelV4 bottomPanel;
    TextView titleTextView;
    public DrawerLayout drawerLayout;
    private ImageView homeFavoriteIcon;
    private ImageView dropHeartIcon;
    FABViewTest fabView;
    LinearLayout containerLayout;
    RelativeLayout rootLayout;
    public GoogleMap googleMap;
    TouchableMapFragment mapFragment;
    RelativeLayout overlayLayout;
    ImageView myLocationButton;
    boolean isAppInterrupted;
    ImageView centerImageView;
    boolean locationChanged;
    private float scaleFactor = 2.0F;
    boolean isActive;
    public boolean isMapReady;
    String couponCode;
    String dropLabel2;
    /**
     * Cleared when the result for request code 9999 arrives.
     */
    private boolean awaitingPaymentResult;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An exception in any branch below is caught by the outer handler, so one bad result
        // cannot crash the activity.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 188) {
                    Log.i("Home Screen", "bluetooth permission result");
                } else if (requestCode== 359) {
                    // Both the interactor and its button are checked because the result can arrive
                    // before either exists; clicking the button replays the pay action.
                    if (driverTipInteractor!=null&&driverTipInteractor.payButton!=null) driverTipInteractor.payButton.performClick();
                } else if (requestCode == 4) {
                    try {
                        // A schedule-ride result skips all destination handling and leaves through
                        // handleBackNavigation.
                        if (!data.getBooleanExtra("schedule_ride", false)) {
                            if (data.hasExtra("search_result")) {
                                String searchResultJson = data.getStringExtra("search_result");
                                SearchResult searchResult = new Gson().fromJson(searchResultJson, SearchResult.class);
                                // The result is stamped with the current time before it is used as
                                // the destination.
                                searchResult.setTime(System.currentTimeMillis());
                                // A coordinate of exactly zero counts as an unusable address:
                                // latitude 0 with longitude 77 is still rejected, because either
                                // zero is enough.
                                if ((Utils.compareDouble(searchResult.getLatitude(), 0) == 0) ||
                                        (Utils.compareDouble(searchResult.getLongitude(), 0) == 0)) {
                                    Utils.showToast(this, getString(R.string.wrong_address_selected));
                                } else {
                                    setDestinationFromResult(searchResult);
                                }
                            }
                            // Runs whether or not a search_result extra was present, so the bottom
                            // panel toggles on every non-schedule result.
                            bottomPanel.getToggleView().performClick();
                            // When avoid_ride_action is present the my-location click is skipped;
                            // only its absence triggers it.
                            if (data.getExtras() != null && data.getExtras().containsKey("avoid_ride_action")) {
                            } else {
                                myLocationButton.performClick();
                            }
                            // Cleared so map-ready handling can run again after returning from
                            // search.
                            isMapReady = false;
                        } else {
                            handleBackNavigation();
                            // Returning here skips the pendingCount reset at the end of the
                            // method, so the counter keeps its value on this path.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 200 || requestCode == 300 || requestCode == 400) {
                    // 0 refreshes the pickup marker, 1 and 2 fill in a saved address
                    if (pendingCount == 0) {

                        if (pickupMarker != null) {
                            pickupMarker.remove();
                        }
                        // The second argument is true only while the driver has arrived or the
                        // ride is in progress; googleMap must be non-null here, otherwise the
                        // outer catch swallows the failure.
                        pickupMarker = googleMap.addMarker(
                                createPickupMarkerOptions(
                                        Data.autoData.getPickupLatLng(),
                                        passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED || passengerScreenMode == PassengerScreenMode.P_IN_RIDE
                                )
                        );

                        // The destination marker is refreshed together with the pickup marker so
                        // the two stay consistent.
                        updateDestinationMarker();

                    } else {
                        String stringSearchResult = data.getStringExtra("PLACE");
                        // The place comes back as a JSON string under PLACE; a missing or empty
                        // extra yields a null result and nothing is updated.
                        SearchResult searchResult = new Gson().fromJson(stringSearchResult, SearchResult.class);
                        if (searchResult != null) {
                            // Marked so later code can tell that the screen was changed by a
                            // returning result.
                            isAppInterrupted = true;

                            // Saved addresses are written into the address fields only on the
                            // initial screen, never during a ride.
                            if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                                if (pendingCount == 1) {
                                    // Count 1 fills the pickup-side views and sets the pickup
                                    // heart, while count 2 fills the drop side; the same name also
                                    // goes into secondaryAddressText either way.
                                    pickupTextView.setText(searchResult.getName(this));
                                    carNumberTextView.setText(searchResult.getName(this));
                                    secondaryAddressText.setText(searchResult.getName(this));
                                    homeFavoriteIcon.setImageResource(R.drawable.ic_heart_filled);
                                    // The tag stores the liked state on the view, alongside the
                                    // filled-heart image.
                                    homeFavoriteIcon.setTag("liked");
                                } else if (pendingCount == 2) {
                                    destinationText.setText(searchResult.getName(this));
                                    destinationTextSecondary.setText(searchResult.getName(this));
                                    secondaryAddressText.setText(searchResult.getName(this));
                                    dropHeartIcon.setImageResource(R.drawable.ic_heart_filled);
                                    dropHeartIcon.setTag("liked");
                                }
                            }
                        }
                    }
                } else if (requestCode == 9999) {
                    awaitingPaymentResult = false;
                    Log.e(">>>>>>>>>>>>>>>>>>>>>", "");
                    DialogPopup.alertPopupWithListener(this, "", data.getStringExtra("message"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The ride summary is fetched only after the user dismisses
                                    // the alert, using the current engagement id.
                                    getRideSummary(HomeActivity.this, Data.autoData.getEngagementId(), null);
                                }
                            });
                } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // Set before the scan is checked, so it becomes true even when the scan yields
                    // nothing.
                    addressPending = true;
                    if (scanResult != null) {
                        if (scanResult.getContents() != null) {
                            dropLabel2 = scanResult.getContents();
                            // The helper returns the literal string error on failure, which the
                            // next check uses to reject the code.
                            String orderRef = extractPhoneNumber(scanResult.getContents());
                            if (!orderRef.equals("error")) {
                                couponCode = orderRef;
                                Log.i("Home Screen", "bluetooth enabled" + Data.autoData.getBluetoothEnabled());
                                // The start call runs here only when the Bluetooth flag is not 1;
                                // a failed permission result with request code 188 sets it to 0
                                // and starts from there instead.
                                if (Data.autoData.getBluetoothEnabled() != 1) {
                                    checkPickupAndStart();
                                }
                                bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            } else {
                                Toast.makeText(HomeActivity.this, getString(R.string.incorrect_qr_code), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // With no scanned text, the code values are read from the qrCode and
                            // qr_code_details extras supplied by the returning screen.
                            if (data != null) {
                                couponCode = data.getStringExtra("qrCode");
                                dropLabel2 = data.getStringExtra("qr_code_details");
                                if (Data.autoData.getBluetoothEnabled() != 1) {
                                    checkPickupAndStart();
                                }
                                bottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }

                        }
                    }
                } else if (requestCode == 1026) {

                    // Every extra is logged before the response is passed on; if the intent has no
                    // extras, the loop throws and the outer catch ends handling.
                    for (String key : data.getExtras().keySet()) {
                        Log.d("onActivityResult REQUEST_CODE_PAY_VIA_UPI", "key=" + key + ", value=" + data.getExtras().get(key));
                    }
                    // Sends the raw extras together with the engagement and driver ids, and the
                    // outcome arrives through upiCallback.
                    LogUpiResponse.UpiResponseHandler.logResponse(
                            this, Data.autoData.getEngagementId(), Data.autoData.getAssignedDriverInfo()
                                    .getDriverId(), data.getExtras(), upiCallback);
                } else if (requestCode == 6) {
                    // Only while the driver has arrived or the ride is in progress is the stored
                    // drop location sent again, with the progress flag set to true.
                    if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) {
                        addDropLocation(HomeActivity.this, Data.autoData.getDropLatLng(), new ProgressWheel(HomeActivity.this), true, Data.autoData.getDropAddress(), 0);
                    }
                    // The UI is redrawn for the current mode whether or not the drop was re-sent.
                    updateUiForMode(passengerScreenMode);
                } else {
                    Log.d("onActivityResult else part", "onActivityResult else part");
                    // Any successful result whose request code matches no branch is passed to the
                    // Facebook callback manager.
                    facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                // A non-OK result is handled in only two cases: the video pause needs both codes
                // and a live dialog, and a failed 188 result disables Bluetooth and starts the
                // pickup anyway.
                if (resultCode == 5 && requestCode == 9112 && pushDialog != null) {
                    pushDialog.pauseVideo();
                } else if (requestCode == 188) {
                    Log.i("Home Screen", "bluetooth permission result failed");
                    Data.autoData.setBluetoothEnabled(0);
                    checkPickupAndStart();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after each result so a stale count cannot send a later result for 200, 300 or
        // 400 into the wrong branch.
        pendingCount = 0;
    }


    private DriverTipInteractor driverTipInteractor;
    @Override
    public void onBackPressed() {
        try {
            // An open drawer is closed first, and the back press ends there without leaving the
            // screen.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            } else if (fabView.fabMenu.u()) {
                fabView.fabMenu.i(true, false);
                return;
            }
        } catch (Exception e) {
        }

        // Also reached when the checks above throw, for example when fabView is null, because the
        // empty catch falls through to here.
        handleBackNavigation();
    }

    private ApiFareEstimate fareEstimateApi;

    @Override
    public void onClick(View v) {
        // Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.buttonLockRide:
                // Each rental button first shows a status text and then requests the matching lock
                // state, so the user sees feedback before the request finishes.
                endRideText.setText(R.string.locking_ride);
                updateRentalLockStatus(GpsLockStatus.REQ_LOCK);
                break;
            case R.id.buttonUnlockRide:
                endRideText.setText(R.string.unlocking_ride);
                updateRentalLockStatus(GpsLockStatus.REQ_UNLOCK);
                break;
            case R.id.buttonEndRide:
                endRideText.setText(R.string.ending_ride);
                updateRentalLockStatus(GpsLockStatus.REQ_END_RIDE_LOCK);
                break;
            case R.id.bChatDriver:
                openChat();

                break;


        }
    }

    boolean addressPending;
    private LogUpiResponse.LogUpiCallback upiCallback;
    /**
     * Chooses the branch for request codes 200, 300 and 400 (0, 1 or 2); it must be set before
     * launching the screen and is reset when the result comes back.
     */
    private int pendingCount;
}
