/*
 * Backs the search results list. Each item's class picks its view type, every type uses a
 * SearchResultViewHolder, and binding fills the title, subtitle, album art and menu listener. Song
 * rows attach a MusicMenuClickListener, while artist and album rows attach an
 * AlbumMenuClickListener told which kind it is. The popup later resolves song ids from the same
 * items list at the bound position. The activity must be set before views are created, because
 * inflation and string lookups go through it.
 */
package app.ui.adapter;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import audio.AudioFormats;
import app.media.MediaStoreUtils;
import artwork.AlbumArtLoader;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.Activity_search;
import app.ads.CacheRecord;
import app.ads.SizedRecord;
import app.ads.SongEntry;

/**
 * A mixed list: SongEntry track 99, SizedRecord artist 100, CacheRecord album 101, String header 108, anything else 109.
 */
public final class SearchResultAdapter extends RecyclerView.Adapter {
    public Activity_search activity;
    /**
     * Holds raw SongEntry, SizedRecord, CacheRecord and String items, and a null list counts as
     * empty.
     */
    public List items;
    /**
     * Passed with every album art request to AlbumArtLoader.
     */
    public SharedPreferences preferences;
    public int mode;


    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * The checks run in this order, so an item matching more than one type gets the earlier one. A
     * null list gives 109, the type that binds nothing.
     */
    public int getItemViewType(int position) {
        if (items == null) {
            return 109;
        } else if (items.get(position) instanceof SongEntry) {
            return 99;
        } else if (items.get(position) instanceof CacheRecord) {
            return 101;
        } else if (items.get(position) instanceof SizedRecord) {
            return 100;
        } else {
            return items.get(position) instanceof String ? 108 : 109;
        }
    }


    /**
     * Only the header type has its own layout. Track, artist, album and unknown items all inflate
     * the same track row.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View headerView;
        SearchResultViewHolder viewHolder;

        switch (viewType) {

        case 108:
            headerView = LayoutInflater.from(activity).inflate(R.layout.header_search, parent, false);
            viewHolder = new SearchResultViewHolder(this, headerView);
            break;
        case 101:
            View albumView = LayoutInflater.from(activity).inflate(R.layout.row_item_track, parent, false);
            viewHolder = new SearchResultViewHolder(this, albumView);
            break;
        case 100:
            View artistView = LayoutInflater.from(activity).inflate(R.layout.row_item_track, parent, false);
            viewHolder = new SearchResultViewHolder(this, artistView);
            break;
        case 99:
            View trackView = LayoutInflater.from(activity).inflate(R.layout.row_item_track, parent, false);
            viewHolder = new SearchResultViewHolder(this, trackView);
            break;
        default:
            View rowView = LayoutInflater.from(activity).inflate(R.layout.row_item_track, parent, false);
            viewHolder = new SearchResultViewHolder(this, rowView);
            break;
        }

        return viewHolder;
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
    }


    /**
     * Each bind attaches new listeners that capture this position, so their menus act on the item
     * at the position bound here.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
        int viewType = getItemViewType(position);

        switch (viewType) {

        case 99:

            SongEntry item = (SongEntry) items.get(position);
            viewHolder.titleView.setText(item.title);

            String trackArtist = item.artist;
            String trackAlbum = item.album;

            String[] projection = MediaStoreUtils.songProjection;

            // The subtitle stays empty when both values are null, or when both are "<unknown>". If
            // only one is "<unknown>", the other is shown alone. If one is null or empty, the
            // album is shown when the artist is null or empty, otherwise the artist.
            String subtitle = "";
            if (trackArtist != null || trackAlbum != null) {
                if (trackArtist != null && trackAlbum != null && !trackArtist.isEmpty() && !trackAlbum.isEmpty()) {
                    if (!trackArtist.equals("<unknown>") || !trackAlbum.equals("<unknown>")) {
                        if (trackArtist.equals("<unknown>")) {
                            subtitle = trackAlbum;
                        } else if (trackAlbum.equals("<unknown>")) {
                            subtitle = trackArtist;
                        } else {
                            // An album under 15 characters leaves the artist 30 minus its length.
                            // Example: an 8-character album gives len 22, so a 30-character artist
                            // becomes its first 22 characters plus "..", and the album stays
                            // whole. A 20-character album gives len 15, cutting both at 15.
                            int len = trackAlbum.length() < 15 ? 30 - trackAlbum.length() : 15;
                            String artistResult;
                            if (trackArtist.length() > len) {
                                artistResult = trackArtist.substring(0, len) + "..";
                            } else {
                                artistResult = trackArtist;
                            }

                            String albumResult;
                            if (trackAlbum.length() > len) {
                                albumResult = trackAlbum.substring(0, len) + "..";
                            } else {
                                albumResult = trackAlbum;
                            }

                            // The trimmed artist and album are joined with " | " as separator.
                            subtitle = AudioFormats.joinNameWithExtension(artistResult, " | ", albumResult);
                        }
                    }
                } else if (trackArtist == null || (trackAlbum != null && trackArtist.isEmpty())) {
                    subtitle = trackAlbum;
                } else {
                    subtitle = trackArtist;
                }
            }


            viewHolder.subtitleView.setText(subtitle);

            long albumId = item.albumId;
            // Art is requested by album id from the MediaStore album art URI for that id.
            AlbumArtLoader.getInstance().load(preferences, albumId, "content://media/external/audio/albumart/" + albumId, viewHolder.thumbView);
            viewHolder.menuView.setOnClickListener(new MusicMenuClickListener(this, position, 2));

            break;
        case 100:

            SizedRecord artistItem = (SizedRecord) items.get(position);
            viewHolder.titleView.setText(artistItem.artist);

            // Example: counts 3 and 12 give labels like "3 Album" and "12 Songs", which the
            // merge_string format then combines in that order.
            String albumLabel = artistItem.albumCount + " " + activity.getString(R.string.album);
            String songLabel = artistItem.songCount + " " + activity.getString(R.string.songs);
            String[] artistProjection = MediaStoreUtils.songProjection;
            String subtitle2 = String.format(activity.getResources().getString(R.string.merge_string), albumLabel, songLabel);

            viewHolder.subtitleView.setText(subtitle2);
            // false marks an artist row, so the popup resolves song ids by the SizedRecord's
            // artistId.
            viewHolder.menuView.setOnClickListener(new AlbumMenuClickListener(this, false, position));

            break;
        case 101:

            CacheRecord albumItem = (CacheRecord) items.get(position);

            viewHolder.titleView.setText(albumItem.title);
            viewHolder.subtitleView.setText(albumItem.artist);

            long albumArtId = albumItem.albumId;
            AlbumArtLoader.getInstance().load(preferences, albumArtId, "content://media/external/audio/albumart/" + albumArtId, viewHolder.thumbView);
            // true marks an album row, so the popup resolves song ids by the CacheRecord's
            // albumId.
            viewHolder.menuView.setOnClickListener(new AlbumMenuClickListener(this, true, position));

            break;
        case 108:

            // Headers set only the title, and the other views of the row are left untouched.
            String query = (String) items.get(position);
            viewHolder.titleView.setText(query);

            break;
        // Type 109 sets nothing, so the views keep whatever they showed before.
        default:
            break;
        }
    }

}
