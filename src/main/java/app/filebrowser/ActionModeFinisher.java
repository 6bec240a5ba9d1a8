/*
 * Completion callback that closes a contextual action bar once a media store action reports that
 * it is done. Every branch of the switch does the same thing: it finishes the stored mode when
 * that mode is non-null. A null mode therefore makes onComplete a no-op for any kind.
 */
package app.filebrowser;

import androidx.appcompat.view.ActionMode;

import app.media.CompletionCallback;

public final class ActionModeFinisher implements CompletionCallback {

    public final int kind;
    public final ActionMode actionMode;

    public ActionModeFinisher(ActionMode actionMode, int kind) {
        this.kind = kind;
        this.actionMode = actionMode;
    }

    @Override
    public final void onComplete() {
        ActionMode mode = this.actionMode;
        switch (kind) {
            default:
                if (mode != null) {
                    // Completes the action
                    mode.finish();
                }
                break;

            case 1:
                if (mode != null) {
                    // Finish the action mode
                    mode.finish();
                }
                break;

            case 2:
                if (mode != null) {
                    // Finish the action mode
                    mode.finish();
                }
                break;
        }
    }
}
