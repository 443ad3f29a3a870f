package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.catride.customer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Helpers of the home screen: the user's saved addresses (finding one near a point, drawing them
 * on the map), the default request parameters, the payment option a region allows, vehicle icons
 * and map padding.
 */
public class HomeUtil {

	/** How far a point may be from a saved address to be that address (nearby search, exact match). */
	private static final double NEARBY_RADIUS = 200, EXACT_RADIUS = 20;

	/** What the saved addresses show on the map at the current zoom. */
	public enum SavedAddressState {
		BLANK, MARKER, MARKER_WITH_TEXT
	}

	private final ArrayList<Marker> savedAddressMarkers = new ArrayList<>();
	private final ArrayList<Marker> savedPlaceMarkers = new ArrayList<>();
	private final ArrayList<Marker> pointOfInterestMarkers = new ArrayList<>();

	/**
	 * The saved address closest to latLng, within a wider radius when nearby is true and only at
	 * that very spot otherwise; null when none is.
	 */
	public static SearchResult getNearbySavedAddress(Context context, LatLng latLng, boolean nearby) {
		if (latLng == null || Data.userData == null) {
			return null;
		}
		double radius = nearby ? NEARBY_RADIUS : EXACT_RADIUS;
		SearchResult closest = null;
		double closestDistance = Double.MAX_VALUE;
		for (SearchResult searchResult : Data.userData.getSearchResults()) {
			double distance = MapUtils.distance(latLng, searchResult.getLatLng());
			if (distance <= radius && distance < closestDistance) {
				closest = searchResult;
				closestDistance = distance;
			}
		}
		return closest;
	}

	// The other names callers use for the saved address near a point.
	public static SearchResult getSavedPlaceFromLatLng(Context context, LatLng latLng, boolean nearby) { return getNearbySavedAddress(context, latLng, nearby); }
	public static SearchResult findSavedAddress(Context context, LatLng latLng, boolean nearby) { return getNearbySavedAddress(context, latLng, nearby); }
	public static SearchResult findNearbySavedAddress(Context context, LatLng latLng, boolean nearby) { return getNearbySavedAddress(context, latLng, nearby); }
	public static SearchResult getSavedPlace(Context context, LatLng latLng, boolean nearby) { return getNearbySavedAddress(context, latLng, nearby); }
	public static SearchResult getNearbySavedPlace(Context context, LatLng latLng, boolean nearby) { return getNearbySavedAddress(context, latLng, nearby); }
	public static SearchResult findSavedPlace(Context context, LatLng latLng, boolean nearby) { return getNearbySavedAddress(context, latLng, nearby); }

	/** The parameters every home-screen request carries. */
	public static void putDefaultParams(HashMap<String, String> params) {
		params.put("device_type", "0");
		params.put("client_id", Config.getAutosClientId());
		params.put("locale", Locale.getDefault().getLanguage());
	}

	public static void addCommonParams(HashMap<String, String> params) { putDefaultParams(params); }

	/**
	 * Another enabled payment option that the selected region does not restrict, cash when there
	 * is none.
	 */
	public static int getAlternatePaymentOption(int paymentOption, HomeActivity activity) {
		Region region = Data.autoData == null ? null : Data.autoData.getRegionSelected();
		for (PaymentModeConfigData configData : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
			int option = configData.getPaymentOption();
			if (configData.getEnabled() == 1 && option != paymentOption
					&& (region == null || !region.getRestrictedPaymentModes().contains(option))) {
				return option;
			}
		}
		return PaymentOption.CASH.getOrdinal();
	}

	/** Loads the vehicle's icon from url, with the given icon meanwhile and when there is no url. */
	public static void loadVehicleIcon(Context context, ImageView imageView, String url, int placeholder, boolean fit, Callback callback) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(placeholder);
			if (callback != null) {
				callback.onSuccess();
			}
			return;
		}
		RequestCreator requestCreator = Picasso.with(context).load(url).placeholder(placeholder).error(placeholder);
		if (fit) {
			requestCreator.fit().centerInside();
		}
		requestCreator.into(imageView, callback);
	}

	/** Raises a support ticket for the ride's issue and tells the user the answer. */
	public static void openSupportTicket(final Activity activity, int supportTicketId, int supportCategoryId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", Data.autoData.getEngagementId());
		params.put("ticket_id", String.valueOf(supportTicketId));
		params.put("category_id", String.valueOf(supportCategoryId));
		putDefaultParams(params);
		DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading));
		RestClient.getApiService().generateSupportTicket(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissLoadingDialog();
				String message = settleUserDebt.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()
						? settleUserDebt.getServerMessage() : activity.getString(R.string.connection_lost_please_try_again);
				DialogPopup.alertPopup(activity, "", message);
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
			}
		});
	}

	/** Keeps the map's controls and centre clear of the top bar and of the mode's bottom panel. */
	public void updateMapPadding(Activity activity, ASSL assl, GoogleMap googleMap, PassengerScreenMode mode) {
		if (googleMap == null) {
			return;
		}
		int top = (int) (activity.getResources().getDimension(R.dimen.map_padding_top) * ASSL.yScale());
		int bottom = (int) (activity.getResources().getDimension(mode == PassengerScreenMode.P_INITIAL
				? R.dimen.map_padding_bottom_initial : R.dimen.map_padding_bottom_ride) * ASSL.yScale());
		googleMap.setPadding(0, top, 0, bottom);
	}

	/** Draws the saved addresses (home, work) and the other saved places. */
	public void showSavedPlaces(Activity activity, ASSL assl, GoogleMap googleMap, boolean withText, PassengerScreenMode mode) {
		showSavedPlacesOnMap(activity, assl, googleMap, withText, mode);
	}

	public void showSavedPlacesOnMap(Activity activity, ASSL assl, GoogleMap googleMap, boolean withText, PassengerScreenMode mode) {
		drawSavedAddressMarkers(activity, assl, googleMap, withText, mode);
		drawSavedPlaceMarkers(activity, assl, googleMap, mode);
	}

	/** Markers of the labelled saved addresses, with their label as the title when withText. */
	public void drawSavedAddressMarkers(Activity activity, ASSL assl, GoogleMap googleMap, boolean withText, PassengerScreenMode mode) {
		clearSavedAddressMarkers(googleMap);
		if (googleMap == null || Data.userData == null || mode != PassengerScreenMode.P_INITIAL) {
			return;
		}
		for (SearchResult searchResult : Data.userData.getSearchResults()) {
			if (!TextUtils.isEmpty(searchResult.getLabel())) {
				savedAddressMarkers.add(googleMap.addMarker(new MarkerOptions()
						.position(searchResult.getLatLng())
						.title(withText ? searchResult.getLabel() : null)
						.snippet("saved_address")
						.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator
								.createCustomMarkerBitmap(activity, R.drawable.ic_saved_address_marker, 24f, 24f)))));
			}
		}
	}

	/** Markers of the saved places that have no label. */
	public void drawSavedPlaceMarkers(Activity activity, ASSL assl, GoogleMap googleMap, PassengerScreenMode mode) {
		clearSavedPlaceMarkers(googleMap);
		if (googleMap == null || Data.userData == null || mode != PassengerScreenMode.P_INITIAL) {
			return;
		}
		for (SearchResult searchResult : Data.userData.getSearchResults()) {
			if (TextUtils.isEmpty(searchResult.getLabel())) {
				savedPlaceMarkers.add(googleMap.addMarker(new MarkerOptions()
						.position(searchResult.getLatLng())
						.title(searchResult.getName())
						.snippet("saved_place")
						.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator
								.createCustomMarkerBitmap(activity, R.drawable.ic_saved_place_marker, 18f, 18f)))));
			}
		}
	}

	public void clearSavedAddressMarkers(GoogleMap googleMap) {
		for (Marker marker : savedAddressMarkers) {
			marker.remove();
		}
		savedAddressMarkers.clear();
	}

	public void clearSavedPlaceMarkers(GoogleMap googleMap) {
		for (Marker marker : savedPlaceMarkers) {
			marker.remove();
		}
		savedPlaceMarkers.clear();
	}

	/** Markers of the points of interest near the pickup (the hover infos of the nearby pickup regions), on the initial screen only. */
	public void showPointsOfInterest(Activity activity, ASSL assl, GoogleMap googleMap, PassengerScreenMode mode) {
		for (Marker marker : pointOfInterestMarkers) {
			marker.remove();
		}
		pointOfInterestMarkers.clear();
		if (googleMap == null || Data.autoData == null || Data.autoData.getNearbyPickupRegions() == null
				|| mode != PassengerScreenMode.P_INITIAL) {
			return;
		}
		for (NearbyPickupRegions.HoverInfo hoverInfo : Data.autoData.getNearbyPickupRegions().getHoverInfo()) {
			pointOfInterestMarkers.add(googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(hoverInfo.getLatitude()), Double.parseDouble(hoverInfo.getLongitude())))
					.title(hoverInfo.getText())
					.snippet("point_of_interest")));
		}
	}
}
