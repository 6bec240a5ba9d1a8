/*
 * Property adapter for ObjectAnimator that picks its target by kind. Kind 0 reads and writes a
 * PlayPauseDrawable's float progress; any other kind uses a PlayPauseView's integer color. Each
 * set unboxes the value into that field and invalidates the target so it redraws. An object that
 * does not match the kind fails with ClassCastException.
 */
package app.ads;

import android.util.Property;

import mp3.music.download.player.music.search.extras.PlayPauseView;

public final class PlayPauseProperty extends Property {
    public final int kind;

    public PlayPauseProperty(Class type, String name, int kind) {
            super(type, name);
        this.kind = kind;
    }

    @Override
    public final Object get(Object object) {
        switch (kind) {
            case 0:
                return ((PlayPauseDrawable) object).progress;
            default:
                return ((PlayPauseView) object).color;
        }
    }

    @Override
    public final void set(Object object, Object value) {
        switch (kind) {
            case 0:
                PlayPauseDrawable drawable = (PlayPauseDrawable) object;
                drawable.progress = (Float)value;
                drawable.invalidateSelf();
                break;
            default:
                PlayPauseView view = (PlayPauseView) object;
                view.color = (Integer) value;
                view.invalidate();
        }

    }
}
