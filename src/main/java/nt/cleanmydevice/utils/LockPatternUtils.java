package nt.cleanmydevice.utils;

import android.content.Context;

import java.util.List;

import nt.cleanmydevice.widget.LockPatternView;

/**
 * Keeps the app locker's pattern in SpUtil as the cells' digits (row * 3 + column) in drawing
 * order.
 */
public class LockPatternUtils {
    private static final String KEY_LOCK_PATTERN = "LOCK_PATTERN";

    public LockPatternUtils(Context context) {
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        SpUtil.getInstance().putString(KEY_LOCK_PATTERN, patternToString(pattern));
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        // The stored string is compared character by character, so the same cells drawn in another
        // order do not match.
        return patternToString(pattern).equals(SpUtil.getInstance().getString(KEY_LOCK_PATTERN, ""));
    }

    public boolean savedPatternExists() {
        // Any non-empty stored string counts as a saved pattern.
        return !SpUtil.getInstance().getString(KEY_LOCK_PATTERN, "").isEmpty();
    }

    private static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Cells map to the single digits 0..8, one character per cell. For example, top-left,
            // centre and bottom-right give "048".
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }
}
