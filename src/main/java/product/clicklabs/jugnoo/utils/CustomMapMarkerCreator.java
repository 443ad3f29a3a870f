package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.catride.customer.R;

/**
 * Draws the map marker icons: a round pin with a point at the bottom, green for the pickup and
 * red for the drop, with the ETA or a label written inside.
 */
public class CustomMapMarkerCreator {

    private static final int PICKUP_COLOR = Color.rgb(46, 125, 50), DROP_COLOR = Color.rgb(198, 40, 40);

    private static Bitmap drawPin(Context context, int color, float radiusDp, String line1, String line2, float textSizePx) {
        return drawPinPx(color, radiusDp * context.getResources().getDisplayMetrics().density, line1, line2, textSizePx);
    }

    private static Bitmap drawPinPx(int color, float radius, String line1, String line2, float textSizePx) {
        float point = radius * 0.6f;
        int width = (int) Math.ceil(radius * 2), height = (int) Math.ceil(radius * 2 + point);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Path tip = new Path();
        tip.moveTo(radius * 0.4f, radius * 1.6f);
        tip.lineTo(radius, height);
        tip.lineTo(radius * 1.6f, radius * 1.6f);
        tip.close();
        canvas.drawPath(tip, paint);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSizePx > 0 ? textSizePx : radius * 0.7f);
        if (line2 == null) {
            canvas.drawText(line1, radius, radius - (paint.descent() + paint.ascent()) / 2, paint);
        } else {
            canvas.drawText(line1, radius, radius - paint.descent(), paint);
            paint.setTextSize(paint.getTextSize() * 0.7f);
            canvas.drawText(line2, radius, radius - paint.ascent(), paint);
        }
        return bitmap;
    }

    public static Bitmap getPickupMarker(Context context) {
        return drawPin(context, PICKUP_COLOR, 14, "", null, 0);
    }

    public static Bitmap getDropMarkerBitmap(Context context) {
        return drawPin(context, DROP_COLOR, 14, "", null, 0);
    }

    /** A drop (or pickup) pin that carries its name, as the end of a drawn route shows it. */
    public static Bitmap getDropMarkerWithName(Context context, boolean pickup) {
        return drawPin(context, pickup ? PICKUP_COLOR : DROP_COLOR, 22, context.getString(pickup ? R.string.start : R.string.end), null, 0);
    }

    /** A pickup (or drop) pin marked "+", inviting the user to save the place. */
    public static Bitmap getSavePickupMarker(Context context, boolean pickup) {
        return drawPin(context, pickup ? PICKUP_COLOR : DROP_COLOR, 14, "+", null, 0);
    }

    /** Pickup pin with the ETA in minutes: the number over a "min" line. */
    public static Bitmap getPickupEtaMarker(Context context, String eta, int textSizePx) {
        return drawPin(context, PICKUP_COLOR, 22, eta, context.getString(R.string.marker_min), textSizePx);
    }

    /** Pickup pin with a short text, used when a drop is set as well. */
    public static Bitmap getPickupDropEtaMarker(Context context, String text, int textSizePx) {
        return drawPin(context, PICKUP_COLOR, 22, text, null, textSizePx);
    }

    /** A drop pin with a label such as "D1", 36 reference px in radius scaled like the screen. */
    public static Bitmap createDestinationMarker(Context context, ASSL assl, String text) {
        return drawPinPx(DROP_COLOR, Math.max(8f, 36f * ASSL.getScale()), text, null, 0);
    }

    /** The drawable at the given size in dp. */
    public static Bitmap createCustomMarkerBitmap(Context context, int drawableRes, float widthDp, float heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        return drawDrawable(context, drawableRes, Math.max(1, (int) (widthDp * density)), Math.max(1, (int) (heightDp * density)));
    }

    /** The drawable at its own size. */
    public static Bitmap getMarkerBitmap(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        return drawDrawable(context, drawableRes, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
    }

    private static Bitmap drawDrawable(Context context, int drawableRes, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
