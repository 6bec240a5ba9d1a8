package browser;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.media.MediaStoreUtils;
import mp3.music.download.player.music.search.R;
import songs.SongListFragment;

/**
 * The songs of one artist, album or genre (arguments "category" 100/101/102 and "key", the item
 * id), loaded by BackgroundTask kind 1. A tap plays from the row, ⋮ gives the song actions
 * (ConfigHolder 16), a long press starts multi-select.
 */
public class BrowserFragment extends SongListFragment<BrowserState> {

    public BrowserFragment() {
        super(BrowserState.class, 1, 4, 16);
    }

    /**
     * The songs of the category item, in MediaStoreUtils.songProjection columns.
     */
    public Cursor loadCursor(String key, String title) {
        // title holds the category number as text, as onCreate stores it.
        int category = Integer.parseInt(title);
        if (category == 102) {
            // For a genre, key is the genre id, and the songs are read from that genre's members
            // table, sorted by title.
            return getContext().getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(key)),
                    MediaStoreUtils.songProjection, null, null, MediaStore.Audio.Media.TITLE);
        }
        // Every other category, artist 100 and album 101 among them, goes to MediaStoreUtils with
        // the category passed along.
        return MediaStoreUtils.queryTracksByArtistOrAlbum(getActivity(), key, category);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        // Only when the state has no key yet, so state that was kept is not overwritten by the
        // arguments.
        if (args != null && state.key == null) {
            // A missing category falls back to 101, an album.
            state.title = String.valueOf(args.getInt("category", 101));
            state.key = args.getString("key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return bindList(inflater.inflate(R.layout.fragment_album, container, false), 1);
    }
}
