/*
 * Turns a spinner pick into the three-letter language code the subtitle dialog searches with. It
 * also empties the dialog's result list, so results for the old language disappear.
 */
package app.subtitle;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

import mp3.music.download.player.music.search.R;

public final class LanguageSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final SubtitleDialog dialog;

    public LanguageSpinnerListener(SubtitleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String lang;
        // The entry at the spinner position is a language code in the form Locale.getLanguage
        // reports, and the TypedArray is recycled right after this single read.
        TypedArray subVals = dialog.getResources().obtainTypedArray(R.array.sub_vals);
        lang = subVals.getString(position);
        subVals.recycle();
        String code = "";
        // The first available locale with that language supplies its ISO 639-2 code, e.g. "de"
        // becomes "deu". With no match the code stays empty.
        for (Locale lc : Locale.getAvailableLocales()) {
            if (lang.equals(lc.getLanguage())) {
                code = lc.getISO3Language();
                break;
            }
        }
        dialog.languageCode = code;
        dialog.adapter.items = null;
        dialog.adapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
