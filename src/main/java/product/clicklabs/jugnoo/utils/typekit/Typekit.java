package product.clicklabs.jugnoo.utils.typekit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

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
