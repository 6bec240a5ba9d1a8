package app.background;

import androidx.appcompat.view.ActionMode;

import app.media.CompletionCallback;

import app.video.helper.ActionCallback;

/**
 * Ends the action mode when a task or a video menu action finishes; every type behaves the same, and a
 * null mode is allowed.
 */
public final class ActionModeFinisher implements CompletionCallback, ActionCallback {
    public final int type;
    public final ActionMode actionMode;

    public ActionModeFinisher(ActionMode actionMode, int type) {
        this.type = type;
        this.actionMode = actionMode;
    }

    @Override
    public void onFinished() {
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onComplete() {
        switch (type) {

    case 0: {
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }

        break;
    }

    case 1: {
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }

        break;
    }
    default: {
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
    }
}
    }
}
