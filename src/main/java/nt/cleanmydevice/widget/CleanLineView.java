package nt.cleanmydevice.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import nt.cleanmydevice.R;

/**
 * Draws seven lines that each fade in, slide toward (targetX, targetY) and fade out, staggered by
 * 0.1 of an animation progress expected to run from 0 to 1. The Base, Delta and target fields are
 * public and must be set by the caller before the animator runs.
 */
public class CleanLineView extends View {

    public final static float defaultSize = 60f;

    public ValueAnimator animator;

    private Paint line0Paint;
    public float line0DeltaX;
    public float line0DeltaY;
    public float line0BaseX;
    public float line0BaseY;
    public float line0StartX;
    public float line0StartY;
    private float line0EndX;
    private float line0EndY;

    private Paint line1Paint;
    public float line1DeltaX;
    public float line1DeltaY;
    public float line1BaseX;
    public float line1BaseY;
    public float line1StartX;
    public float line1StartY;
    private float line1EndX;
    private float line1EndY;

    private Paint line2Paint;
    public float line2DeltaX;
    public float line2DeltaY;
    public float line2BaseX;
    public float line2BaseY;
    public float line2StartX;
    public float line2StartY;
    private float line2EndX;
    private float line2EndY;

    private Paint line3Paint;
    public float line3DeltaX;
    public float line3DeltaY;
    public float line3BaseX;
    public float line3BaseY;
    public float line3StartX;
    public float line3StartY;
    private float line3EndX;
    private float line3EndY;

    private Paint line4Paint;
    public float line4DeltaX;
    public float line4DeltaY;
    public float line4BaseX;
    public float line4BaseY;
    public float line4StartX;
    public float line4StartY;
    private float line4EndX;
    private float line4EndY;

    private Paint line5Paint;
    public float line5DeltaX;
    public float line5DeltaY;
    public float line5BaseX;
    public float line5BaseY;
    public float line5StartX;
    public float line5StartY;
    private float line5EndX;
    private float line5EndY;

    private Paint line6Paint;
    public float line6DeltaX;
    public float line6DeltaY;
    public float line6BaseX;
    public float line6BaseY;
    public float line6StartX;
    public float line6StartY;
    private float line6EndX;
    private float line6EndY;

    public float targetX;
    public float targetY;

    /** With no attributes the lines take the default colour. */
    public CleanLineView(Context context) {
        super(context);
        initPaints(context, null);
    }

    public CleanLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public CleanLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {

        // Reads one color attribute, falling back to a translucent blue when it is absent; all
        // seven lines share this color.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {R.attr.i2 });
        final int color = a.getColor(0, Color.parseColor("#664285f4"));
        a.recycle();

        line0Paint = new Paint();
        line0Paint.setAntiAlias(true);
        line0Paint.setColor(color);
        line0Paint.setStrokeWidth(9);
        // Alpha starts at 0 so nothing shows until the animator fades a line in. setAlpha runs
        // after setColor because setColor replaces the alpha too.
        line0Paint.setAlpha(0);

        line1Paint = new Paint();
        line1Paint.setAntiAlias(true);
        line1Paint.setColor(color);
        line1Paint.setStrokeWidth(8);
        line1Paint.setAlpha(0);

        line2Paint = new Paint();
        line2Paint.setAntiAlias(true);
        line2Paint.setColor(color);
        line2Paint.setStrokeWidth(11);
        line2Paint.setAlpha(0);

        line3Paint = new Paint();
        line3Paint.setAntiAlias(true);
        line3Paint.setColor(color);
        line3Paint.setStrokeWidth(6);
        line3Paint.setAlpha(0);

        line4Paint = new Paint();
        line4Paint.setAntiAlias(true);
        line4Paint.setColor(color);
        line4Paint.setStrokeWidth(15);
        line4Paint.setAlpha(0);

        line5Paint = new Paint();
        line5Paint.setAntiAlias(true);
        line5Paint.setColor(color);
        line5Paint.setStrokeWidth(8);
        line5Paint.setAlpha(0);

        line6Paint = new Paint();
        line6Paint.setAntiAlias(true);
        line6Paint.setColor(color);
        line6Paint.setStrokeWidth(13);
        line6Paint.setAlpha(0);
    }

    /**
     * Draws all seven lines every frame. Hidden ones are zero-length or fully transparent rather
     * than skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(line0StartX, line0StartY, line0EndX, line0EndY, line0Paint);
        canvas.drawLine(line1StartX, line1StartY, line1EndX, line1EndY, line1Paint);
        canvas.drawLine(line2StartX, line2StartY, line2EndX, line2EndY, line2Paint);
        canvas.drawLine(line3StartX, line3StartY, line3EndX, line3EndY, line3Paint);
        canvas.drawLine(line4StartX, line4StartY, line4EndX, line4EndY, line4Paint);
        canvas.drawLine(line5StartX, line5StartY, line5EndX, line5EndY, line5Paint);
        canvas.drawLine(line6StartX, line6StartY, line6EndX, line6EndY, line6Paint);
    }

    /**
     * Cancels a running animation first; otherwise the next update would overwrite the reset
     * coordinates. Each line shrinks to a point at its Base, where the next growth phase starts.
     * Base and Delta values are kept, so the same setup can be replayed.
     */
    public final void resetLines() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        line0EndY = line0BaseY;
        line0StartY = line0BaseY;
        line0EndX = line0BaseX;
        line0StartX = line0BaseX;

        line1EndY = line1BaseY;
        line1StartY = line1BaseY;
        line1EndX = line1BaseX;
        line1StartX = line1BaseX;

        line2EndY = line2BaseY;
        line2StartY = line2BaseY;
        line2EndX = line2BaseX;
        line2StartX = line2BaseX;

        line3EndY = line3BaseY;
        line3StartY = line3BaseY;
        line3EndX = line3BaseX;
        line3StartX = line3BaseX;

        line4EndY = line4BaseY;
        line4StartY = line4BaseY;
        line4EndX = line4BaseX;
        line4StartX = line4BaseX;

        line5EndY = line5BaseY;
        line5StartY = line5BaseY;
        line5EndX = line5BaseX;
        line5StartX = line5BaseX;

        line6EndY = line6BaseY;
        line6StartY = line6BaseY;
        line6EndX = line6BaseX;
        line6StartX = line6BaseX;
        invalidate();
    }

    /**
     * Maps animated progress in [0, 1] to each line's position, length, alpha and stroke width.
     * Line n fades in over [0.1n, 0.1n + 0.1) and fades out by 0.1n + 0.5. The divisors .1f and
     * .4f stretch those windows back to a full 0..1 ramp, so they must change together with the
     * thresholds.
     */
    public class LineAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        final CleanLineView view;

        public LineAnimatorUpdateListener(CleanLineView view) {

            this.view = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            // The cast assumes a float-valued animator such as ValueAnimator.ofFloat; an int
            // animator would throw here.
            final float value = (float)animation.getAnimatedValue();

            // Line0: grows and fades in over [0, 0.1), then travels toward the target while fading out until 0.5
            if (value < .1f) {

                // The end point moves out from Base, so the line grows from zero to full Delta
                // length over the first tenth. For example, at value 0.05 with DeltaX 40, EndX =
                // BaseX + 20.
                view.line0EndX = view.line0BaseX + (view.line0DeltaX / .1f) * value;
                view.line0EndY = view.line0BaseY + (view.line0DeltaY / .1f) * value;

                view.line0Paint.setAlpha((int) ((value / .1f) * 255));
            } else if (value <= .5f) {

                // Moves the whole segment so that at 0.5 its end point, Start + Delta, lands on
                // the target.
                view.line0StartX = view.line0BaseX + (view.targetX - view.line0DeltaX - view.line0BaseX) / .4f * (value - .1f);
                view.line0StartY = view.line0BaseY + (view.targetY - view.line0DeltaY - view.line0BaseY) / .4f * (value - .1f);

                view.line0EndX = view.line0StartX + view.line0DeltaX;
                view.line0EndY = view.line0StartY + view.line0DeltaY;

                // During the last tenth the start point catches up with the end point by Delta/0.1
                // per unit of progress, so the line collapses to nothing just as it fades out.
                if (value > .4f) {

                    view.line0StartX += (view.line0DeltaX / .1f) * (value - .4f);
                    view.line0StartY += (view.line0DeltaY / .1f) * (value - .4f);
                }

                // Alpha goes from 255 at 0.1 down to 0 at 0.5; the fade-in above also peaks at 255
                // when value reaches 0.1.
                view.line0Paint.setAlpha((int) (((.5f - value) / .4f) * 255));
            } else {
                // After its window the line collapses to a point, so it stays invisible even if
                // alpha does not reach exactly 0.
                view.line0EndX = view.line0StartX;
                view.line0EndY = view.line0StartY;
            }

            // Width shrinks by 2 per 0.5 of progress, from 9 down to 7 at 1.0. Lines 1 to 6 use
            // the same pattern, offset by their start time.
            view.line0Paint.setStrokeWidth(9 - (value / .5f) * 2);

            // Line1 and Line2: grow and fade in over [0.1, 0.2), then travel toward the target while fading out until 0.6
            if (value >= .1f && value < .2f) {

                // Line1 grows toward negative X and line2 toward negative Y, so each Delta is
                // treated as a magnitude and the sign is fixed by the code.
                view.line1EndX = view.line1BaseX - (view.line1DeltaX / .1f) * (value - .1f);
                view.line1EndY = view.line1BaseY + (view.line1DeltaY / .1f) * (value - .1f);

                view.line2EndX = view.line2BaseX + (view.line2DeltaX / .1f) * (value - .1f);
                view.line2EndY = view.line2BaseY - (view.line2DeltaY / .1f) * (value - .1f);

                view.line1Paint.setAlpha((int) (((value - .1f) / .1f) * 255));
                view.line2Paint.setAlpha((int) (((value - .1f) / .1f) * 255));
            } else if (value >= .1f && value <= .6f) {

                // Math.abs makes the travel distance a magnitude and the minus sign sets the
                // direction. That only reaches the target if the target lies on that side of Base.
                view.line1StartX = view.line1BaseX - (Math.abs(view.targetX - view.line1BaseX) - view.line1DeltaX) / .4f * (value - .2f);
                view.line1StartY = view.line1BaseY + (Math.abs(view.targetY - view.line1BaseY) - view.line1DeltaY) / .4f * (value - .2f);

                view.line1EndX = view.line1StartX - view.line1DeltaX;
                view.line1EndY = view.line1StartY + view.line1DeltaY;

                view.line2StartX = view.line2BaseX + (Math.abs(view.targetX - view.line2BaseX) - view.line2DeltaX) / .4f * (value - .2f);
                view.line2StartY = view.line2BaseY - (Math.abs(view.targetY - view.line2BaseY) - view.line2DeltaY) / .4f * (value - .2f);

                view.line2EndX = view.line2StartX + view.line2DeltaX;
                view.line2EndY = view.line2StartY - view.line2DeltaY;

                if (value > .5f) {

                    view.line1StartX -= (view.line1DeltaX / .1f) * (value - .5f);
                    view.line1StartY += (view.line1DeltaY / .1f) * (value - .5f);

                    view.line2StartX += (view.line2DeltaX / .1f) * (value - .5f);
                    view.line2StartY -= (view.line2DeltaY / .1f) * (value - .5f);
                }

                view.line1Paint.setAlpha((int) (((.6f - value) / .4f) * 255));
                view.line2Paint.setAlpha((int) (((.6f - value) / .4f) * 255));
            } else {
                view.line1EndX = view.line1StartX;
                view.line1EndY = view.line1StartY;
                view.line2EndX = view.line2StartX;
                view.line2EndY = view.line2StartY;
            }

            view.line1Paint.setStrokeWidth(8 - ((value - .1f) / .5f) * 1);
            view.line2Paint.setStrokeWidth(11 - ((value - .1f) / .5f) * 4);

            // Line3: grows and fades in over [0.2, 0.3), then travels toward the target while fading out until 0.7
            if (value >= .2f && value < .3f) {

                view.line3EndX = view.line3StartX + (view.line3DeltaX / .1f) * (value - .2f);
                view.line3EndY = view.line3StartY + (view.line3DeltaY / .1f) * (value - .2f);

                view.line3Paint.setAlpha((int) (((value - .2f) / .1f) * 255));
            } else if (value >= .3f && value < .7f) {

                view.line3StartX = view.line3BaseX + (Math.abs(view.targetX - view.line3BaseX - view.line3DeltaX) / .4f * (value - .3f));
                view.line3StartY = view.line3BaseY + (Math.abs(view.targetY - view.line3BaseY - view.line3DeltaY) / .4f * (value - .3f));

                view.line3EndX = view.line3StartX + view.line3DeltaX;
                view.line3EndY = view.line3StartY + view.line3DeltaY;

                if (value > .6f) {

                    view.line3StartX += (view.line3DeltaX / .1f) * (value - .6f);
                    view.line3StartY += (view.line3DeltaY / .1f) * (value - .6f);
                }

                view.line3Paint.setAlpha((int) (((.7f - value) / .4f) * 255));
            } else {
                view.line3EndX = view.line3StartX;
                view.line3EndY = view.line3StartY;
            }

            view.line3Paint.setStrokeWidth(6 - ((value - .2f) / .5f) * 2);

            // Line4: grows and fades in over [0.3, 0.4), then travels toward the target while fading out until 0.8
            if (value >= .3f && value < .4f) {

                view.line4EndX = view.line4StartX + (view.line4DeltaX / .1f) * (value - .3f);
                view.line4EndY = view.line4StartY - (view.line4DeltaY / .1f) * (value - .3f);

                view.line4Paint.setAlpha((int) (((value - .3f) / .1f) * 255));
            } else if (value >= .4f && value < .8f) {

                view.line4StartX = view.line4BaseX + (Math.abs(view.targetX - view.line4BaseX - view.line4DeltaX) / .4f * (value - .4f));
                // Here Y decreases, so the end point Start − Delta is the part that has to land on
                // targetY; that is why Delta is added inside the abs.
                view.line4StartY = view.line4BaseY - (Math.abs(view.targetY - view.line4BaseY + view.line4DeltaY) / .4f * (value - .4f));

                view.line4EndX = view.line4StartX + view.line4DeltaX;
                view.line4EndY = view.line4StartY - view.line4DeltaY;

                if (value > .7f) {

                    view.line4StartX += (view.line4DeltaX / .1f) * (value - .7f);
                    view.line4StartY -= (view.line4DeltaY / .1f) * (value - .7f);
                }

                view.line4Paint.setAlpha((int) (((.8f - value) / .4f) * 255));
            } else {
                view.line4EndX = view.line4StartX;
                view.line4EndY = view.line4StartY;
            }

            view.line4Paint.setStrokeWidth(15 - ((value - .3f) / .5f) * 4);

            // Line5: grows and fades in over [0.4, 0.5), then travels toward the target while fading out until 0.9
            if (value >= .4f && value < .5f) {

                view.line5EndX = view.line5StartX - (view.line5DeltaX / .1f) * (value - .4f);
                // The Y value is taken from Base while X is taken from Start, so the two axes can
                // begin from different points when Start differs from Base.
                view.line5EndY = view.line5BaseY - (view.line5DeltaY / .1f) * (value - .4f);

                view.line5Paint.setAlpha((int) (((value - .4f) / .1f) * 255));
            } else if (value >= .5f && value < .9f) {

                view.line5StartX = view.line5BaseX - (Math.abs(view.targetX - view.line5BaseX + view.line5DeltaX) / .4f * (value - .5f));
                view.line5StartY = view.line5BaseY - (Math.abs(view.targetY - view.line5BaseY + view.line5DeltaY) / .4f * (value - .5f));

                view.line5EndX = view.line5StartX - view.line5DeltaX;
                view.line5EndY = view.line5StartY - view.line5DeltaY;

                if (value > .8f) {

                    view.line5StartX -= (view.line5DeltaX / .1f) * (value - .8f);
                    view.line5StartY -= (view.line5DeltaY / .1f) * (value - .8f);
                }

                view.line5Paint.setAlpha((int) (((.9f - value) / .4f) * 255));
            } else {
                view.line5EndX = view.line5StartX;
                view.line5EndY = view.line5StartY;
            }

            view.line5Paint.setStrokeWidth(8 - ((value - .4f) / .5f) * 4);

            // Line6: grows and fades in over [0.5, 0.6), then travels toward the target while fading out until 1.0
            if (value >= .5f && value < .6f) {

                view.line6EndX = view.line6StartX - (view.line6DeltaX / .1f) * (value - .5f);
                view.line6EndY = view.line6StartY - (view.line6DeltaY / .1f) * (value - .5f);

                view.line6Paint.setAlpha((int) (((value - .5f) / .1f) * 255));
            } else if (value >= .6f && value < 1f) {

                view.line6StartX = view.line6BaseX - (Math.abs(view.targetX - view.line6BaseX + view.line6DeltaX) / .4f * (value - .6f));
                view.line6StartY = view.line6BaseY - (Math.abs(view.targetY - view.line6BaseY + view.line6DeltaY) / .4f * (value - .6f));

                view.line6EndX = view.line6StartX - view.line6DeltaX;
                view.line6EndY = view.line6StartY - view.line6DeltaY;

                if (value > .9f) {

                    view.line6StartX -= (view.line6DeltaX / .1f) * (value - .9f);
                    view.line6StartY -= (view.line6DeltaY / .1f) * (value - .9f);
                }

                view.line6Paint.setAlpha((int) (((1f - value) / .4f) * 255));
            } else {
                view.line6EndX = view.line6StartX;
                view.line6EndY = view.line6StartY;
            }

            // Unlike the other lines this width is not divided by .5f, so it falls by only 2 by
            // value 1.0.
            view.line6Paint.setStrokeWidth(13 - (value - .5f)*4);

            view.invalidate();
        }
    }

    /**
     * On each repeat, moves every start point back to Base, so the next cycle's growth phase does
     * not begin where the last one collapsed.
     */
    public class ResetOnRepeatListener extends AnimatorListenerAdapter {
        final CleanLineView view;

        public ResetOnRepeatListener(CleanLineView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
            view.line0StartX = view.line0BaseX;
            view.line0StartY = view.line0BaseY;

            view.line1StartX = view.line1BaseX;
            view.line1StartY = view.line1BaseY;

            view.line2StartX = view.line2BaseX;
            view.line2StartY = view.line2BaseY;

            view.line3StartX = view.line3BaseX;
            view.line3StartY = view.line3BaseY;

            view.line4StartX = view.line4BaseX;
            view.line4StartY = view.line4BaseY;

            view.line5StartX = view.line5BaseX;
            view.line5StartY = view.line5BaseY;

            view.line6StartX = view.line6BaseX;
            view.line6StartY = view.line6BaseY;
        }
    }
}
