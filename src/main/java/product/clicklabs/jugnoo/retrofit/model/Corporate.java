package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A business the user can bill rides to (the corporate payment option).
 */
public class Corporate {

    @SerializedName("user_id")
    @Expose
    private int userId;

    @SerializedName("business_name")
    @Expose
    private String businessName;

    public int getUserId() {
        return userId;
    }

    public String getBusinessName() {
        return businessName;
    }
}
