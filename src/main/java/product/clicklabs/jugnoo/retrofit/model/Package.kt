/*
 * Carries one fare package as Gson reads it from the server: a name, fixed and minimum fares,
 * per-km rates around threshold distances, per-minute and waiting rates, a time window, and the
 * vehicle, ride, operator, region and city it belongs to. Most members are getters and setters
 * that pass the stored value through unchanged. Only formatFareSummary combines fields. It reads
 * packageName and, when that is empty, fareThresholdTime and fareThresholdDistance, to build one
 * display string.
 */
package product.clicklabs.jugnoo.retrofit.model

import android.text.TextUtils

import kotlin.math.roundToInt

import product.clicklabs.jugnoo.utils.Utils

class Package {

    /**
     * Every field below is nullable and stays null when the JSON leaves its key out, so callers
     * must handle null from each getter.
     */
    @com.google.gson.annotations.SerializedName("package_id")
    private var packageId: Int? = null
    @com.google.gson.annotations.SerializedName("fare_fixed")
    private var fareFixed: Double? = null
    @com.google.gson.annotations.SerializedName("fare_per_km")
    private var farePerKm: Double? = null
    @com.google.gson.annotations.SerializedName("fare_threshold_distance")
    private var fareThresholdDistance: Double? = null
    @com.google.gson.annotations.SerializedName("fare_per_km_threshold_distance")
    private var farePerKmThresholdDistance: Double? = null
    @com.google.gson.annotations.SerializedName("fare_per_km_after_threshold")
    private var farePerKmAfterThreshold: Double? = null
    @com.google.gson.annotations.SerializedName("fare_per_km_before_threshold")
    private var farePerKmBeforeThreshold: Double? = null
    @com.google.gson.annotations.SerializedName("fare_per_min")
    private var farePerMin: Double? = null
    @com.google.gson.annotations.SerializedName("fare_threshold_time")
    private var fareThresholdTime: Double? = null
    @com.google.gson.annotations.SerializedName("fare_per_waiting_min")
    private var farePerWaitingMin: Double? = null
    @com.google.gson.annotations.SerializedName("fare_threshold_waiting_time")
    private var fareThresholdWaitingTime: Double? = null
    @com.google.gson.annotations.SerializedName("package_name")
    private var packageName: String? = null
    @com.google.gson.annotations.SerializedName("start_time")
    private var startTime: String? = null
    @com.google.gson.annotations.SerializedName("end_time")
    private var endTime: String? = null
    @com.google.gson.annotations.SerializedName("vehicle_type")
    private var vehicleType: Int? = null
    @com.google.gson.annotations.SerializedName("ride_type")
    private var rideType: Int? = null
    @com.google.gson.annotations.SerializedName("fare_minimum")
    private var fareMinimum: Double? = null
    @com.google.gson.annotations.SerializedName("operator_id")
    private var operatorId: Int? = null
    @com.google.gson.annotations.SerializedName("fare_per_baggage")
    private var farePerBaggage: Double? = null
    @com.google.gson.annotations.SerializedName("region_id")
    private var regionId: Int? = null
    @com.google.gson.annotations.SerializedName("city_name")
    private var cityName: String? = null
    @com.google.gson.annotations.SerializedName("city_id")
    private var cityId: Int? = null
    @com.google.gson.annotations.SerializedName("return_trip")
    private var returnTrip: Int? = null

    /**
     * Has no SerializedName, so Gson maps it by its field name; it starts at 0 and changes only
     * through setPosition.
     */
    private var position: Int = 0

    fun getCityId(): Int? {
        return cityId
    }

    fun getCityName(): String? {
        return cityName
    }

    fun getEndTime(): String? {
        return endTime
    }

    fun getFareFixed(): Double? {
        return fareFixed
    }

    fun getFareMinimum(): Double? {
        return fareMinimum
    }

    fun getFarePerBaggage(): Double? {
        return farePerBaggage
    }

    fun getFarePerKm(): Double? {
        return farePerKm
    }

    fun getFarePerKmAfterThreshold(): Double? {
        return farePerKmAfterThreshold
    }

    fun getFarePerKmBeforeThreshold(): Double? {
        return farePerKmBeforeThreshold
    }

    fun getFarePerKmThresholdDistance(): Double? {
        return farePerKmThresholdDistance
    }

    fun getFarePerMin(): Double? {
        return farePerMin
    }

    fun getFarePerWaitingMin(): Double? {
        return farePerWaitingMin
    }

    fun getFareThresholdDistance(): Double? {
        return fareThresholdDistance
    }

    fun getFareThresholdTime(): Double? {
        return fareThresholdTime
    }

    fun getFareThresholdWaitingTime(): Double? {
        return fareThresholdWaitingTime
    }

    fun getOperatorId(): Int? {
        return operatorId
    }

    fun getPackageId(): Int? {
        return packageId
    }

    fun getPackageName(): String? {
        return packageName
    }

    fun getRegionId(): Int? {
        return regionId
    }

    fun getReturnTrip(): Int? {
        return returnTrip
    }

    fun getRideType(): Int? {
        return rideType
    }

    fun getStartTime(): String? {
        return startTime
    }

    fun getVehicleType(): Int? {
        return vehicleType
    }

    /**
     * Setters store the given value without checks, and null is accepted for every field.
     */
    fun setCityId(cityId: Int?) {
        this.cityId = cityId
    }

    fun setCityName(cityName: String?) {
        this.cityName = cityName
    }

    fun setEndTime(endTime: String?) {
        this.endTime = endTime
    }

    fun setFareFixed(fareFixed: Double?) {
        this.fareFixed = fareFixed
    }

    fun setFareMinimum(fareMinimum: Double?) {
        this.fareMinimum = fareMinimum
    }

    fun setFarePerBaggage(farePerBaggage: Double?) {
        this.farePerBaggage = farePerBaggage
    }

    fun setFarePerKm(farePerKm: Double?) {
        this.farePerKm = farePerKm
    }

    fun setFarePerKmAfterThreshold(farePerKmAfterThreshold: Double?) {
        this.farePerKmAfterThreshold = farePerKmAfterThreshold
    }

    fun setFarePerKmBeforeThreshold(farePerKmBeforeThreshold: Double?) {
        this.farePerKmBeforeThreshold = farePerKmBeforeThreshold
    }

    fun setFarePerKmThresholdDistance(farePerKmThresholdDistance: Double?) {
        this.farePerKmThresholdDistance = farePerKmThresholdDistance
    }

    fun setFarePerMin(farePerMin: Double?) {
        this.farePerMin = farePerMin
    }

    fun setFarePerWaitingMin(farePerWaitingMin: Double?) {
        this.farePerWaitingMin = farePerWaitingMin
    }

    fun setFareThresholdDistance(fareThresholdDistance: Double?) {
        this.fareThresholdDistance = fareThresholdDistance
    }

    fun setFareThresholdTime(fareThresholdTime: Double?) {
        this.fareThresholdTime = fareThresholdTime
    }

    fun setFareThresholdWaitingTime(fareThresholdWaitingTime: Double?) {
        this.fareThresholdWaitingTime = fareThresholdWaitingTime
    }

    fun setOperatorId(operatorId: Int?) {
        this.operatorId = operatorId
    }

    fun setPackageId(packageId: Int?) {
        this.packageId = packageId
    }

    fun setPackageName(packageName: String?) {
        this.packageName = packageName
    }

    fun setRegionId(regionId: Int?) {
        this.regionId = regionId
    }

    fun setReturnTrip(returnTrip: Int?) {
        this.returnTrip = returnTrip
    }

    fun setRideType(rideType: Int?) {
        this.rideType = rideType
    }

    fun setStartTime(startTime: String?) {
        this.startTime = startTime
    }

    fun setVehicleType(vehicleType: Int?) {
        this.vehicleType = vehicleType
    }

    fun getPosition(): Int {
        return position
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    /**
     * Uses a non-empty packageName as it is. Otherwise it builds "time distance symbol". When the
     * name is empty or null, both fareThresholdTime and fareThresholdDistance must be non-null, or
     * the !! throws a NullPointerException.
     */
    fun formatFareSummary(currency: String?): String {
        // TextUtils.isEmpty is true for both null and "", so this branch runs only for a real
        // name.
        val summary = if (!TextUtils.isEmpty(packageName)) {
            packageName;
        } else
            StringBuilder().apply {
                append(
                    if (fareThresholdTime!!.roundToInt() >= 60) {
                        if (fareThresholdTime!!.roundToInt() == 60) "1 hr" else "${(fareThresholdTime!!.roundToInt() / 60)} hrs"
                    } else {
                        // Below an hour, 0 or 1 takes the singular "min", so 1 gives "1 min", and
                        // 45 gives "45 mins".
                        if (fareThresholdTime!!.roundToInt() <= 1) "${fareThresholdTime!!.roundToInt()} min" else "${fareThresholdTime!!.roundToInt()} mins"
                    }
                )
                append(" ")

                // The distance is rounded to the nearest whole number with no unit text; for
                // example, 12.6 gives 13. With a time of 120 the result is "2 hrs 13 " followed by
                // the currency symbol.
                append("${fareThresholdDistance!!.roundToInt()}")
                append(" ")
                append(Utils.getCurrencySymbol(currency))
            }.toString()
        // summary is typed nullable only because packageName is; the fallback gives the function
        // its non-null String return.
        return summary ?: ""
    }

}
