package product.clicklabs.jugnoo.datastructure;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.utils.Utils;

/**
 * A region's fares. fareState and estimatedFare hold what the screen last showed for it.
 */
public class FareStructure {

    @SerializedName("fare_fixed")
    @Expose
    private double fixedFare;

    @SerializedName("currency")
    @Expose
    private String currency;

    @SerializedName("display_base_fare")
    @Expose
    private String displayBaseFare;

    private int fareState;
    public double estimatedFare;

    public double getFare() {
        return fixedFare;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * The base fare text the server gave, else the fixed fare in the region's currency.
     */
    public String getDisplayBaseFare(Context context) {
        if (!TextUtils.isEmpty(displayBaseFare)) {
            return displayBaseFare;
        }
        return Utils.formatCurrencyAmount(currency, fixedFare);
    }

    public void setFareState(int fareState) {
        this.fareState = fareState;
    }
}
