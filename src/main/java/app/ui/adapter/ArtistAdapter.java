/*
 * Binds artist rows from a cursor to ArtistViewHolder views. Each row gets the artist name, a
 * combined track and album count line, a cover tinted with accentColor, and a menu listener tied
 * to its position. The activity passed to the constructor supplies the localized words for the
 * count line, and the optional selectedPositions list marks selected rows. getIdAt and
 * getSectionName read the adapter's cursor by position and answer null on any failure.
 */
package app.ui.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.scroll.SectionNameProvider;
import app.background.ArtistFragment;
import mp3.music.download.player.music.search.R;

public final class ArtistAdapter extends CursorAdapterBase implements SectionNameProvider {
    public final FragmentActivity context;
    /**
     * May be null, and then bind leaves the selected state of the row untouched.
     */
    public final ArrayList selectedPositions;
    public int accentColor = 15345408;
    public ArtistFragment sectionIndexer;

    @Override
    public final void onBindCursorViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int i) {
        ArtistViewHolder artistViewHolder = (ArtistViewHolder) viewHolder;
        if (cursor != null) {
            cursor.getString(cursor.getColumnIndex("artist"));
            ArrayList arrayList = this.selectedPositions;
            if (arrayList != null) {
                artistViewHolder.itemView.setSelected(arrayList.contains(Integer.valueOf(i)));
            }
            artistViewHolder.coverView.setColorFilter(this.accentColor);
            artistViewHolder.menuView.setOnClickListener(new ItemMenuClickListener(this, artistViewHolder, i, 3));
            artistViewHolder.artistView.setText(cursor.getString(cursor.getColumnIndex("artist")));
            String string2 = cursor.getString(cursor.getColumnIndex("number_of_tracks"));
            String string3 = this.context.getString(R.string.tracks);
            String string4 = cursor.getString(cursor.getColumnIndex("number_of_albums"));
            String string5 = this.context.getString(R.string.album);
            // With 12 tracks and 3 albums the line reads "12 ", the tracks string, three spaces,
            // "3 ", then the album string. Both counts are read from the cursor as text.
            artistViewHolder.trackCountView.setText(string2 + " " + string3 + "   " + string4 + " " + string5);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_artist, parent, false);
        ArtistViewHolder holder = new ArtistViewHolder(view);
        return holder;
    }

    /**
     * Returns the artist _id at position i as a string, or null when there is no cursor, the move
     * fails or reading throws. It moves the cursor to i.
     */
    public final String getIdAt(int i) {
        try {
            Cursor cursor = this.cursor;
            if (cursor != null && cursor.moveToPosition(i)) {
                return cursor.getString(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArtistAdapter(FragmentActivity fragmentActivity, Cursor cursor, ArrayList arrayList) {
        super(cursor);
        this.context = fragmentActivity;
        this.selectedPositions = arrayList;
    }

    @Override
    public final String getSectionName(int i) {
        try {
            Cursor cursor = this.cursor;
            // The section label is the first character of the artist name. Null or empty names
            // give null, and so does any exception.
            String string2 = cursor != null && cursor.moveToPosition(i) ? cursor.getString(cursor.getColumnIndex("artist")) : null;
            if (string2 == null) {
                return null;
            }
            if (string2.length() == 0) {
                return null;
            }
            return String.valueOf(string2.charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
