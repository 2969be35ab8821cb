/*
 * Base activity for the themed screens: it loads the default preferences in onCreate and reapplies
 * colours on every resume. onResume colours the status bar, then the navigation bar, then calls
 * updateUiElements, which subclasses extend. All getters read preferences, so a subclass must call
 * super.onCreate before using any of them.
 */
package org.velsarix.fullhdvideoplayer.vid_activities.base;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoView;
import org.velsarix.liz.ColorPalette;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * Base of the themed screens. Colours and bar options come from what the settings screen stores
 * in the default preferences; each resume applies them again.
 */
public class SharedMediaActivity extends AppCompatActivity {

    /**
     * Keys into the default preferences; whatever writes the settings must use these same names.
     */
    public static final String KEY_PRIMARY_COLOR = "primary_color";
    public static final String KEY_ACCENT_COLOR = "accent_color";
    public static final String KEY_BASIC_THEME = "basic_theme";
    public static final String KEY_CARD_VIEW_STYLE = "card_view_style";
    public static final String KEY_TRANSLUCENT_STATUS_BAR = "translucent_status_bar";
    public static final String KEY_COLORED_NAV_BAR = "nav_bar";

    /**
     * Values stored under KEY_BASIC_THEME; getBackgroundColor and getTextColor switch on them.
     */
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;
    public static final int THEME_AMOLED = 2;

    /**
     * Null until onCreate runs, so no getter may be called earlier.
     */
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume() {
        // super.onResume runs first, then the bars and the UI are restyled in this order, picking
        // up settings changed on another screen.
        super.onResume();
        updateStatusBarColor();
        updateNavigationBarColor();
        updateUiElements();
    }

    public int getPrimaryColor() {
        // Falls back to the app's colorPrimary resource while the user has chosen nothing.
        return preferences.getInt(KEY_PRIMARY_COLOR, ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public int getAccentColor() {
        return preferences.getInt(KEY_ACCENT_COLOR, ContextCompat.getColor(this, R.color.colorAccent));
    }

    public int getBasicTheme() {
        return preferences.getInt(KEY_BASIC_THEME, THEME_LIGHT);
    }

    public int getBackgroundColor() {
        switch (getBasicTheme()) {
            case THEME_DARK:
                return Color.parseColor("#303030");
            case THEME_AMOLED:
                return Color.BLACK;
            default:
                // Light, and any stored value other than dark or AMOLED, gets the light grey.
                return Color.parseColor("#FAFAFA");
        }
    }

    /**
     * Text that stays readable on getBackgroundColor().
     */
    public int getTextColor() {
        // Dark and AMOLED both get white text.
        return getBasicTheme() == THEME_LIGHT ? Color.parseColor("#212121") : Color.WHITE;
    }

    public void updateStatusBarColor() {
        Window window = getWindow();
        if (preferences.getBoolean(KEY_TRANSLUCENT_STATUS_BAR, false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Translucent mode keeps the primary hue but sets alpha to 70 of 255. For example,
            // 0xFF3F51B5 becomes 0x463F51B5.
            window.setStatusBarColor(ColorPalette.applyAlpha(getPrimaryColor(), 70));
        } else {
            // The flag is cleared explicitly, so turning the setting off takes effect without a
            // restart.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getPrimaryColor());
        }
    }

    protected void updateNavigationBarColor() {
        // The navigation bar is black unless the coloured navigation bar setting is on.
        getWindow().setNavigationBarColor(preferences.getBoolean(KEY_COLORED_NAV_BAR, false)
                ? getPrimaryColor() : Color.BLACK);
    }

    /**
     * Colours the action bar and hands the accent to the player. Screens that show the theme's
     * background colour it in their overrides.
     */
    public void updateUiElements() {
        // A static field, so the last screen to resume sets the accent for every player view.
        ExoVideoView.accentColor = getAccentColor();
        // Screens without an action bar skip this step instead of failing.
        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getPrimaryColor()));
    }
}
