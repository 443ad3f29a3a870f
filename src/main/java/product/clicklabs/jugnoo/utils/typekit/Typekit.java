package product.clicklabs.jugnoo.utils.typekit;

import android.graphics.Typeface;

/**
 * The app-wide typeface set: one face per text style, and faces looked up by family name.
 */
public class Typekit {

    public enum Style {
        Normal, Bold, Italic, BoldItalic
    }

    private static Typekit instance;

    public static synchronized Typekit getInstance() {
        if (instance == null) {
            instance = new Typekit();
        }
        return instance;
    }

    public Typeface getTypefaceForStyle(Style style) {
        switch (style) {
            case Bold:
                return Typeface.DEFAULT_BOLD;
            case Italic:
                return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            case BoldItalic:
                return Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            default:
                return Typeface.DEFAULT;
        }
    }

    /** The system font family of that name, e.g. "sans-serif-medium". */
    public Typeface getTypefaceByName(String name) {
        return Typeface.create(name, Typeface.NORMAL);
    }
}
