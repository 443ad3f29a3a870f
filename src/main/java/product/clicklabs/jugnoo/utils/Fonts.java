package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, each loaded once from its font file in assets/fonts. The code names no
 * file, so the files have plain names.
 */
public class Fonts {

    private static Typeface regular, medium, semiBold, light;

    /** The face in assets/fonts/{file}. */
    public static Typeface fromFile(Context context, String file) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
    }

    public static Typeface regular(Context context) {
        if (regular == null) regular = fromFile(context, "regular.ttf");
        return regular;
    }

    public static Typeface medium(Context context) {
        if (medium == null) medium = fromFile(context, "medium.ttf");
        return medium;
    }

    public static Typeface semiBold(Context context) {
        if (semiBold == null) semiBold = fromFile(context, "semi_bold.ttf");
        return semiBold;
    }

    public static Typeface light(Context context) {
        if (light == null) light = fromFile(context, "light.ttf");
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

    public static Typeface headingFont(Context context) {
        return semiBold(context);
    }

    public static Typeface secondaryTypeface(Context context) {
        return light(context);
    }

    /** The saved card rows of the payment panel. */
    public static Typeface cardTypeface(Context context) {
        return semiBold(context);
    }

    /** The wallet list: its title, the promotion line and the notes under a balance. */
    public static Typeface titleTypeface(Context context) {
        return semiBold(context);
    }

    public static Typeface promotionTypeface(Context context) {
        return medium(context);
    }

    public static Typeface noteTypeface(Context context) {
        return light(context);
    }

    /** No icon font file ships with the app, so glyph text such as the back arrow uses the default face. */
    public static Typeface iconFont(Context context) {
        return Typeface.DEFAULT;
    }
}
