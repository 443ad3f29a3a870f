package product.clicklabs.jugnoo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import product.clicklabs.jugnoo.utils.Utils;

/**
 * An amount field that draws a currency prefix (e.g. "₹") before the typed text; the prefix is not
 * part of getText().
 */
public class PrefixedEditText extends AppCompatEditText {

    private String prefix = "";
    private int basePaddingStart = -1;
    private int prefixColor = 0xFF000000;

    public PrefixedEditText(Context context) {
        super(context);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The symbol of the given currency code becomes the prefix. */
    public void setCurrencyPrefix(String currencyCode) {
        prefix = Utils.getCurrencySymbol(currencyCode);
        if (basePaddingStart < 0) basePaddingStart = getPaddingLeft();
        setPadding(basePaddingStart + (int) getPaint().measureText(prefix + " "), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    public void setPrefixTextColor(int color) {
        prefixColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prefix.isEmpty()) {
            int oldColor = getPaint().getColor();
            getPaint().setColor(prefixColor);
            canvas.drawText(prefix, basePaddingStart + getScrollX(), getLineBounds(0, null), getPaint());
            getPaint().setColor(oldColor);
        }
    }
}
