/*
 * Holds attribute-id arrays used to read styled attributes; readers address entries by position,
 * so ColorPreference's indices 0, 1, 2 and 13 shift if ids are inserted or reordered.
 */
package com.alrivel.colorpick;

public abstract class ColorPickerAttrs {
    public static final int[] paletteAttrs = new int[]{
          2130969013, 2130969015, 2130969022
         };

    public static final int[] swatchAttrs = new int[]{
          2130969011, 2130969012, 2130969013, 2130969023
         };

    public static final int[] preferenceAttrs = new int[]{
          2130968636, 2130968959, 2130968962, 2130969009, 2130969010, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969061
         };
}
