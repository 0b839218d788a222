package nt.cleanmydevice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nt.cleanmydevice.utils.SpUtil;

/**
 * A 3x3 grid of dots joined by touch into a pattern. The cells sit at the thirds of the view's
 * size. While LOCK_IS_HIDE_LINE is set the dots are drawn but the line joining them is not.
 */
public class LockPatternView extends View {

    /**
     * The cells are shared by all views. Because Cell does not override equals, patterns compare
     * by instance, which works only because these are the only Cells made.
     */
    private static final Cell[][] CELLS = new Cell[3][3];

    static {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                CELLS[row][column] = new Cell(row, column);
            }
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * The line colour for the Correct mode until setLineColorRight changes it.
     */
    private int lineColorRight = 0xFF1E88E5;
    private boolean tactileFeedbackEnabled;
    private boolean enableInput = true;
    private float touchX, touchY;
    /**
     * While true, onDraw adds a segment from the last cell to the finger.
     */
    private boolean inProgress;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFB0BEC5);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * One dot of the grid; the view hands out a single instance per position, so patterns compare
     * with equals.
     */
    public static class Cell {
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setLineColorRight(int lineColorRight) {
        this.lineColorRight = lineColorRight;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * The listener is told even when the pattern was already empty.
     */
    public void clearPattern() {
        pattern.clear();
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
    }

    public boolean isEnableInput() {
        return enableInput;
    }

    public void enableInput() {
        enableInput = true;
    }

    public void disableInput() {
        enableInput = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass to other views; the drawn pattern stays on screen.
        if (!enableInput) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the previous pattern without calling onPatternCleared.
                pattern.clear();
                inProgress = true;
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                // A lift with no cell reports nothing. The listener gets a copy, so later touches
                // cannot change the list it holds.
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            // Other actions, such as cancel, stop the trailing line but report nothing and keep
            // the cells.
            default:
                inProgress = false;
                break;
        }
        // Redrawing on every event keeps the trailing line under the finger.
        invalidate();
        return true;
    }

    /**
     * Adds the cell whose dot lies under the touch, once per pattern; a touch between dots adds
     * nothing.
     */
    private void addCellAt(float x, float y) {
        // For example, in a 300x300 view the cells are 100 wide and the hit radius is 33.3. A
        // touch at (150,150) hits cell (1,1), digit 4.
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // The cast truncates toward zero, so a touch just left of or above the view maps to index
        // 0. The radius check below rejects it.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return;
        }
        // Only a touch near a dot counts, so a fast swipe can pass over a cell without adding it.
        // Cells in between are never filled in.
        float radius = Math.min(cellWidth, cellHeight) / 3;
        if (Math.hypot(x - centerX(column), y - centerY(row)) > radius) {
            return;
        }
        Cell cell = CELLS[row][column];
        // Each dot is used at most once per pattern.
        if (pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (onPatternListener != null) {
            // onPatternStart fires on the first added cell, not on the touch down.
            if (pattern.size() == 1) {
                onPatternListener.onPatternStart();
            }
            onPatternListener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    private float centerX(int column) {
        return (column + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot radius is a thirtieth of the smaller side (10 for a 300-wide view) and also sets
        // the line width.
        float dotRadius = Math.min(getWidth(), getHeight()) / 30f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle(centerX(column), centerY(row), dotRadius, dotPaint);
            }
        }
        // The hide-line setting is read on every draw, so changing it takes effect at the next
        // redraw.
        if (pattern.isEmpty() || SpUtil.getInstance().getBoolean("LOCK_IS_HIDE_LINE", false)) {
            return;
        }
        // Wrong is always drawn in a fixed red; Correct uses lineColorRight.
        linePaint.setColor(displayMode == DisplayMode.Wrong ? 0xFFE53935 : lineColorRight);
        linePaint.setStrokeWidth(dotRadius);
        // Starting from the first cell makes the first segment zero-length, so one loop draws
        // every link.
        Cell last = pattern.get(0);
        for (Cell cell : pattern) {
            canvas.drawLine(centerX(last.column), centerY(last.row), centerX(cell.column), centerY(cell.row), linePaint);
            last = cell;
        }
        if (inProgress) {
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
    }
}
