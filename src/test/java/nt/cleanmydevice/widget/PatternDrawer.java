package nt.cleanmydevice.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws patterns on a LockPatternView with touch events, as a finger would. Cells are numbered
 * 0..8 row by row. A view that was never laid out is first laid out at 300 x 300.
 */
public class PatternDrawer {

    public static void draw(LockPatternView view, int... cells) {
        // An unlaid view has size 0, which would put every cell at (0, 0).
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
            view.measure(spec, spec);
            view.layout(0, 0, 300, 300);
        }
        // Down on the first cell, a move through every cell including the first, then up on the
        // last; an empty cells array throws.
        touch(view, MotionEvent.ACTION_DOWN, x(view, cells[0]), y(view, cells[0]));
        for (int cell : cells) {
            touch(view, MotionEvent.ACTION_MOVE, x(view, cell), y(view, cell));
        }
        int last = cells[cells.length - 1];
        touch(view, MotionEvent.ACTION_UP, x(view, last), y(view, last));
    }

    /**
     * The colour the view draws halfway between two cells' centres (where only a line can be),
     * or at a cell's centre when both are the same. Needs @GraphicsMode(NATIVE).
     */
    public static int colorBetween(LockPatternView view, int from, int to) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Midpoint of the two centres: on 300 x 300, cells 0 and 1 give (100, 50). A fresh bitmap
        // is transparent, so 0 means nothing was drawn there.
        return bitmap.getPixel((int) ((x(view, from) + x(view, to)) / 2), (int) ((y(view, from) + y(view, to)) / 2));
    }

    private static float x(View view, int cell) {
        // Column centre: cell 5 on a 300-wide view is in column 2, so x = 250.
        return (cell % 3 + 0.5f) * view.getWidth() / 3f;
    }

    private static float y(View view, int cell) {
        return (cell / 3 + 0.5f) * view.getHeight() / 3f;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
