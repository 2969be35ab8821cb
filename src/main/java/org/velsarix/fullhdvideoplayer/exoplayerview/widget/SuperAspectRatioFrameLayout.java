/*
 * Lets the frame take its normal size first. If the video's ratio then differs from the view's by
 * more than 1%, it measures again with one side shrunk or grown to the video's ratio, chosen by
 * the resize mode. setAspectRatio and setResizeMode both request a layout, so a change shows on
 * the next pass. Because the mode is shared by every instance, setting it on one frame changes the
 * rule for all of them.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Sizes the video's frame to the video's aspect ratio in one of five resize modes.
 */
public class SuperAspectRatioFrameLayout extends FrameLayout {

    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_ZOOM = 4;

    /**
     * Static, so the mode chosen stays for every video the player shows.
     */
    private static int resizeMode = RESIZE_MODE_FIT;
    private float videoAspectRatio;

    public SuperAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int mode) {
        resizeMode = mode;
        requestLayout();
    }

    public void setAspectRatio(float aspectRatio) {
        // Skipping an unchanged ratio avoids a layout pass each time the same size is reported
        // again.
        if (videoAspectRatio != aspectRatio) {
            videoAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // With no ratio yet, an unmeasured side, or FILL, the size the parent gave is kept.
        if (videoAspectRatio <= 0 || width == 0 || height == 0 || resizeMode == RESIZE_MODE_FILL)
            return;
        // Positive when the video is wider than the view, negative when it is taller.
        float difference = videoAspectRatio / ((float) width / height) - 1;
        // Within 1% the first measurement stands. For example, a 1.778 video in a 1920x1080 view
        // (1.778) gives a difference near 0.
        if (Math.abs(difference) <= 0.01f)
            return;
        switch (resizeMode) {
            case RESIZE_MODE_FIXED_WIDTH:
                height = (int) (width / videoAspectRatio);
                break;
            case RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * videoAspectRatio);
                break;
            case RESIZE_MODE_ZOOM:
                // ZOOM keeps the larger size, so the video overflows the view. A 2.0 video in a
                // 1000x1000 view has difference 1, so it keeps height 1000 and gets width 2000.
                if (difference > 0)
                    width = (int) (height * videoAspectRatio);
                else
                    height = (int) (width / videoAspectRatio);
                break;
            // FIT and any unknown mode shrink one side instead. The same 2.0 video in 1000x1000
            // keeps width 1000 and gets height 500.
            default:
                if (difference > 0)
                    height = (int) (width / videoAspectRatio);
                else
                    width = (int) (height * videoAspectRatio);
                break;
        }
        // Measuring again with EXACTLY specs makes the children lay out at the new size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
