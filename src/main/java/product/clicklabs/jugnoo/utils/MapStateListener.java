/*
 * Turns one set of camera listeners on the map and touch listeners on the fragment into three
 * flags, and reports changes through callbacks. A camera move unsettles the map. The map settles
 * again only when the finger is up and the camera is idle, whichever of the two happens last.
 * Subclasses get every raw event plus onMapUnsettled and onMapSettled, each fired once per change.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Follows the user's handling of the map: touched and released, camera moving (unsettled) and
 * camera at rest after the finger is lifted (settled).
 */
public abstract class MapStateListener {

    private boolean mapTouched;
    /**
     * Starts settled, so the first camera move fires onMapUnsettled.
     */
    private boolean mapSettled = true;
    private boolean cameraMoving;

    public MapStateListener(final GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        // setOnCameraMoveListener and setOnCameraIdleListener replace any listener set earlier on
        // this map.
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                cameraMoving = true;
                unsettleMap();
                onCameraPositionChanged(map.getCameraPosition());
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Example: the user drags and lifts the finger while the map still glides.
                // onRelease sees cameraMoving and waits, and this idle then settles the map
                // because mapTouched is now false.
                cameraMoving = false;
                MapStateListener.this.onCameraIdle();
                if (!mapTouched) {
                    settleMap();
                }
            }
        });
        // Without a fragment there are no touch events, so mapTouched stays false and every camera
        // idle settles the map.
        if (touchableMapFragment != null) {
            touchableMapFragment.setTouchListener(new TouchableMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    mapTouched = true;
                    onMapTouched();
                }

                @Override
                public void onRelease() {
                    mapTouched = false;
                    onMapReleased();
                    if (!cameraMoving) {
                        settleMap();
                    }
                }
            });
        }
    }

    /** Forgets the touch, so the next camera rest counts as settled again. */
    public void reset() {
        mapTouched = false;
        // With mapSettled false, the next settleMap fires onMapSettled even if the camera never
        // moved. Any move before that fires no onMapUnsettled.
        mapSettled = false;
    }

    private void unsettleMap() {
        if (mapSettled) {
            mapSettled = false;
            onMapUnsettled();
        }
    }

    private void settleMap() {
        if (!mapSettled) {
            mapSettled = true;
            onMapSettled();
        }
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();

    public abstract void onCameraPositionChanged(CameraPosition cameraPosition);

    public abstract void onCameraIdle();
}
