/*
 * Gson model of the rate-app dialog's title, body and two button labels; a key missing from the
 * response leaves its getter returning null.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Texts of the dialog that asks the user to rate the app.
 */
public class RateAppDialogContent {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("positive_button_text")
    @Expose
    private String positiveButtonText;

    @SerializedName("negative_button_text")
    @Expose
    private String negativeButtonText;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }
}
