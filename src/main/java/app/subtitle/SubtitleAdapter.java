/*
 * RecyclerView adapter listing subtitle search results, one row per SubtitleInfo, with its file
 * name as the title and its language below. The search task replaces the items list. The language
 * spinner and each new search set it to null, and each change is followed by notifyDataSetChanged.
 */
package app.subtitle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.wtekiela.opensub4j.response.SubtitleInfo;

import java.util.List;

import mp3.music.download.player.music.search.R;

public final class SubtitleAdapter extends RecyclerView.Adapter {

    public List items;

    @Override
    public int getItemCount() {

        // Null items means an empty list.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SubtitleViewHolder holder1 = (SubtitleViewHolder) holder;

        SubtitleInfo info = ((SubtitleInfo) items.get(position));

        holder1.titleView.setText(info.getFileName());

        holder1.subtitleView.setText(info.getLanguage());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View rootView = layoutInflater.inflate(R.layout.row_subtle, parent, false);

        return new SubtitleViewHolder(rootView);
    }
}
