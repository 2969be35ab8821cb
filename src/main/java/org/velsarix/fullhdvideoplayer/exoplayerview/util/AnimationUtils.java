/*
 * Runs one show-or-hide animation on a view through its property animator, so whichever call came
 * last decides whether the view ends up visible or gone.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.util;

import android.view.View;

public class AnimationUtils {

    public enum Type {
        SCALE_AND_ALPHA
    }

    /**
     * Shows the view growing in from 80% while fading in, or hides it the opposite way and then
     * sets it GONE. duration and delay are in milliseconds.
     */
    public static void animateView(final View view, Type type, boolean show, int duration, int delay) {
        // Stops any show or hide still running on the view so its remaining steps don't fight this
        // one.
        view.animate().cancel();
        if (show) {
            // The start state is set by hand because the animator only runs from the view's
            // current values. Starting from alpha 0 and scale 0.8 makes the view grow and fade in.
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
            view.setScaleX(0.8f);
            view.setScaleY(0.8f);
            view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration).setStartDelay(delay)
                    .withEndAction(null).start();
        } else {
            view.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(duration).setStartDelay(delay)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // GONE rather than just transparent, so the hidden view takes no
                            // layout space and gets no touches.
                            view.setVisibility(View.GONE);
                        }
                    }).start();
        }
    }
}
