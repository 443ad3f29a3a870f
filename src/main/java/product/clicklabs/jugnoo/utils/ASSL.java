package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales layouts drawn for a reference screen (720 x 1134 px) to the device: sizes, margins and
 * paddings of every view in the tree, and text sizes. xScale/yScale are the width/height ratios of
 * the screen to the reference, getScale the smaller of the two.
 */
public class ASSL {

    private static final int REFERENCE_WIDTH = 720, REFERENCE_HEIGHT = 1134;
    private static float xScale = 1f, yScale = 1f;

    /** The view tree under root is scaled; with keepAspect both axes use getScale(). */
    public ASSL(Context context, ViewGroup root, int referenceHeight, int referenceWidth, Boolean keepAspect) {
        computeScale(context, referenceHeight, referenceWidth);
        scaleTree(root, keepAspect != null && keepAspect);
    }

    private static void computeScale(Context context, int referenceHeight, int referenceWidth) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        xScale = (float) metrics.widthPixels / referenceWidth;
        yScale = (float) metrics.heightPixels / referenceHeight;
    }

    public static float xScale() {
        return xScale;
    }

    public static float yScale() {
        return yScale;
    }

    public static float getScale() {
        return Math.min(xScale, yScale);
    }

    /** Scales one view (for example an inflated list row) and its children against the reference screen. */
    public static void scaleView(View view) {
        if (view == null) return;
        computeScale(view.getContext(), REFERENCE_HEIGHT, REFERENCE_WIDTH);
        scaleTree(view, false);
    }

    private static void scaleTree(View view, boolean keepAspect) {
        if (view == null) return;
        float sx = keepAspect ? getScale() : xScale, sy = keepAspect ? getScale() : yScale;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) params.width = (int) (params.width * sx);
            if (params.height > 0) params.height = (int) (params.height * sy);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins((int) (margins.leftMargin * sx), (int) (margins.topMargin * sy),
                        (int) (margins.rightMargin * sx), (int) (margins.bottomMargin * sy));
            }
            view.setLayoutParams(params);
        }
        view.setPadding((int) (view.getPaddingLeft() * sx), (int) (view.getPaddingTop() * sy),
                (int) (view.getPaddingRight() * sx), (int) (view.getPaddingBottom() * sy));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * Math.min(sx, sy));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleTree(group.getChildAt(i), keepAspect);
            }
        }
    }

    /** Lets go of the tree's drawables when its screen is destroyed, so their bitmaps can be freed. */
    public static void releaseViews(View view) {
        if (view == null) return;
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
        }
    }
}
