package org.velsarix.fullhdvideoplayer;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * Each value in this enumeration represents a style (layout) for album lists.
 */
public enum CardViewStyle {

    MATERIAL(0, R.layout.card_album_material);

    int value, layoutId;

    CardViewStyle(int value, int layoutId) {
        this.value = value;
        this.layoutId = layoutId;
    }

    /**
     * Every stored value maps to MATERIAL, the only style, so an unknown or outdated value still
     * yields a usable layout.
     */
    public static CardViewStyle fromValue(int value) {
       return MATERIAL;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getValue() {
        return value;
    }

}
