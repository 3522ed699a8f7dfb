/*
 * Turns touches on a 3x3 grid into an ordered list of cells and draws the nine dots plus lines
 * between joined cells. A down touch starts a fresh pattern, downs and moves may add a cell, and
 * an up hands a copy of the list to the listener. The display mode only picks colours: Wrong uses
 * a fixed colour, other modes lineColorRight, and clearPattern resets both list and mode.
 */
package com.yq.applock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A 3x3 grid: the cells a finger passes near join the pattern in order, each once. */
public class LockPatternView extends View {

    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean tactileFeedback;
    /**
     * Colour of joined dots and lines in every mode but Wrong.
     */
    private int lineColorRight = 0xffffffff;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineColorRight(int color) {
        lineColorRight = color;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * A linear scan over at most nine cells.
     */
    private boolean isUsed(int row, int column) {
        for (Cell cell : pattern) {
            if (cell.row == row && cell.column == column) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Clearing here also drops a Wrong mode left from the last try.
            clearPattern();
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Pixels become cell units, e.g. x = 250 on a view 300 wide gives 2.5, so column 2.
            addCellAt(event.getX() * 3 / getWidth(), event.getY() * 3 / getHeight());
        } else if (action == MotionEvent.ACTION_UP && !pattern.isEmpty() && listener != null) {
            // A copy, so the listener's list survives the next down; an up with no cell joined
            // reports nothing.
            listener.onPatternDetected(new ArrayList<>(pattern));
        }
        invalidate();
        // Claiming the down keeps move and up events coming to this view.
        return true;
    }

    /** x and y are in cells. */
    private void addCellAt(float x, float y) {
        int row = (int) y;
        int column = (int) x;
        // A cell joins only within 0.35 cell of its centre: (1.5, 1.5) hits cell 4, (1.9, 1.5) is
        // 0.4 off and misses. Cells a fast move skips over are not filled in.
        if (row < 0 || row > 2 || column < 0 || column > 2 || isUsed(row, column)
                || Math.hypot(x - column - 0.5, y - row - 0.5) > 0.35) {
            return;
        }
        pattern.add(new Cell(row, column));
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        int color = displayMode == DisplayMode.Wrong ? 0xffff4444 : lineColorRight;
        // Stroke width and dot radius scale with the smaller cell side.
        paint.setStrokeWidth(Math.min(w, h) / 12);
        for (int i = 0; i < 9; i++) {
            paint.setColor(isUsed(i / 3, i % 3) ? color : 0xffdddddd);
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, Math.min(w, h) / 8, paint);
        }
        paint.setColor(color);
        // Lines join consecutive cells only, so a one-cell pattern draws none.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine((from.column + 0.5f) * w, (from.row + 0.5f) * h,
                    (to.column + 0.5f) * w, (to.row + 0.5f) * h, paint);
        }
    }
}
