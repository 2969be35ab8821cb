/*
 * Builds and shows a dialog with two bars, one for speed and one for pitch. As a bar moves, its
 * listener writes the new value into the speed or pitch field. The OK button reads those fields
 * and passes them on with skipSilence unchanged. Cancel discards them.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The speed and pitch dialog. Constructing it shows it; OK hands the chosen values to callback.
 */
public class PlaybackParameterDialog {

    public interface Callback {
        void onPlaybackParameterChanged(float playbackSpeed, float playbackPitch, boolean playbackSkipSilence);
    }

    private static final float MIN_VALUE = 0.25f;
    private static final float STEP = 0.05f;
    /** 0.25 to 3.00 in steps of 0.05. */
    private static final int STEPS = 55;

    /**
     * These start at the values passed in and follow the bars until OK is pressed.
     */
    private float speed;
    private float pitch;

    public PlaybackParameterDialog(float speed, float pitch, final boolean skipSilence, Context context,
                                   final Callback callback) {
        this.speed = speed;
        this.pitch = pitch;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 24, 48, 0);
        addRow(layout, "Speed", speed, true);
        addRow(layout, "Pitch", pitch, false);
        new AlertDialog.Builder(context)
                .setTitle("Playback speed")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The outer-class prefix is needed: a plain speed or pitch here would
                        // capture the constructor's parameters, not the values the bars set.
                        callback.onPlaybackParameterChanged(PlaybackParameterDialog.this.speed,
                                PlaybackParameterDialog.this.pitch, skipSilence);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * A label and a bar for one value; moving the bar sets speed or pitch as isSpeed says.
     */
    private void addRow(LinearLayout layout, final String label, float value, final boolean isSpeed) {
        final TextView text = new TextView(layout.getContext());
        SeekBar bar = new SeekBar(layout.getContext());
        text.setText(String.format(Locale.US, "%s %.2fx", label, value));
        bar.setMax(STEPS);
        // A value of 1.0 gives (1.0 - 0.25) / 0.05 = 15; a value beyond the range lands at one end
        // of the bar.
        bar.setProgress(Math.round((value - MIN_VALUE) / STEP));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 55 gives 0.25 + 55 * 0.05 = 3.00; any small float error in the far
                // decimals is hidden by the two-place format.
                float newValue = MIN_VALUE + progress * STEP;
                if (isSpeed)
                    speed = newValue;
                else
                    pitch = newValue;
                text.setText(String.format(Locale.US, "%s %.2fx", label, newValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(text);
        layout.addView(bar);
    }
}
