package product.clicklabs.jugnoo.utils.typekit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.utils.Fonts;

/**
 * The app-wide typeface set: one face per text style, loaded once from the font files in
 * assets/fonts, and faces looked up by family name.
 */
public class Typekit {

    public enum Style {
        Normal, Bold, Italic, BoldItalic
    }

    private static Typekit instance;

    private final Typeface normal, bold, italic, boldItalic;

    private Typekit(Context context) {
        normal = Fonts.regular(context);
        bold = Fonts.fromFile(context, "bold.ttf");
        italic = Fonts.fromFile(context, "italic.ttf");
        boldItalic = Fonts.fromFile(context, "bold_italic.ttf");
    }

    public static synchronized Typekit getInstance() {
        if (instance == null) {
            instance = new Typekit(MyApplication.getInstance());
        }
        return instance;
    }

    public Typeface getTypefaceForStyle(Style style) {
        switch (style) {
            case Bold:
                return bold;
            case Italic:
                return italic;
            case BoldItalic:
                return boldItalic;
            default:
                return normal;
        }
    }

    /** The system font family of that name, e.g. "sans-serif-medium". */
    public Typeface getTypefaceByName(String name) {
        return Typeface.create(name, Typeface.NORMAL);
    }

    /**
     * Sets the screen's inflater to create views as AppCompat does and pass each through the
     * TypekitFactory; called before the screen's super.onCreate, which would set AppCompat's own.
     */
    public static void attach(final AppCompatActivity activity) {
        final TypekitFactory typekitFactory = new TypekitFactory();
        LayoutInflaterCompat.setFactory2(activity.getLayoutInflater(), new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return typekitFactory.createTypekitView(activity.getDelegate().createView(parent, name, context, attrs), name, parent, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
    }
}
