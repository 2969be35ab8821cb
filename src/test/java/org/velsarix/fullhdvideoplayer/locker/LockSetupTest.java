/*
 * Walks through the lock setup screens: choosing a lock type with switches, drawing and saving a
 * pattern, entering a PIN twice, and enabling fingerprint unlock. The chosen type and the PIN are
 * read back from the "lock" shared preferences. The pattern is read from a private file named
 * pattern, and the fingerprint choice from Hawk. Each next screen is taken from the intents the
 * previous one started and built by hand.
 */
package org.velsarix.fullhdvideoplayer.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velsarix.fullhdvideoplayer.PlayerTestSupport.nextScreen;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.orhanobut.hawk.Hawk;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.velsarix.fullhdvideoplayer.ManageLockType;
import org.velsarix.fullhdvideoplayer.vid_activities.Vintage_MainActivity;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class LockSetupTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads a value from the lock preferences, or null when it is absent.
     */
    private String stored(String key) {
        return context.getSharedPreferences("lock", Context.MODE_PRIVATE).getString(key, null);
    }

    private SetLockTypeActivity lockTypeScreen() {
        return Robolectric.buildActivity(SetLockTypeActivity.class).setup().get();
    }

    @Test
    public void patternIsDrawnSavedAndTheMainScreenOpens() throws Exception {
        SetLockTypeActivity lockType = lockTypeScreen();
        ((SwitchCompat) lockType.findViewById(R.id.setPattern)).setChecked(true);
        // Checking the switch stores the type at once, before start is tapped.
        assertEquals("pattern", stored("lock_type"));
        lockType.findViewById(R.id.strt).performClick();
        Intent next = nextScreen(lockType);
        assertEquals(SetPatternLockActivity.class.getName(), next.getComponent().getClassName());

        SetPatternLockActivity patternScreen = Robolectric.buildActivity(SetPatternLockActivity.class, next).setup().get();
        // Save before any pattern is drawn sets nothing.
        patternScreen.findViewById(R.id.save_pattern_cont).performClick();
        // Only the toast appears and the screen stays open.
        assertEquals("password not set", ShadowToast.getTextOfLatestToast());
        assertFalse(patternScreen.isFinishing());
        View grid = patternScreen.findViewById(R.id.patternLockView);
        // A 300 by 300 layout gives cells of 100 pixels each way, so every point below sits at a
        // cell centre.
        grid.layout(0, 0, 300, 300);
        long now = SystemClock.uptimeMillis();
        // Top row left to right, then down to the centre.
        float[][] points = {{50, 50}, {150, 50}, {250, 50}, {150, 150}};
        for (int i = 0; i < points.length; i++)
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        // Lifting the finger ends the pattern before it is saved.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 150, 0));
        patternScreen.findViewById(R.id.save_pattern_cont).performClick();

        try (FileInputStream in = context.openFileInput("pattern")) {
            // Cells are numbered 1 to 9 row by row, so top left, top middle, top right and centre
            // give 1, 2, 3 and 5.
            assertEquals("1235", new String(in.readAllBytes()));
        }
        assertEquals(Vintage_MainActivity.class.getName(), nextScreen(patternScreen).getComponent().getClassName());
    }

    @Test
    public void pinIsStoredOnlyWhenBothEntriesMatch() {
        SetLockTypeActivity lockType = lockTypeScreen();
        ((SwitchCompat) lockType.findViewById(R.id.setNormalPINSwitch)).setChecked(true);
        lockType.findViewById(R.id.strt).performClick();
        Intent next = nextScreen(lockType);
        // The extra is the string "true", not a boolean.
        assertEquals("true", next.getStringExtra("try"));

        SetNormalPIN pinScreen = Robolectric.buildActivity(SetNormalPIN.class, next).setup().get();
        // With both fields empty, nothing is stored and the screen stays open.
        pinScreen.findViewById(R.id.setNormalPIN).performClick();
        assertNull(stored("pin"));
        assertFalse(pinScreen.isFinishing());
        ((EditText) pinScreen.findViewById(R.id.setPIN)).setText("1234");
        ((EditText) pinScreen.findViewById(R.id.confirm)).setText("4321");
        pinScreen.findViewById(R.id.setNormalPIN).performClick();
        assertEquals("Passwords not matched", ShadowToast.getTextOfLatestToast());
        assertFalse(pinScreen.isFinishing());

        ((EditText) pinScreen.findViewById(R.id.confirm)).setText("1234");
        pinScreen.findViewById(R.id.setNormalPIN).performClick();
        // Only matching entries store the PIN and set the lock type to pin, and only then does the
        // screen close.
        assertEquals("1234", stored("pin"));
        assertEquals("pin", stored("lock_type"));
        assertTrue(pinScreen.isFinishing());
    }

    @Test
    public void switchesStoreTheirLockTypesAndStartNeedsOne() {
        // Presets a pattern lock, as if one had been chosen earlier.
        ManageLockType.setLockType("pattern", context);
        SetLockTypeActivity lockType = lockTypeScreen();
        // Opening the screen keeps the lock already set.
        assertEquals("pattern", stored("lock_type"));
        // Start needs a switch turned on in this screen; the stored type alone is not enough.
        lockType.findViewById(R.id.strt).performClick();
        assertEquals("Select your lock type", ShadowToast.getTextOfLatestToast());

        SwitchCompat pattern = lockType.findViewById(R.id.setPattern);
        SwitchCompat pin = lockType.findViewById(R.id.setNormalPINSwitch);
        pin.setChecked(true);
        assertEquals("pin", stored("lock_type"));
        // Each switch turns the other off, and the one turned on keeps its type.
        pattern.setChecked(true);
        assertFalse(pin.isChecked());
        assertEquals("pattern", stored("lock_type"));
    }

    @Test
    public void fingerprintRowShowsOnlyWithASensorAndNeedsALockFirst() {
        // The default host reports no fingerprint hardware, so the row is hidden.
        assertEquals(View.GONE, lockTypeScreen().findViewById(R.id.ll_active_security_fingerprint).getVisibility());

        FingerprintManager fingerprints = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        // Hardware present with one enrolled fingerprint makes the row visible on a newly built
        // screen.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        SetLockTypeActivity lockType = lockTypeScreen();
        View row = lockType.findViewById(R.id.ll_active_security_fingerprint);
        assertEquals(View.VISIBLE, row.getVisibility());

        // With no lock type chosen, the tap leaves the flag off.
        row.performClick();
        assertFalse(Hawk.get("fingerprint_security_applock", false));
        ((SwitchCompat) lockType.findViewById(R.id.setPattern)).setChecked(true);
        row.performClick();
        assertTrue(Hawk.get("fingerprint_security_applock", false));
        // A new screen reads the stored flag back into its switch.
        assertTrue(((SwitchCompat) lockTypeScreen().findViewById(R.id.active_security_fingerprint_switch)).isChecked());
    }
}
