/*
 * Holds what the rating screen shows for one star score, filled by Gson from the keys named on
 * each field: a title, a list of badge images and a list of reasons the customer can tick. Both
 * lists start empty, so an answer without those keys still leaves lists to iterate. The getters
 * return the stored lists themselves, so changes made through them stay in this object.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What the rating screen offers for one star score: a title, badge images and reasons.
 */
public class FeedBackInfo {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("image_badges")
    @Expose
    private ArrayList<ImageBadge> imageBadges = new ArrayList<>();

    @SerializedName("reasons")
    @Expose
    private ArrayList<FeedbackReason> reasons = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public ArrayList<ImageBadge> getImageBadges() {
        return imageBadges;
    }

    public ArrayList<FeedbackReason> getReasons() {
        return reasons;
    }

    public static class ImageBadge {
        @SerializedName("id")
        @Expose
        private int id;

        public int getId() {
            return id;
        }

        @SerializedName("image")
        @Expose
        private String image;

        public String getImage() {
            return image;
        }
    }
}
