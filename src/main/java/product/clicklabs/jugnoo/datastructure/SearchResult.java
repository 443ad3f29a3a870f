/*
 * A place, from search, history or saved addresses, filled by Gson from the named keys or built
 * with one of the two constructors. Those constructors set only the name, address, place id and
 * coordinates, and the second one adds the labels. Coordinates are boxed Doubles, so data without
 * them leaves null, which isValid tests for. Home and work are picked out by name, ignoring case,
 * both for the request code and for the name shown.
 */
package product.clicklabs.jugnoo.datastructure;

import android.content.Context;
import android.text.TextUtils;

import com.catride.customer.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A place: a search result, a recent destination or a saved address (home, work or other).
 */
public class SearchResult {

    /**
     * Set only from server data; both constructors leave it null.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("place_id")
    @Expose
    private String placeId;
    /**
     * Null when the data has no latitude. getLatLng unboxes it and would throw
     * NullPointerException on null; isValid tests for that case.
     */
    @SerializedName("latitude")
    @Expose
    private Double latitude;
    @SerializedName("longitude")
    @Expose
    private Double longitude;
    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("address_label")
    @Expose
    private String addressLabel;
    @SerializedName("contact_name")
    @Expose
    private String contactName;
    @SerializedName("contact_phone")
    @Expose
    private String contactPhone;
    @SerializedName("search_mode")
    @Expose
    private int searchMode;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("source")
    @Expose
    private int source;
    @SerializedName("time")
    @Expose
    private long time;
    private String thirdPartyAttributions;

    public SearchResult(String name, String address, String placeId, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.placeId = placeId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Builds the place with the first constructor, then adds the label and the address label.
     */
    public SearchResult(String name, String address, String placeId, double latitude, double longitude,
                        String label, String addressLabel) {
        this(name, address, placeId, latitude, longitude);
        this.label = label;
        this.addressLabel = addressLabel;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Takes a primitive, so once this is called the latitude can no longer be null.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String getLabel() {
        return label;
    }

    public String getAddressLabel() {
        return addressLabel;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public int getSearchMode() {
        return searchMode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getThirdPartyAttributions() {
        return thirdPartyAttributions;
    }

    /**
     * A place with coordinates other than (0, 0).
     */
    public boolean isValid() {
        // Null coordinates fail, and (0, 0) fails as an unset point. (0, 77.2) passes, because
        // only one of the two values must be non-zero.
        return latitude != null && longitude != null && (latitude != 0 || longitude != 0);
    }

    /**
     * The request code AddPlaceActivity answers under: 200 for home, 300 for work, 400 otherwise.
     */
    public int getPlaceRequestCode() {
        // equalsIgnoreCase makes "Home" and "HOME" give 200 as well. A null name gives false in
        // both tests and so ends at 400.
        if ("home".equalsIgnoreCase(name)) {
            return 200;
        } else if ("work".equalsIgnoreCase(name)) {
            return 300;
        }
        return 400;
    }

    /**
     * The name to show: home and work in the user's language, else the name, else the address.
     */
    public String getName(Context context) {
        if ("home".equalsIgnoreCase(name)) {
            return context.getString(R.string.home);
        } else if ("work".equalsIgnoreCase(name)) {
            return context.getString(R.string.work);
        }
        // TextUtils.isEmpty treats null and "" alike. A place whose name is empty and is neither
        // home nor work therefore shows its address.
        return TextUtils.isEmpty(name) ? address : name;
    }
}
