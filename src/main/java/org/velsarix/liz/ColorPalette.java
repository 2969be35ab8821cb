/*
 * Static colour helper for changing a colour's alpha while keeping its red, green and blue.
 */
package org.velsarix.liz;

import android.graphics.Color;

public class ColorPalette {

    /**
     * Replaces the colour's alpha with alpha (0 transparent to 255 opaque).
     */
    public static int applyAlpha(int color, int alpha) {
        // For example, 0xFF112233 with alpha 128 gives 0x80112233.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
