/*
 * Text watcher whose type decides how it reads its target. Type 0 treats the target as a Button
 * and enables it only while the text is non-empty. Any other type treats the target as a
 * SubtitleDialog and sets useHashSearch true only for text longer than three characters. Type 0
 * reacts only in onTextChanged, and the other types react only in afterTextChanged.
 */
package app.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import app.subtitle.SubtitleDialog;

public final class PlaylistNameWatcher implements TextWatcher {
    public final int type;
    public final Object target;

    public PlaylistNameWatcher(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (type) {
            case 0:
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (type) {
            case 0:
                String charSequence = s.toString();
                Button button = (Button) target;
                // Whitespace counts as text here, so a name made only of spaces enables the
                // button; RenameClickListener then trims it to empty and just dismisses.
                if (charSequence == null || charSequence.equals("")) {
                    button.setEnabled(false);
                    return;
                } else {
                    button.setEnabled(true);
                    return;
                }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (type) {
            case 0:
                return;
            default:
                SubtitleDialog subtitleDialog = (SubtitleDialog) target;
                // For example, four characters set useHashSearch true, while three or fewer, or a
                // null editable, set it false.
                if (editable == null || editable.length() <= 3) {
                    subtitleDialog.useHashSearch = Boolean.valueOf(false);
                    return;
                } else {
                    subtitleDialog.useHashSearch = Boolean.valueOf(true);
                    return;
                }
        }
    }
}
