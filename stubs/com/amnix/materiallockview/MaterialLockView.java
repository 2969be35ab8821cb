// Stand-in for MaterialLockView, which no registry serves: a 3x3 pattern the user draws by touch.
// OnPatternListener: onPatternStart() when a pattern starts, onPatternDetected(cells, string)
// with the finished pattern, whose string lists the cells' numbers 1 to 9 in the order drawn.
package com.amnix.materiallockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a 3x3 pattern from the cells a touch enters, numbered 1 to 9 in the order drawn. Unlike
 * the library, whose view adds the cell a stroke jumps over (a stroke from 1 straight to 3 also
 * takes 2), this stub adds only cells the touch itself lands in, so the same stroke gives "13".
 */
public class MaterialLockView extends View {

    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public static abstract class OnPatternListener {
        public void onPatternStart() {
        }

        public void onPatternDetected(List<Cell> pattern, String SimplePattern) {
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private OnPatternListener listener;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.GRAY);
        pathPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        pathPaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    private Cell cellAt(float x, float y) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        int column = (int) (x / cellWidth), row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2)
            return null;
        // Only the inner part of a cell counts, so a stroke can pass between two cells.
        float dx = x - (column + 0.5f) * cellWidth, dy = y - (row + 0.5f) * cellHeight;
        if (Math.abs(dx) > cellWidth / 3 || Math.abs(dy) > cellHeight / 3)
            return null;
        for (Cell cell : pattern)
            if (cell.row == row && cell.column == column)
                return null;
        return new Cell(row, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                if (listener != null)
                    listener.onPatternStart();
                addCell(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                addCell(event);
                return true;
            case MotionEvent.ACTION_UP:
                addCell(event);
                if (!pattern.isEmpty() && listener != null) {
                    StringBuilder simplePattern = new StringBuilder();
                    for (Cell cell : pattern)
                        simplePattern.append(cell.row * 3 + cell.column + 1);
                    listener.onPatternDetected(new ArrayList<>(pattern), simplePattern.toString());
                }
                return true;
        }
        return false;
    }

    private void addCell(MotionEvent event) {
        Cell cell = cellAt(event.getX(), event.getY());
        if (cell != null) {
            pattern.add(cell);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                    (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, pathPaint);
        }
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++)
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight,
                        Math.min(cellWidth, cellHeight) / 8, dotPaint);
    }
}
