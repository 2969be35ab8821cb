// Stand-in for LineColorPicker, which no registry serves: a line of colour swatches, one of them
// selected by touch. Its XML attributes are read through the given R$styleable indexes.
package uz.shift.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {

    public static final int HORIZONTAL = 0;

    private int[] colors = {Color.BLACK};
    private int selected;
    private int orientation = HORIZONTAL;
    private final Paint paint = new Paint();

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.LineColorPicker);
        int colorsId = a.getResourceId(R$styleable.LineColorPicker_colors, 0);
        if (colorsId != 0)
            colors = getResources().getIntArray(colorsId);
        orientation = a.getInt(R$styleable.LineColorPicker_orientation, HORIZONTAL);
        selected = a.getInt(R$styleable.LineColorPicker_selectedColorIndex, 0);
        a.recycle();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        selected = Math.min(selected, colors.length - 1);
        invalidate();
    }

    /**
     * Selects the swatch of that colour; a colour that is not in the line leaves the selection.
     */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++)
            if (colors[i] == color)
                selected = i;
        invalidate();
    }

    public int getColor() {
        return colors[selected];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float length = orientation == HORIZONTAL ? getWidth() : getHeight();
        float position = orientation == HORIZONTAL ? event.getX() : event.getY();
        if (length > 0) {
            selected = Math.max(0, Math.min(colors.length - 1, (int) (position * colors.length / length)));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = (orientation == HORIZONTAL ? getWidth() : getHeight()) / (float) colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            // The selected swatch is drawn at full size, the others leave a margin.
            float inset = i == selected ? 0 : step / 6;
            if (orientation == HORIZONTAL)
                canvas.drawRect(i * step, inset, (i + 1) * step, getHeight() - inset, paint);
            else
                canvas.drawRect(inset, i * step, getWidth() - inset, (i + 1) * step, paint);
        }
    }
}
