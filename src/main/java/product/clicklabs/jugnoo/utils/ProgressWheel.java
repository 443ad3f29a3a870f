package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: spin() turns an arc until stopSpinning(); setInstantProgress shows
 * a fixed share of the circle (0 to 1).
 */
public class ProgressWheel extends View {

    private static final long TURN_MILLIS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean spinning;
    private float progress;
    private long spinStart;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(33, 150, 243));
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void spin() {
        spinning = true;
        spinStart = System.currentTimeMillis();
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0;
        invalidate();
    }


    public void setInstantProgress(float progress) {
        spinning = false;
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (spinning) {
            float start = 360f * ((System.currentTimeMillis() - spinStart) % TURN_MILLIS) / TURN_MILLIS;
            canvas.drawArc(oval, start - 90, 90, false, paint);
            postInvalidateOnAnimation();
        } else if (progress > 0) {
            canvas.drawArc(oval, -90, 360 * progress, false, paint);
        }
    }
}
