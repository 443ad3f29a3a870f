package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A side-menu entry as the server sends it; two entries are equal when their tags are.
 */
public class MenuInfo {

    @SerializedName("tag")
    @Expose
    private String tag;

    @SerializedName("name")
    @Expose
    private String name;

    public MenuInfo(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuInfo && tag != null && tag.equalsIgnoreCase(((MenuInfo) o).tag);
    }

    @Override
    public int hashCode() {
        return tag == null ? 0 : tag.toLowerCase().hashCode();
    }
}
