/*
 * A plain holder that Gson fills from the saved JSON; ExoVideoView reads it once, when it creates
 * the audio effects.
 */
package org.velsarix.fullhdvideoplayer;

/**
 * The equalizer screen's state, saved as JSON. Reverb preset and bass strength stay -1 until set.
 */
public class EqualizerModel {

    public boolean enabled;
    /**
     * One level per band, at indices 0 to 4.
     */
    private int[] bandLevels = new int[5];
    /**
     * 0 means the five band levels are used; any other value n selects equalizer preset n - 1.
     */
    private int presetIndex;
    private short reverbPreset = -1;
    private short bassStrength = -1;

    public boolean isEqualizerEnabled() {
        return enabled;
    }

    public int[] getBandLevels() {
        return bandLevels;
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    public void setPresetIndex(int presetIndex) {
        this.presetIndex = presetIndex;
    }

    public short getReverbPreset() {
        return reverbPreset;
    }

    public void setReverbPreset(short reverbPreset) {
        this.reverbPreset = reverbPreset;
    }

    public short getBassStrength() {
        return bassStrength;
    }

    public void setBassStrength(short bassStrength) {
        this.bassStrength = bassStrength;
    }
}
