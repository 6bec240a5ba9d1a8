/*
 * Receives the result of an asynchronous content query and copies track details from its first row
 * into one of two preview screens, chosen by mode. Mode 0 reads only album_id into Audio_prev_flt;
 * any other mode fills in Audio_preview's id, album art and title. In both modes the cursor is
 * closed and the screen's refresh method runs, whether the query returned rows, no rows or null.
 */
package app.playback.binder;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;

import androidx.preference.PreferenceManager;

import artwork.AlbumArtLoader;
import mp3.music.download.player.music.search.activity.Audio_prev_flt;
import mp3.music.download.player.music.search.activity.Audio_preview;
import mp3.music.download.player.music.search.activity.PermissionActivityWithEventBus;

// mode: 0 = Audio_prev_flt.refresh(), otherwise Audio_preview.refreshInfo().
public final class QueryCompleteHandler extends AsyncQueryHandler {

    public final int mode;
    /**
     * Declared as the common base class; each mode casts it to the screen it expects.
     */
    public final PermissionActivityWithEventBus target;

    public QueryCompleteHandler(PermissionActivityWithEventBus target, ContentResolver contentResolver, int mode) {
        super(contentResolver);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        PermissionActivityWithEventBus o = this.target;
        switch (mode) {
            case 0: {
                Audio_prev_flt pact = (Audio_prev_flt) o;
                // Only the first row is read; with no rows, albumId keeps its earlier value.
                if (cursor != null && cursor.moveToFirst()) {
                    int colAlbumId = cursor.getColumnIndex("album_id");
                    // getColumnIndex returns -1 for an absent column, so a projection without
                    // album_id leaves the field unchanged.
                    if (colAlbumId >= 0) {
                        pact.albumId = cursor.getLong(colAlbumId);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                pact.refresh();
                return;
            }
            default: {
                Audio_preview act = (Audio_preview) o;
                if (cursor != null && cursor.moveToFirst()) {
                    int colTitle       = cursor.getColumnIndex("title");
                    int colArtist      = cursor.getColumnIndex("artist");
                    int colTrackId     = cursor.getColumnIndex("_id");
                    int colDisplayName = cursor.getColumnIndex("_display_name");
                    int colAlbumId     = cursor.getColumnIndex("album_id");
                    // Album art is loaded only when _id is present; the art URI is the media
                    // albumart path followed by the album id, so album 42 ends in albumart/42.
                    if (colTrackId >= 0) {
                        act.audioId = cursor.getLong(colTrackId);
                        try {
                            AlbumArtLoader.getInstance().load(PreferenceManager.getDefaultSharedPreferences(act.context), cursor.getLong(colAlbumId), "content://media/external/audio/albumart/" + cursor.getLong(colAlbumId), act.albumArt);
                            // If loading throws, the view is not made visible here, but
                            // showAlbumArt(true) still runs.
                            act.albumArt.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        act.showAlbumArt(true);
                    }
                    // The title takes precedence; the display name is used only when the title
                    // column is missing, not when its value is empty.
                    if (colTitle >= 0) {
                        String title = cursor.getString(colTitle);
                        act.titleView.setText(title);
                        if (colArtist >= 0) {
                            cursor.getString(colArtist);
                        }
                    } else if (colDisplayName >= 0) {
                        String name = cursor.getString(colDisplayName);
                        act.titleView.setText(name);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Runs after the cursor is closed, on every completion.
                act.refreshInfo();
                return;
            }
        }
    }
}
