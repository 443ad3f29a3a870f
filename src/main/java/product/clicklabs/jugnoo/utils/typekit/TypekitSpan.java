package product.clicklabs.jugnoo.utils.typekit;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws a span of text in the Typekit face for a Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC).
 */
public class TypekitSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypekitSpan(int style, Typekit typekit) {
        Typekit.Style typekitStyle;
        switch (style) {
            case Typeface.BOLD:
                typekitStyle = Typekit.Style.Bold;
                break;
            case Typeface.ITALIC:
                typekitStyle = Typekit.Style.Italic;
                break;
            case Typeface.BOLD_ITALIC:
                typekitStyle = Typekit.Style.BoldItalic;
                break;
            default:
                typekitStyle = Typekit.Style.Normal;
        }
        typeface = typekit.getTypefaceForStyle(typekitStyle);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
