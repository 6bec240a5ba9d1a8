/*
 * Provides a settings row that shows the stored colour as a circle and opens a ColorPickerDialog
 * when tapped. The constructor reads the palette, title, column count and custom-entry flag from
 * the row's attributes. onClick hands these and the current colour to a new dialog and registers
 * the preference as its listener. The dialog reports back through onColorSelected, which stores
 * the colour and repaints the circle that onBindViewHolder created. When the preference is not
 * persistent, the colour, palette and column count survive instance-state saves through SavedState
 * instead.
 */
package com.alrivel.colorpick;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import mp3.music.download.player.music.search.R;

public class ColorPreference extends Preference implements OnColorSelectedListener {

    /**
     * Current colour as ARGB; once onSetInitialValue has run it holds the stored or default value.
     */
    public int color;
    public final String title;
    /**
     * Stays null when the palette attribute is absent; onClick then falls back to five fixed
     * colours.
     */
    public int[] presetColors;
    public int columns;
    public final boolean allowCustom;

    public View colorView;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ColorPickerAttrs.preferenceAttrs, 0, 0);
        try {
            // Index 1 of preferenceAttrs names an int-array resource; a result of 0 means the
            // attribute is unset.
            final int presetColorsResId = a.getResourceId(1, 0);
            if (presetColorsResId != 0)
                presetColors = getContext().getResources().getIntArray(presetColorsResId);

            // The title is looked up in order: a string resource at index 13, then a literal
            // string at that index, then the default title resource.
            final int titleResId = a.getResourceId(13, 0);
            if (titleResId != 0)
                title = getContext().getResources().getString(titleResId);
            else {
                String titleText = a.getString(13);
                if (titleText == null) {
                    titleText = getContext().getResources().getString(
                            R.string.color_picker_default_title);
                }
                title = titleText;
            }

            // Without these attributes there are 2 columns and no custom entry.
            columns = a.getInt(2, 2);
            allowCustom = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // A missing default value falls back to opaque black.
        return a.getInteger(index, 0xff000000);
    }

    @Override
    public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restoring reads the stored int, or black if nothing is stored; otherwise the supplied
        // default becomes the colour and is written at once.
        if (restorePersistedValue) {
            color = this.getPersistedInt(0xff000000);
        } else {
            color = (Integer) defaultValue;
            persistInt(color);
        }
    }

    @Override
    public final void onClick() {
        int[] presetColors = this.presetColors;
        if (presetColors == null || presetColors.length == 0)
            presetColors = new int[]{0xff000000, 0xffffffff, 0xffff0000, 0xff00ff00, 0xff0000ff};
        int color = this.color;
        int columns = this.columns;

        ColorPickerDialog fragment = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("columns", columns);
        // The dialog always gets size 2, whatever the attributes say.
        args.putInt("size", 2);
        args.putBoolean("allow_custom", allowCustom);
        fragment.setArguments(args);
        // Hand the colors to the dialog, redrawing its palette if it already exists
        if (fragment.colors != presetColors || fragment.selectedColor != color) {
            fragment.colors = presetColors;
            fragment.selectedColor = color;
            ColorPickerPalette palette = fragment.palette;
            if (palette != null) {
                palette.drawPalette(presetColors, color);
            }
        }
        // The dialog's choice comes back through onColorSelected on this preference.
        fragment.listener = this;
        // The preference's context wraps the FragmentActivity (PreferenceFragmentCompat themes it).
        Context context = getContext();
        // The preference must be hosted by a FragmentActivity somewhere in this wrapper chain, or
        // the cast below fails.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        fragment.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }

    @Override
    public final void onColorSelected(int color) {
        // The change listener may refuse the colour; it runs before the value is stored.
        if (!callChangeListener(color))
            return;
        // persistInt writes only when the preference is persistent; the field is updated either
        // way.
        persistInt(color);
        this.color = color;
        // colorView exists only after onBindViewHolder has run.
        if (colorView != null) {
            ((ShapeDrawable)colorView.getBackground()).getPaint().setColor(this.color);
            colorView.invalidate();
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View preference = holder.itemView;

        // Each bind builds a fresh swatch and overwrites colorView, so onColorSelected repaints
        // only the most recently bound row.
        colorView = new View(getContext());
        // Converts 48 dp to pixels and truncates the result, for example 96 px at density 2.0.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getContext().getResources().getDisplayMetrics());
        colorView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        colorView.setBackground(new ShapeDrawable(new OvalShape()));
        ((ShapeDrawable)colorView.getBackground()).getPaint().setColor(this.color);

        ViewGroup frame = (ViewGroup) preference.findViewById(android.R.id.widget_frame);
        frame.setVisibility(View.VISIBLE);
        // A recycled row still holds the swatch of its previous binding.
        frame.removeAllViews();
        frame.addView(colorView);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference gets its colour back from storage, so it keeps only the parent
        // state.
        if (isPersistent())
            return superState;

        // The title and allowCustom are rebuilt by the constructor, so they are not saved.
        final SavedState myState = new SavedState(superState);
        myState.color = this.color;
        myState.presetColors = this.presetColors;
        myState.columns = this.columns;

        return myState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The class must match exactly; any other state, including null, goes to the superclass
        // unchanged.
        if (state != null && state.getClass().equals(SavedState.class)) {
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            this.color = myState.color;
            this.presetColors = myState.presetColors;
            this.columns = myState.columns;

            if (colorView != null) {
                // Repaints an already bound swatch with the restored colour.
                colorView.setBackground(new ShapeDrawable(new OvalShape()));
                ((ShapeDrawable)colorView.getBackground()).getPaint().setColor(this.color);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Carries the colour, palette and column count across instance-state saves when nothing is
     * persisted.
     */
    public static class SavedState extends BaseSavedState {

        public int color;
        public int[] presetColors;
        public int columns;

        /**
         * The framework looks up this static CREATOR when it unparcels the state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        public SavedState(Parcelable superState) {
            super(superState);
        }

        // The fields are read by SavedStateCreator
        public SavedState(Parcel in) {
            super(in);
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The write order must match the reads in SavedStateCreator.createFromParcel; a null
            // palette is written as length -1 and read back as null.
            dest.writeInt(color);
            dest.writeIntArray(presetColors);
            dest.writeInt(columns);
        }

    }
}
