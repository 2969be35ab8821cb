/*
 * Draws a dial and turns touches into a step from 0 to 19. onTouchEvent maps the finger's angle
 * around the view's centre onto the sweep and tells the listener only when the step changes.
 * onDraw reads the same progress for the filled arc and the knob. setProgress redraws but never
 * calls the listener.
 */
package org.velsarix.fullhdvideoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round dial with steps 0 to 19 over a 270 degree sweep that starts at the lower left. Turning
 * it by touch reports the new step.
 */
public class Analoug extends View {

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private static final int MAX = 19;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    /**
     * The fill and knob paints are public, and only the fill's style and width are set here, so
     * colours come from the caller.
     */
    public Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private String label = "";
    private int progress;
    private onProgressChangedListener listener;

    public Analoug(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.DKGRAY);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(12);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(12);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(32);
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values outside 0 to 19 are clamped, so 25 becomes 19 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as ACTION_UP, are still consumed, so the gesture stays with this
        // view.
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE)
            return true;
        // With screen y pointing down, atan2 gives degrees clockwise from the right, from -180 to
        // 180; straight up is -90.
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // Degrees clockwise from the dial's start; the gap at the bottom snaps to the nearer end.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        // Past 270 the finger is in the gap: above 315 it reads 0, otherwise 270. Straight down
        // gives (90 - 135 + 720) % 360 = 315, so it snaps to step 19.
        if (fromStart > SWEEP)
            fromStart = fromStart > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        // Straight up gives fromStart 135, and 135 / 270 * 19 = 9.5 rounds to 10.
        int newProgress = (int) Math.round(fromStart / SWEEP * MAX);
        if (newProgress != progress) {
            setProgress(newProgress);
            if (listener != null)
                listener.onProgressChanged(progress);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - 16;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, trackPaint);
        // Step 10 fills 270 * 10 / 19, about 142 degrees.
        float sweep = SWEEP * progress / MAX;
        canvas.drawArc(arc, START_ANGLE, sweep, false, progressPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        // The knob sits at the end of the fill, at 70 percent of the radius.
        canvas.drawCircle(cx + (float) Math.cos(angle) * radius * 0.7f, cy + (float) Math.sin(angle) * radius * 0.7f, 10, indicatorPaint);
        // Putting the baseline a third of the text size below centre sets the label roughly in the
        // middle vertically.
        canvas.drawText(label, cx, cy + labelPaint.getTextSize() / 3, labelPaint);
    }
}
