package product.clicklabs.jugnoo.home.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.catride.customer.R;

/**
 * Icon sets of the vehicles, by the name the server sends as icon_set.
 */
public enum VehicleIconSet {
    ORANGE_AUTO("orange_auto", R.drawable.ic_auto_invoice, R.drawable.ic_auto_request_selector);

    private final String name;
    private final int iconInvoice;
    private final int requestSelector;

    VehicleIconSet(String name, int iconInvoice, int requestSelector) {
        this.name = name;
        this.iconInvoice = iconInvoice;
        this.requestSelector = requestSelector;
    }

    public String getName() {
        return name;
    }

    public int getIconInvoice() {
        return iconInvoice;
    }

    public Drawable getRequestSelector(Context context) {
        return ContextCompat.getDrawable(context, requestSelector);
    }

    /**
     * The set with the given name; an unknown name gives ORANGE_AUTO.
     */
    public static VehicleIconSet fromName(String name) {
        for (VehicleIconSet iconSet : values()) {
            if (iconSet.name.equalsIgnoreCase(name)) {
                return iconSet;
            }
        }
        return ORANGE_AUTO;
    }
}
