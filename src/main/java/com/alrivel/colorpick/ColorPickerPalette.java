/*
 * Lays out colour swatches as a table: init fixes the column count, the swatch side and the margin
 * in pixels, then drawPalette rebuilds the rows, starting a new TableRow every `columns` colours
 * and checking each swatch whose colour equals the selected one. init must run before drawPalette,
 * since a column count of 0 would make the modulo test throw.
 */
package com.alrivel.colorpick;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * The swatch grid of ColorPickerDialog: rows of `columns` ColorSwatchViews, the selected colour
 * checked.
 */
public class ColorPickerPalette extends TableLayout {
    public ColorPickerDialog dialog;
    public int columns;
    public int swatchLength;
    public int marginSize;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** size 1 gives large swatches, any other value small ones. */
    public void init(int size, int columns, ColorPickerDialog dialog) {
        // A column count below 1 falls back to 4, which also keeps the i % columns test from
        // dividing by zero.
        this.columns = columns < 1 ? 4 : columns;
        this.dialog = dialog;
        // Example: size 1 gives 64 dp swatches with 8 dp margins, which is 128 px and 16 px at
        // density 2.
        swatchLength = dp(size == 1 ? 64 : 48);
        marginSize = dp(size == 1 ? 8 : 4);
    }

    public void drawPalette(int[] colors, int selectedColor) {
        if (colors == null) {
            return;
        }
        // Old rows are dropped so a redraw replaces the grid instead of appending to it; a null
        // array returns earlier and leaves the current grid as it is.
        removeAllViews();
        TableRow row = null;
        for (int i = 0; i < colors.length; i++) {
            // With 4 columns, indices 0, 4 and 8 open rows, so 10 colours give rows of 4, 4 and 2;
            // index 0 always opens a row, so row is set before its first use.
            if (i % columns == 0) {
                row = new TableRow(getContext());
                addView(row);
            }
            // Every entry equal to selectedColor is checked, so duplicate colours are all checked.
            ColorSwatchView swatch = new ColorSwatchView(getContext(), colors[i], colors[i] == selectedColor, dialog);
            TableRow.LayoutParams params = new TableRow.LayoutParams(swatchLength, swatchLength);
            params.setMargins(marginSize, marginSize, marginSize, marginSize);
            swatch.setLayoutParams(params);
            row.addView(swatch);
        }
    }

    private int dp(int value) {
        // The cast truncates: 48 dp at density 1.5 is 72 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
