/*
 * Restyles inflated TextViews, whether they are passed in directly or are TextView children of a
 * Toolbar, with fonts from the shared Typekit instance. createTypekitView is the entry point and
 * sends each TextView to applyTypekit. applyTypekit uses the font named in the view's Typekit
 * attribute when one is set. Otherwise it maps the view's current bold or italic style, and any
 * StyleSpan ranges in its text, onto Typekit fonts. A view tag marks each processed TextView, so a
 * later pass leaves it alone.
 */
package product.clicklabs.jugnoo.utils.typekit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.catride.customer.R;

public class TypekitFactory {

    private void applyTypekit(Context context, AttributeSet attrs, TextView instance) {
        // The tag set at the end makes this run once per view; a second run would wrap the text in
        // another builder and stack a second base TypekitSpan on it.
        if (instance.getTag(R.id.typekit) != null)
            return;

        Typekit typekit = Typekit.getInstance();

        TypedArray attributes = context.obtainStyledAttributes(attrs, product.clicklabs.jugnoo.R.styleable.Typekit);
        String customFont = null;
        if (attributes != null) {
            // Index 0 is the first attribute of the Typekit styleable; when it is missing or
            // empty, the style-based branch below runs instead.
            customFont = attributes.getString(0);
        }
        if (!TextUtils.isEmpty(customFont)) {
            // A named font replaces the whole typeface, and any StyleSpans in the text keep their
            // platform styling.
            instance.setTypeface(typekit.getTypefaceByName(customFont));
        } else {

            // Ensure single typefaces will be set correctly and not set into a spannable
            Typeface typeface = instance.getTypeface();
            // A null or plain typeface falls to Normal. For example, a typeface that is bold but
            // not italic fails the first test and gets Style.Bold.
            if (typeface != null && (typeface.isBold() || typeface.isItalic())) {
                if (typeface.isBold() && typeface.isItalic()) {
                    instance.setTypeface(typekit.getTypefaceForStyle(Typekit.Style.BoldItalic));
                } else if (typeface.isBold()) {
                    instance.setTypeface(typekit.getTypefaceForStyle(Typekit.Style.Bold));
                } else {
                    instance.setTypeface(typekit.getTypefaceForStyle(Typekit.Style.Italic));
                }
            } else {
                instance.setTypeface(typekit.getTypefaceForStyle(Typekit.Style.Normal));
            }

            // Handle fonts for spannables
            if (instance.getText() instanceof Spanned) {
                Spanned spanned = (Spanned) instance.getText();
                StyleSpan[] spans = spanned.getSpans(0, spanned.length(), StyleSpan.class);

                SpannableStringBuilder ssb = new SpannableStringBuilder(instance.getText());
                // The style-0 span covers the full text as a base layer, and the style spans added
                // below override it on their own ranges.
                ssb.setSpan(new TypekitSpan(0, typekit), 0, spanned.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                if (spans != null && spans.length > 0) {
                    for (StyleSpan characterStyle : spans) {
                        int spanStart = spanned.getSpanStart(characterStyle);
                        int spanEnd = spanned.getSpanEnd(characterStyle);
                        // Only BOLD, BOLD_ITALIC and ITALIC are mapped; any other StyleSpan is
                        // left to the base span set above.
                        if (characterStyle.getStyle() == Typeface.BOLD) {
                            ssb.setSpan(new TypekitSpan(Typeface.BOLD, typekit), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else if (characterStyle.getStyle() == Typeface.BOLD_ITALIC) {
                            ssb.setSpan(new TypekitSpan(Typeface.BOLD_ITALIC, typekit), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else if (characterStyle.getStyle() == Typeface.ITALIC) {
                            ssb.setSpan(new TypekitSpan(Typeface.ITALIC, typekit), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                // The TextView now shows the rebuilt copy, so the new spans take effect.
                instance.setText(ssb);
            }
        }


        if (attributes != null) {
            attributes.recycle();
        }

        instance.setTag(R.id.typekit, true);
    }

    //return the same view
    public View passThroughView(View view, Context context, AttributeSet attrs){
        // Hands back the inflated view unchanged; context and attrs are not used.
        return view;
    }

    //set the typefaces to the textviews
    public View createTypekitView(View view, String name, View cachedView, Context context, AttributeSet attrs) {
        // A null view yields null, so the caller can continue with its own fallback.
        if (view == null)
            return null;

        if (view instanceof TextView) {
            applyTypekit(context, attrs, (TextView) view);

        } else if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;

            // Only direct children present at this moment are styled, and each child is read with
            // the Toolbar's own attrs, so a Typekit font set on the Toolbar applies to all its
            // TextViews.
            for (int index = 0; index < toolbar.getChildCount(); index++) {
                View child = toolbar.getChildAt(index);

                if (child instanceof TextView) {
                    applyTypekit(context, attrs, ((TextView) child));
                }
            }
        }

        return view;
    }

}
