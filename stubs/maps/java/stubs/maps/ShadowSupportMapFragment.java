package stubs.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the map fragment's link to Google Play services, which never answers under
 * Robolectric: getMapAsync hands the caller a {@link StandInMap} on the main looper, as the map
 * fragment would hand it the real map. Registered in robolectric.properties.
 */
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    /** The map handed out last, for a host (test or example) to look at. */
    public static StandInMap lastMap;

    @Implementation
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            lastMap = StandInMap.create();
            callback.onMapReady(lastMap.map);
        });
    }
}
