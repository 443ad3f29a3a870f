/*
 * Gets a road route between map points from the app server's directions endpoint, which answers in
 * the Google Directions JSON form. Both public methods go through fetch. fetch builds the query,
 * opens a blocking HTTP connection, reads the whole body, takes the first route's overview
 * polyline and turns it into points with decodePolyline. Failures during the request and the
 * parsing are logged and become null. The calls block, so they belong off the main thread.
 */
package product.clicklabs.jugnoo.directions;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.utils.Log;

/**
 * Road routes between map points, asked of the app server's directions endpoint, which answers in
 * the Google Directions JSON form. Calls block: run them off the main thread.
 */
public class JungleApisImpl {

    /**
     * One shared instance; it has no fields, and each call opens its own connection.
     */
    public static final JungleApisImpl INSTANCE = new JungleApisImpl();

    private static final String TAG = "JungleApisImpl";

    /** The route's points, start to end. */
    public static class DirectionsResult {
        private final List<LatLng> latLngs;

        DirectionsResult(List<LatLng> latLngs) {
            this.latLngs = latLngs;
        }

        public List<LatLng> getLatLngs() {
            return latLngs;
        }
    }

    /** The route from origin to destination, or null when it can't be had. */
    public DirectionsResult getDirectionsPath(LatLng origin, LatLng destination, String units, String source,
                                              boolean alternatives, boolean avoidTolls) {
        return fetch(origin, destination, null, units, source, alternatives, avoidTolls);
    }

    /** The route from origin through the waypoints, in order, to destination. */
    public DirectionsResult getDirectionsPathWithWaypoints(LatLng origin, LatLng destination, List<LatLng> waypoints,
                                                           String source, boolean alternatives, boolean avoidTolls) {
        // Always asks for metric units, unlike getDirectionsPath, which passes the caller's units.
        return fetch(origin, destination, waypoints, "metric", source, alternatives, avoidTolls);
    }

    private DirectionsResult fetch(LatLng origin, LatLng destination, List<LatLng> waypoints, String units, String source,
                                   boolean alternatives, boolean avoidTolls) {
        Uri.Builder uri = Uri.parse(Config.getAutosServerUrl() + "/directions/json").buildUpon()
                .appendQueryParameter("origin", origin.latitude + "," + origin.longitude)
                .appendQueryParameter("destination", destination.latitude + "," + destination.longitude)
                .appendQueryParameter("units", units)
                .appendQueryParameter("source", source)
                .appendQueryParameter("alternatives", String.valueOf(alternatives));
        if (avoidTolls) {
            uri.appendQueryParameter("avoid", "tolls");
        }
        // Joins the waypoints as lat,lng pairs separated by '|'. Example: (1.0, 2.0) and (3.0,
        // 4.0) give "1.0,2.0|3.0,4.0". A null or empty list sends no waypoints parameter.
        if (waypoints != null && !waypoints.isEmpty()) {
            StringBuilder points = new StringBuilder();
            for (LatLng point : waypoints) {
                if (points.length() > 0) points.append('|');
                points.append(point.latitude).append(',').append(point.longitude);
            }
            uri.appendQueryParameter("waypoints", points.toString());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            // Allows 15 seconds each for connecting and for reading; going past either throws, and
            // the call ends in null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            JSONArray routes = new JSONObject(body.toString("UTF-8")).optJSONArray("routes");
            // A missing or empty routes array gives null. Only the first route is used, even when
            // alternatives were asked for.
            if (routes == null || routes.length() == 0) return null;
            // getJSONObject and getString throw on a missing key, and the catch turns that into
            // null.
            String encoded = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
            return new DirectionsResult(decodePolyline(encoded));
        } catch (Exception e) {
            Log.e(TAG, "directions: " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Decodes Google's encoded polyline format (5 decimal places, zig-zag varints). */
    static List<LatLng> decodePolyline(String encoded) {
        // Each point is two zig-zag varints, the latitude delta and then the longitude delta. They
        // are added to running totals held as integers in units of 1e-5 degrees.
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character minus 63 carries 5 data bits, and a value of 0x20 or more
                    // means another chunk follows. Example: 'A' (65) gives 2 with no continuation
                    // bit.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // In zig-zag form, even results are positive and odd ones negative. Example: 2
                // gives 1 and 1 gives ~0 = -1, that is +0.00001 and -0.00001 degrees.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Dividing the running sums by 1e5 gives degrees. A string that ends in the middle of
            // a number throws StringIndexOutOfBoundsException, which the catch in fetch turns into
            // null.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
