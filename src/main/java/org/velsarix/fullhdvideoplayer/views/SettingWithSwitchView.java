/*
 * A settings row that inflates its own layout and reads its title, caption, preference key and
 * default value from XML attributes. The whole row handles taps: a tap flips the switch and writes
 * the new state to the default preferences under the row's key.
 */
package org.velsarix.fullhdvideoplayer.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * A settings row with a title, a caption and a switch. A tap flips the switch and stores it in the
 * default preferences under the row's settingPreferenceKey.
 */
public class SettingWithSwitchView extends LinearLayout implements View.OnClickListener {

    private final String preferenceKey;
    private final SwitchCompat switchView;
    private final SharedPreferences preferences;

    public SettingWithSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes this LinearLayout the parent, so the findViewById
        // calls below find the row's children.
        LayoutInflater.from(context).inflate(R.layout.view_setting_switch, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingWithSwitchView);
        preferenceKey = a.getString(R.styleable.SettingWithSwitchView_settingPreferenceKey);
        ((TextView) findViewById(R.id.setting_title)).setText(a.getString(R.styleable.SettingWithSwitchView_settingTitle));
        ((TextView) findViewById(R.id.setting_caption)).setText(a.getString(R.styleable.SettingWithSwitchView_settingCaption));
        // The default is used only while the key has never been written.
        boolean defaultValue = a.getBoolean(R.styleable.SettingWithSwitchView_settingDefaultValue, false);
        // All attributes are read before recycle; the TypedArray must not be used after this.
        a.recycle();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        switchView = findViewById(R.id.setting_switch);
        // The switch ignores direct taps, so a tap reaches the row's listener and toggles once,
        // not twice.
        switchView.setClickable(false);
        switchView.setChecked(preferences.getBoolean(preferenceKey, defaultValue));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switchView.setChecked(!switchView.isChecked());
        // The switch's new state is stored with apply, which writes asynchronously; readers of the
        // same preferences see the value at once.
        preferences.edit().putBoolean(preferenceKey, switchView.isChecked()).apply();
    }
}
