/*
 * Robolectric tests of the settings screen. They click its option rows and colour rows, pick
 * colours and themes through the dialogs those rows open, and check the results in the window
 * bars, in the stored preferences and on screens built afterwards. Each test builds fresh
 * activities with Robolectric.buildActivity(...).setup(), which runs them to the resumed state, so
 * choices saved by one activity are read back by another built later in the same test. pickColor
 * works on the newest AlertDialog, so it must come right after a click that opens a colour dialog.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velsarix.fullhdvideoplayer.PlayerTestSupport.idle;
import static org.velsarix.fullhdvideoplayer.PlayerTestSupport.nextScreen;
import static org.velsarix.fullhdvideoplayer.PlayerTestSupport.video;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoView;
import org.velsarix.fullhdvideoplayer.locker.SetLockTypeActivity;
import org.velsarix.fullhdvideoplayer.vid_activities.base.SharedMediaActivity;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Opens settings the way a user would, through the main screen's menu item. The settings
     * activity is then built from the intent that click started, so the test covers that route as
     * well as the screen itself.
     */
    private Vid_SettingsActivity openFromMainScreen() {
        Vintage_MainActivity main = Robolectric.buildActivity(Vintage_MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(Vid_SettingsActivity.class, nextScreen(main)).setup().get();
    }

    /**
     * Picks the colour at that fraction of the dialog's colour line and presses OK.
     */
    private static void pickColor(float fraction) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View picker = shadowOf(dialog).getView();
        // The view is laid out at 1000 by 100 pixels so that a fraction maps to a known x: 0.05
        // touches x = 50 and 0.95 touches x = 950, both at y = 50, the middle of its height.
        picker.layout(0, 0, 1000, 100);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, with no up, so the colour read on OK is the one selected by
        // that touch alone.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1000 * fraction, 50, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void switchesStayFlippedAndChoicesShowOnTheScreens() {
        Vid_SettingsActivity settings = openFromMainScreen();
        // Turns on the translucent status bar, the coloured navigation bar and the include-video
        // option. These are read back below through the window colours and through the reopened
        // screen's switch.
        settings.findViewById(R.id.option_statusbar).performClick();
        settings.findViewById(R.id.option_colored_navbar).performClick();
        settings.findViewById(R.id.option_include_video).performClick();
        settings.findViewById(R.id.ll_primaryColor).performClick();
        // Fraction 0.05 falls at the start of the colour line, which the next assert expects to be
        // #F44336.
        pickColor(0.05f);
        assertEquals(Color.parseColor("#F44336"), settings.getPrimaryColor());
        // The status bar gets the primary colour with alpha 70 out of 255 because the status-bar
        // option was switched on above. The third test shows that without it the bar takes the
        // plain colour.
        assertEquals(Color.argb(70, 0xF4, 0x43, 0x36), settings.getWindow().getStatusBarColor());
        // The navigation bar takes the opaque primary colour because the coloured-navigation-bar
        // option is on; with it off the bar stays black, as the third test checks.
        assertEquals(Color.parseColor("#F44336"), settings.getWindow().getNavigationBarColor());

        settings.findViewById(R.id.ll_accentColor).performClick();
        pickColor(0.95f);
        // The accent choice, taken at 0.95 near the end of the line, is checked through the static
        // field ExoVideoView.accentColor rather than on the settings screen.
        assertEquals(Color.parseColor("#607D8B"), ExoVideoView.accentColor);

        settings.findViewById(R.id.ll_basic_theme).performClick();
        // Item 1 of the theme list is chosen. The main screen built below shows #303030, which is
        // the second of the three backgrounds listed in the third test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        settings.findViewById(R.id.ll_card_view_style).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
        // Card style item 0 is stored as 0 under KEY_CARD_VIEW_STYLE in the default shared
        // preferences; the -1 default tells a missing key apart from a stored 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(settings).getInt(SharedMediaActivity.KEY_CARD_VIEW_STYLE, -1));

        // A second settings activity, built without an intent, still shows the include-video
        // switch on, so the flip was saved rather than held only in the first screen's state.
        Vid_SettingsActivity reopened = Robolectric.buildActivity(Vid_SettingsActivity.class).setup().get();
        SwitchCompat includeVideo = reopened.findViewById(R.id.option_include_video).findViewById(R.id.setting_switch);
        assertTrue(includeVideo.isChecked());

        // A new main screen picks up the saved choices: the album list's background is the theme
        // colour, and the status bar has the same translucent red as the settings screen.
        Vintage_MainActivity main = Robolectric.buildActivity(Vintage_MainActivity.class).setup().get();
        assertEquals(Color.parseColor("#303030"), ((android.graphics.drawable.ColorDrawable)
                main.findViewById(R.id.albums_list).getBackground()).getColor());
        assertEquals(Color.argb(70, 0xF4, 0x43, 0x36), main.getWindow().getStatusBarColor());

        reopened.findViewById(R.id.ll_applock).performClick();
        assertEquals(SetLockTypeActivity.class.getName(), nextScreen(reopened).getComponent().getClassName());
    }

    @Test
    public void translucentStatusBarKeepsTheFirstCardBelowTheActionBar() throws Exception {
        // With one video in Movies, the album list has a first card to tap.
        video("Movies/a.mp4");
        ActivityController<Vintage_MainActivity> controller = Robolectric.buildActivity(Vintage_MainActivity.class).setup();
        Vintage_MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Robolectric.buildActivity(Vid_SettingsActivity.class, nextScreen(main)).setup().get()
                .findViewById(R.id.option_statusbar).performClick();
        // Pausing and resuming the main screen makes it meet the changed setting, as it would on
        // returning from settings.
        controller.pause().resume();
        idle(100);

        // A tap on the middle of the first card opens its folder.
        View card = ((RecyclerView) main.findViewById(R.id.albums_list)).getChildAt(0);
        int[] at = new int[2];
        card.getLocationInWindow(at);
        float x = at[0] + card.getWidth() / 2f, y = at[1] + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The tap goes through the decor view, as a real touch would, at the card's window
        // coordinates. The assert below holds only if the card itself receives the tap at its
        // middle, rather than a bar drawn over it.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        assertEquals(Vid_SingleMediaActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void themesGiveTheirBackgroundsAndTheBarsFollowTheirSwitches() {
        // The screen is built without an intent, and the theme is then changed through preferences
        // while it is open.
        Vid_SettingsActivity settings = Robolectric.buildActivity(Vid_SettingsActivity.class).setup().get();
        int[] backgrounds = {Color.parseColor("#FAFAFA"), Color.parseColor("#303030"), Color.BLACK};
        for (int theme = 0; theme < 3; theme++) {
            // The asserts expect the open screen to follow this write on its own: theme 0 gives
            // #FAFAFA, 1 gives #303030 and 2 gives black. commit() stores the value before the
            // next line runs.
            PreferenceManager.getDefaultSharedPreferences(settings).edit().putInt(SharedMediaActivity.KEY_BASIC_THEME, theme).commit();
            idle(0);
            assertEquals(backgrounds[theme], settings.getBackgroundColor());
            // The settings screen follows, its rows readable on it.
            assertEquals(backgrounds[theme], ((ColorDrawable) settings.findViewById(R.id.settings_scroll).getBackground()).getColor());
            assertEquals(settings.getTextColor(), ((TextView) settings.findViewById(R.id.option_statusbar)
                    .findViewById(R.id.setting_title)).getCurrentTextColor());
        }
        // Without their switches the status bar takes the plain primary colour and the navigation
        // bar stays black.
        assertEquals(settings.getPrimaryColor(), settings.getWindow().getStatusBarColor());
        assertEquals(Color.BLACK, settings.getWindow().getNavigationBarColor());
    }
}
