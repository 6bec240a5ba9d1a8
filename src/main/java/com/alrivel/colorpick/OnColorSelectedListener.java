/*
 * Callback that receives a chosen ARGB colour; ColorPreference implements it.
 */
package com.alrivel.colorpick;

public interface OnColorSelectedListener {

    void onColorSelected(int color);

}
