package nt.cleanmydevice.widget;

import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanLineViewTest {

    /** A view made in code, its first line set up from (100, 200) and run to the given progress. */
    private static CleanLineView lineAt(ValueAnimator animator, float progress) {
        CleanLineView view = new CleanLineView(RuntimeEnvironment.getApplication());
        // Set directly instead of through layout, so the first line's base is a known (100, 200).
        view.line0BaseX = 100;
        view.line0BaseY = 200;
        view.line0DeltaX = 40;
        view.line0DeltaY = 20;
        animator.addUpdateListener(view.new LineAnimatorUpdateListener(view));
        view.animator = animator;
        // Calls the update listener at once, without running the animation.
        animator.setCurrentFraction(progress);
        return view;
    }

    @Test
    public void aViewMadeInCodeDraws() {
        CleanLineView view = lineAt(ValueAnimator.ofFloat(0f, 1f), .05f);
        // No assertion: passes if a view built in code draws without throwing.
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void afterAResetTheLinesGrowFromBaseAgain() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        CleanLineView view = lineAt(animator, .3f);
        view.resetLines();
        animator.setCurrentFraction(.05f);
        // Tolerance 0: the start must be exactly the base again.
        assertEquals(100, view.line0StartX, 0);
        assertEquals(200, view.line0StartY, 0);
    }
}
