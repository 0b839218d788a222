package nt.cleanmydevice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A white arc that turns while the view is shown, once start() is called.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int topDegree;
    private boolean started;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 4 dp stroke, converted to pixels for the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        started = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        // Insetting by the full stroke width keeps the round-capped arc inside the view, since
        // half the stroke lies outside the oval.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A 270-degree arc leaves a 90-degree gap that shows the turning.
        canvas.drawArc(oval, topDegree, 270, false, paint);
        // 10 degrees a frame; the next frame is asked for only while the view is drawn.
        topDegree = (topDegree + 10) % 360;
        postInvalidateOnAnimation();
    }
}
