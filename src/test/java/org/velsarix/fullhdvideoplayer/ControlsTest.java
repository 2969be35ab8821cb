/*
 * Robolectric tests of the player screen's controls: play and pause, seeking, the gesture hint,
 * taps, the speed dialog, orientation and back, scroll gestures, resize modes and the volume
 * indicator. setUp builds a playlist from a folder with two videos and launches the player at
 * index 0. Each test then drives views or static player fields, calling idle so that posted work
 * runs before checking results.
 */
package org.velsarix.fullhdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.velsarix.fullhdvideoplayer.PlayerTestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoView;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;
import org.velsarix.fullhdvideoplayer.exoplayerview.widget.SuperAspectRatioFrameLayout;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    private exoplayer player;
    private ExoVideoView view;

    @Before
    public void setUp() throws Exception {
        video("Movies/a.mp4");
        grantPlayerPermissions();
        // The intent carries only an index, so Utils.playlist is filled before the activity is
        // built.
        Utils.playlist = Utils.getMediaInFolder(null, video("Movies/b.mp4").getParent());
        player = Robolectric.buildActivity(exoplayer.class,
                new Intent().putExtra("_videoPosition", 0).putExtra("flag", true)).setup().get();
        // Lets the player's posted start-up work run before the static videoView is read.
        idle(100);
        view = exoplayer.videoView;
    }

    private void touch(int action, float x, float y) {
        // Down and up share one timestamp, so a down followed by an up counts as a tap.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void controlsTapsSeekSpeedAndBack() {
        // The player starts playing, so the first click pauses and the second resumes.
        player.findViewById(R.id.exo_play_pause).performClick();
        assertFalse(view.isPlaying());
        player.findViewById(R.id.exo_play_pause).performClick();
        assertTrue(view.isPlaying());

        // Dragging the seek bar shows the preview; letting go seeks there.
        SeekBar seekBar = ExoVideoPlaybackControlView.seekBar;
        View preview = player.findViewById(R.id.exo_seekbar_preview);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        assertEquals(View.VISIBLE, preview.getVisibility());
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(View.GONE, preview.getVisibility());
        // Progress 50 places the position at half of DURATION, within 100 ms.
        assertEquals(DURATION / 2, view.getCurrentPos(), 100);

        // The gesture hint leaves the centre controls uncovered; a single tap hides it for good
        // and toggles the controls.
        Rect hint = new Rect(), centre = new Rect();
        player.findViewById(R.id.gestLay).getGlobalVisibleRect(hint);
        ((View) player.findViewById(R.id.exo_play_pause).getParent()).getGlobalVisibleRect(centre);
        assertFalse(Rect.intersects(hint, centre));
        boolean shown = view.getController().isShowing();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // 400 ms is long enough for the first tap to count as a single tap rather than the start
        // of a double tap.
        idle(400);
        assertEquals(View.GONE, player.findViewById(R.id.gestLay).getVisibility());
        // Hiding the hint is recorded in the "share" preferences, so it stays hidden on later
        // starts.
        assertTrue(player.getSharedPreferences("share", 0).getBoolean("gestLay", false));
        assertNotEquals(shown, view.getController().isShowing());

        // A double tap pauses.
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 100, 100);
            touch(MotionEvent.ACTION_UP, 100, 100);
            // Two taps 50 ms apart make a double tap.
            idle(50);
        }
        assertFalse(view.isPlaying());

        player.findViewById(R.id.exo_speed).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout rows = (LinearLayout) shadowOf(dialog).getView();
        ((SeekBar) rows.getChildAt(1)).setProgress(35);
        ((SeekBar) rows.getChildAt(3)).setProgress(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(2.0f, view.getController().getPlaybackSpeed(), 0.001f);
        assertEquals(0.5f, view.getController().getPlaybackPitch(), 0.001f);

        // Back in landscape turns the screen back; in portrait it leaves.
        DrawerLayout drawer = player.findViewById(R.id.drawerLayout);
        player.findViewById(R.id.exo_orientation).performClick();
        // In landscape the player does not exit, and the drawer opens by swipe.
        assertFalse(view.canExit());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        // The first back press returns to portrait and locks the drawer closed; only the second
        // one finishes the activity.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isFinishing());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }

    @Test
    public void scrollResultsAndTheirEnd() {
        // Null events return "false", meaning the scroll is not handled.
        assertEquals("false", view.handleScroll(null, null, 0, 0));
        // The gesture starts at 90% of the width, in the right-hand zone; moving up 200 pixels
        // raises the stream volume.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, 300, 0);
        MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, view.getWidth() * 0.9f, 100, 0);
        view.handleTouch(down);
        int before = ExoVideoView.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals("true,true", view.handleScroll(down, up, 0, 200));
        assertTrue(ExoVideoView.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > before);
        // Ends the volume gesture, so the next scroll starts fresh.
        view.onScrollEnd();

        // A sideways scroll moves the position when it ends.
        view.playPause();
        // A sideways move of one twenty-fourth of the view width maps to a 5 s seek, applied only
        // by onScrollEnd.
        MotionEvent right = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, view.getWidth() * 0.9f + view.getWidth() / 24f, 300, 0);
        view.handleTouch(down);
        assertEquals("true,true", view.handleScroll(down, right, -10, 0));
        long start = view.getCurrentPos();
        view.onScrollEnd();
        idle(0);
        assertEquals(start + 5000, view.getCurrentPos());
    }

    @Test
    public void resizeButtonCyclesThroughTheModes() {
        // Five clicks walk the whole cycle of resize modes and end at mode 0.
        int[] expected = {4, 1, 2, 3, 0};
        for (int mode : expected) {
            player.findViewById(R.id.exo_resize).performClick();
            assertEquals(mode, SuperAspectRatioFrameLayout.getResizeMode());
        }
    }

    @Test
    public void volumeKeysShowTheIndicatorUntilASecondPassesWithoutAPress() {
        pressVolumeUp(5);
        idle(300);
        assertEquals(View.VISIBLE, ExoVideoView.volumeIndicator.getVisibility());
        // The second press comes 1100 ms in, and the indicator stays for the full second after it;
        // 2500 ms after it, the indicator is gone.
        idle(800);
        pressVolumeUp(6);
        idle(1000);
        assertEquals(View.VISIBLE, ExoVideoView.volumeIndicator.getVisibility());
        idle(1500);
        assertEquals(View.GONE, ExoVideoView.volumeIndicator.getVisibility());
    }

    /**
     * The host's audio service does not step the volume, so the step the key makes is set first.
     */
    private void pressVolumeUp(int volume) {
        ExoVideoView.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }

    /**
     * Typed wrappers, so each call gets the shadow class matching its argument.
     */
    private static org.robolectric.shadows.ShadowSeekBar shadowOf(SeekBar seekBar) {
        return org.robolectric.Shadows.shadowOf(seekBar);
    }

    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
