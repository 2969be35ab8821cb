// Stand-in for BoxedVertical, which no registry serves: a vertical bar the user drags, filled from
// the bottom up to its value. Its listener hears onPointsChanged(bar, value) when the value changes,
// onStartTrackingTouch(bar) when a drag starts and onStopTrackingTouch(bar) when it ends.
package abak.tr.com.boxedverticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drag sets the value from the touch height, and the bar fills from the bottom up to it. Unlike
 * the library, which reads its own layout attributes such as max, this stub passes attrs only to
 * View, so the bar keeps max 100 and value 0 until setMax and setValue are called.
 */
public class BoxedVertical extends View {

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical boxedVertical, int value);

        void onStartTrackingTouch(BoxedVertical boxedVertical);

        void onStopTrackingTouch(BoxedVertical boxedVertical);
    }

    private int max = 100;
    private int value;
    private OnValuesChangeListener listener;
    private final Paint backgroundPaint = new Paint();
    private final Paint progressPaint = new Paint();

    public BoxedVertical(Context context) {
        this(context, null);
    }

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.DKGRAY);
        progressPaint.setColor(Color.LTGRAY);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(max, value));
        invalidate();
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        float top = getHeight() - getHeight() * (max == 0 ? 0 : (float) value / max);
        canvas.drawRect(0, top, getWidth(), getHeight(), progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                updateFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateFromTouch(event.getY());
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    private void updateFromTouch(float y) {
        int newValue = Math.round(max * (getHeight() - Math.max(0, Math.min(getHeight(), y))) / getHeight());
        if (newValue != value) {
            setValue(newValue);
            if (listener != null)
                listener.onPointsChanged(this, value);
        }
    }
}
