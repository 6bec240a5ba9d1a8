/*
 * Shows a swatch palette and an optional hex entry row, and reports the chosen colour to a
 * listener set by the caller before closing. Arguments are read in onCreate and the view is built
 * in onCreateDialog. The palette calls back into onColorSelected, which forwards the colour,
 * redraws the selection when it has changed and dismisses the dialog. colors and selectedColor
 * survive re-creation through the saved state, but the caller must set listener again.
 */
package com.alrivel.colorpick;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import mp3.music.download.player.music.search.R;

/**
 * Palette dialog: a grid of colour swatches (ColorPickerPalette) and, with "allow_custom", a hex
 * field whose OK button (MenuClickListener 0) picks the typed colour. Arguments: "title",
 * "columns", "size" (1 large, 2 small swatches) and "allow_custom"; the caller sets colors,
 * selectedColor and listener before showing it.
 */
public class ColorPickerDialog extends DialogFragment implements OnColorSelectedListener {
    public int[] colors;
    public int selectedColor;
    public ColorPickerPalette palette;
    public OnColorSelectedListener listener;

    public String title;
    public int columns;
    public int size;
    public boolean allowCustom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: columns and size 0, no title and no
        // custom row.
        if (args != null) {
            title = args.getString("title");
            columns = args.getInt("columns");
            size = args.getInt("size");
            allowCustom = args.getBoolean("allow_custom");
        }
        // After a re-creation the palette comes back from the saved state; the listener does not.
        if (savedInstanceState != null) {
            colors = savedInstanceState.getIntArray("colors");
            selectedColor = savedInstanceState.getInt("selected_color");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.color_picker_dialog, null);
        palette = (ColorPickerPalette) view.findViewById(R.id.color_picker);
        // The palette must be set up before drawPalette is called; this dialog is passed in as its
        // selection callback.
        palette.init(size, columns, this);
        View hexRow = view.findViewById(R.id.color_hex_row);
        if (allowCustom) {
            EditText hex = (EditText) view.findViewById(R.id.color_hex);
            // %08X writes all eight hex digits, alpha included, e.g. opaque red 0xFFFF0000 gives
            // #FFFF0000.
            hex.setText(String.format("#%08X", selectedColor));
            hex.addTextChangedListener(new TextChangeWatcher(hex, getActivity(), 0));
            Button ok = (Button) view.findViewById(R.id.color_hex_ok);
            ok.setOnClickListener(new MenuClickListener(0, this, hex));
        } else {
            hexRow.setVisibility(View.GONE);
        }
        // colors is null when the caller set none and no state was saved; the palette then stays
        // empty.
        if (colors != null) {
            palette.drawPalette(colors, selectedColor);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(title).setView(view).create();
    }

    @Override
    public void onColorSelected(int color) {
        // The listener is told even when the same colour is picked again; only the redraw depends
        // on a change.
        if (listener != null) {
            listener.onColorSelected(color);
        }
        if (color != selectedColor) {
            selectedColor = color;
            if (palette != null && colors != null) {
                palette.drawPalette(colors, selectedColor);
            }
        }
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // colors may be null; onCreate then restores null from this key.
        outState.putIntArray("colors", colors);
        outState.putInt("selected_color", selectedColor);
    }

    /** "#RRGGBB" or "#AARRGGBB"; anything else throws IllegalArgumentException. */
    public static int parseHexColor(String hex) {
        return Color.parseColor(hex);
    }
}
