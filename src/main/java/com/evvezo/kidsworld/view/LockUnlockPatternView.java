/*
 * Turns touch strokes into an ordered list of grid cells and draws them. onTouchEvent feeds each
 * sampled point to addCellAt. onDraw paints dots, rings and segments from that list, plus a
 * trailing line to the finger while drawing is true. On lift, a copy of the list goes to the
 * listener. cellSize, centerX and centerY derive all geometry from the current size, so the grid
 * is a centred square in a view of any shape.
 */
package com.evvezo.kidsworld.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern lock. Cells are numbered 0-8 row by row; the drawn cells go to the PatternListener
 * when the finger lifts. The pattern stays drawn until clearPattern or the next touch.
 */
public class LockUnlockPatternView extends View {

    /**
     * Cell indexes in drawing order; each appears at most once, because addCellAt checks contains.
     */
    private final ArrayList<Integer> pattern = new ArrayList<Integer>();
    private PatternListener listener;
    private PatternDisplayMode displayMode = PatternDisplayMode.Correct;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True from ACTION_DOWN until ACTION_UP or a clear; only while it is true is the trailing line
     * to the finger drawn.
     */
    private boolean drawing;
    private float touchX;
    private float touchY;

    public LockUnlockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFF9E9E9E);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The string a pattern is stored and compared as: each cell index as one digit, e.g. "0124".
     */
    public static String patternToString(List pattern) {
        StringBuilder result = new StringBuilder();
        for (Object cell : pattern) {
            result.append(cell);
        }
        return result.toString();
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(PatternDisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
    }

    private float cellSize() {
        // The grid side is the shorter view side; for example, a 300 by 400 view gives cells of
        // 100 pixels.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        // Centres the 3x3 square in the view; in a 300 by 400 view, cell 4 sits at x = (300-300)/2
        // + 1.5*100 = 150 and y = (400-300)/2 + 1.5*100 = 200.
        return (getWidth() - 3 * cellSize()) / 2 + (cell % 3 + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        return (getHeight() - 3 * cellSize()) / 2 + (cell / 3 + 0.5f) * cellSize();
    }

    /**
     * Adds the cell under the point, if the point is near its centre and the cell is not yet used.
     */
    private void addCellAt(float x, float y) {
        // With cell centres 100 pixels apart the radius is 35, so the hit circles never overlap
        // and one point adds at most one cell; a point at (170, 200) is 20 from cell 4's centre
        // and adds it. A cell that a stroke crosses without any sample landing inside its circle
        // is not added.
        float hitRadius = cellSize() * 0.35f;
        for (int cell = 0; cell < 9; cell++) {
            if (Math.hypot(x - centerX(cell), y - centerY(cell)) < hitRadius && !pattern.contains(cell)) {
                pattern.add(cell);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square; inside a scroll view (unspecified height) it takes its width as height.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightMeasureSpec);
        // Exact specs still win in resolveSize: exact 300 and 400 give side 300 but measure 300 by
        // 400, and cellSize then centres the grid vertically.
        int side = width == 0 ? height : (height == 0 ? width : Math.min(width, height));
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        pathPaint.setColor(displayMode == PatternDisplayMode.Wrong ? 0xFFE53935 : 0xFF29B6F6);
        pathPaint.setStrokeWidth(size * 0.08f);
        for (int cell = 0; cell < 9; cell++) {
            canvas.drawCircle(centerX(cell), centerY(cell), size * 0.1f, dotPaint);
        }
        for (int i = 0; i < pattern.size(); i++) {
            int cell = pattern.get(i);
            canvas.drawCircle(centerX(cell), centerY(cell), size * 0.15f, pathPaint);
            if (i > 0) {
                int previous = pattern.get(i - 1);
                canvas.drawLine(centerX(previous), centerY(previous), centerX(cell), centerY(cell), pathPaint);
            }
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, pathPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before the switch so that onDraw's trailing line follows the latest point.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new pattern.
                pattern.clear();
                // Set directly rather than through setDisplayMode; the invalidate after the switch
                // redraws the view.
                displayMode = PatternDisplayMode.Correct;
                drawing = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over a vertical stroke in the middle of
                    // a pattern.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // A fast stroke passes cells between two move events; the batched points catch them.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                addCellAt(touchX, touchY);
                drawing = false;
                if (!pattern.isEmpty() && listener != null) {
                    // A copy, so clearing the pattern on the next touch does not change the
                    // listener's list; a lift that hit no cell reports nothing.
                    listener.onPatternDetected(new ArrayList<Integer>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        invalidate();
        // Returning true for ACTION_DOWN keeps the gesture's move and up events coming to this
        // view.
        return true;
    }
}
