/*
 * Builds one tappable colour cell for the picker palette. It inflates the swatch layout into
 * itself and paints the swatch image with a SwatchDrawable of the given colour. The checkmark
 * shows only for the checked cell, and a click reports the cell's colour to the dialog's
 * onColorSelected.
 */
package com.alrivel.colorpick;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import mp3.music.download.player.music.search.R;

public final class ColorSwatchView extends FrameLayout implements View.OnClickListener {
    public final int color;
    public final ColorPickerDialog dialog;

    public ColorSwatchView(Context context, int color, boolean checked, ColorPickerDialog dialog) {
        super(context);
        this.color = color;
        this.dialog = dialog;

        LayoutInflater.from(context).inflate(R.layout.color_picker_swatch, this);
        ImageView swatchImage = (ImageView) findViewById(R.id.color_picker_swatch);
        ImageView checkmarkImage = (ImageView) findViewById(R.id.color_picker_checkmark);

        Drawable[] colorDrawable = {ContextCompat.getDrawable(getContext(), R.drawable.color_picker_swatch)};
        SwatchDrawable drawable = new SwatchDrawable(colorDrawable, color);

        swatchImage.setImageDrawable(drawable);
        // GONE rather than INVISIBLE, so the hidden checkmark takes no layout space.
        if (checked)
            checkmarkImage.setVisibility(View.VISIBLE);
        else
            checkmarkImage.setVisibility(View.GONE);

        setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // With a null dialog, clicks do nothing.
        if (dialog != null) {
            dialog.onColorSelected(color);
        }
    }
}
