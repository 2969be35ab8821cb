/*
 * Builds an equalizer screen that drives the equalizer, bass boost and preset reverb objects held
 * statically by ExoVideoView, and saves their settings. onCreate reads an EqualizerModel from JSON
 * in shared preferences, copies its values into static fields, and sets up five vertical band
 * sliders, a bass dial, a 3D dial, a preset spinner and a line chart of the band values. Each
 * control's listener writes to the live effect and to the model, and band or preset changes also
 * redraw the chart from bandValues. The model is written back as JSON by SaveEqualizer when the
 * user leaves through back. Much of the state is static, so it survives past one instance of the
 * activity.
 */
package org.velsarix.fullhdvideoplayer;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoView;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

public class EqualiActivity extends AppCompatActivity {

    /**
     * Told of each switch change; SwitchCheckListener calls the static checkChangedListener, which
     * must be non-null by the time the switch is toggled.
     */
    public interface onCheckChangedListener {
        void onChecked(boolean checked);
    }

    /**
     * Shows or hides the blocker view, which onCreate makes visible when the equalizer is disabled
     * and hides when it is enabled.
     */
    public void setBlockerVisibility(int visibility) {
        equalizerBlocker.setVisibility(visibility);
    }

    /**
     * Hold -1 only until onCreate copies the saved reverb preset and bass strength from the model.
     */
    public static short reverbPreset = -1;
    public static short bassStrength = -1;

    /**
     * Spinner position of the chosen preset: 0 is "Custom", and position n stands for equalizer
     * preset n-1.
     */
    public static int presetIndex;
    public static float heightScale;
    public static float widthScale;
    public static int screenHeight;
    public static int screenWidth;

    public static boolean equalizerEnabled;
    public static boolean initialized;
    /**
     * onCreate replaces this array with the model's getBandLevels() result; the slider and preset
     * listeners write each level both here and into the model's array.
     */
    public static int bandLevels[] = new int[5];
    public static EqualizerModel equalizerModel;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    public static FrameLayout equalizerBlocker;
    public static onCheckChangedListener checkChangedListener;

    short bandCount;
    /**
     * Band levels shifted up by the range minimum so they start at 0; these are the chart's y
     * values and match the slider values.
     */
    float[] bandValues;
    int virtualizerLevel=0;
    /**
     * Static guard that makes SaveEqualizer skip a save while another one is still running.
     */
    public static boolean saving;

    Context context;
    Spinner presetSpinner;
    ImageView dropdownIcon;
    SwitchCompat enableSwitch;
    ImageView backButton;

    LineChartView chartView;
    Paint paint;
    LineSet lineSet;

    Analoug bassController, virtualizerController;
    /**
     * Filled by the onCreate band loop in band order, so index i is band i; PresetSelectedListener
     * relies on this order.
     */
    BoxedVertical seekBars[] = new BoxedVertical[5];
    private BoxedVertical currentSeekBar;

    @SuppressLint("ResourceType")
    public void setupPresetSpinner() {
        List<String> spinnerArray = new ArrayList<String>();
        // "Custom" takes position 0, which pushes every preset name one position down and gives
        // the i-1 offset used when a preset is applied.
        spinnerArray.add("Custom");
        for (short i = 0 ; i < ExoVideoView.equalizer.getNumberOfPresets(); i++)
            spinnerArray.add(ExoVideoView.equalizer.getPresetName(i));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(spinnerArrayAdapter);
        // Position 0 needs no call because a new spinner already starts on its first item.
        if(this.initialized && presetIndex != 0 )
            presetSpinner.setSelection(presetIndex);
        presetSpinner.setOnItemSelectedListener(new PresetSelectedListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
      // The JSON write runs on the thread pool, so the commit inside SaveEqualizer does not block
      // the UI thread.
      new SaveEqualizer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_equil_new);

        // The editor is kept in a field because SaveEqualizer writes through it later.
        preferences = getSharedPreferences("share", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight= display.getHeight();

        // Scale relative to a 1080x1920 reference screen
        float wF = 1080f;
        float hF = 1920f;
        // Takes the smaller of the two ratios so scaled sizes fit both dimensions, e.g. a
        // 1080x2340 screen gives 2340/1920 = 1.22 and 1080/1080 = 1.0, so heightScale is 1.0.
        heightScale = screenHeight/hF;
        widthScale = screenWidth/wF;
        heightScale = Math.min(heightScale, widthScale);
        // When no model can be parsed from the stored JSON, a fresh EqualizerModel is used
        // instead.
        equalizerModel = new Gson().fromJson(preferences.getString("equalizer", ""), EqualizerModel.class);

        if (equalizerModel==null) {
            equalizerModel = new EqualizerModel();
            equalizerEnabled = false;
            initialized = false;
        }
        // Whether loaded or new, the model's values are copied into the static fields, and
        // initialized is set to true at this point.
        equalizerEnabled = equalizerModel.isEqualizerEnabled();
        initialized = true;
        bandLevels = equalizerModel.getBandLevels();
        presetIndex = equalizerModel.getPresetIndex();
        reverbPreset = equalizerModel.getReverbPreset();
        bassStrength = equalizerModel.getBassStrength();
        // Application context, used later for the error Toast in PresetSelectedListener.
        context = getApplicationContext();
        backButton = findViewById(R.id.equalizer_back_btn);
        enableSwitch = findViewById(R.id.equalizer_switch);
        enableSwitch.setChecked(equalizerEnabled);
        enableSwitch.setOnCheckedChangeListener(new SwitchCheckListener());
        dropdownIcon = findViewById(R.id.spinner_dropdown_icon);
        dropdownIcon.setOnClickListener(new DropdownClickListener());
        presetSpinner = findViewById(R.id.equalizer_preset_spinner);
        equalizerBlocker = findViewById(R.id.equalizerBlocker);
        backButton.setOnClickListener(new BackClickListener());
        // The blocker's visibility follows the saved enabled flag.
        if(equalizerEnabled)
            equalizerBlocker.setVisibility(View.GONE);
        else
            equalizerBlocker.setVisibility(View.VISIBLE);
        chartView = findViewById(R.id.lineChart);
        paint = new Paint();
        lineSet = new LineSet();
        bassController = findViewById(R.id.controllerBass);
        virtualizerController = findViewById(R.id.controller3D);
        bassController.setLabel("BASS");
        virtualizerController.setLabel("3D");
        // Both dials take the accent colour and are invalidated so they redraw with it.
        bassController.progressPaint.setColor(ExoVideoView.accentColor);
        bassController.indicatorPaint.setColor(ExoVideoView.accentColor);
        bassController.invalidate();
        virtualizerController.progressPaint.setColor(ExoVideoView.accentColor);
        virtualizerController.indicatorPaint.setColor(ExoVideoView.accentColor);
        virtualizerController.invalidate();
        if(!initialized) {
            if (ExoVideoView.bassBoost != null) {
                int seekBarProgressValue = 0;
                try {
                    // Scales a rounded strength of 0..1000 onto 0..19 dial steps, e.g. 500 gives
                    // 9500/1000 = 9.
                    seekBarProgressValue = 19 * ExoVideoView.bassBoost.getRoundedStrength() / 1000;

                } catch (Throwable error) {
                    error.printStackTrace();
                }
                if (ExoVideoView.presetReverb != null)
                    try {
                        // Scales a reverb preset number onto the same 19-step span, e.g. preset 3
                        // gives 57/6 = 9.
                        virtualizerLevel = 19 * ExoVideoView.presetReverb.getPreset() / 6;
                    } catch (Throwable error) {
                        error.printStackTrace();
                    }
                bassController.setProgress(0);
                if (virtualizerLevel != 0)
                    virtualizerController.setProgress(1);
                else
                    virtualizerController.setProgress(virtualizerLevel);
            }
            if(ExoVideoView.presetReverb!=null)
                virtualizerLevel = 19 * ExoVideoView.presetReverb.getPreset() / 6;
            bassController.setProgress(1);
            if(virtualizerLevel!=0)
                virtualizerController.setProgress(virtualizerLevel);
            else
                virtualizerController.setProgress(1);
        }
        else {
            // Rebuilds both dial positions from the saved values with the same mappings, e.g.
            // strength 500 gives 9 and preset 6 gives 19; a result of 0 is shown as 1 instead.
            int seekBarProgressValue = 19 * bassStrength / 1000;
            virtualizerLevel = 19 * reverbPreset / 6;
            if(seekBarProgressValue==0)
                bassController.setProgress(1);
            else
                bassController.setProgress(seekBarProgressValue);
            if(virtualizerLevel!=0)
                virtualizerController.setProgress(virtualizerLevel);
            else
                virtualizerController.setProgress(1);
        }
        bassController.setOnProgressChangedListener(new BassProgressListener());
        virtualizerController.setOnProgressChangedListener(new VirtualizerProgressListener());
        TextView eq = new TextView(this);
        eq.setText("Equalizer");
        eq.setTextSize(20);
        eq.setGravity(Gravity.CENTER_HORIZONTAL);
        // The band count is fixed at 5 to match seekBars and the five slider ids in the layout,
        // not the count the equalizer reports.
        bandCount = 5;
        bandValues = new float[bandCount];
        // Min and max bound every band level; each slider's value is the level minus min.
        short min = ExoVideoView.equalizer.getBandLevelRange()[0];
        short max = ExoVideoView.equalizer.getBandLevelRange()[1];
        for (short i = 0; i < bandCount; i++) {
            TextView freqTextView = new TextView(this);
            freqTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            freqTextView.setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
            // The centre frequency is divided by 1000 and the fraction is dropped, e.g. 60000
            // gives "60Hz"; this text becomes the band label and the chart's x label.
            freqTextView.setText((ExoVideoView.equalizer.getCenterFreq(i) / 1000) + "Hz");
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            TextView dbMinTextView = new TextView(this);
            dbMinTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dbMinTextView.setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
            dbMinTextView.setText((min / 100) + "dB");

            TextView dbMaxTextView = new TextView(this);
            dbMinTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dbMaxTextView.setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
            dbMaxTextView.setText((max / 100) + "dB");
            LinearLayout.LayoutParams seekBarRowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            seekBarRowParams.weight = 1;
            currentSeekBar = new BoxedVertical(this);
            TextView seekBarText = new TextView(this);
            // Each band index selects its own slider and label from the layout; the BoxedVertical
            // and TextView created just above are replaced.
            switch(i) {
                case 0: currentSeekBar = findViewById(R.id.seekBar1);
                    seekBarText = findViewById(R.id.textView1); break;
                case 1: currentSeekBar = findViewById(R.id.seekBar2);
                    seekBarText = findViewById(R.id.textView2); break;
                case 2: currentSeekBar = findViewById(R.id.seekBar3);
                    seekBarText = findViewById(R.id.textView3); break;
                case 3: currentSeekBar = findViewById(R.id.seekBar4);
                    seekBarText = findViewById(R.id.textView4); break;
                case 4: currentSeekBar = findViewById(R.id.seekBar5);
                    seekBarText = findViewById(R.id.textView5); break;
            }
            seekBars[i] = currentSeekBar;
            // The band index becomes the view id, because the shared listener code indexes
            // bandValues, bandLevels and the model by getId().
            currentSeekBar.setId(i);
            // Sliders span 0..max-min, e.g. a range of -1500..1500 gives a maximum of 3000.
            currentSeekBar.setMax(max - min);
            seekBarText.setText(freqTextView.getText());
            seekBarText.setTextColor(Color.WHITE);
            seekBarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Copied into a final local so the anonymous listener below can capture this band's
            // index.
            final short bandNum = i;
            if(this.initialized) {
                // Saved levels are shifted by min, e.g. level 300 with min -1500 gives slider
                // value 1800.
                this.bandValues[i] = bandLevels[i] - min;
                this.lineSet.addPoint(freqTextView.getText().toString(), bandValues[i]);
                currentSeekBar.setValue(bandLevels[i] - min);
            }
            else {
                bandValues[i] = ExoVideoView.equalizer.getBandLevel(i) - min;
                this.lineSet.addPoint(freqTextView.getText().toString(), bandValues[i]);
                currentSeekBar.setValue(ExoVideoView.equalizer.getBandLevel(i) - min);
                bandLevels[i] = ExoVideoView.equalizer.getBandLevel(i);
                this.initialized = true;
            }
            // Each move sets the live band level, stores it in the static, local and model arrays,
            // and redraws the chart.
            currentSeekBar.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
                @Override
                public void onPointsChanged(BoxedVertical boxedPoints, int value) {
                    // Turns the slider offset back into a band level, e.g. value 1800 with min
                    // -1500 gives 300.
                    ExoVideoView.equalizer.setBandLevel(bandNum, (short) (min + value));
                    // Reads the level back from the equalizer, so the chart shows what was applied
                    // rather than what was asked for.
                    bandValues[boxedPoints.getId()] = (ExoVideoView.equalizer.getBandLevel(bandNum) - min);
                    bandLevels[boxedPoints.getId()] = min+value;
                    equalizerModel.getBandLevels()[boxedPoints.getId()] = value + min;
                    lineSet.updateValues(bandValues);
                    chartView.notifyDataUpdate();
                }

                @Override
                public void onStartTrackingTouch(BoxedVertical boxedPoints) {
                    // Dragging any slider marks the settings as custom by moving the spinner, the
                    // static index and the model to position 0.
                    presetSpinner.setSelection(0);
                    presetIndex = 0;
                    equalizerModel.setPresetIndex(0);
                }

                @Override
                public void onStopTrackingTouch(BoxedVertical boxedPoints) {
                    //do nothing
                }
            });


        }
        // Called after the band loop because the spinner's listener reads seekBars and bandValues,
        // which the loop fills.
        setupPresetSpinner();
        paint.setColor(Color.parseColor("#555555"));
        // Stroke width grows with the screen scale, e.g. heightScale 1.0 gives 1.1.
        paint.setStrokeWidth((float)(heightScale*1.1));
        lineSet.setColor(ExoVideoView.accentColor);
        lineSet.setSmooth(true);
        lineSet.setThickness(5.0f);
        chartView.setXAxis(false);
        chartView.setYAxis(false);
        chartView.setYLabels(AxisController.LabelPosition.NONE);
        chartView.setXLabels(AxisController.LabelPosition.NONE);
        // The chart's y bounds are fixed and do not follow this device's min and max.
        chartView.setAxisBorderValues(-300,3300);
        chartView.addData(lineSet);
        chartView.show();

        Button button = new Button(this);


        button.setBackgroundColor(ExoVideoView.accentColor);
        button.setTextColor(Color.WHITE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Serialises the whole shared model to JSON under "equalizer", the key onCreate reads back.
     */
    public class SaveEqualizer extends AsyncTask<Void,Void,Void> {

        @Override
        public Void doInBackground(Void... arg0) {
            // When a save is already running this call does nothing, so the state it would have
            // written is not saved by this call.
            if(!saving) {
                saving = true;
                try {
                    preferencesEditor.putString("equalizer", new Gson().toJson(equalizerModel));
                    // commit() writes synchronously, which is why this runs off the UI thread.
                    preferencesEditor.commit();
                } catch (Exception e) {}
                saving = false;
            }
            return null;
        }

    }

    class PresetSelectedListener implements AdapterView.OnItemSelectedListener {

        @SuppressLint("WrongConstant")
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position 0, "Custom", applies no preset and keeps the current band levels.
            if (i != 0)
                try {
                    // Spinner position i is equalizer preset i-1, because "Custom" takes position
                    // 0.
                    ExoVideoView.equalizer.usePreset((short) (i - 1));
                    presetIndex = i;
                    short minEQLevel = ExoVideoView.equalizer.getBandLevelRange()[0];
                    // After applying a preset, the levels are read back from the equalizer so the
                    // sliders, arrays, model and chart all match it.
                    for (short bandIdx = 0; bandIdx < 5; bandIdx++) {
                        seekBars[bandIdx].setValue(ExoVideoView.equalizer.getBandLevel(bandIdx) - minEQLevel);
                        bandValues[bandIdx] = (ExoVideoView.equalizer.getBandLevel(bandIdx) - minEQLevel);
                        bandLevels[bandIdx] = (ExoVideoView.equalizer.getBandLevel(bandIdx));
                        equalizerModel.getBandLevels()[bandIdx] = ExoVideoView.equalizer.getBandLevel(bandIdx);
                    }
                    lineSet.updateValues(bandValues);
                    chartView.notifyDataUpdate();

                }
                catch(Exception ex) {
                    // On failure only a Toast is shown; band changes made before the failure stay
                    // as they are.
                    Toast.makeText(context, "Error while updating Equalizer",Toast.LENGTH_SHORT).show();
                }
            // Runs for every position, including 0 and a failed preset, so the model always keeps
            // the spinner's choice.
            equalizerModel.setPresetIndex(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    class DropdownClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the spinner's dropdown when the arrow icon is tapped.
            presetSpinner.performClick();
        }
    }

    class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The listener is called before the indicator check, so it is notified even when no
            // indicator exists.
            checkChangedListener.onChecked(checked);
            // Without a playback indicator there is nothing to recolour.
            if(ExoVideoPlaybackControlView.equalizerIndicator == null)
                return;
            if(checked)
                ExoVideoPlaybackControlView.equalizerIndicator.setBackground(getResources().getDrawable(R.drawable.smallcircle));
            else
                ExoVideoPlaybackControlView.equalizerIndicator.setBackground(getResources().getDrawable(R.drawable.smallcirclegrey));

        }
    }

    class BassProgressListener implements Analoug.onProgressChangedListener {
        @Override
        public void onProgressChanged(int progress) {
            // Inverse of the 19/1000 dial mapping: progress 9 gives 9000 / 19 = 473.
            bassStrength = (short) (progress * 1000 / 19);
            // The model takes the new strength only after setStrength succeeds; if bassBoost is
            // null or the call throws, the model keeps its old value.
            try {
                ExoVideoView.bassBoost.setStrength(bassStrength);
                equalizerModel.setBassStrength(bassStrength);
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
    }

    class VirtualizerProgressListener implements Analoug.onProgressChangedListener {
        @Override
        public void onProgressChanged(int progress) {
            // Maps 0..19 dial steps onto presets 0..6, e.g. progress 10 gives 60/19 = 3 and
            // progress 19 gives 6.
            reverbPreset = (short) (progress * 6 / 19);
            // Unlike bass, the model is updated before the effect call, so the preset is saved
            // even if setPreset throws.
            equalizerModel.setReverbPreset(reverbPreset);
            try {
                ExoVideoView.presetReverb.setPreset(reverbPreset);
            } catch (Throwable error) {
                error.printStackTrace();
            }
            // Remembers the raw dial position, not the preset number.
            virtualizerLevel = progress;
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sends the back button through onBackPressed, so it saves the model the same way the
            // system back key does.
            onBackPressed();
        }
    }

}
