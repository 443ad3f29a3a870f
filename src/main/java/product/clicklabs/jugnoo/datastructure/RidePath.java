/*
 * One segment of a ride's travelled path: a server id and the start and end coordinates, kept in
 * public fields that callers may change.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * One segment of the path a ride has travelled, as the server lists it.
 */
public class RidePath {

    public long id;
    public double sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude;

    public RidePath(long id, double sourceLatitude, double sourceLongitude, double destinationLatitude, double destinationLongitude) {
        this.id = id;
        this.sourceLatitude = sourceLatitude;
        this.sourceLongitude = sourceLongitude;
        this.destinationLatitude = destinationLatitude;
        this.destinationLongitude = destinationLongitude;
    }

    /**
     * Builds a new LatLng on each call from the current destination fields, so later changes to
     * those fields show up.
     */
    public LatLng getDestinationLatLng() {
        return new LatLng(destinationLatitude, destinationLongitude);
    }
}
