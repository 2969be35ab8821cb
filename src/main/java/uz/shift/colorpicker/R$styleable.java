/*
 * Integer constants that locate each LineColorPicker attribute within the attribute-id array
 * declared last.
 */
package uz.shift.colorpicker;

public final class R$styleable {

  public static final int LineColorPicker_colors = 0x00000000;

  public static final int LineColorPicker_orientation = 0x00000001;

  public static final int LineColorPicker_selectedColorIndex = 0x00000002;

  /**
   * Holds three entries, so the index constants 0, 1 and 2 each select one.
   */
  public static final int[] LineColorPicker = { 0x7f040101, 0x7f0402b0, 0x7f0402fb };

}
