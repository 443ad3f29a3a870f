package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Builds camera bounds that are never smaller than a given diagonal, so points lying close
 * together (a driver standing at the pickup) do not zoom the map in too far.
 */
public class MapLatLngBoundsCreator {

    private static final double METERS_PER_DEGREE_LAT = 111320d;

    public static LatLngBounds createBoundsWithMinDiagonal(LatLngBounds.Builder builder, double minDiagonalMeters) {
        LatLngBounds bounds = builder.build();
        if (MapUtils.distance(bounds.southwest, bounds.northeast) < minDiagonalMeters) {
            LatLng center = bounds.getCenter();
            // half the diagonal, split evenly between the two axes
            double halfSide = minDiagonalMeters / 2d / Math.sqrt(2d);
            double dLat = halfSide / METERS_PER_DEGREE_LAT;
            double dLng = halfSide / (METERS_PER_DEGREE_LAT * Math.max(0.01, Math.cos(Math.toRadians(center.latitude))));
            builder.include(new LatLng(center.latitude - dLat, center.longitude - dLng));
            builder.include(new LatLng(center.latitude + dLat, center.longitude + dLng));
            bounds = builder.build();
        }
        return bounds;
    }
}
