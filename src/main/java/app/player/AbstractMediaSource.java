/*
 * Abstract base for MediaDataSource implementations; it adds nothing of its own.
 */
package app.player;

import android.media.MediaDataSource;

public abstract class AbstractMediaSource extends MediaDataSource {
    public AbstractMediaSource() {
    }
}
