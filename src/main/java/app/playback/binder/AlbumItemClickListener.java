package app.playback.binder;

import android.os.Handler;
import android.view.View;

import app.ui.adapter.TrackCursorAdapter;
import app.ads.OnItemClickListener;

/**
 * Opens the tapped track in the audio editor, deferred to a later pass of the current thread's looper.
 */
public final class AlbumItemClickListener implements OnItemClickListener {

    public final AlbumFragment fragment;

    public AlbumItemClickListener(AlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int position, View v) {
        TrackCursorAdapter trackCursorAdapter = (TrackCursorAdapter) fragment.recyclerView.getAdapter();
        // Taps before the adapter has a cursor are ignored.
        if (trackCursorAdapter.cursor == null) {
            return;
        }
        Handler handler = new Handler();
        handler.post(new PlayAtPositionRunnable(this, position));
    }
}
