package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reason the customer can tick when rating the driver.
 */
public class FeedbackReason {

    @SerializedName("reason")
    @Expose
    public String name;

    public boolean checked;

    public FeedbackReason(String name) {
        this.name = name;
    }
}
