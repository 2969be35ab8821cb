/*
 * Robolectric tests of the equalizer screen and its link to the player's static audio effects.
 * setUp starts the player on a one-folder playlist and gives the host equalizer a level range and
 * presets. Tests open EqualiActivity from the player's button, drag its bands and dials, and check
 * the effects on ExoVideoView. They also check what is saved as JSON under "equalizer" in the
 * "share" preferences, and how it is applied on a later start.
 */
package org.velsarix.fullhdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velsarix.fullhdvideoplayer.PlayerTestSupport.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoView;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    private exoplayer player;

    @Before
    public void setUp() throws Exception {
        grantPlayerPermissions();
        Utils.playlist = Utils.getMediaInFolder(null, video("Movies/a.mp4").getParent());
        player = Robolectric.buildActivity(exoplayer.class,
                new Intent().putExtra("_videoPosition", 0).putExtra("flag", true)).setup().get();
        idle(100);
        // The host's equalizer reports no level range and no presets: give it a range of +-15 dB
        // and three presets, as a device's does.
        ExoVideoView.equalizer.setParameter(new int[]{1}, new short[]{-1500, 1500});
        ExoVideoView.equalizer.setParameter(new int[]{7}, new short[]{3});
    }

    private EqualiActivity openEqualizer() {
        player.findViewById(R.id.exo_equalizer).performClick();
        // Takes the intent the click started and checks that it targets EqualiActivity before
        // building that screen from it.
        Intent intent = nextScreen(player);
        assertEquals(EqualiActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EqualiActivity.class, intent).setup().get();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one timestamp; the down, move and up still form one complete
        // drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void saveAndWait(EqualiActivity equalizer) throws InterruptedException {
        // Back saves the settings without waiting, so the loop polls up to 50 times 20 ms, about a
        // second, for the "equalizer" key.
        equalizer.onBackPressed();
        for (int i = 0; i < 50 && !player.getSharedPreferences("share", 0).contains("equalizer"); i++)
            Thread.sleep(20);
    }

    @Test
    public void equalizerDrivesTheEffectsAndComesBackAsSaved() throws Exception {
        EqualiActivity equalizer = openEqualizer();
        View blocker = equalizer.findViewById(R.id.equalizerBlocker);
        assertEquals(View.VISIBLE, blocker.getVisibility());

        ((SwitchCompat) equalizer.findViewById(R.id.equalizer_switch)).setChecked(true);
        assertEquals(View.GONE, blocker.getVisibility());

        Spinner presets = equalizer.findViewById(R.id.equalizer_preset_spinner);
        // Spinner position 2 selects preset 1; position 0 is Custom, so every preset sits one
        // place below its spinner position.
        presets.setSelection(2);
        idle(0);
        assertEquals(1, ExoVideoView.equalizer.getCurrentPreset());

        // Dragging a band to the top sets its level to the range's maximum and selects Custom.
        BoxedVertical band = equalizer.findViewById(0);
        short max = ExoVideoView.equalizer.getBandLevelRange()[1];
        // Dragging from the middle to y 0 reaches the top of the bar, which is the range maximum
        // of 1500.
        drag(band, band.getWidth() / 2f, band.getHeight() / 2f, band.getWidth() / 2f, 0);
        idle(0);
        assertEquals(max, ExoVideoView.equalizer.getBandLevel((short) 0));
        assertEquals(0, presets.getSelectedItemPosition());

        // The bass dial at its end gives full strength, the 3D dial at its end the last reverb preset.
        Analoug bass = equalizer.findViewById(R.id.controllerBass);
        Analoug surround = equalizer.findViewById(R.id.controller3D);
        // Three quarters of the width and height is the lower right, which is the end of each
        // dial's sweep.
        float endX = bass.getWidth() / 2f + bass.getWidth() / 4f, endY = bass.getHeight() / 2f + bass.getHeight() / 4f;
        drag(bass, endX, endY, endX, endY);
        drag(surround, endX, endY, endX, endY);
        assertEquals(1000, EqualiActivity.bassStrength);
        assertEquals(6, EqualiActivity.reverbPreset);

        // The next video plays on the same effects, all enabled, with these choices.
        player.findViewById(R.id.exo_next).performClick();
        idle(100);
        assertEquals(max, ExoVideoView.equalizer.getBandLevel((short) 0));
        assertTrue(ExoVideoView.bassBoost.getEnabled() && ExoVideoView.presetReverb.getEnabled());
        assertEquals(1000, ExoVideoView.bassBoost.getRoundedStrength());
        assertEquals(6, ExoVideoView.presetReverb.getPreset());

        saveAndWait(equalizer);
        EqualizerModel saved = new Gson().fromJson(player.getSharedPreferences("share", 0).getString("equalizer", ""), EqualizerModel.class);
        assertTrue(saved.isEqualizerEnabled());
        assertEquals(1000, saved.getBassStrength());
        assertEquals(max, saved.getBandLevels()[0]);

        EqualiActivity reopened = openEqualizer();
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.equalizer_switch)).isChecked());
        assertEquals(View.GONE, reopened.findViewById(R.id.equalizerBlocker).getVisibility());

        // Switching off resets the player's effects and covers the controls.
        ((SwitchCompat) reopened.findViewById(R.id.equalizer_switch)).setChecked(false);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.equalizerBlocker).getVisibility());
        // Turning the equalizer off sets the bass boost to this fixed strength.
        assertEquals(52, ExoVideoView.bassBoost.getRoundedStrength());
    }

    @Test
    public void savedEqualizerThatIsOnIsAppliedAtAFreshStart() {
        EqualizerModel saved = new EqualizerModel();
        saved.enabled = true;
        // Preset index 3 becomes equalizer preset 2, the same offset of one as the spinner.
        saved.setPresetIndex(3);
        saved.setBassStrength((short) 500);
        saved.setReverbPreset((short) 2);
        // commit writes synchronously, so the saved JSON is there before the player is built.
        player.getSharedPreferences("share", 0).edit().putString("equalizer", new Gson().toJson(saved)).commit();
        // A fresh start of the app has no effects yet.
        ExoVideoView.equalizer = null;
        Robolectric.buildActivity(exoplayer.class, new Intent().putExtra("_videoPosition", 0).putExtra("flag", true)).setup();
        assertEquals(2, ExoVideoView.equalizer.getCurrentPreset());
        assertEquals(500, ExoVideoView.bassBoost.getRoundedStrength());
        assertEquals(2, ExoVideoView.presetReverb.getPreset());
    }

    @Test
    public void dialStepsMapOntoBassStrengthAndReverbPreset() throws Exception {
        EqualiActivity equalizer = openEqualizer();
        Analoug bass = equalizer.findViewById(R.id.controllerBass);
        Analoug surround = equalizer.findViewById(R.id.controller3D);
        // Straight up is the middle of the sweep: step 10 of 19.
        drag(bass, bass.getWidth() / 2f, 0, bass.getWidth() / 2f, 0);
        drag(surround, surround.getWidth() / 2f, 0, surround.getWidth() / 2f, 0);
        // Integer division: 10 * 1000 / 19 is 526 and 10 * 6 / 19 is 3. The player's bass boost
        // shows the same 526.
        assertEquals(10 * 1000 / 19, EqualiActivity.bassStrength);
        assertEquals(10 * 6 / 19, EqualiActivity.reverbPreset);
        assertEquals(526, ExoVideoView.bassBoost.getRoundedStrength());
    }
}
