package nt.cleanmydevice.widget;

import java.util.List;

/**
 * Listens to a LockPatternView and hands each finished pattern to its PatternListener. A new
 * pattern starts in the Correct colour even if the last one was shown as Wrong.
 */
public class LockPatternViewPattern implements LockPatternView.OnPatternListener {
    private LockPatternView lockPatternView;
    private PatternListener patternListener;

    /**
     * The constructor does not register this object; it must still be passed to
     * setOnPatternListener on the view.
     */
    public LockPatternViewPattern(LockPatternView lockPatternView) {
        this.lockPatternView = lockPatternView;
    }

    public void setPatternListener(PatternListener patternListener) {
        this.patternListener = patternListener;
    }

    @Override
    public void onPatternStart() {
        // Resets the colour as soon as the first cell of a new pattern is added.
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // With no PatternListener set, finished patterns are dropped.
        if (patternListener != null) {
            patternListener.onPatternDetected(pattern);
        }
    }

    public interface PatternListener {
        void onPatternDetected(List<LockPatternView.Cell> pattern);
    }
}
