/*
 * Shows genre entries held in an in-memory list rather than a cursor. Each TaggedValue in items
 * supplies the genre label, an id shown as text, and a song count. Rows with a positive count show
 * the count and the menu button, and other rows hide both. The first character of each label
 * serves as the fast-scroll section name.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import aby.slidinguu.panel.ClickHandler;
import app.ads.TaggedValue;
import app.scroll.SectionNameProvider;
import mp3.music.download.player.music.search.R;

/**
 * List adapter over TaggedValue genre items (label name, lastModified id, count songs); a null list counts as empty.
 */
public final class GenreAdapter extends RecyclerView.Adapter implements SectionNameProvider {
    /**
     * Tint for the cover icon; it stays 0 until it is assigned.
     */
    public int accentColor;
    public FragmentActivity activity;
    public ArrayList items;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_genres, parent, false);
        GenreViewHolder holder = new GenreViewHolder(view);
        return holder;
    }

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.items;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public final String getSectionName(int position) {
        try {
            ArrayList arrayList = this.items;
            String str = arrayList != null ? ((TaggedValue) arrayList.get(position)).label : null;
            if (str == null) {
                return null;
            }
            if (str.length() == 0) {
                return null;
            }
            return String.valueOf(str.charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        GenreViewHolder holder = (GenreViewHolder) viewHolder;
        ArrayList arrayList = this.items;
        // Every read sits inside the try, so a null items list or a position past its end is
        // logged and the row keeps whatever it showed before.
        try {
            holder.genreView.setText(((TaggedValue) arrayList.get(pos)).label);
            holder.coverView.setColorFilter(this.accentColor);
            // Concatenating with an empty string turns lastModified into text for the id view.
            holder.genreIdView.setText("" + ((TaggedValue) arrayList.get(pos)).lastModified);
            int i = ((TaggedValue) arrayList.get(pos)).count;
            holder.menuView.setOnClickListener(new ClickHandler(5, holder));
            holder.coverView.setColorFilter(this.accentColor);

            // A count of 7 shows "7 " followed by the songs string. A count of 0 or less hides
            // both the count and the menu, and GONE also removes their space from the layout.
            if (i > 0) {
                holder.menuView.setVisibility(View.VISIBLE);
                holder.trackNoView.setVisibility(View.VISIBLE);
                holder.trackNoView.setText(i + " " + activity.getString(R.string.songs));
            } else {
                holder.menuView.setVisibility(View.GONE);
                holder.trackNoView.setVisibility(View.GONE);
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

}
