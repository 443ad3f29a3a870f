/*
 * Describes one service type offered to the rider, filled either by Gson from the server or
 * through the constructor. The supported ride-type list drives the isRental, isOutstation and
 * combined checks, which compare against ServiceTypeValue codes. Integer flags from the server are
 * turned into Booleans by testing for exactly 1. The selected state is kept beside the server data
 * and changed through setSelected.
 */
package product.clicklabs.jugnoo.retrofit.model

/**
 * The constructor sets only the ten fields it takes. isCustom, promoDisabled, showFareEstimate and
 * regionIds keep their declared defaults of 0, 0, 1 and null.
 */
class ServiceType(name: String, images: String, info: String, visible: Int,
                           supportedRideTypes: MutableList<Int>?, supportedVehicleTypes:
                           MutableList<Int>?, tags: MutableList<String>?, description: String?,
                           scheduleAvailable: Int, selected: Boolean) {

    @com.google.gson.annotations.SerializedName("name")
    private var name: String? = null
    @com.google.gson.annotations.SerializedName("images")
    private var images: String? = null
    @com.google.gson.annotations.SerializedName("info")
    private var info: String? = null
    @com.google.gson.annotations.SerializedName("is_visible")
    private var visible: Int = 0
    @com.google.gson.annotations.SerializedName("supported_ride_type")
    private var supportedRideTypes: MutableList<Int>? = null
    @com.google.gson.annotations.SerializedName("supported_vehicle_type")
    private var supportedVehicleTypes: MutableList<Int>? = null
    @com.google.gson.annotations.SerializedName("tags")
    private var tags: MutableList<String>? = null
    @com.google.gson.annotations.SerializedName("description")
    private var description: String? = null
    @com.google.gson.annotations.SerializedName("schedule_available")
    private var scheduleAvailable: Int = 0
    @com.google.gson.annotations.SerializedName("is_custom")
    private var isCustom: Int = 0
    @com.google.gson.annotations.SerializedName("promo_disabled")
    private var promoDisabled: Int = 0
    /**
     * Defaults to 1, so a constructed instance shows the fare estimate unless this field is
     * changed.
     */
    @com.google.gson.annotations.SerializedName("show_fare_estimate")
    private var showFareEstimate: Int = 1
    @com.google.gson.annotations.SerializedName("region_ids")
    private var regionIds: MutableList<Int>? = null

    /**
     * Has no SerializedName, so Gson maps it by its field name; it is set by the constructor and
     * setSelected.
     */
    private var selected: Boolean = false

    /**
     * Runs after the field initializers above, so the constructor arguments replace those
     * defaults.
     */
    init {
        this.name = name
        this.images = images
        this.info = info
        this.visible = visible
        this.supportedRideTypes = supportedRideTypes
        this.supportedVehicleTypes = supportedVehicleTypes
        this.tags = tags
        this.description = description
        this.scheduleAvailable = scheduleAvailable
        this.selected = selected
    }

    /**
     * Each ride-type check returns false when supportedRideTypes is null, because null == true is
     * false.
     */
    val isRental: Boolean
        get() = supportedRideTypes?.contains(ServiceTypeValue.RENTAL.getType()) == true

    val isOutstation: Boolean
        get() = supportedRideTypes?.contains(ServiceTypeValue.OUTSTATION.getType()) == true

    /**
     * True when the list holds either the NORMAL or the POOL code; a type can satisfy this and
     * isRentalOrOutstation at once.
     */
    val isNormalOrPool: Boolean
        get() = supportedRideTypes?.let { it.contains(ServiceTypeValue.NORMAL.getType()) || it.contains(ServiceTypeValue.POOL.getType()) } == true

    val isRentalOrOutstation: Boolean
        get() = supportedRideTypes?.let { it.contains(ServiceTypeValue.RENTAL.getType()) || it.contains(ServiceTypeValue.OUTSTATION.getType()) } == true

    fun getDescription(): String? {
        return description
    }

    fun getImages(): String? {
        return images
    }

    fun getInfo(): String? {
        return info
    }

    fun getName(): String? {
        return name
    }

    fun getScheduleAvailable(): Int {
        return scheduleAvailable
    }

    fun setScheduleAvailable(scheduleAvailable: Int) {
        this.scheduleAvailable = scheduleAvailable
    }

    fun isSelected(): Boolean {
        return selected
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun getSupportedRideTypes(): MutableList<Int>? {
        return supportedRideTypes
    }

    fun getSupportedVehicleTypes(): MutableList<Int>? {
        return supportedVehicleTypes
    }

    fun getIsCustom(): Int {
        return isCustom
    }

    /**
     * Any value other than 1, including 2 or -1, counts as not disabled.
     */
    fun isPromoDisabled(): Boolean {
        return promoDisabled == 1
    }

    /**
     * Only exactly 1 shows the estimate, and 0 or any other number hides it.
     */
    fun getShowFareEstimate(): Boolean {
        return showFareEstimate == 1
    }

    /**
     * The regions the type is offered in; null, or a list holding -1, means every region.
     */
    fun getRegionIds(): MutableList<Int>? {
        return regionIds
    }
}
