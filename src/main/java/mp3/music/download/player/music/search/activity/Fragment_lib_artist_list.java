/*
 * Lists artists in a vertical list and lets the user open one artist or act on it. ArtistLoadTask
 * fetches the cursor off the main thread. It starts from onActivityCreated and again after each
 * sort choice, and its result is wrapped in an adapter tinted with the app's accent color. A tap
 * sends MainActivity a song cursor for the artist named in the row. A long press gathers that
 * artist's song IDs and shows a six-action popup. An unfinished load is cancelled when the view or
 * the fragment is destroyed.
 */
package mp3.music.download.player.music.search.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import mp3.music.download.player.music.search.MusicUtils;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.adapter.adapter_artist_recyclerview;
import mp3.music.download.player.music.search.extras.ItemClickSupport;
import mp3.music.download.player.music.search.extras.RecyclerViewFastScroller;
import mp3.music.download.player.music.search.extras.animatedPopUp;

public class Fragment_lib_artist_list extends Fragment implements MusicUtils.Defs {

    private RecyclerView    recyclerView;
    /**
     * Written by loadArtists and nulled by cancelLoadTask, but only while the task has not
     * finished.
     */
    private ArtistLoadTask  loadTask;
    private ProgressBar     progressBar;
    /**
     * Name copied from the row's txt_artist text on each tap or long press.
     */
    private String          selectedArtist;

    /**
     * Interrupting the worker with cancel(true) means AsyncTask will not call onPostExecute, so a
     * dead view never receives an adapter. Repeat calls find null or a finished task and do
     * nothing.
     */
    private void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Any running load is cancelled before its replacement starts, so an older query cannot
     * overwrite the list with a stale sort order.
     */
    private void loadArtists() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new ArtistLoadTask();
        loadTask.execute();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Placed after onCreateView, whose progressBar and recyclerView the task's callbacks use.
        loadArtists();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the artist sort menu callbacks to reach this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_artist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the album layout, so the ids rv, progressBar2 and fastscroller looked up below
        // must exist in it.
        View root_view = inflater.inflate(R.layout.fragment_album, container, false);
        recyclerView = (RecyclerView) root_view.findViewById(R.id.rv);
        progressBar  = (ProgressBar) root_view.findViewById(R.id.progressBar2);
        RecyclerViewFastScroller fastscroller = (RecyclerViewFastScroller) root_view.findViewById(R.id.fastscroller);
        // The scroller is hidden but still attached when MainActivity.isApi11 is false.
        if(!MainActivity.isApi11){
            fastscroller.setVisibility(View.GONE);
        }
        fastscroller.setRecyclerView(recyclerView);
        fastscroller.setViewsToUse(R.layout.recyclerview_fast_scrol_thumbs, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        // A single-column list has nothing to recount on rotation, so this fragment has no
        // onConfigurationChanged.
        LinearLayoutManager list = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(list);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override public final void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The value 100 matches the one ArtistLoadTask passes, so the row and its detail
                // lookup use the same mode.
                selectedArtist = ((TextView)v.findViewById(R.id.txt_artist)).getText().toString();
                if(getActivity()instanceof MainActivity)
                    ((MainActivity)getActivity()).fillDetaildata(MusicUtils.getSongCursorForArtiAlbu(getActivity(), selectedArtist, 100), selectedArtist);
            }
        });
        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override public final boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                selectedArtist = ((TextView)v.findViewById(R.id.txt_artist)).getText().toString();
                final long[] songIds=MusicUtils.getSongsIdsFromArtist_name(getActivity(), selectedArtist);
                // The name comes from toString() and is not null, so a null ID array is what skips
                // the popup. True is returned regardless, so no normal click follows.
                if(selectedArtist!=null && songIds!=null) {
                    // Index order here drives the switch below: play, play next, add to queue, add
                    // to playlist, send, delete.
                    String[] items = new String[] {
                            getActivity().getResources().getString(R.string.play),
                            getActivity().getResources().getString(R.string.playnext),
                            getActivity().getResources().getString(R.string.addtoqueue),
                            getActivity().getResources().getString(R.string.addtoplaylist),
                            getActivity().getResources().getString(R.string.send),
                            getActivity().getResources().getString(R.string.delete)
                    };
                    animatedPopUp popup = new animatedPopUp(getActivity(), v.findViewById(R.id.img_menu), items);
                    popup.setOnPopupClickListener(new animatedPopUp.OnPopupClickListener() {
                        @Override public void onPopUpClicked(View view, int position) {
                            switch (position) {
                                // Posting defers playback until the popup callback has returned.
                                // The handler is bound to the thread running this callback.
                                case 0:
                                    final android.os.Handler handler = new android.os.Handler();
                                    handler.post(new Runnable() {
                                        @Override public void run() {
                                            MusicUtils.playAll(getActivity(), songIds, 0);
                                        }
                                    });
                                    break;
                                // Both queue options share one call and differ only in the mode
                                // value, 2 or 3.
                                case 1:
                                    final android.os.Handler handler2 = new android.os.Handler();
                                    handler2.post(new Runnable() {
                                        @Override public void run() {
                                            MusicUtils.addToCurrentPlaylist(getActivity(), songIds, 2);
                                        }
                                    });
                                    break;
                                case 2:
                                    final android.os.Handler handler3 = new android.os.Handler();
                                    handler3.post(new Runnable() {
                                        @Override public void run() {
                                            MusicUtils.addToCurrentPlaylist(getActivity(), songIds, 3);
                                        }
                                    });
                                    break;
                                case 3:
                                    final android.os.Handler handler4 = new android.os.Handler();
                                    handler4.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MusicUtils.addToPlaylist(getActivity(), songIds);
                                        }
                                    });
                                    break;
                                // Send and delete run at once, not through a posted Runnable.
                                case 4:
                                    MusicUtils.sendSongbyId(getActivity(), songIds);
                                    break;
                                case 5:
                                    MusicUtils.deleteSongsByIds(getActivity(), songIds);
                                    break;
                            }
                        }
                    });
                    popup.showPopUp();
                }
                return true;
            }
        });
        return root_view;
    }

    @Override public void onDestroy() {
        cancelLoadTask();
        super.onDestroy();
    }

    @Override public void onDestroyView() {
        cancelLoadTask();
        super.onDestroyView();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The sort key is stored before reloading, so the new load starts after it is saved.
            case R.id.action_defaulto:
                MusicUtils.setArtistSortOrder(getActivity(), "artist_key");
                loadArtists();
                return true;
            case R.id.action_artist:
                MusicUtils.setArtistSortOrder(getActivity(), "artist");
                loadArtists();
                return true;
            case R.id.action_songsn:
                MusicUtils.setArtistSortOrder(getActivity(), "number_of_tracks");
                loadArtists();
                return true;
            default: break;
        }
        // Unmatched items return false and fall through to other menu handlers.
        return false;
    }

    /**
     * Untyped AsyncTask whose Object result is cast back to Cursor on completion. As an inner
     * class it uses the fragment's fields directly.
     */
    private final class ArtistLoadTask extends AsyncTask {

        @Override protected final Object doInBackground(Object... params) {
            // Queried on the worker thread, with getActivity() read there as well.
            return MusicUtils.getCursorArtiAlbuGend(getActivity(), 100);
        }

        @Override protected final void onPostExecute(Object cursor) {
            super.onPostExecute(cursor);
            // Clears the spinner before checking for cancellation or a null cursor, so a failed
            // query still hides it.
            if (progressBar!=null){progressBar.setVisibility(View.INVISIBLE);}
            if (isCancelled() || cursor==null) {
                return;
            }
            adapter_artist_recyclerview adapter = new adapter_artist_recyclerview(getActivity(), (Cursor) cursor);
            // The tint is read from MyApplication.accentColor when each load finishes, so a reload
            // picks up the current value.
            adapter.setFolderColor(MyApplication.accentColor);
            recyclerView.setAdapter(adapter);
        }

        @Override protected final void onPreExecute() {
            super.onPreExecute();
            // Not null-checked, since loads begin only once onCreateView has assigned progressBar.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
