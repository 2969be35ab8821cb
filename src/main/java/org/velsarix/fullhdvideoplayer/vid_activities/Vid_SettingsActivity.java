/*
 * Shows the settings screen and keeps it in step with stored preferences. It listens to the shared
 * preferences from onCreate to onDestroy, and any change, made here or elsewhere, recolours the
 * status bar, navigation bar, background and every text. Option rows are click handlers that open
 * either a single-choice list or a line of colours. Picking stores an int under the row's key, and
 * that write fires the listener, which redraws the screen. Both security rows open the lock type
 * screen.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import org.velsarix.fullhdvideoplayer.CardViewStyle;
import org.velsarix.fullhdvideoplayer.locker.SetLockTypeActivity;
import org.velsarix.fullhdvideoplayer.vid_activities.base.SharedMediaActivity;
import org.velsarix.fullhdvideoplayer.views.SettingWithSwitchView;

import uz.shift.colorpicker.LineColorPicker;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * The app's settings: nine switches that store themselves, and option rows that each open a
 * dialog and store the choice.
 */
public class Vid_SettingsActivity extends SharedMediaActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    SettingWithSwitchView optionMaxBrightness;
    SettingWithSwitchView optionOrientation;
    SettingWithSwitchView optionDelayFullRes;
    SettingWithSwitchView optionAutoUpdateMedia;
    SettingWithSwitchView optionIncludeVideo;
    SettingWithSwitchView optionSwipeDirection;
    SettingWithSwitchView optionStatusbar;
    SettingWithSwitchView optionColoredNavbar;
    SettingWithSwitchView optionDisableAnimations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy so a destroyed screen stops reacting to changes.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Every stored choice shows on this screen at once.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // key is not checked, so any stored value, such as the card view style, triggers the same
        // full recolour.
        updateStatusBarColor();
        updateNavigationBarColor();
        updateUiElements();
    }

    @Override
    public void updateUiElements() {
        super.updateUiElements();
        // This also runs on each change, so the scroll area and its texts pick up a new theme at
        // once. colorTexts walks the whole view tree each time.
        View settings = findViewById(R.id.settings_scroll);
        settings.setBackgroundColor(getBackgroundColor());
        colorTexts(settings);
    }

    /**
     * Gives every text on the screen the colour that reads on the theme's background.
     */
    private void colorTexts(View view) {
        // Recursion reaches texts nested at any depth. A view that is neither a text nor a
        // container is left as it is.
        if (view instanceof TextView)
            ((TextView) view).setTextColor(getTextColor());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                colorTexts(((ViewGroup) view).getChildAt(i));
    }

    public void onChangeThemeClicked(View view) {
        // The stored value is the item's position, 0 for Light to 2 for AMOLED. getBasicTheme has
        // to use the same numbering for the right row to be preselected.
        showChoiceDialog("Basic theme", new String[]{"Light", "Dark", "AMOLED"}, KEY_BASIC_THEME, getBasicTheme());
    }

    public void onChangeCardViewStyleClicked(View view) {
        // The dialog stores the picked position in the enum's declaration order. Each style's
        // getValue must therefore equal its ordinal for the stored int and the preselected row to
        // match.
        CardViewStyle[] styles = CardViewStyle.values();
        String[] names = new String[styles.length];
        for (int i = 0; i < styles.length; i++)
            names[i] = styles[i].name();
        showChoiceDialog("Card view style", names, KEY_CARD_VIEW_STYLE,
                preferences.getInt(KEY_CARD_VIEW_STYLE, CardViewStyle.MATERIAL.getValue()));
    }

    public void onSecurityClicked(View view) {
        startActivity(new Intent(this, SetLockTypeActivity.class));
    }

    public void onApplockClicked(View view) {
        startActivity(new Intent(this, SetLockTypeActivity.class));
    }

    public void onChangePrimaryColorClicked(View view) {
        showColorDialog("Primary color", KEY_PRIMARY_COLOR, getPrimaryColor());
    }

    public void onChangeAccentColorClicked(View view) {
        showColorDialog("Accent color", KEY_ACCENT_COLOR, getAccentColor());
    }

    public void onChangedCustomIconClicked(View view) {
        // The icon colour falls back to the accent colour until one has been stored.
        showColorDialog("Custom icon color", "custom_icon_color", preferences.getInt("custom_icon_color", getAccentColor()));
    }

    public void onCustomThirdActClicked(View view) {
        // Stores 0 for Off and 1 for On as an int under its own key, with Off preselected until a
        // choice exists.
        showChoiceDialog("Custom third act", new String[]{"Off", "On"}, "custom_third_act",
                preferences.getInt("custom_third_act", 0));
    }

    /**
     * Stores the index of the item the user picks under key.
     */
    private void showChoiceDialog(String title, String[] items, final String key, int checked) {
        // The checked row is preselected. A tap stores the choice and closes the dialog at once;
        // there is no OK step, so a pick can't be cancelled.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply writes in the background, but the change listener still fires, so
                        // the screen recolours right away.
                        preferences.edit().putInt(key, which).apply();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A line of colours; OK stores the selected one under key.
     */
    private void showColorDialog(String title, final String key, int color) {
        // The picker is built in code with no attribute set. The minimum height is given in
        // pixels.
        final LineColorPicker picker = new LineColorPicker(this, null);
        picker.setMinimumHeight(120);
        // The palette comes from the picker_colors resource. recycle releases the TypedArray once
        // the colours are copied out, so it must not be read after that.
        TypedArray colors = getResources().obtainTypedArray(R.array.picker_colors);
        int[] palette = new int[colors.length()];
        for (int i = 0; i < palette.length; i++)
            palette[i] = colors.getColor(i, 0);
        colors.recycle();
        picker.setColors(palette);
        picker.setSelectedColor(color);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK stores the colour. Cancel, back, or a tap outside leaves the
                        // stored colour unchanged.
                        preferences.edit().putInt(key, picker.getColor()).apply();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
