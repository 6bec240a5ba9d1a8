/*
 * Binds rows from a cursor that mixes artist, album and audio-file search results into one list.
 * newView inflates the row through the parent adapter and caches its child views in an
 * ItemViewHolder stored as the view's tag. bindView reads that tag back, so it relies on every row
 * having been created by newView. The MIME_TYPE column picks the row kind, which decides the icon
 * and which columns feed the two text lines. changeCursor ignores a repeat of the cursor it
 * already holds.
 */
package mp3.music.download.player.music.search.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import mp3.music.download.player.music.search.MusicUtils;
import mp3.music.download.player.music.search.R;

public class QueryListAdapter extends SimpleCursorAdapter {

    /**
     * Tint applied as a color filter to each row thumbnail in bindView; setFolderColor replaces
     * it.
     */
    private int folderColor = 0x00EA2700;
    /**
     * Last cursor handed to changeCursor, kept only to detect the same instance being passed
     * again.
     */
    private Cursor currentCursor;

    public QueryListAdapter(final Context context, final Cursor cursor, final String[] from, final int[] to) {
        super(context, R.layout.row_search_item, cursor, from, to, 0x00000002);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        final ItemViewHolder holder = (ItemViewHolder) view.getTag();

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column. A
        // null MIME type is treated as "audio/", so that row takes the audio branch and reads the
        // title, artist and album columns.
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Files.FileColumns.MIME_TYPE));
        if (mimeType == null) {
            mimeType = "audio/";
        }
        holder.thumbnail.setColorFilter(folderColor);

        // "artist" and "album" are marker values rather than real MIME types, so the query
        // building the cursor must put them in the MIME_TYPE column. A value matching none of the
        // three branches changes only the tint and leaves the text and icon from the row's
        // previous binding.
        if (mimeType.equals("artist")) {
            holder.thumbnail.setImageResource(R.drawable.artist);
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
            // The unknown flag also goes to makeAlbumsSongsLabel, so line two can be formatted
            // differently for an unnamed artist.
            final boolean unknown = (name == null || name.equals(MediaStore.UNKNOWN_STRING));
            if (unknown) {
                name = context.getString(R.string.unknown);
            }
            holder.line1.setText(name);
            // The "data1" and "data2" columns are read as integers and passed with the unknown
            // flag to MusicUtils.makeAlbumsSongsLabel, which builds the second line.
            name = MusicUtils.makeAlbumsSongsLabel(context,
                    cursor.getInt(cursor.getColumnIndexOrThrow("data1")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("data2")),
                    unknown);
            holder.line2.setText(name);
        } else if (mimeType.equals("album")) {
            holder.thumbnail.setImageResource(R.drawable.album);
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
            if (name == null || name.equals(MediaStore.UNKNOWN_STRING))
                name = context.getString(R.string.unknown);
            holder.line1.setText(name);
            name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
            if (name == null || name.equals(MediaStore.UNKNOWN_STRING)) {
                name = context.getString(R.string.unknown);
            }
            holder.line2.setText(name);
        } else if (mimeType.startsWith("audio/") || mimeType.equals("application/ogg") || mimeType.equals("application/x-ogg")) {
            holder.thumbnail.setImageResource(R.drawable.def_img_sml);
            final String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            holder.line1.setText(name);
            String displayname = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            if (displayname == null || displayname.equals(MediaStore.UNKNOWN_STRING)) {
                displayname = context.getString(R.string.unknown);
            }
            String displayname_album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            if (displayname_album == null || displayname_album.equals(MediaStore.UNKNOWN_STRING)) {
                displayname_album = context.getString(R.string.unknown);
            }
            holder.line2.setText(displayname + " - " + displayname_album);
        }
    }

    @Override
    public void changeCursor(final Cursor cursor) {
        // This is a reference comparison, so only a different cursor instance is stored and handed
        // to CursorAdapter.changeCursor.
        if (cursor != currentCursor) {
            currentCursor = cursor;
            super.changeCursor(cursor);
        }
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // The parent adapter inflates R.layout.row_search_item, the layout given in the
        // constructor.
        final View view = super.newView(context, cursor, parent);
        final ItemViewHolder holder = new ItemViewHolder();

        holder.line1 = ((TextView) view.findViewById(R.id.line1));
        holder.line2 = ((TextView) view.findViewById(R.id.line2));
        holder.durationText = ((TextView) view.findViewById(R.id.duration));
        holder.playIndicator = ((ImageView) view.findViewById(R.id.play_indicator));
        holder.menuButton = ((ImageView) view.findViewById(R.id.img_menu));
        holder.thumbnail = ((ImageView) view.findViewById(R.id.img_thumb));

        // bindView casts this tag back to ItemViewHolder, so the tag must be set before the view
        // is returned.
        view.setTag(holder);
        return view;
    }

    public void setFolderColor(final int folderColor) {
        // No rows are rebound here; the new tint appears on rows bound after the call.
        if (this.folderColor != folderColor) {
            this.folderColor = folderColor;
        }
    }

    /**
     * Caches each row's findViewById results so repeated binding avoids view lookups.
     */
    static final class ItemViewHolder {
        TextView line1;
        TextView line2;
        TextView durationText;
        ImageView playIndicator;
        ImageView menuButton;
        ImageView thumbnail;
    }
}
