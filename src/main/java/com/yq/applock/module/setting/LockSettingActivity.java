/*
 * Wires the pattern view to this screen through a PatternController, so each finished drawing
 * reaches onPatternDetected, which either stores it through PatternVerifier, replacing any saved
 * pattern, or shows it in the wrong colour and wipes it. The tip text reports which.
 */
package com.yq.applock.module.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.applockfree.smart.R;
import com.yq.applock.base.BaseActivity;
import com.yq.applock.utils.PatternVerifier;
import com.yq.applock.widget.LockPatternView;
import com.yq.applock.widget.PatternController;

import java.util.List;

/** Saves a drawn pattern of four cells or more as the unlock pattern; refuses a shorter one. */
public class LockSettingActivity extends BaseActivity implements PatternController.PatternCallback {

    private TextView tipText;
    private LockPatternView lockPatternView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_setting;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tipText = findViewById(R.id.setting_tip);
        lockPatternView = findViewById(R.id.setting_lock_view);
    }

    @Override
    protected void initData() {
        // Each joined cell then gives a haptic tap, whatever the view's own haptic setting.
        lockPatternView.setTactileFeedbackEnabled(true);
    }

    @Override
    protected void setListeners() {
        PatternController patternController = new PatternController(lockPatternView);
        patternController.setPatternCallback(this);
        lockPatternView.setOnPatternListener(patternController);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> hitList) {
        // Four cells is the least kept; e.g. 0-1-2 has three and goes to the refusal below.
        if (hitList.size() >= 4) {
            new PatternVerifier(this).savePattern(hitList);
            tipText.setText(R.string.pattern_saved);
            return;
        }
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        tipText.setText(R.string.pattern_too_short);
        // The 500 ms delay keeps the refused drawing visible; clearPattern then empties it and
        // sets the mode back to Correct.
        lockPatternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockPatternView.clearPattern();
            }
        }, 500L);
    }
}
