package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces. The code names no font file, so these are the system sans-serif faces.
 */
public class Fonts {

    private static Typeface regular, medium, semiBold, light;

    public static Typeface regular(Context context) {
        if (regular == null) regular = Typeface.create("sans-serif", Typeface.NORMAL);
        return regular;
    }

    public static Typeface medium(Context context) {
        if (medium == null) medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        return medium;
    }

    public static Typeface semiBold(Context context) {
        if (semiBold == null) semiBold = Typeface.create("sans-serif", Typeface.BOLD);
        return semiBold;
    }

    public static Typeface light(Context context) {
        if (light == null) light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        return light;
    }

    /** Faces by role, as the support rows name them: main text, secondary text, amounts. */
    public static Typeface primaryFont(Context context) {
        return regular(context);
    }

    public static Typeface secondaryFont(Context context) {
        return light(context);
    }

    public static Typeface emphasisFont(Context context) {
        return semiBold(context);
    }

    /** The same faces under the names the ride-booking screens use: text and labels, headings. */
    public static Typeface regularFont(Context context) {
        return regular(context);
    }

    public static Typeface regularTypeface(Context context) {
        return regular(context);
    }

    public static Typeface labelTypeface(Context context) {
        return regular(context);
    }

    public static Typeface headingTypeface(Context context) {
        return semiBold(context);
    }

    /** No icon font file ships with the app, so glyph text such as the back arrow uses the default face. */
    public static Typeface iconFont(Context context) {
        return Typeface.DEFAULT;
    }
}
