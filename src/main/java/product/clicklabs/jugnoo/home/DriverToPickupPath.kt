package product.clicklabs.jugnoo.home

import android.app.Activity
import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode
import product.clicklabs.jugnoo.directions.JungleApisImpl

/**
 * Draws the road path from the assigned driver to the pickup while the driver is on the way
 * (P_REQUEST_FINAL); the path goes away in any other mode.
 */
class DriverToPickupPath {

    companion object {

        private var currentMode: PassengerScreenMode? = null
        private var polyline: Polyline? = null

        fun onModeChanged(mode: PassengerScreenMode) {
            if (mode != currentMode) {
                removePath()
            }
            currentMode = mode
        }

        /** Fetches the road route off the main thread; a straight line stands in when there is none. */
        fun showPath(activity: Activity, mode: PassengerScreenMode, googleMap: GoogleMap?, driverLatLng: LatLng?, pickupLatLng: LatLng?) {
            onModeChanged(mode)
            if (mode != PassengerScreenMode.P_REQUEST_FINAL || googleMap == null || driverLatLng == null || pickupLatLng == null) {
                return
            }
            Thread {
                val result = JungleApisImpl.INSTANCE.getDirectionsPath(driverLatLng, pickupLatLng, "metric", "c_dtp", false, false)
                val points: List<LatLng> = result?.latLngs ?: listOf(driverLatLng, pickupLatLng)
                activity.runOnUiThread {
                    if (currentMode == PassengerScreenMode.P_REQUEST_FINAL && !activity.isFinishing) {
                        removePath()
                        polyline = googleMap.addPolyline(PolylineOptions().addAll(points).width(8f).color(Color.BLACK).geodesic(true))
                    }
                }
            }.start()
        }

        private fun removePath() {
            polyline?.remove()
            polyline = null
        }
    }
}
