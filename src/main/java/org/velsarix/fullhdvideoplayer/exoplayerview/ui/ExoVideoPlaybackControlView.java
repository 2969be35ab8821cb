/*
 * Shows the play state, title, time and a seek bar over an ExoVideoView, and passes button presses
 * on. ExoVideoView creates it, hands itself in through setVideoView and replaces the callbacks
 * through setExoPlayerCallbacks. Play/pause, back, orientation and seeking drive the view
 * directly; the other controls call a playerCallbacks method. show starts a half-second refresh
 * loop and, with full controls, a timer that hides them again.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.ui;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.velsarix.fullhdvideoplayer.EqualiActivity;
import org.velsarix.fullhdvideoplayer.data.Media;
import org.velsarix.fullhdvideoplayer.exoplayerview.widget.SeekBarPreview;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * The controls over the video. The player screen gets the full controls; a player in a service
 * (popup, background play) gets the popup controls: play/pause, previous, next, close, maximize.
 */
public class ExoVideoPlaybackControlView extends FrameLayout implements View.OnClickListener {

    public interface ExoClickListener {
        /**
         * isFinishing is true from the back button and carries the new landscape state from
         * orientation toggles.
         */
        boolean onClick(View view, boolean isFinishing);
    }

    public interface OrientationListener {
        /**
         * 0 for portrait, 1 for landscape.
         */
        void onOrientationChange(int newValue);
    }

    /**
     * Every control reports here. The player screen and the services each implement their own part.
     */
    public interface playerCallbacks {
        /**
         * Called first for every button press, before that button's own callback.
         */
        default void onControlAction() {}
        default void onEqualizerClick() {}
        default void onPopupClick() {}
        default void onExtraClick() {}
        default void onSpeedClick() {}
        default void onBackgroundClick() {}
        default void onPreviousClick() {}
        default void onPlaylistClick() {}
        default void onNextClick() {}
        default void onResizeClick() {}
        /**
         * Fired by the back button when the view can exit, before the back listener is told.
         */
        default void onBackgroundPlayRequest() {}
        default void onPlayPauseClicked() {}
        default void onNextRequested() {}
        default void onPreviousRequested() {}
        default void onSeekStart() {}
        default void onTick() {}
        default void onBuffering() {}
        default void onError() {}
        default void onEnded() {}
        default void onVideoPrepared() {}
        default void onMaximize() {}
        default void onClosed() {}
    }

    private static final int HIDE_DELAY = 3000;

    /**
     * Static, so the last full control view built holds them; popup controls never set them.
     */
    public static View equalizerIndicator;
    public static SeekBar seekBar;

    /**
     * Chooses the layout, which buttons are wired and whether the controls hide themselves.
     */
    private final boolean popup;
    /**
     * Kept here so they outlast a change of source; ExoVideoView applies them when a video is
     * prepared, if either differs from 1.
     */
    private float playbackSpeed = 1f;
    private float playbackPitch = 1f;
    private ExoVideoView videoView;
    /**
     * A no-op default, so presses made before setExoPlayerCallbacks do nothing rather than fail.
     */
    playerCallbacks callbacks = new playerCallbacks() {
    };
    private TextView titleView;
    private TextView timeView;
    private Button playPauseButton;
    private SeekBarPreview seekBarPreview;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            callbacks.onTick();
            // Reposts itself; only hide and detaching stop the loop.
            postDelayed(this, 500);
        }
    };

    public ExoVideoPlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    ExoVideoPlaybackControlView(Context context, AttributeSet attrs, boolean popup) {
        super(context, attrs);
        this.popup = popup;
        LayoutInflater.from(context).inflate(popup ? R.layout.exo_popup_control_view : R.layout.exo_playback_control_view, this, true);
        int[] buttons = popup
                ? new int[]{R.id.exo_play_pause, R.id.exo_prev, R.id.exo_next, R.id.exo_close, R.id.exo_maximize}
                : new int[]{R.id.exo_play_pause, R.id.exo_prev, R.id.exo_next, R.id.exo_back, R.id.exo_playlist,
                R.id.exo_equalizer, R.id.exo_popup, R.id.exo_background, R.id.exo_speed, R.id.exo_resize,
                R.id.exo_orientation};
        // Every listed id must exist in the chosen layout, or findViewById returns null here.
        for (int id : buttons)
            findViewById(id).setOnClickListener(this);
        playPauseButton = findViewById(R.id.exo_play_pause);
        // The popup layout has no title, time or seek bar, so those fields stay null; setSource
        // and updateProgress return early in popup mode.
        if (!popup) {
            titleView = findViewById(R.id.exo_title);
            timeView = findViewById(R.id.exo_time);
            seekBarPreview = findViewById(R.id.exo_seekbar_preview);
            seekBar = findViewById(R.id.exo_progress);
            // Progress is a percentage of the duration.
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(new SeekListener());
            equalizerIndicator = findViewById(R.id.exo_equalizer_indicator);
            // Shows the equalizer state only as it was at construction.
            equalizerIndicator.setBackgroundResource(EqualiActivity.equalizerEnabled ? R.drawable.smallcircle : R.drawable.smallcirclegrey);
        }
    }

    void setVideoView(ExoVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        callbacks.onControlAction();
        if (id == R.id.exo_play_pause) {
            // In a service the service toggles the player, so its notification follows.
            if (popup)
                callbacks.onPlayPauseClicked();
            else
                videoView.playPause();
        } else if (id == R.id.exo_prev) {
            // The popup sends previous and next to its service's stepping; full controls send them
            // to the screen's handlers.
            if (popup)
                callbacks.onPreviousRequested();
            else
                callbacks.onPreviousClick();
        } else if (id == R.id.exo_next) {
            if (popup)
                callbacks.onNextRequested();
            else
                callbacks.onNextClick();
        } else if (id == R.id.exo_close) {
            callbacks.onClosed();
        } else if (id == R.id.exo_maximize) {
            callbacks.onMaximize();
        } else if (id == R.id.exo_back) {
            // Back and orientation go straight to the video view, which deals with landscape
            // first.
            videoView.onBackClick(v);
        } else if (id == R.id.exo_playlist) {
            callbacks.onPlaylistClick();
        } else if (id == R.id.exo_equalizer) {
            callbacks.onEqualizerClick();
        } else if (id == R.id.exo_popup) {
            callbacks.onPopupClick();
        } else if (id == R.id.exo_background) {
            callbacks.onBackgroundClick();
        } else if (id == R.id.exo_speed) {
            callbacks.onSpeedClick();
        } else if (id == R.id.exo_resize) {
            callbacks.onResizeClick();
        } else if (id == R.id.exo_orientation) {
            videoView.toggleOrientation(v);
        }
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public float getPlaybackPitch() {
        return playbackPitch;
    }

    public void setPlaybackParameters(float speed, float pitch) {
        playbackSpeed = speed;
        playbackPitch = pitch;
        // Takes effect at once only when a video is prepared; otherwise the values wait for
        // onPlayerPrepared.
        videoView.applyPlaybackParams();
    }

    PlaybackParams getPlaybackParams() {
        return new PlaybackParams().setSpeed(playbackSpeed).setPitch(playbackPitch);
    }

    void setSource(SimpleMediaSource source, Uri uri) {
        if (popup)
            return;
        titleView.setText(source.getDisplayName());
        try {
            // http and https sources go to setUrl and everything else to setUri; a failed preview
            // is logged and playback carries on.
            if (uri.getScheme() != null && uri.getScheme().startsWith("http"))
                seekBarPreview.setUrl(uri.toString());
            else
                seekBarPreview.setUri(uri);
        } catch (RuntimeException e) {
            Log.d("exo", "no preview for " + uri, e);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        updateProgress();
        // Removing the callback first keeps a single refresh loop running, however often show is
        // called.
        removeCallbacks(progressTask);
        post(progressTask);
        // Restarts the hide countdown, so each show gives a fresh three seconds.
        removeCallbacks(hideTask);
        // The popup window has no gestures to bring its controls back, so they stay.
        if (!popup)
            postDelayed(hideTask, HIDE_DELAY);
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
    }

    void updateProgress() {
        playPauseButton.setText(videoView != null && videoView.isPlaying() ? "Pause" : "Play");
        if (popup || videoView == null)
            return;
        long duration = videoView.getDuration();
        // Skipped while the preview is shown, so the thumb does not jump under a dragging finger.
        // For example, 30,000 ms of 120,000 gives 25.
        if (duration > 0 && !seekBarPreview.isShown())
            seekBar.setProgress((int) (videoView.getCurrentPos() * 100 / duration));
        timeView.setText(videoView.getProgressText());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both runnables, so they don't keep firing for a detached view.
        removeCallbacks(hideTask);
        removeCallbacks(progressTask);
    }

    class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only drags update the preview and the time; the refresh loop's own setProgress calls
            // are ignored here.
            if (fromUser) {
                seekBarPreview.updatePreview(progress);
                // A duration of 200,000 ms at 40 percent gives 80,000 ms, shown as "01:20".
                timeView.setText(Media.formatDuration(videoView.getDuration() * progress / 100));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Keeps the controls up while the bar is dragged.
            removeCallbacks(hideTask);
            seekBarPreview.setVisibility(VISIBLE);
            callbacks.onSeekStart();
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            seekBarPreview.setVisibility(GONE);
            // The seek happens once, on release, and the hide countdown starts again afterwards.
            videoView.seekTo(videoView.getDuration() * bar.getProgress() / 100);
            postDelayed(hideTask, HIDE_DELAY);
        }
    }
}
