/*
 * Holds one search result row's title, subtitle, thumbnail and menu views, and handles taps on the
 * whole row by view type. Track taps post a DeferredAction to run 100 ms later. Artist and album
 * taps open results in the search activity, using the id of the tapped item. That id is read from
 * the adapter's list at the holder's current binding position.
 */
package app.ui.adapter;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aby.slidinguu.panel.DeferredAction;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.Activity_search;
import app.ads.CacheRecord;
import app.ads.SizedRecord;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView thumbView;
    public final ImageView menuView;
    public final SearchResultAdapter adapter;

    public SearchResultViewHolder(SearchResultAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        titleView = (TextView)itemView.findViewById(R.id.txt_title);
        subtitleView = (TextView)itemView.findViewById(R.id.txt_subtitle);
        thumbView = (ImageView)itemView.findViewById(R.id.img_thumb);
        menuView = (ImageView)itemView.findViewById(R.id.img_menu);
        // The whole row is the click target, and the menu icon gets its own listener during
        // binding.
        itemView.setOnClickListener(this);
    }

        public void onClick(View view) {
            switch (getItemViewType()) {
            case 99:
                // DeferredAction code 9 receives this holder. It runs after 100 ms on the Handler
                // of the thread handling the click.
                new Handler().postDelayed(new DeferredAction(9, SearchResultViewHolder.this), 100L);
                break;
            case 100:
                if (adapter.activity instanceof Activity_search) {
                    // This reads the holder's current position, unlike the menu listeners, which
                    // keep the position from binding.
                    String artistId = String.valueOf(((SizedRecord)adapter.items.get(getBindingAdapterPosition())).artistId);
                    String artistName = ((SizedRecord)adapter.items.get(getBindingAdapterPosition())).artist;
                    // openResults receives the view type code and the id as a string.
                    adapter.activity.openResults(100, artistId);
                }
                break;
            case 101:
                if (adapter.activity instanceof Activity_search) {
                    String albumId = String.valueOf(((CacheRecord)adapter.items.get(getBindingAdapterPosition())).albumId);
                    String albumName = ((CacheRecord)adapter.items.get(getBindingAdapterPosition())).title;
                    adapter.activity.openResults(101, albumId);
                }
                break;
            default:
                break;
            }

        }
}
