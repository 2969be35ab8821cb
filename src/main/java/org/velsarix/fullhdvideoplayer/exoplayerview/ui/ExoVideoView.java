/*
 * Plays one video at a time through a MediaPlayer drawn on the layout's SurfaceView. Every play
 * call goes through start, which releases the old player, builds a new one on the shared audio
 * session and prepares it asynchronously. onPlayerPrepared then applies the pending seek, speed
 * and pitch, and starts playback if asked. The prepared and completed flags gate every player
 * call, and the gesture methods change volume, brightness or position for the player screen.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import org.velsarix.fullhdvideoplayer.EqualizerModel;
import org.velsarix.fullhdvideoplayer.data.Media;
import org.velsarix.fullhdvideoplayer.exoplayerview.util.AnimationUtils;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;
import org.velsarix.fullhdvideoplayer.exoplayerview.widget.SuperAspectRatioFrameLayout;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * A video player view on android.media.MediaPlayer: the video's frame, its controls, the volume
 * indicator and the gestures the player screen hands in.
 */
public class ExoVideoView extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Static, so each new view replaces them and the last one built owns them.
     */
    public static View volumeIndicator;
    public static AudioManager audioManager;
    /** Made once, on the one audio session that every player of the app uses. */
    public static Equalizer equalizer;
    public static BassBoost bassBoost;
    public static PresetReverb presetReverb;
    /**
     * Generated once, together with the effects, and given to every new player.
     */
    private static int audioSessionId;
    public static int accentColor = Color.parseColor("#4CAF50");
    public static boolean debug = false;

    private static final int SCROLL_NONE = 0, SCROLL_VOLUME = 1, SCROLL_BRIGHTNESS = 2, SCROLL_SEEK = 3;
    /** A scroll across the whole width moves the position by two minutes. */
    private static final long SEEK_PER_WIDTH = 120000;

    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private final SuperAspectRatioFrameLayout contentFrame;
    private final ExoVideoPlaybackControlView controller;
    private final ProgressBar volumeProgress;
    /**
     * MediaPlayer rejects most calls before it is prepared, so every method checks this first.
     */
    private boolean prepared;
    /**
     * Set on completion; it makes the position read as the full length and makes play restart from
     * 0.
     */
    private boolean completed;
    private boolean pathBool;
    private boolean landscape;
    /**
     * Applied once the player is prepared, and reported as the position until then.
     */
    private long pendingSeek;
    /**
     * Whether playback begins on prepare; pausePlayer clears it and resumePlayer sets it.
     */
    private boolean playWhenReady;
    private ExoVideoPlaybackControlView.ExoClickListener backListener;
    private ExoVideoPlaybackControlView.ExoClickListener fullScreenListener;
    private ExoVideoPlaybackControlView.OrientationListener orientationListener;

    /**
     * Chosen on the first scroll event of a gesture and kept until onScrollEnd.
     */
    private int scrollMode = SCROLL_NONE;
    /**
     * The next three are taken by handleTouch when a finger goes down; scrolls add their deltas to
     * them.
     */
    private float startVolume;
    private float startBrightness;
    private long startPosition;
    /**
     * The last computed seek position, applied by onScrollEnd.
     */
    private long seekTarget;

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_video_view, this, true);
        contentFrame = findViewById(R.id.exo_content_frame);
        SurfaceView surfaceView = findViewById(R.id.exo_surface);
        surfaceView.getHolder().addCallback(this);
        // A player inside a service (popup, background play) gets the popup controls.
        controller = new ExoVideoPlaybackControlView(context, null, !(context instanceof Activity));
        controller.setVideoView(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        volumeIndicator = findViewById(R.id.volume_indicator);
        volumeProgress = findViewById(R.id.volume_progress);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setBackListener(ExoVideoPlaybackControlView.ExoClickListener listener) {
        backListener = listener;
    }

    public void setFullScreenListener(ExoVideoPlaybackControlView.ExoClickListener listener) {
        fullScreenListener = listener;
    }

    public void setOrientationListener(ExoVideoPlaybackControlView.OrientationListener listener) {
        orientationListener = listener;
    }

    public void setExoPlayerCallbacks(ExoVideoPlaybackControlView.playerCallbacks callbacks) {
        controller.callbacks = callbacks;
    }

    public ExoVideoPlaybackControlView getController() {
        return controller;
    }

    /**
     * Set for a uri that has no file path, so the position text reads "1/1".
     */
    public void setPathBool(boolean pathBool) {
        this.pathBool = pathBool;
    }

    public void play(SimpleMediaSource source) {
        playAndSeek(source, true, 0);
    }

    public void playWithSeek(SimpleMediaSource source, long seekTime) {
        playAndSeek(source, true, seekTime);
    }

    /**
     * Plays uri directly, while source still gives the controls their title.
     */
    public void playUri(SimpleMediaSource source, Uri uri, long seekTime) {
        start(source, uri, true, seekTime);
    }

    public void playAndSeek(SimpleMediaSource source, boolean playWhenReady, long seekTime) {
        start(source, Uri.parse(source.getUrl()), playWhenReady, seekTime);
    }

    private void start(SimpleMediaSource source, Uri uri, boolean playWhenReady, long seekTime) {
        // Frees any previous player and resets prepared and completed before the new player
        // exists.
        releasePlayer();
        this.playWhenReady = playWhenReady;
        pendingSeek = seekTime;
        player = new MediaPlayer();
        // The effects are made on the first start; while equalizer is null, later starts try
        // again.
        if (equalizer == null)
            createAudioEffects(getContext());
        // The session must be set before setDataSource, which is why it comes right after
        // creation.
        player.setAudioSessionId(audioSessionId);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared(mp);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
                // Refreshes the controls so the button reads Play and the time shows the full
                // length.
                controller.updateProgress();
                controller.callbacks.onEnded();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                controller.callbacks.onError();
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        controller.setSource(source, uri);
        try {
            player.setDataSource(getContext(), uri);
            // With no surface yet, surfaceCreated attaches the display later.
            if (surfaceHolder != null)
                player.setDisplay(surfaceHolder);
            controller.callbacks.onBuffering();
            // Returns at once; onPrepared arrives later through the listener.
            player.prepareAsync();
        } catch (Exception e) {
            // A bad uri or an unreadable source ends up here, and the error callback fires without
            // any prepare.
            Log.e("exo", "cannot play " + uri, e);
            Toast.makeText(getContext(), "Cannot play this video", Toast.LENGTH_SHORT).show();
            controller.callbacks.onError();
        }
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        prepared = true;
        // Audio-only files report a zero size, so the previous ratio is kept.
        if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0)
            contentFrame.setAspectRatio((float) mp.getVideoWidth() / mp.getVideoHeight());
        // Zero means start from the beginning; 90,000, for example, seeks to 01:30 before playback
        // starts.
        if (pendingSeek > 0)
            mp.seekTo((int) pendingSeek);
        // Default speed and pitch are left alone; any other values set before preparing are
        // applied now.
        if (controller.getPlaybackSpeed() != 1f || controller.getPlaybackPitch() != 1f)
            applyPlaybackParams();
        if (playWhenReady)
            mp.start();
        // The controls appear once the video is ready, which starts their refresh loop.
        controller.show();
        controller.callbacks.onVideoPrepared();
    }

    /**
     * Makes the three effects, enabled, on a new audio session. A saved equalizer that is on is
     * applied as the equalizer screen's switch applies it.
     */
    private static void createAudioEffects(Context context) {
        // A new session id is taken, so the effects and every player of the app share it.
        audioSessionId = audioManager.generateAudioSessionId();
        try {
            equalizer = new Equalizer(0, audioSessionId);
            equalizer.setEnabled(true);
            bassBoost = new BassBoost(0, audioSessionId);
            bassBoost.setEnabled(true);
            presetReverb = new PresetReverb(0, audioSessionId);
            presetReverb.setEnabled(true);
            // An empty saved string makes Gson return null, so nothing is applied.
            EqualizerModel saved = new Gson().fromJson(context.getSharedPreferences("share", Context.MODE_PRIVATE).getString("equalizer", ""), EqualizerModel.class);
            if (saved != null && saved.isEqualizerEnabled()) {
                // presetIndex 3, for example, selects equalizer preset 2. 0 writes bands 0 to 4
                // from the saved levels, which must suit this equalizer's band count and range.
                if (saved.getPresetIndex() != 0)
                    equalizer.usePreset((short) (saved.getPresetIndex() - 1));
                else
                    for (short i = 0; i < 5; i++)
                        equalizer.setBandLevel(i, (short) saved.getBandLevels()[i]);
                // Bass and reverb are applied only when both were saved.
                if (saved.getBassStrength() != -1 && saved.getReverbPreset() != -1) {
                    bassBoost.setStrength(saved.getBassStrength());
                    presetReverb.setPreset(saved.getReverbPreset());
                }
            }
        } catch (RuntimeException e) {
            // Playback goes on without effects when the device refuses them.
            Log.e("exo", "audio effects unavailable", e);
        }
    }

    void applyPlaybackParams() {
        // Before prepare nothing is sent; onPlayerPrepared applies the controller's values then.
        if (player != null && prepared) {
            try {
                player.setPlaybackParams(controller.getPlaybackParams());
            } catch (RuntimeException e) {
                Log.e("exo", "playback parameters not applied", e);
            }
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public long getCurrentPos() {
        // Before prepare the pending seek is reported, so time texts show where playback will
        // start.
        if (player == null || !prepared)
            return pendingSeek;
        return completed ? player.getDuration() : player.getCurrentPosition();
    }

    void seekTo(long position) {
        if (player != null && prepared) {
            // A seek clears completed, so position and play behave normally again.
            completed = false;
            player.seekTo((int) position);
            // Refreshes the bar and time at once, rather than waiting for the next tick.
            controller.updateProgress();
        }
    }

    /**
     * "elapsed/duration"; both halves are equal once the video has ended. Before the video is
     * ready the duration reads "--:--".
     */
    public String getProgressText() {
        if (player == null || !prepared)
            return Media.formatDuration(pendingSeek) + "/--:--";
        return Media.formatDuration(getCurrentPos()) + "/" + Media.formatDuration(player.getDuration());
    }

    /**
     * "current/total" of the list entry playing, "1/1" for a uri without a path.
     */
    public String getPositionText() {
        if (pathBool)
            return "1/1";
        // currentIndex is zero-based, so index 2 in a list of 7 reads "3/7".
        return (Utils.currentIndex + 1) + "/" + Utils.playlist.size();
    }

    public void playPause() {
        if (player == null || !prepared)
            return;
        if (player.isPlaying()) {
            player.pause();
        } else {
            // After the end, play starts again from 0.
            if (completed) {
                player.seekTo(0);
                completed = false;
            }
            player.start();
        }
        controller.updateProgress();
    }

    public void pausePlayer() {
        if (isPlaying())
            player.pause();
        // Cleared even when nothing is prepared, so a prepare still pending won't start playback.
        playWhenReady = false;
    }

    public void resumePlayer() {
        playWhenReady = true;
        // Does not restart a finished video.
        if (player != null && prepared && !completed && !player.isPlaying())
            player.start();
    }

    public void stopPlayback() {
        if (player != null && prepared)
            player.stop();
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The flags are reset even with no player, so queries read not ready until the next
        // prepare.
        prepared = false;
        completed = false;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public void handleControlAction() {
        controller.show();
    }

    public void handleSingleTap(MotionEvent e) {
        if (controller.isShowing())
            controller.hide();
        else
            controller.show();
    }

    public boolean handleDoubleTap(MotionEvent e) {
        playPause();
        return true;
    }

    /**
     * Remembers volume, brightness and position when a finger goes down, for the scroll that
     * may follow.
     */
    public void handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Volume as a fraction of the maximum; for example, 6 of 15 is 0.4.
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            startBrightness = getContext() instanceof Activity
                    ? ((Activity) getContext()).getWindow().getAttributes().screenBrightness : -1;
            // A negative screenBrightness means the window follows the system setting, so the
            // scroll starts from the middle.
            if (startBrightness < 0)
                startBrightness = 0.5f;
            startPosition = getCurrentPos();
        }
    }

    /**
     * A vertical scroll on the right half sets the volume, on the left half the brightness; a
     * horizontal one moves the position, applied when the scroll ends. Returns "false" when there
     * is nothing to scroll, else "true,true": handled, and scrolling until onScrollEnd.
     */
    public String handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector can pass a null first event.
        if (e1 == null || e2 == null || getWidth() == 0 || getHeight() == 0)
            return "false";
        float deltaX = e2.getX() - e1.getX();
        // Positive when the finger moves up.
        float deltaY = e1.getY() - e2.getY();
        if (scrollMode == SCROLL_NONE) {
            // The dominant axis picks the mode; a horizontal scroll with nothing prepared is
            // refused.
            if (Math.abs(deltaX) > Math.abs(deltaY))
                scrollMode = player != null && prepared ? SCROLL_SEEK : SCROLL_NONE;
            else
                scrollMode = e1.getX() > getWidth() / 2f ? SCROLL_VOLUME : SCROLL_BRIGHTNESS;
            if (scrollMode == SCROLL_NONE)
                return "false";
        }
        if (scrollMode == SCROLL_VOLUME) {
            // From 0.4, moving up 300 px on a 1000 px view gives 0.7; with a maximum of 15 the
            // volume becomes round(10.5) = 11.
            float level = Math.max(0, Math.min(1, startVolume + deltaY / getHeight()));
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(level * maxVolume), 0);
            showVolumeBar();
            volumeProgress.setProgress((int) (level * volumeProgress.getMax()));
        } else if (scrollMode == SCROLL_BRIGHTNESS) {
            // The 0.01 floor keeps the screen from going fully dark; outside an activity nothing
            // changes.
            float level = Math.max(0.01f, Math.min(1, startBrightness + deltaY / getHeight()));
            if (getContext() instanceof Activity) {
                WindowManager.LayoutParams params = ((Activity) getContext()).getWindow().getAttributes();
                params.screenBrightness = level;
                ((Activity) getContext()).getWindow().setAttributes(params);
            }
        } else {
            // On a 1080 px wide view, 540 px to the right adds 60,000 ms: from 30,000 the target
            // is 90,000, clamped to the duration.
            seekTarget = Math.max(0, Math.min(getDuration(), startPosition + (long) (deltaX / getWidth() * SEEK_PER_WIDTH)));
            controller.show();
        }
        return "true,true";
    }

    public void onScrollEnd() {
        // A seek scroll applies its target once, here; a volume scroll hides the volume bar again.
        if (scrollMode == SCROLL_SEEK)
            seekTo(seekTarget);
        else if (scrollMode == SCROLL_VOLUME && volumeIndicator.getVisibility() == VISIBLE)
            AnimationUtils.animateView(volumeIndicator, AnimationUtils.Type.SCALE_AND_ALPHA, false, 200, 200);
        // Reset, so the next gesture picks its mode afresh.
        scrollMode = SCROLL_NONE;
    }

    public void showVolumeBar() {
        // Animates in only when hidden, so repeated scroll events don't restart the animation.
        if (volumeIndicator.getVisibility() != VISIBLE)
            AnimationUtils.animateView(volumeIndicator, AnimationUtils.Type.SCALE_AND_ALPHA, true, 200, 0);
    }

    public ProgressBar getVolumeProgressBar() {
        return volumeProgress;
    }

    /**
     * Back leaves the player in portrait; in landscape it first turns the screen back.
     */
    public boolean canExit() {
        return !landscape;
    }

    public void handleBackPress() {
        // In portrait this does nothing; callers use canExit to decide whether to leave.
        if (landscape)
            toggleOrientation(this);
    }

    void onBackClick(View view) {
        if (canExit()) {
            // The background callback fires before the back listener is told.
            controller.callbacks.onBackgroundPlayRequest();
            if (backListener != null)
                backListener.onClick(view, true);
        } else {
            handleBackPress();
        }
    }

    void toggleOrientation(View view) {
        // The flag flips locally; the device's actual orientation is not read.
        landscape = !landscape;
        if (getContext() instanceof Activity)
            ((Activity) getContext()).setRequestedOrientation(landscape
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (orientationListener != null)
            orientationListener.onOrientationChange(landscape ? 1 : 0);
        // The full-screen listener gets the new landscape state.
        if (fullScreenListener != null)
            fullScreenListener.onClick(view, landscape);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that players made later can draw on it.
        surfaceHolder = holder;
        if (player != null)
            player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later player is not handed a surface that is going away; the current player
        // is detached below.
        surfaceHolder = null;
        if (player != null)
            player.setDisplay(null);
    }
}
