/*
 * Map info window adapter that stacks a title and an optional second line in a vertical layout.
 * The text is fixed when the adapter is built, so every marker it serves shows the same lines.
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The map's info window for a marker: a title line and, when given, a smaller second line.
 */
public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

    private final Context context;
    private final String title, snippet;

    public CustomInfoWindow(Context context, String title, String snippet) {
        this.context = context;
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and has the map call getInfoContents
        // for what goes inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTypeface(Fonts.semiBold(context));
        layout.addView(titleText);
        // A null or empty snippet adds no second line.
        if (!TextUtils.isEmpty(snippet)) {
            TextView snippetText = new TextView(context);
            snippetText.setText(snippet);
            snippetText.setTypeface(Fonts.regular(context));
            layout.addView(snippetText);
        }
        return layout;
    }
}
