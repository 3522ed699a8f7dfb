/*
 * Forwards each pattern the view finishes to the callback unchanged and keeps nothing of the view
 * it is built with; setPatternCallback must run before the first pattern arrives, as the callback
 * is called directly.
 */
package com.yq.applock.widget;

import java.util.List;

/** Hands each pattern finished on the view to its callback. */
public class PatternController implements LockPatternView.OnPatternListener {

    public interface PatternCallback {
        void onPatternDetected(List<LockPatternView.Cell> hitList);
    }

    private PatternCallback patternCallback;

    public PatternController(LockPatternView patternView) {
    }

    public void setPatternCallback(PatternCallback patternCallback) {
        this.patternCallback = patternCallback;
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        patternCallback.onPatternDetected(pattern);
    }
}
