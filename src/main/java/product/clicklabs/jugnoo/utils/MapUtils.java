package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Distances between map points and the reading of a geocoding answer.
 */
public class MapUtils {

    private static final double EARTH_RADIUS_METERS = 6371009;

    /** Great-circle distance in meters (haversine). */
    public static double distance(LatLng start, LatLng end) {
        double lat1 = Math.toRadians(start.latitude), lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** An address read from a geocoding answer. */
    public static class GeocodedAddress {
        private final String address;

        GeocodedAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }
    }

    /**
     * Reads a geocoding answer in the Google Geocoding JSON form ({"results":[{"formatted_address":...}]}):
     * the first result's formatted address, or null when there is none.
     */
    public static GeocodedAddress parseAddress(String geocodeJson) {
        try {
            JSONArray results = new JSONObject(geocodeJson).optJSONArray("results");
            if (results != null && results.length() > 0) {
                return new GeocodedAddress(results.getJSONObject(0).optString("formatted_address", null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new GeocodedAddress(null);
    }
}
