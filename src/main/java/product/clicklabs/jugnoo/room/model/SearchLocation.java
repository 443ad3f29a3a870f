/*
 * Room entity for one search_location row; Room builds rows through the seven-argument constructor
 * plus setId, and reads the column values through the getters.
 */
package product.clicklabs.jugnoo.room.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A recently searched pickup (type 0) or drop (type 1) place, kept in the search_location table.
 */
@Entity(tableName = "search_location")
public class SearchLocation {

    /**
     * Left at 0 by the constructor, so an insert lets SQLite assign the next AUTOINCREMENT id;
     * setting an existing id makes the REPLACE insert overwrite that row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private double latitude;
    private double longitude;
    private String name;
    private String address;
    private String placeId;
    private long date;
    private int type;

    public SearchLocation(double latitude, double longitude, String name, String address, String placeId, long date, int type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.address = address;
        this.placeId = placeId;
        this.date = date;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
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

    public long getDate() {
        return date;
    }

    public int getType() {
        return type;
    }
}
