/*
 * Saves, detects and checks the pattern as one string in preferences under a single key; an absent
 * key means no pattern.
 */
package com.yq.applock.utils;

import android.content.Context;

import com.yq.applock.widget.LockPatternView;

import java.util.List;

/** Keeps the unlock pattern as its cell indices (row * 3 + column) in order, e.g. "0124". */
public class PatternVerifier {

    private static final String KEY = "lock_pattern";
    private final PreferenceHelper prefs;

    public PatternVerifier(Context context) {
        prefs = PreferenceHelper.getInstance();
    }

    public boolean hasPattern() {
        return prefs.getString(KEY) != null;
    }

    public void savePattern(List<LockPatternView.Cell> cells) {
        prefs.putString(KEY, encode(cells));
    }

    public boolean checkPattern(List<LockPatternView.Cell> cells) {
        // Order counts: 0-1-2-5 and 5-2-1-0 give different strings; with nothing saved,
        // equals(null) is false.
        return encode(cells).equals(prefs.getString(KEY));
    }

    private static String encode(List<LockPatternView.Cell> cells) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : cells) {
            // Each cell adds one digit 0..8, so the string has one character per cell.
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }
}
