/*
 * Collects a scheduled ride's pickup, optional drop, pickup time, note and the region picked on
 * the home screen, then posts it with insertPickupSchedule. Pickup and drop start from the home
 * screen's shared Data.autoData state, and a child PlaceSearchListFragment can replace them; the
 * host calls setSearchResult with the chosen place. pickupTime is the one Calendar that the date
 * and time dialogs write, the label shows and the request sends in UTC. For a rental or outstation
 * service type, scheduleRide skips the time check and the request and passes everything to the
 * host activity through InteractionListener.
 */
package product.clicklabs.jugnoo.home.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import com.mimevo.feed.models.FeedCommonResponse;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.Package;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Schedule a ride for later: pickup and drop (picked through the place search), the date and
 * time, the selected vehicle and payment option. It is sent as a pickup schedule; for a rental or
 * outstation service the screen hands the request to the home screen instead.
 */
public class ScheduleRideFragment extends Fragment {

	/** Minutes from now before which a ride can't be scheduled. */
	private static final int MIN_LEAD_MINUTES = 30;

	/**
	 * Callbacks to the host activity; onAttach casts the context to this interface.
	 */
	public interface InteractionListener {
		void handleRentalOutstationRequest(ServiceType selectedServiceType, Region selectedRegion,
										   Package selectedPackage, SearchResult pickup, SearchResult drop, String instruction);

		void onScheduleCancelled();
	}

	private InteractionListener listener;
	private TextView pickupText, dropText, dateTimeText, regionText, paymentText, fareText;
	private EditText instructionText;
	private SearchResult pickup, drop;
	private final Calendar pickupTime = Calendar.getInstance();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement InteractionListener, or this cast throws
		// ClassCastException.
		listener = (InteractionListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_schedule_ride, container, false);
		pickupText = rootView.findViewById(R.id.tvSchedulePickup);
		dropText = rootView.findViewById(R.id.tvScheduleDrop);
		dateTimeText = rootView.findViewById(R.id.tvScheduleDateTime);
		regionText = rootView.findViewById(R.id.tvScheduleRegion);
		paymentText = rootView.findViewById(R.id.tvSchedulePayment);
		fareText = rootView.findViewById(R.id.tvScheduleFare);
		instructionText = rootView.findViewById(R.id.etScheduleInstruction);
		Button scheduleButton = rootView.findViewById(R.id.bScheduleRide);

		// A pickup saved as a search result wins; without one, a result is built from the pickup
		// coordinates and address, and pickup stays null when there are no coordinates either.
		pickup = Data.autoData.getPickupSearchResult();
		if (pickup == null && Data.autoData.getPickupLatLng() != null) {
			pickup = new SearchResult("", Data.autoData.getPickupAddress(), "",
					Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude);
		}
		// The drop is rebuilt only from drop coordinates, so with none it stays null and the ride
		// is sent without a drop.
		if (Data.autoData.getDropLatLng() != null) {
			drop = new SearchResult("", Data.autoData.getDropAddress(), "",
					Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude);
		}
		// pickupTime was read when the fragment object was made, so the default is
		// MIN_LEAD_MINUTES after that moment; made at 10:00, it shows 10:30.
		pickupTime.add(Calendar.MINUTE, MIN_LEAD_MINUTES);

		pickupText.setOnClickListener(v -> openSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP));
		dropText.setOnClickListener(v -> openSearch(PlaceSearchListFragment.PlaceSearchMode.DROP));
		dateTimeText.setOnClickListener(v -> pickDateTime());
		// Back tells the host the schedule was dropped before popping this fragment, so the host
		// can restore its own screen.
		rootView.findViewById(R.id.ivScheduleBack).setOnClickListener(v -> {
			listener.onScheduleCancelled();
			getParentFragmentManager().popBackStack();
		});
		scheduleButton.setOnClickListener(v -> scheduleRide());

		updateViews();
		updatePaymentOption();
		updateFareEstimate();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the activity's schedule container and clears HomeActivity's flag; both are skipped
		// once the fragment is detached or the container is gone.
		View container = getActivity() == null ? null : getActivity().findViewById(R.id.scheduleRideContainer);
		if (container != null) {
			container.setVisibility(View.GONE);
			((HomeActivity) getActivity()).isScheduleRideShown = false;
		}
	}

	private void updateViews() {
		pickupText.setText(pickup == null ? "" : pickup.getName(getActivity()));
		dropText.setText(drop == null ? "" : drop.getName(getActivity()));
		// Shown in the device locale on a 12-hour clock with an AM/PM marker; the request uses its
		// own UTC format.
		dateTimeText.setText(new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()).format(pickupTime.getTime()));
		Region region = Data.autoData.getRegionSelected();
		regionText.setText(region == null ? "" : region.getRegionName());
	}

	private void openSearch(PlaceSearchListFragment.PlaceSearchMode mode) {
		Bundle args = new Bundle();
		args.putString("search_field_text", "");
		args.putString("search_field_hint", getString(mode == PlaceSearchListFragment.PlaceSearchMode.PICKUP
				? R.string.enter_pickup : R.string.enter_destination));
		// The same ordinal goes in both mode keys, so the search opens and reports back in the
		// mode that was tapped.
		args.putInt("search_mode", mode.getOrdinal());
		args.putInt("search_mode_clicked", mode.getOrdinal());
		// The search is tagged with its class name so setSearchResult can find and remove it;
		// replace keeps at most one search in the container.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.flScheduleSearch, PlaceSearchListFragment.newInstance(args), PlaceSearchListFragment.class.getSimpleName())
				.commitAllowingStateLoss();
		getView().findViewById(R.id.flScheduleSearch).setVisibility(View.VISIBLE);
	}

	/** The place the user picked in this screen's search. */
	public void setSearchResult(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode searchMode) {
		// Any mode other than DROP sets the pickup.
		if (searchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
			drop = searchResult;
		} else {
			pickup = searchResult;
		}
		// Removes the search fragment and hides its container once a place is chosen; the fare is
		// then recomputed, because a drop changes which fare is shown.
		Fragment search = getChildFragmentManager().findFragmentByTag(PlaceSearchListFragment.class.getSimpleName());
		if (search != null) {
			getChildFragmentManager().beginTransaction().remove(search).commitAllowingStateLoss();
		}
		getView().findViewById(R.id.flScheduleSearch).setVisibility(View.GONE);
		updateViews();
		updateFareEstimate();
	}

	private void pickDateTime() {
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// set(year, month, day) keeps the current hour and minute, and the month is
				// zero-based on both the picker and Calendar, so it passes straight through.
				pickupTime.set(year, month, dayOfMonth);
				// The time dialog opens only after a date is set, so the date is already in
				// pickupTime when the time is picked; false shows a 12-hour picker.
				new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						pickupTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
						pickupTime.set(Calendar.MINUTE, minute);
						updateViews();
					}
				}, pickupTime.get(Calendar.HOUR_OF_DAY), pickupTime.get(Calendar.MINUTE), false).show();
			}
		}, pickupTime.get(Calendar.YEAR), pickupTime.get(Calendar.MONTH), pickupTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** After the chosen service changes: its vehicle and fare. */
	public void updateServiceType() {
		// pickupText is null until onCreateView runs, so calls made before that do nothing.
		if (pickupText != null) {
			updateViews();
			updateFareEstimate();
		}
	}

	public void updatePaymentOption() {
		// Skipped before the view exists; the name comes from the wallet for the pickup payment
		// option in Data.autoData.
		if (paymentText != null) {
			paymentText.setText(MyApplication.getInstance().getWalletCore()
					.getPaymentOptionName(Data.autoData.getPickupPaymentOption(), getActivity()));
		}
	}

	/** The selected vehicle's base fare; with a drop, the fare the region was quoted for the route. */
	public void updateFareEstimate() {
		Region region = Data.autoData.getRegionSelected();
		if (fareText == null || region == null) {
			return;
		}
		// With a drop and a quoted region fare, shows that fare in the fare structure's currency;
		// otherwise shows the base fare. With no fare structure, the text is left as it was.
		if (drop != null && region.getRegionFare() != null && region.getFareStructure() != null) {
			fareText.setText(Utils.formatCurrencyAmount(region.getFareStructure().getCurrency(), region.getRegionFare().getFare()));
		} else if (region.getFareStructure() != null) {
			fareText.setText(region.getFareStructure().getDisplayBaseFare(getActivity()));
		}
	}

	private void scheduleRide() {
		Region region = Data.autoData.getRegionSelected();
		// A missing region is reported with the same enter-pickup message as a missing pickup.
		if (pickup == null || region == null) {
			Utils.showToast(getActivity(), getString(R.string.enter_pickup));
			return;
		}
		ServiceType serviceType = Data.autoData.getServiceTypeSelected();
		// Rental and outstation rides go to the host with the region's first package, or null when
		// it has none. The drop may be null here, and the time is not checked.
		if (serviceType != null && serviceType.isRentalOrOutstation()) {
			Package selectedPackage = region.getPackages() == null || region.getPackages().isEmpty() ? null : region.getPackages().get(0);
			listener.handleRentalOutstationRequest(serviceType, region, selectedPackage, pickup, drop, instructionText.getText().toString());
			return;
		}
		// Allows one minute of slack so the default time still passes a while after opening; at
		// 10:00 the earliest is 10:29, so 10:29 is accepted and 10:28 is refused.
		Calendar earliest = Calendar.getInstance();
		earliest.add(Calendar.MINUTE, MIN_LEAD_MINUTES - 1);
		if (pickupTime.before(earliest)) {
			DialogPopup.alertPopup(getActivity(), "", getString(R.string.schedule_time_too_early));
			return;
		}
		// Locale.US keeps the digits ASCII, and the UTC zone turns the local time into the
		// server's format; 18:30 local at UTC+5:30 is sent as 13:00:00.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("latitude", String.valueOf(pickup.getLatitude()));
		params.put("longitude", String.valueOf(pickup.getLongitude()));
		params.put("pickup_location_address", pickup.getAddress());
		// The drop keys are sent only when a drop is set.
		if (drop != null) {
			params.put("op_drop_latitude", String.valueOf(drop.getLatitude()));
			params.put("op_drop_longitude", String.valueOf(drop.getLongitude()));
			params.put("drop_location_address", drop.getAddress());
		}
		params.put("pickup_time", format.format(pickupTime.getTime()));
		params.put("region_id", String.valueOf(region.getRegionId()));
		params.put("vehicle_type", String.valueOf(region.getVehicleType()));
		params.put("preferred_payment_mode", String.valueOf(Data.autoData.getPickupPaymentOption()));
		params.put("customer_note", instructionText.getText().toString());
		// HomeUtil adds its default keys to the same map after the screen's own keys.
		HomeUtil.putDefaultParams(params);
		DialogPopup.showLoadingDialog(getActivity(), getString(R.string.loading));
		RestClient.getApiService().insertPickupSchedule(params, new Callback<FeedCommonResponse>() {
			@Override
			public void success(FeedCommonResponse response, Response r) {
				DialogPopup.dismissLoadingDialog();
				// The dialog is dismissed first, because the fragment may have been detached while
				// the call was running.
				if (getActivity() == null) {
					return;
				}
				// Only ACTION_COMPLETE closes the screen; any other flag shows the server's
				// message and leaves the form so it can be retried.
				if (response.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					Utils.showToast(getActivity(), response.getServerMessage());
					getParentFragmentManager().popBackStack();
				} else {
					DialogPopup.alertPopup(getActivity(), "", response.getServerMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A network failure keeps the form and shows a connection message when still
				// attached.
				DialogPopup.dismissLoadingDialog();
				if (getActivity() != null) {
					DialogPopup.alertPopup(getActivity(), "", getString(R.string.connection_lost_please_try_again));
				}
			}
		});
	}
}
